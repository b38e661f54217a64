/*
 * Stand-in for the YouTube Android player (a video player, not rebuilt): a blank view whose player plays
 * nothing but reports the video cued on it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
	private String cuedVideo;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// Succeeds inside the call and ignores the key; the library answers later and can fail.
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			public void cueVideo(String videoId) {
				cuedVideo = videoId;
			}

			public void setFullscreen(boolean fullscreen) {
			}

			public void setShowFullscreenButton(boolean show) {
			}

			public void play() {
			}
		}, false);
	}

	/** The video the app cued, as the player would show it. */
	public String getCuedVideo() {
		return cuedVideo;
	}
}
