/*
 * Asks how many properties to add and opens AddMultiplePropertiesActivity with that count as the
 * "number" extra.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

public class ChooseMultiplePropertyNumberActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_multiple_property_number);
        FontHelper.applyFont(this, findViewById(R.id.multiple_layout), "Roboto_regular.ttf");

        ImageView back = findViewById(R.id.back);
        final EditText numberText = findViewById(R.id.number);
        Button proceed = findViewById(R.id.proceed);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is passed on as typed; no range check is made here, so zero or a
                // negative count reaches the next screen, where it yields an empty list. Only an
                // empty or non-numeric count is refused.
                int number;
                try {
                    // Integer.parseInt rejects empty text, spaces and values beyond the int range,
                    // such as "3000000000", with NumberFormatException, and each of these cases
                    // ends in the toast below.
                    number = Integer.parseInt(numberText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ChooseMultiplePropertyNumberActivity.this, "Please enter the number of properties", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The next screen uses this count only when it has no saved draft; otherwise the
                // stored draft count replaces it. This screen is not finished here, so it stays on
                // the back stack beneath the next one.
                Intent mainIntent = new Intent(ChooseMultiplePropertyNumberActivity.this, AddMultiplePropertiesActivity.class);
                mainIntent.putExtra("number", number);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }


}
