/*
 * Lists rooms with their rent and lets the user toggle each one. The adapter holds the caller's
 * RentDetails list and a HandleRoomSelection listener. A tap on a row flips that room's selected
 * flag and recolours the row at once. It then reports the new state, the position and the whole
 * list to the listener, and asks the RecyclerView to rebind that row. onBindViewHolder derives the
 * colours from the same flag, so the highlight follows the data even after rows are recycled.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarix.lodggapp.utils.FontHelper;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.privarix.lodggapp.models.RentDetails;

import java.util.ArrayList;

public class RoomSelectionAdapter extends RecyclerView.Adapter<RoomSelectionAdapter.MyViewHolder> {

    /**
     * The same list object is passed to the listener, and selection flags are written straight
     * into its elements, so the caller sees every toggle.
     */
    private ArrayList<RentDetails> roomDetails;
    private HandleRoomSelection handleRoomSelection;

    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView roomLabel, rent;

        public MyViewHolder(final View itemView) {
            super(itemView);

            roomLabel =  itemView.findViewById(R.id.room_label);
            rent =  itemView.findViewById(R.id.rent_text);

            // Toggle the room's selection and its highlight on tap
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position at tap time, which can differ from the position it was
                    // bound at after the list changes.
                    int position = getAdapterPosition();
                    boolean isChecked = roomDetails.get(position).isSelected();
                    // The current flag decides the direction: a selected room turns back to white
                    // with the light label colour, and an unselected room takes the primary renter
                    // colour with white text.
                    if(isChecked) {
                        // onBindViewHolder sets the same colors from the flag when the row is
                        // bound again.
                        itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        roomLabel.setTextColor(mContext.getResources().getColor(R.color.text_light));
                        rent.setTextColor(mContext.getResources().getColor(R.color.text_black));
                        roomDetails.get(position).setSelected(false);
                        // The listener is called after the flag is flipped, so the list it
                        // receives already reflects the tap.
                        handleRoomSelection.onSelectionChanges(false, position, roomDetails);
                        // The rebind sets the same colours from the flag, keeping the view and the
                        // data in step.
                        notifyItemChanged(position);
                    }
                    else {
                        itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryRenter));
                        roomLabel.setTextColor(mContext.getResources().getColor(R.color.white));
                        rent.setTextColor(mContext.getResources().getColor(R.color.white));
                        roomDetails.get(position).setSelected(true);
                        handleRoomSelection.onSelectionChanges(true, position, roomDetails);
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }

    public RoomSelectionAdapter(Context mContext, ArrayList<RentDetails> roomDetails, HandleRoomSelection handleRoomSelection) {
        this.mContext = mContext;
        this.roomDetails = roomDetails;
        this.handleRoomSelection = handleRoomSelection;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflateView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_list_item, parent, false);

        FontHelper.applyFont(mContext, inflateView.findViewById(R.id.card_view), "Roboto_regular.ttf");

        return new MyViewHolder(inflateView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final RentDetails roomDetail = roomDetails.get(position);
        holder.roomLabel.setText(roomDetail.getLabel());
        holder.rent.setText("$ " + roomDetail.getRent() + "/mo");
        // A recycled row takes the highlight of the room it now shows.
        boolean selected = roomDetail.isSelected();
        holder.itemView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.colorPrimaryRenter : R.color.white));
        holder.roomLabel.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.text_light));
        holder.rent.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.text_black));
    }

    @Override
    public int getItemCount() {
        return roomDetails.size();
    }

    /**
     * Swaps the list without notifying, so visible rows keep their old data until a notify call,
     * while the click handler already reads the new list.
     */
    public void setRequests(ArrayList<RentDetails> roomDetails) { this.roomDetails = roomDetails; }
}
