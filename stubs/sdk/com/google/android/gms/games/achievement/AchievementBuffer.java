// Stand-in for Google Play Games' AchievementBuffer (outside SDK).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AchievementBuffer extends AbstractDataBuffer<Achievement>
{
	AchievementBuffer(List<Achievement> entries)
	{
		super(entries);
	}
}
