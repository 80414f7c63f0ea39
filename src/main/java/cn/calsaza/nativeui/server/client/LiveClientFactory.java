package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.live.model.LiveComment;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live page's server routes.
 */
public class LiveClientFactory extends BaseClientFactory {
    /**
     * The room's comments after the first {@code since} ones, oldest first.
     */
    public void getLiveComments(String roomId, int since, HNCallback<List<LiveComment>, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("since", String.valueOf(since));
        get("api/live/comments", params, new TypeToken<List<LiveComment>>() { }.getType(), callback);
    }
}
