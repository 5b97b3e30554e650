/*
 * Shows where a renter's background check stands and what the owner can do next. onCreate stores
 * the report id, report URL, name, date of birth, renterId, fromMenu flag and property from the
 * intent, then calls getBackgroundStatus. That method POSTs report_id and stores the returned
 * status. Only then does getViews set the texts and buttons for that status and call
 * getProperties. getProperties looks up, by name and birth date, the properties the renter has
 * requested and adds them to the shared properties list, which showPopup displays in a dialog.
 * Each request first gets a token from RefreshToken and sends it as a bearer header.
 */
package com.privarix.lodggapp.owner.actvities.background;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.AppBaseActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.owners.RenterBackgroundPropertiesAdapter;
import com.privarix.lodggapp.models.BackgroundProperty;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundResultActivity extends AppBaseActivity {

    /**
     * reportStatus is set only from the status reply; url is passed unchanged to the report view.
     */
    private String reportId, reportStatus, url, firstName, lastName, dob, email;
    /**
     * Set in getViews from the status and read when the status button is clicked, to choose which
     * page the report view opens.
     */
    private boolean isProcessing;
    private boolean fromMenu;
    private int renterId;
    private Property property;
    /**
     * Filled by getProperties and shown by the adapter that showPopup creates.
     */
    private ArrayList<BackgroundProperty> properties = new ArrayList<>();
    private RenterBackgroundPropertiesAdapter renterBackgroundPropertiesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_result);

        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        FontHelper.applyFont(this, findViewById(R.id.dialog_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.background_results));

        reportId = getIntent().getStringExtra("reportId");
        url = getIntent().getStringExtra("url");
        firstName = getIntent().getStringExtra("firstName");
        lastName = getIntent().getStringExtra("lastName");
        dob = getIntent().getStringExtra("dob");
        fromMenu = getIntent().getBooleanExtra("fromMenu", false);
        // Defaults to -1 when the extra is absent; it is only passed on to AppUtils.updateStatus.
        renterId =  getIntent().getIntExtra("renterId", -1);
        property = (Property) getIntent().getSerializableExtra("property");

        // Every later step (views, buttons, property lookup) runs from the reply to this call.
        getBackgroundStatus();
    }

    private void getBackgroundStatus() {

        // Becomes the JSON body {"report_id": reportId}.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("report_id", reportId);


        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                JsonObjectRequest backgroundRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://rentals.example/app/check-background-status/", new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    reportStatus = response.getString("status");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Without a status the screen is left as for an unlisted one.
                                    reportStatus = "";
                                }

                                // Volley delivers responses on the main thread, so getViews can
                                // touch views directly.
                                getViews();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(BackgroundResultActivity.this, "Something went wrong!",
                                Toast.LENGTH_SHORT).show();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };
                int socketTimeout = 15000; //15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                backgroundRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(BackgroundResultActivity.this).addToRequestQueue(backgroundRequest);

            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Set up the screen for reportStatus. A status not named in the switch, including the empty
     * string used after a parse failure, changes no text or visibility and leaves isProcessing
     * false.
     */
    private void getViews() {

        TextView headerText = (TextView) findViewById(R.id.header_text);
        TextView subText = (TextView) findViewById(R.id.sub_text);
        Button statusButton = (Button) findViewById(R.id.status_button);
        Button contractButton = (Button) findViewById(R.id.contract_button);

        // The listener reads isProcessing when clicked, not when attached, so the value the switch
        // sets below is the one that is sent.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackgroundResultActivity.this, BackgroundReportViewActivity.class);
                intent.putExtra("reportUrl", url);
                intent.putExtra("isProcessing", isProcessing);
                startActivity(intent);
            }
        });

        // Both "RequiresAdditionalInfo" and "Processing" set isProcessing true, so the report view
        // opens the welcome page. "CompletedClear" sets it false, so the invite page opens, and it
        // also reveals the contract button.
        switch(reportStatus) {
            case "RequiresAdditionalInfo":
                headerText.setText("Your Background Check for " + firstName + " " + lastName +
                        " requires Additional Information");
                subText.setText("Login to provide the additional information");
                statusButton.setText("Provide Information");

                isProcessing = true;
                break;
            case "Processing":
                headerText.setText("We have all the required information! Your Background Check for " +
                        firstName + " " + lastName + " is processing");
                subText.setText("You'll receive an email to when your results are ready for your review");
                statusButton.setText("View Status");

                isProcessing = true;
                break;
            case "CompletedClear":
                headerText.setText("Great News!! Background Results for " + firstName + " " + lastName +
                        " are ready. Has a clean background and no alerts found.");
                subText.setText("Login to your account to view the background result");
                statusButton.setText("View Result");
                contractButton.setVisibility(View.VISIBLE);

                isProcessing = false;

                contractButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Coming from the menu, the status update is sent at once; otherwise the
                        // owner first picks from the renter's requested properties.
                        if (fromMenu) {
                            AppUtils.updateStatus(5, renterId, property, reportId, BackgroundResultActivity.this);
                        }
                        else {
                            showPopup();
                        }
                    }
                });

                break;
        }

        // Runs for every status reply, whichever case matched, so the property list is loading
        // before the contract button can be used.
        getProperties();
    }

    /**
     * Build a dialog over the properties list as it is at that moment. It is not cancelable, so
     * only the close button dismisses it.
     */
    private void showPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.renter_background_request_properties_dialog);
        dialog.setCancelable(false);
        FontHelper.applyFont(this, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");

        TextView headerText = (TextView) dialog.findViewById(R.id.header_text);
        headerText.setText("List of properties renter " + firstName + " " + lastName
                + " has sent a request for");
        dialog.show();

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.property_list);
        // The adapter gets the shared list and the report id.
        renterBackgroundPropertiesAdapter = new RenterBackgroundPropertiesAdapter(properties, this, reportId);
        recyclerView.setLayoutManager(new LinearLayoutManager(BackgroundResultActivity.this));
        recyclerView.setAdapter(renterBackgroundPropertiesAdapter);

        Button close = (Button) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        renterBackgroundPropertiesAdapter.setProperties(properties);
        renterBackgroundPropertiesAdapter.notifyDataSetChanged();
    }

    private void getProperties() {
        // Uri.encode escapes each value, so a first name "Mary Ann" is sent as "Mary%20Ann".
        final String nextUrl =
                "https://rentals.example/app/get-properties-for-goodhire-renter/?first_name=" + Uri.encode(firstName)
                        + "&last_name=" + Uri.encode(lastName) + "&dob=" + Uri.encode(dob);

        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                JsonObjectRequest getPropertiesRequest = new JsonObjectRequest(nextUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {

                                    JSONArray response = urlResponse.getJSONArray("results");

                                    Gson gson = new GsonBuilder().create();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // Gson fills the property, then the owner's names are read
                                        // from owner.user and set on it. A missing "owner" or
                                        // "user" throws and ends the loop, but items already added
                                        // stay in the list.
                                        BackgroundProperty property = gson.fromJson(jsonObject.toString(), BackgroundProperty.class);
                                        JSONObject user = jsonObject.getJSONObject("owner").getJSONObject("user");
                                        // These locals shadow the renter's name fields, which stay
                                        // unchanged.
                                        String firstName = user.getString("first_name");
                                        String lastName = user.getString("last_name");
                                        property.setUserFirstName(firstName);
                                        property.setUserLastName(lastName);
                                        // Only appended here; the rows appear when showPopup
                                        // builds its adapter over this list.
                                        properties.add(property);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed lookup is only logged, and the list keeps whatever it held.
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };

                int socketTimeout = 15000; //15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                getPropertiesRequest.setRetryPolicy(policy);


                VolleySingleton.getInstance(BackgroundResultActivity.this).
                        addToRequestQueue(getPropertiesRequest);

            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
