/*
 * Shows the renter's match list in a RecyclerView wrapped in a pull-to-refresh layout. The
 * fragment and its adapter share one matches list: onCreateView builds the views, posts the first
 * load, and wires refresh to clear the list and load again. Each load first runs a RefreshToken
 * task, and only that task's handler queues the Volley request, so the bearer token is always the
 * one the task delivered. The response handler turns each entry of results into a RenterMatch with
 * Gson, appends it, redraws the list and stops the spinner.
 */
package com.privarix.lodggapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.renters.RenterMatchesListAdapter;
import com.privarix.lodggapp.models.RenterMatch;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the current renter's matches, or with the "likedRenters" argument only the bookmarked ones.
 * Loads once when the view is created and again on every swipe-to-refresh, appending server
 * results to matches.
 */
public class RenterMatchListFragment extends Fragment {

    private RecyclerView matchesListView;
    private RenterMatchesListAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean likedRenters;

    /**
     * The adapter is built with this same instance and later handed it back, so appending here and
     * then notifying the adapter is enough to update the rows.
     */
    private ArrayList<RenterMatch> matches = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_matches_list, container, false);

        FontHelper.applyFont(getActivity(), v.findViewById(R.id.matches_layout), "Roboto_regular.ttf");

        matchesListView = (RecyclerView) v.findViewById(R.id.matches_list);
        // False when the fragment has no arguments or the key is absent; the flag picks both the
        // adapter mode and the bookmarked query below.
        likedRenters = getArguments() != null && getArguments().getBoolean("likedRenters");
        adapter = new RenterMatchesListAdapter(matches, getContext(), likedRenters);
        matchesListView.setLayoutManager(new LinearLayoutManager(getContext()));
        matchesListView.setAdapter(adapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);
        // Posting defers the spinner and the first request until after onCreateView has returned
        // and the layout is attached to the view tree.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getRenterMatches();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Must be cleared before fetching because onResponse only appends; without this
                // each refresh would duplicate every match. The adapter is told at once, so the
                // list never shows rows the data no longer has.
                matches.clear();
                adapter.notifyDataSetChanged();
                getRenterMatches();
            }
        });
        return v;
    }

    private void getRenterMatches() {
        RefreshToken refreshToken = new RefreshToken(getContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // The query string is added only for bookmarked lists, so likedRenters true gives
                // get-matches-for-renter/?bookmarked=1.
                JsonObjectRequest matchesRequest = new JsonObjectRequest("https://rentals.example/app/get-matches-for-renter/"
                        + (likedRenters ? "?bookmarked=1" : ""), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {
                                    // A missing results key, or an element that is not an object,
                                    // throws into the catch below. That skips the adapter update
                                    // and leaves the spinner running, and any rows added before
                                    // the failure stay in matches.
                                    JSONArray response = urlResponse.getJSONArray("results");
                                    Gson gson = new GsonBuilder().create();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // Each element is turned back into text and parsed by
                                        // Gson, so field mapping follows RenterMatch's field names
                                        // and any SerializedName annotations.
                                        RenterMatch renterMatch = gson.fromJson(jsonObject.toString(), RenterMatch.class);
                                        matches.add(renterMatch);
                                    }
                                    adapter.setRenterMatches(matches);
                                    adapter.notifyDataSetChanged();

                                    mSwipeRefreshLayout.setRefreshing(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only stops the spinner and logs; matches is left as it was, so after a
                        // refresh that cleared it the list stays empty.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Log.d("class", "Error in fetching properties");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The token is the one passed to this handler, captured as final so the
                        // anonymous request can read it when Volley asks for headers.
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                // One retry with a backoff multiplier of 1 doubles the timeout for the retry:
                // 15000 ms first, then 15000 + 15000 × 1 = 30000 ms. A request can therefore wait
                // about 45 seconds before onErrorResponse runs.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                matchesRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(getContext()).addToRequestQueue(matchesRequest);
            }
        });
        // The pool executor lets this token task run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
