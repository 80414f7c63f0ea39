/*
 * Part of the stub server (the backend replacement): the live rooms' comments, and the image their
 * sample avatars point at (a small solid PNG).
 */
package stubserver;

import com.google.gson.JsonArray;

final class LiveRoutes {
    private LiveRoutes() {
    }

    static void register(StubServer server) {
        // The room's comments after the first "since" ones.
        server.route("api/live/comments", params -> {
            String roomId = StubServer.param(params, "roomId");
            JsonArray comments = server.data().getAsJsonObject("live").getAsJsonArray(roomId);
            if (comments == null) {
                throw new StubServer.Refused(404, "no live room " + roomId);
            }
            int since = Integer.parseInt(params.getOrDefault("since", "0"));
            JsonArray newer = new JsonArray();
            for (int i = since; i < comments.size(); i++) {
                newer.add(comments.get(i));
            }
            return newer;
        });
        byte[] avatar = StubServer.solidPng(0x4a90d9);
        server.handle("live/avatar.png", exchange -> StubServer.send(exchange, 200, "image/png", avatar));
    }
}
