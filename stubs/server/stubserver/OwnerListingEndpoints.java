/*
 * Stand-in for the backend's owner listing endpoints: the owner's listings (paged), the pending ones,
 * the owner's search, one property's details, listing on/off, confirming, deleting and sharing a
 * property. Properties are the rows of table "properties" (keys of the app's Property model plus
 * "owner", the owner's user id, and "confirmed", false while pending).
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class OwnerListingEndpoints {

    /** Listings per page of get-apartments-for-owner / get-pending-properties-for-owner. */
    static final int PAGE_SIZE = 10;

    private OwnerListingEndpoints() {
    }

    static void register(final StubServer server) {
        server.app.put("get-apartments-for-owner", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return page(call, owned(server, call.user, true, null));
            }
        });

        server.app.put("get-pending-properties-for-owner", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return page(call, owned(server, call.user, false, null));
            }
        });

        // The app sends the search text with spaces turned into underscores.
        server.app.put("search-property-for-owner", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String text = call.arg(0).replace("_", " ").trim().toLowerCase(Locale.ENGLISH);
                JsonArray results = new JsonArray();
                for (JsonObject row : owned(server, call.user, true, text)) {
                    results.add(listItem(row));
                }
                return withNulls(obj("results", results, "next", null));
            }
        });

        StubServer.Handler details = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = ownProperty(server, call, call.arg(0));
                if (row == null) {
                    return error(404, "No such property.");
                }
                JsonObject property = row.deepCopy();
                for (String list : new String[]{"rooms", "images", "amenities"}) {
                    if (!property.has(list)) {
                        property.add(list, new JsonArray());
                    }
                }
                if (!property.has("zillow_rent") || property.get("zillow_rent").isJsonNull()) {
                    property.addProperty("zillow_rent", 0);
                }
                // The owner, nested as the screens read it (owner.user).
                property.add("owner", obj("user", obj("id", call.user.get("id"), "first_name", call.user.get("name"),
                        "last_name", "", "profile_pic", call.user.get("image"))));
                return ok(property);
            }
        };
        server.app.put("get-property-for-apartment", details);
        server.app.put("get-property", details);

        server.app.put("edit-property-listing", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = ownProperty(server, call, call.param("id"));
                if (row == null) {
                    return error(404, "No such property.");
                }
                row.addProperty("listing", "true".equalsIgnoreCase(call.param("listing")));
                return ok(obj("status", "ok"));
            }
        });

        server.app.put("owner-confirm-property", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = ownProperty(server, call, call.param("property_id"));
                if (row == null) {
                    return error(404, "No such property.");
                }
                row.addProperty("confirmed", true);
                return ok(obj("status", "ok"));
            }
        });

        server.app.put("delete-property", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = ownProperty(server, call, call.param("property_id"));
                if (row == null) {
                    return error(404, "No such property.");
                }
                server.table("properties").remove(row);
                return ok(obj("status", "ok"));
            }
        });

        // Shares free rooms of a property with a renter who already has an account: the renter gets a
        // type 13 notification that opens the property. Type 14 shares a contract (ContractEndpoints).
        server.app.put("share-property", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                if ("14".equals(call.param("type"))) {
                    return ContractEndpoints.share(server, call);
                }
                JsonObject row = ownProperty(server, call, call.param("property_id"));
                if (row == null) {
                    return error(404, "No such property.");
                }
                String email = call.param("email");
                JsonObject renter = email == null ? null : server.user(email);
                if (renter == null || renter.get("user_type").getAsInt() != 2) {
                    return error(404, "No renter with this e-mail.");
                }
                JsonArray rooms = new JsonArray();
                JsonElement ids = call.body.get("detail_ids");
                if (ids != null && ids.isJsonArray() && row.has("rooms")) {
                    for (JsonElement room : row.getAsJsonArray("rooms")) {
                        if (ids.getAsJsonArray().contains(room.getAsJsonObject().get("id"))) {
                            rooms.add(room);
                        }
                    }
                }
                JsonArray images = row.has("images") ? row.getAsJsonArray("images") : new JsonArray();
                JsonObject data = obj("id", row.get("id"), "name", row.get("street"),
                        "image", images.size() > 0 ? images.get(0).getAsJsonObject().get("url") : "",
                        "owner_name", call.user.get("name"));
                NotificationEndpoints.add(server, renter.get("id").getAsInt(), 13,
                        call.user.get("name").getAsString() + " shared a property with you", data).add("roomDetails", rooms);
                return ok(obj("status", "ok"));
            }
        });
    }

    /**
     * The user's properties, confirmed or pending, whose street, city or zip contains the text (if any).
     * A building's properties are listed under the building, not here.
     */
    static List<JsonObject> owned(StubServer server, JsonObject user, boolean confirmed, String text) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : server.table("properties")) {
            boolean rowConfirmed = !row.has("confirmed") || row.get("confirmed").getAsBoolean();
            if (isOwner(row, user) && rowConfirmed == confirmed && !row.has("unit")
                    && (text == null || matches(row, text))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean matches(JsonObject row, String text) {
        for (String key : new String[]{"street", "city", "zip"}) {
            if (row.has(key) && row.get(key).getAsString().toLowerCase(Locale.ENGLISH).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOwner(JsonObject row, JsonObject user) {
        return row.has("owner") && row.get("owner").getAsInt() == user.get("id").getAsInt();
    }

    /** The caller's property with this id, or null. */
    private static JsonObject ownProperty(StubServer server, StubServer.Call call, String id) {
        JsonObject row = server.row("properties", id);
        return row != null && isOwner(row, call.user) ? row : null;
    }

    /** One page ("page" query parameter, from 1) of list items, with the URL of the next page or null. */
    private static StubServer.Reply page(StubServer.Call call, List<JsonObject> rows) {
        String asked = call.query.get("page");
        int page = asked == null ? 1 : Integer.parseInt(asked);
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            results.add(listItem(rows.get(i)));
        }
        String next = page * PAGE_SIZE < rows.size()
                ? "https://rentals.example/app/" + call.name + "/?page=" + (page + 1) : null;
        return withNulls(obj("results", results, "next", next));
    }

    /** A 200 answer that keeps JSON nulls (the last page's "next" is null). */
    private static StubServer.Reply withNulls(JsonObject body) {
        return new StubServer.Reply(200, "application/json; charset=utf-8",
                new GsonBuilder().serializeNulls().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A property as the owner's listings show it: address and images, the rest under extra_details. */
    private static JsonObject listItem(JsonObject row) {
        JsonArray images = row.has("images") ? row.getAsJsonArray("images") : new JsonArray();
        JsonArray rooms = row.has("rooms") ? row.getAsJsonArray("rooms") : new JsonArray();
        double total = 0;
        for (JsonElement room : rooms) {
            total += room.getAsJsonObject().get("rent").getAsDouble();
        }
        // The row reads "$ <rent> /room": the rooms' rent per room, else the property's rent.
        String rent = "0";
        if (rooms.size() > 0) {
            rent = number(Math.round(total / rooms.size()));
        } else if (row.has("rent") && !row.get("rent").isJsonNull()) {
            rent = number(row.get("rent").getAsDouble());
        }
        JsonObject details = obj("occupancy", row.has("current_occupancy") ? row.get("current_occupancy").getAsInt() : 0,
                "rent", rent,
                "units", row.has("units") ? row.get("units").getAsInt() : 0,
                "image", images.size() > 0 ? images.get(0).getAsJsonObject().get("url").getAsString() : "",
                "total", row.has("total_units") ? row.get("total_units").getAsInt() : 0,
                "type", row.has("type") ? row.get("type").getAsInt() : 2,
                "bed", String.valueOf(row.has("bedrooms") ? row.get("bedrooms").getAsInt() : 0),
                "bath", row.has("bathrooms") ? number(row.get("bathrooms").getAsDouble()) : "0");
        return obj("id", row.get("id"), "street", row.get("street"), "city", row.get("city"),
                "state", row.get("state"), "zip", row.get("zip"), "images", images, "extra_details", details);
    }

    /** 1200.0 as "1200", 1.5 as "1.5". */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
