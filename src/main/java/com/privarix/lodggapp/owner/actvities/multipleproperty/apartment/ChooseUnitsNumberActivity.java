/*
 * First step of the apartment flow: reads a unit count and passes it, with the estimate from this
 * screen's own intent, to ChooseUnitsTypeActivity. Empty or non-numeric input shows a toast and
 * keeps the user on the screen.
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

public class ChooseUnitsNumberActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_units_number);
        FontHelper.applyFont(this, findViewById(R.id.multiple_layout), "Roboto_regular.ttf");
        // The estimate is only passed along; getParcelableExtra gives null if the caller sent
        // none.
        final Estimate currentEstimate = getIntent().getParcelableExtra("estimate");
        ImageView back = findViewById(R.id.back);
        final EditText numberText = findViewById(R.id.number);
        Button proceed = findViewById(R.id.proceed);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseUnitsNumberActivity.this.onBackPressed();
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number;
                try {
                    // Any parseable int passes, including 0 and negatives. Only empty text,
                    // non-numeric text or values beyond int range fall into the catch.
                    number = Integer.parseInt(numberText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ChooseUnitsNumberActivity.this, "Please enter the number of units", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the count and the estimate travel on; nothing else on this screen is kept.
                Intent mainIntent = new Intent(ChooseUnitsNumberActivity.this, ChooseUnitsTypeActivity.class);
                mainIntent.putExtra("number", number);
                mainIntent.putExtra("estimate", currentEstimate);
                ChooseUnitsNumberActivity.this.startActivity(mainIntent);
                ChooseUnitsNumberActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }
}
