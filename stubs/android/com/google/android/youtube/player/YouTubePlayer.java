/* Stand-in for the YouTube Android player (a video player, not rebuilt): the calls the app makes on a player. */
package com.google.android.youtube.player;

public interface YouTubePlayer {
	void cueVideo(String videoId);

	void setFullscreen(boolean fullscreen);

	void setShowFullscreenButton(boolean show);

	void play();

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}
}
