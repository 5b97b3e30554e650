/*
 * Shows the renter's matches screen: it styles the status bar, sets the toolbar title and places a
 * MatchesFragment in the container, which supplies the list itself. The activity closes itself
 * when a logout broadcast arrives. The same receiver is registered with the system for the
 * activity's whole life and with the local broadcast manager only while it is resumed, so a logout
 * sent by either route finishes it.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterAppBaseActivity;
import com.privarix.lodggapp.fragments.MatchesFragment;
import com.privarix.lodggapp.utils.FontHelper;

public class RenterMatchesActivity extends RenterAppBaseActivity {

    private BroadcastReceiver logoutBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, setStatusBarColor only takes effect once the window draws system
        // bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.renterPrimaryDark, null));
        }
        else {
            // Below Lollipop the title bar is removed and the window goes fullscreen.
            // requestWindowFeature must run before setContentView or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_renter_matches);
        FontHelper.applyFont(this, findViewById(R.id.matches_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.my_matches));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes any fragment already in the container, so the container never holds
        // stacked copies.
        ft.replace(R.id.matches_container, new MatchesFragment());
        // Not on the back stack, so back leaves the activity at once.
        ft.commit();

        // Only the logout action finishes the activity; any other action that reaches this
        // receiver is ignored.
        logoutBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.package.ACTION_LOGOUT".equals(action)) {
                    finish();
                }
            }
        };
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((logoutBroadcastReceiver),
                new IntentFilter("com.package.ACTION_LOGOUT")
        );
    }

    @Override
    protected void onPause() {
        // Only the local registration is undone here. The system registration from onCreate stays
        // active while paused, so a logout still closes a paused activity.
        if (logoutBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the system registration made in onCreate.
        unregisterReceiver(logoutBroadcastReceiver);
        super.onDestroy();
    }

}
