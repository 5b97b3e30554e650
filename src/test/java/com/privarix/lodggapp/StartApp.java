package com.privarix.lodggapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. Starts the server stand-in on the port of the server_url
 * setting, launches the activity the manifest names as launcher, lets the splash run out and prints
 * the screen it lands on with its texts. Run by README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RunningApp.startProviders();
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        StubServer server = StubServer.start(Uri.parse(url).getPort());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Launched: " + screen.getClass().getName());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
