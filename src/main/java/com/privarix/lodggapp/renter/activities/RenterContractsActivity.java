/*
 * Looks up the contract state of one property renter and shows it as a single line of text.
 * onCreate reads the id from the launching intent and calls loadStatus. loadStatus first runs
 * RefreshToken on the thread pool, and only when that task hands a token to its handler is the GET
 * built, with the token in its Authorization header, and queued on the shared Volley queue. The
 * reply's integer "status" picks the string shown.
 */
package com.privarix.lodggapp.renter.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.utils.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Renter's contract for a move-in, opened from a push. Extra "propertyRenterId". Shows where the
 * contract stands, in the words the renter's contract list uses.
 */
public class RenterContractsActivity extends AppCompatActivity {

    /**
     * -1 when the extra is missing; it goes into the request path unchanged.
     */
    private int propertyRenterId;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renter_contracts);
        FontHelper.applyFont(this, findViewById(R.id.renter_contracts_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.renter_contracts));
        message = (TextView) findViewById(R.id.message);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);
        loadStatus();
    }

    private void loadStatus() {
        final String url = "https://rentals.example/app/get-contracts-for-property-for-renter/" + propertyRenterId + "/";
        RefreshToken refreshToken = new RefreshToken(getApplicationContext());
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // With a null body and no method argument, Volley's JsonObjectRequest sends a GET.
                JsonObjectRequest statusRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // 0 means awaiting the owner's confirmation, and 1 and 5 both mean
                            // awaiting the owner's signature. Any other value leaves the text as
                            // it was, and a reply without an int "status" is only logged.
                            int status = response.getInt("status");
                            if (status == 0) {
                                message.setText(R.string.waiting_for_owner_confirm);
                            } else if (status == 1 || status == 5) {
                                message.setText(R.string.waiting_for_owner_sign);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // A failed request (network error, timeout or error status) is only logged;
                    // the screen keeps its layout text.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", "Error in fetching the contract status");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // token is the value RefreshToken handed to the handler, captured for this
                        // request.
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // 15 s for the first try and one retry; with backoff 1.0 Volley raises the retry's
                // timeout to 15000 + 15000 × 1.0 = 30000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(15000, 1, 1.0f);
                statusRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterContractsActivity.this).addToRequestQueue(statusRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
