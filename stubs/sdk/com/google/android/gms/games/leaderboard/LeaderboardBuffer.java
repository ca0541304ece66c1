// Stand-in for Google Play Games' LeaderboardBuffer (outside SDK).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class LeaderboardBuffer extends AbstractDataBuffer<Leaderboard>
{
	LeaderboardBuffer(List<Leaderboard> entries)
	{
		super(entries);
	}
}
