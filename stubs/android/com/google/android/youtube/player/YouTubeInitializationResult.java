/* Stand-in for the YouTube Android player (a video player, not rebuilt): why a player could not start. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS, SERVICE_MISSING
}
