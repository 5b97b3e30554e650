package com.privarix.lodggapp.owner.actvities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Start of adding a property: the owner picks its place. Extras: "fromRenter" (a renter adds a
 * property), "fromMultiple" with "position" (a property of a multiple-property draft),
 * "fromMultipleUnit" (the apartment-units path). Only the title is shown so far.
 */
public class MapActivity extends AppCompatActivity {

    private boolean fromRenter;
    private boolean fromMultiple;
    private boolean fromMultipleUnit;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        FontHelper.applyFont(this, findViewById(R.id.map_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.map_title));
        fromRenter = getIntent().getBooleanExtra("fromRenter", false);
        fromMultiple = getIntent().getBooleanExtra("fromMultiple", false);
        fromMultipleUnit = getIntent().getBooleanExtra("fromMultipleUnit", false);
        position = getIntent().getIntExtra("position", -1);
    }
}
