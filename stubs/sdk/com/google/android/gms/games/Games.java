// Stand-in for Google Play Games services (outside SDK), a game's server: plain, keeping each
// player's scores, achievements and saved games in the process. The player is the signed-in
// Google account.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.UUID;

public final class Games
{
	public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();

	public static final class GetServerAuthCodeResult implements Result
	{
		private final String m_Code;

		GetServerAuthCodeResult(String code)
		{
			m_Code = code;
		}

		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}

		public String getCode()
		{
			return m_Code;
		}
	}

	public static String getCurrentAccountName(GoogleApiClient client)
	{
		return client.getAccountName();
	}

	/** A new one-time code for the game's server, for the signed-in player. */
	public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId)
	{
		client.getAccountName();
		return new PendingResult<>(new GetServerAuthCodeResult(UUID.randomUUID().toString()));
	}
}
