/*
 * Keeps one static IM client and one target id, and turns each send call into JSON content handed
 * to that client under its type name. Every send path ends in send, which logs and drops the
 * message when there is no client, that is before connect or after disconnect. Messages coming
 * back from the client enter dispatch, which parses them by type and posts one Message to every
 * registered Handler.
 */
package cn.calsaza.nativeui.common.kumanIM;

import android.os.Handler;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HNChatClientFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one IM connection (the chat's own user) and the chat's target. The registered
 * handlers get each own message the server accepted as what = 11 + i and each received one as
 * 21 + i, i the index of its type in TYPES, with obj the matching Private*Msg. Media files are
 * uploaded first and sent as their URLs.
 */
public final class KumanMsgKit {
    /**
     * TYPES and CLASSES are parallel: a type's index picks both its parse class and its what
     * offset, so an entry added or removed in one must be matched at the same position in the
     * other. E.g. "location" is index 5, parsed as PrivateLocationMsg, and delivered as 16 when
     * own and 26 when received. An eleventh type (index 10) would give own what 21, the same as
     * received text.
     */
    private static final List<String> TYPES = Arrays.asList(
            "text", "image", "audio", "video", "apply", "location", "recFriend", "link");
    private static final Class<?>[] CLASSES = {PrivateTextMsg.class, PrivateImageMsg.class,
            PrivateAudioMsg.class, PrivateVideoMsg.class, PrivateApplyMsg.class,
            PrivateLocationMsg.class, PrivateRecFriendMsg.class, PrivateLinkMsg.class};
    private static final Gson GSON = new Gson();

    /**
     * Copy-on-write, so dispatch can iterate while handlers are added or removed on another
     * thread; a handler added twice gets every message twice, and remove drops one copy.
     */
    private static final List<Handler> sHandlers = new CopyOnWriteArrayList<>();
    private static final HNChatClientFactory sFactory = new HNChatClientFactory();
    private static KumanIMClient sClient;
    /**
     * Read when send runs, so a file message goes to the target set at the time its upload
     * succeeded, not when sendImage was called; null until setTargetId.
     */
    private static String sTargetId;

    private KumanMsgKit() {
    }

    /** The connection carries the own user (its token, given to connect): nothing to keep. */
    public static void setSendId(String sendId) {
    }

    public static void setSendToken(String sendToken) {
    }

    public static void setTargetId(String targetId) {
        sTargetId = targetId;
    }

    /** Messages are addressed by the target's id alone. */
    public static void setTargetToken(String targetToken) {
    }

    /**
     * An earlier client is disconnected with IGNORE before it is replaced, so a second connect
     * never leaves two clients feeding dispatch; listener follows only the new client.
     */
    public static void connect(String server, String token, String accessKeyId,
                               KumanIMClient.OnConnectListener listener) {
        if (sClient != null) {
            sClient.disconnect(IGNORE);
        }
        sClient = new KumanIMClient(KumanMsgKit::dispatch);
        sClient.connect(server, token, accessKeyId, listener);
    }

    /**
     * With no client the listener gets onFail(-1, "not connected") at once. sClient is cleared
     * without waiting for the listener's result, so sends made after this call are dropped.
     */
    public static void disconnect(KumanIMClient.StatusListener listener) {
        if (sClient == null) {
            listener.onFail(-1, "not connected");
            return;
        }
        sClient.disconnect(listener);
        sClient = null;
    }

    public static void addEventHandler(Handler handler) {
        sHandlers.add(handler);
    }

    public static void removeEventHandler(Handler handler) {
        sHandlers.remove(handler);
    }

    public static void sendText(String text) {
        send("text", new JsonPrimitive(text));
    }

    public static void sendImage(String path) {
        sendFile("image", path, 0);
    }

    public static void sendVoice(String path, int seconds) {
        sendFile("audio", path, seconds);
    }

    public static void sendVideo(String path, int seconds) {
        sendFile("video", path, seconds);
    }

    public static void sendLocation(String longitude, String latitude, String mapImageUrl,
                                    String locationName, String address) {
        JsonObject content = new JsonObject();
        content.addProperty("longitude", longitude);
        content.addProperty("latitude", latitude);
        content.addProperty("mapImage", mapImageUrl);
        content.addProperty("locationName", locationName);
        content.addProperty("locationAddress", address);
        send("location", content);
    }

    /** A friend card: the recommended user. */
    public static void sendRecFriend(String friendId, String friendName, String friendAvatar) {
        JsonObject content = new JsonObject();
        content.addProperty("friendId", friendId);
        content.addProperty("friendName", friendName);
        content.addProperty("friendAvatar", friendAvatar);
        send("recFriend", content);
    }

    /**
     * The one uploaded URL fills url, turl and audioUrl alike, and seconds fills audioTime, so
     * image, audio and video content share one shape; an image carries audioTime 0. On upload
     * failure only a log line is written and nothing reaches the handlers.
     */
    private static void sendFile(String msgType, String path, int seconds) {
        sFactory.uploadChatFile(path, new HNCallback<String, HNError>() {
            @Override
            public void onSuccess(String url) {
                JsonObject content = new JsonObject();
                content.addProperty("url", url);
                content.addProperty("turl", url);
                content.addProperty("audioUrl", url);
                content.addProperty("audioTime", seconds);
                send(msgType, content);
            }

            @Override
            public void onFail(HNError error) {
                Logger.e("KumanMsgKit, upload of " + path + " failed: " + error.code() + " " + error.msg());
            }
        });
    }

    private static void send(String msgType, JsonElement content) {
        if (sClient == null) {
            Logger.e("KumanMsgKit, not connected, " + msgType + " not sent");
            return;
        }
        sClient.send(msgType, sTargetId, content);
    }

    /**
     * own picks base 11 or 21; an unknown type is logged and dropped. The single parsed object is
     * shared by all handlers, each queued on its own looper, so a handler that changes it affects
     * the others.
     */
    private static void dispatch(boolean own, KumanMessage message) {
        int index = TYPES.indexOf(message.getMsgType());
        if (index < 0) {
            Logger.e("KumanMsgKit, unknown message type " + message.getMsgType());
            return;
        }
        Object msg = GSON.fromJson(message.getContent(), CLASSES[index]);
        for (Handler handler : sHandlers) {
            handler.sendMessage(handler.obtainMessage((own ? 11 : 21) + index, msg));
        }
    }

    /**
     * Drops both results; connect uses it to close a replaced client, where nothing waits for the
     * outcome.
     */
    public static final KumanIMClient.StatusListener IGNORE = new KumanIMClient.StatusListener() {
        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFail(int code, String msg) {
        }
    };
}
