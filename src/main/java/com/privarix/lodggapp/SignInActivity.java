/*
 * Collects an e-mail address and password, checks that neither is empty, and posts them with the
 * requested role. On success the access and refresh tokens, role, name and image go to USER_PREFS
 * before any navigation, so RefreshToken and later screens see the new session. goOn then either
 * returns RESULT_OK to a caller that needed a sign-in, or routes by the role the server returned,
 * not the one the screen was opened for. Errors show the server's "error" text when the body has
 * one. Only the renter variant shows the skip link.
 */
package com.privarix.lodggapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with e-mail and password. Extras: "type" (1 owner, 2 renter; 1 when absent) and
 * "normalFlow" (true when absent). In the normal flow the user goes on to the home of the role the
 * server answers, with the back stack cleared; otherwise the screen finishes with RESULT_OK so the
 * caller can replay the action that needed a sign-in. A renter may skip and go on as a guest.
 */
public class SignInActivity extends AppCompatActivity {

    /**
     * Read as typed when sign-in is pressed; the e-mail is trimmed, the password is not.
     */
    private EditText email;
    private EditText password;
    /**
     * Sets the title, whether skip is shown, and the user_type that is sent.
     */
    private int type;
    /**
     * False when a caller waits for a result instead of wanting navigation.
     */
    private boolean normalFlow;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_sign_in);
        FontHelper.applyFont(this, findViewById(R.id.sign_in_layout), "Roboto_regular.ttf");

        // Without the extra the screen acts as the owner sign-in.
        type = getIntent().getIntExtra("type", 1);
        normalFlow = getIntent().getBooleanExtra("normalFlow", true);

        TextView title = (TextView) findViewById(R.id.title);
        // Any type other than 2 gets the owner title.
        title.setText(type == 2 ? R.string.sign_in_renter_title : R.string.sign_in_owner_title);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);

        Button signIn = (Button) findViewById(R.id.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        TextView skip = (TextView) findViewById(R.id.skip);
        // Only the renter sign-in offers skip; the owner variant hides it.
        if (type == 2) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A guest renter searches without an account. A caller waiting for a result
                    // gets RESULT_CANCELED.
                    if (normalFlow) {
                        Intent intent = new Intent(SignInActivity.this, RenterSearchActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    // Finishes in both flows; in the normal flow the search screen has already
                    // been started.
                    finish();
                }
            });
        } else {
            skip.setVisibility(View.GONE);
        }
    }

    private void signIn() {
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        // An empty field stops before any request, and setError marks the field; the password is
        // only checked once an e-mail is present.
        if (mail.isEmpty()) {
            email.setError(getString(R.string.sign_in_email_required));
            return;
        }
        if (pass.isEmpty()) {
            password.setError(getString(R.string.sign_in_password_required));
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("email", mail);
            params.put("password", pass);
            // The requested role; routing later uses the role in the server's answer.
            params.put("user_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Dismissed in both the success and the error callbacks.
        AppUtils.showDialogue(getString(R.string.sign_in_progress), SignInActivity.this, progressDialog);
        String url = "https://backend.example/app/sign-in/";
        JsonObjectRequest signInRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissDialogue(progressDialog);
                        try {
                            // getInt and getString throw if user_type, access or refresh is
                            // missing, so nothing is committed and the failure toast shows
                            // instead.
                            int userType = response.getInt("user_type");
                            SharedPreferences userPreferences = getSharedPreferences("USER_PREFS", MODE_PRIVATE);
                            // commit writes at once, so the tokens are on disk before goOn and
                            // before any RefreshToken reads REFRESH_TOKEN. A null name or image is
                            // stored as "".
                            userPreferences.edit()
                                    .putString("AUTH_TOKEN", response.getString("access"))
                                    .putString("REFRESH_TOKEN", response.getString("refresh"))
                                    .putInt("USER_TYPE", userType)
                                    .putString("USER_NAME", response.isNull("name") ? "" : response.getString("name"))
                                    .putString("USER_IMAGE", response.isNull("image") ? "" : response.getString("image"))
                                    .commit();
                            // Only reached when every value above was read and saved.
                            goOn(userType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissDialogue(progressDialog);
                // A refused sign-in answers 400 with {"error": message}.
                String message = getString(R.string.sign_in_failed);
                // Timeouts and lost connections have no network response and keep the generic
                // message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                        // Example: a body {"error":"Wrong password"} shows that text; a body
                        // without the key keeps the default.
                        message = body.optString("error", message);
                    } catch (Exception e) {
                        // A body that is not JSON also keeps the generic message.
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        int socketTimeout = 15000; // 15 seconds.
        // One retry with multiplier 1.0: Volley grows the timeout by the multiplier, so the retry
        // waits 15000 + 15000 × 1.0 = 30000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        signInRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(this).addToRequestQueue(signInRequest);
    }

    /**
     * Routes the signed-in user the way SplashScreenActivity routes a stored login: USER_TYPE 1 to
     * listings, any other to renter results when a query is saved, else to renter search.
     */
    private void goOn(int userType) {
        if (!normalFlow) {
            // The session is already stored; the caller repeats its action, and no screen is
            // started here.
            setResult(RESULT_OK);
            finish();
            return;
        }
        Intent intent;
        // Routes by the role the server returned, so a renter account signed in from the owner
        // screen still goes to renter screens.
        if (userType == 1) {
            intent = new Intent(this, ListingsActivity.class);
        } else if (getSharedPreferences("RENTER_PREFS", MODE_PRIVATE).contains("query")) {
            intent = new Intent(this, RenterSearchResultsActivity.class);
        } else {
            intent = new Intent(this, RenterSearchActivity.class);
        }
        // CLEAR_TASK only takes effect together with NEW_TASK; after both, back leaves the app
        // instead of returning to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing here also covers the case where the clear flags do not remove this screen.
        finish();
    }
}
