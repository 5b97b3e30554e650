/*
 * Builds pager pages for a list of upload items, and each page shows one of three things. A local
 * video plays in a VideoView, a remote video is embedded in a WebView iframe, and an image appears
 * in a zoomable TouchImageView. Pages are inflated in instantiateItem, added to the container, and
 * removed in destroyItem. Because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page, which is how setMediaList and setFitScreen reach pages
 * already shown. The web view's chrome client switches the host window in and out of full screen
 * with the embedded video, so the context must be an Activity.
 */
package com.privarix.lodggapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.TouchImageView;
import com.privarix.lodggapp.VideoEnabledWebChromeClient;
import com.privarix.lodggapp.VideoEnabledWebView;
import com.privarix.lodggapp.models.UploadItem;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The constructors and setMediaList replace this by reference, and getCount and
     * instantiateItem read it directly.
     */
    private ArrayList<UploadItem> mediaList = new ArrayList<>();
    private boolean fitScreen = false;
    /**
     * Only the three-argument constructor sets this.
     */
    private ActivityListener activity;

    public ViewPagerAdapter(Context mContext, ArrayList<UploadItem> mediaList) {
        this.mContext = mContext;
        this.mediaList = mediaList;
    }

    public ViewPagerAdapter(Context mContext, ArrayList<UploadItem> mediaList, ActivityListener activity) {
        this.mContext = mContext;
        this.mediaList = mediaList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself, so comparing identity is enough. The
        // cast needs the root of vp_item to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    public void setMediaList(ArrayList<UploadItem> mediaList) {
        this.mediaList = mediaList;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UploadItem currentMedia = mediaList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.vp_item, container, false);

        final VideoEnabledWebView displayYoutubeVideo = (VideoEnabledWebView) itemView.findViewById(R.id.mWebView);
        // layout shown when no video is playing full-screen
        final View nonVideoLayout = itemView.findViewById(R.id.nonVideoLayout);

        // layout used to host the full-screen video
        final ViewGroup videoLayout = (ViewGroup) itemView.findViewById(R.id.videoLayout);
        final VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, displayYoutubeVideo);
        // If the adapter was built with a context that is not an Activity, this cast throws
        // ClassCastException when the first page is built.
        final Activity activity = (Activity) mContext;
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {

                if (fullscreen) {
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    // Entering full screen adds the fullscreen and keep-screen-on flags and, on
                    // API 14 and above, switches system bars to low-profile mode. The else branch
                    // clears exactly these flags and makes the system UI visible again.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });

        displayYoutubeVideo.setWebChromeClient(webChromeClient);

        final VideoView mVideoView = (VideoView) itemView.findViewById(R.id.videoview);
        final TouchImageView touchImageView = (TouchImageView) itemView.findViewById(R.id.image);

        // Videos are split by whether getName is set. A name is taken as a local file path, and
        // without one getUrl is embedded in a web page.
        if (currentMedia.isVideo()) {
            touchImageView.setVisibility(View.GONE);
            if (currentMedia.getName() != null) {
                File video = new File(currentMedia.getName());
                // If the file is missing, nothing is loaded. The page then keeps the layout's
                // default visibility for the video and web views.
                if (video.exists()) {
                    // A file that MediaStore has not indexed gives -1, so the playback URI ends in
                    // "/-1".
                    final long videoId = getVideoIdFromFilePath(currentMedia.getName(), mContext.getContentResolver());
                    mVideoView.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + videoId));
                    mVideoView.setVisibility(View.VISIBLE);
                    displayYoutubeVideo.setVisibility(View.GONE);
                    final MediaController mediaController = new MediaController(mContext);
                    mediaController.setAnchorView(itemView);
                    mVideoView.setMediaController(mediaController);
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer MP) {
                            mVideoView.seekTo(0);

                        }
                    });
                }
            } else {
                displayYoutubeVideo.setVisibility(View.VISIBLE);
                String videoUrl = currentMedia.getUrl();
                // A watch link is rewritten to the embed form that the iframe plays; for example
                // ".../watch?v=abc" becomes ".../embed/abc". Other URLs pass through unchanged.
                if (videoUrl.contains("watch?v=")) {
                    videoUrl = videoUrl.replace("watch?v=", "embed/");
                }
                // The URL is HTML-escaped before it goes into the src attribute, so quotes or
                // angle brackets in it cannot end the attribute early.
                String frameVideo = "<!DOCTYPE HTML> <html> Video From YouTube<br><body><iframe src=\"" + TextUtils.htmlEncode(videoUrl) + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

                displayYoutubeVideo.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true cancels every navigation the page tries, so the web view
                        // stays on the embedded player.
                        return true;
                    }
                });
                WebSettings webSettings = displayYoutubeVideo.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                displayYoutubeVideo.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                displayYoutubeVideo.getSettings().setAppCacheEnabled(true);
                // The page is loaded inline as UTF-8 HTML, with no base URL.
                displayYoutubeVideo.loadData(frameVideo, "text/html", "utf-8");
            }

        } else {
            displayYoutubeVideo.setVisibility(View.GONE);
            touchImageView.setVisibility(View.VISIBLE);
            // Ready items are loaded from their URL as a bitmap. Other items are read as local
            // files named by getName.
            if (currentMedia.isReady()) {
                if (fitScreen) {
                    // FIT_XY stretches the image to the view's bounds. It applies only if
                    // fitScreen was true when this page was built.
                    touchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                Glide.with(mContext).load(currentMedia.getUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap is set on the TouchImageView directly rather than through
                        // Glide's own view target.
                        touchImageView.setImageBitmap(resource);
                    }
                });


            } else {

                // getName must be non-null here, because new File(null) throws
                // NullPointerException.
                Glide.with(mContext)
                        .load(new File(currentMedia.getName()))
                        .into(touchImageView);
            }

        }

        // The page has to be in the container before it is returned. The returned view is the key
        // that isViewFromObject compares against.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the same view that instantiateItem added and returned.
        collection.removeView((View) view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Each page is treated as changed, so the pager destroys and rebuilds every page on
        // notifyDataSetChanged and reloads its media.
        return POSITION_NONE;
    }

    // looks up the MediaStore id of a local video file; -1 if it isn't indexed
    private long getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {

        long videoId = -1;

        // The "external" volume, the same one whose EXTERNAL_CONTENT_URI builds the playback URI.
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");

        String[] projection = {MediaStore.Video.VideoColumns._ID};

        // LIKE with the path as its argument matches that exact path unless the path contains % or
        // _ wildcards. Only the first matching row's id is used.
        Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ?", new String[]{filePath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                videoId = cursor.getLong(columnIndex);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        return videoId;
    }

    public boolean isFitScreen() {
        return fitScreen;
    }

    public void setFitScreen(boolean fitScreen) {
        // Only pages built after this call are affected. The adapter must be notified for pages
        // already shown to be rebuilt.
        this.fitScreen = fitScreen;
    }

    public interface ActivityListener {
        void attachUri(VideoView view, String url);
    }
}
