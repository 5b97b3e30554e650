package com.privarix.lodggapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Trades the stored refresh token for a new access token, keeps it as AUTH_TOKEN in USER_PREFS
 * and hands it to the handler on the main thread. Without a refresh token, or when the server
 * refuses it, the handler gets "" if guests are allowed (a guest calls without a token), else
 * the access token stored so far.
 */
public class RefreshToken extends AsyncTask<String, Void, String> {

    public interface HandleTokenExpiry {
        void onPostExecute(String token);
    }

    private static final String URL_REFRESH = "https://backend.example/app/refresh-token/";

    private final Context mContext;
    private final boolean guestAllowed;
    private final String refreshToken;
    private final String storedToken;
    private HandleTokenExpiry handler;

    public RefreshToken(Context context) {
        this(context, false);
    }

    public RefreshToken(Context context, boolean guestAllowed) {
        mContext = context.getApplicationContext();
        this.guestAllowed = guestAllowed;
        // Read now, so a sign-out that clears the preferences meanwhile cannot change this task.
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
        refreshToken = prefs.getString("REFRESH_TOKEN", "");
        storedToken = prefs.getString("AUTH_TOKEN", "");
    }

    public void setHandler(HandleTokenExpiry handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String fallback = guestAllowed ? "" : storedToken;
        if (refreshToken.isEmpty()) {
            return fallback;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(VolleySingleton.rewriteUrl(mContext, URL_REFRESH));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            JSONObject body = new JSONObject();
            body.put("refresh", refreshToken);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return fallback;
            }
            InputStream in = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buff = new char[1024];
            int read;
            while ((read = reader.read(buff)) != -1) {
                sb.append(buff, 0, read);
            }
            reader.close();
            String access = new JSONObject(sb.toString()).getString("access");
            SharedPreferences prefs = mContext.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
            // Kept only while the same session is still signed in.
            if (refreshToken.equals(prefs.getString("REFRESH_TOKEN", ""))) {
                prefs.edit().putString("AUTH_TOKEN", access).commit();
            }
            return access;
        } catch (Exception e) {
            Log.d("RefreshToken", "refresh failed: " + e);
            return fallback;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (handler != null) {
            handler.onPostExecute(token);
        }
    }
}
