/*
 * Stand-in for the backend's payment endpoints and the billing service behind them (Stripe):
 * stored cards (brand and last four, worked out from the number), the renter's rented property
 * and the charges. Billing answers unpaid: every charge is refused and the paid checks answer
 * false, unless a test sets paid. The owner's Stripe account stays unconnected unless a test
 * connects it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class PaymentEndpoints {

    /** Set only by tests: charges go through and the paid checks answer true. */
    public static boolean paid;
    /** Set only by tests: the owner has a connected Stripe account. */
    public static boolean stripeConnected;

    public static void register(final StubServer server) {
        paid = false;
        stripeConnected = false;

        server.app.put("add-card", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String number = String.valueOf(call.param("number")).replaceAll("[ -]", "");
                String expiry = String.valueOf(call.param("expiry"));
                String cvc = String.valueOf(call.param("cvc"));
                if (!number.matches("\\d{13,19}") || !luhn(number)) {
                    return StubServer.error(400, "Invalid card number.");
                }
                if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d") || !cvc.matches("\\d{3,4}")) {
                    return StubServer.error(400, "Invalid expiry date or CVC.");
                }
                JsonObject card = StubServer.obj("id", server.nextId(), "user", call.user.get("id"),
                        "brand", brand(number), "last_four", number.substring(number.length() - 4));
                server.table("cards").add(card);
                return StubServer.ok(card);
            }
        });

        StubServer.Handler cards = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                JsonArray results = new JsonArray();
                for (JsonObject card : server.table("cards")) {
                    if (card.get("user").equals(call.user.get("id"))) {
                        results.add(card);
                    }
                }
                return StubServer.ok(StubServer.obj("results", results));
            }
        };
        server.app.put("get-cards-for-renter", cards);
        server.app.put("get-cards-for-owner", cards);

        // The property the renter rents: a property_renter row of this renter whose contract is
        // signed by both (status 6).
        server.app.put("get-property-for-renter", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                for (JsonObject row : server.table("property_renter")) {
                    if (row.get("renter").equals(call.user.get("id")) && row.get("status").getAsInt() == 6) {
                        JsonObject property = server.row("properties", row.get("property").getAsString());
                        if (property != null) {
                            return StubServer.ok(property);
                        }
                    }
                }
                return StubServer.error(404, "Not a renter yet.");
            }
        });

        StubServer.Handler charge = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String cardId = call.param("card_id");
                JsonObject card = server.row("cards", cardId);
                if (card == null || !card.get("user").equals(call.user.get("id"))) {
                    return StubServer.error(400, "Unknown card.");
                }
                return paid ? StubServer.ok(StubServer.obj("message", true))
                        : StubServer.error(402, "The card was declined.");
            }
        };
        server.app.put("renter-charge-card", charge);
        server.app.put("owner-charge-card", charge);
        server.app.put("charge-for-contract", charge);

        StubServer.Handler paidCheck = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.ok(StubServer.obj("status", paid));
            }
        };
        server.app.put("paid-for-contract", paidCheck);
        server.app.put("paid-for-check", paidCheck);

        server.app.put("check-owner-stripe-creds", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.ok(StubServer.obj("message", stripeConnected));
            }
        });
    }

    /** The Luhn check: doubling every second digit from the right, the sum ends in 0. */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The brand by the number's leading digits, named as the app's card list compares them. */
    private static String brand(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (number.matches("3[47]\\d*")) {
            return "American Express";
        }
        if (number.matches("(5[1-5]|2[2-7])\\d*")) {
            return "MasterCard";
        }
        if (number.matches("(6011|65|64[4-9])\\d*")) {
            return "Discover";
        }
        return "Card";
    }
}
