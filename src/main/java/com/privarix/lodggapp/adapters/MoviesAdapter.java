/*
 * Shows a list of movies, each with a poster fetched by Glide from the TMDB w185 image base and a
 * caption. The caption uses the name and falls back to the title when the name is null. A tap
 * hands the Movie at that position to an optional HandleMovieSelection. setMovies only swaps the
 * list, so the caller must notify the adapter.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Movie;

import java.util.List;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.AddViewHolder> {

    private Context mContext;
    private int lastPosition = -1;
    private List<Movie> movies;
    private HandleMovieSelection handleMovieSelection;

    public MoviesAdapter(Context mContext, List<Movie> movies){
        this.mContext = mContext;
        this.movies = movies;
    }
    @Override
    public AddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_movie_listing, parent, false);
        return new AddViewHolder(inflatedView);
    }

    public HandleMovieSelection getHandleMovieSelection() {
        return handleMovieSelection;
    }

    public void setHandleMovieSelection(HandleMovieSelection handleMovieSelection){
        this.handleMovieSelection = handleMovieSelection;
    }

    @Override
    public void onBindViewHolder(AddViewHolder holder, int position) {
        Movie movie = movies.get(position);
        String imageBaseUrl = "http://image.tmdb.org/t/p/w185/";
        // The title is shown only when name is null. Otherwise name wins even if a title is also
        // set.
        if(movie.getName() == null) {
            holder.name.setText(movie.getTitle());
        }else{
            holder.name.setText(movie.getName());
        }

        // The poster path is appended to the base URL and decoded at 100 by 100 pixels. If loading
        // fails, the bundled sample drawable is shown instead.
        Glide.with(mContext)
                .load(imageBaseUrl + movie.getThumbNail())
                .override(100, 100)
                .error( R.drawable.movie_sample)
                .into(holder.image);
    }

    /**
     * No change notification is sent here. Call a notify method on the adapter afterwards.
     */
    public void setMovies(List<Movie> movies){
        this.movies = movies;
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        public AddViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.name = (TextView) itemView.findViewById(R.id.title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    // Both checks are needed: a missing listener or an unknown adapter position
                    // makes the tap a no-op.
                    if(handleMovieSelection != null && position != RecyclerView.NO_POSITION){
                        handleMovieSelection.onMovieSelected(movies.get(position));
                    }

                }
            });
        }



    }

    public interface HandleMovieSelection{
        void onMovieSelected(Movie movie);
    }
}
