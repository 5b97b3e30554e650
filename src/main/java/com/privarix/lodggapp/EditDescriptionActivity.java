/*
 * Loads a maintenance request, makes sure it has a description object, and shows the text for the
 * step chosen by status. Save writes the edited text back into that same request object. It then
 * serialises the whole request, adds the description as a JSON string plus who edited it, and
 * posts it once a fresh access token arrives from RefreshToken. Success hands the edited request
 * back to the caller. Failure shows a toast and leaves the screen open. A status outside 1 to 3,
 * including the default 0, works on the reported step.
 */
package com.privarix.lodggapp;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.privarix.lodggapp.models.MaintenanceDescription;
import com.privarix.lodggapp.models.MaintenanceRequest;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the description of one step of a maintenance request. Extras in: "request"
 * (MaintenanceRequest), "status" (0 reported, 1 scheduled, 2 in progress, 3 fixed: the step whose
 * description is edited) and "usertype" (0 renter, 1 owner, sent as edited_by). Save posts the
 * edit and returns RESULT_OK with the edited "request" and the same "status".
 */
public class EditDescriptionActivity extends AppCompatActivity {

    /**
     * The same object is changed by setDescription, sent in the post and returned as the result.
     */
    private MaintenanceRequest maintenanceRequest;
    /**
     * Chooses which of the four description fields getDescription and setDescription use.
     */
    private int status;
    private int userType;
    private EditText description;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any post, so the dialog helpers always get a dialog.
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_edit_description);
        FontHelper.applyFont(this, findViewById(R.id.edit_description_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.edit_description_title));

        maintenanceRequest = (MaintenanceRequest) getIntent().getSerializableExtra("request");
        // A missing extra gives 0, which reads and writes the reported description.
        status = getIntent().getIntExtra("status", 0);
        // A missing extra gives 0, the renter.
        userType = getIntent().getIntExtra("usertype", 0);
        // The details response may leave the description unset.
        if (maintenanceRequest.getMaintenanceDescription() == null) {
            // From here on the description is never null, so the getter and setter below can use
            // it without checks.
            maintenanceRequest.setMaintenanceDescription(new MaintenanceDescription());
        }

        description = (EditText) findViewById(R.id.description);
        description.setText(getDescription(maintenanceRequest.getMaintenanceDescription()));
        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes into the object before updateRequest serialises it, so the edit is
                // in both the posted JSON and the returned extra; it stays there even if the post
                // fails.
                setDescription(maintenanceRequest.getMaintenanceDescription(), description.getText().toString());
                updateRequest();
            }
        });
    }

    /**
     * Example: status 2 returns the in-progress text; 0, or any value outside 1 to 3, falls
     * through to the reported text.
     */
    private String getDescription(MaintenanceDescription desc) {
        if (status == 1) {
            return desc.getScheduledDescription();
        } else if (status == 2) {
            return desc.getInProgressDescription();
        } else if (status == 3) {
            return desc.getFixedDescription();
        }
        return desc.getReportedDescription();
    }

    /**
     * Mirrors getDescription, so a save writes back to the same field the screen showed.
     */
    private void setDescription(MaintenanceDescription desc, String text) {
        if (status == 1) {
            desc.setScheduledDescription(text);
        } else if (status == 2) {
            desc.setInProgressDescription(text);
        } else if (status == 3) {
            desc.setFixedDescription(text);
        } else {
            desc.setReportedDescription(text);
        }
    }

    /**
     * Sends the request the way the details screens do, with description_data as a JSON string.
     */
    private void updateRequest() {
        // The dialog is shown before the token refresh and is dismissed in both network callbacks.
        AppUtils.showDialogue(getString(R.string.edit_description_updating), EditDescriptionActivity.this, progressDialog);
        Gson gson = new Gson();
        // The whole request becomes a JSON object, and the description is also serialised on its
        // own as a separate JSON text.
        String jstr = gson.toJson(maintenanceRequest);
        String desStr = gson.toJson(maintenanceRequest.getMaintenanceDescription());
        try {
            final JSONObject jsonObject = new JSONObject(jstr);
            // description_data carries the description as a string that holds JSON, not as a
            // nested object.
            jsonObject.put("description_data", desStr);
            // Tells the server whether the renter (0) or the owner (1) made the edit.
            jsonObject.put("edited_by", userType);

            // RefreshToken calls the handler on the main thread with a new access token, or with
            // the stored one if the refresh fails.
            RefreshToken refreshToken = new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    // Passing a non-null body to this constructor makes Volley send a POST.
                    JsonObjectRequest editRequest = new JsonObjectRequest("https://app-server.example/app/edit-maintenance/", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The response body is not read; any successful answer counts
                                    // as saved.
                                    AppUtils.dismissDialogue(progressDialog);
                                    Intent data = new Intent();
                                    data.putExtra("request", maintenanceRequest);
                                    data.putExtra("status", status);
                                    // The caller gets the edited request and the same status, so
                                    // it can update that step without asking the server again.
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtils.dismissDialogue(progressDialog);
                            // The activity stays open with the text still in the field, so the
                            // user can press save again.
                            Toast.makeText(EditDescriptionActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            // Bearer token from RefreshToken; this is the old stored token when
                            // the refresh did not succeed.
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }
                    };
                    int socketTimeout = 15000;
                    // Each attempt may take 15 seconds, using Volley's default retry count and
                    // backoff multiplier.
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    editRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(EditDescriptionActivity.this).addToRequestQueue(editRequest);
                }
            });
            // The thread-pool executor keeps the refresh from waiting behind other AsyncTasks on
            // the default serial executor.
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            // Serialisation failed, so nothing is sent.
            e.printStackTrace();
        }
    }
}
