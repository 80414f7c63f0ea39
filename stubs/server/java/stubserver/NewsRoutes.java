/*
 * Part of the stub server (the backend replacement): the news home's tabs. Lists are filtered by
 * city (a request for city 0 gets every city; an item of city 0 belongs to every city) and paged
 * by the data's pageSize; follows and likes are kept per user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

final class NewsRoutes {
    private NewsRoutes() {
    }

    static void register(StubServer server) {
        server.route("api/news/banner", params -> {
            String tab = StubServer.param(params, "tab");
            JsonArray banners = new JsonArray();
            for (JsonObject banner : select(server, "banners", params, b -> tab.equals(b.get("tab").getAsString()))) {
                JsonObject reply = new JsonObject();
                reply.add("imgUrl", banner.get("imgUrl"));
                reply.add("link", banner.get("link"));
                banners.add(reply);
            }
            return banners;
        });
        server.route("api/news/video", params -> articlePage(server, params, "video"));
        server.route("api/news/atlas", params -> articlePage(server, params, "atlas"));
        server.route("api/news/shortvideo", params -> articlePage(server, params, "shortvideo"));
        server.route("api/news/category", params ->
                articlePage(server, params, StubServer.param(params, "categoryId")));
        server.route("api/news/shortvideo/up", params -> {
            String userId = StubServer.param(params, "userId");
            JsonArray likers = find(server, "articles", StubServer.param(params, "videoId")).getAsJsonArray("likers");
            if (likers.contains(new JsonPrimitive(userId))) {
                throw new StubServer.Refused(409, "already liked");
            }
            likers.add(userId);
            return String.valueOf(likers.size());
        });
        server.route("api/news/specific", params -> {
            List<JsonObject> specifics = select(server, "specifics", params, s -> true);
            return specificPage(server, specifics, StubServer.page(params));
        });
        server.route("api/news/media/categories", params -> select(server, "mediaCategories", params, c -> true));
        server.route("api/news/media/list", params -> {
            String userId = StubServer.param(params, "userId");
            String categoryId = StubServer.param(params, "categoryId");
            JsonArray medias = new JsonArray();
            for (JsonObject media : select(server, "medias", params, m -> categoryId.equals(m.get("categoryId").getAsString()))) {
                medias.add(media(media, userId));
            }
            return medias;
        });
        server.route("api/news/media/concern", params -> {
            String userId = StubServer.param(params, "userId");
            JsonObject media = find(server, "medias", StubServer.param(params, "mediaId"));
            JsonArray followers = media.getAsJsonArray("followers");
            if (!followers.remove(new JsonPrimitive(userId))) {
                followers.add(userId);
            }
            return String.valueOf(followType(media, userId));
        });

        // The news home's server categories and its top-news tab.
        server.route("api/news/categories", params -> {
            JsonArray categories = new JsonArray();
            int cityId = Integer.parseInt(StubServer.param(params, "cityId"));
            for (JsonElement category : news(server).getAsJsonArray("categories")) {
                // a null entry of the data is passed on as it is
                if (category.isJsonNull() || inCity(category.getAsJsonObject(), cityId)) {
                    categories.add(category);
                }
            }
            return categories;
        });
        server.route("api/news/top", params -> {
            JsonArray articles = new JsonArray();
            for (JsonObject article : select(server, "articles", params, a -> a.has("top"))) {
                articles.add(article(article, null));
            }
            return articles;
        });
        server.route("api/news/recommend", params -> {
            List<JsonObject> articles = new ArrayList<>();
            for (JsonObject article : select(server, "articles", params, a -> a.has("recommend"))) {
                articles.add(article(article, null));
            }
            return StubServer.page(news(server), articles, StubServer.page(params), "infoList");
        });
        server.route("api/news/specific/recommend", params ->
                specificPage(server, select(server, "specifics", params, s -> s.has("recommend")), 1));
        server.route("api/news/media/recommend", params -> {
            String userId = StubServer.param(params, "userId");
            JsonArray medias = new JsonArray();
            for (JsonObject media : select(server, "medias", params, m -> m.has("recommend"))) {
                medias.add(media(media, userId));
            }
            return medias;
        });
        // one of the city's ads at random, null when it has none
        server.route("api/news/ad/random", params -> {
            List<JsonObject> ads = select(server, "ads", params, a -> true);
            return ads.isEmpty() ? null : ads.get(RANDOM.nextInt(ads.size()));
        });
    }

    private static final Random RANDOM = new Random();

    /** A media as replied, with the asking user's follow state. */
    private static JsonObject media(JsonObject media, String userId) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"id", "avatar", "name", "profile", "url"}) {
            reply.add(key, media.get(key));
        }
        reply.addProperty("followType", followType(media, userId));
        return reply;
    }

    /** A page of specifics, each with the first page of its articles. */
    private static JsonObject specificPage(StubServer server, List<JsonObject> specifics, int pageNo) throws StubServer.Refused {
        JsonObject page = StubServer.page(news(server), specifics, pageNo, "specificRespList");
        JsonArray replies = new JsonArray();
        for (JsonElement specific : page.getAsJsonArray("specificRespList")) {
            JsonObject reply = specific.getAsJsonObject().deepCopy();
            List<JsonObject> articles = new ArrayList<>();
            for (JsonElement id : reply.remove("articleIds").getAsJsonArray()) {
                articles.add(article(find(server, "articles", id.getAsString()), null));
            }
            reply.add("pageNewsSpecificArticleResp", StubServer.page(news(server), articles, 1, "specificArticleRespList"));
            replies.add(reply);
        }
        page.add("specificRespList", replies);
        return page;
    }

    /** 2: the user's own media, 1: followed, 0: not followed. */
    private static int followType(JsonObject media, String userId) {
        if (userId.equals(media.get("ownerId").getAsString())) {
            return 2;
        }
        return media.getAsJsonArray("followers").contains(new JsonPrimitive(userId)) ? 1 : 0;
    }

    /** A page of the category's articles of the city, with the asking user's likes. */
    private static JsonObject articlePage(StubServer server, Map<String, String> params, String categoryId) throws StubServer.Refused {
        List<JsonObject> articles = new ArrayList<>();
        for (JsonObject article : select(server, "articles", params, a -> categoryId.equals(a.get("categoryId").getAsString()))) {
            articles.add(article(article, params.get("userId")));
        }
        return StubServer.page(news(server), articles, StubServer.page(params), "infoList");
    }

    /** An article as replied: its like count, and whether the user (if any) likes it. */
    private static JsonObject article(JsonObject article, String userId) {
        JsonObject reply = article.deepCopy();
        JsonArray likers = reply.has("likers") ? reply.remove("likers").getAsJsonArray() : new JsonArray();
        reply.addProperty("upNum", likers.size());
        reply.addProperty("zan", userId != null && likers.contains(new JsonPrimitive(userId)));
        return reply;
    }

    /** The section's items of the asked city that pass the filter. */
    private static List<JsonObject> select(StubServer server, String section, Map<String, String> params,
                                           Predicate<JsonObject> filter) throws StubServer.Refused {
        int cityId = Integer.parseInt(StubServer.param(params, "cityId"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : news(server).getAsJsonArray(section)) {
            JsonObject item = element.getAsJsonObject();
            if (inCity(item, cityId) && filter.test(item)) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean inCity(JsonObject item, int cityId) {
        int itemCity = item.get("cityId").getAsInt();
        return cityId == 0 || itemCity == 0 || itemCity == cityId;
    }

    /** The section's item with that id, or a refusal with code 404. */
    private static JsonObject find(StubServer server, String section, String id) throws StubServer.Refused {
        for (JsonElement element : news(server).getAsJsonArray(section)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.Refused(404, "no " + section + " item " + id);
    }

    private static JsonObject news(StubServer server) {
        return server.data().getAsJsonObject("news");
    }
}
