/*
 * Shows a list of Music items as grid cells, each with a title and a thumbnail that Glide loads
 * from the item's thumbnail value. If that load fails, the cell shows the movie_sample drawable.
 * The adapter holds the caller's list by reference, and the view holder gives each new cell's
 * title the Roboto typeface.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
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
import com.privarix.lodggapp.models.Music;

import java.util.ArrayList;

public class MusicGridAdapter extends RecyclerView.Adapter<MusicGridAdapter.MyVH> {
    private Context mContext;
    /**
     * The constructor and setMusic both replace this reference, and getItemCount and binding read
     * whichever list is held at the time.
     */
    private ArrayList<Music> music = new ArrayList<>();
    private Typeface font;

    public MusicGridAdapter(Context context, ArrayList<Music> music) {
        mContext = context;

        this.music = music;
    }

    /**
     * This only swaps the reference. Visible cells keep their old content until the caller
     * notifies the adapter of the change.
     */
    public void setMusic(ArrayList<Music> music) {
        this.music = music;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_grid_item, null);
        return new MyVH(v);
    }

    @Override
    public void onBindViewHolder(MusicGridAdapter.MyVH holder, int position) {
        Music item = music.get(position);

        holder.text.setText(item.getTitle());

        Glide.with(mContext)
                .load(item.getThumbNail())
                .error(R.drawable.movie_sample)
                .into(holder.icon);
    }


    @Override
    public int getItemCount() {
        return music.size();
    }

    public class MyVH extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;


        public MyVH(View convertView) {
            super(convertView);

            icon = convertView.findViewById(R.id.logo);
            text = (TextView) convertView.findViewById(R.id.text);

            // The loaded typeface goes into the adapter-wide field, so each new holder overwrites
            // it with the same font.
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            text.setTypeface(font);
        }
    }


}
