/*
 * Drives the splash screen and checks where each stored state leads: a first run goes through the
 * onboarding screens, a signed-out later run goes to the role choice, an owner goes to listings
 * and a renter goes to search or to saved results. Most tests start in splashRunsOut, which
 * launches the splash, advances the main looper's clock and follows the screen it started. Later
 * steps click a button and follow again. Stored state is set through shared preferences or signIn
 * before the splash is launched, because the splash reads it when it decides where to go. One test
 * backs out of the splash and checks that nothing opens afterwards.
 */
package com.privarix.lodggapp.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterSearchActivity;
import com.privarix.lodggapp.RenterSearchResultsActivity;
import com.privarix.lodggapp.RunningApp;
import com.privarix.lodggapp.base.activites.ChooseOwnerRenterActivity;
import com.privarix.lodggapp.base.activites.ListingOnboarding;
import com.privarix.lodggapp.base.activites.LocationPermissionActivity;
import com.privarix.lodggapp.base.activites.NotificationPermissionActivity;
import com.privarix.lodggapp.base.activites.SplashScreenActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends RunningApp {

    /**
     * Returns the screen the splash starts once its timed work has run; callers assert on its
     * class.
     */
    private Activity splashRunsOut() throws Exception {
        Activity splash = launch(SplashScreenActivity.class);
        // Advances the paused main looper's clock by four seconds so that the splash's delayed
        // posts run; a splash delay longer than this would leave no next screen to follow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        return follow(splash);
    }

    @Test
    public void firstRunGoesThroughOnboardingToTheRoleChoice() throws Exception {
        Activity screen = splashRunsOut();
        assertEquals(NotificationPermissionActivity.class, screen.getClass());
        // Skipping the notification permission is enough to move on to the location step.
        screen.findViewById(R.id.skip).performClick();
        screen = follow(screen);
        assertEquals(LocationPermissionActivity.class, screen.getClass());
        // Asked again after an earlier denial, when a rationale is due.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        // With a rationale due, a tap on allow must still request the permission itself, which the
        // next line reads back from the shadow activity.
        screen.findViewById(R.id.allow).performClick();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Skip, not the permission answer, is what moves the flow on, so no grant result is
        // delivered.
        screen.findViewById(R.id.skip).performClick();
        screen = follow(screen);
        assertEquals(ListingOnboarding.class, screen.getClass());
        screen.findViewById(R.id.next).performClick();
        screen = follow(screen);
        assertEquals(ChooseOwnerRenterActivity.class, screen.getClass());
    }

    @Test
    public void backDuringTheSplashOpensNothingAfterwards() throws Exception {
        // Stores a cached entry under CACHEPROP before the splash starts, so the checks below run
        // with that entry present.
        app.getSharedPreferences("CACHEPROP", Context.MODE_PRIVATE).edit().putString("property", "{}").commit();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.title).getVisibility()); // the zoom has ended
        splash.get().onBackPressed();
        // Takes the splash through the rest of its lifecycle, as leaving it would.
        splash.pause().stop().destroy();
        // Runs past the time the splash would normally move on, so any post still queued gets its
        // chance to show a dialog or start a screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void laterRunSignedOutOpensTheRoleChoice() throws Exception {
        // A stored false isFirstRun is what skips the onboarding screens, so the splash goes
        // straight to the role choice.
        app.getSharedPreferences("PREFERENCES", 0).edit().putBoolean("isFirstRun", false).commit();
        assertEquals(ChooseOwnerRenterActivity.class, splashRunsOut().getClass());
    }

    @Test
    public void signedInOwnerLandsOnListingsAndRegistersTheDevice() throws Exception {
        signIn("owner@mail.test", 1);
        assertEquals(ListingsActivity.class, splashRunsOut().getClass());
        // Device registration finishes after the landing screen is up, so the check polls the
        // server's stored tokens instead of asserting at once.
        await("device registration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.deviceTokens("owner@mail.test").isEmpty();
            }
        });
        // The token refresh call must appear among all recorded requests, matched anywhere in
        // their joined text.
        assertTrue(server.requests().toString().contains("/app/refresh-token"));
    }

    @Test
    public void signedInRenterLandsOnSearchOrOnTheSavedResults() throws Exception {
        signIn("renter@mail.test", 2);
        assertEquals(RenterSearchActivity.class, splashRunsOut().getClass());
        // The same signed-in renter runs the splash a second time; a saved query in RENTER_PREFS
        // is the only difference, and it turns the landing screen into the results screen.
        app.getSharedPreferences("RENTER_PREFS", Context.MODE_PRIVATE).edit().putString("query", "{}").commit();
        assertEquals(RenterSearchResultsActivity.class, splashRunsOut().getClass());
    }
}
