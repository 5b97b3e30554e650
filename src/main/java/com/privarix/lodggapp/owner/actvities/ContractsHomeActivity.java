/*
 * Shows the owner's ongoing properties in a pull-to-refresh list and closes itself when a logout
 * broadcast arrives. A fetch starts once after the first layout and again on each swipe. Each
 * fetch first gets a token through RefreshToken, then sends an authorized Volley GET. The results
 * are parsed into Property objects and appended to the properties list that the adapter displays.
 * The swipe handler empties that list before refetching. The logout receiver is registered
 * globally in onCreate, and also with LocalBroadcastManager between onResume and onPause.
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
import android.util.Log;
import android.widget.TextView;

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
import com.privarix.lodggapp.adapters.PropertyListAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractsHomeActivity extends AppBaseActivity {

    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. getProperties appends to it and the refresh listener
     * clears it. Both run on the main thread, because Volley delivers responses there by default.
     */
    private ArrayList<Property> properties = new ArrayList<Property>();
    private PropertyListAdapter propertyListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar toolbar;
    private TextView title;
    private BroadcastReceiver logoutBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contracts_home);
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.properties));

        recyclerView = (RecyclerView) findViewById(R.id.properties_list);
        propertyListAdapter = new PropertyListAdapter(this, properties);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(propertyListAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);
        // Posting defers the first fetch until the view's message queue runs, so the refresh
        // indicator is shown together with the initial load rather than during onCreate.
        mSwipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                        getProperties();
                    }
                }
        );

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing and notifying before the fetch empties the list on screen. The
                        // response handler only adds, so without this each swipe would append a
                        // second copy of every property.
                        properties.clear();
                        propertyListAdapter.notifyDataSetChanged();
                        getProperties();
                    }
                }
        );

        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the logout action finishes the activity; any other intent reaching this
                // receiver is ignored.
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };

        // This global registration lasts for the activity's whole life and is undone in onDestroy.
        // The same receiver object is also registered locally in onResume.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }


    /**
     * Fetches the list in two asynchronous stages: RefreshToken runs on the thread pool and hands
     * a token to onPostExecute, which builds and queues the request. The spinner is turned off
     * after a successful parse or on a network error.
     */
    private void getProperties() {
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                JsonObjectRequest getPropertiesRequest = new JsonObjectRequest("https://rentals.example/app/get-ongoing-properties-for-owner/",
                        null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            // Expects a top-level results array in which each element is one
                            // property. The owner's name is nested at owner.user, so it is copied
                            // in separately after Gson maps the property's own fields.
                            JSONArray response = urlResponse.getJSONArray("results");
                            Gson gson = new GsonBuilder()
                                    .create();

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Property property = gson.fromJson(jsonObject.toString(), Property.class);
                                // If an element lacks owner.user or either name field, a
                                // JSONException is thrown. Control jumps to the catch below, and
                                // the remaining elements are not processed.
                                JSONObject user = jsonObject.getJSONObject("owner").getJSONObject("user");
                                String firstName = user.getString("first_name");
                                String lastName = user.getString("last_name");
                                property.setUserFirstName(firstName);
                                property.setUserLastName(lastName);
                                properties.add(property);
                            }
                            // The adapter is refreshed once, after every element has been parsed,
                            // and only then is the spinner hidden.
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


                        HashMap<String, String> headers = new HashMap<String, String>();

                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The token captured from onPostExecute is sent as a bearer credential.
                        // Volley reads these headers when it performs the request, including on a
                        // retry.
                        headers.put("Authorization", "Bearer " + token);

                        return headers;

                    }
                };

                // DefaultRetryPolicy with 15000 ms, one retry and multiplier 1 allows two
                // attempts. The first times out at 15 s; the retry's timeout grows by 15000 × 1 to
                // 30 s.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                getPropertiesRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(ContractsHomeActivity.this).addToRequestQueue(getPropertiesRequest);
            }
        });
        // The token task runs on the thread pool executor, so it does not wait behind other
        // AsyncTasks on the default serial executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same receiver is registered with the in-process broadcast manager while the screen
        // is in the foreground, so local logout broadcasts also finish it. This is paired with the
        // unregister in onPause.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(logoutBroadcastReceiver,
                        new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    protected void onPause() {
        if (logoutBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate.
        unregisterReceiver(logoutBroadcastReceiver);
        super.onDestroy();
    }
}
