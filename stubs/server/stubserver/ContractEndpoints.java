/*
 * Stand-in for the backend's contract endpoints: move-in requests, the owner's answer, the contract
 * the owner writes and shares, both signatures, and the signed contract as a PDF
 * (/static/contracts/contract_<property_renter_id>_....pdf). Requests are rows of table
 * "property_renter" {id, property, renter, status, rooms (room ids), contract (the MoveInObject
 * keys), email (a shared contract for someone without an account yet)}. Statuses: 0 requested,
 * 5 contract asked, 10 background check asked, 14 contract shared, 7 signed by the renter, 6 signed
 * by both. Each step adds a row to "notifications" for the other side.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class ContractEndpoints {

    private ContractEndpoints() {
    }

    static void register(final StubServer server) {
        // The chat's order step: the renter asks for rooms of a property.
        server.app.put("request-rooms", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject property = server.row("properties", call.param("property_id"));
                JsonElement rooms = call.body.get("rooms");
                if (property == null || rooms == null || !rooms.isJsonArray() || rooms.getAsJsonArray().size() == 0) {
                    return error(400, "A property and its rooms are required.");
                }
                // One open request (not yet signed by both) per renter and property.
                for (JsonObject open : requests(server, property)) {
                    if (call.user.get("id").equals(open.get("renter")) && open.get("status").getAsInt() != 6) {
                        return ok(obj("id", open.get("id")));
                    }
                }
                JsonObject row = obj("id", server.nextId(), "property", property.get("id"), "renter", call.user.get("id"),
                        "status", 0, "rooms", rooms);
                server.table("property_renter").add(row);
                raise(server, row, property.get("owner").getAsInt(), 0,
                        call.user.get("name").getAsString() + " asked to move in");
                return ok(obj("id", row.get("id")));
            }
        });

        server.app.put("get-ongoing-properties-for-owner", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray results = new JsonArray();
                for (JsonObject property : server.table("properties")) {
                    if (isOwner(property, call.user) && !requests(server, property).isEmpty()) {
                        JsonObject item = property.deepCopy();
                        item.add("owner", obj("user", obj("id", call.user.get("id"),
                                "first_name", call.user.get("name"), "last_name", "")));
                        results.add(item);
                    }
                }
                return ok(obj("results", results));
            }
        });

        server.app.put("get-ongoing-counts", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject property = server.row("properties", call.param("property_id"));
                int contracts = 0, backgrounds = 0;
                if (property != null && isOwner(property, call.user)) {
                    for (JsonObject row : requests(server, property)) {
                        int status = row.get("status").getAsInt();
                        if (status >= 10 && status <= 13) {
                            backgrounds++;
                        } else {
                            contracts++;
                        }
                    }
                }
                return ok(obj("contracts_count", contracts, "backgrounds_count", backgrounds));
            }
        });

        server.app.put("get-renters-contracts-for-property", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject property = server.row("properties", call.arg(0));
                if (property == null || !isOwner(property, call.user)) {
                    return error(404, "No such property.");
                }
                JsonArray results = new JsonArray();
                for (JsonObject row : requests(server, property)) {
                    JsonObject renter = row.has("renter") ? server.userById(row.get("renter").getAsInt()) : null;
                    String name = renter != null ? renter.get("name").getAsString() : row.get("email").getAsString();
                    results.add(obj("status", row.get("status"), "renter_id", row.has("renter") ? row.get("renter") : -1,
                            "property_renter_id", row.get("id"), "first_name", name, "last_name", "",
                            "profile_pic", renter != null ? renter.get("image") : "", "rooms", rooms(property, row)));
                }
                return ok(obj("results", results));
            }
        });

        // The owner's answer to a request: 5 contract, 10 background check.
        server.app.put("edit-property-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = request(server, call);
                String status = call.param("status");
                if (row == null || status == null || !status.matches("5|10")) {
                    return error(400, "Unknown request or status.");
                }
                if ("10".equals(status)) {
                    BackgroundEndpoints.askForCheck(server, row);
                } else {
                    row.addProperty("status", 5);
                    raise(server, row, row.get("renter").getAsInt(), 5,
                            call.user.get("name").getAsString() + " accepted your move in request");
                }
                return ok(obj("status", row.get("status")));
            }
        });

        // type 1 the owner shares the contract, 2 the renter signs, 3 the owner signs (fee paid).
        server.app.put("create-contract", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = request(server, call);
                String type = call.param("type");
                if (row == null || type == null) {
                    return error(400, "Unknown request.");
                }
                JsonObject contract = call.body.deepCopy();
                for (String key : new String[]{"type", "notification_id", "property_renter_id"}) {
                    contract.remove(key);
                }
                int status = row.get("status").getAsInt();
                if ("1".equals(type) && (status == 1 || status == 5 || status == 13 || status == 14)) {
                    row.add("contract", contract);
                    row.addProperty("status", 14);
                    raise(server, row, row.get("renter").getAsInt(), 2, call.user.get("name").getAsString() + " shared a contract");
                } else if ("2".equals(type) && status == 14 && signed(contract, "renter_sign", "renter_signed_date")) {
                    row.add("contract", contract);
                    row.addProperty("status", 7);
                    raise(server, row, owner(server, row), 3, call.user.get("name").getAsString() + " signed the contract");
                } else if ("3".equals(type) && status == 7 && signed(contract, "owner_sign", "signed_date")) {
                    if (!PaymentEndpoints.paid) {
                        return error(402, "The contract fee is not paid.");
                    }
                    row.add("contract", contract);
                    row.addProperty("status", 6);
                    raise(server, row, row.get("renter").getAsInt(), 17, call.user.get("name").getAsString() + " signed the contract");
                } else {
                    return error(400, "The contract is not at that step.");
                }
                return ok(obj("status", row.get("status")));
            }
        });

        StubServer.Handler contractData = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonObject row = request(server, call);
                if (row == null && call.param("user_id") != null) {
                    for (JsonObject r : server.table("property_renter")) {
                        if (r.has("renter") && r.get("renter").getAsString().equals(call.param("user_id"))
                                && r.get("property").getAsString().equals(call.param("property_id")) && r.has("contract")) {
                            row = r;
                        }
                    }
                }
                if (row == null || !row.has("contract") || !party(server, row, call.user)) {
                    return error(404, "No contract.");
                }
                return ok(obj("id", row.get("id"), "data", row.get("contract")));
            }
        };
        server.app.put("get-contract-data", contractData);
        server.app.put("get-pdf-data", contractData);

        server.app.put("get-processing-contracts-for-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray results = new JsonArray();
                for (JsonObject row : mine(server, call.user)) {
                    JsonObject property = server.row("properties", row.get("property").getAsString());
                    results.add(obj("id", property.get("id"), "property_renter_id", row.get("id"),
                            "street", property.get("street"), "city", property.get("city"), "state", property.get("state"),
                            "zip", property.get("zip"), "rooms", rooms(property, row)));
                }
                return ok(obj("results", results));
            }
        });

        server.app.put("get-contracts-for-property-for-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                for (JsonObject row : mine(server, call.user)) {
                    if (row.get("id").getAsString().equals(call.arg(0))) {
                        return ok(obj("renter_id", row.get("renter"), "status", row.get("status")));
                    }
                }
                return error(404, "No such request.");
            }
        });

        // Whether the renter already rents a property (a contract signed by both).
        server.app.put("check-property-for-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                boolean rents = false;
                for (JsonObject row : mine(server, call.user)) {
                    rents |= row.get("status").getAsInt() == 6;
                }
                return ok(obj("status", rents));
            }
        });

        server.paths.put("/static/contracts/", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String id = call.arg(0).replaceAll("^contract_(\\d+)_.*\\.pdf$", "$1");
                JsonObject row = server.row("property_renter", id);
                if (row == null || !row.has("contract")) {
                    return error(404, "No such contract.");
                }
                return new StubServer.Reply(200, "application/pdf", pdf(row.getAsJsonObject("contract")));
            }
        });
    }

    /** Type 14 of share-property: a contract shared with someone who may have no account yet. */
    static StubServer.Reply share(StubServer server, StubServer.Call call) {
        JsonObject property = server.row("properties", call.param("property_id"));
        String email = call.param("email");
        if (property == null || !isOwner(property, call.user) || email == null) {
            return error(404, "No such property.");
        }
        JsonObject contract = call.body.deepCopy();
        for (String key : new String[]{"type", "email", "detail_ids"}) {
            contract.remove(key);
        }
        JsonElement rooms = call.body.get("detail_ids");
        JsonObject row = obj("id", server.nextId(), "property", property.get("id"), "email", email, "status", 14,
                "rooms", rooms != null && rooms.isJsonArray() ? rooms : new JsonArray(), "contract", contract);
        JsonObject renter = server.user(email);
        if (renter != null) {
            row.add("renter", renter.get("id"));
        }
        server.table("property_renter").add(row);
        if (renter != null) {
            raise(server, row, renter.get("id").getAsInt(), 2, call.user.get("name").getAsString() + " shared a contract");
        }
        return ok(obj("status", "ok"));
    }

    /** The request named by property_renter_id, else by the notification_id that was raised for it. */
    private static JsonObject request(StubServer server, StubServer.Call call) {
        String id = call.param("property_renter_id");
        if ((id == null || id.equals("-1")) && call.param("notification_id") != null) {
            JsonObject note = server.row("notifications", call.param("notification_id"));
            if (note != null && note.has("json_data")) {
                JsonObject data = JsonParser.parseString(note.get("json_data").getAsString()).getAsJsonObject();
                id = data.has("property_renter_id") ? data.get("property_renter_id").getAsString() : null;
            }
        }
        JsonObject row = id == null ? null : server.row("property_renter", id);
        // AppUtils.updateStatus and the background screens name the request by property and renter.
        if (row == null && call.param("property_id") != null && call.param("renter_id") != null) {
            for (JsonObject candidate : server.table("property_renter")) {
                if (call.param("property_id").equals(candidate.get("property").getAsString()) && candidate.has("renter")
                        && call.param("renter_id").equals(candidate.get("renter").getAsString())) {
                    row = candidate;
                }
            }
        }
        return row != null && party(server, row, call.user) ? row : null;
    }

    /** The renter's requests, claiming first those shared to the renter's e-mail before sign-up. */
    private static List<JsonObject> mine(StubServer server, JsonObject user) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : server.table("property_renter")) {
            if (!row.has("renter") && row.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) {
                row.add("renter", user.get("id"));
            }
            if (row.has("renter") && row.get("renter").equals(user.get("id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JsonObject> requests(StubServer server, JsonObject property) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : server.table("property_renter")) {
            if (row.get("property").equals(property.get("id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean party(StubServer server, JsonObject row, JsonObject user) {
        return row.has("renter") && row.get("renter").equals(user.get("id")) || owner(server, row) == user.get("id").getAsInt();
    }

    private static int owner(StubServer server, JsonObject row) {
        JsonObject property = server.row("properties", row.get("property").getAsString());
        return property == null ? -1 : property.get("owner").getAsInt();
    }

    private static boolean isOwner(JsonObject property, JsonObject user) {
        return property.has("owner") && property.get("owner").getAsInt() == user.get("id").getAsInt();
    }

    private static boolean signed(JsonObject contract, String name, String date) {
        return contract.has(name) && !contract.get(name).getAsString().trim().isEmpty() && contract.has(date);
    }

    /** The property's rooms that the request names. */
    private static JsonArray rooms(JsonObject property, JsonObject row) {
        JsonArray rooms = new JsonArray();
        if (property.has("rooms")) {
            for (JsonElement room : property.getAsJsonArray("rooms")) {
                if (row.getAsJsonArray("rooms").contains(room.getAsJsonObject().get("id"))) {
                    rooms.add(room);
                }
            }
        }
        return rooms;
    }

    /** A notification for the user about this request; json_data carries what the lists and pushes read. */
    private static void raise(StubServer server, JsonObject row, int user, int type, String message) {
        JsonObject property = server.row("properties", row.get("property").getAsString());
        JsonArray images = property.has("images") ? property.getAsJsonArray("images") : new JsonArray();
        JsonObject renter = row.has("renter") ? server.userById(row.get("renter").getAsInt()) : null;
        JsonObject data = obj("id", type == 17 ? row.get("id") : property.get("id"), "property_id", property.get("id"),
                "property_renter_id", row.get("id"), "renter_id", row.has("renter") ? row.get("renter") : -1,
                "name", property.get("street"), "image", images.size() > 0 ? images.get(0).getAsJsonObject().get("url") : "",
                "username", renter != null ? renter.get("name") : "", "rooms", rooms(property, row));
        NotificationEndpoints.add(server, user, type, message, data);
    }

    /** A one-page PDF with the contract's terms and signatures as plain text lines. */
    static byte[] pdf(JsonObject c) {
        String[] lines = {"Residential Lease Agreement",
                "Owner: " + text(c, "owner_name") + "    Renter: " + text(c, "renter_name"),
                "Property: " + text(c, "address") + ", " + text(c, "city") + ", " + text(c, "state") + " " + text(c, "zip_code"),
                "County: " + text(c, "county") + "    Rooms: " + text(c, "room_labels"),
                "Term: " + text(c, "start_date") + " to " + text(c, "end_date"),
                "Monthly rent: " + text(c, "rent") + "    First month: " + text(c, "first_month_rent"),
                "Security deposit: " + text(c, "security_deposit") + "    Late fee: " + text(c, "late_fee"),
                "Pets allowed: " + (c.has("pets_allowed") && c.get("pets_allowed").getAsBoolean() ? "Yes" : "No"),
                "Signed by the renter: " + text(c, "renter_sign") + " on " + text(c, "renter_signed_date"),
                "Signed by the owner: " + text(c, "owner_sign") + " on " + text(c, "signed_date")};
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 16 TL 60 780 Td\n");
        for (String line : lines) {
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET\n");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String text(JsonObject c, String key) {
        if (!c.has(key) || c.get(key).isJsonNull()) {
            return "";
        }
        String value = c.get(key).getAsString();
        return value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
    }
}
