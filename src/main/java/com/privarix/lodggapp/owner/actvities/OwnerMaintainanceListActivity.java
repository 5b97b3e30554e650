/*
 * Shows the owner's maintenance requests in a pull-to-refresh list. On start and on each
 * pull-down, getMaintenanceRequests gets an access token through RefreshToken and, in its
 * callback, queues a Volley GET. The response's "results" entries are parsed with Gson into
 * MaintenanceRequest objects, each with a MaintenanceDescription taken from its "description_data"
 * field. They are appended to the requests list that the adapter also holds. A logout broadcast
 * closes the screen: the receiver is registered with the context from onCreate to onDestroy, and
 * with LocalBroadcastManager from onResume to onPause.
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
import com.privarix.lodggapp.adapters.renters.OwnerMaintainanceListAdapter;
import com.privarix.lodggapp.models.MaintenanceDescription;
import com.privarix.lodggapp.models.MaintenanceRequest;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerMaintainanceListActivity extends AppBaseActivity {
    private Toolbar toolbar;
    /**
     * Static, so each onCreate overwrites it with the toolbar title of the newest instance.
     */
    public static TextView title;
    private RecyclerView maintenanceListView;
    private OwnerMaintainanceListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the adapter shows once it is notified.
     */
    private ArrayList<MaintenanceRequest> requests = new ArrayList<>();
    private BroadcastReceiver logoutBroadcastReceiver;
    /**
     * Reset to the first-page address on every fetch; the "next" link of the response is never
     * read here, so only that one page is loaded.
     */
    private String nextUrl;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_maintainance_list);
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView)toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.my_maintainance));

        maintenanceListView = (RecyclerView) findViewById(R.id.maintainance_list);
        adapter = new OwnerMaintainanceListAdapter(requests, this);
        maintenanceListView.setLayoutManager(new LinearLayoutManager(this));
        maintenanceListView.setAdapter(adapter);

        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent filter already limits delivery to this action; this check keeps the
                // receiver from finishing on any other intent passed to it directly.
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swifeRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);
        // Posting runs the first load from the layout's message queue, after the view is attached,
        // so the refresh spinner set here is actually drawn.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getMaintenanceRequests();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the new response replace the old rows instead of adding to
                // them. Notifying right away keeps the RecyclerView from binding positions that no
                // longer exist while the list is empty.
                requests.clear();
                adapter.notifyDataSetChanged();
                getMaintenanceRequests();
            }
        });
    }

    private void getMaintenanceRequests() {
        nextUrl = "https://rentals.example/app/get-maintenance-for-owner/";
        // The token arrives asynchronously, so the request is built inside the callback and uses
        // whatever token it is given.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {


                // With a null body, Volley's JsonObjectRequest sends a GET.
                JsonObjectRequest maintenanceListRequest = new JsonObjectRequest(nextUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {
                                    JSONArray response = urlResponse.getJSONArray("results");
                                    Gson gson = new GsonBuilder().create();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        MaintenanceRequest maintenanceRequest = gson.fromJson(jsonObject.toString(), MaintenanceRequest.class);
                                        // getString returns the field as text, whether it holds a
                                        // nested object or a JSON-encoded string, so re-parsing it
                                        // gives an object in either case.
                                        JSONObject desc = new JSONObject(jsonObject.getString("description_data"));
                                        MaintenanceDescription maintenanceDescription = gson.fromJson(desc.toString(), MaintenanceDescription.class);
                                        maintenanceRequest.setMaintenanceDescription(maintenanceDescription);
                                        requests.add(maintenanceRequest);
                                    }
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
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Authorization", "Bearer " + token);
                        return params;
                    }
                };
                // DefaultRetryPolicy adds timeout × multiplier on each retry. A first try of 15000
                // ms and one retry at 30000 ms let a request wait up to about 45 s before the
                // error listener runs.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                maintenanceListRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(OwnerMaintainanceListActivity.this).addToRequestQueue(maintenanceListRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The local registration lasts only while the screen is in the foreground; onPause removes
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver,new IntentFilter("com.package.ACTION_LOGOUT"));
    }
    @Override
    protected void onPause() {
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
