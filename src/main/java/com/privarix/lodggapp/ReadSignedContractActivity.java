package com.privarix.lodggapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.utils.FontHelper;

/**
 * Owner's view of a signed contract. Extras: "contractId" (from a notification), or "renterId",
 * "propertyId" and "propertyRenterId" (from the contracts list); -1 when absent. Only the title is
 * shown so far.
 */
public class ReadSignedContractActivity extends AppCompatActivity {

    private int contractId;
    private int renterId;
    private int propertyId;
    private int propertyRenterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_signed_contract_owner);
        FontHelper.applyFont(this, findViewById(R.id.signed_contract_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.signed_contract_title));
        contractId = getIntent().getIntExtra("contractId", -1);
        renterId = getIntent().getIntExtra("renterId", -1);
        propertyId = getIntent().getIntExtra("propertyId", -1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);
    }
}
