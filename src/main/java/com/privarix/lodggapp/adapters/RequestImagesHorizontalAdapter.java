/*
 * Shows a horizontal row of images given as URL strings. Binding hides each cell's video thumbnail
 * and play button so that only the image view is visible. Each image load waits for the view's
 * next pre-draw pass, so Glide can request the picture at the view's measured width and height and
 * then centre-crop it.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.privarix.lodggapp.R;

import java.util.ArrayList;

public class RequestImagesHorizontalAdapter extends RecyclerView.Adapter<RequestImagesHorizontalAdapter.MyVH> {
    private Context mContext;
    /**
     * Holds the caller's list by reference. setMedia swaps it without notifying the adapter.
     */
    private ArrayList<String> mediaList = new ArrayList<>();
    private boolean fromListing;

    public RequestImagesHorizontalAdapter(Context context, ArrayList<String> medias) {
        mContext = context;
        mediaList = medias;
        this.fromListing = fromListing;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_gallery_row, null);
        return new MyVH(v);
    }

    public void setMedia(ArrayList<String> medias) {
        this.mediaList = medias;
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {
        String currentMedia = mediaList.get(position);
        // A null entry still counts in getItemCount but skips all binding. Its cell keeps whatever
        // visibility and image its views already had.
        if (currentMedia != null) {
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mVideoView.setVisibility(View.GONE);
            holder.player.setVisibility(View.GONE);
            loadImage(currentMedia, holder.mImageView);
        }
    }

    // waits for layout so the image can be loaded at the view's measured size
    private void loadImage(final String url, final ImageView imageView) {
        final ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // The listener removes itself first so it runs once per bind. Without this, Glide
                // would be asked to load again on every later frame.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                final int imageWidth = imageView.getWidth();
                // The size is read during pre-draw, after measure and layout, so it is the cell's
                // real size. For example, a 200x150 pixel view produces a 200x150 request.
                final int imageHeight = imageView.getHeight();

                Glide.with(mContext)
                        .load(url)
                        .override(imageWidth, imageHeight)
                        .centerCrop()
                        .into(imageView);

                // Returning true lets the current frame draw instead of cancelling it.
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public class MyVH extends RecyclerView.ViewHolder {
        ImageView player;
        YouTubeThumbnailView mVideoView;
        ImageView mImageView;

        public MyVH(View convertView) {
            super(convertView);
            player = (ImageView) convertView.findViewById(R.id.btnYoutube_player);
            mVideoView = (YouTubeThumbnailView) convertView.findViewById(R.id.video);
            mImageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }
    }
}
