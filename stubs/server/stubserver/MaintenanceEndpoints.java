/*
 * Stand-in for the backend's maintenance endpoints: a renter reports a request for the property
 * they rent, the owner schedules and completes it, the renter closes it. Each request is a row of
 * server.table("maintenance") with its status (0 reported, 2 scheduled, 3 fixed, 4 closed),
 * description_data (the per-step texts and images as JSON text) and dates; every report or edit
 * adds a type 1 notification for the other side.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

public class MaintenanceEndpoints {

    /** Keys of a request row that the app's edit may change. */
    private static final String[] EDITABLE = {"status", "expected_date", "closed_date", "description_data"};

    public static void register(final StubServer server) {

        // The renter's request for the property they rent (a property_renter row signed by both).
        server.app.put("create-maintenance", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String subject = call.param("subject");
                if (subject == null || subject.trim().isEmpty()) {
                    return error(400, "A subject is required.");
                }
                JsonObject rented = null;
                for (JsonObject row : server.table("property_renter")) {
                    if (row.get("renter").equals(call.user.get("id")) && row.get("status").getAsInt() == 6
                            && String.valueOf(row.get("property")).equals(call.param("property"))) {
                        rented = row;
                    }
                }
                if (rented == null) {
                    return error(404, "Not a renter of this property.");
                }
                String state = call.param("state");
                JsonObject request = obj("id", server.nextId(), "property_renter", rented.get("id"),
                        "subject", subject, "description", call.param("description"),
                        "state", state == null ? 0 : Integer.parseInt(state), "status", 0,
                        "reported_date", now("yyyy-MM-dd'T'HH:mm:ss'Z'"),
                        "description_data", call.param("description_data") == null ? "{}" : call.param("description_data"));
                server.table("maintenance").add(request);
                notifyOther(server, request, call.user, "reported a maintenance request: " + subject);
                return ok(request);
            }
        });

        server.app.put("get-maintenance-for-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return page(server, call.user, "renter");
            }
        });

        server.app.put("get-maintenance-for-owner", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return page(server, call.user, "owner");
            }
        });

        // One request with its property, owner and renter; opened from a notification it marks
        // that notification read.
        server.app.put("get-maintenance-details", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject request = party(server, call.arg(0), call.user);
                if (request == null) {
                    return error(404, "No such maintenance request.");
                }
                String notification = call.query.get("notification");
                for (JsonObject row : server.table("notifications")) {
                    if (String.valueOf(row.get("id")).equals(notification) && row.get("user").equals(call.user.get("id"))) {
                        row.addProperty("read", true);
                        row.addProperty("status", 0);
                    }
                }
                JsonObject rented = rented(server, request);
                JsonObject property = server.row("properties", rented.get("property").getAsString());
                JsonObject propertyJson = obj("id", property.get("id"), "street", property.get("street"),
                        "city", property.get("city"), "state", property.get("state"), "zip", property.get("zip"),
                        "owner", person(server, property.get("owner")));
                JsonObject answer = request.deepCopy();
                answer.add("property_renter", obj("id", rented.get("id"), "property", propertyJson,
                        "renter", person(server, rented.get("renter"))));
                return ok(answer);
            }
        });

        // The app posts the whole request back with description_data as JSON text and edited_by
        // (0 renter, 1 owner); the other side is notified.
        server.app.put("edit-maintenance", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject request = party(server, call.param("id"), call.user);
                if (request == null) {
                    return error(404, "No such maintenance request.");
                }
                int before = request.get("status").getAsInt();
                for (String key : EDITABLE) {
                    JsonElement value = call.body.get(key);
                    if (value != null && !value.isJsonNull()) {
                        request.add(key, value);
                    }
                }
                int status = request.get("status").getAsInt();
                String subject = request.get("subject").getAsString();
                String what = status == before ? "updated the maintenance request: "
                        : status == 2 ? "scheduled the maintenance request: "
                        : status == 3 ? "fixed the maintenance request: "
                        : status == 4 ? "closed the maintenance request: " : "updated the maintenance request: ";
                notifyOther(server, request, call.user, what + subject);
                return ok(request);
            }
        });
    }

    /** The requests where the user is the renter ("renter") or the property's owner ("owner"), newest first. */
    private static StubServer.Reply page(StubServer server, JsonObject user, String side) {
        JsonArray results = new JsonArray();
        List<JsonObject> rows = server.table("maintenance");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject request = rows.get(i);
            if (user.get("id").equals(sides(server, request).get(side))) {
                results.add(request);
            }
        }
        return ok(obj("results", results));
    }

    /** The request with this id if the user is its renter or owner, else null. */
    private static JsonObject party(StubServer server, String id, JsonObject user) {
        if (id == null || !id.matches("\\d+")) {
            return null;
        }
        JsonObject request = server.row("maintenance", id);
        if (request == null) {
            return null;
        }
        JsonObject sides = sides(server, request);
        return user.get("id").equals(sides.get("renter")) || user.get("id").equals(sides.get("owner")) ? request : null;
    }

    private static JsonObject rented(StubServer server, JsonObject request) {
        return server.row("property_renter", request.get("property_renter").getAsString());
    }

    /** {"renter": user id, "owner": user id, "street": ...} of a request. */
    private static JsonObject sides(StubServer server, JsonObject request) {
        JsonObject rented = rented(server, request);
        JsonObject property = server.row("properties", rented.get("property").getAsString());
        return obj("renter", rented.get("renter"), "owner", property.get("owner"), "street", property.get("street"));
    }

    /** A user as the details screens read it: {"user": {id, first_name, profile_pic}}. */
    private static JsonObject person(StubServer server, JsonElement id) {
        JsonObject user = server.userById(id.getAsInt());
        return obj("user", obj("id", id, "first_name", user.get("name"), "profile_pic", user.get("image")));
    }

    /** A type 1 notification for the side of the request that is not the given user. */
    private static void notifyOther(StubServer server, JsonObject request, JsonObject from, String what) {
        JsonObject sides = sides(server, request);
        JsonElement to = from.get("id").equals(sides.get("renter")) ? sides.get("owner") : sides.get("renter");
        String image = "";
        try {
            JsonObject data = JsonParser.parseString(request.get("description_data").getAsString()).getAsJsonObject();
            if (data.has("report_images") && data.getAsJsonArray("report_images").size() > 0) {
                image = data.getAsJsonArray("report_images").get(0).getAsString();
            }
        } catch (RuntimeException e) {
            // No images to show.
        }
        JsonObject json = obj("id", request.get("id"), "name", sides.get("street"), "image", image,
                "owner_name", server.userById(sides.get("owner").getAsInt()).get("name"));
        NotificationEndpoints.add(server, to.getAsInt(), 1, from.get("name").getAsString() + " " + what, json);
    }

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
