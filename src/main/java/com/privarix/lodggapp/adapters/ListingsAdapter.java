/*
 * Lists a landlord's properties behind a fixed "add listing" cell at position 0. Every other
 * position maps to the property one index earlier, so the item count is one more than the list
 * size and both binding and clicks subtract 1. For example, adapter position 3 shows
 * properties.get(2). Tapping a listing opens ListingDetailsActivity with that property's id, and
 * the add cell's button opens MapActivity.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;

import java.util.List;

public class ListingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int lastPosition = -1;
    private List<Property> properties;


    public ListingsAdapter(Context mContext, List<Property> properties) {
        this.mContext = mContext;
        this.properties = properties;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View inflatedView;

        // View type 0 comes only from position 0 (see getItemViewType), so that position alone
        // gets the add layout.
        if (viewType == 0) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_listing, parent, false);
            viewHolder = new AddViewHolder(inflatedView);
        } else {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listings_item, parent, false);
            viewHolder = new MyViewHolder(inflatedView);
        }


        return viewHolder;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) vh;
            // The offset skips the add cell. Position 1 maps to the first property.
            Property property = properties.get(position - 1);
            holder.name.setText(property.getStreet());
            // intValue drops the fraction, so a rent of 1250.75 is shown as "$ 1250/mo".
            holder.rent.setText("$ " + property.getRent().intValue() + "/mo");
            property.getMediaList();

            holder.address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
            // The split takes a regex, hence the escaped dot. A value of 2.5 becomes "2.5", then
            // "2", shown as "2 Baths". A value with no dot passes through whole.
            holder.baths.setText(String.valueOf(property.getBathrooms()).split("\\.")[0] + " Baths");
            holder.beds.setText(property.getBedRooms() + " Beds");
            holder.likes.setText(String.valueOf(property.getFavourites()));
        }
    }

    // Position 0 holds the "add listing" item, listings follow it.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // With an empty property list, the adapter still has one item, the add cell.
        return this.properties.size() + 1;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView address, rent, baths, beds, comments, likes, name;
        private ViewPager media_preview;
        private LinearLayout commentsLayout, likeLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address);
            rent = (TextView) itemView.findViewById(R.id.rent);
            baths = (TextView) itemView.findViewById(R.id.noBaths);
            beds = (TextView) itemView.findViewById(R.id.noBeds);
            name = (TextView) itemView.findViewById(R.id.name);
            commentsLayout = (LinearLayout) itemView.findViewById(R.id.comments_container);
            media_preview = (ViewPager) itemView.findViewById(R.id.images_pager);
            likes = (TextView) itemView.findViewById(R.id.noLikes);
            comments = (TextView) itemView.findViewById(R.id.noComents);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.like_container);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ListingDetailsActivity.class);
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // The holder is only built for positions from 1 upward, so pos - 1 is never
                    // negative once NO_POSITION is excluded.
                    intent.putExtra("property", properties.get(pos - 1).getId());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        Button addNew;

        public AddViewHolder(View itemView) {
            super(itemView);
            this.addNew = (Button) itemView.findViewById(R.id.add_now);
            addNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MapActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
