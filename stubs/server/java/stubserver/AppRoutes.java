/*
 * Part of the stub server (the backend replacement): the app's configuration and site texts, and
 * the images the data points at under files/ (a solid PNG whose colour comes from its path).
 */
package stubserver;

final class AppRoutes {
    private AppRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/app/config", params -> server.data().get("appConfig"));
        server.route("api/app/texts", params -> server.data().get("siteTexts"));
        server.handle("files/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".png")) {
                StubServer.send(exchange, 200, "image/png", StubServer.solidPng(path.hashCode() & 0x7f7f7f));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
