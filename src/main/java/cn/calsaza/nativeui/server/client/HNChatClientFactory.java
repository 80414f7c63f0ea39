package cn.calsaza.nativeui.server.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.helper.FileKit;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;
import cn.calsaza.nativeui.server.resp.PageKMHistoryPrivateMsgResp;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * The chat's server routes: IM tokens, message history, friendship, and the upload of chat media.
 */
public class HNChatClientFactory extends BaseClientFactory {

    public void requestKumanToken(int userId, HNCallback<HNTokenResp, HNError> callback) {
        get("api/chat/token", params("userId", String.valueOf(userId)), HNTokenResp.class, callback);
    }

    /** Page 1 is the newest; each page lists its messages newest first. */
    public void getPrivateChatMsgList(String sendId, String sendToken, String targetToken, int page,
                                      HNCallback<PageKMHistoryPrivateMsgResp, HNError> callback) {
        get("api/chat/history", params("sendId", sendId, "sendToken", sendToken, "targetToken", targetToken,
                "page", String.valueOf(page)), PageKMHistoryPrivateMsgResp.class, callback);
    }

    public void verifyFriendship(String sendId, String targetId, HNCallback<Boolean, HNError> callback) {
        get("api/chat/friendship", params("sendId", sendId, "targetId", targetId), Boolean.class, callback);
    }

    /** Makes the two friends; the reply is the apply message the sender's chat shows. */
    public void addFriend(String sendId, String targetId, HNCallback<ApplyChatContent, HNError> callback) {
        post("api/chat/addFriend", params("sendId", sendId, "targetId", targetId),
                JsonObject.class, new HNCallback<JsonObject, HNError>() {
            @Override
            public void onSuccess(JsonObject reply) {
                callback.onSuccess(new ApplyChatContent(reply.get("content").getAsString(),
                        reply.get("avatar").getAsString()));
            }

            @Override
            public void onFail(HNError error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Uploads a chat image, voice or video file; the reply is the URL it is served at. The file is
     * read and encoded on a worker thread, the callback is called on the main thread.
     */
    public void uploadChatFile(String path, HNCallback<String, HNError> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            byte[] bytes = FileKit.fileToStream(path);
            String data = bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
            main.post(() -> {
                if (data == null) {
                    callback.onFail(new NoThrowError(-1, "can't read " + path));
                } else {
                    post("api/chat/upload", params("name", new File(path).getName(), "data", data), String.class, callback);
                }
            });
        }, "chat-upload").start();
    }

    /** The user's friends. */
    public void getFriendList(String userId, HNCallback<List<HNUserInfoResp>, HNError> callback) {
        get("api/chat/friendList", params("userId", userId), new TypeToken<List<HNUserInfoResp>>() {
        }.getType(), callback);
    }
}
