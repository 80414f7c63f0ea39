/*
 * Part of the stub server (the backend replacement): what the chat screen asks besides the IM
 * (ChatRoutes): a chat's info for its "more" dialog and a user's friends for a friend card. Data:
 * the "chat" section's "friends", and "users".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ChatInfoRoutes {
    private ChatInfoRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/chat/info", params -> {
            String sendId = StubServer.param(params, "sendUserId");
            String targetId = StubServer.param(params, "receiveUserId");
            JsonObject target = UserRoutes.user(server, targetId);
            String nickname = target.get("nickname").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("targetName", nickname.isEmpty() ? target.get("username").getAsString() : nickname);
            info.addProperty("friend", ChatRoutes.friends(server, sendId).contains(new JsonPrimitive(targetId)));
            return info;
        });
        server.route("api/chat/friendList", params -> {
            JsonArray list = new JsonArray();
            for (JsonElement friendId : ChatRoutes.friends(server, StubServer.param(params, "userId"))) {
                list.add(UserRoutes.user(server, friendId.getAsString()));
            }
            return list;
        });
    }
}
