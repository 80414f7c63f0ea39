/*
 * Part of the stub server (the backend replacement): the user's voice intro, kept on the user as
 * "voiceIntro" (base64 of the recording).
 */
package stubserver;

final class RecordRoutes {
    private RecordRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/user/datingRecord", params -> {
            UserRoutes.user(server, StubServer.param(params, "userId"))
                .addProperty("voiceIntro", StubServer.param(params, "record"));
            return null;
        });
    }
}
