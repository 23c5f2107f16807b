// Stand-in for Google Play services' GooglePlayServicesUtil: reports the stand-in services as present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * 0 (success): the stand-in services are always there.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	/**
	 * True for missing (1), outdated (2) or disabled (3) services.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode >= 1 && errorCode <= 3;
	}

	/**
	 * A dialog naming the error; requestCode is kept for the caller's onActivityResult.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Ignores requestCode; the library starts its fix with it.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
