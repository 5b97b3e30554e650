/*
 * Asks for fine location access during first-run onboarding and then moves on to
 * ListingOnboarding. The allow button requests the permission only when it isn't yet granted and
 * otherwise advances at once, while the skip link advances without asking. The system's answer
 * arrives in onRequestPermissionsResult, matched by request code. A grant leads through goToNext
 * to goToOnboarding, which finishes this activity so Back doesn't land here again.
 */
package com.privarix.lodggapp.base.activites;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.SignInActivity;

public class LocationPermissionActivity extends AppCompatActivity {

    private Button access;
    /**
     * Request code echoed back in onRequestPermissionsResult; the switch there treats only this
     * value as the location answer.
     */
    private static final int MY_ACCESS_FINE_LOCATION = 56;
    private TextView skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_location_permission);

        setup();
    }

    public void setup(){
        access = (Button)findViewById(R.id.allow);
        skip = (TextView)findViewById(R.id.skip);
        access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is already granted, the flow moves on at once. Otherwise it
                // is requested, also when a rationale is due after an earlier denial.
                if (ContextCompat.checkSelfPermission(LocationPermissionActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(LocationPermissionActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_ACCESS_FINE_LOCATION);
                }
                else{
                    goToNext();
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes other than MY_ACCESS_FINE_LOCATION are handed to the superclass so its own result
        // handling still runs.
        switch (requestCode) {
            case MY_ACCESS_FINE_LOCATION: {
                // Walks grantResults in step with the permissions array; with the single
                // permission requested, a grant calls goToNext once. A denial does nothing,
                // leaving the user here to tap allow again or skip, and an empty array, as on a
                // cancelled request, changes nothing.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        try {
                            goToNext();
                        }
                        catch (SecurityException e) {

                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    }
                }
                return;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Shared continuation point: the already-granted path, the skip link and a granted result all
     * come through here, so changing the next screen means changing only this method.
     */
    public void goToNext(){
        goToOnboarding();
    }

    public void goToOnboarding(){
        Intent mainIntent = new Intent(this,ListingOnboarding.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing drops this step from the back stack once onboarding continues.
        this.finish();
    }

    /**
     * Opens SignInActivity with the same slide transition and finishes this screen.
     */
    public void goToSignIn(){
        Intent mainIntent = new Intent(this,SignInActivity.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        this.finish();
    }

}
