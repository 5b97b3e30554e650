/*
 * Sets up the toolbar and one click handler. Tapping the profile row starts ProfileActivity
 * without extras, on top of this screen, which stays in the back stack.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Renter's settings home, opened from the drawer without extras. The profile row opens
 * ProfileActivity.
 */
public class ProfileHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_home);
        FontHelper.applyFont(this, findViewById(R.id.profile_home_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.profile_home_title));

        TextView profile = (TextView) findViewById(R.id.profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileHomeActivity.this, ProfileActivity.class);
                startActivity(intent);
                // Called right after startActivity, it replaces the default transition with the
                // right_in and left_out animations for this launch.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }
}
