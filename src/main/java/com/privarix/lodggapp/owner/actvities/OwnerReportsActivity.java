/*
 * Lists the renter contracts of one property, which is passed in the launching intent as
 * "property". onCreate fills a header with the property's first picture and its address, binds a
 * ContractsAdapter to the shared responses list, and starts the first fetch through the swipe
 * layout. getContracts gets a token through RefreshToken, then requests the property's contracts,
 * parses each item of "results" with Gson and appends it to responses. A swipe clears the list
 * before fetching again, and the spinner is stopped on success or on a network error.
 */
package com.privarix.lodggapp.owner.actvities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.AppBaseActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.ContractsAdapter;
import com.privarix.lodggapp.models.ContractStatusResponse;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerReportsActivity extends AppBaseActivity {
    private RecyclerView recyclerView;
    private ImageView propertyImage;
    private TextView street, cityZip;
    /**
     * The same list object is given to the adapter and appended to by each fetch; only a swipe
     * refresh empties it.
     */
    private ArrayList<ContractStatusResponse> responses = new ArrayList<>();
    private ContractsAdapter contractsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Property property;
    public static TextView title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_reports_activity);
        // Must be present: loadViews and getContracts dereference it without a null check.
        property = (Property) getIntent().getSerializableExtra("property");
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.renter_contracts));
        propertyImage = (ImageView) findViewById(R.id.property_pic);
        street = (TextView) findViewById(R.id.name);
        cityZip = (TextView) findViewById(R.id.address);
        recyclerView = (RecyclerView) findViewById(R.id.notification_list);
        // Shares responses with the adapter, so appended contracts appear once
        // notifyDataSetChanged runs.
        contractsAdapter = new ContractsAdapter(responses, this, 1, property);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(contractsAdapter);
        loadViews();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);
        // Posted to the view's message queue, so the spinner is shown and the first fetch starts
        // after onCreate has set up the views.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Fetching data from server
                mSwipeRefreshLayout.setRefreshing(true);
                getContracts();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first because getContracts only appends; without this, a property with 3
                // contracts would show 6 after one swipe.
                responses.clear();
                getContracts();

            }
        });

    }

    /**
     * If the media list is null, empty or holds only videos, no image is loaded and the view keeps
     * its layout default.
     */
    private void loadViews() {
        // show the first image (not video) of the property
        if(property.getMediaList() != null && !property.getMediaList().isEmpty())
            for(UploadItem u : property.getMediaList())
                if(!u.isVideo()){
                    Glide.with(this).load(u.getUrl())
                            .centerCrop().transform(new CircleTransform(this)).into(propertyImage);
                    // Stops at the first non-video item, so only one image request is made.
                    break;
                }
        street.setText(property.getStreet());
        // Produces, for example, "Reno, NV 89501" from city Reno, state NV and zip 89501.
        cityZip.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
    }

    private void getContracts() {
        // The property id goes into the path; for example, id 42 gives
        // .../get-renters-contracts-for-property/42/.
        final String nextUrl = "https://api.example/app/get-renters-contracts-for-property/" + property.getId() + "/";

        final RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // formulate the request and handle the response.
                final JsonObjectRequest contractsRequest = new JsonObjectRequest(nextUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {

                                try {

                                    // Expects the items under "results"; a missing key throws
                                    // JSONException, which is printed and skips the adapter
                                    // update.
                                    JSONArray response = urlResponse.getJSONArray("results");
                                    Gson gson = new GsonBuilder().create();
                                    for(int i =0; i < response.length(); i++){
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // Each item is turned back into its JSON text so Gson can
                                        // map its fields onto ContractStatusResponse.
                                        ContractStatusResponse contract = gson.fromJson(jsonObject.toString(), ContractStatusResponse.class);
                                        OwnerReportsActivity.this.responses.add(contract);
                                    }

                                    // Hands the adapter the same list it already holds, then tells
                                    // it to redraw all rows.
                                    contractsAdapter.setContracts(responses);
                                    contractsAdapter.notifyDataSetChanged();
                                    mSwipeRefreshLayout.setRefreshing(false);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getLocalClassName(), "Error in fetching properties");
                        // Only the spinner is reset; the list keeps whatever it held, which after
                        // a swipe is nothing.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }) {


                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        final HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };

                // 15000 ms initial timeout, with Volley's default retry count and backoff.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(OwnerReportsActivity.this).addToRequestQueue(contractsRequest);

            }
        });

        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
