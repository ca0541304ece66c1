// Stand-in for Google Play services' GoogleApiClient (outside SDK), a sign-in service: connect
// signs in with the device's first Google account (Android's AccountManager); with none, the
// failure's resolution is Android's account chooser. Callbacks come on the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final GoogleApiClient m_Client;

		public Builder(Context context)
		{
			m_Client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			m_Client.m_ConnectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			m_Client.m_FailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api)
		{
			// The API is ignored here, unlike Play services, which connects only the APIs added;
			// connect behaves the same whichever were passed.
			return this;
		}

		public Builder addScope(Scope scope)
		{
			// The scope is ignored too, so connecting never asks the user to grant it.
			return this;
		}

		public GoogleApiClient build()
		{
			return m_Client;
		}
	}

	private static final String ACCOUNT_TYPE = "com.google";

	private final Context m_Context;
	private final List<ConnectionCallbacks> m_ConnectionCallbacks = new ArrayList<>();
	private final List<OnConnectionFailedListener> m_FailedListeners = new ArrayList<>();
	private volatile Account m_Account;

	private GoogleApiClient(Context context)
	{
		m_Context = context;
	}

	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (m_Account != null)
			{
				return;
			}
			Account[] accounts = AccountManager.get(m_Context).getAccountsByType(ACCOUNT_TYPE);
			if (accounts.length > 0)
			{
				m_Account = accounts[0];
				for (ConnectionCallbacks callbacks : m_ConnectionCallbacks)
				{
					callbacks.onConnected(null);
				}
			}
			else
			{
				Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
				for (OnConnectionFailedListener listener : m_FailedListeners)
				{
					listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
				}
			}
		});
	}

	public void disconnect()
	{
		m_Account = null;
	}

	public void reconnect()
	{
		disconnect();
		connect();
	}

	public boolean isConnected()
	{
		return m_Account != null;
	}

	/** The stand-in's own: the signed-in account's name; throws when not signed in, as calls do. */
	public String getAccountName()
	{
		Account account = m_Account;
		if (account == null)
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return account.name;
	}
}
