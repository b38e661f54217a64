/* Stand-in for the YouTube Android player (a video player, not rebuilt): the activity its player view lives in. */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty; the library's activity runs its player views' life cycle.
 */
public class YouTubeBaseActivity extends Activity {
}
