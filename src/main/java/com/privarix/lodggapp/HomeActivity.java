/*
 * Start screen where the user picks a role. A tap on the renter panel highlights it and opens the
 * renter search. A tap on the owner panel highlights it and shows the bottom section, whose yes
 * and no links lead on. Each panel tap restyles both panels, so only the tapped one keeps the
 * primary background, wide padding and highlight image. Separate links open the credit card screen
 * and sign-in. setup looks up and wires all views, and onCreate calls it after setting the layout.
 */
package com.privarix.lodggapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OwnerHomeActivity;

public class HomeActivity extends AppCompatActivity {

    private static final int REQUEST_CODE = 35;
    private LinearLayout renterLayout;
    private LinearLayout ownerLayout;
    private ImageView renterImage;
    private ImageView ownerImage;
    private TextView renterText;
    private TextView ownerText;
    private TextView yes;
    private TextView no;
    private TextView signIn;
    private Animation _translateAnimation;
    private LinearLayout yesNo;
    private LinearLayout bottom;
    private Button pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setup();
    }

    /**
     * Every listener reads fields assigned at the top of this method, so the lookups have to come
     * before any click can arrive.
     */
    public void setup() {

        this.renterLayout = (LinearLayout) findViewById(R.id.renter_layout);
        this.ownerLayout = (LinearLayout) findViewById(R.id.owner_layout);
        this.renterImage = (ImageView) findViewById(R.id.renter_image);
        this.ownerImage = (ImageView) findViewById(R.id.owner_image);
        this.renterText = (TextView) findViewById(R.id.renter_text);
        this.ownerText = (TextView) findViewById(R.id.owner_text);
        this.yes = (TextView) findViewById(R.id.yes);
        this.no = (TextView) findViewById(R.id.no);
        this.signIn = (TextView) findViewById(R.id.sign_in);
        this.bottom = (LinearLayout) findViewById(R.id.bottom);
        this.yesNo = (LinearLayout) findViewById(R.id.yes_no);
        this.pay = (Button) findViewById(R.id.pay);
        this.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment screen opens with the default transition, unlike the sign-in, yes
                // and no links, which slide.
                Intent intent = new Intent(HomeActivity.this, CreditCardActivity.class);
                startActivity(intent);
            }
        });
        this.renterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped panel gets 20px side padding and the primary color, and the other
                // goes back to 10px and the background color; the owner handler does the reverse,
                // so the two panels always end in opposite states.
                view.setPadding(20, 10, 20, 10);
                view.setBackgroundResource(R.color.colorPrimary);
                // #336F7A marks the chosen role's text and #A1DECF the other's.
                renterText.setTextColor(Color.parseColor("#336F7A"));
                ownerText.setTextColor(Color.parseColor("#A1DECF"));
                renterImage.setImageResource(R.drawable.renter_highlight);
                ownerLayout.setPadding(10, 10, 10, 10);
                ownerLayout.setBackgroundResource(R.color.colorBackground);
                ownerImage.setImageResource(R.drawable.layer5);
                // Hides the bottom section that an owner tap shows, so it is gone before the
                // renter search opens.
                bottom.setVisibility(View.GONE);
                Intent intent = new Intent(HomeActivity.this, RenterSearchActivity.class);
                startActivity(intent);

            }
        });

        this.ownerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setPadding(20, 10, 20, 10);
                view.setBackgroundResource(R.color.colorPrimary);
                ownerText.setTextColor(Color.parseColor("#336F7A"));
                renterText.setTextColor(Color.parseColor("#A1DECF"));
                ownerImage.setImageResource(R.drawable.layer4);
                renterLayout.setPadding(10, 10, 10, 10);
                // The owner tap opens no screen; it only shows the bottom section, and the next
                // step waits for another tap.
                bottom.setVisibility(View.VISIBLE);
                renterLayout.setBackgroundResource(R.color.colorBackground);
                renterImage.setImageResource(R.drawable.layer5);

            }
        });
        // Yes opens OwnerHomeActivity and No opens MapActivity. Each marks itself, clears the other's
        // background, then slides to the next screen.
        this.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setBackgroundResource(R.color.colorPrimary);
                no.setBackgroundResource(R.color.white);
                Intent mainIntent = new Intent(HomeActivity.this, OwnerHomeActivity.class);
                HomeActivity.this.startActivity(mainIntent);
                HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
        });
        this.no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setBackgroundResource(R.color.colorPrimary);
                yes.setBackgroundResource(R.color.white);
                Intent mainIntent = new Intent(HomeActivity.this, MapActivity.class);
                HomeActivity.this.startActivity(mainIntent);
                HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        this.signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SignInActivity.class);
                // Sets normalFlow to true for SignInActivity to read.
                intent.putExtra("normalFlow", true);
                HomeActivity.this.startActivity(intent);
                HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }
}
