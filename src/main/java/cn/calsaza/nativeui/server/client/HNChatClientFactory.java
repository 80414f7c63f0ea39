package cn.calsaza.nativeui.server.client;

import android.util.Base64;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;
import cn.calsaza.nativeui.server.resp.PageKMHistoryPrivateMsgResp;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's server routes: IM tokens, message history, friendship, and the upload of chat media.
 */
public class HNChatClientFactory extends BaseClientFactory {

    public void requestKumanToken(int userId, HNCallback<HNTokenResp, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        get("api/chat/token", params, HNTokenResp.class, callback);
    }

    /** Page 1 is the newest; each page lists its messages newest first. */
    public void getPrivateChatMsgList(String sendId, String sendToken, String targetToken, int page,
                                      HNCallback<PageKMHistoryPrivateMsgResp, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sendId", sendId);
        params.put("sendToken", sendToken);
        params.put("targetToken", targetToken);
        params.put("page", String.valueOf(page));
        get("api/chat/history", params, PageKMHistoryPrivateMsgResp.class, callback);
    }

    public void verifyFriendship(String sendId, String targetId, HNCallback<Boolean, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sendId", sendId);
        params.put("targetId", targetId);
        get("api/chat/friendship", params, Boolean.class, callback);
    }

    /** Makes the two friends; the reply is the apply message the sender's chat shows. */
    public void addFriend(String sendId, String targetId, HNCallback<ApplyChatContent, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sendId", sendId);
        params.put("targetId", targetId);
        post("api/chat/addFriend", params, JsonObject.class, new HNCallback<JsonObject, HNError>() {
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

    /** Uploads a chat image, voice or video file; the reply is the URL it is served at. */
    public void uploadChatFile(String path, HNCallback<String, HNError> callback) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        } catch (IOException e) {
            callback.onFail(new NoThrowError(-1, "can't read " + path));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", new File(path).getName());
        params.put("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        post("api/chat/upload", params, String.class, callback);
    }

    /** The user's friends. */
    public void getFriendList(String userId, HNCallback<List<HNUserInfoResp>, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        get("api/chat/friendList", params, new TypeToken<List<HNUserInfoResp>>() {
        }.getType(), callback);
    }
}
