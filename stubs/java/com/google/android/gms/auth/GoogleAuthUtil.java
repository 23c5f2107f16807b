// Stand-in for Google Play services' GoogleAuthUtil: hands out "token-<account>", the token the stand-in server takes, once the account allowed the app.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	/**
	 * The stand-in token of the account, e.g. "token-ana.listener@example.com"; not a real credential.
	 * An account that has not allowed this app yet gets UserRecoverableAuthException with the consent
	 * screen's intent; allowing there keeps user data under the app's package name on the device's account.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.trim().isEmpty()) {
			throw new GoogleAuthException("BadUsername");
		}
		Account account = new Account(accountName, "com.google");
		if (AccountManager.get(context).getUserData(account, context.getPackageName()) == null) {
			throw new UserRecoverableAuthException("NeedPermission",
					new Intent("com.google.android.gms.auth.CONSENT").putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
		}
		return "token-" + accountName;
	}

	/**
	 * Nothing to forget: stand-in tokens are not stored.
	 */
	public static void invalidateToken(Context context, String token) {
	}
}
