/*
 * Lists Property entries for a multiple-property flow, one row each, showing street, rent,
 * address, bath and bed counts and a round picture. onBindViewHolder fills each field or clears it
 * when the source value is missing, and sets an alternating placeholder icon that the first photo,
 * if there is one, replaces. A row tap opens one of two screens depending on the unitProperty flag
 * given at construction. In the unit case the estimate, unit and index stored through the setters
 * are sent along, so they must be set before a row is tapped.
 */
package com.privarix.lodggapp.adapters.owners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Estimate;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class MultiplePropertyListAdapter extends RecyclerView.Adapter<MultiplePropertyListAdapter.MyViewHolder> {


    private Context mContext;
    private ArrayList<Property> properties;
    /**
     * Chooses the tap target: true opens the overview screen with unit data, false opens the map
     * screen.
     */
    private boolean unitProperty;
    /**
     * Together with estimate and units, only read by the unit-mode click handler and forwarded as
     * extras; until their setters run they are 0 or null.
     */
    private int index;
    private Estimate estimate;
    private Unit units;

    public MultiplePropertyListAdapter(ArrayList<Property> properties, Context mContext, boolean unit) {
        this.mContext = mContext;
        this.properties = properties;
        this.unitProperty = unit;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.multiple_property_list_item, parent, false);
        // The holder constructor, called on the next line, applies the light font to this same
        // layout afterwards.
        FontHelper.applyFont(mContext, v.findViewById(R.id.listing_layout), "Roboto_regular.ttf");
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Property property = properties.get(position);

        // Even positions get the blue placeholder and odd ones the purple, so adjacent rows
        // differ; e.g. position 3 gives remainder 1, purple.
        int remainder = position % 2;
        if (remainder == 0) {
            holder.propertyPic.setImageResource(R.drawable.add_prop_blue_sym);
        } else if (remainder == 1) {
            holder.propertyPic.setImageResource(R.drawable.add_prop_purp_sym);
        }

        // A null field clears the view's text, so a recycled row shows nothing of another property.
        if (property.getStreet() != null) {
            holder.name.setText(property.getStreet());
        } else {
            holder.name.setText("");
        }
        if (property.getRentDetails() != null) {
            List<RentDetails> rentDetails = property.getRentDetails();
            // Each entry overwrites the text, so the row ends up showing the last entry's rent per
            // month.
            for (RentDetails details : rentDetails) {
                holder.rent.setText("$ " + details.getRent() + "/mo");
            }
        } else {
            holder.rent.setText("");
        }
        if (property.getCity() != null) {
            holder.address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
        } else {
            holder.address.setText("");
        }
        if (property.getBathrooms() != null) {
            // Keeps only the part of the text form before the decimal point, so 2.5 shows as "2
            // Baths" and 3.0 as "3 Baths".
            holder.baths.setText(String.valueOf(property.getBathrooms()).split("\\.")[0] + " Baths");
        } else {
            holder.baths.setText("");
        }
        // Bed count is compared with zero rather than null, so zero bedrooms leaves the field
        // blank.
        if (property.getBedRooms() != 0) {
            holder.beds.setText(property.getBedRooms() + " Beds");
        } else {
            holder.beds.setText("");
        }

        // Loads only the first non-video item, cropped and made circular; the break stops later
        // images from replacing it. With no such item the placeholder icon set above stays.
        if (property.getMediaList() != null && !property.getMediaList().isEmpty()) {
            for (UploadItem uploadItem : property.getMediaList()) {
                if (!uploadItem.isVideo()) {
                    Glide.with(mContext)
                            .load(uploadItem.getUrl())
                            .error(R.drawable.sample)
                            .centerCrop()
                            .transform(new CircleTransform(mContext))
                            .into(holder.propertyPic);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    /**
     * Swaps in a new list reference without notifying; the caller must notify the adapter for rows
     * to change.
     */
    public void setRequests(ArrayList<Property> properties) {
        this.properties = properties;
    }

    public void setEstimate(Estimate estimate) {
        this.estimate = estimate;
    }

    public void setUnits(Unit units) {
        this.units = units;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Resolved from the adapter's context for each holder and used only for the name text.
         */
        private final Typeface font = Typer.set(mContext).getFont("Roboto-Medium.ttf");
        private final ImageView propertyPic;
        private TextView rent;
        private TextView name;
        private TextView address;
        private TextView baths;
        private TextView beds;
        private ViewPager media_preview;

        public MyViewHolder(View itemView) {
            super(itemView);

            FontHelper.applyFont(mContext, itemView.findViewById(R.id.listing_layout), "Roboto-Light.ttf");

            propertyPic = itemView.findViewById(R.id.property_pic);
            address = itemView.findViewById(R.id.address);
            rent = itemView.findViewById(R.id.rent);
            baths = itemView.findViewById(R.id.noBaths);
            beds = itemView.findViewById(R.id.noBeds);
            name = itemView.findViewById(R.id.name);
            name.setTypeface(font);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both branches pass the adapter position so the target screen knows which row
                    // was tapped; the boolean extras tell it which flow it came from.
                    if (unitProperty) {
                        Intent intent = new Intent(mContext, OverviewActivity.class);
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("fromUnitMultiple", true);
                        intent.putExtra("estimate", estimate);
                        intent.putExtra("unit", units);
                        intent.putExtra("index", index);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, MapActivity.class);
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("fromMultiple", true);
                        mContext.startActivity(intent);
                    }

                }
            });

        }
    }
}
