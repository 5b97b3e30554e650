/*
 * Shows a grid of uploaded media in a RecyclerView, choosing for each item between a YouTube
 * thumbnail and a Glide-loaded image. onBindViewHolder reads the current list by position. For a
 * ready video it starts an asynchronous thumbnail initialization, whose callback checks the view's
 * tag to learn whether the holder still shows the same item. Each holder owns at most one
 * thumbnail loader and releases the old one when a newer initialization succeeds. setMedia only
 * swaps the list reference, so the adapter must be notified separately for the grid to redraw.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.UploadItem;

import java.util.ArrayList;

public class CustomGalleryAdapter extends RecyclerView.Adapter<CustomGalleryAdapter.MyVH> {
    private Context mContext;
    /**
     * The constructor always overwrites this initial list, so a null passed there leaves the field
     * null.
     */
    private ArrayList<UploadItem> mediaList = new ArrayList<>();
    private boolean fromListing;


    public CustomGalleryAdapter(Context context, ArrayList<UploadItem> medias, boolean fromListing) {
        this.mContext = context;
        this.mediaList = medias;
        this.fromListing = fromListing;
    }


    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item, null);

        // create ViewHolder

        MyVH vh = new MyVH(view);
        return vh;
    }

    /**
     * Swaps the list reference without notifying RecyclerView; a notify call must follow for the
     * grid to reflect the new list.
     */
    public void setMedia(ArrayList<UploadItem> medias) {
        this.mediaList = medias;
    }

    @Override
    public void onBindViewHolder(final MyVH holder, final int position) {
        final UploadItem currentMedia = mediaList.get(position);
        // Marks the item this holder shows, so a late thumbnail initialization can tell it is stale.
        holder.mVideoView.setTag(currentMedia);

        // A null entry skips everything below, leaving the holder's views exactly as its previous
        // bind left them.
        if (currentMedia != null) {
            // Taken when either flag marks the item as a video, so type 1 counts as video even if
            // isVideo is false.
            if (currentMedia.isVideo() || currentMedia.getType() == 1) {

                // A ready video hides the spinner and shows the thumbnail and play icon; otherwise
                // the spinner shows and the thumbnail stays INVISIBLE, keeping its space in the
                // layout.
                if (currentMedia.isReady()) {
                    holder.loader.setVisibility(View.GONE);
                    holder.player.setVisibility(View.VISIBLE);
                    holder.mVideoView.setVisibility(View.VISIBLE);
                    final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            // No refresh here: a rebind would load the same thumbnail, fail again
                            // and refresh again, without end.
                        }

                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            youTubeThumbnailView.setVisibility(View.VISIBLE);
                            holder.player.setVisibility(View.VISIBLE);
                        }

                    };

                    // Initialization is asynchronous, so the video id is set only once the loader
                    // arrives, and only if the holder still shows this item. The holder keeps one
                    // loader: the one of an earlier bind is released.
                    holder.mVideoView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                            // Example: the holder is bound to item A, then rebound to item B
                            // before A's initialization returns; the tag is now B, so A's loader
                            // is released here and never sets a video into B's view.
                            if (youTubeThumbnailView.getTag() != currentMedia) {
                                youTubeThumbnailLoader.release();
                                return;
                            }
                            if (holder.thumbnailLoader != null) {
                                holder.thumbnailLoader.release();
                            }
                            holder.thumbnailLoader = youTubeThumbnailLoader;
                            youTubeThumbnailLoader.setVideo(currentMedia.getUrl());
                            youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                        }


                        @Override
                        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                            // initialize error
                        }
                    });
                } else {
                    holder.player.setVisibility(View.GONE);
                    holder.loader.setVisibility(View.VISIBLE);
                    holder.mVideoView.setVisibility(View.INVISIBLE);

                }
                // The image view is hidden for video items whether or not they are ready.
                holder.mImageView.setVisibility(View.GONE);


            } else {
                if (currentMedia.isReady()) {
                    holder.loader.setVisibility(View.GONE);
                    holder.mImageView.setVisibility(View.VISIBLE);

                } else {
                    holder.mImageView.setVisibility(View.GONE);
                    holder.loader.setVisibility(View.VISIBLE);
                }
                // Whatever readiness chose above, the image view ends up visible; only the
                // spinner's visibility depends on isReady.
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mVideoView.setVisibility(View.GONE);
                holder.player.setVisibility(View.GONE);
                // Glide ties the request to the ImageView, so rebinding a recycled holder replaces
                // any earlier load still pending for it.
                Glide.with(mContext).load(currentMedia.getUrl()).centerCrop().into(holder.mImageView);
            }
        }


    }

    @Override
    public int getItemCount() {
        // Counts only non-null entries, e.g. [a, b, null] gives 2, so positions 0 and 1 are bound.
        int counter = 0;
        for (UploadItem m : mediaList) {
            if (m != null) counter += 1;
        }
        return counter;
    }

    /**
     * Looks up each child view once per holder; the thumbnail loader field carries state across
     * binds.
     */
    public class MyVH extends RecyclerView.ViewHolder {
        YouTubeThumbnailView mVideoView;
        ImageView mImageView;
        ImageView remove;
        ImageView loader;
        ImageView player;
        /**
         * Loader from the latest initialization that still matched this holder's item; null until
         * one succeeds.
         */
        YouTubeThumbnailLoader thumbnailLoader;

        public MyVH(View convertView) {
            super(convertView);
            loader = (ImageView) convertView.findViewById(R.id.loader);
            player = (ImageView) convertView.findViewById(R.id.btnYoutube_player);
            // The spinner drawable is loaded into the loader view once when the holder is created,
            // not on each bind.
            Glide.with(mContext).load(R.drawable.loader_cir).into(loader);
            mVideoView = (YouTubeThumbnailView) convertView.findViewById(R.id.video);
            mImageView = (ImageView) convertView.findViewById(R.id.image);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public interface ViewListener {
        void onDelete(View view, int index);

    }
}
