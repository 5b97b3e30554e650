package com.privarix.lodggapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.privarix.lodggapp.pushnotification.FcmListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /** The latest dialog once it shows, being the one that holds this view. */
    protected Dialog awaitDialog(final int id) throws Exception {
        await("dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Hands the push message to the app as FCM does; answers the screen its notification opens, as the platform would start it. */
    protected Activity openPush(JsonObject message) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "Lodging news");
        data.put("message", message.toString());
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Waits until the given screen has started another, then opens that one. */
    protected Activity awaitNext(final Activity from) throws Exception {
        await("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return follow(from);
    }

    /** Waits until the screen's list shows the given number of rows, laid out as on a phone. */
    protected RecyclerView awaitItems(Activity screen, int id, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(id);
        await(count + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                return list.getChildCount() == count;
            }
        });
        return list;
    }

    /** The list's row as its adapter binds it into one new holder after the rows before it, as a recycled row is bound. */
    @SuppressWarnings("unchecked")
    protected View bound(RecyclerView list, int... rows) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(rows[0]));
        for (int row : rows) {
            adapter.onBindViewHolder(holder, row);
        }
        return holder.itemView;
    }

    /** Pulls the list's refresh layout (its parent) and, before the answer comes, scrolls the list in a window that shows one row. */
    protected void refreshAndScroll(Activity screen, int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getParent(), "mListener")).onRefresh();
        list.scrollBy(0, 3000);
    }

    /** Opens and closes each screen in turn; a closed screen leaves no receiver of the logout broadcast behind. */
    @SafeVarargs
    protected final void closeEach(Class<? extends Activity>... screens) {
        Intent logout = new Intent("com.package.ACTION_LOGOUT");
        int before = shadowOf(app).getReceiversForIntent(logout).size();
        for (Class<? extends Activity> screen : screens) {
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
            assertEquals(screen.getSimpleName(), before, shadowOf(app).getReceiversForIntent(logout).size());
        }
    }

    /** On the owner's map: types the address and picks its first suggestion. */
    protected void pickAddress(Activity map, String typed) throws Exception {
        ((EditText) map.findViewById(R.id.search)).setText(typed);
        final ListView suggestions = (ListView) map.findViewById(R.id.suggestions);
        await("suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions.getCount() > 0;
            }
        });
        suggestions.performItemClick(null, 0, 0);
    }

    /** On the owner's map: looks up the address and picks the first one in the address dialog. */
    protected void chooseAddress(final AppCompatActivity map, String typed) throws Exception {
        pickAddress(map, typed);
        await("address dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getSupportFragmentManager().findFragmentByTag("address") != null;
            }
        });
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.address_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ((RecyclerView) list).getChildAt(0).findViewById(R.id.address_text).performClick();
    }

    /** Signs in an owner and opens the add-property screen from the drawer of the listings. */
    protected MapActivity map() throws Exception {
        Activity listings = follow(signIn("olga@mail.test", 1));
        ((NavigationView) listings.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_owner_add_property, 0);
        return (MapActivity) follow(listings);
    }

    /** Finds "12 Elm" and picks it in the address dialog; the overview that opens, its Zillow details loaded. */
    protected ActivityController<OverviewActivity> overview() throws Exception {
        final MapActivity map = map();
        chooseAddress(map, "12 Elm");
        Intent next = shadowOf(map).getNextStartedActivity();
        final ActivityController<OverviewActivity> controller = Robolectric.buildActivity(OverviewActivity.class, next).setup();
        await("property details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12 Elm Street".equals(((TextView) controller.get().findViewById(R.id.name)).getText().toString());
            }
        });
        return controller;
    }

    protected Fragment page(OverviewActivity overview, int index) {
        return overview.getSupportFragmentManager().getFragments().get(index);
    }

    /** Fills in what Zillow left empty on the first page: type (a unit's is its building's), area and availability. */
    protected void fillOverview(OverviewActivity overview) {
        View page = page(overview, 0).getView();
        if (!overview.isFromUnitMultiple()) {
            page.findViewById(R.id.type_layout).performClick();
            ((RadioButton) page.findViewById(R.id.apartment_type)).setChecked(true);
        }
        page.findViewById(R.id.area_layout).performClick();
        ((CrystalSeekbar) page.findViewById(R.id.seekBar)).setSelectedValue(900);
        page.findViewById(R.id.availability_layout).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** From the filled first page: picks Parking among the amenities; the gallery page is shown. */
    protected void toGallery(OverviewActivity overview) throws Exception {
        page(overview, 0).getView().findViewById(R.id.go).performClick();
        final RecyclerView amenities = (RecyclerView) page(overview, 1).getView().findViewById(R.id.recycler_view);
        await("amenities", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                amenities.measure(0, 0);
                amenities.layout(0, 0, 1000, 1000);
                return amenities.getChildCount() > 0;
            }
        });
        amenities.getChildAt(1).performClick();
        page(overview, 1).getView().findViewById(R.id.go).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(page(overview, 2).isVisible());
    }

    /** From the filled first page: picks Parking among the amenities and saves from the gallery; waits for the next screen. */
    protected void saveProperty(final OverviewActivity overview) throws Exception {
        toGallery(overview);
        page(overview, 2).getView().findViewById(R.id.go).performClick();
        await("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(overview).peekNextStartedActivity() != null;
            }
        });
    }

    /** Signs in olga and adds "12 Elm Street" (Zillow's three rooms) through the add-property screens; answers its row. */
    protected JsonObject addElmStreet() throws Exception {
        OverviewActivity overview = overview().get();
        fillOverview(overview);
        saveProperty(overview);
        List<JsonObject> rows = server.table("properties");
        return rows.get(rows.size() - 1);
    }

    protected static void fill(Activity form, int layout, String text) {
        ((TextInputLayout) form.findViewById(layout)).getEditText().setText(text);
    }

    /** Opens a date field's picker and picks the day the given number of days from today. */
    protected static String pick(Activity form, int layout, int days) {
        ((TextInputLayout) form.findViewById(layout)).getEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return ((TextInputLayout) form.findViewById(layout)).getEditText().getText().toString();
    }

    /** On the contract form: the county, the renter's name, rent and fees, the term from a month on; reviewed and sent. */
    protected static void writeContract(Activity form, String renter, String rent) {
        ((EditText) form.findViewById(R.id.property_county)).setText("Cook");
        View go = form.findViewById(R.id.go);
        go.performClick();
        fill(form, R.id.renter_name, renter);
        fill(form, R.id.rentLayout, rent);
        fill(form, R.id.lateFeeLayout, "50");
        fill(form, R.id.securityDepositLayout, rent);
        fill(form, R.id.firstMonthRentLayout, rent);
        pick(form, R.id.startDateLayout, 30);
        pick(form, R.id.endDateLayout, 400);
        go.performClick();
        go.performClick();
    }

    /** Signs in through the app's sign-in screen as a user of the given type (1 owner, 2 renter). */
    protected Activity signIn(String email, int type) throws Exception {
        Intent intent = new Intent().putExtra("type", type).putExtra("normalFlow", true);
        final Activity signIn = launch(SignInActivity.class, intent);
        // Screens that earlier steps started are dropped, so the one awaited is this sign-in's.
        while (shadowOf(signIn).getNextStartedActivity() != null) {
        }
        final String before = ViewUtils.getRereshToken(app);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in).performClick();
        await("sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ViewUtils.getRereshToken(app).equals(before) && shadowOf(signIn).peekNextStartedActivity() != null;
            }
        });
        return signIn;
    }
}
