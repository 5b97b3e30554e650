/*
 * Stand-in for the backend's notification endpoints: the owner's and the renter's notification lists
 * (paged on "next"), the current status of the move-in (property_renter row) a notification is about,
 * and marking a notification read. Notifications are rows of table "notifications" {id, user (the
 * recipient's id), type, status, read, message, notified_date, json_data (JSON text)}, added by the
 * endpoints of what the other side did. In the lists "status" is 1 for an unread row, 0 for a read one.
 * Any app call that names a notification of the caller (body or query "notification_id", or the query
 * "notification" that get-maintenance-details/ takes) marks it read.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class NotificationEndpoints {

    /** Notifications per page of the lists. */
    static final int PAGE_SIZE = 10;

    private NotificationEndpoints() {
    }

    static void register(final StubServer server) {
        for (String name : new String[]{"get-owner-notifications", "get-renter-notifications"}) {
            server.app.put(name, new StubServer.Handler() {
                @Override
                public StubServer.Reply handle(StubServer.Call call) {
                    return page(call, received(server, call.user));
                }
            });
        }

        // Answers the status of the move-in the notification is about (json_data's property_renter_id).
        server.app.put("check-property-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject notification = find(server, call.user, call.param("notification_id"));
                if (notification == null) {
                    return error(404, "No such notification.");
                }
                JsonObject data = JsonParser.parseString(notification.get("json_data").getAsString())
                        .getAsJsonObject();
                JsonObject row = data.has("property_renter_id")
                        ? server.row("property_renter", data.get("property_renter_id").getAsString()) : null;
                if (row != null) {
                    return ok(obj("status", row.get("status")));
                }
                return error(404, "No move-in for this notification.");
            }
        });

        // For the screens that name no notification to the server (property details, background
        // result): the call itself marks it read, as every call naming one does.
        server.app.put("read-notification", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                if (find(server, call.user, call.param("notification_id")) == null) {
                    return error(404, "No such notification.");
                }
                return ok(obj("status", "ok"));
            }
        });
    }

    /** Adds and answers an unread notification for the user, dated now; data becomes its json_data text. */
    static JsonObject add(StubServer server, int user, int type, String message, JsonObject data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject row = obj("id", server.nextId(), "user", user, "type", type, "status", 1,
                "read", false, "message", message, "notified_date", format.format(new Date()),
                "json_data", data.toString());
        server.table("notifications").add(row);
        return row;
    }

    /** Marks the caller's notification that the call names read (called for every app call). */
    static void markRead(StubServer server, StubServer.Call call) {
        String id = call.param("notification_id");
        JsonObject notification = find(server, call.user, id != null ? id : call.query.get("notification"));
        if (notification != null) {
            notification.addProperty("read", true);
        }
    }

    /** The user's notification with this id, or null. */
    private static JsonObject find(StubServer server, JsonObject user, String id) {
        JsonObject row = server.row("notifications", id);
        return row != null && user != null && row.get("user").getAsInt() == user.get("id").getAsInt() ? row : null;
    }

    /** The user's notifications, newest first. */
    private static List<JsonObject> received(StubServer server, JsonObject user) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : server.table("notifications")) {
            if (row.get("user").getAsInt() == user.get("id").getAsInt()) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    private static StubServer.Reply page(StubServer.Call call, List<JsonObject> rows) {
        String asked = call.query.get("page");
        int page = asked == null ? 1 : Integer.parseInt(asked);
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            JsonObject row = rows.get(i);
            boolean read = row.has("read") && row.get("read").getAsBoolean();
            results.add(obj("id", row.get("id"), "type", row.get("type"), "status", read ? 0 : 1,
                    "message", row.get("message"), "notified_date", row.get("notified_date"),
                    "json_data", row.get("json_data")));
        }
        String next = page * PAGE_SIZE < rows.size()
                ? "https://rentals.example/app/" + call.name + "/?page=" + (page + 1) : null;
        return new StubServer.Reply(200, "application/json; charset=utf-8", new GsonBuilder().serializeNulls()
                .create().toJson(obj("results", results, "next", next)).getBytes(StandardCharsets.UTF_8));
    }
}
