package com.oblalio.sdk.account;

import android.content.Context;

import com.oblalio.sdk.interfaces.IAsyncCallback;

/**
 * Requests of the email pages: bind, change and re-send the verification mail.
 */
public class AccountsHttpHelper {

	/**
	 * Binds email to the account and sends it a verification mail.
	 */
	public static void bindEmail(Context context, String email, boolean b_flag, IAsyncCallback callback) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Replaces the bound currentEmail with newEmail.
	 */
	public static void resetEmail(Context context, String newEmail, String currentEmail, IAsyncCallback callback) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sends the verification mail again to the pending address.
	 */
	public static void sendEmail(Context context, IAsyncCallback callback) {
		throw new UnsupportedOperationException();
	}
}
