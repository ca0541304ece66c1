// Stand-in for Google Play Games' Snapshot (outside SDK): one opened version of a saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata m_Metadata;
	private final SnapshotContents m_Contents;
	/** The stored version this one was opened from. */
	final int m_Version;

	Snapshot(SnapshotMetadata metadata, byte[] contents, int version)
	{
		m_Metadata = metadata;
		m_Contents = new SnapshotContents(contents);
		m_Version = version;
	}

	public SnapshotMetadata getMetadata()
	{
		return m_Metadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return m_Contents;
	}

	/** Another copy of this version, with its own contents. */
	Snapshot copy()
	{
		return new Snapshot(m_Metadata, m_Contents.readFully(), m_Version);
	}
}
