/*
 * Supplies rows for a grid of upload items through ArrayAdapter, showing a YouTube thumbnail for
 * ready videos and a Glide-loaded image otherwise. getCount and getView both read the adapter's
 * own mediaList, which setMedia replaces. A delete mode set through setDelete shows a remove
 * button and a shake animation on each non-null row, unless the adapter was built with
 * fromListing. A tap on remove reports the row position to the ViewListener. Each row's video view
 * keeps its current thumbnail loader in its tag and releases the previous one when a new
 * initialization succeeds.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.UploadItem;

import java.util.ArrayList;

public class GalleryAddListingAdapter extends ArrayAdapter<UploadItem> {
    private LayoutInflater layoutInflater;
    private Context mContext;
    private ArrayList<UploadItem> mediaList = new ArrayList<>();
    private ViewListener listener;
    private boolean fromListing;
    /**
     * Delete mode; read at each getView, so it takes effect on rows drawn after it changes.
     */
    private boolean isDelete = false;
    /**
     * Loaded once in the constructor and shared by every row put in delete mode.
     */
    private Animation shake;


    public GalleryAddListingAdapter(Context context, ArrayList<UploadItem> medias, ViewListener listener, boolean fromListing) {
        // getCount and getView read mediaList, which setMedia swaps.
        super(context, 0, medias);
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mediaList = medias;
        this.fromListing = fromListing;
        this.listener = listener;
        shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);

    }

    public void setMedia(ArrayList<UploadItem> medias) {
        this.mediaList = medias;
    }

    @Override
    public int getCount() {
        // Counts every entry, nulls included, unlike the pager adapter.
        return mediaList.size();
    }

    /**
     * Only stores the flag; rows already on screen keep their state until the list redraws them.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position is below mediaList.size(), since that is what getCount reports.
        final UploadItem currentMedia = mediaList.get(position);
        RelativeLayout rl;
        // Rows are recycled; the layout root must be a RelativeLayout for either cast to hold.
        if (convertView == null) {
            rl = (RelativeLayout) layoutInflater.inflate(R.layout.gallery_grid_item, parent, false);
        } else rl = (RelativeLayout) convertView;
        RelativeLayout layout = (RelativeLayout) rl.findViewById(R.id.top);
        ImageView remove = (ImageView) rl.findViewById(R.id.remove);
        ImageView loader = (ImageView) rl.findViewById(R.id.loader);
        final ImageView player = (ImageView) rl.findViewById(R.id.btnYoutube_player);
        // The spinner drawable is reloaded on every getView, including for recycled rows.
        Glide.with(mContext).load(R.drawable.loader_cir).into(loader);
        YouTubeThumbnailView mVideoView = (YouTubeThumbnailView) rl.findViewById(R.id.video);
        ImageView mImageView = (ImageView) rl.findViewById(R.id.image);
        // A null entry returns the row untouched, still showing whatever it showed when last
        // bound.
        if (currentMedia != null) {
            if (currentMedia.isVideo() || currentMedia.getType() == 1) {

                // Ready video: thumbnail and play icon shown, spinner hidden; otherwise the
                // spinner shows and the thumbnail is INVISIBLE so it keeps its space.
                if (currentMedia.isReady()) {
                    loader.setVisibility(View.GONE);
                    player.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.VISIBLE);
                    final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            // No redraw here: it would load the same thumbnails, fail again and
                            // redraw again, without end.
                        }

                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            youTubeThumbnailView.setVisibility(View.VISIBLE);
                            player.setVisibility(View.VISIBLE);
                        }

                    };

                    mVideoView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                            // The row keeps one loader: the one of an earlier bind is released.
                            if (youTubeThumbnailView.getTag() != null) {
                                ((YouTubeThumbnailLoader) youTubeThumbnailView.getTag()).release();
                            }
                            youTubeThumbnailView.setTag(youTubeThumbnailLoader);
                            youTubeThumbnailLoader.setVideo(currentMedia.getUrl());
                            youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                        }


                        @Override
                        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                            // initialize error
                        }
                    });
                } else {
                    player.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.INVISIBLE);
                    remove.setVisibility(View.GONE);

                }
                mImageView.setVisibility(View.GONE);


            } else {
                // Both branches end with the image view visible, since it is set again below;
                // readiness only changes the spinner.
                if (currentMedia.isReady()) {
                    loader.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.GONE);

                } else {
                    mImageView.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                }
                mImageView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                player.setVisibility(View.GONE);
                Glide.with(mContext).load(currentMedia.getUrl()).centerCrop().into(mImageView);
            }

            // position is captured per call, and each getView installs a new listener, so a
            // recycled row reports its current position.
            remove.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              listener.onDelete(v, position);
                                          }
                                      }

            );
            // This block runs for every non-null item and overrides any remove visibility set
            // above. Example: fromListing false, isDelete true and an unready image: remove
            // becomes visible and the row shakes; with fromListing true it stays hidden whatever
            // isDelete is.
            if (fromListing) {
                remove.setVisibility(View.GONE);
            } else if (isDelete) {
                remove.setVisibility(View.VISIBLE);
                rl.setAnimation(shake);
            } else {
                remove.setVisibility(View.GONE);
                // Leaving delete mode clears the shake that an earlier delete-mode draw may have
                // put on this recycled row.
                rl.clearAnimation();

            }

        }
        return rl;
    }

    /**
     * Receives the remove button and the row position to delete.
     */
    public interface ViewListener {
        void onDelete(View view, int index);

    }
}
