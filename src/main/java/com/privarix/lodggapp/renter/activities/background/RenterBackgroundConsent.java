/*
 * Asks the renter to agree to a background check and, on agreement, hands over to the personal
 * details screen. onCreate reads the tapped PushNotification from the intent and fills the consent
 * text with its owner name and street. The agree button passes its property renter id on as "id",
 * the key RenterPersonalDetailsActivity reads.
 */
package com.privarix.lodggapp.renter.activities.background;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.base.models.PushNotification;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Renter's consent to an owner's background-check request. Extra "notificationData" (the
 * PushNotification tapped). Agreeing opens the personal details form for that request.
 */
public class RenterBackgroundConsent extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can read the id later.
     */
    private PushNotification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renter_background_consent);
        FontHelper.applyFont(this, findViewById(R.id.background_consent_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.background_consent_title));
        notification = (PushNotification) getIntent().getSerializableExtra("notificationData");

        TextView consentText = (TextView) findViewById(R.id.consent_text);
        // Owner name and street fill the format arguments of background_consent_text, in that
        // order.
        consentText.setText(getString(R.string.background_consent_text, notification.getOwnerName(), notification.getStreet()));
        Button agree = (Button) findViewById(R.id.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RenterBackgroundConsent.this, RenterPersonalDetailsActivity.class);
                intent.putExtra("id", notification.getPropertyRenterId());
                startActivity(intent);
                // Finishing here means Back from the details form doesn't return to the consent
                // screen.
                finish();
            }
        });
    }
}
