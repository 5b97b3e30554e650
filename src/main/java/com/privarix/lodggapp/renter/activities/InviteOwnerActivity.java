/*
 * Shows the invite-owner layout and nothing else: no views are bound, no listeners are set and no
 * data is loaded.
 */
package com.privarix.lodggapp.renter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privarix.lodggapp.R;

public class InviteOwnerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_owner_activity);
    }
}
