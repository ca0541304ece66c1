// Stand-in for Google Play Games' Snapshots API (outside SDK), a game's server: each player's saved
// games by unique name, each with its own snapshot id. A commit from an older open than the stored
// version leaves a conflict that the next open reports (status 4004, both versions and a conflict
// id), unless opened with policy 3, where the most recently modified wins. The select screen is a
// plain intent.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Snapshots
{
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	public static final int RESOLUTION_POLICY_MANUAL = -1;
	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

	public static class LoadSnapshotsResult implements Result
	{
		private final SnapshotMetadataBuffer m_Snapshots;

		LoadSnapshotsResult(List<SnapshotMetadata> snapshots)
		{
			m_Snapshots = new SnapshotMetadataBuffer(snapshots);
		}

		@Override
		public Status getStatus()
		{
			return Status.SUCCESS;
		}

		public SnapshotMetadataBuffer getSnapshots()
		{
			return m_Snapshots;
		}
	}

	public static class OpenSnapshotResult implements Result
	{
		private final Status m_Status;
		private final Snapshot m_Snapshot;
		private final String m_ConflictId;
		private final Snapshot m_ConflictingSnapshot;

		OpenSnapshotResult(Status status, Snapshot snapshot, String conflictId, Snapshot conflictingSnapshot)
		{
			m_Status = status;
			m_Snapshot = snapshot;
			m_ConflictId = conflictId;
			m_ConflictingSnapshot = conflictingSnapshot;
		}

		@Override
		public Status getStatus()
		{
			return m_Status;
		}

		public Snapshot getSnapshot()
		{
			return m_Snapshot;
		}

		public String getConflictId()
		{
			return m_ConflictId;
		}

		public Snapshot getConflictingSnapshot()
		{
			return m_ConflictingSnapshot;
		}
	}

	public static class CommitSnapshotResult implements Result
	{
		private final Status m_Status;

		CommitSnapshotResult(Status status)
		{
			m_Status = status;
		}

		@Override
		public Status getStatus()
		{
			return m_Status;
		}
	}

	public static class DeleteSnapshotResult implements Result
	{
		private final Status m_Status;

		DeleteSnapshotResult(Status status)
		{
			m_Status = status;
		}

		@Override
		public Status getStatus()
		{
			return m_Status;
		}
	}

	/** A saved game on the server: its stored version and, after a stale commit, the conflicting one. */
	private static class Stored
	{
		Snapshot m_Current;
		Snapshot m_Conflicting;
		String m_ConflictId;
	}

	private static final Status NOT_FOUND = new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found");

	/** Player id, then unique name, then the saved game. */
	private final Map<String, Map<String, Stored>> m_Players = new HashMap<>();
	private int m_NextId = 1;

	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
	{
		client.getAccountName();
		return new Intent("com.google.android.gms.games.SELECT_SNAPSHOT").putExtra("title", title).putExtra("allow_add", allowAddButton)
				.putExtra("allow_delete", allowDelete).putExtra("max_snapshots", maxSnapshots);
	}

	public synchronized PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload)
	{
		List<SnapshotMetadata> snapshots = new ArrayList<>();
		for (Stored stored : saves(client).values())
		{
			snapshots.add(stored.m_Current.getMetadata());
		}
		return new PendingResult<>(new LoadSnapshotsResult(snapshots));
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound)
	{
		return open(client, fileName, createIfNotFound, -1);
	}

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound, int conflictPolicy)
	{
		Stored stored = saves(client).get(fileName);
		if (stored == null)
		{
			if (!createIfNotFound)
			{
				return new PendingResult<>(new OpenSnapshotResult(NOT_FOUND, null, null, null));
			}
			stored = new Stored();
			stored.m_Current = new Snapshot(new SnapshotMetadata(fileName, "snapshot-" + m_NextId++, "", 0, 0, System.currentTimeMillis()), new byte[0], 0);
			saves(client).put(fileName, stored);
		}
		if (stored.m_Conflicting != null)
		{
			// Every policy but 3 is handled as manual here, so policies such as longest playtime,
			// highest progress or last known good, which Play Games resolves by itself, still get
			// the conflict back.
			if (conflictPolicy != RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
			{
				return new PendingResult<>(new OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, "Snapshot conflict"),
						stored.m_Current.copy(), stored.m_ConflictId, stored.m_Conflicting.copy()));
			}
			if (stored.m_Conflicting.getMetadata().getLastModifiedTimestamp() >= stored.m_Current.getMetadata().getLastModifiedTimestamp())
			{
				store(stored, stored.m_Conflicting);
			}
			stored.m_Conflicting = null;
			stored.m_ConflictId = null;
		}
		return new PendingResult<>(new OpenSnapshotResult(Status.SUCCESS, stored.m_Current.copy(), null, null));
	}

	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange)
	{
		Stored stored = saves(client).get(snapshot.getMetadata().getUniqueName());
		if (stored == null)
		{
			return new PendingResult<>(new CommitSnapshotResult(NOT_FOUND));
		}
		Snapshot committed = new Snapshot(metadataChange.applyTo(snapshot.getMetadata()), snapshot.getSnapshotContents().readFully(), snapshot.m_Version);
		if (snapshot.m_Version == stored.m_Current.m_Version)
		{
			store(stored, committed);
		}
		else
		{
			stored.m_Conflicting = committed;
			stored.m_ConflictId = "conflict-" + m_NextId++;
		}
		return new PendingResult<>(new CommitSnapshotResult(Status.SUCCESS));
	}

	/** The opened copy is the caller's own: dropping it leaves the stored version as it was. */
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot)
	{
		client.getAccountName();
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		for (Stored stored : saves(client).values())
		{
			if (conflictId.equals(stored.m_ConflictId))
			{
				store(stored, snapshot);
				stored.m_Conflicting = null;
				stored.m_ConflictId = null;
				return new PendingResult<>(new OpenSnapshotResult(Status.SUCCESS, stored.m_Current.copy(), null, null));
			}
		}
		return new PendingResult<>(new OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, "Conflict not found"), null, null, null));
	}

	public synchronized PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata)
	{
		Stored removed = saves(client).remove(metadata.getUniqueName());
		return new PendingResult<>(new DeleteSnapshotResult(removed != null ? Status.SUCCESS : NOT_FOUND));
	}

	/** Makes the given version the stored one, as the next version. */
	private static void store(Stored stored, Snapshot snapshot)
	{
		stored.m_Current = new Snapshot(snapshot.getMetadata(), snapshot.getSnapshotContents().readFully(), stored.m_Current.m_Version + 1);
	}

	private Map<String, Stored> saves(GoogleApiClient client)
	{
		return m_Players.computeIfAbsent(Games.Players.getCurrentPlayerId(client), id -> new LinkedHashMap<>());
	}
}
