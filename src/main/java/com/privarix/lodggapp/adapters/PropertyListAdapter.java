/*
 * Lists properties as rows that show the street and a circular thumbnail, and tapping a row opens
 * the owner documents screen for that property. Binding uses the first non-video media item as the
 * thumbnail and otherwise resets the image to a placeholder. Clicks read the adapter position at
 * the moment of the tap and look the property up in the same list that binding reads. So the list,
 * getItemCount and the click handler must all see one list.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.OwnerDocumentsActivity;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.ArrayList;

public class PropertyListAdapter extends RecyclerView.Adapter<PropertyListAdapter.AddViewHolder> {
    private Context mContext;

    private ArrayList<Property> properties;
    private int lastPosition = -1;

    public PropertyListAdapter(Context context, ArrayList<Property> properties) {
        mContext = context;
        this.properties = properties;
    }

    @Override
    public AddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contract_home_listing, parent, false);

        // This runs once for each inflated row, not on every bind, because recycled rows keep the
        // views it was applied to.
        FontHelper.applyFont(mContext, inflatedView.findViewById(R.id.properties_layout), "Roboto_regular.ttf");
        return new AddViewHolder(inflatedView);


    }

    @Override
    public void onBindViewHolder(final AddViewHolder holder, int position) {
        final Property property = properties.get(position);
        holder.name.setText(property.getStreet());

        // Properties with no media, or with only videos, get the placeholder below.
        if (property.getMediaList() != null && !property.getMediaList().isEmpty()) {
            // show the first non-video item as the property's thumbnail
            for (UploadItem uploadItem : property.getMediaList()) {
                if (!uploadItem.isVideo()) {

                    // The image is centre-cropped and then passed through CircleTransform, and a
                    // failed load shows the sample drawable. For example, a media list of [video,
                    // image A, image B] shows A.
                    Glide.with(mContext).load(uploadItem.getUrl()).error(R.drawable.sample).centerCrop().transform(new CircleTransform(mContext))
                            .into(holder.image);
                    // Returning here skips the clear-and-placeholder step below, which would
                    // otherwise cancel the load just started.
                    return;
                }
            }
        }
        // No image: the row shows the placeholder, not a thumbnail of the property bound before.
        Glide.clear(holder.image);
        holder.image.setImageResource(R.drawable.sample);
    }

    /**
     * This only replaces the reference, so the adapter must be notified afterwards. Clicks read
     * this list too, so until the rows are rebound a tap can map to the property now at that
     * index.
     */
    public void setProperties(ArrayList<Property> properties) {
        this.properties = properties;
    }


    @Override
    public int getItemCount() {

        return properties.size();
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;

        AddViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back when the row has no current adapter position, for
                    // example while it is being removed or after a data change that has not been
                    // laid out yet. Such taps are ignored rather than indexing the list with -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    Property property = properties.get(position);
                    Intent intent = new Intent(mContext, OwnerDocumentsActivity.class);
                    // The id is sent as its own extra as well as inside the whole Property.
                    // Passing the object this way only compiles if Property is Serializable or
                    // Parcelable.
                    intent.putExtra("propertyId",property.getId());
                    intent.putExtra("property",property);
                    mContext.startActivity(intent);
                }
            });

        }
    }
}
