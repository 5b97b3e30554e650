/*
 * Lists music entries, each with a title and a thumbnail, reusing the movie row layout. Glide
 * loads the thumbnail string as given, with no base URL prepended. A tap passes the Music at that
 * position to an optional HandleMusicSelection listener. setMusic only replaces the list, so the
 * caller must notify the adapter itself.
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
import com.privarix.lodggapp.models.Music;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.AddViewHolder> {

    private Context mContext;
    private int lastPosition = -1;
    private HandleMusicSelection handleMusicSelection;

    private List<Music> music;

    public MusicAdapter(Context mContext, List<Music> music){
        this.mContext = mContext;
        this.music = music;
    }
    @Override
    public AddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as MoviesAdapter, so the ids image and title are looked up in
        // it.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_movie_listing, parent, false);
        return new AddViewHolder(inflatedView);
    }

    public HandleMusicSelection getHandleMusicelection() {
        return handleMusicSelection;
    }

    public void setHandleMusicelection(HandleMusicSelection handleMusicelection) {
        this.handleMusicSelection = handleMusicelection;
    }

    @Override
    public void onBindViewHolder(AddViewHolder holder, int position) {
        Music musicObj = music.get(position);
        holder.name.setText(musicObj.getTitle());

        // Decoded at 100 by 100 pixels. On failure, the movie sample drawable is shown in place of
        // the thumbnail.
        Glide.with(mContext)
                .load(musicObj.getThumbNail())
                .override(100, 100)
                .error( R.drawable.movie_sample)
                .into(holder.image);
    }

    /**
     * Does not notify the RecyclerView. Refresh the adapter after calling this.
     */
    public void setMusic(List<Music> music){
        this.music = music;
    }

    @Override
    public int getItemCount() {
        return music.size();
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

                    // The tap is dropped when no listener is set or when the holder has no adapter
                    // position, such as during a pending layout.
                    if(handleMusicSelection != null && position != RecyclerView.NO_POSITION){
                        handleMusicSelection.onMusicSelected(music.get(position));
                    }

                }
            });
        }



    }

    public interface HandleMusicSelection{
        void onMusicSelected(Music music);
    }
}
