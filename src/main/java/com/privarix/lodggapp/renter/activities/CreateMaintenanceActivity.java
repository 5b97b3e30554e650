/*
 * Collects a maintenance report and posts it as JSON once a fresh bearer token is available. Photo
 * picks come back through onActivityResult and are appended to the shared photos list, which the
 * horizontal adapter draws from directly. Submit checks the subject and then calls createRequest.
 * createRequest builds the body, shows the progress dialogue and runs a RefreshToken task whose
 * callback queues the Volley POST. On success this screen is replaced by the list; on failure the
 * dialogue is dismissed and a toast shown, and the form keeps what was typed so the user can try
 * again.
 */
package com.privarix.lodggapp.renter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.RequestImagesHorizontalAdapter;
import com.privarix.lodggapp.models.MaintenanceDescription;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renter reports a maintenance request for their property (extra "propertyId"): subject,
 * description, severity (0 low, 1 moderate, 2 critical) and photos picked from the device. The
 * description and photos go as the reported step of description_data. Once sent, the renter's
 * list opens again and shows it.
 */
public class CreateMaintenanceActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks so it acts only on the image picker's answer.
     */
    private static final int PICK_PHOTO = 1;

    /**
     * Taken from the "propertyId" extra and sent unchanged as the "property" field; it is -1 when
     * the extra is absent.
     */
    private int propertyId;
    private EditText subject;
    private EditText description;
    private RadioGroup severity;
    /**
     * Picked image URIs as text. The same list instance is given to the adapter and to
     * MaintenanceDescription, so it is changed in place and never replaced.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private RequestImagesHorizontalAdapter photosAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single dialogue is kept in this field so that createRequest and its callbacks show and
        // dismiss the same one.
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_create_maintenance);
        FontHelper.applyFont(this, findViewById(R.id.create_maintenance_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.create_maintenance_title));
        propertyId = getIntent().getIntExtra("propertyId", -1);

        subject = (EditText) findViewById(R.id.subject);
        description = (EditText) findViewById(R.id.description);
        severity = (RadioGroup) findViewById(R.id.severity);
        RecyclerView gallery = (RecyclerView) findViewById(R.id.horizontal_gallery);
        gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photosAdapter = new RequestImagesHorizontalAdapter(this, photos);
        gallery.setAdapter(photosAdapter);

        findViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the subject is required. The description may be empty, photos are optional,
                // and severity falls back to 0 when no button is checked.
                if (subject.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CreateMaintenanceActivity.this, getString(R.string.create_maintenance_no_subject), Toast.LENGTH_SHORT).show();
                    return;
                }
                createRequest();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data URI, is ignored. Each successful pick
        // appends one entry, even if it repeats an earlier URI, and the whole gallery is redrawn.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            photos.add(uri.toString());
            photosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the checked radio button to the number sent as "state". Any other id, including -1 when
     * none is checked, gives 0; for example, moderate checked gives 1.
     */
    private int severity() {
        int checked = severity.getCheckedRadioButtonId();
        if (checked == R.id.severity_critical) {
            return 2;
        } else if (checked == R.id.severity_moderate) {
            return 1;
        }
        return 0;
    }

    private void createRequest() {
        // Gson turns the reported step into a string, so description_data travels as a JSON string
        // nested inside the body, not as an object.
        MaintenanceDescription reported = new MaintenanceDescription();
        reported.setReportedDescription(description.getText().toString());
        reported.setReportedImages(photos);
        final JSONObject params = new JSONObject();
        try {
            params.put("property", propertyId);
            params.put("subject", subject.getText().toString().trim());
            params.put("description", description.getText().toString());
            params.put("state", severity());
            params.put("description_data", new Gson().toJson(reported));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The dialogue is shown before the token refresh, so it covers both the refresh and the
        // POST.
        AppUtils.showDialogue(getString(R.string.create_maintenance_sending), CreateMaintenanceActivity.this, progressDialog);
        RefreshToken refreshToken = new RefreshToken(this);
        // The POST is built inside this callback because the token is only known once the
        // RefreshToken task finishes.
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest createRequest = new JsonObjectRequest(Request.Method.POST, "https://rentals.example/app/create-maintenance/", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                AppUtils.dismissDialogue(progressDialog);
                                // The list is opened anew so that it loads the new request.
                                Intent intent = new Intent(CreateMaintenanceActivity.this, RenterMaintainanceListActivity.class);
                                // If a list is already in the task, the screens above it are
                                // closed. Under the standard launch mode the list is then
                                // recreated; otherwise a new list is started.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // Closing the form means Back cannot return to a request that was
                                // already sent.
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissDialogue(progressDialog);
                        Toast.makeText(CreateMaintenanceActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The JSON content type, plus the bearer token handed to this callback by
                        // the refresh.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // A 15 second socket timeout, with Volley's default retry count and backoff
                // multiplier; each retry sends the POST again.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                createRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(CreateMaintenanceActivity.this).addToRequestQueue(createRequest);
            }
        });
        // The thread pool executor keeps the refresh from waiting behind other AsyncTasks on the
        // default serial executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
