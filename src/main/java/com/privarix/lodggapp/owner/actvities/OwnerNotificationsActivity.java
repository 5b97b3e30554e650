/*
 * Shows the owner's notifications in a paged, pull-to-refresh list. The first post, the endless
 * scroll listener and a pull-down all go through loadNextDataFromApi. It fetches only while
 * nextUrl holds a page link. Each response replaces nextUrl with the server's "next" value, so
 * paging stops when the server gives none. Each result becomes a PushNotification via Gson, and
 * its fields are then filled from the nested "json_data" object, with a default for any missing
 * key. onResume uses an intent action set in onCreate to tell the first resume from later ones,
 * and restarts the activity on a later one.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.AppBaseActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.EndlessRecyclerViewScrollListener;
import com.privarix.lodggapp.adapters.NotificationsAdapter;
import com.privarix.lodggapp.base.models.PushNotification;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerNotificationsActivity extends AppBaseActivity {
    /**
     * Shared with the adapter by reference. Pages are appended here in arrival order, and a
     * pull-down clears it.
     */
    private ArrayList<PushNotification> notifications = new ArrayList<>();
    private Toolbar toolbar;
    public static TextView title;

    private BroadcastReceiver logoutBroadcastReceiver;
    private RecyclerView recyclerView;
    private NotificationsAdapter notificationsAdapter;
    /**
     * Address of the next page to fetch, read when the token callback runs, not when the load is
     * requested. It becomes the text "null" once the server's "next" is JSON null, because
     * getString turns JSON null into "null".
     */
    private String nextUrl;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_notifications);
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView)toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.notifications));
        // Marker checked and cleared by onResume to recognise the first resume after creation.
        getIntent().setAction("Already created");
        nextUrl = "https://rentals.example/app/get-owner-notifications/";
        recyclerView = (RecyclerView) findViewById(R.id.notification_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(OwnerNotificationsActivity.this);
        // use a linear layout manager
        recyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);
        // Posted so the spinner is shown after the layout is attached, then the first page is
        // requested.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                loadNextDataFromApi(0);
            }
        });

        // Retain an instance so that you can call `resetState()` for fresh searches

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager)mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        notificationsAdapter = new NotificationsAdapter(notifications, OwnerNotificationsActivity.this, 1);
        recyclerView.setAdapter(notificationsAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // nextUrl must be reset before loading. If the last page was already reached it
                // holds "null", and the guard in loadNextDataFromApi would skip the reload.
                // resetState restarts the listener's page tracking for the emptied list.
                nextUrl = "https://rentals.example/app/get-owner-notifications/";
                notifications.clear();
                scrollListener.resetState();
                loadNextDataFromApi(0);
            }
        });
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter at registration limits this receiver to the logout action, so no
                // action check is made here.
                finish();
            }
        };
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));

    }
    /**
     * Returns without fetching when no further page exists. For example, after the server answers
     * with "next": null, nextUrl is "null", and every later scroll or call ends here until a
     * pull-down resets it.
     */
    public void loadNextDataFromApi(int offset) {
        if(TextUtils.isEmpty(nextUrl) || "null".equals(nextUrl))
            return;
        getNotifications();
    }

    /**
     * Each call creates its own token task. Calls made before one finishes all read nextUrl in
     * their own callbacks, so they may ask for the same page.
     */
    private void getNotifications() {
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {


                JsonObjectRequest notificationsRequest = new JsonObjectRequest(nextUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {
                                    JSONArray response = urlResponse.getJSONArray("results");
                                    Gson gson = new GsonBuilder().create();
                                    // Read before the items. A response without a "next" key
                                    // throws into the outer catch, so none of that page's items
                                    // are added and the toast is shown.
                                    nextUrl = urlResponse.getString("next");
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        PushNotification pushNotification = gson.fromJson(jsonObject.toString(), PushNotification.class);
                                        // "json_data" holds a JSON-encoded string, so it is
                                        // fetched as text and parsed a second time to reach the
                                        // detail fields.
                                        String messageData = jsonObject.getString("json_data");
                                        JSONObject data = new JSONObject(messageData);
                                        // Each optional key has its own try, so a missing or
                                        // mistyped key resets only that field: numbers to 0, text
                                        // to "", and rooms to null. The other fields are still
                                        // read.
                                        try {
                                            int id = data.getInt("id");
                                            pushNotification.setObjectId(id);
                                        } catch (JSONException e) {
                                            pushNotification.setObjectId(0);
                                        }
                                        try {
                                            int id = data.getInt("detail_id");
                                            pushNotification.setDetailId(id);
                                        } catch (JSONException e) {
                                            pushNotification.setDetailId(0);
                                        }
                                        try {
                                            String reportId = data.getString("report_id");
                                            pushNotification.setReportID(reportId);
                                        } catch (JSONException e) {
                                            pushNotification.setReportID("");
                                        }
                                        try {
                                            String firstName = data.getString("first_name");
                                            pushNotification.setFirstName(firstName);
                                        } catch (JSONException e) {
                                            pushNotification.setFirstName("");
                                        }
                                        try {
                                            String lastName = data.getString("last_name");
                                            pushNotification.setLastName(lastName);
                                        } catch (JSONException e) {
                                            pushNotification.setLastName("");
                                        }
                                        try {
                                            String dob = data.getString("dob");
                                            pushNotification.setDob(dob);
                                        } catch (JSONException e) {
                                            pushNotification.setDob("");
                                        }
                                        try {
                                            int propertyRenterId = data.getInt("property_renter_id");
                                            pushNotification.setPropertyRenterId(propertyRenterId);
                                        } catch (JSONException e) {
                                            pushNotification.setPropertyRenterId(0);
                                        }
                                        try {
                                            // The room list is assigned only after the whole array
                                            // is read. A missing "rooms" key, or an element that
                                            // is not an object, leaves room details null rather
                                            // than a partial list.
                                            JSONArray rooms = data.getJSONArray("rooms");
                                            ArrayList<RentDetails> roomDetailsList = new ArrayList<RentDetails>();
                                            for (int k = 0; k < rooms.length(); k++) {
                                                JSONObject roomObject = rooms.getJSONObject(k);
                                                RentDetails rentDetails = gson.fromJson(roomObject.toString(), RentDetails.class);
                                                roomDetailsList.add(rentDetails);
                                            }
                                            pushNotification.setRoomDetails(roomDetailsList);
                                        } catch (JSONException e) {
                                            pushNotification.setRoomDetails(null);
                                        }
                                        try {
                                            String username = data.getString("username");
                                            pushNotification.setUserName(username);
                                        } catch (JSONException e) {
                                            pushNotification.setUserName("");
                                        }
                                        try {
                                            String street = data.getString("name");
                                            pushNotification.setStreet(street);
                                        } catch (JSONException e) {
                                            pushNotification.setStreet("");
                                        }
                                        try {
                                            String image = data.getString("image");
                                            pushNotification.setNotificationImage(image);
                                        } catch (JSONException e) {
                                            pushNotification.setNotificationImage("");
                                        }
                                        try {
                                            String url = data.getString("url");
                                            pushNotification.setUrl(url);
                                        } catch (JSONException e) {
                                            pushNotification.setUrl("");
                                        }
                                        try {
                                            String email = data.getString("email");
                                            pushNotification.setEmail(email);
                                        } catch (JSONException e) {
                                            pushNotification.setEmail("");
                                        }
                                        notifications.add(pushNotification);
                                    }
                                    // Passes the same list instance back to the adapter, then
                                    // refreshes the whole view, because new items are only
                                    // appended at the end.
                                    notificationsAdapter.setNotifications(notifications);
                                    notificationsAdapter.notifyDataSetChanged();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                } catch (JSONException e) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    Toast.makeText(OwnerNotificationsActivity.this, "Unhandled Exception! Please try again later", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getLocalClassName(), "Error in fetching properties");
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Authorization", "Bearer " + token);
                        return params;
                    }
                };
                // Same policy as the maintenance list: 15000 ms, then one retry at 30000 ms.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                notificationsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(OwnerNotificationsActivity.this).addToRequestQueue(notificationsRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only while in the foreground; onPause removes it again.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver,new IntentFilter("com.package.ACTION_LOGOUT"));
        // Only the first resume after onCreate sees the marker, and it clears it. Any later resume
        // starts this activity again with a new intent in place of this one.
        String action = getIntent().getAction();
        if(null != action && action.equals("Already created"))
        {
            getIntent().setAction(null);
        }
        else {
            // The new instance runs onCreate again, which sets the marker and reloads from the
            // first page. This instance is then finished.
            Intent intent = new Intent(this, OwnerNotificationsActivity.class);
            startActivity(intent);
            finish();
            notificationsAdapter.notifyDataSetChanged();
        }

    }
    @Override
    protected void onPause() {
        // Always true once onCreate has run.
        if(logoutBroadcastReceiver!=null )
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate.
        unregisterReceiver(logoutBroadcastReceiver);
        super.onDestroy();
    }
}
