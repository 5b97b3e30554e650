/*
 * Shows technologies as toggle buttons in a grid and keeps each Technology's selected flag in step
 * with taps. A tap flips the flag of the tapped item, reports the new state and position to the
 * registered HandleTechnlogySelection, and redraws that cell. onBindViewHolder then derives the
 * cell's look from the flag.
 */
package com.privarix.lodggapp.adapters.renters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Technology;

import java.util.ArrayList;

public class TechnologyGridAdapter extends RecyclerView.Adapter<TechnologyGridAdapter.MyViewHolder> {
    private ArrayList<Technology>technologies;
    private Context mContext;
    private HandleTechnlogySelection handleTechnlogySelection;

    /**
     * Called after each tap with the new selected state and the adapter position of the tapped
     * item.
     */
    public interface HandleTechnlogySelection{
        void onSelectionChanges(boolean selection,int selectedIndex);
    }

    public TechnologyGridAdapter(Context context, ArrayList<Technology> technologies){
        this.mContext = context;
        this.technologies = technologies;
    }

    public void setTechnologies(ArrayList<Technology> technologies) {
        this.technologies = technologies;
    }

    public HandleTechnlogySelection getHandleTechnologySelection() {
        return handleTechnlogySelection;
    }

    public void setHandleTechnologySelection(HandleTechnlogySelection handleTechnlogySelection) {
        this.handleTechnlogySelection = handleTechnlogySelection;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.technology_grid_item,null);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder (MyViewHolder holder, int position){
        Technology technology = technologies.get(position);
        holder.radioButton.setText(technology.getName());
        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // style of its previous item: orange with white text when selected, white with black text
        // otherwise.
        if (technology.isSelected()) {
            holder.radioButton.setBackgroundResource(R.drawable.selected_rounded_button_orange);
            holder.radioButton.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.radioButton.setBackgroundResource(R.drawable.selected_rounded_button_white);
            holder.radioButton.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return technologies.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView radioButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            radioButton =(TextView)itemView.findViewById(R.id.radio_technology);

            // The tap changes the Technology object itself, so the caller's list holds the
            // selection; notifyItemChanged redraws only this cell. The handler is called on every
            // tap, so it has to be set before the grid is used.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Technology technology = technologies.get(position);
                    if (technology.isSelected()) {
                        technology.setSelected(false);
                        handleTechnlogySelection.onSelectionChanges(false,position);
                        notifyItemChanged(position);
                    }
                    else {
                        technology.setSelected(true);
                        handleTechnlogySelection.onSelectionChanges(true, position);
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }
}
