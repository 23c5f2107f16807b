package com.seldalin.vreammusicstreamforyoutube;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeRepository;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	/**
	 * @return The {@link YouTubePlayer.Provider} to initialize again after
	 *         attempting to recover from an initialization failure.
	 */
	protected abstract YouTubePlayer.Provider getPlayerProvider();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the error dialog shown in onInitializationFailure, so returning
		// from it retries initialization.
		if (requestCode == 1) {
			getPlayerProvider().initialize(YoutubeRepository.getInstance().apiKey, this);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		// Recoverable failures open a dialog whose result comes back through onActivityResult;
		// others only show a toast.
		if (errorReason.isUserRecoverableError()) {
			// Show the error dialog if the user can recover from the error
			errorReason.getErrorDialog(this, 1).show();
		} else {
			String errorMessage = String.format(
					getString(R.string.error_player), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}
}
