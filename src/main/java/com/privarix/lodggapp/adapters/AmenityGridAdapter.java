/*
 * Shows amenities as a grid of tappable items, each drawn highlighted or plain depending on
 * whether its id is in the adapter's selectedIds list. A tap toggles that id in the list and
 * redraws only the tapped item. It also reports through HandleAmenitySelection: true on every add,
 * and false only when the last id is removed. Selected ids can be preloaded from Amenity objects
 * or from an id list before display, and both getters return the same list that taps change.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Amenity;

import java.util.ArrayList;

public class AmenityGridAdapter extends RecyclerView.Adapter<AmenityGridAdapter.MyVH> {
    private Context mContext;
    private ArrayList<Amenity> amenities = new ArrayList<>();
    /**
     * Holds amenity ids, not positions, so an item stays selected even if its position in the
     * amenity list changes.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private HandleAmenitySelection handleAmenitySelection;

    /**
     * Set this before the first tap; the click handler calls it without a null check.
     */
    public interface HandleAmenitySelection{
        void onSelectionChanges(boolean amenitySelected);
    }

    public HandleAmenitySelection getHandleAmenitySelection() {
        return handleAmenitySelection;
    }

    public void setHandleAmenitySelection(HandleAmenitySelection handleAmenitySelection) {
        this.handleAmenitySelection = handleAmenitySelection;
    }

    /**
     * Appends ids to the current list without clearing it; views already bound only change after a
     * notify call.
     */
    public void setSelectedIdsFrom(ArrayList<Amenity> selectedAmenities) {
        for (Amenity amenity: selectedAmenities){
            selectedIds.add(amenity.getId());
        }
    }

    /**
     * Returns the same id list as getSelectedIds. The entries are amenity ids, not indexes.
     */
    public ArrayList<Integer> getSelectedIndeces() {
        return selectedIds;
    }

    /**
     * Keeps the caller's list by reference, so later taps add to and remove from that same list.
     */
    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public ArrayList<Integer> getSelectedIds(){
        return selectedIds;
    }



    public AmenityGridAdapter(Context context, ArrayList<Amenity> amenityList){
        this.mContext = context;
        this.amenities = amenityList;
    }

    /**
     * Replaces the list reference only; the grid redraws once the caller notifies the adapter.
     */
    public void setAmenities(ArrayList<Amenity> amenities) {
        this.amenities = amenities;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.amenity_grid_item, null);
        MyVH vh = new MyVH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {
        Amenity amenity = amenities.get(position);
        holder.text.setText(amenity.getName());
        // Example: with selectedIds [3, 7], the amenity with id 7 gets the selected background and
        // its highlight image, and id 5 gets the plain ones.
        if(selectedIds.contains(amenity.getId())){
            holder.background.setBackgroundResource(R.drawable.selected_circular_background);
            Glide.with(mContext).load(amenity.getHighlightImage()).into(holder.icon);
        } else {
            holder.background.setBackgroundResource(R.drawable.circular_background);
            Glide.with(mContext).load(amenity.getNormalImage()).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return amenities.size();
    }

    /**
     * Inner, not static, so the click handler can read the adapter's amenities and selectedIds and
     * call notifyItemChanged.
     */
    public class MyVH extends RecyclerView.ViewHolder {
        ImageView icon;
        RelativeLayout background;
        TextView text;

        public MyVH(View convertView) {
            super(convertView);
            icon = (ImageView) convertView.findViewById(R.id.logo);
            background = (RelativeLayout) convertView.findViewById(R.id.background);
            text = (TextView) convertView.findViewById(R.id.text);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The position is NO_POSITION when the holder is detached or its item is being
                    // removed, so the tap is ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    Amenity amenity = amenities.get(position);
                    int id = amenity.getId();
                    if(selectedIds.contains(id)){
                        // Boxing the id makes remove drop the matching value; remove(int) would
                        // treat the id as an index.
                        selectedIds.remove(Integer.valueOf(id));
                        // Example: with selectedIds [4], tapping id 4 empties the list and reports
                        // false; with [4, 9] it reports nothing.
                        if(selectedIds.isEmpty()){
                            handleAmenitySelection.onSelectionChanges(false);
                        }
                        notifyItemChanged(position);
                    } else {
                        selectedIds.add(id);
                        handleAmenitySelection.onSelectionChanges(true);
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }
}
