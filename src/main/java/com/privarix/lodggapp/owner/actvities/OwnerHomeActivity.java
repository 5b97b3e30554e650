/*
 * Shows the signed-in user's picture and a welcome line when logged in, and wires two buttons: one
 * opens MapActivity and the other opens ChoosePropertyTypeActivity, both with the same slide
 * transition.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.ViewUtils;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import io.intercom.android.sdk.Intercom;

public class OwnerHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_home);
        FontHelper.applyFont(this, findViewById(R.id.activity_owner_home), "Roboto_regular.ttf");
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        setup();
    }

    public void setup() {
        ImageView userImage = (ImageView) findViewById(R.id.user_image);
        TextView userName = (TextView) findViewById(R.id.owner_name);
        Button add = (Button) findViewById(R.id.add_now);
        Button addMutiple = (Button) findViewById(R.id.add_now_multiple);

        // When not logged in, the image and name views keep their layout visibility and no welcome
        // text is set.
        if (ViewUtils.isLoggedIn(getApplicationContext())) {
            userImage.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            // The image is cropped to a circle; if loading fails, user_icon is shown instead.
            Glide.with(getApplicationContext()).load(ViewUtils.getUserImage(this)).error(R.drawable.user_icon)
                    .transform(new CircleTransform(getApplicationContext())).crossFade().into(userImage);
            // e.g. username "owner1" gives "Welcome owner1".
            userName.setText("Welcome " + ViewUtils.getUsername(this));
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMap();
            }
        });

        addMutiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(OwnerHomeActivity.this, ChoosePropertyTypeActivity.class);
                OwnerHomeActivity.this.startActivity(mainIntent);
                OwnerHomeActivity.this.overridePendingTransition(R.anim.right_in,
                        R.anim.left_out);
            }
        });
    }

    /**
     * Reached from the add button; the right_in/left_out pair matches the transition used for the
     * multiple-properties button.
     */
    public void goToMap() {
        Intent mainIntent = new Intent(this, MapActivity.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
