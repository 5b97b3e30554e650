/*
 * Lists the properties tied to one unit, paging through the server's results with next links.
 * onCreate reads the unit id, sets the first page URL, and attaches an endless scroll listener and
 * an adapter over the shared propertyList. Requests go out only from loadNextDataFromApi, which
 * the scroll listener calls. Each request first obtains a token through RefreshToken, then sends
 * an authorized Volley request for nextUrl. The reply's "results" are appended to propertyList,
 * and "next" replaces nextUrl for the following call.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty.apartment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.privarix.lodggapp.adapters.EndlessRecyclerViewScrollListener;
import com.privarix.lodggapp.adapters.owners.UnitPropertyListingsAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitPropertyListingsActivity extends AppBaseActivity {

    /**
     * Accumulates every page fetched so far and is never cleared; the adapter is given this same
     * list after each page.
     */
    private ArrayList<Property> propertyList = new ArrayList<>();
    /**
     * Holds the link for the next page; a JSON null "next" is stored as the text "null".
     */
    private String nextUrl;
    private UnitPropertyListingsAdapter mAdapter;
    private ImageView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_property_listings);

        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.my_listings));
        // Without an "id" extra the value is -1, and the first URL ends in -1.
        final int id = getIntent().getIntExtra("id", -1);
        loader = (ImageView) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.loader_new).into(loader);



        nextUrl = "https://api.rentals.example/app/get-property-for-unit/" + id;
        RecyclerView listings = (RecyclerView) findViewById(R.id.listings);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        listings.setLayoutManager(mLayoutManager);

        // The layout manager is created as a LinearLayoutManager just above, so this cast holds.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };


        // Adds the scroll listener to RecyclerView
        listings.addOnScrollListener(scrollListener);

        mAdapter = new UnitPropertyListingsAdapter(this, propertyList);

        listings.setAdapter(mAdapter);
    }

    /**
     * The page argument is unused; the stored link alone decides what is fetched, and fetching
     * stops once it is empty or "null".
     */
    public void loadNextDataFromApi(int page) {
        if(!TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl)) {
            getPropertiesList();
        }
    }

    private void getPropertiesList() {
        // This constructor passes an extra true flag that the unit details screen does not pass;
        // the handler below receives the token either way.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest getPropertiesRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            JSONArray response = urlResponse.getJSONArray("results");

                            Gson gson = new GsonBuilder().create();
                            // Read before the loop, so a reply without "next" throws and adds none
                            // of its results.
                            nextUrl = urlResponse.getString("next");

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Property property = gson.fromJson(jsonObject.toString(),Property.class);

                                // Appended rather than replaced, so earlier pages stay in the
                                // list.
                                propertyList.add(property);
                            }
                            // The loader is hidden only after a page parses; a failed or malformed
                            // reply leaves it showing.
                            loader.setVisibility(View.GONE);
                            mAdapter.setProperties(propertyList);
                            mAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged and nextUrl is kept, so the next scroll event
                        // requests the same page again.
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                int socketTimeout = 15000;
                // A 15000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry
                // keeps the same 15000 ms timeout.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                getPropertiesRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(UnitPropertyListingsActivity.this).addToRequestQueue(getPropertiesRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
