// Stand-in for the YouTube player API's thumbnail loader: fetches nothing; once a video id is set it
// reports the thumbnail as loaded on the main thread.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

public final class YouTubeThumbnailLoader {

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    public enum ErrorReason {
        UNKNOWN
    }

    private final YouTubeThumbnailView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    /** Frees the loader; it reports nothing more afterwards. */
    public void release() {
        listener = null;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    /** The load is reported after the caller returns, so a listener set right after this call still hears it. */
    public void setVideo(final String videoId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThumbnailLoaded(view, videoId);
                }
            }
        });
    }
}
