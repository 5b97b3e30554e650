/*
 * Shows the owner's payment screen. On creation it gets a bearer token through RefreshToken, then
 * asks the server whether the owner already has Stripe credentials, and stores the answer in
 * stripeAccount. The button opens OwnerStripeActivity and passes that flag, which decides which
 * Stripe page is loaded there. A logout broadcast closes the screen: the same receiver is
 * registered globally in onCreate and with LocalBroadcastManager between onResume and onPause, so
 * either kind of ACTION_LOGOUT broadcast finishes it.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privarix.lodggapp.AppBaseActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerPaymentActivity extends AppBaseActivity {
    private BroadcastReceiver logoutBroadcastReceiver;
    private Button stripe;
    /**
     * Starts false and can only become true, when the server's boolean "message" is true; a failed
     * or false check leaves it false.
     */
    private boolean stripeAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_payment);
        stripe = (Button) findViewById(R.id.stripe);
        checkIfStripeAccountExists();
        stripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OwnerPaymentActivity.this, OwnerStripeActivity.class);
                // The flag is read when the button is clicked, so a click before the check's
                // response arrives passes false.
                intent.putExtra("stripeAccount", stripeAccount);
                startActivity(intent);
            }
        });
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The action is checked again because this one receiver receives both the global
                // and the local registrations.
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));

    }

    /**
     * Runs the token task first. Only in its onPostExecute callback, where the token exists, is
     * the POST built and queued, so the Authorization header always carries that token.
     */
    private void checkIfStripeAccountExists() {
        final RefreshToken refreshToken = new RefreshToken(this, true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // formulate the request and handle the response.
                final JsonObjectRequest stripeCredsRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/app/check-owner-stripe-creds/", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // A missing or non-boolean "message" throws JSONException,
                                    // which is only printed and leaves stripeAccount unchanged.
                                    if(response.getBoolean("message"))
                                        stripeAccount = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network and HTTP errors only show a toast; the flag stays false.
                        Toast.makeText(OwnerPaymentActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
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

                // 15000 ms is the initial socket timeout per attempt; the retry count and backoff
                // multiplier stay at Volley's defaults.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stripeCredsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(OwnerPaymentActivity.this).addToRequestQueue(stripeCredsRequest);

            }
        });

        // Runs on the thread pool rather than AsyncTask's serial default executor, so this token
        // task does not queue behind other AsyncTasks.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the local registration exists only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver,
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
