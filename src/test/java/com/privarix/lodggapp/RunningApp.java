package com.privarix.lodggapp;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric with the server stand-in on the server_url setting's port: screens are
 * launched from the intents the app itself starts, and answers are awaited by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    protected Application app;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startProviders();
        server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
    }

    /** The host's part that Robolectric leaves out: it creates the content providers the manifest declares. */
    static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    /** Opens the screen that the given one started last, as the platform would. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Idles the main looper (Volley answers and timers) until the condition holds, for up to 15 s. */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Signs in through the app's sign-in screen as a user of the given type (1 owner, 2 renter). */
    protected Activity signIn(String email, int type) throws Exception {
        Intent intent = new Intent().putExtra("type", type).putExtra("normalFlow", true);
        final Activity signIn = launch(SignInActivity.class, intent);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        // Started screens are recorded for the whole app: drop earlier ones, so the wait below is for this sign-in.
        while (shadowOf(signIn).getNextStartedActivity() != null) {
            continue;
        }
        signIn.findViewById(R.id.sign_in).performClick();
        await("sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ViewUtils.isLoggedIn(app) && shadowOf(signIn).peekNextStartedActivity() != null;
            }
        });
        return signIn;
    }
}
