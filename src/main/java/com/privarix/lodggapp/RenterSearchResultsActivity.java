/*
 * Shows a renter's property search results, or their favourites, in a list fragment that can be
 * swapped for a map fragment, beside a navigation drawer. onCreate picks the query source: the
 * favourites endpoint, search extras from the intent (which are also stored as the last query), or
 * a query saved as JSON in preferences. If there is none, it opens the filter screen. When needed
 * it first refreshes an auth token, then sends one Volley request. The response fills the shared
 * properties list and initialises both fragments, and only after that does showUI wire the toggle
 * buttons and add the list fragment. Broadcast receivers keep the message counter current and
 * close the screen on logout, and onResume relaunches the activity on every resume after the
 * first.
 */
package com.privarix.lodggapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltabex.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.fragments.PropertiesListFragment;
import com.privarix.lodggapp.fragments.PropertiesMapFragment;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.PropertyQueryObject;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenterSearchResultsActivity extends AppCompatActivity {
    /**
     * Replaced by a new list on each successful response; listClicked and mapClicked pass whatever
     * list is current to the fragment they show.
     */
    private ArrayList<Property> properties = new ArrayList<>();
    /**
     * Both fragments are created once with the activity and reused across toggles; the map
     * fragment is not attached until mapClicked replaces the list with it.
     */
    private PropertiesListFragment propertiesListFragment = new PropertiesListFragment();
    private PropertiesMapFragment propertiesMapFragment = new PropertiesMapFragment();
    private FragmentManager fragmentManager;
    /**
     * 0 while the list is showing, 1 while the map is showing, as set by listClicked and
     * mapClicked.
     */
    private int currentFragment = 0;
    private FragmentTransaction fragmentTransaction;
    private ImageButton mapIcon, listIcon;
    /**
     * Request code that showSignIn passes with the sign-in intent.
     */
    private static final int LOGIN_CODE = 34;
    /**
     * Set to whatever the intent holds in search mode, so it becomes null when the "amenities"
     * extra is absent.
     */
    private ArrayList<String> selectedAmenityImages = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private ListView mDrawerList;
    private NavigationView nvDrawer;
    private String searchString;
    /**
     * Rent bounds shown by loadFilters; in search mode they default to 1 and 100000 when the
     * extras are missing, and they stay 0 if no query source is found.
     */
    private int min, max;
    /**
     * Endpoint for the single results request: fixed in favourites mode, taken from the intent in
     * search mode, and restored from the saved query otherwise.
     */
    private String url;
    /**
     * Both URLs are taken from each response and handed to the fragments together with the
     * property list.
     */
    private String nextUrl;
    private CircularImageView imageView;
    private TextView nameHead;
    public TextView title;
    private String name;
    private boolean isUniversitySearch, isLocationSearch;
    private int unreadCount;
    /**
     * The logout receiver is registered twice, with the system in onCreate and with
     * LocalBroadcastManager in onResume, so a logout broadcast on either channel finishes the
     * screen.
     */
    private BroadcastReceiver unreadCountBroadcastReceiver,logoutBroadcastReceiver;
    private String currentUrl;
    private boolean fromFavourite;
    private int propertyType;
    /**
     * Made visible in onCreate and hidden only after a response parses, so it stays on screen
     * after a network or JSON error.
     */
    private ImageView loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lollipop and newer tint the status bar; older versions drop the title bar and go
        // fullscreen. requestWindowFeature must run before setContentView or the platform throws.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryRenter, null));
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_renter_search_results);
        setupWindowAnimations();
        // The marker has to be set before the first onResume, which checks for it.
        getIntent().setAction("Already created");
        FontHelper.applyFont(this, findViewById(R.id.activity_renter_listings), "Roboto_regular.ttf");
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Favourites mode takes priority over search mode in both the title and the URL choice
        // below.
        fromFavourite = getIntent().getBooleanExtra("fromFavourite",false);
        title = (TextView) toolbar.findViewById(R.id.title);
        if(fromFavourite) {
            title.setText(R.string.my_favourites);
        }
        else{
            title.setText(getString(R.string.listings));
        }
        boolean fromSearch = getIntent().getBooleanExtra("fromSearch",false);


        // Three query sources, checked in order: favourites, explicit search extras, then the
        // query saved in preferences.
        if(fromFavourite){
            url = "https://rentals.example/app/get-renter-favourites/";
        }
        else if(fromSearch) {
            searchString = getIntent().getStringExtra("search");
            isUniversitySearch = getIntent().getBooleanExtra("universitySearch", false);
            isLocationSearch = getIntent().getBooleanExtra("isLocationSearch", false);
            // Coordinates default to 0 when the extras are absent and are only stored in the query
            // object here.
            double latitude = getIntent().getDoubleExtra("latitude", 0);
            double longitude = getIntent().getDoubleExtra("longitude", 0);
            name = getIntent().getStringExtra("name");
            if (name!=null) {
                // Turns stored names into display text, e.g. "North_Campus" becomes "North
                // Campus".
                name = name.replace("_", " ");
            }
            // -1 marks a missing university id.
            int universityId = getIntent().getIntExtra("universityId", -1);
            selectedAmenityImages = getIntent().getStringArrayListExtra("amenities");
            ArrayList<Integer> selectedAmenities = getIntent().getIntegerArrayListExtra("selectedAmenity");
            min = getIntent().getIntExtra("min", 1);
            max = getIntent().getIntExtra("max", 100000);
            int sortByPosition = getIntent().getIntExtra("sortByPosition", 0);
            url = getIntent().getStringExtra("url");
            propertyType = getIntent().getIntExtra("type", 1);
            PropertyQueryObject propertyQueryObject = new PropertyQueryObject(url, name, universityId, searchString, selectedAmenityImages, min, max,propertyType, isUniversitySearch, isLocationSearch, latitude, longitude, sortByPosition, selectedAmenities);
            // The preferences branch below restores only some of these fields; university id,
            // coordinates, sort position and amenity ids are not read back there.
            ViewUtils.setLastSearchQuery(this, propertyQueryObject);
        }
        else {
            SharedPreferences preferences = getSharedPreferences("RENTER_PREFS", Context.MODE_PRIVATE);
            // An empty default means no query has been saved yet, which sends the user to the
            // filter screen.
            String jstr = preferences.getString("query", "");
            if (!jstr.isEmpty()) {
                Gson gson = new Gson();
                PropertyQueryObject propertyQueryObject = gson.fromJson(jstr, PropertyQueryObject.class);
                searchString = propertyQueryObject.getSearchString();
                name = propertyQueryObject.getName();
                selectedAmenityImages = propertyQueryObject.getAmenitiesList();
                min = propertyQueryObject.getMin();
                max = propertyQueryObject.getMax();
                url = propertyQueryObject.getUrl();
                isUniversitySearch = propertyQueryObject.isUniversitySearch();
                isLocationSearch = propertyQueryObject.isLocationSearch();
                propertyType = propertyQueryObject.getPropertyType();
            } else {
                // Starts the filter screen on top without finishing this activity, so the rest of
                // onCreate still runs.
                goToFilters();
            }
        }
        loader = (ImageView) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        nvDrawer = (NavigationView) findViewById(R.id.nvView);
        // Logged-out users get a reduced drawer without account-only entries.
        if(!ViewUtils.isLoggedIn(this)){
            hideMenuItems();
        }
        setupDrawerContent(nvDrawer);
        drawerToggle = setupDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        Menu menu = nvDrawer.getMenu();
        MenuItem financeItem = menu.findItem(R.id.nav_finance_fragment);
        // The finance entry is hidden for every user, logged in or not.
        financeItem.setVisible(false);
        AppUtils.applyFontToSubMenuItem(nvDrawer, this);
        View hView = nvDrawer.getHeaderView(0);
        imageView = (CircularImageView) hView.findViewById(R.id.profile_pic);
        nameHead = (TextView) hView.findViewById(R.id.nav_name);
        AppUtils.getRenterHamDetails(nameHead, imageView, 1, R.id.nav_notifications_fragment, R.id.nav_renter_matches_fragment, nvDrawer);
        MessageDatabaseService messageDatabaseService = new MessageDatabaseService(this);
        // Each broadcast triggers a fresh count from the message database; the intent carries no
        // count itself.
        unreadCountBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("BELTABEX_UNREAD_COUNT".equals(intent.getAction())) {
                    unreadCount = messageDatabaseService.getTotalUnreadCount();
                    AppUtils.setMenuCounter(R.id.nav_messages_fragment, unreadCount, nvDrawer);
                }
            }
        };
        // Outside favourites mode, a logged-in user whose type is not 1 gets a refreshed token
        // first. Everyone else requests anonymously with an empty token, and getResults then omits
        // the Authorization header.
        if(!fromFavourite) {
            if (ViewUtils.isLoggedIn(getApplicationContext()) && ViewUtils.getUserType(getApplicationContext()) != 1) {
                RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
                refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                    @Override
                    public void onPostExecute(String token) {
                        getResults(token);
                    }
                });
                // The thread pool executor keeps the token refresh from queueing behind other
                // AsyncTasks on the default serial executor.
                refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getResults("");
            }
        }
        else{
            // Favourites always refresh the token, whatever the login state, because getFavourites
            // always sends an Authorization header.
            RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(String token) {
                    getFavourites(token);
                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        // System-wide registration; the matching unregister is in onDestroy, separate from the
        // local registration made in onResume.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    /**
     * Each findItem result is used directly, so every listed id must exist in the drawer menu or
     * this throws a NullPointerException.
     */
    private void hideMenuItems(){
        Menu menu = nvDrawer.getMenu();
        MenuItem notificationItem = menu.findItem(R.id.nav_notifications_fragment);
        notificationItem.setVisible(false);
        MenuItem maintenanceItem = menu.findItem(R.id.nav_maintenance_fragment);
        maintenanceItem.setVisible(false);
        MenuItem myContractItem = menu.findItem(R.id.nav_contracts_fragment);
        myContractItem.setVisible(false);
        MenuItem settingsItem = menu.findItem(R.id.nav_settings_fragment);
        settingsItem.setVisible(false);
        MenuItem matchesItem = menu.findItem(R.id.nav_renter_matches_fragment);
        matchesItem.setVisible(false);
        MenuItem financeItem = menu.findItem(R.id.nav_finance_fragment);
        financeItem.setVisible(false);
        MenuItem logoutItem = menu.findItem(R.id.nav_logout_fragment);
        logoutItem.setVisible(false);
        MenuItem favourtieItem = menu.findItem(R.id.nav_favourites_fragment);
        favourtieItem.setVisible(false);
    }

    /**
     * Runs only from a successful response handler, so fragmentManager is null and the toggle
     * buttons have no listeners until results have arrived.
     */
    private void showUI() {
        mapIcon = (ImageButton) findViewById(R.id.map_icon);
        listIcon = (ImageButton) findViewById(R.id.list_icon);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapClicked();
            }
        });
        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listClicked();
            }
        });
        // The filter summary bar is filled only in search mode.
        if(!fromFavourite) {
            loadFilters();
        }
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, propertiesListFragment, "HELLO");
        // The response can arrive after onSaveInstanceState, where a plain commit would throw
        // IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A null request body makes Volley send a GET. The JSON must hold a "results" array, a "next"
     * value and, for each result, extra_details.rent. Any missing key throws JSONException, which
     * drops the whole page and leaves the loader showing.
     */
    private void getResults(final String token) {
        JsonObjectRequest searchRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        // The properties field goes to both fragments, here and in mapClicked and
                        // listClicked.
                        properties = new ArrayList<>();
                        try {
                            JSONArray response = urlResponse.getJSONArray("results");
                            nextUrl = urlResponse.getString("next");
                            currentUrl = url;
                            Gson gson = new GsonBuilder().create();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Gson fills the mapped fields; rent is copied separately from the
                                // nested object, e.g. {"extra_details":{"rent":"..."}} gives that
                                // rent string.
                                Property property = gson.fromJson(jsonObject.toString(), Property.class);
                                property.setRentRange(jsonObject.getJSONObject("extra_details").getString("rent"));
                                properties.add(property);
                            }
                            loader.setVisibility(View.GONE);
                            // Both fragments are initialised before showUI adds the list fragment,
                            // so it has data as soon as it attaches.
                            propertiesListFragment.init(properties, currentUrl, nextUrl, isUniversitySearch, isLocationSearch);
                            propertiesMapFragment.init(properties, currentUrl, nextUrl);
                            showUI();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast appears; the loader stays visible and no UI is wired.
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // An empty token, from the anonymous path or a failed refresh, sends the request
                // without authorisation.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        int socketTimeout = 25000;
        // Volley grows the timeout by timeout × multiplier on each retry: the first attempt waits
        // 25 000 ms, and the single retry waits 25 000 + 25 000 × 1.0 = 50 000 ms, so about 75 s
        // in the worst case.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        searchRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(searchRequest);
    }

    /**
     * Parses exactly like getResults, but always adds the Authorization header, giving just
     * "Bearer " when the token is empty.
     */
    private void getFavourites(final String token) {
        JsonObjectRequest favouritesRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        properties = new ArrayList<>();
                        try {
                            JSONArray response = urlResponse.getJSONArray("results");
                            nextUrl = urlResponse.getString("next");
                            currentUrl = url;
                            Gson gson = new GsonBuilder().create();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Property property = gson.fromJson(jsonObject.toString(), Property.class);
                                property.setRentRange(jsonObject.getJSONObject("extra_details").getString("rent"));
                                properties.add(property);
                            }
                            loader.setVisibility(View.GONE);
                            propertiesListFragment.init(properties, currentUrl, nextUrl, isUniversitySearch, isLocationSearch);
                            propertiesMapFragment.init(properties, currentUrl, nextUrl);
                            showUI();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        int socketTimeout = 25000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        favouritesRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(favouritesRequest);
    }

    private void loadFilters() {
        LinearLayout filters = (LinearLayout) findViewById(R.id.filters);
        TextView schoolName = (TextView) findViewById(R.id.schoolNameText);
        schoolName.setText(name);
        filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opens on top; when the user returns, onResume relaunches this
                // activity with the updated query.
                Intent intent = new Intent(RenterSearchResultsActivity.this, RenterSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        });
        TextView rentText = (TextView) findViewById(R.id.rentText);
        // Plain concatenation without thousands separators, e.g. min 1 and max 100000 show as "$1
        // to $100000".
        rentText.setText("$" + min + " to $" + max);

    }

    private void mapClicked() {
        // The icons swap so that only the button for the other view is visible.
        currentFragment = 1;
        listIcon.setVisibility(View.VISIBLE);
        mapIcon.setVisibility(View.GONE);
        // Re-initialised with the current list because replace detaches the list fragment, and the
        // map needs the latest data.
        propertiesMapFragment.init(properties, currentUrl, nextUrl);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, propertiesMapFragment, "HELLO");
        fragmentTransaction.commit();
    }

    private void listClicked() {
        currentFragment = 0;
        listIcon.setVisibility(View.GONE);
        mapIcon.setVisibility(View.VISIBLE);
        propertiesListFragment.init(properties, currentUrl, nextUrl, isUniversitySearch, isLocationSearch);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, propertiesListFragment, "HELLO");
        fragmentTransaction.commit();
    }

    public void showSignIn() {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("normalFlow", false);
        // The result comes back to this activity under LOGIN_CODE.
        startActivityForResult(intent, LOGIN_CODE);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_renter_results, menu);
        return true;
    }

    /**
     * Same navigation as tapping the filter bar or the filter menu item, but used when no saved
     * query exists.
     */
    private void goToFilters() {
        Intent intent = new Intent(this, RenterSearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Filter and home are handled here; every other item goes to the superclass, whose return
        // value is passed on.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.filter:
                Intent intent = new Intent(this, RenterSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                break;
            case android.R.id.home:
                    finish();
                    break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    private ActionBarDrawerToggle setupDrawerToggle() {
        // NOTE: Make sure you pass in a valid toolbar reference.  ActionBarDrawToggle() does not require it
        // and will not render the hamburger icon without it.
        return new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Public so the navigation listener and other callers share the drawer handling in AppUtils.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        AppUtils.selectDrawerItem(this, menuItem);
    }

    /**
     * Creates and shows a dialog right away, then returns the builder. Calling show on the
     * returned builder would open a second dialog.
     */
    public static AlertDialog.Builder showDialog(Context mContext, String message, String title, String positiveText, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onCancel, String negative, String neutral, DialogInterface.OnClickListener onNeutral) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setNegativeButton(negative, onCancel);
        alert.setPositiveButton(positiveText, onPositive);
        alert.setNeutralButton(neutral, onNeutral);

        alert.show();

        return alert;
    }

    /**
     * Sets a 1000 ms fade as the enter transition on Lollipop and newer; earlier versions use no
     * transition.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            fade.setDuration(1000);
            getWindow().setEnterTransition(fade);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        // Local receivers are registered on every resume and unregistered in onPause, so they only
        // react while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver,
                new IntentFilter("com.package.ACTION_LOGOUT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadCountBroadcastReceiver, new IntentFilter("BELTABEX_UNREAD_COUNT"));
        MessageDatabaseService messageDatabaseService = new MessageDatabaseService(this);
        // Re-reads the count directly because unread-count broadcasts sent while paused were
        // missed.
        int newUnreadCount = messageDatabaseService.getTotalUnreadCount();
        AppUtils.setMenuCounter(R.id.nav_messages_fragment, newUnreadCount, nvDrawer);
        // The "Already created" action set in onCreate marks the first resume; later resumes relaunch the screen
        String action = getIntent().getAction();
        if(action!=null && action.equals("Already created")){
            // Clearing the marker means every later resume of this instance takes the else branch
            // and replaces it with a fresh RenterSearchResultsActivity, which rebuilds the query from the
            // intent or saved preferences.
            getIntent().setAction(null);
        }
        else{
            // Only fromFavourite is carried over. fromSearch is absent, so a search-mode relaunch
            // restores the query from preferences rather than the original extras.
            Intent intent = new Intent(this,RenterSearchResultsActivity.class);
            intent.putExtra("fromFavourite", fromFavourite);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Both receivers are created in onCreate, so these checks only matter if onCreate stopped
        // early.
        if (unreadCountBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountBroadcastReceiver);
        }
        if (logoutBroadcastReceiver!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the system registration made in onCreate.
        unregisterReceiver(logoutBroadcastReceiver);
        super.onDestroy();
    }
}
