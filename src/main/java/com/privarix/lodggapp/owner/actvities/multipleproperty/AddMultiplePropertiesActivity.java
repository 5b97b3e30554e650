/*
 * Lets an owner fill in several property entries at once and send them to the server together in
 * one request. The entry list is built from the count passed in by the launching screen, or from
 * the draft saved in preferences when one exists, and the same list is handed to the RecyclerView
 * adapter. As long as the preference handles are non-null, onPause writes the list and count back
 * to preferences, so leaving and returning keeps the draft. A successful upload, or the user
 * confirming exit, clears both preference files and nulls the handles, which stops onPause from
 * saving the draft again before the task is replaced.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty;

import android.content.DialogInterface;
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
import com.privarix.lodggapp.SignInActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.owners.MultiplePropertyListAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMultiplePropertiesActivity extends AppCompatActivity {


    /**
     * Intent extra key for the index of the entry being returned from an overview screen; onCreate
     * reads it only when fromOverview is set.
     */
    public static final String Adapter_POSITION = "position";
    private boolean fromOverview;
    /**
     * Backing list for the adapter; setProperty replaces it with the list loaded from preferences,
     * so the adapter must be given the list again after that rebuild.
     */
    private ArrayList<Property> requests = new ArrayList<>();
    private MultiplePropertyListAdapter adapter;
    private int propertyNumber;
    private EditText numberText;
    /**
     * cachePreferences holds the "CACHEPROP" file and pSharedPref the "ADDMUTIPLEPROPERTY" draft;
     * each is set to null once the draft has been discarded or uploaded, and onPause checks for
     * that.
     */
    private SharedPreferences cachePreferences, pSharedPref;
    /**
     * Filled only when fromOverview is true, together with position below.
     */
    private Property property;
    private int position;
    private int updatedPropertyNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multiple_properties);
        FontHelper.applyFont(this, findViewById(R.id.multiple_layout), "Roboto_regular.ttf");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        cachePreferences = getSharedPreferences("CACHEPROP", MODE_PRIVATE);
        pSharedPref = getSharedPreferences("ADDMUTIPLEPROPERTY", MODE_PRIVATE);
        // fromOverview marks a return from an overview of one entry, with the edited Property and
        // its adapter position carried in the intent.
        fromOverview = getIntent().getBooleanExtra("fromOverview", false);

        ImageView back = findViewById(R.id.back);
        numberText = findViewById(R.id.number);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView propertyCardListView = findViewById(R.id.properties_list);
        adapter = new MultiplePropertyListAdapter(requests, this, false);
        propertyCardListView.setLayoutManager(new LinearLayoutManager(this));
        propertyCardListView.setAdapter(adapter);


        if (fromOverview) {
            property = (Property) getIntent().getSerializableExtra("property");
            position = getIntent().getIntExtra(Adapter_POSITION, -1);
        }

        // A stored "number" means a saved draft exists, so the draft and its count take precedence
        // over the intent; only without one is a fresh list of blank entries built from the
        // "number" extra. For example, a draft saved with 3 entries wins even if the intent
        // carries 5.
        if (pSharedPref.contains("number")) {
            propertyNumber = pSharedPref.getInt("number", 1);
            setProperty();
        } else {
            propertyNumber = getIntent().getIntExtra("number", -1);
            setViews();
        }

        Button addButton = findViewById(R.id.go);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMultipleProperties();
            }
        });


    }


    private void resetViews() {
        if (propertyNumber < updatedPropertyNumber) {
            for (int i = 0; i < updatedPropertyNumber - propertyNumber; i++) {
                Property property = new Property();
                requests.add(property);
            }
        } else {
            for (int i = updatedPropertyNumber; i < propertyNumber; i++) {
                requests.remove(propertyNumber - 1);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the still-empty requests list with propertyNumber new blank Property objects; 4 yields
     * four empty cards, while zero or the -1 default leaves the list empty.
     */
    private void setViews() {
        numberText.setText(String.valueOf(propertyNumber));
        for (int i = 0; i < propertyNumber; i++) {
            Property property = new Property();
            requests.add(property);
        }
        adapter.setRequests(requests);
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the draft list through AppPreferences; because requests is reassigned here, the
     * adapter has to be given the new list via setRequests, or it would keep showing the old one.
     */
    private void setProperty() {
        numberText.setText(String.valueOf(propertyNumber));
        requests = AppPreferences.getMultiplePropertyRequest(this);
        if (fromOverview) {
            // The edited property takes the place of the entry it was opened from.
            requests.set(position, property);
        }

        for (int i = propertyNumber; i < requests.size(); i++) {
            requests.remove(propertyNumber);
        }

        adapter.setRequests(requests);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the whole requests list in one call: Gson turns it into a JSON array string, which is
     * stored as the string value of "properties" rather than as a nested JSON array. The HTTP
     * request is only built inside the token handler, so it carries the token that RefreshToken
     * passes back.
     */
    private void postMultipleProperties() {
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();
        try {
            jsonObject.put("properties", gson.toJson(requests));
            final RefreshToken refreshToken = new RefreshToken(this);
            // The handler runs once the background token task finishes; executeOnExecutor below
            // starts that task on the shared thread pool so it is not queued behind other
            // AsyncTasks on the default serial executor.
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    JsonObjectRequest addPropertyRequest = new JsonObjectRequest("https://rentals.example/app/add-multiple-properties/", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A response whose "status" is false produces no message
                                        // and leaves the draft in place; a missing "status" key
                                        // throws JSONException, which is only logged.
                                        if (response.getBoolean("status")) {
                                            // commit() is used on the cache file so its result can
                                            // gate navigation: if that write fails, the user stays
                                            // on this screen. The handles are then nulled so that
                                            // the onPause triggered by finish() does not write the
                                            // list and the "fromMultipleActivity" flag back into
                                            // the files just cleared.
                                            boolean commited = cachePreferences.edit().clear().commit();
                                            pSharedPref.edit().clear().apply();
                                            cachePreferences = null;
                                            pSharedPref = null;
                                            if (commited) {
                                                Intent intent = new Intent(AddMultiplePropertiesActivity.this, ListingsActivity.class);
                                                // CLEAR_TASK combined with NEW_TASK replaces the
                                                // whole task with ListingsActivity, so Back cannot
                                                // return into this multi-property flow.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                finish();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and server errors only show a toast; the draft stays intact
                            // and is saved again by onPause.
                            Toast.makeText(AddMultiplePropertiesActivity.this, "Something went wrong!please try again later",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }

                    };

                    // 15000 ms for the first attempt; Volley's default retry count and backoff
                    // multiplier apply, so each retry waits longer than the one before.
                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    addPropertyRequest.setRetryPolicy(policy);

                    VolleySingleton.getInstance(AddMultiplePropertiesActivity.this).addToRequestQueue(addPropertyRequest);

                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks for confirmation before discarding the draft. The first listener clears both preference
     * files just as a successful upload does, then opens listings if "USER_PREFS" holds an
     * "AUTH_TOKEN" and sign-in otherwise. If the cache commit fails, it neither navigates nor
     * dismisses.
     */
    private void promptUser() {
        AppUtils.showDialog(this, null, "All the information will be lost. Are you sure you want to exit?", "", "Return Home", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences userPreferences = getSharedPreferences("USER_PREFS", MODE_PRIVATE);
                boolean commited = cachePreferences.edit().clear().commit();
                pSharedPref.edit().clear().apply();
                cachePreferences = null;
                pSharedPref = null;
                if (commited) {
                    if (userPreferences.contains("AUTH_TOKEN")) {
                        Intent intent = new Intent(AddMultiplePropertiesActivity.this, ListingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(AddMultiplePropertiesActivity.this, SignInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    }
                    dialog.dismiss();

                }

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        },"Cancel","",null);
    }

    /**
     * Back, including the toolbar arrow that calls this method, never leaves directly; it always
     * goes through the exit prompt.
     */
    @Override
    public void onBackPressed() {
        promptUser();
    }

    /**
     * Saves the current list and count as the draft on every pause and marks the cache with
     * "fromMultipleActivity"; both writes are skipped once the handles have been nulled by a
     * discard or a successful upload.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pSharedPref != null) {
            AppPreferences.saveMultiplePropertyRequest(this, requests, propertyNumber);
        }
        if (cachePreferences != null) {
            SharedPreferences.Editor prefsEditor = cachePreferences.edit();
            prefsEditor.putBoolean("fromMultipleActivity", true);
            prefsEditor.apply();
        }
    }

}
