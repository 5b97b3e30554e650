/*
 * Stand-in for the services behind adding a property: Google Places autocomplete and details, Zillow's
 * address search (GetDeepSearchResults) and property details (GetUpdatedPropertyDetails), and the
 * backend's amenity list and property save (add-property/, edit-property/). Places and homes come from
 * the "places" and "homes" lists of the data file; saved properties are rows of table "properties".
 * Also the backend's upload of a property's photos and videos (upload-media/), served back after.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class OwnerPropertyEndpoints {

    private OwnerPropertyEndpoints() {
    }

    static void register(final StubServer server) {
        server.paths.put("/maps/api/place/autocomplete/json", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                // A missing input is taken as empty here, which lists every city and no place;
                // Google Places instead answers INVALID_REQUEST when input is missing.
                String input = call.query.containsKey("input") ? call.query.get("input").toLowerCase(Locale.US) : "";
                JsonArray predictions = new JsonArray();
                // Cities of the properties and universities, for the renter's search: "city-" plus the name.
                for (String city : RenterSearchEndpoints.cities(server)) {
                    if (city.toLowerCase(Locale.US).startsWith(input)) {
                        predictions.add(obj("description", city + ", USA", "place_id", "city-" + city));
                    }
                }
                for (JsonElement element : server.list("places")) {
                    JsonObject place = element.getAsJsonObject();
                    String description = place.get("description").getAsString();
                    if (!input.isEmpty() && description.toLowerCase(Locale.US).contains(input)) {
                        predictions.add(obj("description", description, "place_id", place.get("place_id")));
                    }
                }
                // The answer has no "status" field, which Google Places always sends (OK,
                // ZERO_RESULTS and so on), and each prediction carries only description and
                // place_id.
                return ok(obj("predictions", predictions));
            }
        });

        server.paths.put("/maps/api/place/details/json", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String id = call.query.containsKey("placeid") ? call.query.get("placeid") : "";
                if (id.startsWith("city-")) {
                    JsonArray cityParts = new JsonArray();
                    // These components have no short_name, which Google Places gives every address
                    // component.
                    cityParts.add(obj("long_name", id.substring(5), "types", new String[]{"locality", "political"}));
                    cityParts.add(obj("long_name", "United States", "types", new String[]{"country", "political"}));
                    return ok(obj("result", obj("address_components", cityParts)));
                }
                JsonObject place = find(server.list("places"), "place_id", id);
                if (place == null) {
                    // An unknown place id gets an empty object here; Google Places answers with a
                    // status such as NOT_FOUND or INVALID_REQUEST instead.
                    return ok(obj());
                }
                JsonArray components = new JsonArray();
                components.add(component(place, "street_number", "street_number"));
                components.add(component(place, "route", "route"));
                components.add(component(place, "city", "locality"));
                components.add(component(place, "state", "administrative_area_level_1"));
                components.add(component(place, "zip", "postal_code"));
                return ok(obj("result", obj("address_components", components)));
            }
        });

        server.paths.put("/webservice/GetDeepSearchResults.htm", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String street = call.query.containsKey("address") ? call.query.get("address").trim() : "";
                String cityStateZip = call.query.containsKey("citystatezip") ? call.query.get("citystatezip") : "";
                StringBuilder results = new StringBuilder();
                for (JsonElement element : server.list("homes")) {
                    JsonObject home = element.getAsJsonObject();
                    if (home.get("street").getAsString().equalsIgnoreCase(street)
                            && cityStateZip.contains(home.get("zipcode").getAsString())) {
                        results.append("<result><zpid>").append(text(home, "zpid")).append("</zpid><street>")
                                .append(text(home, "street")).append("</street><zipcode>").append(text(home, "zipcode"))
                                .append("</zipcode><city>").append(text(home, "city")).append("</city><state>")
                                .append(text(home, "state")).append("</state><latitude>").append(text(home, "latitude"))
                                .append("</latitude><longitude>").append(text(home, "longitude"))
                                .append("</longitude><bathrooms>").append(text(home, "bathrooms"))
                                .append("</bathrooms><bedrooms>").append(text(home, "bedrooms"))
                                .append("</bedrooms><amount>").append(text(home, "rent")).append("</amount></result>");
                    }
                }
                // Zillow wraps its results in a message element with a code plus a response
                // element, and nests the address under an address element; here the results sit
                // flat under the root, with no message or code.
                return xml("<searchresults>" + results + "</searchresults>");
            }
        });

        server.paths.put("/webservice/GetUpdatedPropertyDetails.htm", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject home = find(server.list("homes"), "zpid", call.query.get("zpid"));
                String body;
                if (home == null) {
                    // Zillow puts the code inside a message element and the photo URLs under
                    // images/image; here code and url elements sit directly under the root.
                    body = "<code>501</code>";
                } else {
                    StringBuilder urls = new StringBuilder();
                    for (JsonElement photo : home.getAsJsonArray("photos")) {
                        urls.append("<url>").append(escape(photo.getAsString())).append("</url>");
                    }
                    body = "<code>0</code>" + urls + "<homeDescription>" + text(home, "description") + "</homeDescription>";
                }
                return xml("<updatedPropertyDetails>" + body + "</updatedPropertyDetails>");
            }
        });

        server.open.add("get-amenities");
        server.app.put("get-amenities", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return ok(obj("results", server.list("amenities")));
            }
        });

        StubServer.Handler save = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row;
                if (call.name.equals("edit-property")) {
                    row = server.row("properties", call.param("id"));
                    if (row == null || row.get("owner").getAsInt() != call.user.get("id").getAsInt()) {
                        return error(404, "No such property.");
                    }
                } else {
                    row = obj("id", server.nextId(), "owner", call.user.get("id"),
                            "confirmed", call.user.get("user_type").getAsInt() == 1);
                    server.table("properties").add(row);
                }
                for (Map.Entry<String, JsonElement> entry : call.body.entrySet()) {
                    if (!entry.getKey().equals("id")) {
                        row.add(entry.getKey(), entry.getValue());
                    }
                }
                double rent = 0;
                if (row.has("rooms")) {
                    for (JsonElement element : row.getAsJsonArray("rooms")) {
                        JsonObject room = element.getAsJsonObject();
                        rent += room.get("rent").getAsDouble();
                        // A new room (id 0) gets its own id, an edited one keeps it; each is named by its label.
                        if (!room.has("id") || room.get("id").getAsInt() == 0) {
                            room.addProperty("id", server.nextId());
                        }
                        room.add("name", room.get("label"));
                    }
                }
                row.addProperty("rent", rent);
                return ok(obj("status", true, "id", row.get("id")));
            }
        };
        server.app.put("add-property", save);
        server.app.put("edit-property", save);

        // A property's photos and videos: the bytes are kept as rows of table "media" and served back
        // at the URL answered, /static/media/ID on this server's own address.
        server.app.put("upload-media", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String data = call.param("data");
                if (data == null || data.isEmpty()) {
                    return error(400, "data is required.");
                }
                String type = call.param("type");
                JsonObject row = obj("id", server.nextId(), "type", type == null ? "application/octet-stream" : type, "data", data);
                server.table("media").add(row);
                return ok(obj("status", true, "url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                        + server.port() + "/static/media/" + row.get("id")));
            }
        });
        server.paths.put("/static/media/", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = server.row("media", call.arg(0));
                if (row == null) {
                    return error(404, "No such file.");
                }
                return new StubServer.Reply(200, row.get("type").getAsString(), Base64.getDecoder().decode(row.get("data").getAsString()));
            }
        });
    }

    /** The first object of the list whose key, as text, equals the value; null if none. */
    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement element : list) {
            JsonObject o = element.getAsJsonObject();
            if (value != null && o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject component(JsonObject place, String key, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        String name = place.get(key).getAsString();
        return obj("long_name", name, "short_name", name, "types", types);
    }

    private static String text(JsonObject o, String key) {
        return escape(o.get(key).getAsString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StubServer.Reply xml(String body) {
        return new StubServer.Reply(200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }
}
