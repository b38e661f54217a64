/*
 * Plays one YouTube video full screen. onCreate initializes the player view with DeveloperKey and
 * this activity as callback, and on success the id in the intent extra "video" is cued and played.
 * getYouTubePlayerProvider hands the same view to the superclass.
 */
package com.dratanor.foodchain;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dratanor.foodchain.manager.DeveloperKey;

public class YoutubePage extends YouTubeFailureRecoveryActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_page);
		
		YouTubePlayerView youtubeview = (YouTubePlayerView)findViewById(R.id.youtubeview);
		youtubeview.initialize(DeveloperKey.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) 
	{
		// A restored player keeps its earlier state, so cueing, forced full screen and autoplay
		// happen only on a fresh initialization.
		if (!wasRestored) 
		{
			String video = getIntent().getExtras().getString("video");
			player.cueVideo(video);
			player.setFullscreen(true);
			// Hiding the button keeps the user from leaving full screen.
			player.setShowFullscreenButton(false);
			player.play();
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() 
	{
		return (YouTubePlayerView) findViewById(R.id.youtubeview);
	}
}
