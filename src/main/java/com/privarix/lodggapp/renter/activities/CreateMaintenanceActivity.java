package com.privarix.lodggapp.renter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Renter reports a maintenance request for their property. Extra "propertyId". Only the title is
 * shown so far.
 */
public class CreateMaintenanceActivity extends AppCompatActivity {

    private int propertyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_maintenance);
        FontHelper.applyFont(this, findViewById(R.id.create_maintenance_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.create_maintenance_title));
        propertyId = getIntent().getIntExtra("propertyId", -1);
    }
}
