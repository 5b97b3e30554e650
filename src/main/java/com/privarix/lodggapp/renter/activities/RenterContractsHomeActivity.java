/*
 * Lists the renter's contracts that are in processing. The list is loaded when the screen opens
 * and again on each swipe-to-refresh. Every load first obtains a token through RefreshToken, then
 * sends an authorised Volley GET whose parsed results are appended to the list backing the
 * adapter. A logout broadcast finishes the activity. The receiver is registered with the system
 * from onCreate to onDestroy, and with LocalBroadcastManager from onResume to onPause, so a
 * broadcast on either channel closes the screen.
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
import com.privarix.lodggapp.adapters.renters.RenterPropertyListAdapter;
import com.privarix.lodggapp.models.RenterContractProperty;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenterContractsHomeActivity extends RenterAppBaseActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BroadcastReceiver logoutBroadcastReceiver;

    // List of properties
    private RenterPropertyListAdapter propertyListAdapter;
    /**
     * Shared with the adapter. The fetch appends to it and a swipe refresh clears it first.
     */
    private ArrayList<RenterContractProperty> properties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here super.onCreate has already run, but requestWindowFeature still comes before
        // setContentView, as it must.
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
        setContentView(R.layout.activity_renter_contracts_home);

        // set the font to ui elements
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");

        // set the page caption
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title view lives inside the toolbar layout, so it is looked up on the toolbar rather
        // than on the activity.
        final TextView title = (TextView) toolbar.findViewById(R.id.title);

        // set the title of the page
        title.setText(getString(R.string.renter_contracts));

        // Set up Recycler View
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.properties_list);
        // The adapter holds the same list reference that getProperties fills.
        propertyListAdapter = new RenterPropertyListAdapter(this, properties);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(propertyListAdapter);

        // Check Swipe Layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // Setup refresh listener which triggers new data loading

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // actually be shown while it runs.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getProperties();
            }
        });

        // The swipe gesture already shows the spinner. Clearing the list first stops the reply
        // from duplicating the rows that are already loaded.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                properties.clear();
                getProperties();
            }
        });

        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again because the same receiver is registered on two
                // channels.
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        // System-wide registration, paired with the unregisterReceiver in onDestroy.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));

    }

    /**
     * Get List of Properties from Backend
     */
    private void getProperties() {
        // The request is built only inside the handler, once a token has been delivered to
        // onPostExecute.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                String url = "https://rentals.example/app/get-processing-contracts-for-renter/";
                // A null body makes this a GET. A reply without a "results" array throws
                // JSONException, and nothing is added.
                JsonObjectRequest getPropertiesRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        JSONArray response = null;
                        try {
                            response = urlResponse.getJSONArray("results");
                            Gson gson = new GsonBuilder().create();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                RenterContractProperty property = gson.fromJson(jsonObject.toString(), RenterContractProperty.class);
                                properties.add(property);
                            }

                            // The spinner is stopped only after every item has parsed. The error
                            // listener stops it on network or HTTP failure.
                            propertyListAdapter.setProperties(properties);
                            propertyListAdapter.notifyDataSetChanged();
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
                        // The token captured from onPostExecute is sent as a Bearer Authorization
                        // header on every attempt, retries included.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                // Same 15-second per-attempt timeout and default retry settings as the other
                // screens.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                getPropertiesRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterContractsHomeActivity.this).addToRequestQueue(getPropertiesRequest);
            }
        });
        // The thread pool executor lets the token task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local registration added on resume and removed in onPause, alongside the system
        // registration made in onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver,
                new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    protected void onPause() {
        // Guarded so that unregistering is skipped if the receiver was never created.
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
