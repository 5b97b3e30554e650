/*
 * Shows a property's header (picture, street, city line) above a pull-to-refresh list of the
 * contracts the server returns for that property. onCreate reads the Property from the "property"
 * extra and binds the adapter to the shared responses list. It then posts the first fetch to the
 * SwipeRefreshLayout, and every pull empties the list before fetching again. Each fetch first runs
 * RefreshToken on the thread pool and only builds the Volley request inside its onPostExecute
 * callback. The JSON results are appended to responses and pushed to the adapter, and the spinner
 * is turned off.
 */
package com.privarix.lodggapp.owner.actvities.background;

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

public class BackgroundRentersActivity extends AppBaseActivity {

    /**
     * Read from the intent in onCreate and dereferenced by loadViews and getBackgroundRenters
     * without a null check, so the "property" extra must be present.
     */
    private Property property;
    private ImageView propertyImage;
    private TextView street, cityZip;
    private RecyclerView recyclerView;
    /**
     * The one list instance shared by the adapter, the fetch (which appends to it) and the refresh
     * listener (which empties it).
     */
    private ArrayList<ContractStatusResponse> responses = new ArrayList<>();
    private ContractsAdapter contractsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_renters);

        property = (Property) getIntent().getSerializableExtra("property");
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.renter_contracts));

        propertyImage = (ImageView) findViewById(R.id.property_pic);
        street = (TextView) findViewById(R.id.name);
        cityZip = (TextView) findViewById(R.id.address);
        recyclerView = (RecyclerView) findViewById(R.id.notification_list);
        // The adapter receives this same list, so rows appended by the fetch show after a
        // notifyDataSetChanged call.
        contractsAdapter = new ContractsAdapter(responses, BackgroundRentersActivity.this, 1, property);
        recyclerView.setLayoutManager(new LinearLayoutManager(BackgroundRentersActivity.this));
        recyclerView.setAdapter(contractsAdapter);

        // Fills the header from the intent's Property alone, so it shows before any network reply.
        loadViews();


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        // Set the colours of the progress indicator
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60,
                R.color.fab_orange);

        // Posting defers the first load until the view has been laid out; the spinner is turned on
        // and stays on while the initial request runs.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Set to true by default
                mSwipeRefreshLayout.setRefreshing(true);
                getBackgroundRenters();
            }
        });

        // Assign onRefresh listener to SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The response handler only appends, so without this clear every pull would add a
                // second copy of each contract.
                responses.clear();
                contractsAdapter.notifyDataSetChanged();
                getBackgroundRenters();
            }
        });
    }


    /**
     * Uses the first media item whose isVideo is false. For media [video, imageA, imageB], imageA
     * is loaded center-cropped into a circle. With a null or empty list, or only videos, the image
     * view is left as it is. The city line reads like "Austin, TX 78701".
     */
    private void loadViews() {

        // Show the first non-video media item as the property picture
        if (property.getMediaList() != null && !property.getMediaList().isEmpty()) {
            for (UploadItem mediaItem : property.getMediaList()) {
                if (!mediaItem.isVideo()) {
                    Glide.with(this).load(mediaItem.getUrl())
                            .centerCrop().transform(new CircleTransform(this)).into(propertyImage);
                    break;
                }
            }
        }
        street.setText(property.getStreet());
        cityZip.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());

    }

    /**
     * The endpoint ends in the property id plus a trailing slash.
     */
    private void getBackgroundRenters() {
        final String nextUrl =
                "https://rentals.example/app/get-background-renters-for-property/" + property.getId() + "/";

        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                // With a null body, Volley's JsonObjectRequest sends a GET.
                JsonObjectRequest rentersRequest = new JsonObjectRequest(nextUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {

                                    // A missing "results" key or a non-object element throws
                                    // JSONException. That skips the adapter update and the spinner
                                    // reset below.
                                    JSONArray response = urlResponse.getJSONArray("results");

                                    Gson gson = new GsonBuilder().create();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // Each element is turned back into a string and parsed by
                                        // Gson into a ContractStatusResponse.
                                        ContractStatusResponse contract = gson.fromJson(jsonObject.toString(), ContractStatusResponse.class);
                                        responses.add(contract);
                                    }

                                    // The adapter gets the same list it already holds, followed by
                                    // a full refresh.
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
                        // A failed request is only logged and the spinner is stopped; whatever the
                        // list held before stays on screen.
                        Log.d(getLocalClassName(), "Error in fetching properties");
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The token comes from the RefreshToken callback that encloses this
                        // request.
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };

                // Volley's default retry count and backoff multiplier apply on top of a 15000 ms
                // timeout per attempt.
                int socketTimeout = 15000; //15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                rentersRequest.setRetryPolicy(policy);


                VolleySingleton.getInstance(BackgroundRentersActivity.this).
                        addToRequestQueue(rentersRequest);

            }
        });
        // Running on THREAD_POOL_EXECUTOR lets the token task run alongside other AsyncTasks
        // instead of waiting in the default serial queue.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
