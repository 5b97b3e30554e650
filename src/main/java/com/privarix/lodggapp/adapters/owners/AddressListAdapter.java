/*
 * Shows a list of Estimate objects as RecyclerView rows, each with the estimate's description and
 * a "city,state zip" line. A tap on a row's description text calls the caller's ViewClickListener
 * with the tapped view and the Estimate bound to that row. The adapter keeps the list reference it
 * was given, so the row count and contents are read from that list each time RecyclerView asks.
 */
package com.privarix.lodggapp.adapters.owners;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Estimate;

import java.util.List;

/**
 * Address List View adapter class for showing estimate addresses
 */
public class AddressListAdapter
        extends RecyclerView.Adapter<AddressListAdapter.MyViewHolder>{

    private List<Estimate> estimates;
    private Context mContext;
    private ViewClickListener listener;

    public interface ViewClickListener{
        void onViewClick(View v, Estimate estimate);
    }

    public AddressListAdapter(List<Estimate> estimates, Context mContext, ViewClickListener viewClickListener){
        this.estimates = estimates;
        this.mContext = mContext;
        this.listener = viewClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView address, city;
        private CardView cardView;
        /**
         * Both typefaces are fields of the holder, so each new holder asks Typer for the two fonts
         * again; the inner class reads the adapter's mContext, which must be set before the first
         * holder is built.
         */
        private final Typeface font =  Typer.set(mContext).getFont("Roboto-Regular.ttf");
        private final Typeface lightFont = Typer.set(mContext).getFont("Roboto-Light.ttf");

        public MyViewHolder(View itemView){
            super(itemView);

            address = itemView.findViewById(R.id.address_text);
            address.setTypeface(font);

            city = itemView.findViewById(R.id.city_text);
            city.setTypeface(lightFont);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);
        return new MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(AddressListAdapter.MyViewHolder holder, int position){
        final Estimate currentEstimate = estimates.get(position);
        holder.address.setText(currentEstimate.getDescription());
        // No space follows the comma: city "Austin", state "TX" and zipcode 78701 give "Austin,TX
        // 78701".
        holder.city.setText(currentEstimate.getCity()+","+currentEstimate.getState()+" "+currentEstimate.getZipcode());
        // Only the address text gets the click listener, not the whole card. Each bind replaces
        // the previous listener, so the Estimate captured here always matches the row's current
        // position. The listener from the constructor is called without a null check.
        holder.address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(v, currentEstimate);
            }
        });
    }

    @Override
    public int getItemCount(){
        // Reads the constructor's list directly; a caller that changes that list must call a
        // notify method for the rows to update.
        return estimates.size();
    }

}
