/*
 * Lists the renters who liked a property, showing each one's full name and circular profile
 * picture with a button that opens that renter's profile. The property id and the current user id
 * are fixed in the constructor. The user id hides the button on the matching row, and the property
 * id is sent with the renter id to the profile screen.
 */
package com.privarix.lodggapp.adapters.renters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.widgets.CircleTransform;
import com.privarix.lodggapp.models.RenterLikes;
import com.privarix.lodggapp.owner.actvities.LikedRenterProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class RenterLikesListAdapter extends RecyclerView.Adapter<RenterLikesListAdapter.MyViewHolder> {

    private List<RenterLikes> renterLikes;
    private Context mContext;
    private final int propertyId;
    /**
     * Compared against each row's id during binding.
     */
    private int userId;

    public RenterLikesListAdapter(ArrayList<RenterLikes> renterLikes, Context context, int propertyId, int userId) {
        this.renterLikes = renterLikes;
        this.mContext = context;
        this.propertyId = propertyId;
        this.userId = userId;
    }

    @Override
    public RenterLikesListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.renter_likes__list_item, parent, false);
        return new RenterLikesListAdapter.MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RenterLikesListAdapter.MyViewHolder holder, int position) {
        RenterLikes currentRenterLikes = renterLikes.get(position);
        // Visibility is set in both branches because a recycled row keeps the state of its last
        // binding.
        if (currentRenterLikes.getId() == userId)
            holder.button.setVisibility(View.GONE);
        else
            holder.button.setVisibility(View.VISIBLE);
        // First and last name are joined with a single space.
        String fullName = currentRenterLikes.getFirstName() + " " + currentRenterLikes.getLastName();
        holder.fullName.setText(fullName);
        // CircleTransform crops the loaded picture to a circle, and a failed load shows sample_pic
        // instead.
        Glide.with(mContext).load(currentRenterLikes.getProfilePic()).error(R.drawable.sample_pic).transform(new CircleTransform(mContext)).into(holder.profilePic);

    }

    @Override
    public int getItemCount() {
        return renterLikes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final CircularImageView profilePic;
        private final TextView fullName;
        private final Button button;


        public MyViewHolder(View itemView) {
            super(itemView);
            // The font is loaded once per holder and applied only to the name.
            Typeface font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            profilePic = (CircularImageView) itemView.findViewById(R.id.profile_pic);
            fullName = (TextView) itemView.findViewById(R.id.name);
            fullName.setTypeface(font);
            button = (Button) itemView.findViewById(R.id.button);


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looked up at click time; NO_POSITION means the row is detached from the
                    // data, so the click does nothing.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(mContext, LikedRenterProfileActivity.class);
                    // The extra named renterLikes carries only the renter's id, and propertyID is
                    // sent alongside it.
                    intent.putExtra("renterLikes", renterLikes.get(position).getId());
                    intent.putExtra("propertyID", propertyId);
                    mContext.startActivity(intent);

                }
            });
        }
    }
}
