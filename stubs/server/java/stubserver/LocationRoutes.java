/*
 * Part of the stub server (the backend replacement): the site's city check, and Google Places web
 * API look-alikes (nearby search within a radius, text search by name) over the "places" data, and
 * the static map image (a solid PNG).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class LocationRoutes {
    private LocationRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/location/verifyCity", params -> verifyCity(server, params.get("city")));
        byte[] map = StubServer.solidPng(0xa5d6a7);
        server.handle("maps/api/staticmap", exchange -> StubServer.send(exchange, 200, "image/png", map));
        server.rawRoute("maps/api/place/nearbysearch/json", params -> {
            double[] at = latLng(StubServer.param(params, "location"));
            double radius = Double.parseDouble(StubServer.param(params, "radius"));
            JsonArray results = new JsonArray();
            // All places within the radius come back in one reply. The Places service gives at
            // most 20 results a page, with a next_page_token, and requires a key, which this stub
            // ignores.
            for (JsonElement element : server.data().getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                if (distance(at, place) <= radius) {
                    JsonObject result = result(place);
                    result.addProperty("vicinity", place.get("address").getAsString());
                    results.add(result);
                }
            }
            return reply(results);
        });
        server.rawRoute("maps/api/place/textsearch/json", params -> {
            String query = StubServer.param(params, "query").toLowerCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            for (JsonElement element : server.data().getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                // Only a case-insensitive substring of the name matches here, whereas the Places
                // text search also matches addresses.
                if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                    JsonObject result = result(place);
                    result.addProperty("formatted_address", place.get("address").getAsString());
                    results.add(result);
                }
            }
            return reply(results);
        });
    }

    /** State 100 with the city's info when the site serves it, state 101 otherwise. */
    private static JsonObject verifyCity(StubServer server, String city) {
        JsonObject reply = new JsonObject();
        for (JsonElement element : server.data().getAsJsonArray("cities")) {
            JsonObject known = element.getAsJsonObject();
            if (known.get("name").getAsString().equals(city)) {
                reply.addProperty("state", 100);
                reply.add("info", known);
                return reply;
            }
        }
        reply.addProperty("state", 101);
        return reply;
    }

    private static JsonObject result(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("name", place.get("name"));
        result.add("geometry", geometry);
        return result;
    }

    private static JsonObject reply(JsonArray results) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("results", results);
        return reply;
    }

    private static double[] latLng(String value) throws StubServer.Refused {
        String[] parts = value.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            // A malformed location gets HTTP 400 in this stub, whereas the Places service answers
            // with a JSON reply whose status is INVALID_REQUEST.
            throw new StubServer.Refused(400, "bad location " + value);
        }
    }

    /** Metres between the point and the place, on a sphere of the Earth's mean radius. */
    private static double distance(double[] at, JsonObject place) {
        double lat1 = Math.toRadians(at[0]);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
