/*
 * Shows a rental contract to a renter and lets them e-sign it. onCreate reads four ids from the
 * intent and fetches the move-in data, by notification id when contractId is set and by
 * property-renter id otherwise; either response is parsed into moveInObject and passed to
 * loadContent. loadContent fills an HTML asset template and then asks the server whether the
 * renter already has a move-in; only that answer reveals the Go button. Go opens either the
 * signing popup, whose E-Sign button posts moveInObject and opens a confirmation screen, or a
 * move-out notice. Every request first gets a token from RefreshToken, and a logout broadcast
 * finishes the screen.
 */
package com.privarix.lodggapp.renter.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltabex.mobicomkit.uiwidgets.contracts.ContractSentConfirmActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterAppBaseActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is filled in stages by asynchronous callbacks, so fields such as moveInObject and
 * moveinStatus are only meaningful after their request has answered.
 */
public class RenterSigningActivity extends RenterAppBaseActivity {

    private TextView contractText;
    /**
     * Stays null until a fetch succeeds; the popup writes the typed name and picked date into it,
     * and createContract serializes the whole object as the request body.
     */
    private MoveInObject moveInObject;
    /**
     * Each id is -1 when its intent extra is absent; contractId == -1 selects the property-renter
     * path both when fetching and when creating the contract.
     */
    private int contractId,renterId,propertyId,propertyRenterId;
    private TextView title;
    private BroadcastReceiver logoutBroadcastReceiver;
    private ProgressDialog progressDialog;
    public SwipeRefreshLayout swipeRefreshLayout;
    private Button go;
    private ProgressBar progressBar;
    /**
     * Defaults to false and is set from the server's "status" flag; true routes Go to the move-out
     * notice instead of the signing popup.
     */
    private boolean moveinStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the status bar is tinted; older devices get a title-less full-screen
        // window, and requestWindowFeature must run before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(),R.color.renterPrimaryDark,null));
        }
        else{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_renter_signing);
        FontHelper.applyFont(RenterSigningActivity.this, findViewById(R.id.signing_layout), "Roboto_regular.ttf");
        // getIntExtra returns the -1 default when the caller did not supply the extra.
        contractId = getIntent().getIntExtra("contractId",-1);
        renterId = getIntent().getIntExtra("renterId",-1);
        propertyId = getIntent().getIntExtra("propertyId",-1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId",-1);
        contractText = findViewById(R.id.contract);
        title = findViewById(R.id.title);
        title.setText("Contract");
        go = findViewById(R.id.go);
        // Go stays hidden until the move-in status check succeeds, which only runs after
        // moveInObject is loaded, so the popup's listeners never see a null moveInObject.
        go.setVisibility(View.GONE);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // A renter who already lives in a property must move out first
                    if(moveinStatus == false){
                        showPopup();
                    }else{
                        dialogMessage();
                    }



            }
        });

        // Picks which fetch to run; both end in loadContent on success.
        if(contractId !=-1)
            getMoveInObject();
        else getMoveInObjectFromRenter();

        // Finishes this screen when the logout action arrives, through either the system
        // registration below or the local one made in onResume.
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if("com.package.ACTION_LOGOUT".equals(action)){
                    finish();
                }
            }
        };


        // System-wide registration that lives from creation to onDestroy, independent of the
        // pause/resume local registration.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    /**
     * Builds the signing dialog: a name field that writes straight into moveInObject, a date field
     * backed by a picker, and an E-Sign button that validates both before sending.
     */
    private void showPopup() {
        final Dialog dialog = new Dialog(RenterSigningActivity.this);
        dialog.setTitle("E-Sign Contract");
        dialog.setContentView(R.layout.owner_sign_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(this, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");

        TextInputLayout ownerSignLayout = dialog.findViewById(R.id.ownerSignLayout);
        // Current time, used both as the picker's starting date and as its minimum, so only today
        // or later can be picked.
        final Calendar newCalendar = Calendar.getInstance();
        final TextInputLayout signedDateLayout = dialog.findViewById(R.id.signDateLayout);
        ownerSignLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke stores the full current text, so clearing the field leaves an
                // empty string that the E-Sign check rejects.
                moveInObject.setRenterSign(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        DatePickerDialog signDateDialog = new DatePickerDialog(RenterSigningActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The month argument is zero-based, so monthOfYear 2 and dayOfMonth 5 format as
                // "03/05/" plus the year; the time is set to midnight.
                newDate.set(year, monthOfYear, dayOfMonth, 0, 0);
                Date date = newDate.getTime();
                DateFormat ft =
                        new SimpleDateFormat("MM/dd/yyyy");
                moveInObject.setRenterSignedDate(ft.format(date));
                signedDateLayout.getEditText().setText(moveInObject.getRenterSignedDate());
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Days before the current moment are disabled in the picker.
        signDateDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());

        // The date field is filled only by the picker callback; tapping it opens the picker.
        signedDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signDateDialog.show();
            }
        });

        Button eSignBtn = dialog.findViewById(R.id.eSignBtn);
        eSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the name and the date must be non-null and non-empty before the contract is
                // sent.
                if(moveInObject.getRenterSign() == null || moveInObject.getRenterSign().isEmpty() ||
                        moveInObject.getRenterSignedDate() == null || moveInObject.getRenterSignedDate().isEmpty()){
                    Toast.makeText(RenterSigningActivity.this, "Name and date are mandatory", Toast.LENGTH_SHORT).show();
                }else {
                    createContract();
                }
            }
        });

        dialog.show();

    }

    /**
     * Serializes moveInObject with Gson, adds type 2 and one id field, then posts it once a token
     * is available.
     */
    private void createContract() {
        showDialogue("Updating...");
        String url = "https://rentals.example/app/create-contract/";
        Gson gson = new Gson();
        final String jstr = gson.toJson(moveInObject);


        try {
            final JSONObject jsonObject = new JSONObject(jstr);
            jsonObject.put("type", 2);
            // Same branch as in onCreate: without a contract id the body carries
            // property_renter_id, otherwise the contract id goes out as notification_id.
            if(contractId == -1) {
                jsonObject.put("property_renter_id", propertyRenterId);
            }
            else{
                jsonObject.put("notification_id",contractId);
            }
            // RefreshToken runs on the thread pool and hands a token to the handler; the request
            // is built inside the handler so its header always uses that token.
            RefreshToken refreshToken = new RefreshToken(RenterSigningActivity.this);

            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    JsonObjectRequest createContractRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                           // On success the progress dialog closes and the confirmation screen
                           // opens with the same four ids plus renterSignedContract = true.
                           dismissDialogue();
                            Intent intent = new Intent(RenterSigningActivity.this,
                                    ContractSentConfirmActivity.class);
                            intent.putExtra("contractId", contractId);
                            intent.putExtra("renterId", renterId);
                            intent.putExtra("propertyId", propertyId);
                            intent.putExtra("propertyRenterId", propertyRenterId);
                            intent.putExtra("renterSignedContract", true);
                            startActivity(intent);


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                           // On failure only a toast is shown; moveInObject keeps the entered
                           // values, so pressing E-Sign again resends them.
                           dismissDialogue();
                            Toast.makeText(RenterSigningActivity.this,
                                    "Something went wrong!please try again later",
                                    Toast.LENGTH_SHORT).show();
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

                    // 15000 ms initial timeout, with Volley's default retry count and backoff
                    // multiplier.
                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    createContractRequest.setRetryPolicy(policy);

                    VolleySingleton.getInstance(RenterSigningActivity.this).addToRequestQueue(createContractRequest);


                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * One ProgressDialog is created lazily and reused; repeated calls only update the message, and
     * show is skipped when it is already visible.
     */
    public void showDialogue(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(RenterSigningActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissDialogue() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Fetches the move-in data by contract id; the id is sent as a string, and because a body is
     * given, Volley's JsonObjectRequest sends a POST.
     */
    private void getMoveInObject() {

        final HashMap<String, String> params = new HashMap<>();
        params.put("notification_id", String.valueOf(contractId));

        RefreshToken refreshToken = new RefreshToken(RenterSigningActivity.this);

        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                final JsonObjectRequest contractRequest = new JsonObjectRequest("https://rentals.example/app/get-contract-data/",new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        Gson gson = new Gson();
                        try {

                            // A response without "data" throws here and is caught, leaving the
                            // contract blank and Go hidden.
                            JSONObject data = urlResponse.getJSONObject("data");

                            moveInObject = gson.fromJson(data.toString(),MoveInObject.class);
                            loadContent();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, so the screen stays empty with Go hidden.
                        Log.d("Error","Error in fetching properties");

                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer "
                                + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterSigningActivity.this).addToRequestQueue(contractRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as getMoveInObject, but keyed by property_renter_id against a different endpoint.
     */
    private void getMoveInObjectFromRenter() {

        final HashMap<String, String> params = new HashMap<>();
        params.put("property_renter_id", String.valueOf(propertyRenterId));

        RefreshToken refreshToken = new RefreshToken(RenterSigningActivity.this);

        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                final JsonObjectRequest contractRequest = new JsonObjectRequest("https://rentals.example/app/get-pdf-data/",new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        Gson gson = new Gson();
                        try {

                            JSONObject data = urlResponse.getJSONObject("data");

                            moveInObject = gson.fromJson(data.toString(),MoveInObject.class);
                            loadContent();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error","Error in fetching properties");

                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer "
                                + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterSigningActivity.this).addToRequestQueue(contractRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Turns moveInObject into the displayed contract and then starts the move-in status check.
     */
    private void loadContent() {

        // A null field in moveInObject, such as a missing owner name, throws inside this block;
        // the catch swallows it, so no text is shown and the status check never runs.
        try {
            // Fill the placeholders of the contract template with the move-in data
            InputStream is = getAssets().open("owner_contract_initial.html");
            // available() is used as the size of the whole asset, which is then read in one call
            // and decoded with the platform charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str = new String(buffer);
            // Each replaceAll scans the whole string, including text inserted by earlier passes,
            // so the order of these replacements affects the result; names, city, county and the
            // pets answer are upper-cased.
            str = str.replaceAll("owner_name",moveInObject.getOwnerName().toUpperCase());
            str = str.replaceAll("renter_name",moveInObject.getRenterName().toUpperCase());
            str = str.replaceAll("start_date",moveInObject.getStartDate());
            str = str.replaceAll("street",moveInObject.getAddress());
            str = str.replaceAll("city",moveInObject.getCity().toUpperCase());
            str = str.replaceAll("zip",moveInObject.getZipCode());
            str = str.replaceAll("s_tate",moveInObject.getState());
            // Room count is an int and is turned into text before substitution.
            str = str.replaceAll("r_ooms",String.valueOf(moveInObject.getRooms()));
            str = str.replaceAll("room_labels",moveInObject.getRoomLabels());
            str = str.replaceAll("end_date",moveInObject.getEndDate());
            // Amounts keep their cents, so 1250.75 shows as 1250.75 and 1250.0 as 1250.
            str = str.replaceAll("monthly_rent",AppUtils.amountText(moveInObject.getRent()));
            str = str.replaceAll("late_fee",AppUtils.amountText(moveInObject.getLateFee()));
            str = str.replaceAll("security_deposit",AppUtils.amountText(moveInObject.getSecurityDeposit()));
            str = str.replaceAll("first_month_rent",AppUtils.amountText(moveInObject.getFirstMonthRent()));
            str = str.replaceAll("county",moveInObject.getCounty().toUpperCase());
            // The pets placeholder becomes "YES" or "NO" from the boolean flag.
            String pets= "No";
            if(moveInObject.isPetsAllowed()){
                pets = "Yes";
            }
            str = str.replaceAll("p_ets",pets.toUpperCase());

            // Html.fromHtml turns the template's markup into styled text for the TextView.
            contractText.setText(Html.fromHtml(str));
            // Runs only after a successful fill, so Go can appear only once a contract is shown.
            checkRenterMoveinStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Posts property_id explicitly as POST and stores the boolean "status" reply in moveinStatus.
     */
    public void checkRenterMoveinStatus(){
        String url = "https://rentals.example/app/check-property-for-renter/";
        JSONObject params = new JSONObject();


        try {
            params.put("property_id", propertyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This request gets its token through the application context rather than the activity.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext());
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest moveInStatusRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-boolean "status" throws before Go is shown, so it
                            // stays hidden.
                            moveinStatus = response.getBoolean("status");
                            go.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed check only shows a toast; Go stays hidden and moveinStatus
                        // keeps its previous value.
                        Toast.makeText(RenterSigningActivity.this,
                                "Something went wrong!please try again later",
                                Toast.LENGTH_SHORT).show();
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
                moveInStatusRequest.setRetryPolicy(policy);


                VolleySingleton.getInstance(RenterSigningActivity.this).addToRequestQueue(moveInStatusRequest);

            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Both listeners only dismiss the dialog, so the notice just informs and changes no state.
     */
    public void dialogMessage(){
        String message = "You currently rent a property. You need to place a move out request before you can start the contract process for this property.";
        AppUtils.showDialog(this,
                null,
                message,
                "",
                "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }, "", "", null);
    }
    /**
     * Registers the same receiver with LocalBroadcastManager while the screen is in the
     * foreground, so in-app local logout broadcasts also finish it; onPause removes this
     * registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).
                registerReceiver((logoutBroadcastReceiver),
                        new IntentFilter("com.package.ACTION_LOGOUT")
                );
    }

    @Override
    protected void onPause() {
        // The receiver is created in onCreate, so the null check only guards the local unregister.
        if (logoutBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(logoutBroadcastReceiver);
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
