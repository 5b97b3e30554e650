/*
 * Stand-in for the backend's endpoints of several properties at once and of apartment buildings:
 * add-multiple-properties/, add-multiple-apt-properties/, get-units-for-apartment/<building id>,
 * get-property-for-unit/<unit id>. A building is one row of "properties" with type 3; its unit types
 * are rows of "units" and its properties rows of "properties" with "unit" and "apartment" set.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class OwnerBuildingEndpoints {

    private OwnerBuildingEndpoints() {
    }

    static void register(final StubServer server) {
        // The list comes as one Gson-encoded string under "properties".
        server.app.put("add-multiple-properties", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                for (JsonElement property : JsonParser.parseString(call.param("properties")).getAsJsonArray()) {
                    addProperty(server, call, property.getAsJsonObject());
                }
                return ok(obj("status", true));
            }
        });

        server.app.put("add-multiple-apt-properties", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject building = obj("id", server.nextId(), "owner", call.user.get("id"), "confirmed", true,
                        "type", 3, "images", new JsonArray(), "bedrooms", 0, "bathrooms", 0, "rent", 0);
                for (String key : new String[]{"name", "street", "city", "state", "zip", "latitude", "longitude"}) {
                    building.add(key, call.body.get(key));
                }
                JsonArray units = call.body.has("units") ? call.body.getAsJsonArray("units") : new JsonArray();
                int total = 0;
                for (JsonElement element : units) {
                    JsonObject unit = element.getAsJsonObject();
                    JsonObject row = obj("id", server.nextId(), "apartment", building.get("id"),
                            "name", unit.get("name"), "floor", unit.get("floor"),
                            "number_of_properties", unit.get("number_of_properties"));
                    server.table("units").add(row);
                    JsonArray properties = unit.has("properties") ? unit.getAsJsonArray("properties") : new JsonArray();
                    for (JsonElement property : properties) {
                        JsonObject saved = addProperty(server, call, property.getAsJsonObject());
                        saved.add("unit", row.get("id"));
                        saved.add("apartment", building.get("id"));
                    }
                    total += properties.size();
                }
                building.addProperty("units", units.size());
                building.addProperty("total_units", total);
                server.table("properties").add(building);
                return ok(obj("status", true, "id", building.get("id")));
            }
        });

        server.app.put("get-units-for-apartment", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return ok(obj("results", rows(server.table("units"), "apartment", call.arg(0)), "next", ""));
            }
        });

        server.app.put("get-property-for-unit", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return ok(obj("results", rows(server.table("properties"), "unit", call.arg(0)), "next", ""));
            }
        });
    }

    /** Saves one property as add-property/ does and hands back its row. */
    private static JsonObject addProperty(StubServer server, StubServer.Call call, JsonObject property) {
        StubServer.Call single = new StubServer.Call();
        single.name = "add-property";
        single.user = call.user;
        single.body = property;
        server.app.get("add-property").handle(single);
        List<JsonObject> rows = server.table("properties");
        return rows.get(rows.size() - 1);
    }

    /** The rows whose key, as text, equals the value. */
    private static JsonArray rows(List<JsonObject> table, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonObject row : table) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }
}
