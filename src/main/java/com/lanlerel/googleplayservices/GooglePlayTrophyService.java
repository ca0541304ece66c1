/*
 * Exposes Google Play Games achievements to native code as trophies, issuing every Games call
 * through the client of the GooglePlayOnlineService found at registration. Each query or update
 * replies asynchronously via Native.onCallback: 0 with a payload on success, 1 when the Games
 * status fails, 2 when starting the call throws. registerService must run first, since m_Online is
 * set only there; if no GooglePlayOnlineService is found it stays null and the calls below throw
 * inside their try blocks. show opens the achievements screen under its own request code, which
 * onActivityResult checks.
 */
package com.lanlerel.googleplayservices;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.TrophyInterface;

public class GooglePlayTrophyService extends PlatformLibService implements TrophyInterface
{
	// constants

	private final static String TAG = "GooglePlayTrophyService";

	/**
	 * Request code for the achievements screen, taken once when the class loads, so
	 * onActivityResult can tell its result from others.
	 */
	private final static int REQUEST_CODE_ACHIEVEMENTS = RequestCodeGenerator.getId();

	// variables

	private GooglePlayOnlineService m_Online;

	@Override
	public String getInterfaceName() {
		return FileUtils.getFileExtension(TrophyInterface.class.getName());
	}

	@Override
	public void registerService(PlatformLibActivity activity)
	{
		// call overridden method
		super.registerService(activity);

		// Looks the online service up by interface name; only the concrete GooglePlayOnlineService
		// type is accepted.
		Object online = m_Activity.getInterface("OnlineInterface");
		if (online instanceof GooglePlayOnlineService) {
			m_Online = (GooglePlayOnlineService) online;
		}
		else {
			Log.d(TAG, "GooglePlayAchievementService requires GooglePlayOnlineService to function!");
		}
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
	{
		// call overridden method
		super.onActivityResult(iRequestCode, iResultCode, iData);

		// A reconnect required by the achievements screen disconnects the online service.
		if (iRequestCode == REQUEST_CODE_ACHIEVEMENTS && iResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			m_Online.disconnect();
		}
	}
	
	@Override
	public void show()
	{
		try {
			// Opens the Games achievements screen for the shared client; any exception is only
			// logged, and no callback is involved.
			m_Activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_Online.getClient()), REQUEST_CODE_ACHIEVEMENTS);
		}
		catch (Exception ex) {
			Log.d(TAG, "show failed: " + ex);
		}
	}

	// callback = function(code, list<TrophyInfo>)
	@Override
	public void getTrophies(final int iCallbackId)
	{
		try {
			// Passing true asks the Games API for a forced reload instead of locally cached data.
			Games.Achievements.load(m_Online.getClient(), true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				@Override
				public void onResult(Achievements.LoadAchievementsResult result) {
					if (result.getStatus().isSuccess()) {
						AchievementBuffer buffer = result.getAchievements();
						// Each Achievement read from the buffer is copied into a plain TrophyInfo,
						// because its data comes from the buffer that is closed right after the
						// loop.
						TrophyInfo[] achievements = new TrophyInfo[buffer.getCount()];
						for (int i = 0; i < achievements.length; ++i) {
							Achievement data = buffer.get(i);
							TrophyInfo info = new TrophyInfo();
							info.m_Id = data.getAchievementId();
							info.m_Name = data.getName();
							// Both descriptions take the same getDescription text, and points are
							// always 0.
							info.m_LockedDescription = data.getDescription();
							info.m_UnlockedDescription = data.getDescription();
							info.m_Points = 0;
							// Only STATE_UNLOCKED counts as unlocked; every other state gives
							// false.
							info.m_Unlocked = data.getState() == Achievement.STATE_UNLOCKED;
							achievements[i] = info;
						}
						buffer.close(); // important
						Native.onCallback(iCallbackId, 0, achievements);
					}
					else {
						Native.onCallback(iCallbackId, 1, null);
					}
				}
			});
		}
		catch (Exception ex) {
			Log.d(TAG, "getTrophies failed: " + ex);
			Native.onCallback(iCallbackId, 2, null);
		}
	}

	// callback = function(code, bool)
	@Override
	public void isTrophyUnlocked(final String iTrophyId, final int iCallbackId)
	{
		try {
			Games.Achievements.load(m_Online.getClient(), true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				@Override
				public void onResult(Achievements.LoadAchievementsResult result) {
					if (result.getStatus().isSuccess()) {
						// An id that matches no achievement still replies with code 0 and false,
						// not with an error.
						boolean unlocked = false;
						AchievementBuffer buffer = result.getAchievements();
						for (int i = 0; i < buffer.getCount(); ++i) {
							Achievement data = buffer.get(i);
							// Linear scan that stops at the first matching id.
							if (data.getAchievementId().equals(iTrophyId)) {
								unlocked = data.getState() == Achievement.STATE_UNLOCKED;
								break;
							}
						}
						buffer.close(); // important
						Native.onCallback(iCallbackId, 0, unlocked);
					}
					else {
						Native.onCallback(iCallbackId, 1, null);
					}
				}
			});
		}
		catch (Exception ex) {
			Log.d(TAG, "isTrophyUnlocked failed: " + ex);
			Native.onCallback(iCallbackId, 2, null);
		}
	}

	// callback = function(code, null)
	@Override
	public void unlockTrophy(final String iTrophyId, final int iCallbackId)
	{
		try {
			// unlockImmediate waits for the server's answer, and its status is mapped to 0 or 1.
			Games.Achievements.unlockImmediate(m_Online.getClient(), iTrophyId).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
				@Override
				public void onResult(Achievements.UpdateAchievementResult result) {
					if (result.getStatus().isSuccess()) {
						Native.onCallback(iCallbackId, 0, null);
					}
					else {
						Log.d(TAG, "unlockTrophy failed");
						Native.onCallback(iCallbackId, 1, null);
					}
				}
			});
		}
		catch (Exception ex) {
			Log.d(TAG, "unlockTrophy failed: " + ex);
			Native.onCallback(iCallbackId, 2, null);
		}
	}

	// callback = function(code, null)
	@Override
	public void incrementTrophy(final String iTrophyId, final int iSteps, final int iTotalSteps, final int iCallbackId)
	{
		try {
			// Adds iSteps to the achievement's progress through incrementImmediate; the reply
			// codes match unlockTrophy.
			Games.Achievements.incrementImmediate(m_Online.getClient(), iTrophyId, iSteps).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
				@Override
				public void onResult(Achievements.UpdateAchievementResult result) {
					if (result.getStatus().isSuccess()) {
						Native.onCallback(iCallbackId, 0, null);
					}
					else {
						Log.d(TAG, "unlockTrophy failed");
						Native.onCallback(iCallbackId, 1, null);
					}
				}
			});
		}
		catch (Exception ex) {
			Log.d(TAG, "unlockTrophy failed: " + ex);
			Native.onCallback(iCallbackId, 2, null);
		}
	}
}
