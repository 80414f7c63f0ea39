/*
 * Part of the stub server (the backend replacement): the chat. IM tokens (the IM relay itself is
 * ImRelay), two users' message history, friendship and adding a friend, and the upload and
 * serving of chat media. Data: the "chat" section, {"pageSize", "friends": {userId: [userId]},
 * "messages": [{"msgType", "content": {"sendId","targetId","time","content"}}]}, oldest first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatRoutes {
    static final String ADDED = "你们已成功添加为好友，现在可以开始聊天了";

    private ChatRoutes() {
    }

    static void register(StubServer server) throws IOException {
        ImRelay relay = new ImRelay(server);
        server.onStop(relay::close);
        Map<String, byte[]> files = new HashMap<>();

        server.route("api/chat/token", params -> {
            String userId = StubServer.param(params, "userId");
            UserRoutes.user(server, userId);
            JsonObject token = new JsonObject();
            token.addProperty("token", relay.tokenOf(userId));
            token.addProperty("server", "127.0.0.1:" + relay.getPort());
            token.addProperty("accessKeyId", ImRelay.ACCESS_KEY_ID);
            return token;
        });
        server.route("api/chat/history", params -> {
            String sendId = StubServer.param(params, "sendId");
            String targetId = relay.userOf(StubServer.param(params, "targetToken"));
            if (!sendId.equals(relay.userOf(StubServer.param(params, "sendToken"))) || targetId == null) {
                throw new StubServer.Refused(401, "bad token");
            }
            List<JsonObject> between = new ArrayList<>();
            for (JsonElement element : chat(server).getAsJsonArray("messages")) {
                JsonObject body = element.getAsJsonObject().getAsJsonObject("content");
                String from = body.get("sendId").getAsString();
                String to = body.get("targetId").getAsString();
                if (from.equals(sendId) && to.equals(targetId) || from.equals(targetId) && to.equals(sendId)) {
                    between.add(kumanMessage(element.getAsJsonObject()));
                }
            }
            Collections.reverse(between);
            return StubServer.page(chat(server), between, StubServer.page(params), "pageMsgList");
        });
        server.route("api/chat/friendship", params -> friends(server, StubServer.param(params, "sendId"))
                .contains(new JsonPrimitive(StubServer.param(params, "targetId"))));
        server.route("api/chat/addFriend", params -> {
            String sendId = StubServer.param(params, "sendId");
            String targetId = StubServer.param(params, "targetId");
            JsonObject sender = UserRoutes.user(server, sendId);
            UserRoutes.user(server, targetId);
            for (String[] pair : new String[][]{{sendId, targetId}, {targetId, sendId}}) {
                JsonArray friends = friends(server, pair[0]);
                if (!friends.contains(new JsonPrimitive(pair[1]))) {
                    friends.add(pair[1]);
                }
            }
            relay.deliver(sendId, "apply", targetId, new JsonPrimitive(ADDED), null);
            JsonObject reply = new JsonObject();
            reply.addProperty("content", ADDED);
            reply.add("avatar", sender.get("photo"));
            return reply;
        });
        server.route("api/chat/upload", params -> {
            String name = StubServer.param(params, "name");
            String path = "files/chat/" + (files.size() + 1) + name.substring(Math.max(0, name.lastIndexOf('.')));
            files.put("/" + path, Base64.getDecoder().decode(StubServer.param(params, "data")));
            return server.baseUrl() + path;
        });
        server.handle("files/chat/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] file;
            synchronized (server) {
                file = files.get(path);
            }
            if (file == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            StubServer.send(exchange, 200, type != null ? type : "application/octet-stream", file);
        });
    }

    static JsonObject chat(StubServer server) {
        return server.data().getAsJsonObject("chat");
    }

    /** A kept message as the app reads it: its content as JSON text. */
    static JsonObject kumanMessage(JsonObject kept) {
        JsonObject message = new JsonObject();
        message.addProperty("msgType", kept.get("msgType").getAsString());
        message.addProperty("content", kept.get("content").toString());
        return message;
    }

    static JsonArray friends(StubServer server, String userId) {
        JsonObject friends = chat(server).getAsJsonObject("friends");
        if (!friends.has(userId)) {
            friends.add(userId, new JsonArray());
        }
        return friends.getAsJsonArray(userId);
    }
}
