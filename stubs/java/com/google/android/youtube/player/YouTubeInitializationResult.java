// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could not be set up.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING;

	/**
	 * True when the user can fix it (the player service is missing).
	 */
	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	/**
	 * A dialog naming the error; requestCode is kept for the caller's onActivityResult.
	 */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		// Ignores requestCode, unlike the library.
		return new AlertDialog.Builder(activity).setMessage(toString()).create();
	}
}
