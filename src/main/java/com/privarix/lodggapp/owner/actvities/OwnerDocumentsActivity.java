/*
 * Shows one property, passed as the serializable "property" extra, with its picture and address,
 * and offers rows leading to lease reports and background-check renters. When the screen opens,
 * getContractsCount obtains a token, then asks the server for that property's ongoing contract and
 * background counts. The lease and background rows are made visible only when their count is not
 * zero. Tapping either of those rows starts the matching activity with the property id and the
 * property itself.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.privarix.lodggapp.AppBaseActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.background.BackgroundRentersActivity;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerDocumentsActivity extends AppBaseActivity {
    private LinearLayout leaseLayout;
    private LinearLayout bankLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout electricLayout;
    /**
     * Last counts returned by the server; they are used only to decide the two rows' visibility.
     */
    private int leaseCount, backgroundCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_documents);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.properties));
        FontHelper.applyFont(this, findViewById(R.id.activity_drawer), "Roboto_regular.ttf");
        FontHelper.applyFont(this, findViewById(R.id.document_layout), "Roboto_regular.ttf");
        // The extra is required: it is dereferenced without a null check, so starting this screen
        // without it crashes.
        final Property property = (Property) getIntent().getSerializableExtra("property");
        ImageView propertyImage = (ImageView) findViewById(R.id.property_pic);
        TextView street = (TextView) findViewById(R.id.name);
        TextView cityZip = (TextView) findViewById(R.id.address);

        // Show the first non-video media item as the property picture
        if (property.getMediaList() != null && !property.getMediaList().isEmpty()) {
            // Uploads are tried in list order; if the list is empty or every item is a video, the
            // image view keeps its layout default.
            for (UploadItem upload : property.getMediaList()) {
                if (!upload.isVideo()) {
                    Glide.with(this).load(upload.getUrl()).centerCrop().transform(new CircleTransform(this)).into(propertyImage);
                    break;
                }
            }
        }
        street.setText(property.getStreet());
        // Formats as city, comma, state, then zip after a space; e.g. city "C", state "S", zip
        // "12345" gives "C, S 12345".
        cityZip.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());

        leaseLayout = (LinearLayout) findViewById(R.id.lease_layout);
        bankLayout = (LinearLayout) findViewById(R.id.bank_layout);
        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        electricLayout = (LinearLayout) findViewById(R.id.electric_layout);

        // Issued before the click listeners are set, but the rows only become visible once the
        // asynchronous response arrives.
        getContractsCount(property.getId());
        leaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OwnerDocumentsActivity.this, OwnerReportsActivity.class);
                // Both the id and the whole property are passed; the same pair of extras is sent
                // to BackgroundRentersActivity below.
                intent.putExtra("propertyId", property.getId());
                intent.putExtra("property", property);
                startActivity(intent);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OwnerDocumentsActivity.this, BackgroundRentersActivity.class);
                intent.putExtra("propertyId", property.getId());
                intent.putExtra("property", property);
                startActivity(intent);
            }
        });

        electricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Sends the id as a string in a JSON body, e.g. id 42 becomes {"property_id":"42"}; because
     * the body is non-null, Volley's JsonObjectRequest sends it as a POST.
     */
    private void getContractsCount(int id) {
        final Map<String, String> params = new HashMap<>();
        params.put("property_id", String.valueOf(id));

        RefreshToken refreshToken = new RefreshToken(this, true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest countsRequest = new JsonObjectRequest("https://rentals.example/app/get-ongoing-counts/", new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            // Both keys must be present: if "contracts_count" is missing nothing
                            // changes, and if only "backgrounds_count" is missing leaseCount is
                            // updated but neither row's visibility is touched, since the checks
                            // come after both reads.
                            leaseCount = urlResponse.getInt("contracts_count");
                            backgroundCount = urlResponse.getInt("backgrounds_count");
                            // A zero count leaves the row at whatever visibility the layout gives
                            // it; any non-zero count, including a negative one, shows it.
                            if (backgroundCount != 0) {
                                backgroundLayout.setVisibility(View.VISIBLE);
                            }
                            if (leaseCount != 0) {
                                leaseLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast only reports the failure; both rows stay as they were.
                        Toast.makeText(OwnerDocumentsActivity.this, "Error in fetching properties", Toast.LENGTH_SHORT).show();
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
                // 15000 ms per attempt, with Volley's default retry count and backoff multiplier.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                countsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(OwnerDocumentsActivity.this).addToRequestQueue(countsRequest);
            }
        });
        // The token lookup runs on the shared thread pool, and the request above is queued only
        // from its onPostExecute callback.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
