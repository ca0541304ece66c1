/*
 * Declares the achievement calls, each reporting through its callback id. incrementTrophy takes
 * both the steps to add and the total steps, and TrophyInfo carries one achievement's state.
 */
package com.lanlerel.platformlib.interfaces;

/**
 * Achievements: the screen, the list, unlocking and incrementing.
 */
public interface TrophyInterface
{
	public static class TrophyInfo
	{
		public String  m_Id;
		public String  m_Name;
		public String  m_LockedDescription;
		public String  m_UnlockedDescription;
		public int     m_Points;
		public boolean m_Unlocked;
	}

	void show();

	void getTrophies(int iCallbackId);

	void isTrophyUnlocked(String iTrophyId, int iCallbackId);

	void unlockTrophy(String iTrophyId, int iCallbackId);

	void incrementTrophy(String iTrophyId, int iSteps, int iTotalSteps, int iCallbackId);
}
