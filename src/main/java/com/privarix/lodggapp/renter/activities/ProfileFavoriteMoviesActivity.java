package com.privarix.lodggapp.renter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Profile step for favourite movies. Extras: "profile" (the Profile built by the earlier steps) or
 * "fromEditRenter" (opened from the profile editor). Only the title is shown so far.
 */
public class ProfileFavoriteMoviesActivity extends AppCompatActivity {

    private Profile profile;
    private boolean fromEditRenter;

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
    }
}
