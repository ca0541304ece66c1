// Stand-in for Google Play Games' Leaderboard metadata (outside SDK).
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class Leaderboard
{
	private final ArrayList<LeaderboardVariant> m_Variants;

	Leaderboard(ArrayList<LeaderboardVariant> variants)
	{
		m_Variants = variants;
	}

	public ArrayList<LeaderboardVariant> getVariants()
	{
		return m_Variants;
	}
}
