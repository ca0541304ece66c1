// Stand-in for Google Play Games' LeaderboardScore (outside SDK).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
	private final Player m_Holder;
	private final long m_Rank;
	private final long m_RawScore;

	LeaderboardScore(Player holder, long rank, long rawScore)
	{
		m_Holder = holder;
		m_Rank = rank;
		m_RawScore = rawScore;
	}

	public Player getScoreHolder()
	{
		return m_Holder;
	}

	public String getScoreHolderDisplayName()
	{
		return m_Holder.getDisplayName();
	}

	public long getRank()
	{
		return m_Rank;
	}

	public long getRawScore()
	{
		return m_RawScore;
	}
}
