// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which no registry serves.
package com.google.android.youtube.player;

/** Outcome of initialising a player; this stand-in always succeeds. */
public enum YouTubeInitializationResult {
    /**
     * The real enum also lists failure reasons.
     */
    SUCCESS
}
