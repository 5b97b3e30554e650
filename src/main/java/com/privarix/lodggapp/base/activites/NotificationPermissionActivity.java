/*
 * First onboarding screen, opened by the splash for users with neither a saved login token nor the
 * isFirstRun key. The push button records a notifications flag and the skip link does not. Both
 * then open LocationPermissionActivity and finish this screen.
 */
package com.privarix.lodggapp.base.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privarix.lodggapp.R;

public class NotificationPermissionActivity extends AppCompatActivity {

    private Button push;
    private TextView skip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notification_permission);


        setup();
    }

    public void setup(){
        push = (Button)findViewById(R.id.push);
        skip = (TextView)findViewById(R.id.skip);
        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //datapoint saying permission turned on
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("notifications",true).commit();
                goToNext();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });
    }

    public void goToNext(){
        Intent mainIntent = new Intent(this,LocationPermissionActivity.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing keeps Back from returning to this step.
        this.finish();
    }

}
