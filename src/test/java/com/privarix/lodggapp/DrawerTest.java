/*
 * Robolectric tests for the navigation drawers. The owner test reads the signed-in name from the
 * drawer header, confirms logout through its dialog, then checks the new screen, the finished
 * activity and the unregister request sent to the server. The renter test checks the header name
 * on two renter screens, that the finance item is hidden, and that the matches item starts the
 * matches screen.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.privarix.lodggapp.base.activites.ChooseOwnerRenterActivity;
import com.privarix.lodggapp.renter.activities.RenterMatchesActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends RunningApp {

    /**
     * Polls until the first header view's name field shows the given text, since the header is
     * filled after the activity opens.
     */
    private void awaitName(final NavigationView drawer, final String name) throws Exception {
        await("drawer header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(((TextView) drawer.getHeaderView(0).findViewById(R.id.nav_name)).getText().toString());
            }
        });
    }

    @Test
    public void ownerDrawerShowsTheNameAndLogsOut() throws Exception {
        Activity home = follow(signIn("olga@mail.test", 1));
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        awaitName(drawer, "olga");
        // Runs the logout item as if tapped, which opens a confirmation dialog; the next line
        // presses its positive button.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout_fragment, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work queued on the main looper by the click before checking login state and the
        // started activity.
        shadowOf(getMainLooper()).idle();
        assertFalse(ViewUtils.isLoggedIn(app));
        assertEquals(ChooseOwnerRenterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Polled rather than checked once, because the request reaches the server's log after
        // logout.
        await("device unregistered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().toString().contains("/app/unregister-firebase");
            }
        });
    }

    @Test
    public void renterDrawersShowTheNameAndLeadToTheRenterScreens() throws Exception {
        Activity search = follow(signIn("rita@mail.test", 2));
        assertEquals(RenterSearchActivity.class, search.getClass());
        Activity results = launch(RenterSearchResultsActivity.class);
        // The results screen's drawer has the id nvView, not nav_view.
        awaitName((NavigationView) results.findViewById(R.id.nvView), "rita");
        Activity notifications = launch(RenterNotificationsActivity.class);
        NavigationView drawer = (NavigationView) notifications.findViewById(R.id.nav_view);
        awaitName(drawer, "rita");
        assertFalse(drawer.getMenu().findItem(R.id.nav_finance_fragment).isVisible());
        // Started activities are recorded by the shadow, so the matches screen is read back from
        // it.
        drawer.getMenu().performIdentifierAction(R.id.nav_renter_matches_fragment, 0);
        assertEquals(RenterMatchesActivity.class.getName(),
                shadowOf(notifications).getNextStartedActivity().getComponent().getClassName());
    }
}
