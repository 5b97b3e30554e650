/*
 * Shows a list of rooms (RentDetails) as tappable rows with a label and a monthly rent, drawn
 * highlighted when the item is selected. Tapping a row flips that item's selected flag, recolours
 * the row at once, reports the new state with its position and the whole list to
 * HandleRoomSelection, and then asks for a rebind. The list is shared with the caller by
 * reference, so the flags written here are visible to it. setRequests only swaps that reference,
 * so any refresh has to come from the caller.
 */
package com.privarix.lodggapp.adapters.owners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarix.lodggapp.HandleRoomSelection;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

public class RoomSelectionAdapter extends RecyclerView.Adapter<RoomSelectionAdapter.MyViewHolder> {

    /**
     * The same list object the caller passed in; selection flags are set on its elements, not on
     * copies.
     */
    private ArrayList<RentDetails> roomDetails;
    private Context mContext;
    private HandleRoomSelection handleRoomSelection;

    public RoomSelectionAdapter(Context context, ArrayList<RentDetails> roomDetails, HandleRoomSelection handleRoomSelection) {
        mContext = context;
        this.roomDetails = roomDetails;
        this.handleRoomSelection = handleRoomSelection;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_list_item, parent, false);
        // The font is applied once, when the row view is created, so recycled rows keep it without
        // any work in onBindViewHolder.
        FontHelper.applyFont(mContext, itemView.findViewById(R.id.card_view), "Roboto_regular.ttf");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        RentDetails roomDetail = roomDetails.get(position);
        holder.roomLabel.setText(roomDetail.getLabel());
        // Built by string concatenation, so a rent of 850 shows as "$ 850/mo".
        holder.rent.setText("$ " + roomDetail.getRent() + "/mo");
        // The colours follow the item's selected flag, so a rebound or recycled row shows its own.
        if (roomDetail.isSelected()) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryRenter));
            holder.roomLabel.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.rent.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.roomLabel.setTextColor(mContext.getResources().getColor(R.color.text_light));
            holder.rent.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
    }

    @Override
    public int getItemCount() {
        // The count follows whatever list is current; an empty list gives no rows.
        return roomDetails.size();
    }

    /**
     * Replaces only the reference; no notify call is made here, so rows already drawn stay until
     * the adapter is told to refresh.
     */
    public void setRequests(ArrayList<RentDetails> roomDetailsnew) {
        this.roomDetails = roomDetailsnew;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView roomLabel, rent;

        public MyViewHolder(final View itemView) {
            super(itemView);

            roomLabel = itemView.findViewById(R.id.room_label);
            rent = itemView.findViewById(R.id.rent_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // correct after items move; NO_POSITION means the row is mid-layout and the
                    // tap is ignored.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // isChecked is the state before the tap; each branch sets the opposite state.
                    boolean isChecked = roomDetails.get(position).isSelected();

                    if (isChecked) {
                        // These colours match the unselected branch of onBindViewHolder, so the
                        // row changes at once, before the rebind.
                        itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        roomLabel.setTextColor(mContext.getResources().getColor(R.color.text_light));
                        rent.setTextColor(mContext.getResources().getColor(R.color.text_black));
                        roomDetails.get(position).setSelected(false);
                        // The flag is already flipped when the listener runs, so the list it
                        // receives reflects the new selection.
                        handleRoomSelection.onSelectionChanges(false, position, roomDetails);
                        // The rebind sets the same colours from the flag just flipped.
                        notifyItemChanged(position);
                    } else {
                        // These colours match the selected branch of onBindViewHolder.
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
}
