/*
 * Shows amenities as a selectable grid. A tap toggles the amenity's id in selectedIds and rebinds
 * that cell. Binding reads the same list to choose the selected or normal background and the
 * highlight or normal image. Selection is keyed by amenity id, not by position, so replacing or
 * reordering the amenity list keeps the chosen amenities marked. Each tap reports to the
 * HandleAmenitySelection handler, which must be set before the first tap because it is called
 * without a null check.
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
 * Amenity selection grid adapter class
 */
public class AmenityFragmentGridAdapter extends RecyclerView.Adapter<AmenityFragmentGridAdapter.MyVH>{

    private ArrayList<Amenity> amenities = new ArrayList<>();
    private Context mContext;

    public interface HandleAmenitySelection{
        void onSelectionChanges(boolean hasSelection);
    }

    private HandleAmenitySelection handleAmenitySelection;
    /**
     * Holds amenity ids, not positions; it is an ArrayList, so nothing stops the same id from
     * appearing twice.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    public AmenityFragmentGridAdapter(Context mContext, ArrayList<Amenity> amenityArrayList){
        this.mContext = mContext;
        this.amenities = amenityArrayList;
    }

    public AmenityFragmentGridAdapter.HandleAmenitySelection getHandleAmenitySelection() {
        return handleAmenitySelection;
    }

    public void setHandleAmenitySelection(HandleAmenitySelection handleAmenitySelection) {
        this.handleAmenitySelection = handleAmenitySelection;
    }

    /**
     * Appends without clearing or de-duplicating. Calling it twice with amenity 5 leaves [5, 5]; a
     * tap then removes one copy, [5] remains, and the cell stays selected.
     */
    public void setSelectedIdsFrom(ArrayList<Amenity> amenities) {
        for (Amenity amenity: amenities) {
            selectedIds.add(amenity.getId());
        }
    }

    /**
     * Returns the same live list as getSelectedIds, not a copy; changes made by the caller change
     * what the grid shows.
     */
    public ArrayList<Integer> getSelectedIndeces() {
        return selectedIds;
    }

    /**
     * The given list becomes the adapter's own, so later taps add to and remove from the caller's
     * list.
     */
    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the reference without notifying the RecyclerView.
     */
    public void setAmenities(ArrayList<Amenity> amenitiesList){
        this.amenities = amenitiesList;
    }

    public class MyVH extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView text;
        RelativeLayout background;

        private final Typeface font = Typer.set(mContext).getFont("Roboto-Regular.ttf");


        public MyVH(View convertView) {
            super(convertView);
            icon = (ImageView)convertView.findViewById(R.id.logo);
            background = (RelativeLayout)convertView.findViewById(R.id.background);
            text = (TextView)convertView.findViewById(R.id.text);

            text.setTypeface(font);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the holder is removed or its
                    // position is pending a layout pass; the guard drops such taps instead of
                    // indexing the list with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Amenity amenity = amenities.get(position);
                    int amenityID = amenity.getId();

                    if(selectedIds.contains(amenityID)){
                        // Integer.valueOf makes this remove(Object). A plain int would call
                        // remove(int index), so id 3 would remove whatever sits at index 3.
                        selectedIds.remove(Integer.valueOf(amenityID));

                        // False is reported only when this removal empties the list; dropping one
                        // of several selections reports nothing.
                        if(selectedIds.isEmpty()){
                            handleAmenitySelection.onSelectionChanges(false);
                        }

                        // Rebinds just this cell so onBindViewHolder swaps its background and
                        // image.
                        notifyItemChanged(position);

                    }else{
                        selectedIds.add(amenityID);

                        // True is reported on every addition, even when other amenities were
                        // already selected.
                        handleAmenitySelection.onSelectionChanges(true);

                        notifyItemChanged(position);
                    }
                }
            });
        }

    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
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

        // The int id is boxed to Integer, and contains compares by equals, so the lookup is by
        // value.
        if(selectedIds.contains(amenity.getId())){
            holder.background.setBackgroundResource(R.drawable.selected_circular_background);
            Glide.with(mContext).load(amenity.getHighlightImage()).into(holder.icon);

        }else{
            holder.background.setBackgroundResource(R.drawable.circular_background);
            Glide.with(mContext).load(amenity.getNormalImage()).into(holder.icon);
        }


    }

    @Override
    public int getItemCount(){
        // Counts whichever list was given last, through the constructor or setAmenities.
        return amenities.size();
    }
}
