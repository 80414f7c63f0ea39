/*
 * Part of the stub server (the backend replacement): the app's configuration and site texts.
 */
package stubserver;

final class AppRoutes {
    private AppRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/app/config", params -> server.data().get("appConfig"));
        server.route("api/app/texts", params -> server.data().get("siteTexts"));
    }
}
