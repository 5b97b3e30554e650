package com.privarix.lodggapp.renter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Edits the renter's profile. Extra ProfileActivity.EDIT_PROFILE (the Profile shown there). Only
 * the title is shown so far.
 */
public class EditRenterProfileActivity extends AppCompatActivity {

    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_renter_profile);
        FontHelper.applyFont(this, findViewById(R.id.edit_profile_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.edit_profile_title));
        profile = (Profile) getIntent().getSerializableExtra(ProfileActivity.EDIT_PROFILE);
    }
}
