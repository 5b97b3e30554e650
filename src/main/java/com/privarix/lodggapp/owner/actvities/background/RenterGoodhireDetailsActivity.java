/*
 * Shows a renter's background details read-only, lets the owner pay for a background check with a
 * saved card if it is not yet paid, then submits the details with an email and opens the returned
 * report. onCreate reads the renter id and starts getRenterBackgroundDetails, whose response fills
 * renterBackground and calls getViews; getViews binds the form, wires the submit button and calls
 * checkIfPaidForBackground. Submit either opens backgroundPayPopup, whose pay button runs
 * chargrCard and whose proceed button runs sendBackgroundDetails, or calls sendBackgroundDetails
 * directly; a successful submit leads to showPopup. Every network call first gets a token from
 * RefreshToken and sends it as a Bearer header on a Volley request with a 15 second timeout.
 */
package com.privarix.lodggapp.owner.actvities.background;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.Card;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.models.RenterBackground;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that drives one background check for the renter whose id arrives in the launching intent,
 * keeping the fetched details, paid flag and card list as shared state between its asynchronous
 * callbacks.
 */
public class RenterGoodhireDetailsActivity extends AppCompatActivity {

    /**
     * Submit button, assigned only in getViews; its label is rewritten by checkIfPaidForBackground
     * to show whether a payment is still needed.
     */
    private Button button;
    private Profile profile;
    /**
     * propertyRenterId comes from the intent and is used by each request; cardId holds the card
     * picked in the pay dialog and is what chargrCard sends.
     */
    private int propertyRenterId, cardId;
    /**
     * Assigned only in getViews, so checkValidation and sendBackgroundDetails rely on the details
     * response having arrived; the submit listener is attached there too, so neither can run
     * earlier.
     */
    private EditText email;
    /**
     * Filled from the details response, later given the typed email, then serialized by Gson as
     * the body of the background check request.
     */
    private RenterBackground renterBackground = new RenterBackground();
    /**
     * Stays false until a paid-for-check response says true; the submit click uses it to choose
     * between the pay dialog and sending the details.
     */
    private boolean paidStatus;
    /**
     * The owner's saved cards, handed to AppUtils.getCardsForOwner and read by position 0 to 2 in
     * the pay dialog; it is cleared each time that dialog is dismissed.
     */
    private ArrayList<Card> requests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renter_goodhire_details);
        FontHelper.applyFont(this, this.findViewById(R.id.background_check_layout), "Roboto_regular.ttf");
        // A missing extra yields -1, which is then placed in the details URL as is.
        propertyRenterId = getIntent().getIntExtra("renterBackground", -1);
        // The fetch is asynchronous, so styleViews runs right away while the form fields are
        // filled only later, when the response arrives.
        getRenterBackgroundDetails();
        styleViews();
    }

    private void getRenterBackgroundDetails() {
        // The renter id becomes the last path segment followed by a slash, so an id of 42 makes
        // the path end in 42/.
        final String nextUrl = "https://api.example/app/get-good-hire-renter-details/" + propertyRenterId + "/";
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        // The request is built inside the handler so its Authorization header can carry the token
        // that RefreshToken delivers.
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // Because a non-null body is passed, Volley sends this as a POST carrying an empty
                // JSON object.
                JsonObjectRequest detailsRequest = new JsonObjectRequest(nextUrl, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getString throws JSONException when a key is absent; the
                                    // catch then skips the remaining setters and getViews, so the
                                    // form stays empty and no submit listener is attached.
                                    String firstName = response.getString("first_name");
                                    String lastName = response.getString("last_name");
                                    String dob = response.getString("dob");
                                    String ssn = response.getString("ssn");
                                    String address = response.getString("address");
                                    String city = response.getString("city");
                                    String state = response.getString("state");
                                    String zip = response.getString("zip");
                                    renterBackground.setFirstName(firstName);
                                    renterBackground.setLastName(lastName);
                                    renterBackground.setDob(dob);
                                    renterBackground.setSsn(ssn);
                                    renterBackground.setAddress(address);
                                    renterBackground.setCity(city);
                                    renterBackground.setState(state);
                                    renterBackground.setZip(zip);
                                    // The id comes from the intent, not from the response, so the
                                    // later submit refers to the same renter that was requested.
                                    renterBackground.setId(propertyRenterId);
                                    // Runs only after all eight fields are copied, because
                                    // getViews reads them straight from renterBackground.
                                    getViews();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RenterGoodhireDetailsActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }
                }) {
                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // 15000 ms per attempt, with Volley's default retry count and backoff multiplier.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                detailsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterGoodhireDetailsActivity.this).addToRequestQueue(detailsRequest);
            }
        });
        // The thread pool executor lets this token task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the personal info heading is made bold; the rest of the layout got the regular font in
     * onCreate.
     */
    private void styleViews() {
        //set custom fonts
        Typeface fontBold = Typer.set(this).getFont("Roboto-Bold.ttf");
        TextView personalInfoText = (TextView) findViewById(R.id.personal_info_text);
        personalInfoText.setTypeface(fontBold);
    }

    /**
     * Binds the fetched details into the form and prepares the submit button; called once the
     * details response has been parsed.
     */
    private void getViews() {
        EditText nameInputLayout = (EditText) findViewById(R.id.name);
        EditText lastNameLayout = (EditText) findViewById(R.id.last_name);
        EditText ageInputLayout = (EditText) findViewById(R.id.age);
        EditText ssnInputLayout = (EditText) findViewById(R.id.ssn);
        EditText streetInputLayout = (EditText) findViewById(R.id.street);
        EditText city = (EditText) findViewById(R.id.city);
        EditText state = (EditText) findViewById(R.id.state);
        EditText zipCode = (EditText) findViewById(R.id.zipcode);
        email = (EditText) findViewById(R.id.email);
        button = (Button) findViewById(R.id.submit);
        // Each fetched field is shown and then disabled so it cannot be edited; only the email
        // field is left for the owner to fill in.
        nameInputLayout.setText(renterBackground.getFirstName());
        nameInputLayout.setEnabled(false);
        lastNameLayout.setText(renterBackground.getLastName());
        lastNameLayout.setEnabled(false);
        ageInputLayout.setText(renterBackground.getDob());
        ageInputLayout.setEnabled(false);
        ssnInputLayout.setText(renterBackground.getSsn());
        ssnInputLayout.setEnabled(false);
        streetInputLayout.setText(renterBackground.getAddress());
        streetInputLayout.setEnabled(false);
        city.setText(renterBackground.getCity());
        city.setEnabled(false);
        state.setText(renterBackground.getState());
        state.setEnabled(false);
        zipCode.setText(renterBackground.getZip());
        zipCode.setEnabled(false);
        // The paid check answers asynchronously, so until it does paidStatus is still false and a
        // click opens the pay dialog.
        checkIfPaidForBackground();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email must be present before either branch runs, since both end up sending
                // it.
                if (checkValidation()) {
                    if (!paidStatus) {
                        backgroundPayPopup();
                    } else {
                        sendBackgroundDetails();
                    }
                }
            }
        });
    }

    private void checkIfPaidForBackground() {
        final HashMap<String, String> params = new HashMap<>();
        // The renter id travels in the JSON body rather than the URL.
        params.put("property_renter_id", String.valueOf(propertyRenterId));
        RefreshToken refreshToken = new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest paidRequest = new JsonObjectRequest("https://api.example/app/paid-for-check/", new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {
                                    // If the key is missing or not a boolean, paidStatus keeps its
                                    // previous value (false at first) and the branch below still
                                    // runs on it.
                                    paidStatus = urlResponse.getBoolean("status");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (!paidStatus) {
                                    button.setText("Pay for Background Check");
                                    // Cards are loaded only while unpaid, since only the pay
                                    // dialog reads them.
                                    AppUtils.getCardsForOwner(RenterGoodhireDetailsActivity.this, requests);
                                } else {
                                    button.setText("Run Background Check");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", "Error in fetching properties");
                    }
                }) {
                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                paidRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterGoodhireDetailsActivity.this).addToRequestQueue(paidRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendBackgroundDetails() {
        // The email is read at send time, so edits made after validation are still picked up.
        renterBackground.setEmail(email.getText().toString());
        final ProgressDialog pdialog = new ProgressDialog(this);
        pdialog.setCancelable(true);
        pdialog.setMessage("Sending Details..");
        pdialog.show();

        try {
            // Gson converts every field of renterBackground, including the id and the new email,
            // into the JSON body before the token is fetched.
            final JSONObject backgroundObj = new JSONObject(new Gson().toJson(renterBackground));
            RefreshToken refreshToken = new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    JsonObjectRequest backgroundCheckRequest = new JsonObjectRequest("https://api.example/app/get-background-check/", backgroundObj, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pdialog.dismiss();
                            try {
                                // When status is false the progress dialog is dismissed and
                                // nothing else is shown.
                                if (response.getBoolean("status")) {
                                    String reportViewUrl = response.getString("url");
                                    showPopup(reportViewUrl);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pdialog.dismiss();
                            Toast.makeText(RenterGoodhireDetailsActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }
                    };
                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    backgroundCheckRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(RenterGoodhireDetailsActivity.this).addToRequestQueue(backgroundCheckRequest);
                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payment dialog: up to three saved cards as radio buttons, a pay button that
     * charges the chosen card, and a proceed button shown after a successful charge.
     */
    private void backgroundPayPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.owner_background_pay_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(this, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogLeftRightAnimation;
        RadioGroup paymentGroup = (RadioGroup) dialog.findViewById(R.id.paymnetRadioGroup);
        RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio_one);
        RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio_two);
        RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.radio_three);
        String brand;
        // Radios are revealed by list size: with 1 card only the first, with 2 the first two, with
        // 3 all three; with 0 or with 4 or more none is made visible.
        if (!requests.isEmpty() && requests.size() <= 3) {
            radio1.setVisibility(View.VISIBLE);
            brand = requests.get(0).getBrand();
            setBrandImage(brand, radio1);
            // Only the last four digits are shown, behind a fixed masked prefix.
            radio1.setText("xxxx-xxxx-xxxx-" + requests.get(0).getLastFour());
        }
        if (requests.size() == 2 || requests.size() == 3) {
            radio2.setVisibility(View.VISIBLE);
            brand = requests.get(1).getBrand();
            setBrandImage(brand, radio2);
            radio2.setText("xxxx-xxxx-xxxx-" + requests.get(1).getLastFour());
        }
        if (requests.size() == 3) {
            radio3.setVisibility(View.VISIBLE);
            brand = requests.get(2).getBrand();
            setBrandImage(brand, radio3);
            radio3.setText("xxxx-xxxx-xxxx-" + requests.get(2).getLastFour());
        }
        final Button eSignBtn = (Button) dialog.findViewById(R.id.payBtn);
        final Button proceedBtn = (Button) dialog.findViewById(R.id.proceedBtn);
        final LinearLayout successLayout = (LinearLayout) dialog.findViewById(R.id.success_layout);
        final LinearLayout paymentLayout = (LinearLayout) dialog.findViewById(R.id.sign_dialog_layout);
        // Checking a radio copies the card id at the same index into cardId and reveals the pay
        // button, which is made visible only here.
        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.radio_one) {
                    cardId = requests.get(0).getId();
                    eSignBtn.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_two) {
                    cardId = requests.get(1).getId();
                    eSignBtn.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_three) {
                    cardId = requests.get(2).getId();
                    eSignBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        eSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's views are passed along so the charge response can switch the dialog
                // to its success state.
                chargrCard(successLayout, paymentLayout, proceedBtn, eSignBtn);
            }
        });
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires the dismiss listener below, so the paid status is
                // re-queried alongside the send.
                dialog.dismiss();
                sendBackgroundDetails();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the card list so the next check starts from empty, then re-queries the
                // paid status, which updates the button label and reloads the cards if still
                // unpaid.
                requests.clear();
                checkIfPaidForBackground();
            }
        });
        dialog.show();
    }

    /**
     * Matches the brand string exactly; any other value leaves the radio without a card logo.
     */
    private void setBrandImage(String brand, RadioButton cardLogo) {
        switch (brand) {
            case "Visa":
                cardLogo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.visa), null, null, null);
                break;
            case "American Express":
                cardLogo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.american_express), null, null, null);
                break;
            case "Discover":
                cardLogo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.discover), null, null, null);
                break;
            case "MasterCard":
                cardLogo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mastercard), null, null, null);
                break;
        }
    }

    /**
     * Charges the card selected in the pay dialog for this renter and, on success, swaps the
     * dialog from its payment view to its success view.
     */
    private void chargrCard(final LinearLayout successLayout, final LinearLayout paymentLayout, final Button proceedBtn, final Button eSignBtn) {
        final Map<String, String> params = new HashMap<>();
        params.put("property_renter_id", String.valueOf(propertyRenterId));
        params.put("card_id", String.valueOf(cardId));
        // Unlike checkIfPaidForBackground, this uses the application context and the two-argument
        // constructor, matching getRenterBackgroundDetails.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest chargeRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/app/owner-charge-card/", new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The message key is read as a boolean; true hides the payment
                                    // view and pay button and shows the success view and proceed
                                    // button, while false leaves the dialog unchanged.
                                    if (response.getBoolean("message")) {
                                        paymentLayout.setVisibility(View.GONE);
                                        successLayout.setVisibility(View.VISIBLE);
                                        eSignBtn.setVisibility(View.GONE);
                                        proceedBtn.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On failure the dialog stays open on the payment view, so the owner can
                        // press pay again.
                        Toast.makeText(RenterGoodhireDetailsActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                chargeRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(RenterGoodhireDetailsActivity.this).addToRequestQueue(chargeRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tells the owner the check was submitted and, on confirmation, opens the report viewer for
     * the returned URL.
     */
    private void showPopup(final String url) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.owner_background_reportview_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogLeftRightAnimation;
        FontHelper.applyFont(this, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");

        Button button = (Button) dialog.findViewById(R.id.submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report URL is passed on with isProcessing set to true, and this activity
                // finishes so going back does not return to the submitted form.
                Intent intent = new Intent(RenterGoodhireDetailsActivity.this, BackgroundReportViewActivity.class);
                intent.putExtra("reportUrl", url);
                intent.putExtra("isProcessing", true);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns false and marks the email field when the email is empty after trimming, so an input
     * of only spaces also fails.
     */
    private boolean checkValidation() {
        boolean value = true;
        if (email.getText().toString().trim().equals("")) {
            email.setError("Email is required!");
            value = false;
        }
        return value;
    }

}
