package com.privarix.lodggapp.owner.actvities.payments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.CardForm;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Adds an owner's card, started for a result by ReadContractActivity, which refetches cards on
 * RESULT_OK. Once the card is saved the screen closes with RESULT_OK.
 */
public class OwnerPaymentsAddActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_payments_add);
        FontHelper.applyFont(this, findViewById(R.id.owner_payments_add_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.owner_payments_add_title));
        CardForm.setup(this, new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
