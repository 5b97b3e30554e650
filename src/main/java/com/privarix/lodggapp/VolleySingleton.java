package com.privarix.lodggapp;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

/**
 * Holds the app's one Volley request queue. Every URL that names one of the app's placeholder
 * hosts is sent to the server given by R.string.server_url, keeping its path and query.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;
    /** Application context of the first caller, for rewriteUrl(String). */
    private static Context sAppContext;
    private final Context mCtx;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mCtx = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mCtx, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return VolleySingleton.rewriteUrl(mCtx, originalUrl);
            }
        }));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            sAppContext = context.getApplicationContext();
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    /**
     * Replaces the scheme and host of a URL whose host is a placeholder (any host ending in
     * ".example", privarix.space, maps.googleapis.com, www.zillow.com) with the configured server
     * URL. Other URLs are returned unchanged.
     */
    public static String rewriteUrl(Context context, String url) {
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
        if (url == null) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                hostEnd = i;
                break;
            }
        }
        String host = url.substring(hostStart, hostEnd);
        if (host.indexOf('@') >= 0) {
            host = host.substring(host.lastIndexOf('@') + 1);
        }
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        host = host.toLowerCase();
        if (!(host.endsWith(".example") || host.equals("privarix.space")
                || host.equals("maps.googleapis.com") || host.equals("www.zillow.com"))) {
            return url;
        }
        String base = context.getString(R.string.server_url);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(hostEnd);
    }

    /**
     * Same as {@link #rewriteUrl(Context, String)}, for callers that hold no context: uses the
     * application context seen first here or the one the Facebook SDK was started with.
     */
    public static String rewriteUrl(String url) {
        return rewriteUrl(sAppContext != null ? sAppContext : FacebookSdk.getApplicationContext(), url);
    }
}
