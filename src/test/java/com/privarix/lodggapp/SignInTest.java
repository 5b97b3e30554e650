/*
 * Drives the sign-in screen against the stub server through the base class's helpers. An owner who
 * comes from the role choice lands on the listings, and the stored user type matches the server's
 * row. A renter not in the normal flow gets a result instead. A guest skips to the renter search
 * without being logged in. An empty email is refused before any request goes out.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.privarix.lodggapp.base.activites.ChooseOwnerRenterActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends RunningApp {

    @Test
    public void ownerSignsInFromTheRoleChoiceAndLandsOnListings() throws Exception {
        Activity choose = launch(ChooseOwnerRenterActivity.class);
        choose.findViewById(R.id.owner_image).performClick();
        // The owner image click has started the sign-in screen, and follow opens it with that
        // intent.
        Activity signIn = follow(choose);
        ((EditText) signIn.findViewById(R.id.email)).setText("olga@mail.test");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in).performClick();
        // A final copy lets the anonymous Callable capture the screen.
        final Activity screen = signIn;
        await("home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ListingsActivity.class, follow(signIn).getClass());
        // Type 1 is the owner, stored locally and also checked on the server's user row below.
        assertEquals(1, ViewUtils.getUserType(app));
        assertNotNull(ViewUtils.getRereshToken(app));
        assertEquals(1, server.user("olga@mail.test").get("user_type").getAsInt());
    }

    @Test
    public void renterAskedToSignInReturnsOk() throws Exception {
        // With normalFlow false, the screen is expected to finish with a result rather than start
        // a home screen.
        final Activity signIn = launch(SignInActivity.class,
                new Intent().putExtra("type", 2).putExtra("normalFlow", false));
        ((EditText) signIn.findViewById(R.id.email)).setText("rita@mail.test");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in).performClick();
        await("result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(2, ViewUtils.getUserType(app));
    }

    @Test
    public void renterMayGoOnAsAGuest() throws Exception {
        Activity signIn = launch(SignInActivity.class, new Intent().putExtra("type", 2).putExtra("normalFlow", true));
        // Skip needs no server answer, so the next screen is followed at once without awaiting.
        signIn.findViewById(R.id.skip).performClick();
        assertEquals(RenterSearchActivity.class, follow(signIn).getClass());
        assertFalse(ViewUtils.isLoggedIn(app));
    }

    @Test
    public void emptyEmailIsRefusedAndNothingIsSent() throws Exception {
        Activity signIn = launch(SignInActivity.class, new Intent().putExtra("type", 1));
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in).performClick();
        // Idling runs queued work, so a request, had one been sent, would already be in the
        // server's log.
        shadowOf(getMainLooper()).idle();
        assertNotNull(((EditText) signIn.findViewById(R.id.email)).getError());
        assertFalse(ViewUtils.isLoggedIn(app));
        assertFalse(server.requests().toString().contains("/app/sign-in"));
    }
}
