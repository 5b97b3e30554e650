/*
 * Feeds a ViewPager whose page count is the number of non-null media items, showing a YouTube
 * thumbnail for ready videos and a Glide-loaded image otherwise, and opens a details screen when a
 * page is tapped. Which screen opens depends on the constructor used. The apartment constructor
 * leaves fromRenter false and property null, so taps go to ListingDetailsActivity. The property
 * constructor sets fromRenter and its own search flags for RenterPropertyDetailsActivity. A page
 * stores its thumbnail loader in the video view's tag once initialization succeeds, and
 * destroyItem releases it. getItemPosition returns POSITION_NONE, so every data-set change
 * destroys and rebuilds all pages.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterPropertyDetailsActivity;
import com.privarix.lodggapp.models.OwnerApartment;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {
    private final int MAX_ALLOWED_VIEWS = 6;
    private Context mContext;
    private ArrayList<UploadItem> mediaList;
    private ViewListener listener;
    private boolean fromListing;
    private OwnerApartment apartment;
    private Property property;
    private boolean isPending;
    private boolean fromRenter = false;
    private Animation shake;
    private boolean isUniversitySearch;
    private boolean isLocationSearch;

    /**
     * For owner listings: property stays null and fromRenter false, so taps take the else branch
     * of the click handler, which needs a non-null apartment.
     */
    public CustomPagerAdapter(Context context, ArrayList<UploadItem> medias, ViewListener listener, boolean fromListing, OwnerApartment apartment, boolean isPending) {
        this.mContext = context;
        this.mediaList = medias;
        this.fromListing = fromListing;
        this.listener = listener;
        this.apartment = apartment;
        this.isPending = isPending;
    }

    /**
     * For renter browsing: the renter branch of the click handler reads property, which must be
     * non-null when fromRenter is true.
     */
    public CustomPagerAdapter(Context context, ArrayList<UploadItem> medias, ViewListener listener, boolean fromListing, Property property, boolean isPending, boolean fromRenter, boolean isUniversitySearch, boolean isLocationSearch) {
        this.mContext = context;
        this.mediaList = medias;
        this.fromListing = fromListing;
        this.listener = listener;
        this.property = property;
        this.isPending = isPending;
        this.fromRenter = fromRenter;
        this.isUniversitySearch = isUniversitySearch;
        this.isLocationSearch = isLocationSearch;
    }

    @Override
    public int getCount() {

        // Counts only non-null entries; e.g. [a, b, null] gives 2 pages, positions 0 and 1.
        int counter = 0;
        for (UploadItem m : mediaList) {
            if (m != null) {
                counter += 1;
            }
        }
        return counter;
    }

    /**
     * Swaps the reference only; after notifyDataSetChanged, POSITION_NONE makes ViewPager rebuild
     * pages from this new list.
     */
    public void setMedia(ArrayList<UploadItem> medias) {
        this.mediaList = medias;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is whatever instantiateItem returned, the inflated page root, so that root
        // must be a RelativeLayout for the cast to hold; a null object passes the cast.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final UploadItem currentMedia = mediaList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the container for its layout params but not attached; the page is added
        // later only when the item is non-null.
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // fromRenter picks the screen and its extras: the renter path passes the property
                // id and search flags, and the owner path passes the apartment object itself and
                // its type.
                if (fromRenter) {
                    i = new Intent(mContext, RenterPropertyDetailsActivity.class);
                    i.putExtra("myLike", property.isMyLike());
                    i.putExtra("latitude", property.getUniversityLatitude());
                    i.putExtra("longitude", property.getUniversityLongitude());
                    i.putExtra("isUniversitySearch", isUniversitySearch);
                    i.putExtra("isLocationSearch", isLocationSearch);
                    i.putExtra("property", property.getId());
                    i.putExtra("pending", isPending);

                } else {
                    i = new Intent(mContext, ListingDetailsActivity.class);
                    i.putExtra("property", apartment);
                    i.putExtra("type", apartment.getType());
                    i.putExtra("pending", isPending);
                }
                mContext.startActivity(i);

            }
        });

        ImageView loader = (ImageView) itemView.findViewById(R.id.loader);
        final ImageView player = (ImageView) itemView.findViewById(R.id.btnYoutube_player);
        Glide.with(mContext).load(R.drawable.loader_cir).into(loader);
        YouTubeThumbnailView mVideoView = (YouTubeThumbnailView) itemView.findViewById(R.id.video);
        ImageView mImageView = (ImageView) itemView.findViewById(R.id.image);

        final ImageView remove = (ImageView) itemView.findViewById(R.id.remove);

        if (listener == null) {
            remove.setVisibility(View.GONE);
        }
        // Every path below leaves the remove button GONE, since no step sets it visible; its click
        // listener is still attached.
        if (currentMedia != null) {
            if (fromListing) {
                remove.setVisibility(View.GONE);
            } else {
                remove.setVisibility(View.GONE);
            }
            // Video when either flag says so, as in the grid adapter.
            if (currentMedia.isVideo() || currentMedia.getType() == 1) {

                if (currentMedia.isReady()) {
                    loader.setVisibility(View.GONE);
                    player.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.GONE);
                    final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            // No refresh here: with getItemPosition returning POSITION_NONE it
                            // would rebuild every page, load the same thumbnail, fail again and
                            // refresh again, without end.
                        }

                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            youTubeThumbnailView.setVisibility(View.VISIBLE);
                            player.setVisibility(View.VISIBLE);
                        }

                    };

                    // Initialization is asynchronous; until it succeeds the video view's tag stays
                    // null and destroyItem has nothing to release.
                    mVideoView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                            // Kept with the page so destroyItem releases it.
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
                    // Not ready: spinner shown, thumbnail INVISIBLE so its space in the layout is
                    // kept.
                    mVideoView.setVisibility(View.INVISIBLE);
                    remove.setVisibility(View.GONE);

                }
                mImageView.setVisibility(View.GONE);


            } else {
                // Images skip the spinner when ready, or whenever no listener is set: with a null
                // listener an unready image is shown at once.
                if (currentMedia.isReady() || listener == null) {
                    loader.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);

                } else {
                    mImageView.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                }
                // This shows the image view after either branch; only the spinner's state depends
                // on the test above.
                mImageView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                player.setVisibility(View.GONE);
                Glide.with(mContext).load(currentMedia.getUrl()).centerCrop().into(mImageView);
            }

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the page was built; the listener decides
                    // what to remove.
                    listener.onDelete(v, position);
                }
            }

            );
            // Only non-null items are attached; a null item yields a null page object and no view
            // in the container.
            container.addView(itemView);
        } else {
            itemView = null;
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position,
                            Object view) {
        // The page is detached first; its loader tag is still readable afterwards because the view
        // object itself is kept.
        collection.removeView((View) view);
        Object thumbnailLoader = ((View) view).findViewById(R.id.video).getTag();
        // Null when initialization failed or has not yet succeeded, in which case there is no
        // loader to release.
        if (thumbnailLoader != null) {
            ((YouTubeThumbnailLoader) thumbnailLoader).release();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells ViewPager every existing page is stale, so notifyDataSetChanged destroys and
        // re-instantiates each live page, releasing its loader through destroyItem.
        return POSITION_NONE;
    }

    /**
     * Callback for the remove button, given the tapped view and the page position.
     */
    public interface ViewListener {
        void onDelete(View view, int index);

    }
}
