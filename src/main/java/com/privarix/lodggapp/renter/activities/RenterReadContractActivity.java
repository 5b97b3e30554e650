/*
 * Shows a renter's signed contract as formatted text and offers its PDF for download. onCreate
 * chooses one of two lookups from the intent extras: by contract notification id or by
 * property-renter id. Each lookup obtains a token, posts the id to its endpoint and, on success,
 * stores the returned id in propertyRenterId and the parsed data in moveInObject before calling
 * loadContent. loadContent fills an HTML template from the app assets with those fields and
 * renders it. The download menu item builds the PDF address from propertyRenterId, so it uses the
 * server's id only after a lookup has finished.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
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

public class RenterReadContractActivity extends RenterAppBaseActivity {

    private int renterId = -1;
    private int propertyId = -1;
    /**
     * Starts as the propertyRenterId extra, or -1 if that extra is absent. The renter lookup sends
     * it, and a response from either lookup overwrites it with the server's id.
     */
    private int propertyRenterId;
    /**
     * The contractId extra, used as a notification id; -1 means it is absent and makes onCreate
     * look the contract up by propertyRenterId instead.
     */
    private int contractId;
    public SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private String url;
    private Button downLoad;
    private TextView title;
    private TextView contractText;
    /**
     * Set only by a successful lookup response. loadContent is only called right after it is set.
     */
    private MoveInObject moveInObject;
    private BroadcastReceiver logoutBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, the flag lets setStatusBarColor take effect. Older versions go
        // fullscreen with no title bar, which must be requested before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryRenter, null));
        }
        else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_read_signed_contract);
        FontHelper.applyFont(this, findViewById(R.id.signing_layout), "Roboto_regular.ttf");
        contractId = getIntent().getIntExtra("contractId", -1);
        renterId = getIntent().getIntExtra("renterId", -1);
        propertyId = getIntent().getIntExtra("propertyId", -1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);
        contractText = (TextView) findViewById(R.id.contract);
        title = (TextView) findViewById(R.id.title);
        title.setText("Contract");
        // A contractId extra takes precedence. Without one, the lookup uses propertyRenterId,
        // which is sent as -1 if that extra is missing too.
        if (contractId != -1)
            getMoveInObject();
        else
            getMoveInObjectFromRenter();

        // Finishes the screen on the logout action, whichever of the two registrations delivers
        // it.
        logoutBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.package.ACTION_LOGOUT".equals(action)) {
                    finish();
                }
            }
        };
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    /**
     * Looks the contract up by property-renter id. With a non-null JSON body, JsonObjectRequest
     * sends a POST. The body is built from a string map, so an id of 42 travels as "42".
     */
    private void getMoveInObjectFromRenter() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("property_renter_id", String.valueOf(propertyRenterId));

        final RefreshToken refreshToken = new RefreshToken(this) ;
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest contractRequest = new JsonObjectRequest("https://rentals.example/app/get-pdf-data/", new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                Gson gson = new Gson();
                                try {
                                    // Replaces the intent's id with the server's id. Both keys
                                    // read here are required; if either is missing, the contract
                                    // is not rendered.
                                    propertyRenterId = urlResponse.getInt("id");
                                    JSONObject data = urlResponse.getJSONObject("data");
                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);
                                    loadContent();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only logged, and the contract text is not filled in.
                        Log.d("Error", "Error in fetching properties");
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                // One retry with multiplier 1: Volley waits 15000 ms and then 30000 ms for the
                // retry.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                contractRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterReadContractActivity.this).addToRequestQueue(contractRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as getMoveInObjectFromRenter, but keyed by the contract notification id and posted
     * to the contract-data endpoint. Its response is handled the same way.
     */
    private void getMoveInObject() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("notification_id", String.valueOf(contractId));

        final RefreshToken refreshToken = new RefreshToken(this) ;
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest contractRequest = new JsonObjectRequest("https://rentals.example/app/get-contract-data/", new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                Gson gson = new Gson();
                                try {
                                    propertyRenterId = urlResponse.getInt("id");
                                    JSONObject data = urlResponse.getJSONObject("data");
                                    moveInObject = gson.fromJson(data.toString(), MoveInObject.class);
                                    loadContent();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", "Error in fetching properties");
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                contractRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterReadContractActivity.this).addToRequestQueue(contractRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadContent() {
        try {
            // Reads the whole template in a single read into a buffer sized by available(), then
            // decodes it with the platform default charset, which is UTF-8 on Android.
            InputStream is = getAssets().open("renter_contract_final.html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str = new String(buffer);
            // replaceAll treats each token as a regular expression and replaces every occurrence
            // anywhere in the text, including inside longer words. The passes run in order over
            // the already filled text, so each later pass also scans the values inserted by
            // earlier ones.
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
            // Amounts keep their cents, so 1250.75 shows as 1250.75 and 1250.0 as 1250.
            str = str.replaceAll("monthly_rent", AppUtils.amountText(moveInObject.getRent()));
            str = str.replaceAll("late_fee", AppUtils.amountText(moveInObject.getLateFee()));
            str = str.replaceAll("security_deposit", AppUtils.amountText(moveInObject.getSecurityDeposit()));
            str = str.replaceAll("first_month_rent", AppUtils.amountText(moveInObject.getFirstMonthRent()));
            str = str.replaceAll("county", moveInObject.getCounty().toUpperCase() );
            str = str.replaceAll("renter_full_name", moveInObject.getRenterSign().toUpperCase());
            str = str.replaceAll("date_signed_renter", moveInObject.getRenterSignedDate().toUpperCase());
            // Whether pets are allowed is shown as YES or NO after upper-casing.
            String pets;
            if (moveInObject.isPetsAllowed())
                pets = "Yes";
            else
                pets = "No";
            str = str.replaceAll("p_ets", pets.toUpperCase());
            // Html.fromHtml turns the filled template into styled text, so the template's HTML
            // tags are rendered rather than shown.
            contractText.setText(Html.fromHtml(str));

        } catch (Exception e) {
            // Any failure here is only logged and leaves the contract text unset. That covers
            // failing to read the asset, or a null field making a call such as toUpperCase throw.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the download item from the download_pdf menu resource; returning true shows the
        // menu.
        getMenuInflater().inflate(R.menu.download_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId())
        {
            case R.id.menu_item_download:
                flag = true;
                // Built from the current propertyRenterId: with id 42 the file is
                // contract_42_renter_signed.pdf under the static contracts path. Before a lookup
                // response arrives, the intent value or -1 is used instead.
                String pdfUrl = "https://rentals.example/static/contracts/contract_" + propertyRenterId + "_renter_signed.pdf";
                // execute runs DownloadTask on the default serial AsyncTask executor, unlike the
                // token tasks above, which use the thread pool.
                new DownloadTask(this, pdfUrl).execute();
                break;
            default:
                // Any other item falls through to the superclass, and its result is returned.
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This local registration lasts only while the activity is resumed. The system
        // registration from onCreate stays until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver((logoutBroadcastReceiver),
                new IntentFilter("com.package.ACTION_LOGOUT")
        );
    }

    @Override
    protected void onPause() {
        if (logoutBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the system registration made in onCreate.
        unregisterReceiver(logoutBroadcastReceiver);
        super.onDestroy();
    }

}
