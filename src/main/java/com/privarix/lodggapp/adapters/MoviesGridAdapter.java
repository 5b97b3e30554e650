/*
 * Shows movie posters in a grid. When isFromRenterProfile is set, the first cell is an "add" tile
 * that opens ProfileFavoriteMoviesActivity with fromEditRenter true, and the movies are shifted
 * one position to make room. Otherwise every cell is a movie. getItemViewType returns 0 for
 * position 0 in both modes, but onCreateViewHolder builds the add tile only when the flag is set.
 * Without the flag, position 0 becomes a normal poster for the first movie.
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
import com.privarix.lodggapp.renter.activities.ProfileFavoriteMoviesActivity;

import java.util.ArrayList;

public class MoviesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Movie> movies = new ArrayList<>();
    private Context mContext;
    private final boolean isFromRenterProfile;

    private Typeface font;

    public MoviesGridAdapter(Context context, ArrayList<Movie> items, boolean isFromRenterProfile) {
        this.mContext = context;
        this.movies = items;
        this.isFromRenterProfile = isFromRenterProfile;
    }

    /**
     * Swaps the backing list without notifying the RecyclerView.
     */
    public void setMovies(ArrayList<Movie> items) {
        this.movies = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Both conditions are required because view type 0 is also reported for the first movie
        // when not in renter profile mode.
        if (viewType == 0 && isFromRenterProfile) {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_grid_add_item, parent, false);
            holder = new AddViewHolder(inflatedView);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_grid_item, parent, false);
            holder = new MyVH(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof MyVH) {
            MyVH holder = (MyVH) vh;
            final String imageBaseUrl = "http://image.tmdb.org/t/p/w185/";
            final Movie movie;
            // In the renter profile the first cell is the "add" item
            if (isFromRenterProfile) {
                // Position 1 shows movies.get(0), since position 0 is the add tile.
                movie = movies.get(position - 1);
            } else {
                movie = movies.get(position);
            }
            holder.text.setText(movie.getTitle());
            // The poster URL is the w185 base plus the movie's thumbnail path, with the sample
            // drawable as fallback on error.
            Glide.with(mContext)
                    .load(imageBaseUrl + movie.getThumbNail())
                    .error( R.drawable.movie_sample)
                    .into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        // For example, three movies give four cells in renter profile mode and three cells
        // otherwise.
        return isFromRenterProfile ? movies.size() + 1 : movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {

        private final TextView icon;

        AddViewHolder(View itemView) {
            super(itemView);
            // Writes the shared font field, which is also written by every MyVH constructor.
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            this.icon = (TextView) itemView.findViewById(R.id.logo);
            icon.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, ProfileFavoriteMoviesActivity.class);
                    intent.putExtra("fromEditRenter", true);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public class MyVH extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        public MyVH(final View convertView) {
            super(convertView);
            this.icon = (ImageView) convertView.findViewById(R.id.logo);
            this.text = (TextView) convertView.findViewById(R.id.text);
            // The caption width is taken from the drawable the layout puts in the icon at creation
            // time, before Glide replaces it.
            text.setWidth(icon.getDrawable().getIntrinsicWidth());
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            text.setTypeface(font);
        }

    }

}
