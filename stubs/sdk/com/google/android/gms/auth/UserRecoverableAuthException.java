// Stand-in for Google Play services' UserRecoverableAuthException (outside SDK): a token the user
// can grant on the screen its intent starts.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
	private final Intent m_Intent;

	public UserRecoverableAuthException(String message, Intent intent)
	{
		super(message);
		m_Intent = intent;
	}

	public Intent getIntent()
	{
		return new Intent(m_Intent);
	}
}
