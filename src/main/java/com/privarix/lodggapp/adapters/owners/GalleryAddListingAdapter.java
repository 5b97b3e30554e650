/*
 * Renders UploadItems as grid cells for an ArrayAdapter-backed view. Items flagged as video, or
 * with type 1, show a YouTube thumbnail and play icon once ready; other items load their URL as a
 * center-cropped image with Glide, and items that are not ready show a spinning loader. Outside
 * listing mode, setDelete turns on delete mode, where cells show a remove button and shake, and a
 * tap on remove reports the cell's position to ViewListener. getCount and getView read mediaList,
 * not ArrayAdapter's internal store, and setMedia swaps that list without notifying, so callers
 * must call notifyDataSetChanged. Views are recycled through convertView, so for a non-null item
 * each bind sets the visibility of the loader, play icon, thumbnail, image and remove button.
 */
package com.privarix.lodggapp.adapters.owners;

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

/**
 * Gallery View adapter class
 */
public class GalleryAddListingAdapter extends ArrayAdapter<UploadItem> {

    private ArrayList<UploadItem> mediaList = new ArrayList<>();

    private boolean isLoading;
    private Context mContext;
    /**
     * isDelete changes at runtime through setDelete; fromListing is fixed by the constructor and,
     * when true, overrides delete mode.
     */
    private boolean isDelete = false,fromListing;
    private LayoutInflater layoutInflater;
    /**
     * One Animation instance is loaded once and attached to every shaking cell, so all of them
     * share its timing.
     */
    private Animation shake;

    private ViewListener listener;

    public interface ViewListener{
        void onDelete(View v, int position);
    }

    public GalleryAddListingAdapter(Context context, ArrayList<UploadItem> objects, ViewListener listener, boolean fromListing) {
        // Resource id 0 is passed because getView inflates its own layout. ArrayAdapter also keeps
        // this list, and its inherited getItem keeps reading it even after setMedia swaps
        // mediaList.
        super(context, 0, objects);
        this.layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        // getCount and getView read this field, which setMedia swaps.
        this.mediaList = objects;
        this.fromListing = fromListing;
        this.listener = listener;
        // Loaded once here, not per bind, and reused by getView.
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    /**
     * Takes effect only after the caller notifies the adapter; inherited methods such as getItem
     * still use the constructor's list.
     */
    public void setMedia(ArrayList<UploadItem> medias) {
        this.mediaList = medias;
    }

    @Override
    public int getCount() {
        // Overridden so the grid size follows mediaList instead of ArrayAdapter's own list.
        return mediaList.size();
    }

    /**
     * Read only in getView, so cells change only when they are next drawn, for example after
     * notifyDataSetChanged.
     */
    public void setDelete(boolean isDelete){
        this.isDelete = isDelete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final UploadItem currentMedia = mediaList.get(position);
        // Either a recycled cell or a fresh one; in both cases it is what getView returns.
        final RelativeLayout rl;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so the grid's layout params
            // apply and the adapter view attaches the cell itself.
            rl = (RelativeLayout) layoutInflater.inflate(R.layout.gallery_grid_item,parent, false);
        }else{
            rl = (RelativeLayout) convertView;
        }

        RelativeLayout layout = (RelativeLayout) rl.findViewById(R.id.top);
        final ImageView remove =  (ImageView)rl.findViewById(R.id.remove);
        final ImageView loader =  (ImageView) rl.findViewById(R.id.loader);
        final ImageView player =  (ImageView) rl.findViewById(R.id.btnYoutube_player);
        // The loader animation is loaded on every bind, even when the loader is then hidden.
        Glide.with(mContext).load(R.drawable.loader_cir).into(loader);
        final YouTubeThumbnailView mVideoView=  (YouTubeThumbnailView)rl.findViewById(R.id.video);
        final ImageView mImageView =  (ImageView)rl.findViewById(R.id.image);
        // Populate the data into the template view using the data object
        if (currentMedia != null) {
            // Either flag selects the video path, so an item of type 1 is shown as a video even if
            // isVideo is false.
            if(currentMedia.isVideo() || currentMedia.getType() == 1){
                if(currentMedia.isReady()){
                    loader.setVisibility(View.GONE);
                    player.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.VISIBLE);

                    // Shows the thumbnail view and play icon once the thumbnail arrives; load
                    // errors leave the cell as it is.
                    final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                        }

                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            youTubeThumbnailView.setVisibility(View.VISIBLE);
                            player.setVisibility(View.VISIBLE);
                        }
                    };

                    // Initialization is asynchronous: the thumbnail loader arrives later in the
                    // callback, so the thumbnail may appear after getView has returned.
                    mVideoView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                            // The row keeps one loader: the one of an earlier bind is released.
                            if (youTubeThumbnailView.getTag() != null) {
                                ((YouTubeThumbnailLoader) youTubeThumbnailView.getTag()).release();
                            }
                            // Storing the loader in the view's tag lets the next bind of this
                            // recycled view release it first.
                            youTubeThumbnailView.setTag(youTubeThumbnailLoader);
                            // The item's getUrl value is passed to setVideo as the YouTube video
                            // id.
                            youTubeThumbnailLoader.setVideo(currentMedia.getUrl());
                            youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                        }

                        @Override
                        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

                        }
                    });
                }else{
                    // The thumbnail is made INVISIBLE, not GONE, so it keeps its space while the
                    // loader shows.
                    player.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.INVISIBLE);
                    remove.setVisibility(View.GONE);
                }
                // On both video paths the still-image view is hidden.
                mImageView.setVisibility(View.GONE);
            }else{
                if(currentMedia.isReady()){
                    loader.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    // This GONE is not final: the fromListing and isDelete block below sets the
                    // remove button's visibility again.
                    remove.setVisibility(View.GONE);
                }else{
                    mImageView.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                }

                // This runs after both branches, so the image view ends VISIBLE even for an item
                // that is not ready, where the loader shows as well.
                mImageView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                player.setVisibility(View.GONE);

                // The URL is loaded on every image bind, whether or not the item is ready.
                Glide.with(mContext).load(currentMedia.getUrl()).centerCrop().into(mImageView);

            }

            // The position is the one passed to this getView call; each bind replaces the
            // listener, so a recycled cell reports its new position.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     listener.onDelete(v, position);
                }
            });

            // Listing mode hides the remove button whatever the item's state, overriding the
            // VISIBLE set on the ready-video path.
            if(fromListing) {
                remove.setVisibility(View.GONE);
            }else{
                if(isDelete) {
                    remove.setVisibility(View.VISIBLE);
                    // The shared shake animation is attached to the cell; the else branch clears
                    // it so a recycled cell stops shaking once delete mode is off.
                    rl.setAnimation(shake);
                }else {
                    remove.setVisibility(View.GONE);
                    rl.clearAnimation();
                }
            }
        }
        // For a null item the cell is returned unchanged, so a recycled view keeps whatever its
        // previous item showed.
        return rl;
    }

    public boolean getIsLoading(){
        return isLoading;
    }


}
