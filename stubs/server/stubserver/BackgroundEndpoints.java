/*
 * Stand-in for the backend's background-check endpoints and the background-check service behind
 * them (GoodHire), which can't be had here. A renter's details are kept on the property_renter row
 * (key "background"); the row's status goes 10 (owner asked) -> 11 (renter gave details) -> 12
 * (check run) -> 13 (clear result read). The check is run only once the owner has paid for it
 * (PaymentEndpoints.paid). The service is answered plainly from the renter's details: an SSN that
 * is not nine digits or a zip that is not five gives RequiresAdditionalInfo, an SSN from 900 up
 * (not one the SSA issues, so checked by hand) gives Processing, any other CompletedClear.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

public final class BackgroundEndpoints {

    /** The report page's address; the app cuts the report id from its character 59 on. */
    static final String REPORT_URL = "https://background-check.example/reports/candidate-reports/";

    /** The details a renter gives, as the app's RenterBackground names them. */
    private static final String[] DETAILS = {"first_name", "last_name", "dob", "ssn", "address", "city", "state", "zip"};

    private BackgroundEndpoints() {
    }

    static void register(final StubServer server) {
        server.app.put("add-good-hire-renter-details", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = server.row("property_renter", call.param("id"));
                if (row == null || row.get("renter").getAsInt() != call.user.get("id").getAsInt()) {
                    return error(404, "No such background request.");
                }
                JsonObject details = new JsonObject();
                for (String key : DETAILS) {
                    String value = call.param(key);
                    if (value == null || value.trim().isEmpty()) {
                        return error(400, key + " is required.");
                    }
                    details.addProperty(key, value.trim());
                }
                row.add("background", details);
                row.addProperty("status", 11);
                JsonObject property = property(server, row);
                JsonObject data = obj("id", row.get("id"), "property_renter_id", row.get("id"),
                        "name", property.get("street"), "image", image(property),
                        "first_name", details.get("first_name"), "last_name", details.get("last_name"),
                        "dob", details.get("dob"));
                NotificationEndpoints.add(server, property.get("owner").getAsInt(), 15, details.get("first_name").getAsString() + " "
                        + details.get("last_name").getAsString() + " has provided the details for the background check", data);
                return ok(obj("status", true));
            }
        });

        server.app.put("get-good-hire-renter-details", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = ownRow(server, call, call.arg(0));
                if (row == null || !row.has("background")) {
                    return error(404, "No details for this request.");
                }
                JsonObject answer = new JsonObject();
                for (String key : DETAILS) {
                    answer.add(key, row.getAsJsonObject("background").get(key));
                }
                return ok(answer);
            }
        });

        server.app.put("get-background-check", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = ownRow(server, call, call.param("id"));
                if (row == null || !row.has("background")) {
                    return error(404, "No details for this request.");
                }
                String email = call.param("email");
                if (email == null || email.trim().isEmpty()) {
                    return error(400, "email is required.");
                }
                if (!PaymentEndpoints.paid) {
                    return error(402, "The background check is not paid for.");
                }
                JsonObject background = row.getAsJsonObject("background");
                String reportId = UUID.randomUUID().toString();
                background.addProperty("email", email.trim());
                background.addProperty("report_id", reportId);
                background.addProperty("url", REPORT_URL + reportId);
                background.addProperty("report_status", reportStatus(background));
                row.addProperty("status", 12);
                return ok(obj("status", true, "url", REPORT_URL + reportId, "report_id", reportId));
            }
        });

        // Reading a clear result moves the request on to the contract (13).
        server.app.put("check-background-status", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String reportId = call.param("report_id");
                for (JsonObject row : server.table("property_renter")) {
                    JsonObject background = row.getAsJsonObject("background");
                    if (background != null && background.has("report_id")
                            && background.get("report_id").getAsString().equals(reportId) && owns(server, call, row)) {
                        String status = background.get("report_status").getAsString();
                        if (status.equals("CompletedClear") && row.get("status").getAsInt() == 12) {
                            row.addProperty("status", 13);
                        }
                        return ok(obj("status", status));
                    }
                }
                return error(404, "No such report.");
            }
        });

        server.app.put("get-background-renters-for-property", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray results = new JsonArray();
                for (JsonObject row : server.table("property_renter")) {
                    int status = row.get("status").getAsInt();
                    if (row.get("property").getAsString().equals(call.arg(0)) && status >= 10 && status <= 13
                            && owns(server, call, row)) {
                        results.add(renterItem(server, row));
                    }
                }
                return ok(obj("results", results));
            }
        });

        // The requests of the renter whose details carry this name and date of birth, on the
        // caller's properties.
        server.app.put("get-properties-for-goodhire-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray renters = new JsonArray();
                for (JsonObject row : server.table("property_renter")) {
                    JsonObject background = row.getAsJsonObject("background");
                    if (background != null && same(background, call, "first_name") && same(background, call, "last_name")
                            && same(background, call, "dob") && !renters.contains(row.get("renter"))) {
                        renters.add(row.get("renter"));
                    }
                }
                JsonArray results = new JsonArray();
                for (JsonObject row : server.table("property_renter")) {
                    if (renters.contains(row.get("renter")) && owns(server, call, row)) {
                        JsonObject item = property(server, row).deepCopy();
                        item.add("renter_id", row.get("renter"));
                        // The request: its id and the rooms it asks for.
                        item.add("property_renter_id", row.get("id"));
                        item.add("rooms", renterItem(server, row).get("rooms"));
                        item.add("owner", obj("user", obj("first_name", call.user.get("name"), "last_name", "")));
                        results.add(item);
                    }
                }
                return ok(obj("results", results));
            }
        });
    }

    /**
     * The owner asked for a check on a request: the row goes to 10 and the renter is notified (type
     * 10) with what the renter's notification list reads.
     */
    public static void askForCheck(StubServer server, JsonObject row) {
        synchronized (server) {
            row.addProperty("status", 10);
            JsonObject property = property(server, row);
            JsonObject owner = server.userById(property.get("owner").getAsInt());
            JsonObject data = obj("id", property.get("id"), "property_renter_id", row.get("id"),
                    "name", property.get("street"), "image", image(property), "owner_name", owner.get("name"));
            NotificationEndpoints.add(server, row.get("renter").getAsInt(), 10,
                    owner.get("name").getAsString() + " asks for a background check", data);
        }
    }

    private static String reportStatus(JsonObject background) {
        String ssn = background.get("ssn").getAsString().replace("-", "");
        if (!ssn.matches("\\d{9}") || !background.get("zip").getAsString().matches("\\d{5}")) {
            return "RequiresAdditionalInfo";
        }
        return ssn.startsWith("9") ? "Processing" : "CompletedClear";
    }

    /** A background-renters row as the app's ContractStatusResponse reads it. */
    private static JsonObject renterItem(StubServer server, JsonObject row) {
        JsonObject renter = server.userById(row.get("renter").getAsInt());
        JsonObject background = row.has("background") ? row.getAsJsonObject("background") : new JsonObject();
        JsonArray rooms = new JsonArray();
        JsonObject property = property(server, row);
        if (row.has("rooms") && property.has("rooms")) {
            for (JsonElement room : property.getAsJsonArray("rooms")) {
                if (row.getAsJsonArray("rooms").contains(room.getAsJsonObject().get("id"))) {
                    rooms.add(room);
                }
            }
        }
        JsonObject item = obj("status", row.get("status"), "renter_id", row.get("renter"),
                "property_renter_id", row.get("id"), "profile_pic", renter.get("image"), "rooms", rooms,
                "first_name", background.has("first_name") ? background.get("first_name") : renter.get("name"),
                "last_name", background.has("last_name") ? background.get("last_name").getAsString() : "");
        for (String key : new String[]{"dob", "report_id", "url"}) {
            if (background.has(key)) {
                item.add(key, background.get(key));
            }
        }
        return item;
    }

    private static boolean same(JsonObject background, StubServer.Call call, String key) {
        return background.get(key).getAsString().equals(call.param(key));
    }

    /** The property_renter row with this id on one of the caller's properties, or null. */
    private static JsonObject ownRow(StubServer server, StubServer.Call call, String id) {
        JsonObject row = server.row("property_renter", id);
        return row != null && owns(server, call, row) ? row : null;
    }

    private static boolean owns(StubServer server, StubServer.Call call, JsonObject row) {
        JsonObject property = property(server, row);
        return property != null && property.get("owner").getAsInt() == call.user.get("id").getAsInt();
    }

    private static JsonObject property(StubServer server, JsonObject row) {
        return server.row("properties", row.get("property").getAsString());
    }

    private static String image(JsonObject property) {
        JsonArray images = property.has("images") ? property.getAsJsonArray("images") : new JsonArray();
        return images.size() > 0 ? images.get(0).getAsJsonObject().get("url").getAsString() : "";
    }
}
