/*
 * Shows a grid of shows (Movie items) with a title and a thumbnail. When built for the renter
 * profile, it puts an extra "add" cell first that opens the favourite-TV screen. The
 * renter-profile flag drives three linked choices: the item count grows by one, position 0 gets
 * the add layout, and bound positions shift down by one in the list. These must stay in step, or
 * binding would read past the end of the list or skip its first show.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Movie;
import com.privarix.lodggapp.renter.activities.ProfileFavouriteTvActivity;

import java.util.ArrayList;

public class TvShowsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Movie> movies = new ArrayList<>();
    private Typeface font;
    /**
     * Final, so whether the add cell exists is fixed for the adapter's lifetime.
     */
    private final boolean isFromRenterProfile;

    public TvShowsGridAdapter(Context context, ArrayList<Movie> movies, boolean isFromRenterProfile) {
        mContext = context;
        this.movies = movies;
        this.isFromRenterProfile = isFromRenterProfile;
    }

    public void setMovies(ArrayList<Movie> movies) {
        this.movies = movies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType returns 0 for position 0 in both modes. This flag check is what keeps
        // the first show as a normal cell outside the renter profile.
        if (viewType == 0 && isFromRenterProfile) {
            View inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tv_show_grid_add_item, parent, false);
            holder = new AddViewHolder(inflatedView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_grid_item, parent, false);
            holder = new MyVH(v);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

        if (vh instanceof MyVH) {
            MyVH holder = (MyVH) vh;
            Movie movie;
            // in the renter profile the first cell is the "add" item
            if (isFromRenterProfile) {
                // Example: with 3 shows in renter mode, the count is 4. Position 0 is the add cell
                // and position 3 binds movies.get(2).
                movie = movies.get(position - 1);
            } else {
                movie = movies.get(position);
            }
            // The model's thumbnail value is appended to this fixed base URL, and a failed load
            // shows movie_sample.
            String imageBaseUrl = "http://image.tmdb.org/t/p/w185/";
            holder.text.setText(movie.getTitle());

            Glide.with(mContext)
                    .load(imageBaseUrl + movie.getThumbNail())
                    .error(R.drawable.movie_sample)
                    .into(holder.icon);
        }
    }


    @Override
    public int getItemCount() {
        // Only renter mode counts the add cell. There, an empty list still yields one cell, the
        // add cell alone.
        return isFromRenterProfile ? movies.size() + 1 : movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the first cell and 1 every other cell, whatever the mode.
        // onCreateViewHolder decides whether type 0 really gets the add layout.
        if (position == 0) {
            return 0;
        } else
            return 1;

    }

    private class AddViewHolder extends RecyclerView.ViewHolder {
        private final TextView icon;

        AddViewHolder(View itemView) {
            super(itemView);
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            icon = (TextView) itemView.findViewById(R.id.logo);
            icon.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProfileFavouriteTvActivity.class);
                    // The opened activity receives fromEditRenter set to true.
                    intent.putExtra("fromEditRenter", true);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public class MyVH extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;


        public MyVH(View convertView) {
            super(convertView);

            icon = (ImageView) convertView.findViewById(R.id.logo);
            text = (TextView) convertView.findViewById(R.id.text);
            // The title width is taken from the drawable the layout gives the logo at creation,
            // before Glide loads anything. This line relies on that drawable being present.
            text.setWidth(icon.getDrawable().getIntrinsicWidth());
            // The typeface is again stored in the shared adapter field, overwriting the same font.
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            text.setTypeface(font);
        }
    }


}
