/*
 * Collects the properties for one unit of an apartment at a time and, at the last unit, posts the
 * whole apartment to the backend. Each screen restores a draft that onPause saved through
 * AppPreferences when one exists. Otherwise it builds a fresh list of empty Property rows sized by
 * the unit's property count. The add button stores the list on the current unit. For every unit
 * but the last, both preference stores are cleared and the activity restarts itself with the next
 * index in a new task.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty.apartment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.privarix.lodggapp.AppPreferences;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.owners.MultiplePropertyListAdapter;
import com.privarix.lodggapp.models.Apartment;
import com.privarix.lodggapp.models.Estimate;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPropertiesInUnitActivity extends AppCompatActivity {

    /**
     * Row count for the current unit, read from the unit on a fresh start or from the draft on
     * restore; the restore path trims the list to it.
     */
    private int propertyNumber;
    private EditText numberText;
    private MultiplePropertyListAdapter adapter;
    /**
     * Backing list of property rows; replaced wholesale when a draft is restored, then passed to
     * the adapter again through setRequests so both hold the same list.
     */
    private ArrayList<Property> requests = new ArrayList<>();
    /**
     * pSharedPref holds the draft and cachePreferences a flag; both are set to null once cleared,
     * so a later onPause writes nothing.
     */
    private SharedPreferences pSharedPref, cachePreferences;
    private Apartment apartment;
    /**
     * Zero-based position of the unit being filled within apartment.getUnits().
     */
    private int index;
    private Estimate currentEstimate;
    private TextView street;
    private Button addButton;
    private Property property;
    /**
     * position and property are read only when the screen opens from an overview: the edited
     * Property and the row it replaces.
     */
    private int position;
    private boolean fromOverview;
    public final static String Adapter_POSITION = "position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_properties_in_unit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        cachePreferences = getSharedPreferences("CACHEPROP", MODE_PRIVATE);
        pSharedPref = getSharedPreferences("ADDUNITPROPERTY", MODE_PRIVATE);
        fromOverview = getIntent().getBooleanExtra("fromOverview", false);
        street = findViewById(R.id.street);
        addButton = findViewById(R.id.go);
        ImageView back = findViewById(R.id.back);
        numberText = findViewById(R.id.number);
        RecyclerView propertyCardListView = findViewById(R.id.properties_list);

        adapter = new MultiplePropertyListAdapter(requests, this, true);

        propertyCardListView.setLayoutManager(new LinearLayoutManager(this));
        propertyCardListView.setAdapter(adapter);

        // Without fromOverview these stay null and 0, and setProperty leaves the rows untouched.
        if (fromOverview) {
            property = (Property) getIntent().getSerializableExtra("property");
            position = getIntent().getIntExtra("position", -1);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPropertiesInUnitActivity.this.onBackPressed();
            }
        });

        // Restore a saved draft if there is one, otherwise start from the intent extras
        if (pSharedPref.contains("number")) {
            // A draft counts as present when the number key exists, and then every value comes
            // from the preferences, so a saved draft wins over new intent extras.
            propertyNumber = pSharedPref.getInt("number", 1);
            index = pSharedPref.getInt("index", 0);
            requests = AppPreferences.getUnitPropertyRequest(this);
            apartment = AppPreferences.getApartmentRequest(this);
            currentEstimate = AppPreferences.getEstimateRequest(this);
            setProperty();
        } else {
            // Fresh path: the intent must carry an apartment or getUnits() throws; a missing index
            // means the first unit.
            index = getIntent().getIntExtra("index", 0);
            apartment = (Apartment) getIntent().getSerializableExtra("apartment");
            // Example: a unit with 3 properties gives propertyNumber 3, and setViews adds three
            // blank rows.
            propertyNumber = apartment.getUnits().get(index).getNumberofProperties();
            currentEstimate = getIntent().getParcelableExtra("estimate");

            setViews();
        }



        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is stored on the unit before either branch, so both the posted JSON and
                // the next screen's apartment extra carry it.
                apartment.getUnits().get(index).setProperties(requests);
                // Example: with 4 units, index 3 is the last because 3 + 1 == 4 and triggers the
                // upload; indices 0 to 2 move on to the next unit.
                if (index + 1 == apartment.getUnits().size()) {
                    postMultiplePropertiesInUnit();

                } else {

                    sendIntent();

                }

            }
        });
    }

    /**
     * Fresh setup: fills the header, labels the button for the last or the next unit, adds
     * propertyNumber blank rows and hands the unit, index, estimate and list to the adapter.
     */
    private void setViews() {
        numberText.setText(String.valueOf(propertyNumber));
        street.setText(apartment.getUnits().get(index).getName());
        if (index + 1 == apartment.getUnits().size()) {
            addButton.setText("Add Properties");
        } else addButton.setText("Proceed: Add next unit");

        // Rows are appended, not reset, so this path relies on requests starting empty.
        for (int i = 0; i < propertyNumber; i++) {
            Property property = new Property();
            requests.add(property);
        }

        adapter.setIndex(index);
        adapter.setUnits(apartment.getUnits().get(index));
        adapter.setEstimate(currentEstimate);
        adapter.setRequests(requests);
        adapter.notifyDataSetChanged();
    }

    /**
     * Restore setup: same header and button text as setViews, but it reuses the saved rows instead
     * of creating blank ones.
     */
    private void setProperty() {
        numberText.setText(String.valueOf(propertyNumber));
        street.setText(apartment.getUnits().get(index).getName());
        if (index + 1 == apartment.getUnits().size()) {
            addButton.setText("Add Properties");
        } else addButton.setText("Proceed: Add next unit");


        if (fromOverview) {
            // The edited property replaces its row before the trim below, so a position of
            // propertyNumber or more is dropped again.
            requests.set(position, property);
        }

        // Trim the list down to the expected number of properties
        while (requests.size() > propertyNumber) {
            // Removing at index propertyNumber drops the tail each time.
            requests.remove(propertyNumber);
        }


        adapter.setIndex(index);
        adapter.setUnits(apartment.getUnits().get(index));
        adapter.setEstimate(currentEstimate);
        adapter.setRequests(requests);
        adapter.notifyDataSetChanged();
    }

    /**
     * Commits the cache clear synchronously and applies the draft clear asynchronously. It then
     * nulls both stores so onPause skips its writes and restarts this activity for index + 1.
     * Nothing is started if the commit returns false.
     */
    private void sendIntent() {
        boolean commited = cachePreferences.edit().clear().commit();
        pSharedPref.edit().clear().apply();
        cachePreferences = null;
        pSharedPref = null;

        if (commited) {

            Intent intent = new Intent(this, AddPropertiesInUnitActivity.class);
            // Together these flags remove the earlier unit screens from the task, so Back leaves
            // the flow instead of returning to a previous unit.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The apartment carries the properties already set on each finished unit, so the final
            // post includes all of them.
            intent.putExtra("apartment", apartment);
            intent.putExtra("estimate", currentEstimate);
            intent.putExtra("index", index + 1);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

    }

    /**
     * Serializes the whole apartment with Gson and refreshes the auth token, then posts the JSON
     * with that token as a bearer header. On a true status it clears both stores and opens
     * ListingsActivity in a fresh task.
     */
    private void postMultiplePropertiesInUnit() {

            try {
                // The JSON is built before the token refresh, so edits made to apartment while the
                // refresh runs are not sent.
                final JSONObject jsonObject = new JSONObject(new Gson().toJson(apartment));
                final RefreshToken refreshToken = new RefreshToken(this);
                final RefreshToken.HandleTokenExpiry tokenExpiry = new RefreshToken.HandleTokenExpiry() {
                    @Override
                    public void onPostExecute(final String token) {
                        JsonObjectRequest addPropertyRequest = new JsonObjectRequest("https://backend.example/app/add-multiple-apt-properties/", jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A false status does nothing; a missing or non-boolean status
                                    // throws JSONException, which is only logged.
                                    if (response.getBoolean("status")) {

                                        boolean commited = cachePreferences.edit().clear().commit();
                                        pSharedPref.edit().clear().apply();
                                        cachePreferences = null;
                                        pSharedPref = null;
                                        // Navigation happens only if the cache clear was
                                        // committed.
                                        if (commited) {

                                            Intent intent = new Intent(AddPropertiesInUnitActivity.this, ListingsActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            // Any network or HTTP error only shows a toast; the stores are not
                            // cleared, so onPause keeps saving the draft.
                            Toast.makeText(AddPropertiesInUnitActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();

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
                        // 15-second socket timeout with at most one retry.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                        addPropertyRequest.setRetryPolicy(policy);

                        VolleySingleton.getInstance(AddPropertiesInUnitActivity.this).addToRequestQueue(addPropertyRequest);

                    }
                };
                refreshToken.setHandler(tokenExpiry);
                // Runs on the thread pool instead of the serial AsyncTask executor; the request is
                // queued only from the handler's onPostExecute, after the token is available.
                refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            } catch (JSONException e) {
                e.printStackTrace();
            }


    }

    /**
     * Saves the draft and sets fromUnitMultipleActivity on each pause while the stores are open.
     * After sendIntent or a successful post has nulled them, both writes are skipped, so the
     * cleared draft is not written back.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (pSharedPref != null) {

            AppPreferences.saveUnitPropertyRequest(this, apartment, requests, currentEstimate, propertyNumber, index);
        }
        if (cachePreferences != null) {
            SharedPreferences.Editor prefsEditor = cachePreferences.edit();
            prefsEditor.putBoolean("fromUnitMultipleActivity", true);
            prefsEditor.apply();
        }
    }
}
