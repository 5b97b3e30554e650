/*
 * Shows a move-in contract as formatted text built from an HTML template asset. onCreate reads ids
 * from the intent and picks one of two fetches: by notification id when contractId is present,
 * otherwise by property renter id. Both fetches get a token through RefreshToken, POST a one-field
 * JSON body, parse the reply's "data" object into moveInObject with Gson, and call loadContent,
 * which fills the template's placeholders from it. Errors are only logged or printed, and the
 * contract text stays as the layout set it.
 */
package com.privarix.lodggapp.owner.actvities;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.google.gson.Gson;
import com.privarix.lodggapp.AppBaseActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.utils.FontHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadSharedContractActivity extends AppBaseActivity {
    private TextView contractText, title;
    private MoveInObject moveInObject;
    /**
     * Each id takes -1 when its intent extra is missing.
     */
    private int contractId, renterId = -1, propertyId = -1, propertyRenterId;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_shared_contract);
        FontHelper.applyFont(this, findViewById(R.id.signing_layout), "Roboto_regular.ttf");
        contractId = getIntent().getIntExtra("contractId", -1);
        renterId = getIntent().getIntExtra("renterId", -1);
        propertyId = getIntent().getIntExtra("propertyId", -1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);
        contractText = (TextView) findViewById(R.id.contract);
        title = (TextView) findViewById(R.id.title);
        title.setText("Shared Contract");
        // -1 means the contractId extra is missing. Contract 12, for example, is fetched by
        // notification 12, while -1 falls back to propertyRenterId.
        if (contractId != -1)
            getMoveInObject();
        else getMoveInObjectFromRenter();

    }

    private void getMoveInObjectFromRenter() {
        final HashMap<String, String> params = new HashMap<>();
        // If that extra is also missing, -1 is sent as "-1", since all values are put in as
        // strings.
        params.put("property_renter_id", String.valueOf(propertyRenterId));
        final RefreshToken refreshToken = new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // formulate the request and handle the response.
                final JsonObjectRequest contractRequest = new JsonObjectRequest("https://api.example/app/get-pdf-data/",
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {

                                Gson gson = new Gson();
                                try {
                                    JSONObject data = urlResponse.getJSONObject("data");
                                    // moveInObject must be set before loadContent runs, because it
                                    // reads the object without a null check.
                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);

                                    loadContent();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logged; nothing is retried and no message is shown.
                        Log.d("Error", "Error in fetching properties");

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

                // 15000 ms initial timeout, with Volley's default retry count and backoff.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(ReadSharedContractActivity.this).addToRequestQueue(contractRequest);

            }
        });

        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getMoveInObject() {
        final HashMap<String, String> params = new HashMap<>();
        // The contract id is sent under the name notification_id.
        params.put("notification_id", String.valueOf(contractId));
        final RefreshToken refreshToken = new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // formulate the request and handle the response.
                final JsonObjectRequest contractRequest = new JsonObjectRequest("https://api.example/app/get-contract-data/",
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {

                                Gson gson = new Gson();
                                try {
                                    JSONObject data = urlResponse.getJSONObject("data");
                                    // Parsed the same way as the renter path, so both endpoints
                                    // must return the same "data" shape.
                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);

                                    loadContent();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", "Error in fetching properties");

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

                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(ReadSharedContractActivity.this).addToRequestQueue(contractRequest);

            }
        });

        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // fills the contract template placeholders with the move-in data
    private void loadContent() {
        // Any failure here, such as a missing asset or a null field in moveInObject, ends in the
        // catch and leaves the text unchanged.
        try {
            InputStream is = getAssets().open("owner_contract_initial.html");

            // available() is taken as the asset's full size, and the buffer is filled by a single
            // read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            // Decoded with the platform default charset.
            String str = new String(buffer);
            // Each replaceAll treats the placeholder as a case-sensitive regex and replaces every
            // match, including matches inside values inserted by earlier lines. Upper-cased values
            // cannot match these lowercase patterns, but values such as the address can, and a "$"
            // or backslash in a value is read as a group reference or escape.
            str = str.replaceAll("owner_name", moveInObject.getOwnerName().toUpperCase());
            str = str.replaceAll("renter_name", moveInObject.getRenterName().toUpperCase());
            str = str.replaceAll("start_date", moveInObject.getStartDate());
            str = str.replaceAll("street", moveInObject.getAddress());
            str = str.replaceAll("city", moveInObject.getCity().toUpperCase());
            str = str.replaceAll("zip", moveInObject.getZipCode());
            str = str.replaceAll("s_tate", moveInObject.getState());
            str = str.replaceAll("r_ooms", String.valueOf(moveInObject.getRooms()));
            str = str.replaceAll("room_labels", moveInObject.getRoomLabels());
            str = str.replaceAll("end_date", moveInObject.getEndDate());
            // The cast truncates; for example, rent 1250.75 is printed as 1250.
            str = str.replaceAll("monthly_rent", String.valueOf((int) moveInObject.getRent()));
            str = str.replaceAll("late_fee", String.valueOf((int) moveInObject.getLateFee()));
            str = str.replaceAll("security_deposit", String.valueOf((int) moveInObject.getSecurityDeposit()));
            str = str.replaceAll("first_month_rent", String.valueOf((int) moveInObject.getFirstMonthRent()));
            str = str.replaceAll("county", moveInObject.getCounty().toUpperCase());
            String pets;
            if (moveInObject.isPetsAllowed())
                pets = "Yes";
            else
                pets = "No";

            // Inserts "YES" or "NO".
            str = str.replaceAll("p_ets", pets.toUpperCase());
            // Html.fromHtml turns the filled template's tags into styled text for the TextView.
            contractText.setText(Html.fromHtml(str));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
