/*
 * Confirmation screen shown after a lease contract is sent. It reads contract, renter, property
 * and property-renter ids from the launching intent, each -1 when absent. Tapping the image opens
 * ReadSharedContractActivity with the same four ids and finishes this screen, so going back skips
 * it. The toolbar's up arrow simply finishes the activity.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privarix.lodggapp.utils.FontHelper;
import com.beltabex.mobicomkit.uiwidgets.R;

public class ContractSentConfirmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_sent_confirm_beltabex);

        FontHelper.applyFont(this, this.findViewById(R.id.contract_view_layout),"Roboto_regular.ttf");

        //init contract form actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Making the toolbar the action bar routes its up arrow to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)toolbar.findViewById(R.id.title)).setText("Lease Contract");
        // A missing extra becomes -1, and that value is forwarded unchanged to the reader screen.
        final int contractId = getIntent().getIntExtra("contractId",-1);
        final int renterId = getIntent().getIntExtra("renterId", -1);
        final int propertyId = getIntent().getIntExtra("propertyId", -1);
        final int propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);

        ImageView view = (ImageView) findViewById(R.id.image1);
        ImageView renterPic = (ImageView) findViewById(R.id.renter_pic);
        TextView renterName = (TextView) findViewById(R.id.renter_name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ContractSentConfirmActivity.this, ReadSharedContractActivity.class);
                intent.putExtra("contractId", contractId);
                intent.putExtra("renterId", renterId);
                intent.putExtra("propertyId", propertyId);
                intent.putExtra("propertyRenterId", propertyRenterId);

                startActivity(intent);
                // Finishing after the start removes this confirmation from the back stack.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up closes the screen without starting anything, and other items fall back to the default
        // handling.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }
}
