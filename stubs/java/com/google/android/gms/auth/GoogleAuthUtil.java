// Stand-in for Google Play services' GoogleAuthUtil: hands out "token-<account>", the token the stand-in server takes.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	/**
	 * The stand-in token of the account, e.g. "token-ana.listener@example.com"; not a real credential.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.trim().isEmpty()) {
			throw new GoogleAuthException("BadUsername");
		}
		return "token-" + accountName;
	}

	/**
	 * Nothing to forget: stand-in tokens are not stored.
	 */
	public static void invalidateToken(Context context, String token) {
	}
}
