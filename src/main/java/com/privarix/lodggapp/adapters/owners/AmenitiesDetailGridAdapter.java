/*
 * Shows amenities as grid cells in their highlighted style: each cell gets the selected circular
 * background, the amenity's highlight image loaded by Glide, and its name in Roboto Regular. The
 * list can be replaced through setAmenities, which does not notify the RecyclerView, so the caller
 * must trigger a refresh. Nothing in the adapter tracks selection; every bound cell looks
 * selected.
 */
package com.privarix.lodggapp.adapters.owners;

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

/**
 * Amenities Detailed adapter class
 */
public class AmenitiesDetailGridAdapter extends RecyclerView.Adapter<AmenitiesDetailGridAdapter.MyVH>{

    private ArrayList<Amenity> amenities = new ArrayList<>();
    private Context mContext;
    /**
     * Shared by the whole adapter; each holder constructor reloads it and stores it here before
     * applying it to its own text view.
     */
    private Typeface font;

    public AmenitiesDetailGridAdapter(Context mContext, ArrayList<Amenity> amenityArrayList){
        this.mContext = mContext;
        this.amenities = amenityArrayList;
    }

    /**
     * Swaps only the reference; rows already on screen keep their old content until the caller
     * notifies the adapter.
     */
    public void setAmenities(ArrayList<Amenity> amenities){
        this.amenities = amenities;
    }

    public class MyVH extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView text;
        RelativeLayout background;

        public MyVH(View convertView) {
            super(convertView);
            icon = (ImageView)convertView.findViewById(R.id.logo);
            background = (RelativeLayout)convertView.findViewById(R.id.background);
            
            text = (TextView)convertView.findViewById(R.id.text);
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
        // With a null root, the item layout's own layout params are not resolved against a parent,
        // and RecyclerView supplies its default params when it adds the view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.amenity_grid_item, null);

        //create holder
        MyVH amenityVH =  new MyVH(view);

        return amenityVH;
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position){
        //get amenity
        Amenity amenity = amenities.get(position);

        //set item to views
        holder.text.setText(amenity.getName());
        // Set on every bind, whatever the amenity, which is what makes all cells look selected.
        holder.background.setBackgroundResource(R.drawable.selected_circular_background);
        // Glide loads the highlight image asynchronously into the icon view, so a recycled cell
        // can show its previous icon until the load finishes.
        Glide.with(mContext).load(amenity.getHighlightImage()).into(holder.icon);
    }

    @Override
    public int getItemCount(){
        // Counts whichever list was given last, through the constructor or setAmenities.
        return amenities.size();
    }
}
