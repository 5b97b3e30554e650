/*
 * Binds each UploadItem to a row that shows either a still image loaded through Glide or a YouTube
 * video thumbnail with a play icon over it. Images wait for the first pre-draw so that Glide can
 * be given the measured view size. Video rows start an asynchronous thumbnail initialization. The
 * tag set during binding lets the callback drop results that arrive after the holder has been
 * rebound to another item, and each holder keeps at most one live loader. Tapping a row opens
 * TestPagerActivity with the whole list and the tapped position, so the click handlers read the
 * same mediaList that binding does.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.TestPagerActivity;
import com.privarix.lodggapp.models.UploadItem;

import java.util.ArrayList;

/**
 * Adapter for a horizontal gallery of images and YouTube video thumbnails.
 */
public class GalleryHorizontalAdapter extends RecyclerView.Adapter<GalleryHorizontalAdapter.MyVH> {

    private ArrayList<UploadItem> mediaList = new ArrayList<>();
    private Context mContext;
    private boolean fromListing;

    public GalleryHorizontalAdapter(Context context, ArrayList<UploadItem> uploadItems, boolean fromList) {
        this.mContext = context;
        this.mediaList = uploadItems;
        this.fromListing = fromList;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null root means the layout_* attributes of the row's root element
            // are not applied against the RecyclerView parent.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_gallery_row, null);

        return new MyVH(view);
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller has to trigger
     * a refresh afterwards.
     */
    public void setMedia(ArrayList<UploadItem> items) {
        this.mediaList = items;
    }

    @Override
    public void onBindViewHolder(final MyVH holder, int position) {

        final UploadItem currentMedia = mediaList.get(position);
        // Marks the item this holder shows, so a late thumbnail initialization can tell it is stale.
        holder.mVideoView.setTag(currentMedia);

        if (currentMedia != null) {
            // An item takes the video branch if isVideo() is true or its type is 1. For example,
            // an item with type 1 and isVideo() false still gets a thumbnail instead of an image.
            if (!currentMedia.isVideo() && currentMedia.getType() != 1) {
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mVideoView.setVisibility(View.GONE);
                holder.player.setVisibility(View.GONE);
                loadImage(currentMedia.getUrl(), holder.mImageView);
            } else {
                // When the item is not ready, the thumbnail and play icon visibility are left as a
                // previous bind set them, and only the image view is hidden below.
                if (currentMedia.isReady()) {
                    holder.player.setVisibility(View.VISIBLE);
                    holder.mVideoView.setVisibility(View.VISIBLE);
                    //Initialize the thumbnail view for loading the video thumb.

                    final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            // No refresh here: a rebind would load the same thumbnail, fail again
                            // and refresh again, without end.
                        }

                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            // The thumbnail and its play overlay are shown once the loader reports
                            // a loaded image.
                            youTubeThumbnailView.setVisibility(View.VISIBLE);
                            holder.player.setVisibility(View.VISIBLE);
                        }
                    };
                    final String key = "YOUR_YOUTUBE_API_KEY";

                    // Initialization finishes later on a callback. By then a recycled holder may
                    // be showing a different item, which is why the tag check inside the callback
                    // is needed.
                    holder.mVideoView.initialize(key, new YouTubeThumbnailView.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                            // Only if the holder still shows this item; it keeps one loader, so
                            // the one of an earlier bind is released.
                            if (youTubeThumbnailView.getTag() != currentMedia) {
                                youTubeThumbnailLoader.release();
                                return;
                            }
                            if (holder.thumbnailLoader != null) {
                                holder.thumbnailLoader.release();
                            }
                            holder.thumbnailLoader = youTubeThumbnailLoader;
                            // The item's url is handed to the loader as the video whose thumbnail
                            // is fetched, and the listener above receives the outcome.
                            youTubeThumbnailLoader.setVideo(currentMedia.getUrl());
                            youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                        }
                        @Override
                        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                        }
                    });
                }
                holder.mImageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Defers the Glide request until the view has been laid out so that getWidth and getHeight are
     * real. The listener removes itself so that it runs once per call, and it returns true so the
     * pending draw continues.
     */
    private void loadImage(final String url, final ImageView imageView) {
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                final int width = imageView.getWidth();
                final int height = imageView.getHeight();
                Glide.with(mContext).load(url).override(width, height).centerCrop().into(imageView);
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
        /**
         * Loader from the most recent accepted initialization. It is released before a newer one
         * replaces it.
         */
        YouTubeThumbnailLoader thumbnailLoader;

        public MyVH(final View convertView) {
            super(convertView);
            this.player = (ImageView) convertView.findViewById(R.id.btnYoutube_player);
            this.mVideoView = (YouTubeThumbnailView) convertView.findViewById(R.id.video);
            this.mImageView = (ImageView) convertView.findViewById(R.id.image);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    final Intent intent = new Intent(mContext, TestPagerActivity.class);
                    // An ArrayList goes through the Serializable putExtra overload, so every
                    // UploadItem in it is serialized along with the list.
                    intent.putExtra("media", mediaList);
                        intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public interface ViewListener {
        void onDelete(View v, int position);
    }

}
