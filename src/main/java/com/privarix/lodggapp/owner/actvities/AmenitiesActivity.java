/*
 * Screen that only inflates the amenities layout when created, with no listeners, state or data of
 * its own.
 */
package com.privarix.lodggapp.owner.actvities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privarix.lodggapp.R;

public class AmenitiesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anemities);
    }
}
