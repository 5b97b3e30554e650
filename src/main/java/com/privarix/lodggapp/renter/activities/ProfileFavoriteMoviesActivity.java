/*
 * Runs the movie step of the profile flow and provides static helpers that
 * ProfileFavouriteTvActivity reuses: checkedGenres, addPicked, getProfile and getList. onCreate
 * binds the genre and movie lists to adapters built over this activity's own ArrayLists, and
 * getList then fills those lists in place. Checking a genre fetches the movie list again with a
 * genres filter. Tapping a movie adds it to profile.getMovies(). In edit mode the profile field is
 * replaced by the fetched profile when that response arrives, and every later tap and Next work on
 * whatever object the field holds at that moment.
 */
package com.privarix.lodggapp.renter.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.GenreAdapter;
import com.privarix.lodggapp.adapters.MoviesAdapter;
import com.privarix.lodggapp.models.Genre;
import com.privarix.lodggapp.models.Movie;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile step for favourite movies: checking genres narrows the movie list, tapping a movie adds
 * it to the profile. Extras: "profile" (the Profile built by the earlier steps) or
 * "fromEditRenter" (opened from the profile to add movies only: the profile is loaded, and Next
 * then saves it instead of going on to ProfileFavouriteTvActivity).
 */
public class ProfileFavoriteMoviesActivity extends AppCompatActivity implements GenreAdapter.HandleGenreChecks,
        MoviesAdapter.HandleMovieSelection {

    /**
     * Holds the profile from the extra, or in edit mode the one fetched later. onMovieSelected and
     * Next both read this field at the time of the click.
     */
    private Profile profile;
    private boolean fromEditRenter;
    /**
     * Filled by getList and shared with GenreAdapter; checkedGenres reads the isSelected flag of
     * each entry.
     */
    private ArrayList<Genre> genres = new ArrayList<>();
    /**
     * Shared with moviesAdapter and refilled in place on every genre change.
     */
    private ArrayList<Movie> movies = new ArrayList<>();
    private MoviesAdapter moviesAdapter;
    private TextView picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_favorite_movies);
        FontHelper.applyFont(this, findViewById(R.id.favorite_movies_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.favorite_movies_title));
        profile = (Profile) getIntent().getSerializableExtra("profile");
        fromEditRenter = getIntent().getBooleanExtra("fromEditRenter", false);
        picked = (TextView) findViewById(R.id.picked);

        GenreAdapter genreAdapter = new GenreAdapter(this, genres);
        genreAdapter.setHandleGenreChecks(this);
        RecyclerView genreList = (RecyclerView) findViewById(R.id.genre_list);
        genreList.setLayoutManager(new LinearLayoutManager(this));
        genreList.setAdapter(genreAdapter);

        moviesAdapter = new MoviesAdapter(this, movies);
        moviesAdapter.setHandleMovieSelection(this);
        RecyclerView movieList = (RecyclerView) findViewById(R.id.movies_list);
        movieList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        movieList.setAdapter(moviesAdapter);

        Button next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the profile is saved with AppUtils.updateProfile and the user stays
                // here. Otherwise the profile is passed to the TV step and this screen closes.
                if (fromEditRenter) {
                    AppUtils.updateProfile(ProfileFavoriteMoviesActivity.this, profile,
                            new ProgressDialog(ProfileFavoriteMoviesActivity.this));
                } else {
                    Intent intent = new Intent(ProfileFavoriteMoviesActivity.this, ProfileFavouriteTvActivity.class);
                    intent.putExtra("profile", profile);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // When the fetch succeeds, the fetched profile replaces the field; until then the profile
        // from the extra is used.
        if (fromEditRenter) {
            getProfile(this, new ProgressDialog(this), new Response.Listener<Profile>() {
                @Override
                public void onResponse(Profile response) {
                    profile = response;
                }
            });
        }
        // The two loads run independently of each other and of the profile fetch, and each one
        // fills its own list.
        getList(this, "https://rentals.example/app/get-genres/?type=movie", genres, Genre.class, genreAdapter);
        getList(this, "https://rentals.example/app/get-movies/", movies, Movie.class, moviesAdapter);
    }

    @Override
    public void onGenreChecked(int id) {
        // The whole movie list is fetched again for the current set of checked genres; the id
        // argument is not used. With nothing checked, the query ends in "genres=" with an empty
        // value.
        getList(this, "https://rentals.example/app/get-movies/?genres=" + checkedGenres(genres), movies, Movie.class, moviesAdapter);
    }

    @Override
    public void onMovieSelected(Movie movie) {
        // The text shows every title now in the profile's movie list, ending with the new one if
        // it was added.
        picked.setText(addPicked(profile.getMovies(), movie));
    }

    /** The ids of the checked genres, comma-separated. */
    static String checkedGenres(ArrayList<Genre> genres) {
        // A comma goes before every id except the first. For example, with genres 3, 7 and 9,
        // where 3 and 9 are checked, the result is "3,9"; with none checked it is "".
        StringBuilder ids = new StringBuilder();
        for (Genre genre : genres) {
            if (genre.isSelected()) {
                ids.append(ids.length() == 0 ? "" : ",").append(genre.getId());
            }
        }
        return ids.toString();
    }

    /** Adds the movie or show unless one of that title is there; answers the titles picked. */
    static String addPicked(ArrayList<Movie> list, Movie movie) {
        // Matches on title, not id. The loop keeps appending after a match, so the text always
        // lists every existing item. For example, with list [A, B], picking B leaves the list as
        // it is and gives "A, B"; picking C gives "A, B, C".
        StringBuilder titles = new StringBuilder();
        boolean there = false;
        for (Movie item : list) {
            there |= item.getTitle().equals(movie.getTitle());
            titles.append(item.getTitle()).append(", ");
        }
        if (!there) {
            list.add(movie);
            titles.append(movie.getTitle()).append(", ");
        }
        // Drops the trailing ", ". There is always at least one title, either an existing one or
        // the new movie, so the length is at least 2.
        return titles.substring(0, titles.length() - 2);
    }

    /**
     * Loads the renter's own profile from get-profile/, as ProfileActivity does, behind a progress
     * dialogue, and hands it to the listener.
     */
    static void getProfile(final Context context, final ProgressDialog progressDialog, final Response.Listener<Profile> listener) {
        // The dialogue is shown before the token refresh, so it covers both the refresh and the
        // request.
        AppUtils.showDialogue("Updating...", context, progressDialog);
        RefreshToken refreshToken = new RefreshToken(context);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // With a null body, this Volley constructor sends a GET.
                JsonObjectRequest request = new JsonObjectRequest("https://rentals.example/app/get-profile/", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                AppUtils.dismissDialogue(progressDialog);
                                // The profile is read from the "data" field. optString gives ""
                                // when that field is missing, and Gson parses "" to null, which
                                // the listener then receives.
                                listener.onResponse(new Gson().fromJson(response.optString("data"), Profile.class));
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the listener is never called, so the caller's profile keeps its
                        // earlier value.
                        AppUtils.dismissDialogue(progressDialog);
                        Toast.makeText(context, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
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
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(policy);
                VolleySingleton.getInstance(context).addToRequestQueue(request);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the list's items with the "results" of a reference list (no token needed) and
     * refreshes its adapter.
     */
    static <T> void getList(final Context context, String url, final ArrayList<T> list, final Class<T> type,
                            final RecyclerView.Adapter adapter) {
        // No authorization header is added here, unlike getProfile.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject urlResponse) {
                Gson gson = new Gson();
                try {
                    // If "results" is missing, the JSONException is caught before clear runs, so
                    // the list keeps its earlier items.
                    JSONArray response = urlResponse.getJSONArray("results");
                    list.clear();
                    for (int i = 0; i < response.length(); i++) {
                        // Each element is turned back into JSON text and parsed by Gson into the
                        // requested type.
                        list.add(gson.fromJson(response.getJSONObject(i).toString(), type));
                    }
                    // The adapter is notified only once the whole list has been replaced.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
            }
        });
        // The same 15 second timeout and default retry settings as the token-based requests.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
