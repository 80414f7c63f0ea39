/*
 * Part of the stub server (the backend replacement): the users, and whether each is online.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserRoutes {
    private UserRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/user/info", params -> user(server, StubServer.param(params, "userId")));
        server.route("api/user/logout", params -> {
            user(server, StubServer.param(params, "userId")).addProperty("online", false);
            return null;
        });
    }

    /** The user with that id, or a refusal with code 404. */
    static JsonObject user(StubServer server, String userId) throws StubServer.Refused {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        throw new StubServer.Refused(404, "no user " + userId);
    }
}
