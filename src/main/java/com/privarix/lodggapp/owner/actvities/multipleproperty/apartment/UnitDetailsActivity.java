/*
 * Shows one owner apartment's header details and a paged list of its units. onCreate reads the
 * apartment from the intent, builds the first page URL from its id, wires the scroll listener and
 * adapter, fills the header, then fetches the first page. Each fetch runs RefreshToken on a thread
 * pool, and its handler sends an authorized Volley request for nextUrl. The reply's "results" are
 * appended to the shared unitRequests list, and its "next" link replaces nextUrl. Scrolling
 * fetches again only while nextUrl still holds a real link.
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
import android.view.WindowManager;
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
import com.privarix.lodggapp.adapters.owners.UnitDetailListAdapter;
import com.privarix.lodggapp.models.OwnerApartment;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitDetailsActivity extends AppBaseActivity {

    /**
     * Read from the "property" intent extra; the first URL and the header views both dereference
     * it, so a caller that omits the extra crashes onCreate.
     */
    private OwnerApartment apartment;
    /**
     * Grows across pages and is never cleared; the adapter is handed this same list after each
     * page.
     */
    private ArrayList<Unit> unitRequests = new ArrayList<>();
    private UnitDetailListAdapter adapter;
    /**
     * URL of the next page to fetch; starts at the first page and is overwritten with each reply's
     * "next" field.
     */
    private String nextUrl;
    private ImageView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_details);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode (
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        FontHelper.applyFont(this, findViewById(R.id.activity_unit), "Roboto_regular.ttf");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.my_listings));

        loader = (ImageView) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.loader_new).into(loader);

        getIntent().getBooleanExtra("pending", false);
        apartment = (OwnerApartment) getIntent().getSerializableExtra("property");

        // Page one is keyed by the apartment id; later pages follow the server's links rather than
        // a page number.
        nextUrl = "https://api.rentals.example/app/get-units-for-apartment/" + apartment.getId();


        final RecyclerView unitListView = (RecyclerView) findViewById(R.id.units_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The page number the listener passes is ignored downstream, because paging follows
        // nextUrl instead.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };
        unitListView.addOnScrollListener(scrollListener);

        adapter = new UnitDetailListAdapter(unitRequests, this);
        unitListView.setLayoutManager(layoutManager);
        unitListView.setAdapter(adapter);
        setViews();
        getUnitDetails();

    }


    public void loadNextDataFromApi(int page) {
        // A JSON null "next" is read back by Android's org.json getString as the text "null", so
        // both checks are needed to stop paging after the last page.
        if(!TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl)) {
            getUnitDetails();
        }
    }

    private void setViews() {
        ImageView imageView = (ImageView) findViewById(R.id.property_pic);
        Glide.with(this).load(apartment.getImage()).transform(new CircleTransform(this))
                .into(imageView);


        TextView street = (TextView) findViewById(R.id.street);
        street.setText(apartment.getStreet());

        TextView city = (TextView) findViewById(R.id.city);
        city.setText(apartment.getCity() + ", " + apartment.getState() + " " + apartment.getZip());


        // Both count fields are filled from the apartment and disabled, so they stay read-only.
        EditText et = (EditText) findViewById(R.id.units_number);
        et.setText(String.valueOf(apartment.getTotalUnits()));
        et.setEnabled(false);


        EditText fp = (EditText) findViewById(R.id.floorplans_number);
        fp.setText(String.valueOf(apartment.getUnits()));
        fp.setEnabled(false);

    }


    private void getUnitDetails() {
        RefreshToken refreshToken = new RefreshToken(getApplicationContext());
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // With a null body Volley sends a GET; nextUrl is read when the token arrives, not
                // when the fetch was requested.
                JsonObjectRequest unitsRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            JSONArray response = urlResponse.getJSONArray("results");

                            Gson gson = new GsonBuilder().create();
                            // A missing "next" key throws here, before any item of this page is
                            // added, and the loader stays visible.
                            nextUrl = urlResponse.getString("next");

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Unit unit = gson.fromJson(jsonObject.toString(),Unit.class);
                                // Items are appended, so after two pages of 10 results the list
                                // holds 20 units.
                                unitRequests.add(unit);
                            }
                            loader.setVisibility(View.GONE);
                            adapter.setRequests(unitRequests);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the loader keeps spinning and nextUrl is left
                        // unchanged, so a later scroll can retry the same page.
                        Log.d(getLocalClassName(),"Error in fetching properties");
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The token comes from the RefreshToken handler, so each request carries
                        // the value current at send time.
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                int socketTimeout = 15000;
                // A 15000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry
                // also waits 15000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                unitsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(unitsRequest);
            }
        });
        // THREAD_POOL_EXECUTOR runs the token task alongside other AsyncTasks instead of queueing
        // it on the serial default executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
