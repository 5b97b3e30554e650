/*
 * Provides static helpers around the app's private preference files and the soft keyboard, plus
 * one network call. Every USER_PREFS accessor opens the file through userPrefs, so reads and
 * writes meet in the same place. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background. Missing keys read as 0 for the user type, an empty string for
 * the name, image and refresh token, and false for the payment flag.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.privarix.lodggapp.models.PropertyQueryObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the signed-in user's details kept in USER_PREFS (AUTH_TOKEN, REFRESH_TOKEN,
 * USER_TYPE 1 owner / 2 renter, USER_NAME, USER_IMAGE) and a few other small settings.
 */
public class ViewUtils {

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context context) {
        // Login state depends only on the key being present, not on its value, so a stored empty
        // token still counts as logged in.
        return userPrefs(context).contains("AUTH_TOKEN");
    }

    public static int getUserType(Context context) {
        // 0 means no type has been saved yet.
        return userPrefs(context).getInt("USER_TYPE", 0);
    }

    public static String getUsername(Context context) {
        return userPrefs(context).getString("USER_NAME", "");
    }

    public static String getUserImage(Context context) {
        return userPrefs(context).getString("USER_IMAGE", "");
    }

    public static void saveUserDetails(Context context, String name, String pic) {
        // Both values go into one edit, so they are applied together.
        userPrefs(context).edit().putString("USER_NAME", name).putString("USER_IMAGE", pic).apply();
    }

    public static String getRereshToken(Context context) {
        return userPrefs(context).getString("REFRESH_TOKEN", "");
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used, so the keyboard can
            // still be dismissed.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 sets no restriction such as HIDE_IMPLICIT_ONLY, so the keyboard is hidden
        // however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the query as JSON under "query" in RENTER_PREFS, where the search screens and the
     * splash screen read it back.
     */
    public static void setLastSearchQuery(Context context, PropertyQueryObject query) {
        // Gson writes the query's fields as JSON, and a null query is stored as the text "null".
        context.getSharedPreferences("RENTER_PREFS", Context.MODE_PRIVATE).edit()
                .putString("query", new Gson().toJson(query)).apply();
    }

    /** Set when the "Payment" push arrives after the owner has connected Stripe. */
    public static void setPaymentCallbackParameter(Context context) {
        // The flag stays true for every read until deleteStripeCallbackVariable removes the key.
        userPrefs(context).edit().putBoolean("STRIPE_CALLBACK", true).apply();
    }

    public static boolean getPaymentCallbackParamter(Context context) {
        return userPrefs(context).getBoolean("STRIPE_CALLBACK", false);
    }

    public static void deleteStripeCallbackVariable(Context context) {
        userPrefs(context).edit().remove("STRIPE_CALLBACK").apply();
    }

    /**
     * Tells the backend to stop sending pushes for this device to the user of the given token.
     */
    public static void unRegisterDevice(Context context, final String token) {
        JSONObject params = new JSONObject();
        try {
            // The body carries this device's current Firebase instance-ID token, while the token
            // argument only goes into the Authorization header. If put throws, params stays empty
            // and the request is still sent.
            params.put("token", FirebaseInstanceId.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://backend.example/app/unregister-firebase/";
        JsonObjectRequest unregisterRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both outcomes are only logged, and the caller gets no result.
                        Log.d("Firebase", "unregistered");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Firebase", "error");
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
        // The timeout is 15 s with one retry, and the multiplier of 1 gives the retry the same 15
        // s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        unregisterRequest.setRetryPolicy(policy);
        // The shared queue's URL rewriter sends this placeholder-host URL to the configured server
        // URL, keeping its path.
        VolleySingleton.getInstance(context).addToRequestQueue(unregisterRequest);
    }
}
