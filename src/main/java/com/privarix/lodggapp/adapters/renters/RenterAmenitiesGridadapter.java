/*
 * Shows a list of amenities as grid cells, each with its name, the amenity's highlight image
 * loaded by Glide and the selected circular background. The list comes from the constructor or
 * setAmenities and is read directly by position.
 */
package com.privarix.lodggapp.adapters.renters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Amenity;

import java.util.ArrayList;

public class RenterAmenitiesGridadapter extends RecyclerView.Adapter<RenterAmenitiesGridadapter.MyVH> {

    private Context mContext;
    private ArrayList<Amenity> amenities = new ArrayList<>();
    /**
     * Shared by the whole adapter but reassigned by every new holder, so it holds the font loaded
     * most recently.
     */
    private Typeface font;

    public RenterAmenitiesGridadapter(Context context, ArrayList<Amenity> amenities) {
        mContext = context;
        this.amenities = amenities;
    }

    /**
     * Replaces the list without notifying observers, so the caller must trigger the refresh.
     */
    public void setAmenities(ArrayList<Amenity> amenities) {
        this.amenities = amenities;
    }

    public class MyVH extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        RelativeLayout background;

        public MyVH(View convertView) {
            super(convertView);
            icon = (ImageView) convertView.findViewById(R.id.logo);
            background = (RelativeLayout) convertView.findViewById(R.id.background);
            text = (TextView) convertView.findViewById(R.id.text);
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            text.setTypeface(font);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.amenity_grid_item, null);
        MyVH vh = new MyVH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {
        Amenity amenity=amenities.get(position);
        holder.text.setText(amenity.getName());
        // Every cell gets the selected background; no other background state is bound here.
        holder.background.setBackgroundResource(R.drawable.selected_circular_background_renter);
        // Each bind starts a new Glide load into the icon, which replaces any load still pending
        // on that recycled view.
        Glide.with(mContext).load(amenity.getHighlightImage()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return amenities.size();
    }


}
