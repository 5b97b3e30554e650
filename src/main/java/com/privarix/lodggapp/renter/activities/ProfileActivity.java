/*
 * Displays the renter's profile: name, major, about text, university, a circular photo, and four
 * horizontal lists of technologies, movies, TV shows and music. onCreate loads the fonts, then
 * findViews binds the views and builds each list adapter from the empty Profile that the field
 * starts with, and only after that does getProfile fetch the real profile. When the response
 * arrives, the profile field is replaced and loadViews copies it into the text views and pushes
 * the new lists into the existing adapters. A blocking progress dialog covers the fetch, and the
 * edit button passes the current profile to the edit screen.
 */
package com.privarix.lodggapp.renter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.MoviesGridAdapter;
import com.privarix.lodggapp.adapters.MusicGridAdapter;
import com.privarix.lodggapp.adapters.TvShowsGridAdapter;
import com.privarix.lodggapp.adapters.renters.TechnologyListAdapter;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private ImageView image;
    private TextView name, university, about, major;
    private FloatingActionButton editProfileFab;

    private RecyclerView technologyListView, moviewListView, musicListView, showsListView;
    private TechnologyListAdapter technologyListAdapter;
    private MoviesGridAdapter moviesGridAdapter;
    private TvShowsGridAdapter showsGridAdapter;
    private MusicGridAdapter musicGridAdapter;


    /**
     * Starts as an empty Profile so the adapters can be built before the fetch; the parsed
     * response replaces it entirely, and the edit screen receives whatever it holds at click time.
     */
    private Profile profile = new Profile();
    /**
     * These must be loaded before findViews runs, because it applies them to the views.
     */
    private Typeface fontMedium, fontRegular, fontBold;
    private ProgressDialog progressDialog;
    public static final String EDIT_PROFILE = "EDITPROFILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);

        fontMedium = Typer.set(this).getFont("Roboto-Medium.ttf");
        fontRegular = Typer.set(this).getFont("Roboto-Regular.ttf");
        fontBold = Typer.set(this).getFont("Roboto-Bold.ttf");

        // Order matters: findViews creates the adapters that loadViews later refills, so it has to
        // run before getProfile, whose response calls loadViews.
        findViews();
        getProfile();
    }

    private void findViews() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        name.setTypeface(fontMedium);
        major = (TextView) findViewById(R.id.major);
        major.setTypeface(fontRegular);
        about = (TextView) findViewById(R.id.about);
        about.setTypeface(fontRegular);
        university = (TextView) findViewById(R.id.university);
        university.setTypeface(fontRegular);
        editProfileFab = (FloatingActionButton) findViewById(R.id.edit_profile_fab);
        editProfileFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, EditRenterProfileActivity.class);
                // Sends the current profile; if tapped before the fetch finishes, that is still
                // the empty placeholder. putExtra with an object compiles only if Profile is
                // Serializable or Parcelable.
                intent.putExtra(EDIT_PROFILE, profile);
                startActivity(intent);
                // Finishing removes this screen, so it does not stay on the back stack under the
                // editor.
                finish();
            }
        });

        technologyListView = (RecyclerView) findViewById(R.id.technology_list);
        moviewListView = (RecyclerView) findViewById(R.id.movies_list);
        showsListView = (RecyclerView) findViewById(R.id.shows_list);
        musicListView = (RecyclerView) findViewById(R.id.music_list);

        setFontForViews();
        setTechnologyList();
        setMovieList();
        setMusicList();
        setShowList();
    }

    private void setFontForViews() {
        TextView technologyText = (TextView) findViewById(R.id.technology_text);
        technologyText.setTypeface(fontBold);

        TextView moviesText = (TextView) findViewById(R.id.movies_text);
        moviesText.setTypeface(fontBold);

        TextView aboutMeText = (TextView) findViewById(R.id.about_me_text);
        aboutMeText.setTypeface(fontBold);

        TextView tvShowsText = (TextView) findViewById(R.id.shows_text);
        tvShowsText.setTypeface(fontBold);

        TextView musicText = (TextView) findViewById(R.id.music_text);
        musicText.setTypeface(fontBold);

    }

    private void setTechnologyList() {
        // The adapter starts with the placeholder profile's list; loadViews later gives it the
        // fetched one through setTechnologies.
        technologyListAdapter = new TechnologyListAdapter(this, profile.getTechnologies());
        // A horizontal, non-reversed layout makes each category scroll sideways in its own row;
        // the other three lists use the same setup.
        technologyListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        technologyListView.setAdapter(technologyListAdapter);
    }

    private void setMovieList() {
        // The extra true argument is passed to the movie and TV show adapters but not to the
        // technology or music adapters.
        moviesGridAdapter = new MoviesGridAdapter(this, profile.getMovies(), true);
        moviewListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moviewListView.setAdapter(moviesGridAdapter);
    }

    private void setShowList() {
        showsGridAdapter = new TvShowsGridAdapter(this, profile.getShows(), true);
        showsListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        showsListView.setAdapter(showsGridAdapter);
    }

    private void setMusicList() {
        musicGridAdapter = new MusicGridAdapter(this, profile.getMusic());
        musicListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        musicListView.setAdapter(musicGridAdapter);

    }

    /**
     * Reuses one dialog across calls, updates its message, and calls show only when it is not
     * already visible, so repeated calls do not stack dialogs. Back press and outside touches
     * cannot cancel it, so it stays until dismissDialogue runs.
     */
    public void showDialogue(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ProfileActivity.this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both response paths
     * can call it without checks.
     */
    public void dismissDialogue() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the dialog, then uses Gson to turn the current profile into a JSONObject that serves
     * as the request body; Volley sends a JsonObjectRequest with a non-null body as a POST. Once
     * RefreshToken has delivered a token from the thread pool, the request is queued, and on
     * success the profile is replaced from the data object and loadViews runs.
     */
    private void getProfile() {
        showDialogue("Updating...");
        String url = "https://rentals.example/app/get-profile/";
        Gson gson = new Gson();
        String jstr = gson.toJson(profile);
        try {
            // Declared final so the anonymous listener below can capture it as the body.
            final JSONObject jsonObject = new JSONObject(jstr);
            RefreshToken getTokenTask = new RefreshToken(ProfileActivity.this);

            getTokenTask.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    JsonObjectRequest profileRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing, so the dialog closes even if the data key
                            // is missing.
                            dismissDialogue();
                            try {
                                JSONObject profileData = response.getJSONObject("data");
                                Gson gson = new Gson();
                                // Replaces the whole profile; the adapters keep the old lists
                                // until loadViews passes them the new ones.
                                profile = gson.fromJson(profileData.toString(), Profile.class);
                                loadViews();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialogue();
                            // On failure the views keep the placeholder profile's contents.
                            Toast.makeText(ProfileActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> header = new HashMap<String, String>();
                            header.put("Content-Type", "application/json; charset=utf-8");
                            header.put("Authorization", "Bearer " + token);
                            return header;
                        }
                    };

                    // Each attempt waits up to 15000 ms (15 s), with Volley's default retry count
                    // and backoff.
                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    profileRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(ProfileActivity.this).addToRequestQueue(profileRequest);
                }
            });
            // Runs the token task on the thread pool so it does not queue behind other AsyncTasks.
            getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadViews() {
        name.setText(profile.getFirstName() + " " + profile.getLastName());
        major.setText(profile.getMajor());
        about.setText(profile.getAbout());
        // Glide loads the picture URL into image, cropped to a circle by CircleTransform, and
        // shows user_icon if the load fails.
        Glide.with(this)
                .load(profile.getProfilePic())
                .error(R.drawable.user_icon)
                .transform(new CircleTransform(this)).into(image);

        university.setText(profile.getUniversity());

        // Each adapter gets the new list before notifyDataSetChanged, because the adapters were
        // built with the placeholder's lists.
        technologyListAdapter.setTechnologies(profile.getTechnologies());
        technologyListAdapter.notifyDataSetChanged();

        moviesGridAdapter.setMovies(profile.getMovies());
        moviesGridAdapter.notifyDataSetChanged();

        musicGridAdapter.setMusic(profile.getMusic());
        musicGridAdapter.notifyDataSetChanged();

        // Shows go through TvShowsGridAdapter's setMovies, which matches the adapter having been
        // built with getShows.
        showsGridAdapter.setMovies(profile.getShows());
        showsGridAdapter.notifyDataSetChanged();
    }
}
