/*
 * Shows the renter's maintenance requests and opens the request-creation screen for the renter's
 * property. Both network paths first get a token from RefreshToken and build their Volley request
 * only in its callback, sending the token as a Bearer header. The list path fills a shared
 * requests list, parsing each item's "description_data" string as a second JSON object.
 * Swipe-to-refresh empties that list before fetching again. The Intercom launcher is hidden
 * between onResume and onPause. The logout receiver is registered both with the system and
 * locally, in the same way as the other renter screens.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.privarix.lodggapp.adapters.renters.MaintenanceListAdapter;
import com.privarix.lodggapp.models.MaintenanceDescription;
import com.privarix.lodggapp.models.MaintenanceRequest;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenterMaintainanceListActivity extends RenterAppBaseActivity {

    // the list of maintainance requests
    private RecyclerView maintenanceListView;
    private Toolbar toolbar;
    private FloatingActionButton addMaintainanceFab;
    /**
     * Public, unlike the other views held here.
     */
    public TextView title;
    private MaintenanceListAdapter adapter;
    /**
     * Backing list shared with the adapter. The fetch appends to it and a refresh clears it.
     */
    private ArrayList<MaintenanceRequest> requests = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set to the maintenance list address at the start of every fetch and read later in the token
     * callback. Nothing shown here assigns it anything else.
     */
    private String nextUrl;

    private BroadcastReceiver logoutBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(this.getResources(), R.color.renterPrimaryDark, null));
        } else {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        setContentView(R.layout.activity_maintainance_list);
        // Hidden while this screen is in front. onPause shows it again and onResume hides it once
        // more.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);

        // set the font to ui elements
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");

        // set the page caption
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);

        // set the title of the page
        title.setText(getString(R.string.my_maintainance));

        // Setup Add Maintainance button
        addMaintainanceFab = (FloatingActionButton) findViewById(R.id.fab_maintainance);
        // The creation screen needs a property id, so the click first asks the server for the
        // renter's property. The screen opens only if one is returned.
        addMaintainanceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRenterProperty();
            }
        });

        // set up recycler view of my maintainance requests
        maintenanceListView = (RecyclerView) findViewById(R.id.maintainance_list);
        // The adapter takes the list first and the context second, and it keeps the same list
        // reference that the fetch fills.
        adapter = new MaintenanceListAdapter(requests, this);
        maintenanceListView.setLayoutManager(new LinearLayoutManager(this));
        maintenanceListView.setAdapter(adapter);

        // Check Swipe Layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);

        // Posted so the spinner is shown only after the layout is attached. The first fetch then
        // starts from here.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                // get the list of requests
                getMaintenanceRequests();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clear list and get new requests
                requests.clear();
                // Notifying right after clearing keeps the adapter in step with the now empty list
                // while the new fetch is in flight.
                adapter.notifyDataSetChanged();
                getMaintenanceRequests();
            }
        });

        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        // System-wide registration, paired with the unregisterReceiver in onDestroy.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    /**
     * Helper method to get the list of maintainance requests raised by the renter
     */
    private void getMaintenanceRequests() {
        // Resetting here means every fetch, initial or refresh, starts from the same address.
        nextUrl = "https://rentals.example/app/get-maintenance-for-renter/";
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // A null body makes this a GET. The reply's "results" array supplies one element
                // per request.
                JsonObjectRequest maintenanceListRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        JSONArray response = null;
                        try {
                            response = urlResponse.getJSONArray("results");
                            Gson gson = new GsonBuilder().create();
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = response.getJSONObject(i);
                                // Gson maps the top-level fields of each element onto
                                // MaintenanceRequest.
                                MaintenanceRequest maintenanceRequest = gson.fromJson(jsonObject.toString(), MaintenanceRequest.class);
                                // "description_data" is read as a string and parsed as its own
                                // JSON object, then mapped to MaintenanceDescription and attached.
                                // If that string is not valid JSON, the loop stops there and the
                                // items already added stay in the list.
                                JSONObject desc = new JSONObject(jsonObject.getString("description_data"));
                                MaintenanceDescription maintenanceDescription = gson.fromJson(desc.toString(), MaintenanceDescription.class);
                                maintenanceRequest.setMaintenanceDescription(maintenanceDescription);

                                requests.add(maintenanceRequest);
                            }

                            // The spinner is cleared only after the whole array has parsed. The
                            // error listener clears it on network or HTTP failure.
                            adapter.setRequests(requests);
                            adapter.notifyDataSetChanged();
                            mSwipeRefreshLayout.setRefreshing(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The token from onPostExecute is sent as the Bearer Authorization header.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                // Each attempt waits up to 15 seconds, with Volley's default retry count and
                // backoff multiplier.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                maintenanceListRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterMaintainanceListActivity.this).addToRequestQueue(maintenanceListRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get the renter's property and open the screen to create a maintenance request for it
     */
    private void getRenterProperty() {
        // A fresh RefreshToken is built per click, so each attempt to open the creation screen
        // fetches its own token.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // A POST with no body. The server answers with the renter's property as a JSON
                // object.
                JsonObjectRequest renterPropertyRequest = new JsonObjectRequest(Request.Method.POST, "https://rentals.example/app/get-property-for-renter/", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If "id" is missing or not an int, JSONException is caught and no
                            // screen opens.
                            int propertyId = response.getInt("id");
                            Intent intent = new Intent(RenterMaintainanceListActivity.this, CreateMaintenanceActivity.class);
                            // The id is passed under the "propertyId" extra for the creation
                            // screen to read.
                            intent.putExtra("propertyId", propertyId);
                            startActivity(intent);
                            // The new screen slides up while this one stays in place underneath.
                            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, whether a network failure or a non-success status, is
                        // shown as the "not a renter" dialog.
                        error.printStackTrace();
                        // Both button listeners passed here only dismiss the dialog.
                        AppUtils.showDialog(RenterMaintainanceListActivity.this,
                                null,
                                getString(R.string.not_renter),
                                "Not a Renter yet!!",
                                getString(R.string.ok_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, "", "", null
                        );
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

                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                renterPropertyRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterMaintainanceListActivity.this).addToRequestQueue(renterPropertyRequest);

            }
        });
        // Runs on the thread pool so it does not wait behind other AsyncTasks in the serial queue.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Hides the launcher again, because onPause made it visible while this screen was in the
        // background.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver,
                new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    protected void onPause() {
        // Restores the launcher for whatever screen comes next, undoing the hide made on create
        // and resume.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        if (logoutBroadcastReceiver != null) {
            // Removes only the local registration. The system one stays until onDestroy.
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
