/*
 * Shows a non-cancelable dialog that lists renter likes for one property, and fills the list only
 * after a network lookup. newInstance packs the likes and the property id into the arguments.
 * onCreateDialog inflates the layout, reads those arguments back and calls getUserID. getUserID
 * runs a RefreshToken task whose handler receives a token and sends an authorized Volley GET for
 * renter details. The id in the reply becomes userId, and only then is the RenterLikesListAdapter
 * built and attached, so the list stays empty until that reply and stays empty if the request
 * fails.
 */
package com.privarix.lodggapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.renters.RenterLikesListAdapter;
import com.privarix.lodggapp.models.RenterLikes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenterLikeDialog extends DialogFragment {

    private ArrayList<RenterLikes> renterLikes;
    private RenterLikesListAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Holds 0 until the renter-details reply supplies an id, and is then passed to the adapter.
     */
    private int userId;

    public static RenterLikeDialog newInstance(ArrayList<RenterLikes> renterLikes, int propertyId) {
        Bundle args = new Bundle();
        RenterLikeDialog fragment = new RenterLikeDialog();
        // The keys renterLikes and propertyID must match the ones read back in onCreateDialog.
        args.putParcelableArrayList("renterLikes",renterLikes);
        args.putInt("propertyID",propertyId);
        fragment.setArguments(args);
        return fragment;
    }

    // Use the Builder class for convenient dialog construction
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.renterlikes_dialog_layout, null);

        Typeface font = null;
        // getContext() on this framework DialogFragment exists only from API 23, so below that
        // level font stays null and is passed to setTypeface as it is.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            font = Typer.set(getContext()).getFont("Roboto-Medium.ttf");

        }

        TextView textView = (TextView) v.findViewById(R.id.dialog_head);
        textView.setTypeface(font);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.likes_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        renterLikes = getArguments().getParcelableArrayList("renterLikes");
        final int propertyID = getArguments().getInt("propertyID");



        // Starts the lookup without waiting, so the dialog is returned with no adapter on its
        // list; getUserID attaches one later.
        getUserID(propertyID);


        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(v)
                .create();
    }

    /**
     * propertyID is final so that the anonymous handler and listener below can capture it.
     */
    private void getUserID(final int propertyID){
        RefreshToken refreshToken = new RefreshToken(getActivity(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                // Request the renter details to get the user id.
                JsonObjectRequest renterDetailsRequest = new JsonObjectRequest(Request.Method.GET, "https://app-backend.example/app/get-renter-details/", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {


                                try {
                                    // A missing or non-integer id throws JSONException, which is
                                    // only printed; the adapter below is still built with the
                                    // previous userId (0 if it was never set).
                                    userId = urlResponse.getInt("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Volley delivers responses on the main thread, so the adapter can
                                // be created and attached here directly.
                                mAdapter = new RenterLikesListAdapter(renterLikes, getActivity(),propertyID,userId);
                                mRecyclerView.setAdapter(mAdapter);

                                // Display the results
                            }
                        }, new Response.ErrorListener() {

                    //If error received while requesting api
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a log line is written and no adapter is ever set, so the
                        // list stays empty.
                        Log.d("error", "Error in fetching properties");
                    }
                }) {


                    //Request header
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // Sends the token handed to onPostExecute as a bearer credential.
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // A 15 000 ms initial timeout, one retry and a backoff multiplier of 1.0 mean the
                // request is tried at most twice before onErrorResponse runs.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        1,
                        1.0f);

                renterDetailsRequest.setRetryPolicy(policy);

                // Add the request to the RequestQueue.
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(renterDetailsRequest);

            }

        });
        // Runs the token task on AsyncTask's shared thread pool rather than the default serial
        // executor, so it does not queue behind other AsyncTasks.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
