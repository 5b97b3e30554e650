/*
 * Second step: reads how many unit types the apartment has and forwards it to
 * AddMultipleUnitsActivity. The unit count and estimate received from the previous screen are
 * forwarded with it. Input that does not parse as an int shows a toast, and nothing is started.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Estimate;
import com.privarix.lodggapp.utils.FontHelper;

public class ChooseUnitsTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_units_type);

        FontHelper.applyFont(this, findViewById(R.id.multiple_layout), "Roboto_regular.ttf");
        final Estimate currentEstimate = getIntent().getParcelableExtra("estimate");
        ImageView back = findViewById(R.id.back);
        final EditText numberText = findViewById(R.id.number);
        Button proceed = findViewById(R.id.proceed);
        // -1 stands for a missing count and is forwarded unchanged.
        final int unitNumber = getIntent().getIntExtra("number", -1);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseUnitsTypeActivity.this.onBackPressed();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int typeNumber;
                try {
                    // As in the previous step, 0 and negative numbers are accepted; the text only
                    // has to parse as a whole number within int range.
                    typeNumber = Integer.parseInt(numberText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ChooseUnitsTypeActivity.this, "Please enter the number of unit types", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent mainIntent = new Intent(ChooseUnitsTypeActivity.this, AddMultipleUnitsActivity.class);
                // The two counts travel as separate extras: number for units and typeNumber for
                // types.
                mainIntent.putExtra("number", unitNumber);
                mainIntent.putExtra("typeNumber", typeNumber);
                mainIntent.putExtra("estimate", currentEstimate);
                ChooseUnitsTypeActivity.this.startActivity(mainIntent);
                ChooseUnitsTypeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }
}
