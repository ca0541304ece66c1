package com.lanlerel.googleplayservices;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.CloudSaveInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GooglePlayCloudSaveService extends PlatformLibService implements CloudSaveInterface
{
	private static final String TAG = "GooglePlayCsService";

	// Request and errors
	private static final int REQUEST_CODE_LOAD_WITH_UI = RequestCodeGenerator.getId();
	private static final int REQUEST_CODE_SAVE_WITH_UI = RequestCodeGenerator.getId();
	private static final int REQUEST_CODE_OPEN_SNAPSHOT_RESOLUTION = RequestCodeGenerator.getId();
	private static final int CONFLICT_VERSION_CONFLICTED = 0;
	private static final int CONFLICT_VERSION_SERVER = 1;
	private static final int RESULT_CONFLICT = 4;
	private static final int RESULT_NOT_FOUND = 5;

	// Interface to online service
	private GooglePlayOnlineService m_Online;
	private int m_LoadWithUiCallback = -1;
	private int m_SaveWithUiCallback = -1;
	private SaveInfo m_SaveWithUiSave = null;
	// Background tasks add conflicts while resolveConflict reads and removes them on the
	// caller's thread.
	private List<PendingConflict> m_PendingConflicts = Collections.synchronizedList(new ArrayList<>());
	private int m_ImageId;

	public GooglePlayCloudSaveService()
	{
		m_ImageId = -1;
	}

	public GooglePlayCloudSaveService(int iImageId)
	{
		m_ImageId = iImageId;
	}

	// Inherited methods from PlatformLibService

	@Override
	public String getInterfaceName()
	{
		return FileUtils.getFileExtension(CloudSaveInterface.class.getName());
	}

	@Override
	public void registerService(PlatformLibActivity iActivity)
	{
		super.registerService(iActivity);

		// Get online service from activity
		Object service= m_Activity.getInterface("OnlineInterface");
		// Without the online service m_Online stays null, and every later call fails with an
		// exception, reported as code 2 or thrown from the UI methods.
		if (service instanceof GooglePlayOnlineService)
		{
			m_Online = (GooglePlayOnlineService)service;
			m_Online.addGoogleApi(Drive.API);
			m_Online.addGoogleScope(Drive.SCOPE_APPFOLDER);
			m_Online.addGoogleScope(Games.SCOPE_GAMES);
		}
		else
			Log.d(TAG, "GooglePlayCloudSaveService requires GooglePlayOnlineService to function!");
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
	{
		super.onActivityResult(iRequestCode, iResultCode, iData);

		if (iRequestCode == REQUEST_CODE_LOAD_WITH_UI)
		{
			// Only perform callback once
			int cb = m_LoadWithUiCallback;
			m_LoadWithUiCallback = -1;

			if (iData == null)
			{
				// Result codes used throughout: 0 success, 1 failure or cancelled, 2 exception or
				// no data, RESULT_CONFLICT and RESULT_NOT_FOUND as declared above.
				Native.onCallback(cb, 2, null);
			}

			else if (iData.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA))
			{
				// Load a snapshot.
				SnapshotMetadata snapshotMetadata = iData.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);

				// Perform a load on the seleced snapshot using normal api
				loadSave(snapshotMetadata.getUniqueName(), cb);
			}
			else
			{
				Native.onCallback(cb, 1, null);
			}
		}

		else if (iRequestCode == REQUEST_CODE_SAVE_WITH_UI)
		{
			// Grab state and reset class level callback/save data
			int cb = m_SaveWithUiCallback;
			// The pending save is taken and both fields cleared before any branch, so a later
			// createSaveWithUi is not blocked by a stale request.
			SaveInfo save = m_SaveWithUiSave;
			m_SaveWithUiCallback = -1;
			m_SaveWithUiSave = null;

			// No data?
			if (iData == null)
			{
				Native.onCallback(cb, 2, null);
			}

			// New snapshot?
			else if (iData.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW))
			{
				// Create new save
				createSave(save.m_Id, save.m_Description, save.m_PlayTime, save.m_ProgressValue, save.m_Data,  false, cb);
			}

			else if (iData.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA))
			{
				// Load a snapshot.
				SnapshotMetadata snapshotMetadata = iData.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);

				// Create new save
				createSave(snapshotMetadata.getUniqueName(), save.m_Description, save.m_PlayTime, save.m_ProgressValue, save.m_Data,  false, cb);
			}
			else
			{
				Native.onCallback(cb, 1, null);
			}
		}
	}

	// Implemented methods of CloudSaveInterface

	@Override
	public void getSaves(final boolean iForceReload, final int iCallbackId)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... iParams)
			{
				try
				{
					// Load snapshots.
					Snapshots.LoadSnapshotsResult result = Games.Snapshots.load(m_Online.getClient(), iForceReload).await();

					// Check operation success.
					if (result.getStatus().isSuccess())
					{
						// Loop through saves
						SaveInfo[] saves = new SaveInfo[result.getSnapshots().getCount()];
						for (int i = 0; i < saves.length; ++i)
						{
							// Grab data
							SnapshotMetadata snap = result.getSnapshots().get(i);
							SaveInfo save = new SaveInfo();
							save.m_Id = snap.getUniqueName();
							save.m_Description = snap.getDescription();
							save.m_PlayTime = snap.getPlayedTime() / 1000;
							save.m_ProgressValue = snap.getProgressValue();
							save.m_LastModifiedTimestamp = snap.getLastModifiedTimestamp() / 1000;
							saves[i] = save;
						}
						result.getSnapshots().close();

						// Return the saves
						Native.onCallback(iCallbackId, 0, saves);
					}
					else
					{
						Native.onCallback(iCallbackId, 1, null);
					}
				}
				catch (Exception e)
				{
					Log.d(TAG, "getSaves with exception: " + e);
					Native.onCallback(iCallbackId, 2, null);
				}
				return null;
			}
		};
		// Every task runs await() inside doInBackground, so the calling thread never blocks; all
		// callbacks fire from the background thread.
		task.execute();
	}

	@Override
	public void loadSave(final String iId, final int iCallbackId)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... iParams)
			{
				try
				{
					// Open the saved game using its name
					Snapshots.OpenSnapshotResult result = Games.Snapshots.open(m_Online.getClient(), iId, false).await();

					// Check operation success.
					if (result.getStatus().isSuccess())
					{
						Log.d(TAG, "loadSave success");

						// Read saved game, task must be complete to do this.
						SaveInfo save = new SaveInfo();
						SnapshotMetadata meta = result.getSnapshot().getMetadata();
						save.m_Id = meta.getUniqueName();
						save.m_Description = meta.getDescription();
						save.m_PlayTime = meta.getPlayedTime() / 1000;
						save.m_ProgressValue = meta.getProgressValue();
						save.m_LastModifiedTimestamp = meta.getLastModifiedTimestamp() / 1000;
						save.m_Data = result.getSnapshot().getSnapshotContents().readFully();
						// Nothing is written back, so the opened snapshot is discarded and closed.
						Games.Snapshots.discardAndClose(m_Online.getClient(), result.getSnapshot());

						// Return result
						Native.onCallback(iCallbackId, 0, save);
						return null;
					}

					// Handle failures
					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND)
					{
						Log.d(TAG, "loadSave failed: snapshot not found");
						Native.onCallback(iCallbackId, RESULT_NOT_FOUND, null);
						return null;
					}

					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
					{
						Log.d(TAG, "loadSave failed: snapshot conflicted: " + result.getConflictId());
						handleConflict(result, iCallbackId);
						return null;
					}

					Log.d(TAG, "loadSave failed: error: " + result.getStatus());
					// Generic failures pass the service status code as the payload so the native
					// side can tell them apart.
					Native.onCallback(iCallbackId, 1, result.getStatus().getStatusCode());
				}
				catch (Exception e)
				{
					Log.d(TAG, "loadSave failed with exception: " + e);
					Native.onCallback(iCallbackId, 2, null);
				}
				return null;
			}
		};
		task.execute();
	}

	@Override
	public void loadSaveWithUi(final String iTitle, final int iMaxSnapsToShow, final boolean iAllowDelete, final int iCallbackId)
	{
		// Only one UI load may be pending at a time; a second request fails at once with code 1
		// and the first keeps its callback.
		if (m_LoadWithUiCallback != -1)
			Native.onCallback(iCallbackId, 1, null);
		else
		{
			try
			{
				// Store callback for ui to call
				m_LoadWithUiCallback = iCallbackId;

				// Display the appropriate save display ui depending on save/load
				Intent intent = Games.Snapshots.getSelectSnapshotIntent(m_Online.getClient(), iTitle, false, iAllowDelete, iMaxSnapsToShow);
				m_Activity.startActivityForResult(intent, REQUEST_CODE_LOAD_WITH_UI);
			}
			catch (Exception e)
			{
				Log.d(TAG, "loadSaveWithUi with exception: " + e);
				m_LoadWithUiCallback = -1;
				Native.onCallback(iCallbackId, 2, null);
			}
		}
	}

	@Override
	public void createSave(final String iId, final String iDescription, final long iPlayTime, final long iProgressValue, final byte[] iData, final boolean iAutoResolveConflicts, final int iCallbackId)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... iParams)
			{
				try
				{
					// Open save, creating it if it doesn't exist (the most recently modified wins when auto resolving)
					Snapshots.OpenSnapshotResult result = Games.Snapshots.open(m_Online.getClient(), iId, true,
							iAutoResolveConflicts ? Snapshots.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED : Snapshots.RESOLUTION_POLICY_MANUAL).await();
					if (result.getStatus().isSuccess())
					{
						Log.d(TAG, "createSave snap open");

						// Create the changed metadata
						Snapshot snap = result.getSnapshot();
						// Play time arrives in seconds and the metadata expects milliseconds, e.g.
						// 90 becomes 90000; loads divide play time and timestamps by 1000 again.
						SnapshotMetadataChange.Builder metaChange = new SnapshotMetadataChange.Builder().setPlayedTimeMillis(iPlayTime * 1000);
						// Zero or negative progress and an empty description are left out of the
						// change, so the stored values keep what they were; a null description
						// would throw and report code 2.
						if (iProgressValue > 0)
							metaChange.setProgressValue(iProgressValue);
						if (iDescription.length() > 0)
							metaChange.setDescription(iDescription);
						if (m_ImageId != -1)
							metaChange.setCoverImage(((BitmapDrawable)ContextCompat.getDrawable(m_Activity, m_ImageId)).getBitmap());

						// Write our own raw data to the contents
						SnapshotContents content = snap.getSnapshotContents();
						content.writeBytes(iData);

						// Commit the data.
						Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(m_Online.getClient(), snap, metaChange.build()).await();
						if (commitResult.getStatus().isSuccess())
						{
							Log.d(TAG, "createSave commit success");
							Native.onCallback(iCallbackId, 0, null);
						}
						else
						{
							Log.d(TAG, "createSave commit failed: " + commitResult.getStatus().getStatusMessage());
							Native.onCallback(iCallbackId, 1, commitResult.getStatus().getStatusCode());
						}
					}
					else if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
					{
						Log.d(TAG, "createSave failed: snapshot conflicted: " + result.getConflictId());
						handleConflict(result, iCallbackId);
					}
					else
					{
						Log.d(TAG, "createSave open failed: " + result.getStatus().getStatusMessage());
						Native.onCallback(iCallbackId, 1, result.getStatus().getStatusCode());
					}
				}
				catch (Exception e)
				{
					Log.d(TAG, "createSave failed with exception: " + e);
					Native.onCallback(iCallbackId, 2, null);
				}
				return null;
			}
		};
		task.execute();
	}

	@Override
	public void createSaveWithUi(String iId, final String iTitle, final int iMaxSnapsToShow, final boolean iAllowDelete, final String iDescription, final long iPlayTime, final long iProgressValue, final byte[] iData, final int iCallbackId)
	{
		// Only one UI save may be pending; the stored SaveInfo stays in place until
		// onActivityResult consumes it, or is cleared when the screen fails to start.
		if (m_SaveWithUiCallback != -1)
			Native.onCallback(iCallbackId, 1, null);
		else
		{
			try
			{
				// Store data
				m_SaveWithUiSave = new SaveInfo();
				m_SaveWithUiSave.m_Id = iId;
				m_SaveWithUiSave.m_Description = iDescription;
				m_SaveWithUiSave.m_PlayTime = iPlayTime;
				m_SaveWithUiSave.m_ProgressValue = iProgressValue;
				m_SaveWithUiSave.m_Data = iData;

				// Store callback for ui to call
				m_SaveWithUiCallback = iCallbackId;

				// Display the appropriate save display ui depending on save/load
				Intent intent = Games.Snapshots.getSelectSnapshotIntent(m_Online.getClient(), iTitle, true, iAllowDelete, iMaxSnapsToShow);
				m_Activity.startActivityForResult(intent, REQUEST_CODE_SAVE_WITH_UI);
			}
			catch (Exception e)
			{
				Log.d(TAG, "createSaveWithUi failed with exception: " + e);
				m_SaveWithUiCallback = -1;
				m_SaveWithUiSave = null;
				Native.onCallback(iCallbackId, 2, null);
			}
		}
	}

	@Override
	public void deleteSave(final String iId, final int iCallbackId)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... iParams)
			{
				try
				{
					// First grab all the snaps we have so we can get the one we want to delete
					Snapshots.LoadSnapshotsResult result = Games.Snapshots.load(m_Online.getClient(), false).await();
					if (result.getStatus().isSuccess())
					{
						// Find and attempt to delete the one we want to delete
						for (SnapshotMetadata snap : result.getSnapshots())
						{
							// The match is against the unique name that getSaves returns as m_Id.
							if (snap.getUniqueName().equals(iId))
							{
								// We found it, attempt to delete it
								Snapshots.DeleteSnapshotResult deleteResult = Games.Snapshots.delete(m_Online.getClient(), snap).await();
								result.getSnapshots().close();
								if (deleteResult.getStatus().isSuccess())
									Native.onCallback(iCallbackId, 0, null);
								else
									Native.onCallback(iCallbackId, 1, deleteResult.getStatus().getStatusCode());
								// Only the first matching snapshot is deleted; the loop ends as
								// soon as one is found.
								return null;
							}
						}

						// Not found
						result.getSnapshots().close();
						Native.onCallback(iCallbackId, RESULT_NOT_FOUND, null);
					}
					else
						Native.onCallback(iCallbackId, 1, result.getStatus().getStatusCode());
				}
				catch (Exception e)
				{
					Log.d(TAG, "deleteSave failed with exception: " + e);
					Native.onCallback(iCallbackId, 2, null);
				}
				return null;
			}
		};
		task.execute();
	}

	@Override
	public void resolveConflict(final String iConflictId, final int iUseDataAtIndex, final int iCallbackId)
	{
		// Check index
		if (iUseDataAtIndex < 0 || iUseDataAtIndex > 1)
		{
			Log.d(TAG, "resolveConflict failed: invalid data index");
			Native.onCallback(iCallbackId, 2, null);
		}

		else
		{
			// Loop through our list of pending conflicts to see if we know about it and grab appropriate data if we do
			for (int i = 0; i < m_PendingConflicts.size(); ++i)
			{
				final PendingConflict conflict = m_PendingConflicts.get(i);
				if (conflict.m_ConflictId.equals(iConflictId))
				{
					// Remove from pending conflicts
					m_PendingConflicts.remove(i);

					// Found conflict info
					Log.d(TAG, "resolveConflict pending conflict found: " + iConflictId);

					// Found the index, get the appropriate snapshot and attempt resolution of it
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
					{
						@Override
						protected Void doInBackground(Void... iParams)
						{
							try
							{
								// Grab selected snap data
								Snapshot selectedSnap = conflict.m_Snapshots[iUseDataAtIndex];

								// Resolve the conflict using the selected snapshot data we know about from conflict
								Snapshots.OpenSnapshotResult result = Games.Snapshots.resolveConflict(m_Online.getClient(), conflict.m_ConflictId, selectedSnap).await();
								if (result.getStatus().isSuccess())
								{
									Log.d(TAG, "resolveConflict conflict resolved");
									Native.onCallback(iCallbackId, 0, null);
								}
								else if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
								{
									// Conflict again
									Log.d(TAG, "resolveConflict failed: snapshot conflicted: " + result.getConflictId());
									handleConflict(result, iCallbackId);
								}
								else
								{
									// Error
									Log.d(TAG, "resolveConflict failed: " + result.getStatus().getStatusMessage());
									Native.onCallback(iCallbackId, 1, result.getStatus().getStatusCode());
								}
							}
							catch (Exception e)
							{
								Log.d(TAG, "resolveConflict failed with exception: " + e);
								Native.onCallback(iCallbackId, 2, null);
							}
							return null;
						}
					};
					task.execute();

					return;
				}
			}

			// Failed to find conflict in list of conflicts
			Log.d(TAG, "resolveConflict conflict not found: " + iConflictId);
			Native.onCallback(iCallbackId, RESULT_NOT_FOUND, null);
		}
	}

	// Internal methods

	void handleConflict(Snapshots.OpenSnapshotResult iResult, final int iCallbackId) throws IOException
	{
		// Cache this as we may need it if the user takes a while to resolve the issue
		PendingConflict conflict = new PendingConflict();
		conflict.m_ConflictId = iResult.getConflictId();
		// Index 0 holds the conflicting (local) snapshot and index 1 the server snapshot, matching
		// CONFLICT_VERSION_CONFLICTED and CONFLICT_VERSION_SERVER; resolveConflict indexes this
		// array with the caller's choice, so the order must not change.
		conflict.m_Snapshots[CONFLICT_VERSION_CONFLICTED] = iResult.getConflictingSnapshot();
		conflict.m_Snapshots[CONFLICT_VERSION_SERVER] = iResult.getSnapshot();
		m_PendingConflicts.add(conflict);

		// Convert to conflict info for the callback
		Snapshot conflictingSnap = iResult.getConflictingSnapshot();
		Snapshot serverSnap = iResult.getSnapshot();
		SaveConflictInfo conflictInfo = new SaveConflictInfo();
		conflictInfo.m_ConflictId = iResult.getConflictId();
		conflictInfo.m_ConflictingDataTimestamp = conflictingSnap.getMetadata().getLastModifiedTimestamp() / 1000;
		conflictInfo.m_ConflictingData = conflictingSnap.getSnapshotContents().readFully();
		conflictInfo.m_ServerDataTimestamp = serverSnap.getMetadata().getLastModifiedTimestamp() / 1000;
		conflictInfo.m_ServerData = serverSnap.getSnapshotContents().readFully();
		// Both versions are read fully before the callback, so the native side gets the raw bytes
		// of each; timestamps are converted from milliseconds to seconds, e.g. 1500000000123
		// becomes 1500000000.
		Native.onCallback(iCallbackId, RESULT_CONFLICT, conflictInfo);
	}

	// Internal classes

	class PendingConflict
	{
		public String m_ConflictId;
		@SuppressWarnings("MismatchedReadAndWriteOfArray")
		private Snapshot[] m_Snapshots = new Snapshot[2];
	}
}
