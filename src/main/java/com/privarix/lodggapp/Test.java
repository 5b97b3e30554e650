package com.privarix.lodggapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privarix.lodggapp.utils.FontHelper;

/**
 * Opened by HomeActivity when an owner answers yes. A plain screen with a title.
 */
public class Test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        FontHelper.applyFont(this, findViewById(R.id.test_layout), "Roboto_regular.ttf");
    }
}
