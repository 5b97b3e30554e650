/*
 * Shows an owner's property listings, or those pending approval when the "pending" intent extra is
 * true, in a paged RecyclerView with live search from the action bar. Pages come from
 * getProperties, reached only through the scroll listener calling loadNextDataFromApi; each page
 * follows the URL held in nextUrl, is appended to propertyList and refreshes mAdapter. Searching
 * builds a separate adapter over fresh results, and clearing the query puts mAdapter back, so the
 * paged list survives searches. Every request first obtains a token through RefreshToken and sends
 * it as a bearer header. A logout broadcast, caught by one receiver registered both globally and
 * locally, finishes the screen.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.privarix.lodggapp.adapters.owners.ListingsAdapter;
import com.privarix.lodggapp.models.OwnerApartment;
import com.privarix.lodggapp.utils.FontHelper;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingsActivity extends AppBaseActivity {
    public static TextView title;
    private ImageView back;
    /**
     * Backing list shared with mAdapter; getProperties only appends to it, so mAdapter must be
     * notified after each page. Search results never enter this list.
     */
    private List<OwnerApartment> propertyList = new ArrayList<>();
    private Toolbar toolbar;
    private RecyclerView listingsView;
    private ImageView loader;
    /**
     * URL of the next page to fetch. It starts as the owner or pending endpoint chosen in onCreate
     * and is then replaced by each response's "next" value; an empty value or the text "null"
     * stops further paging.
     */
    private String nextUrl;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.Adapter pendingAdapter;
    /**
     * Read once from the intent; it picks the title and the first-page endpoint, and it is passed
     * to every ListingsAdapter built here, including those for search results.
     */
    private boolean pending;
    private SearchView searchView;
    private BroadcastReceiver logoutBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listings);

        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pending = getIntent().getBooleanExtra("pending", false);

        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        if (pending) {
            title.setText("Pending for Approval");
        } else {
            title.setText(getString(R.string.my_listings));
        }

        loader = (ImageView) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.loader_new).into(loader);
        listingsView = (RecyclerView) findViewById(R.id.listings);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        listingsView.setLayoutManager(mLayoutManager);

        if (pending) {
            nextUrl = "https://rentals.example/app/get-pending-properties-for-owner/";
        } else {
            nextUrl = "https://rentals.example/app/get-apartments-for-owner/";
        }

        // Each load request from the listener fetches whatever page nextUrl points at.
        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadNextDataFromApi(page);
            }
        };
        listingsView.addOnScrollListener(scrollListener);

        // mAdapter wraps propertyList itself, so appends in getProperties appear after
        // notifyDataSetChanged; getSearchResults reinstalls this same adapter when the query is
        // cleared.
        mAdapter = new ListingsAdapter(this, propertyList, pending);

        listingsView.setAdapter(mAdapter);

        // The action check keeps any other intent delivered to this receiver from finishing the
        // activity.
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };

        // Global registration, paired with unregisterReceiver in onDestroy; the same receiver is
        // also registered with LocalBroadcastManager between onResume and onPause, so a logout
        // sent through either channel closes the screen.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
    }

    /**
     * Called on every query change. An empty query restores the paged adapter without any request;
     * otherwise it fetches a token, then queries the search endpoint and swaps in a new adapter
     * for the results.
     */
    public void getSearchResults(final String text) {
        if (text.length() == 0) {
            listingsView.setAdapter(mAdapter);
        } else {
            // Spaces become underscores before URI encoding, so "two bed" is requested as the path
            // segment "two_bed"; other reserved characters are percent-encoded by Uri.encode.
            final String url = "https://rentals.example/app/search-property-for-owner/" + Uri.encode(text.replace(" ", "_"));
            RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    // With a null body Volley's JsonObjectRequest issues a GET; no retry policy is
                    // set on this request, so Volley's default applies.
                    JsonObjectRequest getPropertiesRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject urlResponse) {
                            // An answer to an earlier query than the one now typed is dropped.
                            if (!text.equals(searchView.getQuery().toString())) {
                                return;
                            }
                            try {
                                JSONArray response = urlResponse.getJSONArray("results");
                                Gson gson = new GsonBuilder().create();
                                // Results go into a fresh list, so propertyList and the paged
                                // state stay untouched.
                                List<OwnerApartment> searchProps = new ArrayList<OwnerApartment>();
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    OwnerApartment property = gson.fromJson(jsonObject.toString(), OwnerApartment.class);
                                    // Gson fills the top-level fields, then the values under
                                    // "extra_details" are set explicitly; a missing key there
                                    // throws JSONException, which aborts the whole response so no
                                    // adapter is swapped in.
                                    JSONObject details = jsonObject.getJSONObject("extra_details");
                                    property.setAvailable(details.getInt("occupancy"));
                                    property.setRent(details.getString("rent"));
                                    property.setUnits(details.getInt("units"));
                                    property.setImage(details.getString("image"));
                                    property.setTotalUnits(details.getInt("total"));
                                    property.setType(details.getInt("type"));
                                    property.setBeds(details.getString("bed"));
                                    property.setBaths(details.getString("bath"));
                                    searchProps.add(property);
                                }
                                // A new adapter for each search response; mAdapter is only
                                // replaced, never modified, so clearing the query returns to the
                                // exact paged list.
                                RecyclerView.Adapter<RecyclerView.ViewHolder> newAdapter = new ListingsAdapter(ListingsActivity.this, searchProps, pending);
                                listingsView.setAdapter(newAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(ListingsActivity.this.getLocalClassName(), "Error in fetching properties");
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }
                    };
                    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(getPropertiesRequest);
                }
            });
            // The token fetch runs on the shared thread pool, and the request is built only inside
            // onPostExecute, once the token is known.
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Proceeds only while nextUrl names a page; org.json's getString yields the text "null" when
     * "next" is JSON null, which is why that string is checked as well as emptiness.
     */
    public void loadNextDataFromApi(int offset) {
        if (!TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl)) {
            getProperties();
        }
    }

    /**
     * Fetches the page at nextUrl with a bearer token, appends its items to propertyList, hides
     * the loader and notifies mAdapter.
     */
    private void getProperties() {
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
                            // nextUrl advances before the items are parsed, so a parse failure
                            // later in this page does not cause the same page to be requested
                            // again.
                            nextUrl = urlResponse.getString("next");
                            // Each item is added to propertyList as it is parsed; if an item
                            // throws JSONException, earlier items of the page stay in the list,
                            // but the loader stays visible and mAdapter is not notified.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                OwnerApartment property = gson.fromJson(jsonObject.toString(), OwnerApartment.class);
                                JSONObject details = jsonObject.getJSONObject("extra_details");
                                property.setAvailable(details.getInt("occupancy"));
                                property.setRent(details.getString("rent"));
                                property.setUnits(details.getInt("units"));
                                property.setImage(details.getString("image"));
                                property.setTotalUnits(details.getInt("total"));
                                property.setType(details.getInt("type"));
                                property.setBeds(details.getString("bed"));
                                property.setBaths(details.getString("bath"));
                                propertyList.add(property);
                            }
                            // The loader is hidden after the first successful page and stays
                            // hidden for later ones.
                            loader.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(ListingsActivity.this.getLocalClassName(), "Error in fetching properties");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // 15000 ms per attempt, with Volley's default retry count and backoff multiplier.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                getPropertiesRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(ListingsActivity.this).addToRequestQueue(getPropertiesRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        if (searchMenuItem != null) {
            // searchView is also read by the search response handler to drop stale answers, so it
            // must be set before any query change can trigger getSearchResults.
            searchView = (SearchView) searchMenuItem.getActionView();
            // Only the hint colour of the SearchView's inner text field is changed here.
            EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
            et.setHintTextColor(Color.WHITE);
            // Submitting adds nothing because every keystroke already triggers a search; returning
            // true marks both events as handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    getSearchResults(newText);
                    return true;
                }
            });
            // Expand and collapse both set the same solid action-bar colour, so the bar looks the
            // same whether the search field is open or closed.
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#288ecc")));
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#288ecc")));
                    }
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        // Local registration, undone in onPause, so local logout broadcasts reach this screen only
        // while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    protected void onPause() {
        if (logoutBroadcastReceiver != null)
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
