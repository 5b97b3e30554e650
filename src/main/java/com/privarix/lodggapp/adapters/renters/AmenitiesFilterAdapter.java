/*
 * Shows amenities as grid cells whose icon and background follow each Amenity's selected flag, and
 * flips that flag on tap. onBindViewHolder picks the highlighted background and image for a
 * selected amenity and the plain ones otherwise, loading the image with Glide. A tap flips the
 * flag on the shared Amenity object and reports the new value and its position through
 * HandleAmenitySelection. It then calls notifyItemChanged, so the cell is bound again with its new
 * look. The listener must be set through setHandleAmenitySelection before the first tap, because
 * the click path calls it without a null check.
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

public class AmenitiesFilterAdapter extends RecyclerView.Adapter<AmenitiesFilterAdapter.MyVH> {

    private Context mContext;
    private HandleAmenitySelection handleAmenitySelection;

    public HandleAmenitySelection getHandleAmenitySelection() {
        return handleAmenitySelection;
    }

    public void setHandleAmenitySelection(HandleAmenitySelection handleAmenitySelection) {
        this.handleAmenitySelection = handleAmenitySelection;
    }

    /**
     * Swaps in a new list reference without notifying, so rows already on screen change only after
     * the caller triggers a notify.
     */
    public void setAmenities(ArrayList<Amenity> amenities) {
        this.amenities = amenities;
    }

    /**
     * Holds the caller's list itself, not a copy, so selection changes made here are visible to
     * whoever passed the list in.
     */
    private ArrayList<Amenity> amenities = new ArrayList<>();

    public AmenitiesFilterAdapter(Context context, ArrayList<Amenity> amenities) {
        this.mContext = context;
        this.amenities = amenities;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.amenity_grid_item, null);
        MyVH viewHolder = new MyVH(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {

        Amenity amenity = amenities.get(position);
        holder.text.setText(amenity.getName());
        if(amenity.isSelected()) {
            holder.background.setBackgroundResource(R.drawable.selected_circular_background_renter);
            Glide.with(mContext).load(amenity.getRenterHighlightImage()).into(holder.icon);
        }
        else {
            holder.background.setBackgroundResource(R.drawable.green_circle);
            Glide.with(mContext).load(amenity.getRenterNormalImage()).into(holder.icon);

        }
    }

    @Override
    public int getItemCount() {
        return amenities.size();
    }

    public class MyVH extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView text;
        RelativeLayout background;
        private Typeface font;
        public MyVH(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.logo);
            background = (RelativeLayout) itemView.findViewById(R.id.background);
            text = (TextView) itemView.findViewById(R.id.text);
            // Each new holder loads the Roboto font through Typer and applies it to its name text;
            // RecyclerView reuses holders, so this runs per created view, not per bind.
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            text.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back when the holder's item is no longer in the adapter,
                    // for example after a removal that has not been laid out yet; the tap is then
                    // ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    if(amenities.get(position).isSelected()) {
                        amenities.get(position).setSelected(false);
                        handleAmenitySelection.onSelectionChanges(false, position);
                        notifyItemChanged(position);
                    }
                    else {
                        amenities.get(position).setSelected(true);
                        handleAmenitySelection.onSelectionChanges(true, position);
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }
    public interface HandleAmenitySelection{
        public void onSelectionChanges(boolean isSelected, int position);
    }
}
