/*
 * Drives the payment screens end to end against the stub server: a renter adds a card and sees it
 * listed, a card failing the check digit is refused, rent is charged only once the stub's paid
 * flag is set, and an owner saves a contract card and connects a Stripe account. Each test signs
 * in, launches or follows screens, and then uses await on a condition over views, toasts, or the
 * server's tables and request log, because the server answers off the main thread. The static
 * PaymentEndpoints.paid flag and the server tables are the state the tests set up and then check.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.models.Card;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OwnerHomeActivity;
import com.privarix.lodggapp.owner.actvities.OwnerPaymentActivity;
import com.privarix.lodggapp.owner.actvities.OwnerStripeActivity;
import com.privarix.lodggapp.owner.actvities.payments.OwnerPaymentsAddActivity;
import com.privarix.lodggapp.pushnotification.FcmListenerService;
import com.privarix.lodggapp.renter.activities.CreditCardsDisplayActivity;
import com.privarix.lodggapp.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.PaymentEndpoints;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentsTest extends RunningApp {

    /**
     * Matches only the latest toast, so a matching toast that is followed by another one before a
     * poll does not satisfy the wait.
     */
    private void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The expiry and CVC are fixed, so callers vary only the number; the tap on save is what sends
     * the card, so it must come after all three fields are set.
     */
    private void fillCard(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.card_number)).setText(number);
        ((EditText) screen.findViewById(R.id.card_expiry)).setText("12/30");
        ((EditText) screen.findViewById(R.id.card_cvc)).setText("123");
        screen.findViewById(R.id.save_card).performClick();
    }

    @Test
    public void homeLeadsToSearchOwnerScreensSignInAndPay() throws Exception {
        Activity home = launch(HomeActivity.class);
        home.findViewById(R.id.renter_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so each later assertion sees only
        // the start caused by the tap just before it.
        assertEquals(RenterSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.owner_layout).performClick();
        // The owner tap starts no screen; it shows the bottom panel whose yes and no buttons
        // choose the owner screen or the map.
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom).getVisibility());
        home.findViewById(R.id.yes).performClick();
        assertEquals(OwnerHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.no).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.sign_in).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.pay).performClick();
        // The pay tap is checked through follow, which yields the screen the tap started, here the
        // card entry screen.
        assertEquals(CreditCardActivity.class, follow(home).getClass());
    }

    @Test
    public void renterAddsACardFromPayAndTheListShowsIt() throws Exception {
        // Sign-in starts a screen of its own; taking its intent here keeps it from being read as a
        // later start.
        shadowOf(signIn("rita@mail.test", 2)).getNextStartedActivity();
        Activity home = launch(HomeActivity.class);
        home.findViewById(R.id.pay).performClick();
        final Activity add = follow(home);
        // The number passes the Luhn check: counting from the right, the eight doubled 4s give 8
        // each (64), and the eight 2s give 16, for a sum of 80, which is divisible by 10.
        fillCard(add, "4242 4242 4242 4242");
        // Saving reaches the server first, and the card list starts only after that, so the wait
        // is on the next started activity rather than on the tap.
        await("card list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(add).peekNextStartedActivity() != null;
            }
        });
        Activity list = follow(add);
        assertEquals(CreditCardsDisplayActivity.class, list.getClass());
        RecyclerView cards = awaitItems(list, R.id.credit_cards_list, 1);
        // The list masks the first three groups and keeps only the last four digits.
        assertEquals("xxxx-xxxx-xxxx-4242", ((TextView) cards.getChildAt(0).findViewById(R.id.card_number)).getText().toString());
        // The stored row shows the brand recorded for this number, checked on the server side
        // rather than on screen.
        assertEquals("Visa", server.table("cards").get(0).get("brand").getAsString());
    }

    @Test
    public void aCardFailingTheLuhnCheckIsRefused() throws Exception {
        shadowOf(signIn("rita@mail.test", 2)).getNextStartedActivity();
        Activity add = launch(CreditCardActivity.class);
        // Only the last digit differs from the valid number, so the Luhn sum drops from 80 to 79,
        // which is not divisible by 10.
        fillCard(add, "4242 4242 4242 4241");
        awaitToast("Invalid card number.");
        // A refused card starts no screen and writes no row.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(server.table("cards").isEmpty());
    }

    @Test
    public void rentPaymentIsRefusedUntilBillingIsPaid() throws Exception {
        signIn("olga@mail.test", 1);
        signIn("rita@mail.test", 2);
        // Ids are read back from the server's user rows that sign-in created, and are then used as
        // foreign keys below.
        int owner = server.user("olga@mail.test").get("id").getAsInt();
        int renter = server.user("rita@mail.test").get("id").getAsInt();
        // The property id is held in a final local so that the await condition can look for this
        // exact id in the request log.
        final int property = server.nextId();
        JsonObject row = StubServer.obj("id", property, "street", "1 Elm St", "city", "Springfield", "state", "IL",
                "zip", "62701", "rent", 900, "owner", owner, "confirmed", true);
        row.add("rooms", new JsonArray());
        row.add("images", new JsonArray());
        server.table("properties").add(row);
        // The link row ties the renter to the property; the rent lookup that the card tap triggers
        // reads it.
        server.table("property_renter").add(StubServer.obj("id", server.nextId(), "property", property,
                "renter", renter, "status", 6, "rooms", new ArrayList<Object>()));
        // Two cards, so the list must show two rows; the test then taps the first one.
        server.table("cards").add(StubServer.obj("id", server.nextId(), "user", renter, "brand", "Visa", "last_four", "4242"));
        server.table("cards").add(StubServer.obj("id", server.nextId(), "user", renter, "brand", "Visa", "last_four", "1881"));

        // The screen loads the cards and, as the request check below shows, asks the server for
        // the renter's property.
        Activity list = launch(CreditCardsDisplayActivity.class);
        final View card = awaitItems(list, R.id.credit_cards_list, 2).getChildAt(0);
        await("rent dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll taps the card again until the log shows the lookup for this property,
                // so a tap that did not reach the server cannot stall the test; only after that
                // does the condition wait for the dialog.
                if (!server.requests().toString().contains("get-renter-property/" + property + "/")) {
                    card.performClick();
                    return false;
                }
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rent of 900 from the property row is shown with a dollar sign and a space.
        assertEquals("$ 900", ((TextView) dialog.findViewById(R.id.rent_text)).getText().toString());
        assertEquals("olga ", ((TextView) dialog.findViewById(R.id.owner_name)).getText().toString());
        View accept = dialog.findViewById(R.id.accept_text);
        accept.performClick();
        assertFalse(accept.isEnabled()); // one tap, one charge: no second one while it is sent
        // While PaymentEndpoints.paid is false, the stub refuses the charge and the screen reports
        // the generic failure.
        awaitToast("Something went wrong!");
        // This is a static flag that the stub's payment endpoint reads, so the next charge
        // succeeds.
        PaymentEndpoints.paid = true;
        shadowOf(accept).checkedPerformClick(); // enabled again after the refusal
        // A successful charge ends with this toast and leaves accept disabled, as the next line
        // checks.
        awaitToast("Success!! Rent paid");
        assertFalse(accept.isEnabled());
        // After a refresh, both cards are still listed, so paying removes no card.
        refreshAndScroll(list, R.id.credit_cards_list);
        awaitItems(list, R.id.credit_cards_list, 2);
        closeEach(CreditCardsDisplayActivity.class);
    }

    @Test
    public void aCardTappedAfterThePropertyLookupFailedOpensTheRentOfThePropertyRentedSince() throws Exception {
        signIn("olga@mail.test", 1);
        signIn("rita@mail.test", 2);
        int renter = server.user("rita@mail.test").get("id").getAsInt();
        final int property = server.nextId();
        JsonObject row = StubServer.obj("id", property, "street", "1 Elm St", "city", "Springfield", "state", "IL",
                "zip", "62701", "rent", 900, "owner", server.user("olga@mail.test").get("id"), "confirmed", true);
        row.add("rooms", new JsonArray());
        row.add("images", new JsonArray());
        server.table("properties").add(row);
        server.table("cards").add(StubServer.obj("id", server.nextId(), "user", renter, "brand", "Visa", "last_four", "4242"));

        Activity list = launch(CreditCardsDisplayActivity.class);
        View card = awaitItems(list, R.id.credit_cards_list, 1).getChildAt(0);
        awaitToast("Something went wrong!"); // the renter rents nothing yet
        // Takes the server's monitor so this insert cannot interleave with other code that holds
        // the same lock while it works on the tables.
        synchronized (server) {
            server.table("property_renter").add(StubServer.obj("id", server.nextId(), "property", property,
                    "renter", renter, "status", 6, "rooms", new ArrayList<Object>()));
        }
        // One tap is enough here: the card list has already loaded, and the wait below is only for
        // the dialog.
        card.performClick();
        await("rent dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("$ 900", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rent_text)).getText().toString());
    }

    @Test
    public void ownerAddsACardForContractPayments() throws Exception {
        signIn("olga@mail.test", 1);
        final Activity add = launch(OwnerPaymentsAddActivity.class, new Intent().putExtra("normalFlow", false));
        // This also passes the Luhn check: the doubled 4s give 8 and 8, the plain 4s give 4 and 4
        // (24); the six doubled 5s give 10 each, whose digits sum to 1 (6); the six plain 5s give
        // 30; the total of 60 is divisible by 10.
        fillCard(add, "5555 5555 5555 4444");
        await("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        final ArrayList<Card> cards = new ArrayList<Card>();
        // The list is filled asynchronously from the server, so its size is polled rather than
        // read straight after the call.
        AppUtils.getCardsForOwner(add, cards);
        await("owner cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.size() == 1;
            }
        });
        // The brand and last four come from the saved number.
        assertEquals("MasterCard", cards.get(0).getBrand());
        assertEquals("4444", cards.get(0).getLastFour());
    }

    @Test
    public void ownerConnectsStripeAndThePaymentPushReturnsToPayments() throws Exception {
        // Owner sign-in leads to the listings screen, whose drawer item opens the payments screen.
        Activity listings = follow(signIn("olga@mail.test", 1));
        ((NavigationView) listings.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_owner_payments, 0);
        Activity payments = follow(listings);
        assertEquals(OwnerPaymentActivity.class, payments.getClass());
        // The tap on the Stripe button waits until the screen's credentials check has reached the
        // server.
        await("stripe check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().toString().contains("/app/check-owner-stripe-creds/");
            }
        });
        payments.findViewById(R.id.stripe).performClick();
        final Activity stripe = follow(payments);
        String url = shadowOf((WebView) stripe.findViewById(R.id.webview)).getLastLoadedUrl();
        // The OAuth URL must end with a state parameter equal to the refresh token stored for the
        // app.
        assertTrue(url, url.startsWith("https://connect.stripe.com/oauth/authorize?")
                && url.endsWith("&state=" + ViewUtils.getRereshToken(app)));

        // A push whose only data is the title Payment is the one that returns a waiting Stripe
        // screen to payments.
        Robolectric.setupService(FcmListenerService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "Payment")));
        await("back to payments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(stripe).peekNextStartedActivity() != null;
            }
        });
        assertEquals(OwnerPaymentActivity.class, follow(stripe).getClass());
        // After the return, the stored payment-callback flag is cleared.
        assertFalse(ViewUtils.getPaymentCallbackParamter(app));
    }

    @Test
    public void aStripeScreenLeftNoLongerWaitsForThePaymentPush() throws Exception {
        shadowOf(signIn("olga@mail.test", 1)).getNextStartedActivity();
        ActivityController<OwnerStripeActivity> stripe = Robolectric.buildActivity(OwnerStripeActivity.class).setup();
        // The full teardown takes the screen through pause, stop and destroy, as when a user
        // leaves it.
        stripe.pause().stop().destroy();
        Robolectric.setupService(FcmListenerService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "Payment")));
        // The sleep gives any delayed handling time to be due, and idle then runs what was posted
        // to the main looper, so the null check cannot pass just by being early.
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(stripe.get()).getNextStartedActivity());
        // Nothing consumed the push, so the flag it set stays true.
        assertTrue(ViewUtils.getPaymentCallbackParamter(app));
    }
}
