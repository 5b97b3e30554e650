/*
 * Stand-in for the backend's renter search endpoints (universities, amenities, the three property
 * searches with their filters, sort and paging, property details, favourites and likers) and for
 * Google Places autocomplete/details and Google Directions as the renter screens call them.
 * Properties are the owners' rows in table "properties" (listing and confirmed true); favourites
 * are rows {user, property} in table "favourites".
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RenterSearchEndpoints {

    static final int PAGE_SIZE = 10;
    /** Searches around a point keep the properties this close, in miles. */
    static final double RADIUS_MILES = 30;

    private RenterSearchEndpoints() {
    }

    static void register(final StubServer server) {
        for (String name : new String[]{"get-universities", "get-amenities", "get-properties-for-renter",
                "get-properties-for-renter-city", "get-properties-for-renter-location", "get-renter-property",
                "get-renter-likes"}) {
            server.guestAllowed.add(name);
        }

        server.app.put("get-universities", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String typed = call.arg(0).replace("_", " ").toLowerCase(Locale.US);
                JsonArray found = new JsonArray();
                for (JsonElement university : server.list("universities")) {
                    if (university.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.US).contains(typed)) {
                        found.add(university);
                    }
                }
                return StubServer.ok(StubServer.obj("universities", found));
            }
        });

        // .../get-properties-for-renter/<university>/<max>/<min>/<amenity ids,>?<sort>&apt_type=<type>
        server.app.put("get-properties-for-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject university = null;
                for (JsonElement u : server.list("universities")) {
                    if (u.getAsJsonObject().get("id").getAsString().equals(call.arg(0))) {
                        university = u.getAsJsonObject();
                    }
                }
                if (university == null) {
                    return StubServer.error(404, "No such university.");
                }
                return search(server, call, null, university.get("latitude").getAsDouble(),
                        university.get("longitude").getAsDouble(), call.arg(1), call.arg(2), call.arg(3));
            }
        });

        // .../get-properties-for-renter-city/<city or zip>/<max>/<min>/<1 city, 2 zip>/<amenity ids,>?...
        server.app.put("get-properties-for-renter-city", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String[] place = {call.arg(0).replace("_", " "), "2".equals(call.arg(3)) ? "zip" : "city"};
                return search(server, call, place, 0, 0, call.arg(1), call.arg(2), call.arg(4));
            }
        });

        // .../get-properties-for-renter-location/<lat>/<lng>/<max>/<min>/<amenity ids,>?...
        server.app.put("get-properties-for-renter-location", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return search(server, call, null, Double.parseDouble(call.arg(0)), Double.parseDouble(call.arg(1)),
                        call.arg(2), call.arg(3), call.arg(4));
            }
        });

        server.app.put("get-renter-favourites", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray results = new JsonArray();
                for (JsonObject row : server.table("properties")) {
                    if (liked(server, call.user, row)) {
                        results.add(answer(server, call.user, row, null));
                    }
                }
                return page(results.size(), null, results);
            }
        });

        server.app.put("get-renter-property", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = server.row("properties", call.arg(0));
                if (row == null) {
                    return StubServer.error(404, "No such property.");
                }
                JsonObject answer = answer(server, call.user, row, null);
                JsonObject owner = row.has("owner") ? server.userById(row.get("owner").getAsInt()) : null;
                if (owner != null) {
                    answer.add("owner", StubServer.obj("user", StubServer.obj("id", owner.get("id"),
                            "first_name", owner.get("name"), "last_name", "", "profile_pic", owner.get("image"))));
                }
                return StubServer.ok(answer);
            }
        });

        // Likes and unlikes in turn; answers the property's new count. A like makes the renter a match
        // of each renter who already likes the property.
        server.app.put("create-favourite", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = server.row("properties", call.param("property_id"));
                if (row == null) {
                    return StubServer.error(404, "No such property.");
                }
                List<JsonObject> favourites = server.table("favourites");
                if (liked(server, call.user, row)) {
                    for (int i = favourites.size() - 1; i >= 0; i--) {
                        if (same(favourites.get(i), call.user, row)) {
                            favourites.remove(i);
                        }
                    }
                } else {
                    for (JsonObject liker : likers(server, row)) {
                        RenterProfileEndpoints.makeMatch(server, call.user.get("id").getAsInt(), liker.get("id").getAsInt());
                    }
                    favourites.add(StubServer.obj("user", call.user.get("id"), "property", row.get("id")));
                }
                return StubServer.ok(StubServer.obj("favourites", likers(server, row).size()));
            }
        });

        server.app.put("get-renter-likes", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray results = new JsonArray();
                JsonObject row = server.row("properties", call.arg(0));
                if (row != null) {
                    for (JsonObject user : likers(server, row)) {
                        results.add(StubServer.obj("id", user.get("id"), "first_name", user.get("name"),
                                "last_name", "", "profile_pic", user.get("image")));
                    }
                }
                return StubServer.ok(StubServer.obj("count", results.size(), "results", results));
            }
        });

        server.app.put("get-renter-details", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.ok(StubServer.obj("id", call.user.get("id"), "first_name", call.user.get("name"),
                        "email", call.user.get("email"), "profile_pic", call.user.get("image")));
            }
        });

        registerGoogle(server);
    }

    /** Cities known to the stand-in: those of the properties and of the universities. */
    static List<String> cities(StubServer server) {
        List<String> cities = new ArrayList<String>();
        for (JsonObject row : server.table("properties")) {
            if (row.has("city") && !cities.contains(row.get("city").getAsString())) {
                cities.add(row.get("city").getAsString());
            }
        }
        for (JsonElement u : server.list("universities")) {
            String city = u.getAsJsonObject().get("city").getAsString();
            if (!cities.contains(city)) {
                cities.add(city);
            }
        }
        return cities;
    }

    private static void registerGoogle(final StubServer server) {
        // Directions: a straight route from origin to destination.
        server.paths.put("/maps/api/directions/json", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                // The real Directions API also takes place names and addresses for origin and
                // destination; here each must be plain "lat,lng" text, and any other form makes
                // Double.parseDouble throw.
                String[] from = call.query.get("origin").split(",");
                String[] to = call.query.get("destination").split(",");
                double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
                double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
                // The route is a straight line of three points through the midpoint, not the
                // road-following overview_polyline that the real API returns.
                String points = encode(new double[]{lat1, lng1, (lat1 + lat2) / 2, (lng1 + lng2) / 2, lat2, lng2});
                // The leg distance is only the great-circle miles times 1.609, as km text with one
                // decimal. The real leg also carries a metre value and a duration, which are
                // absent here.
                JsonObject leg = StubServer.obj("distance", StubServer.obj("text",
                        String.format(Locale.US, "%.1f km", miles(lat1, lng1, lat2, lng2) * 1.609)));
                JsonArray legs = new JsonArray();
                legs.add(leg);
                JsonArray routes = new JsonArray();
                routes.add(StubServer.obj("legs", legs, "overview_polyline", StubServer.obj("points", points)));
                // No top-level "status" field is sent, unlike the real Directions response, which
                // always carries one, such as OK.
                return StubServer.ok(StubServer.obj("routes", routes));
            }
        });
    }

    /** Google's encoded polyline of lat, lng pairs. */
    static String encode(double[] latLngs) {
        StringBuilder out = new StringBuilder();
        long last = 0, lastLng = 0;
        for (int i = 0; i < latLngs.length; i += 2) {
            long lat = Math.round(latLngs[i] * 1e5), lng = Math.round(latLngs[i + 1] * 1e5);
            encodeValue(lat - last, out);
            encodeValue(lng - lastLng, out);
            last = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean same(JsonObject favourite, JsonObject user, JsonObject row) {
        return favourite.get("user").getAsInt() == user.get("id").getAsInt()
                && favourite.get("property").getAsInt() == row.get("id").getAsInt();
    }

    private static boolean liked(StubServer server, JsonObject user, JsonObject row) {
        if (user != null) {
            for (JsonObject favourite : server.table("favourites")) {
                if (same(favourite, user, row)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JsonObject> likers(StubServer server, JsonObject row) {
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject user : server.usersByEmail.values()) {
            if (liked(server, user, row)) {
                users.add(user);
            }
        }
        return users;
    }

    /** Lowest room rent, else the property's rent. */
    private static int lowestRent(JsonObject row) {
        int lowest = row.has("rent") && !row.get("rent").isJsonNull() ? (int) row.get("rent").getAsDouble() : 0;
        if (row.has("rooms") && row.getAsJsonArray("rooms").size() > 0) {
            lowest = Integer.MAX_VALUE;
            for (JsonElement room : row.getAsJsonArray("rooms")) {
                lowest = Math.min(lowest, room.getAsJsonObject().get("rent").getAsInt());
            }
        }
        return lowest;
    }

    private static int highestRent(JsonObject row) {
        int highest = lowestRent(row);
        if (row.has("rooms")) {
            for (JsonElement room : row.getAsJsonArray("rooms")) {
                highest = Math.max(highest, room.getAsJsonObject().get("rent").getAsInt());
            }
        }
        return highest;
    }

    /** A property as the renter screens read it; center (lat, lng) or null for a search without one. */
    private static JsonObject answer(StubServer server, JsonObject user, JsonObject row, double[] center) {
        JsonObject answer = row.deepCopy();
        for (String list : new String[]{"rooms", "amenities", "images"}) {
            if (!answer.has(list)) {
                answer.add(list, new JsonArray());
            }
        }
        int low = lowestRent(row), high = highestRent(row);
        answer.add("extra_details", StubServer.obj("rent", low == high ? String.valueOf(low) : low + " - " + high));
        answer.addProperty("favourites", likers(server, row).size());
        answer.addProperty("my_like", liked(server, user, row));
        if (center != null) {
            answer.addProperty("university_latitude", center[0]);
            answer.addProperty("university_longitude", center[1]);
            answer.addProperty("distance", Math.round(distance(row, center) * 10) / 10.0);
        }
        return answer;
    }

    private static double distance(JsonObject row, double[] center) {
        return miles(center[0], center[1], row.get("latitude").getAsDouble(), row.get("longitude").getAsDouble());
    }

    /**
     * One page of listed, confirmed properties in the place (city or zip) or around the point, within
     * the rent range, with every amenity asked for and of the type asked for (0 any), sorted by the
     * query's key (price, distance, available_from, favourites; 1 ascending, 2 descending).
     */
    private static StubServer.Reply search(StubServer server, StubServer.Call call, String[] place, double lat,
                                           double lng, String max, String min, String amenityIds) {
        final double[] center = place == null ? new double[]{lat, lng} : null;
        int low = Integer.parseInt(min), high = Integer.parseInt(max);
        String type = call.query.containsKey("apt_type") ? call.query.get("apt_type") : "0";
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject row : server.table("properties")) {
            if (!row.has("listing") || !row.get("listing").getAsBoolean()
                    || !row.has("confirmed") || !row.get("confirmed").getAsBoolean()) {
                continue;
            }
            if (place != null ? !row.has(place[1]) || !row.get(place[1]).getAsString().equalsIgnoreCase(place[0])
                    : distance(row, center) > RADIUS_MILES) {
                continue;
            }
            int rent = lowestRent(row);
            if (rent < low || rent > high || !"0".equals(type) && !type.equals(row.get("type").getAsString())) {
                continue;
            }
            boolean hasAll = true;
            for (String id : amenityIds.split(",")) {
                if (!id.isEmpty()) {
                    boolean has = false;
                    if (row.has("amenities")) {
                        for (JsonElement amenity : row.getAsJsonArray("amenities")) {
                            has |= amenity.getAsJsonObject().get("id").getAsString().equals(id);
                        }
                    }
                    hasAll &= has;
                }
            }
            if (hasAll) {
                found.add(answer(server, call.user, row, center));
            }
        }
        for (final String key : new String[]{"price", "distance", "available_from", "favourites"}) {
            if (call.query.containsKey(key)) {
                final boolean descending = "2".equals(call.query.get(key));
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int order;
                        if (key.equals("price")) {
                            order = Integer.compare(lowestRent(a), lowestRent(b));
                        } else if (key.equals("distance")) {
                            order = Double.compare(a.has("distance") ? a.get("distance").getAsDouble() : 0,
                                    b.has("distance") ? b.get("distance").getAsDouble() : 0);
                        } else if (key.equals("favourites")) {
                            order = Integer.compare(a.get("favourites").getAsInt(), b.get("favourites").getAsInt());
                        } else {
                            order = String.valueOf(a.get("availability")).compareTo(String.valueOf(b.get("availability")));
                        }
                        return descending ? -order : order;
                    }
                });
            }
        }
        int page = call.query.containsKey("page") ? Integer.parseInt(call.query.get("page")) : 1;
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            results.add(found.get(i));
        }
        String next = null;
        if (page * PAGE_SIZE < found.size()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : call.query.entrySet()) {
                if (!entry.getKey().equals("page")) {
                    query.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                }
            }
            next = "https://rentals.example" + call.path + "?" + query + "page=" + (page + 1);
        }
        return page(found.size(), next, results);
    }

    /** A page with "next" kept even when it is null, as the screens read it. */
    private static StubServer.Reply page(int count, String next, JsonArray results) {
        JsonObject body = StubServer.obj("count", count, "results", results);
        body.add("next", next == null ? JsonNull.INSTANCE : new JsonPrimitive(next));
        return new StubServer.Reply(200, "application/json; charset=utf-8",
                new GsonBuilder().serializeNulls().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
