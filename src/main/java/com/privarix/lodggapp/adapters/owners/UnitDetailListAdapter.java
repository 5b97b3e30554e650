/*
 * Shows building units as rows with a floor-plan picture, a name, a floor number and a property
 * count. Tapping a row opens UnitPropertyListingsActivity and passes the unit's id under the key
 * "id". Fonts are set in layers: one on the layout in onCreateViewHolder, then another on the same
 * layout in the holder's constructor, and a medium face on the name field only. setRequests swaps
 * the list reference without any notify call.
 */
package com.privarix.lodggapp.adapters.owners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.owner.actvities.multipleproperty.apartment.UnitPropertyListingsActivity;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

public class UnitDetailListAdapter extends RecyclerView.Adapter<UnitDetailListAdapter.MyViewHolder> {

    /**
     * Read both when binding and when a row is tapped, so the click always looks up the list that
     * is current.
     */
    private ArrayList<Unit> units;
    private Context mContext;

    public UnitDetailListAdapter(ArrayList<Unit> units, Context mContext) {
        this.mContext = mContext;
        this.units = units;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multiple_unit_list_item, parent, false);
        // This runs before the holder's constructor, which then applies another font to the same
        // layout.
        FontHelper.applyFont(mContext, itemView.findViewById(R.id.listing_layout), "Roboto_regular.ttf");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Unit unit = units.get(position);

        // Picks one of three images in turn. Positions 0, 3 and 6 get blueprint, 1 and 4 get
        // blueprint_1, and 2 and 5 get blueprint_2. Because positions are never negative, one of
        // the branches always matches.
        int pos = position % 3;

        if (pos == 0) {
            holder.propertyPic.setImageResource(R.drawable.blueprint);
        } else if (pos == 1) {
            holder.propertyPic.setImageResource(R.drawable.blueprint_1);
        } else if (pos == 2) {
            holder.propertyPic.setImageResource(R.drawable.blueprint_2);
        }

        holder.name.setText(unit.getName());
        // String.valueOf is needed because setText with an int argument looks up a string resource
        // by that id instead of showing the number.
        holder.floorCount.setText(String.valueOf(unit.getFloor()));
        holder.numberOfProperties.setText(String.valueOf(unit.getNumberofProperties()));

    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    public void setRequests(ArrayList<Unit> unitNew) {
        this.units = unitNew;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Loaded through Typer once for each holder; it is applied only to the name field.
         */
        private final Typeface font = Typer.set(mContext).getFont("Roboto-Medium.ttf");

        private EditText floorCount, numberOfProperties, name;

        private final ImageView propertyPic;

        public MyViewHolder(final View itemView) {
            super(itemView);

            FontHelper.applyFont(mContext, itemView.findViewById(R.id.listing_layout), "Roboto-Light.ttf");
            propertyPic = itemView.findViewById(R.id.floorplan_pic);
            floorCount = itemView.findViewById(R.id.floor_number);
            numberOfProperties = itemView.findViewById(R.id.property_number);
            name = itemView.findViewById(R.id.unit_name);
            name.setTypeface(font);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time so it follows any list changes; NO_POSITION
                    // means the row is mid-layout, and the tap is ignored.
                    final int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(mContext, UnitPropertyListingsActivity.class);
                    intent.putExtra("id", units.get(pos).getId());
                    mContext.startActivity(intent);
                }
            });

        }

    }
}
