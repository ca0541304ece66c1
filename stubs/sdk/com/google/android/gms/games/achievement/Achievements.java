// Stand-in for Google Play Games' Achievements API (outside SDK), a game's server: a player's
// achievement exists once unlocked (unlocked) or incremented (revealed: the stand-in knows no step
// totals, so steps never unlock it). The screen is a plain intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements
{
	public static class LoadAchievementsResult implements Result
	{
		private final AchievementBuffer m_Achievements;

		LoadAchievementsResult(AchievementBuffer achievements)
		{
			m_Achievements = achievements;
		}

		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}

		public AchievementBuffer getAchievements()
		{
			return m_Achievements;
		}
	}

	public static class UpdateAchievementResult implements Result
	{
		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}
	}

	/** Player id, then achievement id, then its state. */
	private final Map<String, Map<String, Achievement>> m_Players = new HashMap<>();

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		client.getAccountName();
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		// Only achievements this player has unlocked or incremented are listed here; Play Games
		// lists every achievement of the game, locked ones too.
		return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(new ArrayList<>(achievements(client).values()))));
	}

	public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
	{
		achievements(client).put(id, new Achievement(id, Achievement.STATE_UNLOCKED));
		return new PendingResult<>(new UpdateAchievementResult());
	}

	public synchronized PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps)
	{
		achievements(client).putIfAbsent(id, new Achievement(id, Achievement.STATE_REVEALED));
		return new PendingResult<>(new UpdateAchievementResult());
	}

	private Map<String, Achievement> achievements(GoogleApiClient client)
	{
		return m_Players.computeIfAbsent(Games.Players.getCurrentPlayerId(client), id -> new LinkedHashMap<>());
	}
}
