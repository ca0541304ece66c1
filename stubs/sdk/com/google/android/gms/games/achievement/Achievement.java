// Stand-in for Google Play Games' Achievement (outside SDK). The stand-in knows no achievement
// texts: the name is the id and the description is empty.
package com.google.android.gms.games.achievement;

public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String m_Id;
	private final int m_State;

	Achievement(String id, int state)
	{
		m_Id = id;
		m_State = state;
	}

	public String getAchievementId()
	{
		return m_Id;
	}

	public String getName()
	{
		return m_Id;
	}

	public String getDescription()
	{
		return "";
	}

	public int getState()
	{
		return m_State;
	}
}
