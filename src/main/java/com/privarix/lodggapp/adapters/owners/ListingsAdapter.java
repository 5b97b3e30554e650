/*
 * Shows an owner's listings in a RecyclerView whose first row is a fixed add-listing header and
 * whose other rows are OwnerApartment cards, so adapter position p maps to properties index p - 1
 * throughout. getItemViewType gives type 0 for the header and 1 for the rest, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only card rows. Each card shows
 * address, rent and room counts, an occupancy meter unless the pending flag is set, and either one
 * image for type 3 or a pager of images for other types. Tapping a card opens a details screen
 * chosen by type, and the header buttons open the add-listing flows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.adapters.CustomPagerAdapter;
import com.privarix.lodggapp.models.OwnerApartment;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ChoosePropertyTypeActivity;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.apartment.UnitDetailsActivity;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.List;

public class ListingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Context used for fonts, Glide loads and starting activities from the row click handlers.
     */
    private Context mContext;
    private int lastPosition = -1;

    /**
     * Backing list, held by reference; index i is shown at adapter position i + 1 because of the
     * header row.
     */
    private List<OwnerApartment> properties;

    /**
     * When true, cards hide the occupancy and units sections, and the flag is also passed to the
     * image pager and to the details screen as the "pending" extra.
     */
    private boolean isPending = false;

    public ListingsAdapter(Context mContext, List<OwnerApartment> properties, boolean isPending) {
        this.mContext = mContext;
        this.properties = properties;
        this.isPending = isPending;
    }

    /**
     * Only stores the flag; rows already bound keep their old look until the adapter is notified
     * and rebinds them.
     */
    public void setPending(boolean pending) {
        isPending = pending;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // View type 0 comes only from position 0 (see getItemViewType), so exactly one header
        // holder sits at the top.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_listing, parent, false);
            holder = new AddViewHolder(v);
        } else {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.listings_item, parent, false);
            holder = new MyViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Header rows need no binding: their buttons get click listeners once, in the
        // AddViewHolder constructor.
        if (vh instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) vh;
            // Subtract one to skip the header, so position 1 binds properties.get(0).
            final OwnerApartment property = properties.get(position - 1);



            holder.name.setText(property.getStreet());
            holder.rent.setText("$ " + property.getRent() + " /room");
            holder.address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
            holder.baths.setText(property.getBaths() + " Baths");
            holder.beds.setText(property.getBeds() + " Beds");

            if (isPending) {
                holder.occupancyContainer.setVisibility(View.GONE);
                holder.unitsContainer.setVisibility(View.GONE);
            } else {
                // Share of available units or rooms, truncated to an int percentage that picks the
                // meter colour below.
                int percentage;
                if (property.getType() == 3) {
                    holder.unitsContainer.setVisibility(View.VISIBLE);
                    // For type 3 the base is the total unit count, e.g. 3 available of 10 units
                    // gives (int)(0.3 * 100) = 30, a red meter.
                    percentage = (int) (((double) property.getAvailable() / property.getTotalUnits()) * 100);
                    holder.avaialble.setText("Occupancy: " + property.getAvailable() + " /" + property.getTotalUnits() + " units");
                    holder.units.setText("Floorplans: " + property.getUnits());
                    holder.totalUnits.setText("Total Units: " + property.getTotalUnits());
                } else {
                    holder.unitsContainer.setVisibility(View.GONE);
                    // Other types use the bed count, converted with Integer.valueOf, as the base;
                    // e.g. 2 available of 4 beds gives 50, a yellow meter.
                    percentage = (int) (((double) property.getAvailable() / (Integer.valueOf(property.getBeds()))) * 100);
                    holder.avaialble.setText("Occupancy: " + property.getAvailable() + " /" + property.getBeds() + " rooms");
                }


                // Bands: below 34 red, 34 to 66 yellow, 67 and above the default meter image.
                if (percentage < 34) {
                    holder.occupancyMeter.setImageResource(R.drawable.occupancy_meter_red);
                } else if (percentage < 67) {
                    holder.occupancyMeter.setImageResource(R.drawable.occupancy_meter_yellow);
                } else {
                    holder.occupancyMeter.setImageResource(R.drawable.occupancy_meter);
                }
            }


            // Both views exist in every card, so each bind sets both visibilities; a recycled
            // holder would otherwise keep the previous row's choice.
            if (property.getType() == 3) {
                holder.mediaPreview.setVisibility(View.VISIBLE);
                holder.viewPager.setVisibility(View.GONE);
                // Type 3 shows a single image; if loading fails Glide shows the sample picture
                // instead.
                Glide.with(mContext)
                        .load(property.getImage())
                        .error(R.drawable.sample_pic)
                        .into(holder.mediaPreview);
            } else {
                holder.mediaPreview.setVisibility(View.GONE);
                holder.viewPager.setVisibility(View.VISIBLE);
                List<UploadItem> propertyMedia = property.getImages();
                // A new pager adapter is made on every bind from the property's images; the cast
                // needs getImages() to return an ArrayList.
                CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(mContext, (ArrayList<UploadItem>) propertyMedia, null, true, property, isPending);
                holder.viewPager.setAdapter(customPagerAdapter);
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every other position is a card.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the add-listing row.
        return properties.size() + 1;
    }

    /**
     * Holds one card's views, looked up once when the holder is created and reused on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView rent;
        private TextView name;
        private TextView address;
        private TextView baths;
        private TextView beds;
        private TextView avaialble;
        private TextView units;
        private TextView totalUnits;
        private RelativeLayout unitsContainer;
        private LinearLayout occupancyContainer;
        private ViewPager viewPager;
        private ImageView mediaPreview;
        private ImageView occupancyMeter;
        /**
         * Initialised before the constructor body runs, from the adapter's context, and applied
         * only to the street name.
         */
        private final Typeface font = Typer.set(mContext).getFont("Roboto-Medium.ttf");

        public MyViewHolder(View itemView) {
            super(itemView);

            // FontHelper gets the whole card layout with the light font first; the name's medium
            // typeface is set after the lookups, so it is the last one applied to that view.
            FontHelper.applyFont(mContext, itemView.findViewById(R.id.listing_layout), "Roboto-Light.ttf");

            address = itemView.findViewById(R.id.address);
            rent = itemView.findViewById(R.id.rent);
            baths = itemView.findViewById(R.id.noBaths);
            beds = itemView.findViewById(R.id.noBeds);
            name = itemView.findViewById(R.id.name);
            name.setTypeface(font);
            mediaPreview = itemView.findViewById(R.id.images_pager);
            viewPager = itemView.findViewById(R.id.images_viewer);
            avaialble = itemView.findViewById(R.id.occupancy_text);
            units = itemView.findViewById(R.id.units);
            totalUnits = itemView.findViewById(R.id.toatl_units);
            unitsContainer = itemView.findViewById(R.id.units_container);
            occupancyContainer = itemView.findViewById(R.id.occupancy_container);
            occupancyMeter = itemView.findViewById(R.id.occupancyImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // NO_POSITION means the holder is no longer bound, so the tap is ignored; any
                    // other position is offset by one for the header.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    int type = properties.get(pos - 1).getType();
                    Intent intent;
                    // Type 3 opens the unit details screen, every other type the listing details
                    // screen.
                    if (type == 3) {
                        intent = new Intent(mContext, UnitDetailsActivity.class);
                    } else {
                        intent = new Intent(mContext, ListingDetailsActivity.class);
                    }
                    // OwnerApartment goes in as a Serializable extra. The detail screen receives
                    // the type and pending flag alongside it.
                    intent.putExtra("property", properties.get(pos - 1));
                    intent.putExtra("type", type);
                    intent.putExtra("pending", isPending);
                    mContext.startActivity(intent);

                }
            });
        }
    }

    /**
     * Header row offering two ways to add a property: the single button opens the map screen, the
     * multiple button opens the property type chooser.
     */
    private class AddViewHolder extends RecyclerView.ViewHolder {

        LinearLayout addNewLayout;
        Button addNewSingle;
        Button addNewMultiple;

        AddViewHolder(View itemView) {
            super(itemView);
            FontHelper.applyFont(mContext, itemView.findViewById(R.id.illustration), "Roboto-Light.ttf");
            addNewLayout = itemView.findViewById(R.id.illustration);
            addNewSingle = itemView.findViewById(R.id.add_now_single);
            addNewMultiple = itemView.findViewById(R.id.add_now_multiple);

            // Neither button passes extras; each listener starts its screen from the adapter's
            // context.
            addNewSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MapActivity.class);
                    mContext.startActivity(intent);
                }
            });
            addNewMultiple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ChoosePropertyTypeActivity.class);
                    mContext.startActivity(intent);
                }
            });

        }
    }
}
