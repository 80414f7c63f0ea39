/*
 * Part of the stub server (the backend replacement): the site's modules and the home page's
 * modules (classified info, recommended businesses).
 */
package stubserver;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/app/funcs", params -> server.data().get("funcs"));
        server.route("api/home/modules", params -> server.data().get("moreModules"));
        server.route("api/home/classified-info", params -> server.data().get("classifiedInfo"));
        server.route("api/home/businesses", params -> server.data().get("businesses"));
    }
}
