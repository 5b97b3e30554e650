/*
 * Lists RentDetails rows, each with an editable room label and an editable rent. Binding fills
 * both fields from the list, and text watchers report every non-empty edit to
 * HandleIndividualRoomSelection with the row's position. Rent edits report the position, the
 * parsed rent and an empty label; label edits report the position, a rent of 0 and the label text,
 * so the handler must work out which field changed from these values. The adapter never writes
 * edits back into roomDetails itself. Because setText in onBindViewHolder fires the watchers,
 * binding a row also reports its current label and rent.
 */
package com.privarix.lodggapp.adapters.owners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.HandleIndividualRoomSelection;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.RentDetails;

import java.util.ArrayList;

/**
 * Individual room label and rent adapter class
 */
public class IndividualRoomPriceAdapter
        extends RecyclerView.Adapter<IndividualRoomPriceAdapter.MyViewHolder>{

    private ArrayList<RentDetails> roomDetails;
    private Context mContext;
    private HandleIndividualRoomSelection handleRoomSelection;

    public IndividualRoomPriceAdapter(Context mContext, ArrayList<RentDetails> details, HandleIndividualRoomSelection handleRoomSelection) {

        this.mContext = mContext;
        this.roomDetails = details;
        this.handleRoomSelection = handleRoomSelection;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        /**
         * Cached row position shared by both watchers: it is updated in onTextChanged and read in
         * afterTextChanged, and it is 0 until the first non-empty change.
         */
        int position;
        RentDetails detail;
        private TextView roomLabel;
        private EditText rent;

        public MyViewHolder(final View itemView) {
            super(itemView);

            // The cast requires the room_label view in the layout to be an EditText, or the holder
            // throws ClassCastException.
            roomLabel = (EditText) itemView.findViewById(R.id.room_label);
            rent = itemView.findViewById(R.id.per_room_rent);

            rent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field leaves the cached position unchanged, and
                    // afterTextChanged then reports nothing.
                    if(!s.toString().isEmpty()) {
                        position = getAdapterPosition();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(!s.toString().isEmpty()) {
                        // Rent edits report an empty label. A value past int range, such as
                        // "3000000000", is no rent: it is not reported, as with empty text.
                        try {
                            // Each keystroke reports once: typing "1" then "5" reports 1 and then
                            // 15. A leading minus is accepted, so "-5" reports -5.
                            handleRoomSelection.onInputChanges(position, Integer.parseInt(s.toString()), "");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            roomLabel.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(!s.toString().isEmpty()) {
                        position = getAdapterPosition();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(!s.toString().isEmpty()) {
                        // Each keystroke reports the whole label so far: typing "A" then "b"
                        // reports "A" and then "Ab", each with rent 0.
                        handleRoomSelection.onInputChanges(position, 0, s.toString());
                    }
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.individual_room_price, parent, false);
        // The font is applied once per inflated row, starting at the card_view view, before the
        // holder looks up its fields.
        FontHelper.applyFont(mContext, inflatedView.findViewById(R.id.card_view), "Roboto_regular.ttf");
        return new MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(IndividualRoomPriceAdapter.MyViewHolder holder, int position){
        RentDetails roomDetail = roomDetails.get(position);
        holder.roomLabel.setText(roomDetail.getLabel());
        // The rent is shown as text, so a rent of 450 shows "450". This setText fires the rent
        // watcher, which reports 450 for the bound position.
        holder.rent.setText(String.valueOf(roomDetail.getRent()));
    }

    @Override
    public int getItemCount(){
        // Counts whichever list was given last, through the constructor or setRequests.
        return roomDetails.size();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setRequests(ArrayList<RentDetails> roomDetails){
        this.roomDetails = roomDetails;
    }
}
