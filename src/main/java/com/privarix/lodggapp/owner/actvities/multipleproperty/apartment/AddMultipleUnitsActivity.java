/*
 * Sets up an apartment with several unit types before its properties are entered. The address
 * fields of a new Apartment are copied from the Estimate passed in the intent, and one blank Unit
 * is created per unit type. The activity passes itself to MultipleUnitListAdapter as the
 * HandleUnitSelection, and those callbacks write edits into the Unit at the given position of the
 * shared list. Proceeding attaches the unit list to the apartment and opens
 * AddPropertiesInUnitActivity.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Apartment;
import com.privarix.lodggapp.models.Estimate;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

public class AddMultipleUnitsActivity extends AppCompatActivity implements HandleUnitSelection {


    /**
     * Intent extra key under which the assembled Apartment is passed to
     * AddPropertiesInUnitActivity.
     */
    public static final String APARTMENT = "apartment";
    private ArrayList<Unit> unitRequests = new ArrayList<>();
    private MultipleUnitListAdapter adapter;
    /**
     * unitNumber is only displayed; unitTypesNumber sets how many Unit cards are created at start
     * and grows by one with each add click.
     */
    private int unitNumber;
    private int unitTypesNumber;
    private EditText unitsNumberText, unitsTypeText;
    private Apartment apartment = new Apartment();
    private Estimate currentEstimate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multiple_units);
        FontHelper.applyFont(this, findViewById(R.id.multiple_layout), "Roboto_regular.ttf");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The "estimate" extra is a precondition of this screen: its description is read with no
        // null check both here in onCreate and in setViews.
        currentEstimate = getIntent().getParcelableExtra("estimate");

        TextView street = findViewById(R.id.street);
        ImageView back = findViewById(R.id.back);
        unitsNumberText = findViewById(R.id.units_number);
        unitsTypeText = findViewById(R.id.types_number);
        unitNumber = getIntent().getIntExtra("number", -1);
        unitTypesNumber = getIntent().getIntExtra("typeNumber", -1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        street.setText(currentEstimate.getDescription());

        RecyclerView propertyCardListView = findViewById(R.id.properties_list);
        adapter = new MultipleUnitListAdapter(unitRequests, this, this);
        propertyCardListView.setLayoutManager(new LinearLayoutManager(this));
        propertyCardListView.setAdapter(adapter);
        setViews();

        Button proceedButton = findViewById(R.id.go);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setUnits runs at click time, so every edit made through the callbacks up to that
                // moment goes into the apartment passed on.
                apartment.setUnits(unitRequests);
                Intent intent = new Intent(AddMultipleUnitsActivity.this, AddPropertiesInUnitActivity.class);
                intent.putExtra(APARTMENT, apartment);
                intent.putExtra("estimate", currentEstimate);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });

        CardView addButton = findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends one blank Unit and raises the displayed type count; notifyDataSetChanged
                // redraws the whole list rather than just the new row.
                unitTypesNumber = unitTypesNumber + 1;
                Unit unit = new Unit();
                unitRequests.add(unit);
                adapter.notifyDataSetChanged();
                unitsTypeText.setText(String.valueOf(unitTypesNumber));
            }
        });
    }

    /**
     * Name and street both take the estimate description, while city, state, zip and coordinates
     * come from their own fields. The loop then creates unitTypesNumber blank units: 3 gives three
     * cards, and zero or the -1 default gives an empty list.
     */
    private void setViews() {
        unitsNumberText.setText(String.valueOf(unitNumber));
        unitsTypeText.setText(String.valueOf(unitTypesNumber));
        apartment.setName(currentEstimate.getDescription());
        apartment.setStreet(currentEstimate.getDescription());
        apartment.setCity(currentEstimate.getCity());
        apartment.setState(currentEstimate.getState());
        apartment.setZip(currentEstimate.getZipcode());
        apartment.setLatitude(currentEstimate.getLatitude());
        apartment.setLongitude(currentEstimate.getLongitude());
        for (int i = 0; i < unitTypesNumber; i++) {
            Unit unit = new Unit();
            unitRequests.add(unit);
        }
        adapter.setRequests(unitRequests);
        adapter.notifyDataSetChanged();
    }


    /**
     * Each callback uses position directly as an index into unitRequests, so it must fall within
     * this list, which is the same one the adapter was given.
     */
    @Override
    public void onNameInputChanges(int position, String name) {
        unitRequests.get(position).setName(name);
    }

    @Override
    public void onFloorInputChanges(int position, int floor) {
        unitRequests.get(position).setFloor(floor);
    }

    @Override
    public void onPropertiesInputChanges(int position, int number) {
        unitRequests.get(position).setNumberofProperties(number);
    }
}
