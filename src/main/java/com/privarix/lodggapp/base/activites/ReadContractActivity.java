/*
 * Shows a rental contract that the owner pays a fee for and then e-signs, and sends the signed
 * contract to the server. On create it loads the move-in details by a notification id or by a
 * property-renter id, fills an HTML template asset with them, and then reveals the go button. Each
 * server call first gets a bearer token through RefreshToken and then queues a Volley JSON
 * request, and that request's response handler starts the next step. The paid flag and the card
 * list are shared state: checkIfPaidForContract sets the flag and refills the list, the pay popup
 * reads both, and go picks paying or signing from the flag. The owner can sign only after the fee
 * check reports paid, and signing ends by opening a confirmation screen and finishing this one.
 */
package com.privarix.lodggapp.base.activites;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.AppBaseActivity;
import com.beltabex.mobicomkit.uiwidgets.contracts.ContractSentConfirmActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.Card;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.owner.actvities.payments.OwnerPaymentsAddActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadContractActivity extends AppBaseActivity {
    private int renterId = -1;
    private int propertyId = -1;
    private int propertyRenterId;
    private TextView title, contractText;
    private Button go;
    /**
     * Stays false until checkIfPaidForContract reads the server's status, so go opens the pay
     * popup until then.
     */
    private boolean paidStatus;

    private int contractId;
    private ProgressDialog progressDialog;

    /**
     * Filled from the server response before go is shown; the sign popup writes the owner's name
     * and date into it, and createContract sends the whole object.
     */
    private MoveInObject moveInObject;
    public SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    /**
     * The owner's saved cards, which the pay popup reads. The list is cleared whenever that popup
     * closes and is refilled by the paid check or by a successful card add.
     */
    private ArrayList<Card> cards = new ArrayList<>();
    /**
     * Request code for the add-card screen; onActivityResult acts only on results that carry it.
     */
    private int PAYMENT_CODE = 10;
    /**
     * Id of the card chosen in the pay popup's radio group, sent as card_id by payContractFee; it
     * stays 0 until a radio is checked.
     */
    private int cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_contract);
        FontHelper.applyFont(this, findViewById(R.id.signing_layout), "Roboto_regular.ttf");

        // Each id falls back to -1 when its extra is missing. A contractId of -1 selects the load
        // by property-renter id below, and createContract uses the same test to choose which id it
        // sends.
        contractId = getIntent().getIntExtra("contractId", -1);
        renterId = getIntent().getIntExtra("renterId", -1);
        propertyId = getIntent().getIntExtra("propertyId", -1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);
        contractText = findViewById(R.id.contract);
        title = findViewById(R.id.title);
        title.setText("Contract");
        go = (Button) findViewById(R.id.go);
        // Hidden until loadContent has rendered the template, so the owner cannot pay or sign
        // before moveInObject exists.
        go.setVisibility(View.GONE);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paidStatus decides the step: unpaid opens the fee dialog and paid opens the
                // signing dialog.
                if (!paidStatus) {
                    showPayPopup();
                } else {
                    showSignPopup();
                }
            }
        });

        // A contract id means the screen was opened for an existing contract notification;
        // otherwise the move-in data are fetched by property-renter id.
        if (contractId != -1) {
            getMoveInObject();
        } else {
            getMoveInObjectFromRenter();
        }
    }

    /**
     * Fetches the move-in data for propertyRenterId from the PDF-data endpoint and passes them to
     * loadContent. It works like getMoveInObject except for the endpoint and the key it sends.
     */
    private void getMoveInObjectFromRenter() {

        HashMap<String, String> params = new HashMap<>();
        // The id goes out as a string value, so a missing extra sends "-1".
        params.put("property_renter_id", String.valueOf(propertyRenterId));

        RefreshToken refreshToken = new RefreshToken(ReadContractActivity.this);
        // The request is built only inside the token callback, so it carries the token that
        // RefreshToken produced for this call.
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {

            @Override
            public void onPostExecute(final String token) {

                // A non-null JSON body makes Volley send this as a POST; the map becomes a flat
                // JSON object of string values.
                final JsonObjectRequest pdfDataRequest = new JsonObjectRequest(
                        "https://api.example/app/get-pdf-data/",
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {

                        Gson gson = new Gson();
                        try {
                            // Only the data object is parsed. A response without it throws
                            // JSONException, which is logged and leaves the screen with go hidden.
                            JSONObject data = urlResponse.getJSONObject("data");

                            // Gson maps data's keys onto MoveInObject's fields. Keys with no
                            // matching field are ignored, and fields with no key keep their
                            // defaults.
                            moveInObject = gson.fromJson(data.toString(), MoveInObject.class);

                            // Volley delivers responses on the main thread, so loadContent can
                            // touch views here.
                            loadContent();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed fetch is only logged, so the contract text stays empty and go
                        // stays hidden.
                        Log.d("Error", "Error in fetching properties");
                    }

                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers are built for each attempt from the token captured in the
                        // callback, so a retry sends the same token again.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);

                        return headers;
                    }

                };
                // With Volley's default of one retry and a backoff multiplier of 1, a timed-out
                // attempt is sent once more with its timeout raised to 15000 + 15000 × 1 = 30000
                // ms.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                pdfDataRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(pdfDataRequest);
            }
        });
        // The token step runs on the thread pool executor, so it can run alongside other
        // AsyncTasks instead of waiting in the serial queue.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Fetches the move-in data for the contract notification id from the contract-data endpoint,
     * then renders them with loadContent.
     */
    private void getMoveInObject() {

        HashMap<String, String> params = new HashMap<>();
        // contractId is not -1 here, because onCreate calls this method only in that case.
        params.put("notification_id", String.valueOf(contractId));

        RefreshToken refreshToken = new RefreshToken(ReadContractActivity.this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {

            @Override
            public void onPostExecute(final String token) {

                final JsonObjectRequest contractDataRequest = new JsonObjectRequest(
                        "https://api.example/app/get-contract-data/",
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        Gson gson = new Gson();
                        try {
                            JSONObject data = urlResponse.getJSONObject("data");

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
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);

                        return headers;
                    }

                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                contractDataRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(contractDataRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Opens the e-sign dialog. The owner's name and the signing date are written straight into
     * moveInObject as they are entered, and eSign submits only when both are set.
     */
    private void showSignPopup() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("E-Sign Contract");
        dialog.setContentView(R.layout.owner_sign_dialog);
        dialog.setCancelable(false);
        // Touching outside still closes the dialog, because Android's Dialog turns cancelable back
        // on when setCanceledOnTouchOutside(true) follows setCancelable(false).
        dialog.setCanceledOnTouchOutside(true);
        // Changing the window attributes before show sets this dialog's enter and exit animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogLeftRightAnimation;
        FontHelper.applyFont(this, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");
        TextInputLayout ownerSignLayout = (TextInputLayout) dialog.findViewById(R.id.ownerSignLayout);

        // Captured once when the popup opens; it seeds the picker with today and sets the earliest
        // day that can be picked.
        final Calendar myCalendar = Calendar.getInstance();

        final TextInputLayout signedDateLayout = (TextInputLayout) dialog.findViewById(R.id.signDateLayout);

        ownerSignLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the whole current text, so the sign is whatever the field
                // holds when eSign is tapped. Clearing the field stores an empty string, which
                // eSign rejects.
                moveInObject.setOwnerSign(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final DatePickerDialog signDateDialog = new DatePickerDialog(ReadContractActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar inDateInstance = Calendar.getInstance();
                // The time is set to 00:00 so that only the chosen day counts. monthOfYear arrives
                // zero-based from the picker and SimpleDateFormat's MM prints it one-based, so 0
                // becomes 01.
                inDateInstance.set(year, monthOfYear, dayOfMonth, 0, 0);
                Date date = inDateInstance.getTime();
                DateFormat ft = new SimpleDateFormat("MM/dd/yyyy");
                // The stored date is the formatted string, and the field shows that same string
                // read back from moveInObject.
                moveInObject.setSignedDate(ft.format(date));
                signedDateLayout.getEditText().setText(moveInObject.getSignedDate());
            }

        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        // Days before the moment the popup opened cannot be picked, so the signing date cannot lie
        // in the past.
        signDateDialog.getDatePicker().setMinDate(myCalendar.getTimeInMillis());


        // The date field opens the picker on click; its text comes only from onDateSet.
        signedDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signDateDialog.show();
            }
        });

        Button eSignBtn = dialog.findViewById(R.id.eSignBtn);

        eSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read from moveInObject rather than from the fields, so what was
                // typed or picked is what gets checked.
                if (moveInObject.getOwnerSign() != null && !moveInObject.getOwnerSign().isEmpty()
                        && moveInObject.getSignedDate() != null && !moveInObject.getSignedDate().isEmpty()
                        ) {
                    // createContract sends the whole moveInObject, including the sign and date set
                    // in this popup.
                    createContract();
                } else {
                    Toast.makeText(ReadContractActivity.this, "Name and date are mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Opens the fee dialog, which lists up to three saved cards as radio buttons and offers an
     * add-card path when there are none. Picking a card reveals pay, a successful charge reveals
     * proceed, and proceed moves on to signing.
     */
    private void showPayPopup() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("E-Sign Contract");
        dialog.setContentView(R.layout.owner_contract_fee_pay_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogLeftRightAnimation;
        FontHelper.applyFont(this, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");
        LinearLayout addLayout = dialog.findViewById(R.id.add_layout);
        Button addButton = dialog.findViewById(R.id.add_button);
        final RadioGroup paymentGroup = (RadioGroup) dialog.findViewById(R.id.paymnetRadioGroup);
        RadioButton radio1 = dialog.findViewById(R.id.radio_one);
        RadioButton radio2 = dialog.findViewById(R.id.radio_two);
        RadioButton radio3 = dialog.findViewById(R.id.radio_three);
        // With no cards the add-card row is shown. cards can still be empty here if the paid
        // check's card fetch has not filled it yet.
        if (cards.size() == 0) {
            addLayout.setVisibility(View.VISIBLE);
        }
        // Radio one shows the first card when there are one to three cards, radio two the second
        // when there are two or three, and radio three the third only when there are three. A last
        // four of 1234 is shown as xxxx-xxxx-xxxx-1234.
        if (cards.size() == 1 || cards.size() == 2 || cards.size() == 3) {
            radio1.setVisibility(View.VISIBLE);
            String brand = cards.get(0).getBrand();
            setBrandImage(brand, radio1);
            radio1.setText("xxxx-xxxx-xxxx-" + cards.get(0).getLastFour());
        }
        if (cards.size() == 2 || cards.size() == 3) {
            radio2.setVisibility(View.VISIBLE);
            String brand = cards.get(1).getBrand();
            setBrandImage(brand, radio2);
            radio2.setText("xxxx-xxxx-xxxx-" + cards.get(1).getLastFour());
        }
        if (cards.size() == 3) {
            radio3.setVisibility(View.VISIBLE);
            String brand = cards.get(2).getBrand();
            setBrandImage(brand, radio3);
            radio3.setText("xxxx-xxxx-xxxx-" + cards.get(2).getLastFour());
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires the dismiss listener, which clears cards and
                // rechecks payment while the add-card screen is open.
                dialog.dismiss();
                Intent intent = new Intent(ReadContractActivity.this, OwnerPaymentsAddActivity.class);
                intent.putExtra("normalFlow", false);
                // The result comes back to onActivityResult under PAYMENT_CODE, where a successful
                // add refetches the cards and resumes the flow.
                startActivityForResult(intent, PAYMENT_CODE);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        });
        Button payBtn = dialog.findViewById(R.id.payBtn);
        Button proceedBtn = dialog.findViewById(R.id.proceedBtn);
        final LinearLayout successLayout = dialog.findViewById(R.id.success_layout);
        final LinearLayout paymentLayout = dialog.findViewById(R.id.sign_dialog_layout);

        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Radio ids map to positions in cards, so cards must still hold at least that many
                // entries when a radio is checked; each choice reveals pay.
                if (checkedId == R.id.radio_one) {
                    cardId = cards.get(0).getId();
                    payBtn.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_two) {
                    cardId = cards.get(1).getId();
                    payBtn.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_three) {
                    cardId = cards.get(2).getId();
                    payBtn.setVisibility(View.VISIBLE);

                }
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until this charge fails, so one tap charges once.
                payBtn.setEnabled(false);
                // The dialog's layouts and buttons are passed in so that the response can switch
                // this dialog to its success state.
                payContractFee(successLayout, paymentLayout, proceedBtn, payBtn);
            }
        });
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener below, which clears cards and rechecks
                // payment, so go's label changes to e-sign once the server reports paid.
                dialog.dismiss();
                showSignPopup();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every close of this dialog, whether by add-card, by proceed or by a touch
                // outside, empties cards and asks the server again. That check refills cards only
                // while the fee is still unpaid.
                cards.clear();
                checkIfPaidForContract();
            }
        });
        dialog.show();
    }

    /**
     * Sets the card brand's logo as the radio's left drawable. A brand other than the four listed
     * leaves the radio's drawable unchanged, and a null brand throws NullPointerException from the
     * string switch.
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
     * Charges the card in cardId for this propertyRenterId. On success the dialog swaps to its
     * success layout and shows proceed; otherwise the pay button is enabled again. The charge is
     * sent once: on a timeout it is not resent, as the server may already have charged the card.
     */
    private void payContractFee(final LinearLayout successLayout, final LinearLayout paymentLayout, final Button proceedBtn, final Button payBtn) {
        // The charge names both the property-renter link and the chosen card; cardId holds
        // whichever radio was checked last.
        HashMap<String, String> params = new HashMap<>();
        params.put("property_renter_id", String.valueOf(propertyRenterId));
        params.put("card_id", String.valueOf(cardId));


        RefreshToken refreshToken = new RefreshToken(ReadContractActivity.this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {

            @Override
            public void onPostExecute(final String token) {

                final JsonObjectRequest chargeRequest = new JsonObjectRequest(
                        "https://api.example/app/charge-for-contract/",
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            // The server reports the outcome as a boolean under message. A missing
                            // or non-boolean value throws JSONException, which is logged, and pay
                            // then stays disabled.
                            boolean paid = urlResponse.getBoolean("message");
                            if (paid) {
                                // Switches the dialog to its success state: the payment content
                                // and pay are hidden, and success and proceed are shown.
                                paymentLayout.setVisibility(View.GONE);
                                successLayout.setVisibility(View.VISIBLE);
                                payBtn.setVisibility(View.GONE);
                                proceedBtn.setVisibility(View.VISIBLE);
                            } else {
                                // A declined charge enables pay again so the owner can retry or
                                // pick another card.
                                payBtn.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error also enables pay again. Since the request is
                        // never resent, a timeout reaches the owner only through this toast.
                        payBtn.setEnabled(true);
                        Toast.makeText(ReadContractActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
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
                // A retry count of 0 sends a timeout after 15000 ms straight to the error
                // listener.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                chargeRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(chargeRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Reads the contract HTML template from assets and replaces its placeholder words with
     * moveInObject's values. It then shows the result as styled text, reveals go and starts the
     * payment check.
     */
    private void loadContent() {
        try {
            InputStream is = getAssets().open("renter_contract_initial.html");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String str = new String(buffer);

            // Fill the contract template placeholders with the move-in details
            str = str.replaceAll("owner_name", moveInObject.getOwnerName().toUpperCase());
            // Each replaceAll treats its first argument as a regular expression and rewrites every
            // match in the whole text. These placeholders hold only letters and underscores, so
            // they match literally.
            str = str.replaceAll("renter_name", moveInObject.getRenterName().toUpperCase());
            str = str.replaceAll("start_date", moveInObject.getStartDate());
            str = str.replaceAll("street", moveInObject.getAddress());
            // City, county and both names are uppercased before they are inserted; the dates,
            // street, zip, state and room labels go in as stored.
            str = str.replaceAll("city", moveInObject.getCity().toUpperCase());
            str = str.replaceAll("zip", moveInObject.getZipCode());
            str = str.replaceAll("s_tate", moveInObject.getState());
            str = str.replaceAll("r_ooms", String.valueOf(moveInObject.getRooms()));
            str = str.replaceAll("room_labels", moveInObject.getRoomLabels());
            str = str.replaceAll("end_date", moveInObject.getEndDate());
            // Money values are cast to int, which drops any fraction, so a rent of 1250.75 prints
            // as 1250.
            str = str.replaceAll("monthly_rent", String.valueOf((int) moveInObject.getRent()));
            str = str.replaceAll("late_fee", String.valueOf((int) moveInObject.getLateFee()));
            str = str.replaceAll("security_deposit", String.valueOf((int) moveInObject.getSecurityDeposit()));
            str = str.replaceAll("first_month_rent", String.valueOf((int) moveInObject.getFirstMonthRent()));
            str = str.replaceAll("county", moveInObject.getCounty().toUpperCase());
            // The renter's recorded sign and signed date are filled in alongside the terms. Both
            // are uppercased, so a null from either getter ends in the catch below.
            str = str.replaceAll("renter_full_name", moveInObject.getRenterSign().toUpperCase());
            str = str.replaceAll("date_signed_renter", moveInObject.getRenterSignedDate().toUpperCase());

            // Pets print as YES or NO after the uppercase on the line below.
            String pets = moveInObject.isPetsAllowed() ? "Yes" : "No";

            str = str.replaceAll("p_ets", pets.toUpperCase());


            // Html.fromHtml turns the filled template into styled text; only the tags it supports
            // keep their effect.
            contractText.setText(Html.fromHtml(str));
            // go is revealed only after the text is set, so it never shows next to empty contract
            // content.
            go.setVisibility(View.VISIBLE);

            // The paid check runs last, so paidStatus and go's label are set after the content is
            // visible. Until its response arrives, go opens the pay popup.
            checkIfPaidForContract();

        } catch (Exception ex) {
            // Any exception, such as a missing asset or a null value, is only logged, which leaves
            // go hidden and skips the paid check.
            ex.printStackTrace();
        }
    }

    /**
     * Sends the filled moveInObject as the signed contract and, on success, opens the confirmation
     * screen and closes this one.
     */
    private void createContract() {
        // A non-cancelable progress dialog covers the screen until either callback dismisses it.
        showDialogue("Updating...");

        Gson gson = new Gson();
        // Gson writes every non-null field of moveInObject, so the body holds the move-in data
        // together with the sign and date set in the popup.
        String jstr = gson.toJson(moveInObject);

        try {
            JSONObject jsonObject = new JSONObject(jstr);
            jsonObject.put("type", 3);

            // The id key matches how the data were loaded: the notification id when the screen
            // came from a contract, and the property-renter id otherwise.
            if (contractId != -1) {
                jsonObject.put("notification_id", contractId);

            } else {

                jsonObject.put("property_renter_id", propertyRenterId);

            }
            RefreshToken refreshToken = new RefreshToken(ReadContractActivity.this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {

                @Override
                public void onPostExecute(final String token) {

                    final JsonObjectRequest createContractRequest = new JsonObjectRequest(
                            "https://api.example/app/create-contract/",
                            jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any successful response counts, since its body is not read; the
                            // confirmation screen receives all four ids and a signed flag.
                            dismissDialogue();

                            Intent intent = new Intent(ReadContractActivity.this, ContractSentConfirmActivity.class);
                            intent.putExtra("contractId", contractId);
                            intent.putExtra("renterId", renterId);
                            intent.putExtra("propertyId", propertyId);
                            intent.putExtra("propertyRenterId", propertyRenterId);
                            intent.putExtra("signedContract", true);

                            startActivity(intent);
                            // finish removes this screen, so going back from the confirmation does
                            // not return to the signed contract.
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialogue();
                            Toast.makeText(ReadContractActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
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
                    createContractRequest.setRetryPolicy(policy);

                    VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(createContractRequest);
                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks the server whether the fee is paid, relabels go to match, and while unpaid passes
     * the list cards on so the owner's cards are loaded into it.
     */
    public void checkIfPaidForContract() {
        HashMap<String, String> params = new HashMap<>();
        params.put("property_renter_id", String.valueOf(propertyRenterId));


        RefreshToken refreshToken = new RefreshToken(ReadContractActivity.this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {

            @Override
            public void onPostExecute(final String token) {

                final JsonObjectRequest paidRequest = new JsonObjectRequest(
                        "https://api.example/app/paid-for-contract/",
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            // If status is missing or is not a boolean, the exception is logged
                            // and paidStatus keeps its previous value, which then drives the
                            // branch below.
                            paidStatus = urlResponse.getBoolean("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!paidStatus) {
                            go.setText("Pay Contract Fee");
                            // The card fetch fills the same list that the pay popup reads. When
                            // this call came from the popup's dismiss, cards was cleared
                            // beforehand.
                            AppUtils.getCardsForOwner(ReadContractActivity.this, cards);
                        } else {
                            go.setText("E-sign Contract");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error, paidStatus and go's label stay as they were.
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
                paidRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(paidRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reuses one ProgressDialog per activity. The message is updated on each call, and show is
     * skipped when the dialog is already up, so repeated calls do not stack dialogs.
     */
    public void showDialogue(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created or when it is already hidden.
     */
    public void dismissDialogue() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Handles the add-card screen's result by refetching the owner's cards and pressing go again
     * to resume the flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful card add refetches cards. Any other result leaves cards as the pay
        // popup's dismiss left it.
        if (requestCode == PAYMENT_CODE) {
            if (resultCode == RESULT_OK) {
                RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
                refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {

                    @Override
                    public void onPostExecute(final String token) {

                        // A null body makes Volley send this as a GET; the card list comes back
                        // under results.
                        JsonObjectRequest getCardsRequest = new JsonObjectRequest(
                                "https://api.example/app/get-cards-for-owner/",
                                null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {
                                try {
                                    JSONArray response = urlResponse.getJSONArray("results");

                                    Gson gson = new GsonBuilder().create();
                                    // The list is refilled, not added to: a fetch made while the
                                    // add-card screen was open may already have filled it.
                                    cards.clear();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // Gson maps each array entry to a Card in server order,
                                        // which is the order the pay popup's radios use.
                                        Card card = gson.fromJson(jsonObject.toString(), Card.class);
                                        cards.add(card);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This runs even when parsing failed. go's handler decides by the
                                // current paidStatus: the pay popup lists whatever cards are now
                                // in cards, and the sign popup opens otherwise.
                                go.performClick();

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On error nothing reopens; go keeps its label, and the owner has
                                // to tap go again.
                                Log.d("ReadContract", "Error in fetching properties");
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
                        getCardsRequest.setRetryPolicy(policy);

                        VolleySingleton.getInstance(ReadContractActivity.this).addToRequestQueue(getCardsRequest);
                    }
                });
                refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }
}
