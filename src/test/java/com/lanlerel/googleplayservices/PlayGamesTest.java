/*
 * Exercises sign-in, leaderboards, achievements and snapshot saves through the online,
 * leaderboard, trophy and cloud save interfaces of the game activity, with accounts and screens
 * faked by Robolectric shadows. start sets callback id 1 for login results, so sign-in, sign-out
 * and reconnect notices all land under id 1, while other requests carry their own ids and are read
 * back with answer and code. signIn adds a device account, logs in, waits for the login callback
 * and clears Engine, so later waits see only the test's own requests. screenAnswers checks which
 * screen was started before answering it.
 */
package com.lanlerel.googleplayservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.CloudSaveInterface;
import com.lanlerel.platformlib.interfaces.LeaderboardInterface;
import com.lanlerel.platformlib.interfaces.OnlineInterface;
import com.lanlerel.platformlib.interfaces.TrophyInterface;

import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	/**
	 * The account chooser intent has no action, so a null action stands for it and screenAnswers
	 * then checks its component class instead.
	 */
	private static final String CHOOSER = null;

	private GameActivity activity;
	private GooglePlayOnlineService online;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		online = (GooglePlayOnlineService) Java.getInterface("OnlineInterface");
		online.setLoginCallback(1);
		Engine.clear();
	}

	private ShadowAccountManager accounts()
	{
		return shadowOf(AccountManager.get(activity));
	}

	private static Object answer(int id) throws InterruptedException
	{
		// Waits for one callback with this id and returns its value, the third argument; code
		// returns the second, the result code.
		return Engine.await(id, 1).get(0).arg(2);
	}

	private static int code(int id) throws InterruptedException
	{
		return (Integer) Engine.await(id, 1).get(0).arg(1);
	}

	private void signIn(String account) throws InterruptedException
	{
		accounts().addAccount(new Account(account, "com.google"));
		online.login();
		Engine.await(1, 1);
		Engine.clear();
	}

	/** The screen started for result answers. */
	private void screenAnswers(String action, int resultCode, Intent data)
	{
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		if (action == CHOOSER)
		{
			assertEquals("android.accounts.ChooseTypeAndAccountActivity", started.intent.getComponent().getClassName());
		}
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	@Test
	public void signInWithTheAccountOrThroughTheChooser() throws Exception
	{
		online.login();
		// With no account on the device each login opens the chooser: cancelling ends with code 3,
		// RESULT_FIRST_USER with code 2 and value 1.
		screenAnswers(CHOOSER, Activity.RESULT_CANCELED, null);
		online.login();
		screenAnswers(CHOOSER, Activity.RESULT_FIRST_USER, null);
		online.login();
		// Idling first starts the third chooser, so the account added next is there when it
		// returns OK.
		ShadowLooper.idleMainLooper();
		// The user adds an account in the chooser.
		accounts().addAccount(new Account("ann@example.org", "com.google"));
		screenAnswers(CHOOSER, Activity.RESULT_OK, null);
		List<Engine.Call> calls = Engine.await(1, 3);
		assertEquals("callback 1 3 null", calls.get(0).toString());
		assertEquals("callback 1 2 1", calls.get(1).toString());
		// The successful sign-in reports code 4 with a UserInfo: the name is the part of the
		// address before the @, the id is the current player's, and an auth token is set.
		OnlineInterface.UserInfo user = (OnlineInterface.UserInfo) calls.get(2).arg(2);
		assertEquals(4, calls.get(2).arg(1));
		assertEquals("ann", user.m_UserName);
		assertEquals(Games.Players.getCurrentPlayerId(online.getClient()), user.m_Id);
		assertTrue(user.m_AuthToken.length() > 0);

		// Logout reports code 5; a suspended connection then brings another code 4 report.
		online.logout();
		online.onConnectionSuspended(1);
		calls = Engine.await(1, 5);
		assertEquals("callback 1 5 null", calls.get(3).toString());
		assertEquals(4, calls.get(4).arg(1));
	}

	@Test
	public void leaderboardsKeepTheBestScoreOfEachPlayer() throws Exception
	{
		LeaderboardInterface boards = (LeaderboardInterface) Java.getInterface("LeaderboardInterface");
		signIn("bob@example.org");
		// No score on the board yet: the request succeeds with no score.
		boards.getPlayerScore("board", 11);
		// That success is reported with code 1, not 0.
		assertEquals(1, code(11));
		boards.submitScore("board", 300, 2);
		// The lower 100 does not replace 300: bob is later listed with 300.
		boards.submitScore("board", 100, 3);
		assertEquals(0, code(2));
		// Removing bob's account makes the next sign-in a different player, cat, who submits 500.
		accounts().removeAllAccounts();
		signIn("cat@example.org");
		boards.submitScore("board", 500, 4);

		boards.getPlayerScore("board", 5);
		boards.getOverallScores("board", 10, 6);
		boards.getFriendScores("board", 10, 7);
		boards.getFriends("board", 8);
		((GooglePlayLeaderboardService) boards).getLeaderboardSize("board", 9);
		// Engine.show prints an object as its type name followed by its fields.
		assertEquals("ScoreInfo[m_UserId=" + Games.Players.getCurrentPlayerId(online.getClient()) + ", m_UserName=cat, m_Rank=1, m_Score=500]",
				Engine.show(answer(5)));
		// Overall scores hold both players, bob second with 300, while friend scores hold one
		// entry and the board size is 2.
		LeaderboardInterface.ScoreInfo[] overall = (LeaderboardInterface.ScoreInfo[]) answer(6);
		assertEquals(2, overall.length);
		assertEquals("bob", overall[1].m_UserName);
		assertEquals(2, overall[1].m_Rank);
		assertEquals(300, overall[1].m_Score);
		assertEquals(1, ((LeaderboardInterface.ScoreInfo[]) answer(7)).length);
		assertEquals("cat", ((LeaderboardInterface.FriendInfo[]) answer(8))[0].m_UserName);
		assertEquals("LeaderboardSize[m_LeaderboardSize=2]", Engine.show(answer(9)));

		boards.show("board");
		screenAnswers("com.google.android.gms.games.VIEW_LEADERBOARD", Activity.RESULT_OK, null);
		boards.showAll();
		// A reconnect-required result from the leaderboards screen signs the player out: login id
		// 1 gets code 5, and a later submit fails with code 2.
		screenAnswers("com.google.android.gms.games.VIEW_LEADERBOARDS", GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals("callback 1 5 null", Engine.await(1, 1).get(0).toString());
		boards.submitScore("board", 1, 10);
		assertEquals(2, code(10));
	}

	@Test
	public void achievementsUnlockIncrementAndList() throws Exception
	{
		TrophyInterface trophies = (TrophyInterface) Java.getInterface("TrophyInterface");
		signIn("dan@example.org");
		trophies.unlockTrophy("first", 2);
		// The increment leaves steps locked, so only first reads as unlocked; an unknown id
		// answers false rather than an error.
		trophies.incrementTrophy("steps", 2, 10, 3);
		trophies.getTrophies(4);
		trophies.isTrophyUnlocked("first", 5);
		trophies.isTrophyUnlocked("steps", 6);
		trophies.isTrophyUnlocked("unknown", 7);
		assertEquals(0, code(2));
		assertEquals(0, code(3));
		TrophyInterface.TrophyInfo[] list = (TrophyInterface.TrophyInfo[]) answer(4);
		assertEquals("first", list[0].m_Id);
		assertTrue(list[0].m_Unlocked);
		assertEquals("steps", list[1].m_Id);
		assertEquals(false, list[1].m_Unlocked);
		assertEquals(List.of(true, false, false), List.of(answer(5), answer(6), answer(7)));

		trophies.show();
		screenAnswers("com.google.android.gms.games.VIEW_ACHIEVEMENTS", GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals("callback 1 5 null", Engine.await(1, 1).get(0).toString());
	}

	@Test
	public void cloudSavesAreCreatedListedLoadedAndDeleted() throws Exception
	{
		CloudSaveInterface saves = (CloudSaveInterface) Java.getInterface("CloudSaveInterface");
		signIn("eve@example.org");
		// Arguments after the description come back in the listed save as m_PlayTime 90 and
		// m_ProgressValue 7.
		saves.createSave("slot", "Town", 90, 7, "data".getBytes(), false, 2);
		assertEquals(0, code(2));
		saves.getSaves(false, 3);
		CloudSaveInterface.SaveInfo listed = ((CloudSaveInterface.SaveInfo[]) answer(3))[0];
		assertEquals("slot", listed.m_Id);
		assertEquals("Town", listed.m_Description);
		assertEquals(90, listed.m_PlayTime);
		assertEquals(7, listed.m_ProgressValue);

		saves.loadSave("slot", 4);
		CloudSaveInterface.SaveInfo loaded = (CloudSaveInterface.SaveInfo) answer(4);
		assertArrayEquals("data".getBytes(), loaded.m_Data);
		assertEquals(90, loaded.m_PlayTime);

		saves.deleteSave(listed.m_Id, 5);
		assertEquals(0, code(5));
		// Once deleted, both loading and deleting the slot again end with code 5.
		saves.loadSave("slot", 6);
		assertEquals(5, code(6));
		saves.deleteSave("slot", 7);
		assertEquals(5, code(7));
	}

	@Test
	public void conflictsReportBothVersionsAndAreResolved() throws Exception
	{
		CloudSaveInterface saves = (CloudSaveInterface) Java.getInterface("CloudSaveInterface");
		signIn("fay@example.org");
		saves.createSave("slot", "", 1, 0, "one".getBytes(), false, 2);
		Engine.await(2, 1);
		// Another device opens the save, this one saves again, then the other commits.
		Snapshot other = Games.Snapshots.open(online.getClient(), "slot", false).await().getSnapshot();
		// This device saves two while the other copy is still open; the other's commit of three
		// then conflicts with it.
		saves.createSave("slot", "", 2, 0, "two".getBytes(), false, 3);
		Engine.await(3, 1);
		other.getSnapshotContents().writeBytes("three".getBytes());
		Games.Snapshots.commitAndClose(online.getClient(), other, new SnapshotMetadataChange.Builder().build());

		saves.loadSave("slot", 4);
		assertEquals(4, code(4));
		// A conflicting load ends with code 4 and a SaveConflictInfo holding the other device's
		// data and this device's server data.
		CloudSaveInterface.SaveConflictInfo conflict = (CloudSaveInterface.SaveConflictInfo) answer(4);
		assertArrayEquals("three".getBytes(), conflict.m_ConflictingData);
		assertArrayEquals("two".getBytes(), conflict.m_ServerData);

		// Choice 2 ends with code 2 and leaves the conflict open, since choice 0 on the same id
		// later succeeds; an unknown id gives 5, and choice 0 keeps three, the conflicting data.
		saves.resolveConflict(conflict.m_ConflictId, 2, 5);
		saves.resolveConflict("unknown", 0, 6);
		saves.resolveConflict(conflict.m_ConflictId, 0, 7);
		assertEquals(List.of(2, 5, 0), List.of(code(5), code(6), code(7)));
		saves.loadSave("slot", 8);
		assertArrayEquals("three".getBytes(), ((CloudSaveInterface.SaveInfo) answer(8)).m_Data);
	}

	@Test
	public void selectScreenLoadsAndSavesNewOrExisting() throws Exception
	{
		CloudSaveInterface saves = (CloudSaveInterface) Java.getInterface("CloudSaveInterface");
		// Signed out, neither screen starts, and neither blocks the next request.
		saves.loadSaveWithUi("Load", 5, true, 10);
		saves.createSaveWithUi("new", "Save", 5, true, "", 1, 0, "fresh".getBytes(), 11);
		assertEquals(List.of(2, 2), List.of(code(10), code(11)));
		signIn("gus@example.org");
		saves.createSave("old", "", 1, 0, "old".getBytes(), false, 2);
		Engine.await(2, 1);
		// A result intent holding the metadata of the first listed save, old, as the selection
		// screen returns it when that save is picked.
		Intent existing = new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA,
				Games.Snapshots.load(online.getClient(), false).await().getSnapshots().get(0));

		saves.loadSaveWithUi("Load", 5, true, 3);
		screenAnswers("com.google.android.gms.games.SELECT_SNAPSHOT", Activity.RESULT_OK, existing);
		assertArrayEquals("old".getBytes(), ((CloudSaveInterface.SaveInfo) answer(3)).m_Data);
		saves.loadSaveWithUi("Load", 5, true, 4);
		screenAnswers("com.google.android.gms.games.SELECT_SNAPSHOT", Activity.RESULT_CANCELED, null);
		assertEquals(2, code(4));

		saves.createSaveWithUi("new", "Save", 5, true, "", 1, 0, "fresh".getBytes(), 5);
		// Picking a new slot saves fresh under the id new with code 0.
		screenAnswers("com.google.android.gms.games.SELECT_SNAPSHOT", Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NEW, true));
		assertEquals(0, code(5));
		saves.createSaveWithUi("new", "Save", 5, true, "", 1, 0, "over".getBytes(), 6);
		// Picking the existing save writes over into old, as the later load of old shows.
		screenAnswers("com.google.android.gms.games.SELECT_SNAPSHOT", Activity.RESULT_OK, existing);
		assertEquals(0, code(6));
		saves.createSaveWithUi("new", "Save", 5, true, "", 1, 0, "none".getBytes(), 7);
		// A result with neither a new slot nor a picked save ends with code 1.
		screenAnswers("com.google.android.gms.games.SELECT_SNAPSHOT", Activity.RESULT_OK, new Intent());
		assertEquals(1, code(7));

		saves.loadSave("new", 8);
		saves.loadSave("old", 9);
		assertArrayEquals("fresh".getBytes(), ((CloudSaveInterface.SaveInfo) answer(8)).m_Data);
		assertArrayEquals("over".getBytes(), ((CloudSaveInterface.SaveInfo) answer(9)).m_Data);
	}
}
