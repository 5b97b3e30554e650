/*
 * Final profile step; it reuses ProfileFavoriteMoviesActivity's static helpers. Three getList
 * loads fill the genres, shows and music lists in place. Checking a genre fetches the shows again
 * with a filter, and taps add to profile.getShows() or profile.getMusic(). showPicked then
 * rebuilds one combined text of both. Done calls AppUtils.updateProfile in both modes, and the
 * profile fetch in edit mode shares the same progress dialogue.
 */
package com.privarix.lodggapp.renter.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.adapters.GenreAdapter;
import com.privarix.lodggapp.adapters.MoviesAdapter;
import com.privarix.lodggapp.adapters.MusicAdapter;
import com.privarix.lodggapp.models.Genre;
import com.privarix.lodggapp.models.Movie;
import com.privarix.lodggapp.models.Music;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

/**
 * Last profile step: favourite TV shows (narrowed by the checked genres) and music, each added to
 * the profile by a tap. Done saves the profile, which then shows in ProfileActivity. Extras
 * "profile" (the Profile built by the earlier steps) or "fromEditRenter" (opened from the
 * profile, which is then loaded).
 */
public class ProfileFavouriteTvActivity extends AppCompatActivity implements GenreAdapter.HandleGenreChecks,
        MoviesAdapter.HandleMovieSelection, MusicAdapter.HandleMusicSelection {

    private boolean fromEditRenter;
    private Profile profile;
    private ArrayList<Genre> genres = new ArrayList<>();
    /**
     * TV shows reuse the Movie model and MoviesAdapter, so the movie selection callback handles
     * show taps.
     */
    private ArrayList<Movie> shows = new ArrayList<>();
    private ArrayList<Music> music = new ArrayList<>();
    private MoviesAdapter showsAdapter;
    private TextView picked;
    /**
     * One dialogue is shared by the profile fetch in edit mode and the save on Done.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_favourite_tv);
        FontHelper.applyFont(this, findViewById(R.id.favourite_tv_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.favourite_tv_title));
        fromEditRenter = getIntent().getBooleanExtra("fromEditRenter", false);
        profile = (Profile) getIntent().getSerializableExtra("profile");
        picked = (TextView) findViewById(R.id.picked);
        progressDialog = new ProgressDialog(this);

        GenreAdapter genreAdapter = new GenreAdapter(this, genres);
        genreAdapter.setHandleGenreChecks(this);
        RecyclerView genreList = (RecyclerView) findViewById(R.id.genre_list);
        genreList.setLayoutManager(new LinearLayoutManager(this));
        genreList.setAdapter(genreAdapter);

        showsAdapter = new MoviesAdapter(this, shows);
        showsAdapter.setHandleMovieSelection(this);
        RecyclerView showList = (RecyclerView) findViewById(R.id.shows_list);
        showList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        showList.setAdapter(showsAdapter);

        MusicAdapter musicAdapter = new MusicAdapter(this, music);
        musicAdapter.setHandleMusicelection(this);
        RecyclerView musicList = (RecyclerView) findViewById(R.id.music_list);
        musicList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        musicList.setAdapter(musicAdapter);

        Button done = (Button) findViewById(R.id.next);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever profile the field holds at the time of the click, in either mode.
                AppUtils.updateProfile(ProfileFavouriteTvActivity.this, profile, progressDialog);
            }
        });

        if (fromEditRenter) {
            // When the fetch succeeds, the fetched profile replaces the field; until then the
            // extra's profile is used.
            ProfileFavoriteMoviesActivity.getProfile(this, progressDialog, new Response.Listener<Profile>() {
                @Override
                public void onResponse(Profile response) {
                    profile = response;
                }
            });
        }
        ProfileFavoriteMoviesActivity.getList(this, "https://rentals.example/app/get-genres/?type=tv", genres, Genre.class, genreAdapter);
        ProfileFavoriteMoviesActivity.getList(this, "https://rentals.example/app/get-tv-shows/", shows, Movie.class, showsAdapter);
        ProfileFavoriteMoviesActivity.getList(this, "https://rentals.example/app/get-music/", music, Music.class, musicAdapter);
    }

    @Override
    public void onGenreChecked(int id) {
        // Same filter as the movie step: the full list is fetched again for the current set of
        // checked genres.
        ProfileFavoriteMoviesActivity.getList(this, "https://rentals.example/app/get-tv-shows/?genres="
                + ProfileFavoriteMoviesActivity.checkedGenres(genres), shows, Movie.class, showsAdapter);
    }

    @Override
    public void onMovieSelected(Movie show) {
        // addPicked's returned text is ignored, because showPicked lists both shows and music.
        ProfileFavoriteMoviesActivity.addPicked(profile.getShows(), show);
        showPicked();
    }

    @Override
    public void onMusicSelected(Music item) {
        // Duplicates are found by title. A repeated tap returns early, so neither the list nor the
        // text changes.
        for (Music there : profile.getMusic()) {
            if (there.getTitle().equals(item.getTitle())) {
                return;
            }
        }
        profile.getMusic().add(item);
        showPicked();
    }

    private void showPicked() {
        StringBuilder titles = new StringBuilder();
        for (Movie show : profile.getShows()) {
            titles.append(show.getTitle()).append(", ");
        }
        for (Music item : profile.getMusic()) {
            titles.append(item.getTitle()).append(", ");
        }
        // The empty check guards the substring. For example, shows [X] and music [Y] give "X, Y",
        // and nothing picked gives "".
        picked.setText(titles.length() == 0 ? "" : titles.substring(0, titles.length() - 2));
    }
}
