// Stand-in for Google Play Games' Leaderboards API (outside SDK), a game's server: each board keeps
// each player's best score. Top scores come sorted, ranked from 1; the social collection holds the
// signed-in player alone (the stand-in knows no friends); a page holds 1 to 25 scores, other sizes
// are refused at once. The screens are plain intents.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
	public static class SubmitScoreResult implements Result
	{
		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}
	}

	public static class LoadPlayerScoreResult implements Result
	{
		private final LeaderboardScore m_Score;

		LoadPlayerScoreResult(LeaderboardScore score)
		{
			m_Score = score;
		}

		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}

		public LeaderboardScore getScore()
		{
			return m_Score;
		}
	}

	public static class LoadScoresResult implements Result
	{
		private final LeaderboardScoreBuffer m_Scores;

		LoadScoresResult(List<LeaderboardScore> scores)
		{
			m_Scores = new LeaderboardScoreBuffer(scores);
		}

		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}

		public LeaderboardScoreBuffer getScores()
		{
			return m_Scores;
		}
	}

	public static class LeaderboardMetadataResult implements Result
	{
		private final LeaderboardBuffer m_Leaderboards;

		LeaderboardMetadataResult(Leaderboard leaderboard)
		{
			m_Leaderboards = new LeaderboardBuffer(List.of(leaderboard));
		}

		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}

		public LeaderboardBuffer getLeaderboards()
		{
			return m_Leaderboards;
		}
	}

	/** Board id, then player id, then that player's best score. */
	private final Map<String, Map<String, LeaderboardScore>> m_Boards = new HashMap<>();

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		client.getAccountName();
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		client.getAccountName();
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
	{
		Player player = Games.Players.getCurrentPlayer(client);
		Map<String, LeaderboardScore> board = m_Boards.computeIfAbsent(leaderboardId, id -> new HashMap<>());
		LeaderboardScore best = board.get(player.getPlayerId());
		// Higher always counts as better here, while a Play Games leaderboard can also be set to
		// rank lower scores first.
		if (best == null || best.getRawScore() < score)
		{
			board.put(player.getPlayerId(), new LeaderboardScore(player, 0, score));
		}
		return new PendingResult<>(new SubmitScoreResult());
	}

	/**
	 * The timeSpan argument is ignored here and in loadTopScores, so each player's best score ever
	 * submitted counts, while Play Games answers for the daily, weekly or all-time span asked for.
	 */
	public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int timeSpan, int collection)
	{
		String playerId = Games.Players.getCurrentPlayerId(client);
		LeaderboardScore found = null;
		for (LeaderboardScore score : ranked(client, leaderboardId, collection))
		{
			if (score.getScoreHolder().getPlayerId().equals(playerId))
			{
				found = score;
			}
		}
		return new PendingResult<>(new LoadPlayerScoreResult(found));
	}

	public synchronized PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload)
	{
		if (maxResults < 1 || maxResults > 25)
		{
			throw new IllegalArgumentException("Max results must be between 1 and 25");
		}
		List<LeaderboardScore> scores = ranked(client, leaderboardId, collection);
		return new PendingResult<>(new LoadScoresResult(scores.subList(0, Math.min(maxResults, scores.size()))));
	}

	public synchronized PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, String leaderboardId, boolean forceReload)
	{
		ArrayList<LeaderboardVariant> variants = new ArrayList<>();
		// Only all-time variants are made, one for each collection, while Play Games also gives
		// daily and weekly variants.
		for (int collection : new int[] { LeaderboardVariant.COLLECTION_PUBLIC, LeaderboardVariant.COLLECTION_SOCIAL })
		{
			variants.add(new LeaderboardVariant(LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, ranked(client, leaderboardId, collection).size()));
		}
		return new PendingResult<>(new LeaderboardMetadataResult(new Leaderboard(variants)));
	}

	/** The collection's scores, best first, ranked from 1. */
	private List<LeaderboardScore> ranked(GoogleApiClient client, String leaderboardId, int collection)
	{
		String playerId = Games.Players.getCurrentPlayerId(client);
		List<LeaderboardScore> scores = new ArrayList<>();
		for (LeaderboardScore score : m_Boards.getOrDefault(leaderboardId, Map.of()).values())
		{
			if (collection == LeaderboardVariant.COLLECTION_PUBLIC || score.getScoreHolder().getPlayerId().equals(playerId))
			{
				scores.add(score);
			}
		}
		scores.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		List<LeaderboardScore> ranked = new ArrayList<>();
		for (LeaderboardScore score : scores)
		{
			ranked.add(new LeaderboardScore(score.getScoreHolder(), ranked.size() + 1, score.getRawScore()));
		}
		return ranked;
	}
}
