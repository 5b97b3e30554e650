/*
 * Shows search results in a RecyclerView whose adapter wraps the list handed over by init. The
 * host owns that list and may pass it again; the page links are kept unless a different list
 * arrives. An endless-scroll listener calls loadNextPage, which fetches a token, requests the page
 * named by nextUrl, appends the parsed properties to the same list and notifies only the inserted
 * range. nextUrl is emptied while a page is in flight so repeated scroll callbacks cannot load it
 * twice, and restored if the request fails.
 */
package com.privarix.lodggapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.EndlessRecyclerOnScrollListener;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.renters.PropertySearchResultsAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List view of renter search results, filled by init. The rows are PropertySearchResultsAdapter's,
 * built with the host activity as context (its like button calls the host's showSignIn). Scrolling
 * near the end loads the page named by nextUrl and appends it.
 */
public class PropertiesListFragment extends Fragment {

    /**
     * Starts empty, so a view created before init shows no rows.
     */
    private ArrayList<Property> properties = new ArrayList<>();
    private String currentUrl;
    /**
     * Link to the following page of results; null or "null" means there is none.
     */
    private String nextUrl;
    private boolean isUniversitySearch, isLocationSearch;
    private RecyclerView propertiesListView;
    private PropertySearchResultsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_properties_list, container, false);
        FontHelper.applyFont(getActivity(), v.findViewById(R.id.properties_list_layout), "Roboto_regular.ttf");
        propertiesListView = (RecyclerView) v.findViewById(R.id.properties_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        propertiesListView.setLayoutManager(layoutManager);
        propertiesListView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The listener's page number is not used; nextUrl alone decides what loads.
                loadNextPage();
            }
        });
        showProperties();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so an init after the view is gone only stores its data instead of touching a
        // dead view.
        propertiesListView = null;
    }

    /**
     * May come before or after the view exists; a shown list is refilled at once. The host hands
     * the same list again on every swap back from the map; that list already holds the pages this
     * fragment appended, so its own page links stay.
     */
    public void init(ArrayList<Property> properties, String currentUrl, String nextUrl, boolean isUniversitySearch, boolean isLocationSearch) {
        if (properties != this.properties) {
            this.currentUrl = currentUrl;
            this.nextUrl = nextUrl;
        }
        // Stored even when it is the same list, while the search flags are always updated.
        this.properties = properties;
        this.isUniversitySearch = isUniversitySearch;
        this.isLocationSearch = isLocationSearch;
        // Without a view, onCreateView shows the list once it is built.
        if (propertiesListView != null) {
            showProperties();
        }
    }

    private void showProperties() {
        // A new adapter per call, so the flags passed to init reach the rows.
        adapter = new PropertySearchResultsAdapter(getActivity(), properties, isUniversitySearch, isLocationSearch);
        propertiesListView.setAdapter(adapter);
    }

    /**
     * Asks for the next page (with the renter's token when signed in) and appends its results.
     * An empty or "null" next link means the last page is shown.
     */
    private void loadNextPage() {
        // getActivity is null once the fragment is detached, and both the token lookup and the
        // request queue need it.
        if (TextUtils.isEmpty(nextUrl) || "null".equals(nextUrl) || getActivity() == null) {
            return;
        }
        final String pageUrl = nextUrl;
        // Cleared while the request runs so further scroll callbacks return early instead of
        // fetching the same page.
        nextUrl = null;
        RefreshToken refreshToken = new RefreshToken(getActivity(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest pageRequest = new JsonObjectRequest(pageUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {
                                    JSONArray response = urlResponse.getJSONArray("results");
                                    // A JSON null link reads back as the string "null", which the
                                    // guard above treats as the end; a response with no "next"
                                    // throws, leaving nextUrl null so loading stops.
                                    nextUrl = urlResponse.getString("next");
                                    currentUrl = pageUrl;
                                    Gson gson = new GsonBuilder().create();
                                    // The insert range starts at the old size: with 20 rows and a
                                    // page of 10, rows 20 to 29 are reported as inserted.
                                    int start = properties.size();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        Property property = gson.fromJson(jsonObject.toString(), Property.class);
                                        // The rent range comes from the nested extra_details
                                        // object, not from the Gson mapping.
                                        property.setRentRange(jsonObject.getJSONObject("extra_details").getString("rent"));
                                        properties.add(property);
                                    }
                                    // The adapter is null if no view was ever created; the list is
                                    // still extended and shown later.
                                    if (adapter != null) {
                                        adapter.notifyItemRangeInserted(start, response.length());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The link is restored so the next scroll near the end retries the same
                        // page.
                        nextUrl = pageUrl;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // Without a token the page is requested with no Authorization header.
                        if (!TextUtils.isEmpty(token)) {
                            headers.put("Authorization", "Bearer " + token);
                        }
                        return headers;
                    }
                };
                // 25 s per try with one retry; Volley grows the retry's timeout to 50 s.
                int socketTimeout = 25000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                pageRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(pageRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
