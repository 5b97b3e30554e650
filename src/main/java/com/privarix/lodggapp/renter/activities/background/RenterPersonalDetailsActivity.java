package com.privarix.lodggapp.renter.activities.background;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Renter's personal details for a background check, opened from a push. Extra "id" (the
 * background request). Only the title is shown so far.
 */
public class RenterPersonalDetailsActivity extends AppCompatActivity {

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renter_personal_details);
        FontHelper.applyFont(this, findViewById(R.id.personal_details_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.personal_details_title));
        id = getIntent().getIntExtra("id", -1);
    }
}
