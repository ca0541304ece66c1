/*
 * Declares leaderboard screens and score calls. The queries report through their callback id using
 * the ScoreInfo and FriendInfo holders, and iMaxResults bounds how many scores are requested.
 */
package com.lanlerel.platformlib.interfaces;

/**
 * Leaderboard screens, score submission and score queries.
 */
public interface LeaderboardInterface
{
	/**
	 * A plain holder with public fields, filled in by the implementing service.
	 */
	public static class ScoreInfo
	{
		public String m_UserId;
		public String m_UserName;
		public long   m_Rank;
		public long   m_Score;
	}

	public static class FriendInfo
	{
		public String m_UserId;
		public String m_UserName;
	}

	void show(String iLeaderboardId);

	void showAll();

	void submitScore(String iLeaderboardId, long iScore, int iCallbackId);

	void getPlayerScore(String iLeaderboardId, int iCallbackId);

	void getOverallScores(String iLeaderboardId, int iMaxResults, int iCallbackId);

	void getFriendScores(String iLeaderboardId, int iMaxResults, int iCallbackId);

	void getFriends(String iLeaderboardId, int iCallbackId);
}
