/*
 * Stand-in for the backend's renter profile endpoints (profile, its reference lists: majors,
 * universities, technologies, genres, movies, TV shows, music) and for renters' matches.
 * Profiles are rows in table "profiles" (the Profile keys plus "user"); two renters who like
 * (favourite) the same property get a match, one row per side in table "matches" {user, other, read,
 * bookmarked}. The app names a match by the other renter's user id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;


final class RenterProfileEndpoints {

    private static final String[] PROFILE_KEYS = {"first_name", "last_name", "profile_pic", "about",
            "technologies", "movies", "shows", "music"};

    private RenterProfileEndpoints() {
    }

    static void register(final StubServer server) {
        for (String name : new String[]{"get-technologies", "get-genres", "get-movies", "get-tv-shows", "get-music"}) {
            server.guestAllowed.add(name);
        }
        list(server, "get-majors", "majors");
        list(server, "get-technologies", "technologies");
        list(server, "get-music", "music");
        byGenre(server, "get-movies", "movies");
        byGenre(server, "get-tv-shows", "tv_shows");

        server.app.put("get-genres", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.ok(StubServer.obj("results", server.list("tv".equals(call.param("type")) ? "tv_genres" : "movie_genres")));
            }
        });

        // Another renter's profile when "user_id" is sent, else the caller's own.
        server.app.put("get-profile", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String id = call.param("user_id");
                JsonObject user = id == null ? call.user : server.userById(Integer.parseInt(id));
                if (user == null) {
                    return StubServer.error(404, "No such user.");
                }
                return StubServer.ok(StubServer.obj("data", profile(server, user)));
            }
        });

        // Keeps the sent fields; the major and university are named from the ids picked.
        server.app.put("update-profile", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = profile(server, call.user);
                if (!server.table("profiles").contains(row)) {
                    server.table("profiles").add(row);
                }
                for (String key : PROFILE_KEYS) {
                    if (call.body.has(key)) {
                        row.add(key, call.body.get(key));
                    }
                }
                name(server, call.body, row, "major", "majors");
                name(server, call.body, row, "university", "universities");
                call.user.add("name", row.get("first_name"));
                call.user.add("image", row.get("profile_pic"));
                return StubServer.ok(StubServer.obj("data", row));
            }

            private void name(StubServer server, JsonObject body, JsonObject row, String key, String listKey) {
                JsonElement id = body.get(key + "_id");
                for (JsonElement item : server.list(listKey)) {
                    if (id != null && item.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                        row.add(key + "_id", id);
                        row.add(key, item.getAsJsonObject().get("name"));
                    }
                }
            }
        });

        // type 1 bookmarks the caller's match with the renter, type 2 removes the bookmark.
        server.app.put("match-bookmark", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject match = match(server, call.user.get("id").getAsInt(), Integer.parseInt(call.param("user_id")));
                if (match == null) {
                    return StubServer.error(404, "No such match.");
                }
                match.addProperty("bookmarked", "1".equals(call.param("type")));
                return StubServer.ok(StubServer.obj("status", "ok"));
            }
        });

        // All the caller's matches; with "bookmarked=1" only the bookmarked ones (the Liked Renters).
        server.app.put("get-matches-for-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray results = new JsonArray();
                for (JsonObject match : server.table("matches")) {
                    if (match.get("user").equals(call.user.get("id"))
                            && (!"1".equals(call.param("bookmarked")) || match.get("bookmarked").getAsBoolean())) {
                        JsonObject other = profile(server, server.userById(match.get("other").getAsInt()));
                        results.add(StubServer.obj("id", match.get("other"), "first_name", other.get("first_name"),
                                "last_name", other.get("last_name"), "profile_pic", other.get("profile_pic"),
                                "university", other.get("university"), "is_read", match.get("read")));
                    }
                }
                return StubServer.ok(StubServer.obj("results", results));
            }
        });

        // What the two renters have in common; the score counts it. Reading it marks the match read.
        server.app.put("get-match-details", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String id = call.param("match_id");
                JsonObject match = id == null ? null : match(server, call.user.get("id").getAsInt(), Integer.parseInt(id));
                if (match == null) {
                    return StubServer.error(404, "No such match.");
                }
                match.addProperty("read", true);
                JsonObject mine = profile(server, call.user);
                JsonObject theirs = profile(server, server.userById(match.get("other").getAsInt()));
                JsonObject data = StubServer.obj("from_id", call.user.get("id"), "to_id", match.get("other"),
                        "from_profile_pic", mine.get("profile_pic"), "to_profile_pic", theirs.get("profile_pic"),
                        "to_name", theirs.get("first_name"));
                int score = 0;
                for (String key : new String[]{"university", "major"}) {
                    if (!mine.get(key).getAsString().isEmpty() && mine.get(key).equals(theirs.get(key))) {
                        data.add(key, mine.get(key));
                        score++;
                    }
                }
                StringBuilder technologies = new StringBuilder();
                for (JsonElement technology : mine.getAsJsonArray("technologies")) {
                    if (theirs.getAsJsonArray("technologies").contains(technology)) {
                        technologies.append(technologies.length() == 0 ? "" : ", ")
                                .append(technology.getAsJsonObject().get("name").getAsString());
                        score++;
                    }
                }
                if (technologies.length() > 0) {
                    data.addProperty("technologies", technologies.toString());
                }
                data.addProperty("score", score);
                return StubServer.ok(StubServer.obj("data", data));
            }
        });
    }

    private static void list(final StubServer server, String endpoint, final String key) {
        server.app.put(endpoint, new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.ok(StubServer.obj("results", server.list(key)));
            }
        });
    }

    /** The list's items in any of the genres named in "genres" (ids, comma-separated); all without it. */
    private static void byGenre(final StubServer server, String endpoint, final String key) {
        server.app.put(endpoint, new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String genres = call.param("genres");
                JsonArray results = new JsonArray();
                for (JsonElement item : server.list(key)) {
                    boolean in = genres == null || genres.isEmpty();
                    for (String genre : in ? new String[0] : genres.split(",")) {
                        in |= item.getAsJsonObject().getAsJsonArray("genres").contains(new JsonPrimitive(Integer.parseInt(genre)));
                    }
                    if (in) {
                        results.add(item);
                    }
                }
                return StubServer.ok(StubServer.obj("results", results));
            }
        });
    }

    /** The user's profile row, or a new one (not yet kept) made from the sign-in name. */
    static JsonObject profile(StubServer server, JsonObject user) {
        for (JsonObject row : server.table("profiles")) {
            if (row.get("user").equals(user.get("id"))) {
                return row;
            }
        }
        JsonObject row = StubServer.obj("user", user.get("id"), "first_name", user.get("name"), "last_name", "",
                "profile_pic", user.get("image"), "about", "", "major", "", "university", "");
        for (String key : new String[]{"technologies", "movies", "shows", "music"}) {
            row.add(key, new JsonArray());
        }
        return row;
    }

    /** Makes the two renters a match, one row for each, each notified (type 6) by the other's id. */
    static void makeMatch(StubServer server, int me, int other) {
        if (match(server, me, other) != null) {
            return;
        }
        for (int[] pair : new int[][]{{me, other}, {other, me}}) {
            server.table("matches").add(StubServer.obj("id", server.nextId(), "user", pair[0], "other", pair[1],
                    "read", false, "bookmarked", false));
            JsonObject them = profile(server, server.userById(pair[1]));
            NotificationEndpoints.add(server, pair[0], 6, "You matched with " + them.get("first_name").getAsString(),
                    StubServer.obj("id", pair[1], "name", them.get("first_name"), "image", them.get("profile_pic")));
        }
    }

    private static JsonObject match(StubServer server, int user, int other) {
        for (JsonObject match : server.table("matches")) {
            if (match.get("user").getAsInt() == user && match.get("other").getAsInt() == other) {
                return match;
            }
        }
        return null;
    }
}
