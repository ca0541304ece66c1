// Stand-in for Google Play Games' Players API (outside SDK): the player is made from the signed-in
// account, its id from the account name and its display name the name's part before '@'.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
	Players()
	{
	}

	public String getCurrentPlayerId(GoogleApiClient client)
	{
		return getCurrentPlayer(client).getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client)
	{
		String account = client.getAccountName();
		return new Player("g" + Integer.toHexString(account.hashCode()), account.split("@")[0]);
	}
}
