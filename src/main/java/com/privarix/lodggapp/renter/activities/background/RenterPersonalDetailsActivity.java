/*
 * Collects eight identity and address fields for a background check and posts them as JSON. The
 * submit button runs checkValidation, which marks each empty field, and only a fully filled form
 * reaches sendDetails. sendDetails copies the trimmed texts and the intent's id into a
 * RenterBackground and turns it into JSON through Gson. It then shows a progress dialog and waits
 * for RefreshToken's token before queuing the POST. The reply closes the dialog and either
 * finishes the screen or keeps it open for another try.
 */
package com.privarix.lodggapp.renter.activities.background;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.RenterBackground;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renter's personal details for a background check, opened from the consent screen or a push.
 * Extra "id" (the property renter id of the request). Every field is required; the details go to
 * the server, which tells the owner they can run the check.
 */
public class RenterPersonalDetailsActivity extends AppCompatActivity {

    /**
     * Property renter id from the "id" extra; it is -1 when the extra is missing and is sent as
     * is.
     */
    private int id;
    private EditText firstName, lastName, dob, ssn, address, city, state, zip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renter_personal_details);
        FontHelper.applyFont(this, findViewById(R.id.personal_details_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.personal_details_title));
        id = getIntent().getIntExtra("id", -1);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        dob = (EditText) findViewById(R.id.dob);
        ssn = (EditText) findViewById(R.id.ssn);
        address = (EditText) findViewById(R.id.address);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        zip = (EditText) findViewById(R.id.zip);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    sendDetails();
                }
            }
        });
    }

    /**
     * Each required call sits left of && so it runs even after an earlier field failed, and every
     * empty field gets its error in one tap. E.g. with first name and city empty, both show errors
     * and the result is false.
     */
    private boolean checkValidation() {
        boolean value = required(firstName, "First name");
        value = required(lastName, "Last name") && value;
        value = required(dob, "Date of birth") && value;
        value = required(ssn, "SSN") && value;
        value = required(address, "Address") && value;
        value = required(city, "City") && value;
        value = required(state, "State") && value;
        return required(zip, "Zip code") && value;
    }

    /**
     * Text of only spaces counts as empty because it is trimmed first; the message is built from
     * the label, e.g. "City is required!".
     */
    private boolean required(EditText field, String name) {
        if (field.getText().toString().trim().equals("")) {
            field.setError(name + " is required!");
            return false;
        }
        return true;
    }

    private void sendDetails() {
        RenterBackground renterBackground = new RenterBackground();
        renterBackground.setId(id);
        // Values are trimmed here too, so the server gets the same text the check saw.
        renterBackground.setFirstName(firstName.getText().toString().trim());
        renterBackground.setLastName(lastName.getText().toString().trim());
        renterBackground.setDob(dob.getText().toString().trim());
        renterBackground.setSsn(ssn.getText().toString().trim());
        renterBackground.setAddress(address.getText().toString().trim());
        renterBackground.setCity(city.getText().toString().trim());
        renterBackground.setState(state.getText().toString().trim());
        renterBackground.setZip(zip.getText().toString().trim());
        // Shown before the token step, so it covers both the token refresh and the request; each
        // listener dismisses it.
        final ProgressDialog pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.personal_details_sending));
        pdialog.show();
        try {
            // Gson writes RenterBackground's fields as JSON text, which JSONObject parses back
            // because JsonObjectRequest takes a JSONObject body.
            final JSONObject detailsObj = new JSONObject(new Gson().toJson(renterBackground));
            RefreshToken refreshToken = new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    // POST with the details as the body; the bearer token in getHeaders is the one
                    // handed to this handler.
                    JsonObjectRequest detailsRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://rentals.example/app/add-good-hire-renter-details/", detailsObj,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    pdialog.dismiss();
                                    Toast.makeText(RenterPersonalDetailsActivity.this, getString(R.string.personal_details_sent), Toast.LENGTH_SHORT).show();
                                    // Finishing returns to the screen below once the server has
                                    // accepted the details.
                                    finish();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The form stays open with its inputs, so the renter can submit again.
                            pdialog.dismiss();
                            Toast.makeText(RenterPersonalDetailsActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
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
                    int socketTimeout = 15000;
                    // DEFAULT_MAX_RETRIES is 1 and DEFAULT_BACKOFF_MULT is 1.0, so one retry
                    // follows a 15000 ms try, with the timeout raised to 30000 ms.
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    detailsRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(RenterPersonalDetailsActivity.this).addToRequestQueue(detailsRequest);
                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
