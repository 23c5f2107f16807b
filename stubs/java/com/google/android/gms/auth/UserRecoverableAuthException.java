// Stand-in for Google Play services' UserRecoverableAuthException: a refused sign-in the user can fix.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	/**
	 * The screen that lets the user fix it.
	 */
	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
