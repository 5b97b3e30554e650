/*
 * Only shows the activity_renter_background_request_properties layout; it reads no extras and has
 * no other behavior.
 */
package com.privarix.lodggapp.owner.actvities.background;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privarix.lodggapp.R;

public class RenterBackgroundRequestProperties extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renter_background_request_properties);
    }
}
