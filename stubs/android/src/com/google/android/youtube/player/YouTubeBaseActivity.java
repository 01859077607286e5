// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which no registry serves.
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity that hosts a {@link YouTubePlayerView}. */
public class YouTubeBaseActivity extends Activity {
}
