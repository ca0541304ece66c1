// Stand-in for the ad mediation SDK's Placement (outside SDK): where a rewarded video was shown and
// what it rewards.
package com.supersonic.mediationsdk.model;

public class Placement
{
	private final String m_PlacementName;
	private final String m_RewardName;
	private final int m_RewardAmount;

	public Placement(String placementName, String rewardName, int rewardAmount)
	{
		m_PlacementName = placementName;
		m_RewardName = rewardName;
		m_RewardAmount = rewardAmount;
	}

	@Override
	public String toString()
	{
		return m_PlacementName + ": " + m_RewardAmount + " " + m_RewardName;
	}
}
