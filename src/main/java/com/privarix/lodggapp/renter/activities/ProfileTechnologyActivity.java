/*
 * Shows a four-column grid of technologies fetched from the server and lets the user pick some.
 * The chosen ones are stored in the profile, which is then handed to the favorite-movies step. The
 * profile arrives as the serializable "profile" extra and is forwarded under the same key. One
 * technologies list is shared by the adapter, the network callback that fills it, the adapter's
 * selection callback that flags entries, and the next button that collects the flagged ones.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.renters.TechnologyGridAdapter;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.models.Technology;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's selection callback so that toggles in the grid come back here as a
 * position and a selected flag.
 */
public class ProfileTechnologyActivity extends AppCompatActivity implements TechnologyGridAdapter.HandleTechnlogySelection {

    /**
     * Backing list for the grid. The adapter is built with this reference, the fetch appends to
     * it, and selection positions index straight into it.
     */
    private ArrayList<Technology> technologies = new ArrayList<>();
    /**
     * Profile received from the previous step. It is filled in here and passed on unchanged
     * otherwise.
     */
    private Profile profile;
    private RecyclerView technologiesGrid;
    private TechnologyGridAdapter technologyGridAdapter;
    private Button button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On Lollipop and later the status bar is tinted; older versions drop the title and go
        // fullscreen. requestWindowFeature has to run before setContentView, so this block comes
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(this.getResources(), R.color.fab_orange, null));
        } else {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_technology);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Set Fonts
        FontHelper.applyFont(
                ProfileTechnologyActivity.this,
                findViewById(R.id.technology_layout),
                "Roboto-Light.ttf");

        // Read before any click can happen, because the next button's handler writes into this
        // object.
        profile = (Profile) getIntent().getSerializableExtra("profile");

        // The selection callback makes this button visible as soon as any item is selected.
        // Nothing here hides it again.
        button = (Button) findViewById(R.id.next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add Technologies to profile
                ArrayList<Technology> selectedTechnologies = new ArrayList<Technology>();
                // Keeps the server order of the items. For example, if five items are loaded and
                // the second and fourth are flagged, the profile gets a two-element list holding
                // those two.
                for (Technology technology : technologies) {
                    if (technology.isSelected()) {
                        selectedTechnologies.add(technology);
                    }
                }
                profile.setTechnologies(selectedTechnologies);
                startNextActivity();
            }
        });

        // List of technologies
        technologiesGrid = (RecyclerView) findViewById(R.id.technology_view);
        // The adapter gets the same list instance, so appending to technologies and notifying is
        // enough to refresh the grid.
        technologyGridAdapter = new TechnologyGridAdapter(ProfileTechnologyActivity.this, technologies);
        // Four columns, so for example ten technologies are laid out as rows of 4, 4 and 2.
        technologiesGrid.setLayoutManager(new GridLayoutManager(this, 4));
        technologiesGrid.setAdapter(technologyGridAdapter);
        // Routes toggles to onSelectionChanges. Without this call, selections would never reach
        // the technologies list.
        technologyGridAdapter.setHandleTechnologySelection(this);

        // Fetch result
        getTechnologies();
    }

    /**
     * Start the next Activity
     */
    private void startNextActivity() {
        // The profile goes forward under the same "profile" key it arrived with. finish removes
        // this screen, so pressing back from the next step skips it.
        Intent intent = new Intent(ProfileTechnologyActivity.this, ProfileFavoriteMoviesActivity.class);
        intent.putExtra("profile", profile);
        startActivity(intent);
        finish();
    }

    /**
     * utility method to fetch list of technologies
     */
    private void getTechnologies() {
        // A null body with this JsonObjectRequest constructor makes it a GET. The reply must hold
        // a "results" array.
        String url = "https://rentals.example/app/get-technologies/";
        JsonObjectRequest technologiesRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject urlResponse) {
                Gson gson = new GsonBuilder().create();
                try {
                    JSONArray response = urlResponse.getJSONArray("results");
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // Each element is turned back into a string and mapped onto Technology by
                        // Gson.
                        Technology technology = gson.fromJson(jsonObject.toString(), Technology.class);
                        technologies.add(technology);
                    }
                    // Items are appended to whatever the list already holds. If a JSONException
                    // occurs partway, the items added before it stay in the list, but the adapter
                    // is not notified.
                    technologyGridAdapter.setTechnologies(technologies);
                    technologyGridAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Couldn't fetch amenities!", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt waits up to 15 seconds, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        technologiesRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(this).addToRequestQueue(technologiesRequest);
    }

    @Override
    public void onSelectionChanges(boolean isSelected, int position) {
        // The position is taken as an index into technologies, so adapter positions and list order
        // must match.
        technologies.get(position).setSelected(isSelected);
        if (isSelected) {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Check whether the user completed adding technologies or not
     */
    private void checkCompleted() {
        // Decides visibility from whether any technologies are loaded at all, not from whether any
        // are selected.
        if (technologies != null && !technologies.isEmpty()) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
