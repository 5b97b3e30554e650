package com.privarix.lodggapp.renter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Renter's contract for a move-in, opened from a push. Extra "propertyRenterId". Only the title
 * is shown so far.
 */
public class RenterContractsActivity extends AppCompatActivity {

    private int propertyRenterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renter_contracts);
        FontHelper.applyFont(this, findViewById(R.id.renter_contracts_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.renter_contracts));
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);
    }
}
