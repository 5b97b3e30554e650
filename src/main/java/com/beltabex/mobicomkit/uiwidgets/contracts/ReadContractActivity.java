/*
 * Displays a signed lease contract fetched from the server. onCreate reads the contract, renter
 * and property ids from the intent and picks one of two loaders: with a contract id it calls
 * get-contract-data by notification id, otherwise get-pdf-data by renter and property id. Each
 * loader first runs RefreshToken on the thread pool, and only in its handler builds the authorised
 * Volley request, so the token is in hand before the call. A successful reply's data object is
 * parsed by Gson into moveInObject, and loadContent fills the final HTML template, with both
 * signatures and their dates, into the text view.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privarix.lodggapp.utils.FontHelper;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.utils.AppUtils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadContractActivity extends AppCompatActivity {

    private TextView title;
    private TextView contractText;
    private ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    private int contractId;
    /**
     * Stays -1 when the intent lacks the extra; it is then still sent to the server as "-1".
     */
    private int renterId = -1;
    private int propertyId = -1;
    private MoveInObject moveInObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_contract);
        FontHelper.applyFont(this, findViewById(R.id.signing_layout), "Roboto_regular.ttf");

        // -1 is the sentinel for no contract id and selects the renter-based lookup below.
        contractId = getIntent().getIntExtra("contractId", -1);
        renterId = getIntent().getIntExtra("renterId", -1);
        propertyId = getIntent().getIntExtra("propertyId", -1);

        contractText = findViewById(R.id.contract);

        // Exactly one loader runs. For example, contractId 42 calls get-contract-data with
        // notification_id "42", while a missing contractId calls get-pdf-data with user_id and
        // property_id.
        if(contractId != -1)
            getMoveInObject();
        else
            getMoveInObjectFromRenter();
    }

    /**
     * Looks up the move-in data by renter and property. Both ids go into the body as strings, so
     * missing extras become "-1".
     */
    private void getMoveInObjectFromRenter() {

        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(renterId));
        params.put("property_id", String.valueOf(propertyId));

        RefreshToken refreshToken = new RefreshToken(this);
        // The request is built only inside the token handler, so it carries the refreshed token.
        // The task itself is started last, after the handler is attached.
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                String WEB_URL = "https://lease-app.example/app/get-pdf-data/";

                // A non-null JSON body makes this Volley constructor send a POST, with the params
                // map serialized as the JSON body.
                JsonObjectRequest contractRequest = new JsonObjectRequest(WEB_URL,
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                Gson gson = new Gson();
                                try {
                                    // A reply without a data object throws JSONException, which is
                                    // printed and leaves the contract empty.
                                    JSONObject data = urlResponse.getJSONObject("data");

                                    // Gson maps the data fields onto a new MoveInObject, which
                                    // replaces the field before loadContent reads it.
                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);
                                    loadContent();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures are only logged; the contract text
                                // stays empty and no retry happens beyond the retry policy.
                                Log.d("Error", "Error in fetching properties");
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                // DEFAULT_MAX_RETRIES is 1 and DEFAULT_BACKOFF_MULT is 1. An attempt that times
                // out after 15000 ms is therefore retried once with a 15000 + 15000 × 1 = 30000 ms
                // timeout.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);

                // Queued asynchronously; a successful reply reaches onResponse, which calls
                // loadContent.
                VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(contractRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as getMoveInObjectFromRenter, but keyed by the contract id, sent as
     * notification_id to get-contract-data.
     */
    private void getMoveInObject() {

        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("notification_id", String.valueOf(contractId));

        RefreshToken refreshToken = new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                String WEB_URL = "https://lease-app.example/app/get-contract-data/";

                JsonObjectRequest contractRequest = new JsonObjectRequest(WEB_URL,
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                Gson gson = new Gson();
                                try {
                                    JSONObject data = urlResponse.getJSONObject("data");

                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);
                                    loadContent();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", "Error in fetching properties");
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(contractRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the final template, with the rooms and both signatures and their dates.
     */
    private void loadContent() {
        try {
            // Unlike the initial template used by the fragment and the shared view, this template
            // also holds placeholders for both signatures and their signing dates.
            InputStream ims = getAssets().open("owner_contract_final.html");

            int size = ims.available();
            byte[] buffer = new byte[size];

            ims.read(buffer);
            ims.close();

            // Decoded with the platform default charset. A missing asset, a short read or a null
            // field all end in the catch below, and the view stays blank.
            String html = new String(buffer);

            // Fill the contract template placeholders with the move-in details
            html = html.replaceAll("owner_name", moveInObject.getOwnerName().toUpperCase());
            html = html.replaceAll("renter_name", moveInObject.getRenterName().toUpperCase());
            html = html.replaceAll("start_date", moveInObject.getStartDate());
            html = html.replaceAll("street", moveInObject.getAddress());
            html = html.replaceAll("city", moveInObject.getCity().toUpperCase());
            html = html.replaceAll("zip", moveInObject.getZipCode());
            html = html.replaceAll("s_tate", moveInObject.getState());
            html = html.replaceAll("r_ooms", String.valueOf(moveInObject.getRooms()));
            html = html.replaceAll("room_labels", moveInObject.getRoomLabels());
            html = html.replaceAll("end_date", moveInObject.getEndDate());
            // Amounts keep their cents, so 1250.75 shows as 1250.75 and 1250.0 as 1250.
            html = html.replaceAll("monthly_rent", AppUtils.amountText(moveInObject.getRent()));
            html = html.replaceAll("late_fee", AppUtils.amountText(moveInObject.getLateFee()));
            html = html.replaceAll("security_deposit", AppUtils.amountText(moveInObject.getSecurityDeposit()));
            html = html.replaceAll("first_month_rent", AppUtils.amountText(moveInObject.getFirstMonthRent()));
            html = html.replaceAll("county", moveInObject.getCounty().toUpperCase());
            // Signature names and dates are upper-cased like the other names; a null in any of
            // them throws, and nothing is shown.
            html = html.replaceAll("owner_full_name", moveInObject.getOwnerSign().toUpperCase());
            html = html.replaceAll("date_signed_owner", moveInObject.getSignedDate().toUpperCase());
            html = html.replaceAll("renter_full_name", moveInObject.getRenterSign().toUpperCase());
            html = html.replaceAll("date_signed_renter", moveInObject.getRenterSignedDate().toUpperCase());

            // Rendered as YES or NO after upper-casing.
            String pets = moveInObject.isPetsAllowed() ? "Yes":"No";
            html = html.replaceAll("p_ets", pets.toUpperCase());

            contractText.setText(Html.fromHtml(html));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
