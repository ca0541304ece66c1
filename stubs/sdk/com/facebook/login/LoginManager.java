// Stand-in for the Facebook SDK's LoginManager (outside SDK), a sign-in service: the login screen is
// a plain intent started for result; its OK answer carries the token ("access_token", "user_id",
// "expires_in" seconds), which becomes the current access token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager
{
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";

	private static final LoginManager s_Instance = new LoginManager();

	private LoginBehavior m_LoginBehavior = LoginBehavior.SSO_WITH_FALLBACK;
	private Collection<String> m_Permissions = new ArrayList<>();

	public static LoginManager getInstance()
	{
		return s_Instance;
	}

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior)
	{
		m_LoginBehavior = loginBehavior;
		return this;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_LOGIN, callback, data -> {
			long expiresIn = data.getLongExtra("expires_in", 3600);
			AccessToken token = new AccessToken(data.getStringExtra("access_token"), FacebookSdk.getApplicationId(), data.getStringExtra("user_id"),
					new Date(System.currentTimeMillis() + expiresIn * 1000));
			AccessToken.setCurrentAccessToken(token);
			return new LoginResult(token);
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		m_Permissions = permissions;
		activity.startActivityForResult(new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions))
				.putExtra("login_behavior", m_LoginBehavior.name()), CallbackManagerImpl.REQUEST_CODE_LOGIN);
	}

	/** Logs in again, with the last permissions, to recover from the response's error. */
	public void resolveError(Activity activity, GraphResponse response)
	{
		logInWithReadPermissions(activity, m_Permissions);
	}

	public void logOut()
	{
		// Only clears the current token; the SDK's logOut also clears the current profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
