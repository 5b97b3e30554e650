/*
 * Shows a full-screen onboarding page with no title, whose Next button hands off to
 * ChooseOwnerRenterActivity. onCreate requests the no-title feature before setContentView, because
 * window features cannot be requested once content has been added. goToNext starts the next
 * screen, plays a slide transition and finishes this one, so Back does not return here.
 */
package com.privarix.lodggapp.base.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Last onboarding step, after location. Next leads on to the role picker.
 */
public class ListingOnboarding extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_listing_onboarding);
        FontHelper.applyFont(this, findViewById(R.id.onboarding_layout), "Roboto_regular.ttf");

        Button next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });
    }

    public void goToNext() {
        Intent mainIntent = new Intent(this, ChooseOwnerRenterActivity.class);
        this.startActivity(mainIntent);
        // Called right after startActivity so that the slide animation applies to this transition.
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing removes this screen from the back stack.
        this.finish();
    }
}
