package com.privarix.lodggapp.renter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Profile step for favourite TV shows. Extra "fromEditRenter" (opened from the profile editor).
 * Only the title is shown so far.
 */
public class ProfileFavouriteTvActivity extends AppCompatActivity {

    private boolean fromEditRenter;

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
    }
}
