// Stand-in for the YouTube player API's initialization result. Initialization never fails here.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
