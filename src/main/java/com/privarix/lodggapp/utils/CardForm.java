/*
 * Wires the save button of a card form inside a given activity and posts the entered card to the
 * backend. setup looks up the three fields once and, on each tap, reads their current text into a
 * JSON body for save. save waits for RefreshToken's token, then sends an authorised POST. Success
 * shows a toast and runs the caller's onSaved; failure shows a toast with a reason.
 */
package com.privarix.lodggapp.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The card form (layout card_form) of the renter's and the owner's add-card screens: save sends the
 * number, expiry and CVC to the backend, which keeps the card's brand and last four. A refused card
 * shows the backend's reason; a saved one runs onSaved.
 */
public class CardForm {

    /**
     * The activity must already contain card_number, card_expiry, card_cvc and save_card, since
     * they are looked up here. Calling setup again replaces the button's click listener.
     */
    public static void setup(final Activity activity, final Runnable onSaved) {
        final EditText number = (EditText) activity.findViewById(R.id.card_number);
        final EditText expiry = (EditText) activity.findViewById(R.id.card_expiry);
        final EditText cvc = (EditText) activity.findViewById(R.id.card_cvc);
        activity.findViewById(R.id.save_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // Values are sent as typed, untrimmed and with no check on this side.
                params.put("number", number.getText().toString());
                params.put("expiry", expiry.getText().toString());
                params.put("cvc", cvc.getText().toString());
                save(activity, new JSONObject(params), onSaved);
            }
        });
    }

    private static void save(final Activity activity, final JSONObject card, final Runnable onSaved) {
        RefreshToken refreshTask = new RefreshToken(activity);
        refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest addCardRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://rentals-backend.example/app/add-card/", card, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(activity, "Card added", Toast.LENGTH_SHORT).show();
                        // onSaved runs on the main thread after the toast, as Volley delivers
                        // responses there.
                        onSaved.run();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = "Something went wrong!";
                        try {
                            // Reads the backend's JSON body and takes its "error" string. When
                            // there is no networkResponse (timeout, no connection), or the body is
                            // not JSON or lacks "error", the exception is caught and "Something
                            // went wrong!" stays.
                            message = new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("error");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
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
                // One retry; with backoff 1 the retry gets 15000 + 15000 × 1 = 30000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                addCardRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(activity).addToRequestQueue(addCardRequest);
            }
        });
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
