// Stand-in for the chat SDK's order step: a conversation started with "takeOrder", a "property_id"
// and its "roomId" list asks the backend for those rooms (request-rooms/ {property_id, rooms}), which
// records the move-in request (one open request per renter and property) and notifies the owner.
package com.beltabex.mobicomkit.uiwidgets.conversation.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MoveInOrder {

    private MoveInOrder() {
    }

    static void send(final Context context, int propertyId, List<Integer> rooms) {
        final JSONObject params = new JSONObject();
        try {
            params.put("property_id", propertyId);
            params.put("rooms", new JSONArray(rooms));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RefreshToken refreshToken = new RefreshToken(context);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://rentals.example/app/request-rooms/",
                        params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("MoveInOrder", "Error in requesting rooms");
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
                request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
                VolleySingleton.getInstance(context).addToRequestQueue(request);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
