/*
 * Shows a screen with two image buttons, each opening a different next screen with a slide-in
 * animation. When the user is logged in, it also reveals and fills the profile picture and a
 * welcome line. All setup happens once in onCreate, and the two click listeners share no state.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.ViewUtils;
import com.privarix.lodggapp.owner.actvities.multipleproperty.ChooseMultiplePropertyNumberActivity;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

public class ChoosePropertyTypeActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_property_type);
        // Sets the Roboto regular font on the views under activity_owner_home.
        FontHelper.applyFont(this, findViewById(R.id.activity_owner_home),
                "Roboto_regular.ttf");
        // profile image
        ImageView userImage = (ImageView) findViewById(R.id.user_image);
        TextView userName = (TextView) findViewById(R.id.owner_name);
        ImageView add = (ImageView) findViewById(R.id.add_now);
        ImageView addMutiple = (ImageView) findViewById(R.id.add_now_multiple);

        // Image and name keep their layout visibility unless the user is logged in. Only then are
        // they made visible and filled.
        if (ViewUtils.isLoggedIn(getApplicationContext())) {
            userImage.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            // Loads the stored user image, falls back to user_icon if loading fails, crops it to a
            // circle and fades it in.
            Glide.with(getApplicationContext())
                    .load(ViewUtils.getUserImage(this))
                    .error(R.drawable.user_icon)
                    .transform(new CircleTransform(getApplicationContext()))
                    .crossFade()
                    .into(userImage);
            // Builds the greeting as "Welcome " plus the stored username.
            userName.setText("Welcome " + ViewUtils.getUsername(ChoosePropertyTypeActivity.this));
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add_now button opens the property-number screen with no extras.
                Intent mainIntent = new Intent(ChoosePropertyTypeActivity.this,
                        ChooseMultiplePropertyNumberActivity.class);
                ChoosePropertyTypeActivity.this.startActivity(mainIntent);
                // Must come right after startActivity so the slide animation applies to this
                // transition.
                ChoosePropertyTypeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        addMutiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(ChoosePropertyTypeActivity.this,
                        MapActivity.class);
                // Only the add_now_multiple path sets this boolean extra; the add_now path
                // launches its screen without it.
                mainIntent.putExtra("fromMultipleUnit", true);
                ChoosePropertyTypeActivity.this.startActivity(mainIntent);
                ChoosePropertyTypeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }
}
