/*
 * Shows technology names as a read-only list, one row per item of the caller's list, each followed
 * by a comma and a space; rows have no click handling.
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
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

public class TechnologyListAdapter extends RecyclerView.Adapter<TechnologyListAdapter.MyViewHolder> {
    private ArrayList<Technology>technologies;
    private Context mContext;

    public TechnologyListAdapter(Context context, ArrayList<Technology> technologies){
        this.mContext = context;
        this.technologies = technologies;
    }

    /**
     * Only the list reference is swapped; the caller must notify the adapter before the new names
     * appear.
     */
    public void setTechnologies(ArrayList<Technology> technologies) {
        this.technologies = technologies;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.technology_list_item,null);
        MyViewHolder vh = new MyViewHolder(view);
        // The regular font is applied once per created row, so binding only sets the text.
        FontHelper.applyFont(mContext,view.findViewById(R.id.technology_list),"Roboto_regular.ttf");
        return vh;
    }

    @Override
    public void onBindViewHolder (MyViewHolder holder, int position){
        Technology technology = technologies.get(position);
        // Every name gets ", " appended, the last one included, so a list of "Java" and "Kotlin"
        // shows "Java, " and "Kotlin, ".
        holder.technology.setText(technology.getName()+", ");
    }

    @Override
    public int getItemCount() {
        return technologies.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView technology;

        public MyViewHolder(View itemView) {
            super(itemView);
            technology = (TextView)itemView.findViewById(R.id.technology_item);
        }
    }
}
