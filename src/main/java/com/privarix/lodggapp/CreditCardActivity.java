package com.privarix.lodggapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.renter.activities.CreditCardsDisplayActivity;
import com.privarix.lodggapp.utils.CardForm;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Adds a renter's credit card. Started without extras from CreditCardsDisplayActivity (which
 * closes itself) and HomeActivity; once the card is saved the card list opens in its place.
 */
public class CreditCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        FontHelper.applyFont(this, findViewById(R.id.credit_card_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.credit_card_title));
        CardForm.setup(this, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(CreditCardActivity.this, CreditCardsDisplayActivity.class));
                finish();
            }
        });
    }
}
