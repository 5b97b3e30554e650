/*
 * Shows one editable row per Unit and reports edits through HandleUnitSelection instead of writing
 * to the Unit itself. Binding copies the name, floor and property count into the row's fields,
 * shows a zero as blank and picks one of four floor plan images. Each holder owns three text
 * watchers that pass the row position and new value to the listener after every non-empty change.
 * The listener decides how the units are updated.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty.apartment;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

class MultipleUnitListAdapter extends RecyclerView.Adapter<MultipleUnitListAdapter.MyViewHolder> {

    /**
     * Rows read this list by index; setRequests swaps it.
     */
    private ArrayList<Unit> units;
    private Context mContext;
    private HandleUnitSelection handleUnitSelection;

    MultipleUnitListAdapter(ArrayList<Unit> units, Context mContext, HandleUnitSelection handleUnitSelection) {
        this.mContext = mContext;
        this.units = units;
        this.handleUnitSelection = handleUnitSelection;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multiple_unit_list_item, parent, false);
        // The regular font is applied first; the holder constructor then applies the light font to
        // the same layout and the medium font to the name field.
        FontHelper.applyFont(mContext, inflatedView.findViewById(R.id.listing_layout), "Roboto_regular.ttf");

        return new MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Unit unit = units.get(position);
        // The watchers take these values for this row, as they read the layout position.
        holder.name.setText(unit.getName());
        // A count of 0 shows as an empty field. Setting text here fires the holder's watchers,
        // which skip empty text.
        holder.floorCount.setText(unit.getFloor() == 0 ? "" : String.valueOf(unit.getFloor()));
        holder.numberOfProperties.setText(unit.getNumberofProperties() == 0 ? "" : String.valueOf(unit.getNumberofProperties()));

        // Cycle through four floor plan pictures
        switch (position % 4) {
            case 0:
                holder.propertyPic.setImageResource(R.drawable.blueprint);
                break;
            case 1:
                holder.propertyPic.setImageResource(R.drawable.blueprint_1);
                break;
            case 2:
                holder.propertyPic.setImageResource(R.drawable.blueprint_2);
                break;
            case 3:
                holder.propertyPic.setImageResource(R.drawable.blueprint_blue);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    /**
     * Replaces only the list reference and does not notify, so the RecyclerView shows the new rows
     * only after the caller refreshes it.
     */
    public void setRequests(ArrayList<Unit> units) {
        this.units = units;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row index last captured in onTextChanged; all three watchers of this holder share it,
         * and afterTextChanged reads it.
         */
        private int position;
        private final ImageView propertyPic;
        /**
         * Needs the adapter's mContext, which is why MyViewHolder is an inner rather than a static
         * class; it is resolved once per holder.
         */
        private final Typeface font = Typer.set(mContext).getFont("Roboto-Medium.ttf");
        private EditText floorCount, numberOfProperties, name;

        public MyViewHolder(View itemView) {
            super(itemView);
            FontHelper.applyFont(mContext, itemView.findViewById(R.id.listing_layout), "Roboto-Light.ttf");
            propertyPic = itemView.findViewById(R.id.floorplan_pic);
            floorCount = itemView.findViewById(R.id.floor_number);
            numberOfProperties = itemView.findViewById(R.id.property_number);
            name = itemView.findViewById(R.id.unit_name);
            name.setTypeface(font);

            // Watchers are attached once per holder. A recycled holder keeps them and reads its
            // current row from getLayoutPosition at edit time, which is already set while binding.
            floorCount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The position is captured only for non-empty text, matching the check in
                    // afterTextChanged, so clearing the field keeps the old position and sends
                    // nothing.
                    if (!s.toString().isEmpty()) {
                        position = getLayoutPosition();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().isEmpty()){
                        // parseInt gets the raw text, so the field must hold only a whole number
                        // within int range, or this throws.
                        handleUnitSelection.onFloorInputChanges(position, Integer.parseInt(s.toString()));
                    }

                }
            });

            numberOfProperties.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().isEmpty()) {
                        position = getLayoutPosition();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().isEmpty()) {
                        // Same pattern as the floor field, reporting this row's new property
                        // count.
                        handleUnitSelection.onPropertiesInputChanges(position, Integer.parseInt(s.toString()));

                    }
                }
            });

            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().isEmpty()) {
                        position = getLayoutPosition();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().isEmpty()) {
                        // The name is sent as typed, spaces included; only an empty name is
                        // skipped, so clearing the field sends no update.
                        handleUnitSelection.onNameInputChanges(position, s.toString());

                    }
                }
            });

        }
    }
}
