/*
 * Shows an owner's properties after a fixed header row that offers buttons to add a single or a
 * multiple listing. getItemViewType gives type 0 to position 0 and type 1 to every later position.
 * onCreateViewHolder inflates the header or a property row to match, and getItemCount adds one for
 * the header. Because of that header, property rows index the list at position minus one, both
 * when binding and on click. A tap on a property row opens ListingDetailsActivity with the
 * property's id and type. setProperties swaps the list reference without any notify call.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.adapters.CustomPagerAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ChoosePropertyTypeActivity;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.List;

public class UnitPropertyListingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Property> properties;
    /**
     * No code here reads or writes this field.
     */
    private int lastPosition = -1;

    public UnitPropertyListingsAdapter(Context context, List<Property> propList) {
        this.mContext = context;
        this.properties = propList;
    }

    public void setProperties(ArrayList<Property> propertiesnew) {
        this.properties = propertiesnew;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh_new;

        // Type 0 comes only from position 0, so exactly one header is created per layout, and
        // every other row gets a property holder.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_listing, parent, false);
            vh_new = new AddViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listings_item_unit_property, parent, false);
            vh_new = new MyViewHolder(itemView);
        }

        return vh_new;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The header holder gets no binding here; its content and click handlers are fixed when it
        // is constructed.
        if (vh instanceof MyViewHolder) {

            MyViewHolder holder = (MyViewHolder) vh;

            // Shifted by one for the header, so adapter position 1 shows properties[0].
            Property property = properties.get(position - 1);

            holder.name.setText(property.getStreet());

            List<RentDetails> rentDetails = property.getRentDetails();
            // Each pass overwrites the same text, so the last entry's rent is the one left
            // showing. With no entries the text is not set here, and a recycled row keeps its
            // previous value.
            for (RentDetails details : rentDetails) {
                holder.rent.setText("$ " + details.getRent() + "/mo");
            }

            List<UploadItem> propertyMedia = property.getMediaList();
            // The cast requires getMediaList to return an ArrayList. A new pager adapter is built
            // on every bind.
            CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(mContext, (ArrayList<UploadItem>) propertyMedia, null, true, property, false, false, false, false);
            holder.media_preview.setAdapter(customPagerAdapter);

            holder.address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
            // Cuts the text at the first dot, so 2.5 becomes "2 Baths" and 3.0 becomes "3 Baths".
            // A value with no dot is shown unchanged.
            holder.baths.setText(String.valueOf(property.getBathrooms()).split("\\.")[0] + " Baths");
            holder.beds.setText(property.getBedRooms() + " Beds");
            // With 2 occupied and 3 bedrooms, this shows "Occupancy: 2 /3 rooms".
            holder.avaialble.setText("Occupancy: " + property.getCurrentOccupancy() + " /" + property.getBedRooms() + " rooms");

        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty property list still shows one row.
        return properties.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final Typeface font = Typer.set(mContext).getFont("Roboto-Medium.ttf");

        private TextView address, rent, baths, beds, name, avaialble;
        private ViewPager media_preview;

        public MyViewHolder(final View itemView) {
            super(itemView);

            FontHelper.applyFont(mContext, itemView.findViewById(R.id.listing_layout), "Roboto-Light.ttf");
            address = itemView.findViewById(R.id.address);
            rent = itemView.findViewById(R.id.rent);
            baths = itemView.findViewById(R.id.noBaths);
            beds = itemView.findViewById(R.id.noBeds);
            name = itemView.findViewById(R.id.name);
            name.setTypeface(font);
            media_preview = itemView.findViewById(R.id.images_pager);
            avaialble = itemView.findViewById(R.id.occupancy_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // This holder only ever sits at positions of 1 or more, so pos - 1 is a valid
                    // index into properties.
                    int type = properties.get(pos - 1).getType();

                    Intent intent = new Intent(mContext, ListingDetailsActivity.class);
                    intent.putExtra("id", properties.get(pos - 1).getId());
                    intent.putExtra("type", type);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    private class AddViewHolder extends RecyclerView.ViewHolder {

        LinearLayout addNewLayout;
        Button addNewSingle, addNewMultiple;

        AddViewHolder(View itemView) {
            super(itemView);

            FontHelper.applyFont(mContext, itemView.findViewById(R.id.illustration), "Roboto-Light.ttf");

            addNewLayout = itemView.findViewById(R.id.illustration);
            addNewSingle = itemView.findViewById(R.id.add_now_single);
            addNewMultiple = itemView.findViewById(R.id.add_now_multiple);

            addNewSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the single-listing flow with no extras.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    mContext.startActivity(intent);
                }
            });

            addNewMultiple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the multiple-listing flow, beginning with the choice of property
                    // type, with no extras.
                    Intent intent = new Intent(mContext, ChoosePropertyTypeActivity.class);
                    mContext.startActivity(intent);
                }
            });

        }
    }
}
