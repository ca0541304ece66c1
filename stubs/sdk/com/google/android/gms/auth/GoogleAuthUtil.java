// Stand-in for Google Play services' GoogleAuthUtil (outside SDK), a sign-in service: the token is
// the auth token Android's AccountManager holds for the account and scope. With none yet, the
// consent screen (a plain intent started for result) is the way to grant it; an account that is
// not on the device has none.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public final class GoogleAuthUtil
{
	public static String getToken(Context context, Account account, String scope) throws GoogleAuthException
	{
		AccountManager manager = AccountManager.get(context);
		if (!Arrays.asList(manager.getAccountsByType(account.type)).contains(account))
		{
			throw new GoogleAuthException("BadUsername");
		}
		// Only a token AccountManager already holds, while Play services fetches a new one.
		String token = manager.peekAuthToken(account, scope);
		if (token == null)
		{
			throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT")
					.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name).putExtra("scope", scope));
		}
		return token;
	}
}
