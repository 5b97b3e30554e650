/*
 * Lets a new user pick between owner and renter before signing in. On creation it goes fullscreen,
 * applies the regular font to the whole layout and the bold font to the two labels, and records
 * the isFirstRun key in the PREFERENCES file. SplashScreenActivity checks that key on later
 * launches and opens this chooser instead of the permission onboarding. Tapping either image opens
 * SignInActivity with normalFlow set and a type of 1 for owner or 2 for renter.
 */
package com.privarix.lodggapp.base.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.SignInActivity;
import com.privarix.lodggapp.utils.FontHelper;

public class ChooseOwnerRenterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_owner_renter);

        FontHelper.applyFont(this, findViewById(R.id.choose_layout),
                "Roboto_regular.ttf");

        SharedPreferences preferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);

        // Only the key's presence matters, because the splash routing checks contains and never
        // reads the stored false, so a repeat write is skipped.
        if(!preferences.contains("isFirstRun")){
            //initial
            preferences.edit().putBoolean("isFirstRun", false).apply();
        }
        Typer typer = Typer.set(ChooseOwnerRenterActivity.this);
        Typeface boldFont = typer.getFont("Roboto-Bold.ttf");

        TextView ownerText = (TextView)findViewById(R.id.owner_text);
        TextView renterText = (TextView)findViewById(R.id.renter_text);

        ownerText.setTypeface(boldFont);
        renterText.setTypeface(boldFont);

        ImageView ownerImage = (ImageView) findViewById(R.id.owner_image);
        ownerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseOwnerRenterActivity.this, SignInActivity.class);
                intent.putExtra("normalFlow",true);
                // Type 1 marks the owner choice; the renter image below sends 2 through the same
                // extras.
                intent.putExtra("type",1);
                startActivity(intent);
                // Slides the sign-in screen in from the right; this activity is not finished, so
                // Back returns to the chooser.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        ImageView renterImage = (ImageView) findViewById(R.id.renter_image);
        renterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(ChooseOwnerRenterActivity.this, SignInActivity.class);
                intent.putExtra("normalFlow",true);
                intent.putExtra("type",2);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }
}
