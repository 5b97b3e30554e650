/*
 * Shows the renter's saved payment cards in a vertical list that loads once on opening and again
 * on each swipe-to-refresh. Both loads go through getCreditCardRequest, which first gets an access
 * token on a background executor and only then queues an authenticated JSON request. The
 * response's results array is parsed into Card objects and appended to the cards list that the
 * adapter shares. The floating button replaces this screen with the card entry screen. A logout
 * broadcast closes the activity; its receiver is registered with the system in onCreate and with
 * the local broadcast manager between onResume and onPause.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.CreditCardActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterAppBaseActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.renters.CreditCardListAdapter;
import com.privarix.lodggapp.models.Card;
import com.privarix.lodggapp.utils.FontHelper;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardsDisplayActivity extends RenterAppBaseActivity {

    private Toolbar toolbar;
    private TextView title;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton addCreditCard;
    private RecyclerView crediCardListView;
    private CreditCardListAdapter adapter;
    /**
     * The adapter is given this same list instance, so fetches change it in place and the adapter
     * only needs a change notification; only the refresh listener empties it.
     */
    private ArrayList<Card> cards = new ArrayList<>();
    /**
     * Reset to the fixed endpoint on every fetch and read by the request that is built once the
     * token arrives.
     */
    private String nextUrl;
    private BroadcastReceiver logoutBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the status bar is tinted with the renter dark primary color; older
        // versions hide the title and run fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.renterPrimaryDark, null));
        } else {
            // requestWindowFeature has to be called before setContentView, so this branch must
            // stay ahead of it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_credit_cards_display);

        // Hides the Intercom launcher on this screen; onResume hides it again and onPause shows it
        // when leaving.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);

        FontHelper.applyFont(this, findViewById(R.id.credit_cards_layout), "Roboto_regular.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.credit_cards));
        addCreditCard = (FloatingActionButton) findViewById(R.id.fab_add_card);
        addCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditCardsDisplayActivity.this, CreditCardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                // The list finishes itself, so it is not left behind the card entry screen on the
                // back stack.
                finish();
            }
        });


        crediCardListView = (RecyclerView) findViewById(R.id.credit_cards_list);
        adapter = new CreditCardListAdapter(cards, this);
        crediCardListView.setLayoutManager(new LinearLayoutManager(this));
        crediCardListView.setAdapter(adapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red_60, R.color.fab_orange);
        // Posting runs this after the view is attached, a common way to make the refresh indicator
        // show on first load; the first fetch starts from the same runnable.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getCreditCardRequest();

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first is needed because the response handler appends to cards; without
                // it, a refresh would list every card twice.
                cards.clear();
                adapter.notifyDataSetChanged();
                getCreditCardRequest();
            }
        });

        //For logout broadcast
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //perform finish on all activities as user is logging out
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        // System-wide registration that lasts until onDestroy, separate from the local-broadcast
        // registration made in onResume.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }


    /**
     * Fetches in two asynchronous steps: RefreshToken runs on the thread pool and hands a token to
     * onPostExecute, which builds and queues the Volley request, and the results are then appended
     * to cards before the spinner stops. Callers clear cards first when they want a fresh list.
     */
    private void getCreditCardRequest() {
        //Fetch credit cards
        nextUrl = "https://rentals.example/app/get-cards-for-renter/";
        RefreshToken getTokenTask = new RefreshToken(getApplicationContext(), true);
        getTokenTask.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest cardsRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            // Only the results array is read. Each element is turned back into a
                            // string and mapped onto Card by Gson.
                            JSONArray response = urlResponse.getJSONArray("results");
                            Gson gson = new GsonBuilder().create();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Card card = gson.fromJson(jsonObject.toString(), Card.class);
                                cards.add(card);
                            }

                            // Gives the adapter the same list again before notifying it, then
                            // stops the spinner.
                            adapter.setRequests(cards);
                            adapter.notifyDataSetChanged();
                            mSwipeRefreshLayout.setRefreshing(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only stops the spinner and logs, so the list keeps what
                        // it held, which after a pull-to-refresh is nothing.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> header = new HashMap<String, String>();
                        header.put("Content-Type", "application/json; charset=utf-8");
                        header.put("Authorization", "Bearer " + token);
                        return header;
                    }
                };

                // Each attempt waits up to 15000 ms (15 s); the retry count and backoff use
                // Volley's defaults.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                cardsRequest.setRetryPolicy(policy);
                // Volley delivers listener callbacks on the main thread, so the adapter and
                // spinner are updated from there.
                VolleySingleton.getInstance(CreditCardsDisplayActivity.this).addToRequestQueue(cardsRequest);
            }
        });
        // executeOnExecutor lets the token task run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        // Paired with the unregister in onPause, so local logout broadcasts reach this screen only
        // while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    protected void onPause() {
        // Makes the launcher visible again for the screen that comes next.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        if (logoutBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the system registration made in onCreate.
        unregisterReceiver(logoutBroadcastReceiver);
        super.onDestroy();
    }
}
