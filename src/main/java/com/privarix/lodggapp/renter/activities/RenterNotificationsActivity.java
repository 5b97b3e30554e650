/*
 * Lists the renter's notifications in a paged RecyclerView backed by one ArrayList. Loading
 * follows a server cursor: each request goes to nextUrl, and each response appends its results and
 * replaces nextUrl with the response's next link. The first load, the endless-scroll listener and
 * swipe-to-refresh all go through loadNextDataFromApi into getNotifications. Each request first
 * obtains a token from RefreshToken and is sent from its callback with a bearer header. The
 * activity finishes on a logout broadcast and restarts itself on every resume except the first one
 * after creation.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterAppBaseActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.EndlessRecyclerViewScrollListener;
import com.privarix.lodggapp.adapters.NotificationsAdapter;
import com.privarix.lodggapp.base.models.PushNotification;
import com.privarix.lodggapp.utils.FontHelper;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenterNotificationsActivity extends RenterAppBaseActivity {

    /**
     * This activity owns the list and shares it with the adapter. Pages are appended to it and
     * refresh clears it in place, so the adapter must be notified after each change.
     */
    private ArrayList<PushNotification> notifications = new ArrayList<>();
    private NotificationsAdapter notificationsAdapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    public TextView title;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BroadcastReceiver logoutBroadcastReceiver;
    /**
     * Cursor for the next page. It starts at the first-page endpoint and is replaced by each
     * response's next value. Loading stops once it is empty or holds the text null.
     */
    private String nextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, the flag lets setStatusBarColor take effect. Older versions go
        // fullscreen with no title bar, which must be requested before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.renterPrimaryDark, null));
        }
        else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_renter_notifications);
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.notifications));
        // Marks this intent so the first onResume after creation knows it follows onCreate. Any
        // later onResume finds no marker and replaces this activity with a new instance.
        getIntent().setAction("Already created");
        nextUrl="https://rentals.example/app/get-renter-notifications/";
        recyclerView = (RecyclerView) findViewById(R.id.notification_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.red_60,
                R.color.fab_orange);

        // Posting defers the first load until the view is attached, so the refresh spinner is
        // visible while the first page loads.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Showing refresh animation before making http call
                mSwipeRefreshLayout.setRefreshing(true);
                loadNextDataFromApi(0);
            }
        });
        final EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                loadNextDataFromApi(page);
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);
        notificationsAdapter = new NotificationsAdapter(notifications, this, 2);
        recyclerView.setAdapter(notificationsAdapter);

        // Refresh starts again from the first page. It resets nextUrl, empties the shared list in
        // place and tells the adapter, then resets the scroll listener before requesting page one
        // again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                nextUrl="https://rentals.example/app/get-renter-notifications/";
                notifications.clear();
                notificationsAdapter.notifyDataSetChanged();
                scrollListener.resetState();
                loadNextDataFromApi(0);
            }
        });

        // Finishes on the logout action, whether the system registration below or the local one
        // made in onResume delivers it.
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

    /**
     * The offset argument is not used; the request always goes to nextUrl. A JSON null next link
     * comes back from getString as the text null, so once the last page has loaded, further
     * scrolling makes no request.
     */
    public void loadNextDataFromApi(int offset) {
        if (!TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl))
            getNotifications();
    }

    private void getNotifications() {
        // The request is built inside the token callback, so it is queued only after a token is
        // delivered. Running on the thread pool executor keeps the task from waiting behind other
        // AsyncTasks in the default serial queue.
        final RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true) ;

        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // With a null body, Volley's JsonObjectRequest sends a GET to nextUrl as it stands
                // when the callback runs.
                JsonObjectRequest notificationsRequest = new JsonObjectRequest(nextUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                JSONArray response;
                                Gson gson;
                                try {
                                    // Parsing json array response
                                    // loop through each json object
                                    response = urlResponse.getJSONArray("results");
                                    gson = new GsonBuilder().create();
                                    // nextUrl advances before any item is parsed. A missing next
                                    // key throws and aborts the whole page. If a later item fails,
                                    // the cursor has already moved on, so scrolling does not
                                    // request that page again.
                                    nextUrl = urlResponse.getString("next");
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject notification = response.getJSONObject(i);
                                        PushNotification pushNotification = gson.fromJson(notification.toString(), PushNotification.class);
                                        // json_data holds a nested object encoded as a string, so
                                        // it is parsed a second time. Its id, image and name keys
                                        // are required, and a missing one throws and ends the
                                        // page.
                                        String dataString = notification.getString("json_data");
                                        JSONObject jsonObject = new JSONObject(dataString);
                                        int id = jsonObject.getInt("id");
                                        String image = jsonObject.getString("image");
                                        String street = jsonObject.getString("name");
                                        // owner_name and property_renter_id are optional: when
                                        // absent they default to an empty string and 0 instead of
                                        // failing the page.
                                        try {
                                            String ownerName = jsonObject.getString("owner_name");
                                            pushNotification.setOwnerName(ownerName);
                                        } catch (JSONException e) {
                                            pushNotification.setOwnerName("");
                                        }
                                        try {
                                            int propertyRenterId = jsonObject.getInt("property_renter_id");
                                            pushNotification.setPropertyRenterId(propertyRenterId);
                                        } catch (JSONException e) {
                                            pushNotification.setPropertyRenterId(0);
                                        }
                                        pushNotification.setObjectId(id);
                                        pushNotification.setNotificationImage(image);
                                        pushNotification.setStreet(street);
                                        notifications.add(pushNotification);
                                    }
                                } catch (JSONException e) {
                                    // On a parse failure the method returns before the adapter is
                                    // refreshed or the spinner stopped. Items already appended
                                    // from this page stay in the list.
                                    e.printStackTrace();
                                    return;
                                }
                                notificationsAdapter.setNotifications(notifications);
                                notificationsAdapter.notifyDataSetChanged();
                                mSwipeRefreshLayout.setRefreshing(false);

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the spinner stops and the list keeps what it already
                        // held.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The bearer token is the one delivered to this callback, so each request
                        // carries the token fetched just for it.
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                int socketTimeout = 15000;
                // DefaultRetryPolicy here allows one retry with a backoff multiplier of 1, so
                // Volley grows the timeout by its own size: 15000 ms for the first attempt and
                // 30000 ms for the retry.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                notificationsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterNotificationsActivity.this).addToRequestQueue(notificationsRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the Intercom launcher each time the screen resumes.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        // This local registration lasts only while the activity is resumed; onPause removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver((logoutBroadcastReceiver),
                new IntentFilter("com.package.ACTION_LOGOUT")
        );
        String action = getIntent().getAction();
        if(action != null && action.equals("Already created")){
            getIntent().setAction(null);
        }else {
            // The new instance runs onCreate with a fresh cursor and an empty list, so the
            // notifications are reloaded from the first page.
            Intent intent = new Intent(RenterNotificationsActivity.this, RenterNotificationsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The system registration from onCreate stays active while paused, so a logout still
        // finishes this screen.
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
