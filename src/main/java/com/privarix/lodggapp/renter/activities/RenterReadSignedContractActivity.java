/*
 * Loads a signed rental contract from the server and renders it as text, with a menu item to
 * download the signed PDF. onCreate reads ids from the launching intent and picks one of two fetch
 * methods. Each fetch first refreshes the auth token, then posts a Volley JSON request whose
 * response replaces propertyRenterId and fills moveInObject. loadContent then merges those values
 * into a bundled HTML template. A logout broadcast finishes the screen; the receiver is registered
 * system-wide for the activity's lifetime and locally while resumed.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterAppBaseActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.base.asynctasks.DownloadTask;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.utils.AppUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenterReadSignedContractActivity extends RenterAppBaseActivity {

    /**
     * One receiver instance serves both the system registration in onCreate and the
     * LocalBroadcastManager registration in onResume.
     */
    private BroadcastReceiver logoutBroadcastReceiver;
    private TextView contractText;
    /**
     * The intent-derived ids default to -1 when the extra is absent, matching the getIntExtra
     * defaults below.
     */
    private int renterId = -1;
    private int propertyId = -1;
    /**
     * Starts as the intent value but is overwritten by the response "id", so the download URL uses
     * the server's id once a fetch succeeds.
     */
    private int propertyRenterId;
    private int contractId;
    /**
     * Null until a fetch succeeds; loadContent is only called after it is assigned.
     */
    private MoveInObject moveInObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lollipop and later tint the status bar; older versions drop the title and go fullscreen,
        // and requestWindowFeature must run before setContentView below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryRenter, null));
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_renter_read_signed_contract);

        FontHelper.applyFont(this, findViewById(R.id.signing_layout), "Roboto_regular.ttf");

        contractId = getIntent().getIntExtra("contractId", -1);
        renterId = getIntent().getIntExtra("renterId", -1);
        propertyId = getIntent().getIntExtra("propertyId", -1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);
        contractText = (TextView) findViewById(R.id.contract);
        TextView title = (TextView) findViewById(R.id.title);

        title.setText("Contract");

        // The branch picks the endpoint: contractId 12 posts {"notification_id":"12"} to
        // get-contract-data, while a missing contractId posts property_renter_id to get-pdf-data,
        // which sends "-1" if that extra was also absent.
        if (contractId != -1) {
            getMoveInObject();
        } else {
            getMoveInObjectFromRenter();
        }

        // Any broadcast with the logout action closes this screen.
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.package.ACTION_LOGOUT".equals(intent.getAction())) {
                    finish();
                }
            }
        };

        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    /**
     * Fetches contract data keyed by the property-renter link instead of a notification id;
     * otherwise the flow matches getMoveInObject.
     */
    private void getMoveInObjectFromRenter() {

        // Values are strings, so the JSON body carries the id as text, not as a number.
        final HashMap<String, String> params = new HashMap<>();
        params.put("property_renter_id", String.valueOf(propertyRenterId));
        RefreshToken refreshToken = new RefreshToken(this);

        // The request is built only inside the token callback, so the Authorization header always
        // uses the refreshed token.
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                JsonObjectRequest contractRequest = new JsonObjectRequest(
                        "https://rental-service.example/app/get-pdf-data/",
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Gson gson = new Gson();

                                try {
                                    // Replacing the id here makes the later PDF download point at
                                    // the record the server returned.
                                    propertyRenterId = response.getInt("id");
                                    JSONObject data = response.getJSONObject("data");
                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);

                                    loadContent();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP failures are only logged; the screen stays blank
                                // and nothing retries after the policy is used up.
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

                // 15 s per attempt, with Volley's default retry count and backoff multiplier.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(RenterReadSignedContractActivity.this).addToRequestQueue(contractRequest);

            }
        });

        // The thread-pool executor lets the token refresh run alongside other AsyncTasks instead
        // of queuing behind them.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches contract data by the notification id passed as contractId, then renders it through
     * loadContent.
     */
    private void getMoveInObject() {

        final HashMap<String, String> params = new HashMap<>();
        params.put("notification_id", String.valueOf(contractId));
        RefreshToken refreshToken = new RefreshToken(this);

        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                JsonObjectRequest contractRequest = new JsonObjectRequest(
                        "https://rental-service.example/app/get-contract-data/",
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Gson gson = new Gson();

                                try {
                                    propertyRenterId = response.getInt("id");
                                    JSONObject data = response.getJSONObject("data");
                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);

                                    loadContent();

                                } catch (JSONException e) {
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
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(RenterReadSignedContractActivity.this).addToRequestQueue(contractRequest);

            }
        });

        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread from the Volley response callback and fills the asset template's
     * placeholder words with moveInObject fields.
     */
    private void loadContent() {
        try {

            String string;
            InputStream is;

            is = getAssets().open("owner_contract_final.html");
            // The whole asset is read into one buffer sized by available(), then decoded with the
            // default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            string = new String(buffer);

            // Each replaceAll scans the whole text, including values inserted by earlier calls, so
            // the order of these steps matters. The values are regex replacement strings, so a "$"
            // or "\" in them is read as a group reference or escape.
            string = string.replaceAll("owner_name", moveInObject.getOwnerName().toUpperCase());
            string = string.replaceAll("renter_name", moveInObject.getRenterName().toUpperCase());
            string = string.replaceAll("start_date", moveInObject.getStartDate());
            string = string.replaceAll("street", moveInObject.getAddress());
            string = string.replaceAll("city", moveInObject.getCity().toUpperCase());
            string = string.replaceAll("zip", moveInObject.getZipCode());
            string = string.replaceAll("s_tate", moveInObject.getState());
            // Numeric room count is converted to text before substitution.
            string = string.replaceAll("r_ooms", String.valueOf(moveInObject.getRooms()));
            string = string.replaceAll("room_labels", moveInObject.getRoomLabels());
            string = string.replaceAll("end_date", moveInObject.getEndDate());
            // Amounts keep their cents, so 1250.75 shows as 1250.75 and 1250.0 as 1250.
            string = string.replaceAll("monthly_rent", AppUtils.amountText(moveInObject.getRent()));
            string = string.replaceAll("late_fee", AppUtils.amountText(moveInObject.getLateFee()));
            string = string.replaceAll("security_deposit", AppUtils.amountText(moveInObject.getSecurityDeposit()));
            string = string.replaceAll("first_month_rent", AppUtils.amountText(moveInObject.getFirstMonthRent()));
            string = string.replaceAll("county", moveInObject.getCounty().toUpperCase());
            string = string.replaceAll("owner_full_name", moveInObject.getOwnerSign().toUpperCase());
            string = string.replaceAll("date_signed_owner", moveInObject.getSignedDate().toUpperCase());
            string = string.replaceAll("renter_full_name", moveInObject.getRenterSign().toUpperCase());
            string = string.replaceAll("date_signed_renter", moveInObject.getRenterSignedDate().toUpperCase());

            // The boolean becomes "YES" or "NO" after the toUpperCase below.
            String isPetsAllowed = moveInObject.isPetsAllowed() ? "Yes" : "No";
            string = string.replaceAll("p_ets", isPetsAllowed.toUpperCase());
            // Html.fromHtml turns the template's markup into styled text for the TextView.
            contractText.setText(Html.fromHtml(string));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the download menu visible.
        getMenuInflater().inflate(R.menu.download_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;

        switch (item.getItemId()) {
            case R.id.menu_item_download:
                // With propertyRenterId 42 the URL ends in contract_42_renter_signed.pdf; before a
                // fetch succeeds the intent value, possibly -1, is used.
                String url = "https://rental-service.example/static/contracts/contract_" + propertyRenterId  + "_renter_signed.pdf";
                // The download runs in its own task, so the menu handler returns at once.
                new DownloadTask(this, url).execute();
                toReturn = true;
                break;
            default:
                // Other items, such as home navigation, fall through to the base activity.
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local registration is paired with the unregister in onPause, so it is active only while
        // the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver,
                new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    protected void onPause() {
        if( logoutBroadcastReceiver != null ) {
            // The null check guards the local unregister; the system registration from onCreate
            // stays until onDestroy.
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
