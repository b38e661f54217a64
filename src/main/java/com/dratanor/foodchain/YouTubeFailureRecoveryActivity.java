/*
 * Base for player screens. When the player fails to initialise, it shows a long toast with the
 * try-again text and the failure reason in brackets. Subclasses say which provider they use.
 */
package com.dratanor.foodchain;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A player screen that tells the user when the player cannot start.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		Toast.makeText(this, getString(R.string.error_occur_please_try_again) + " (" + errorReason + ")",
				Toast.LENGTH_LONG).show();
	}

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
