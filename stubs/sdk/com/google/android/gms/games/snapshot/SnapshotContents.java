// Stand-in for Google Play Games' SnapshotContents (outside SDK): a saved game's bytes.
package com.google.android.gms.games.snapshot;

public class SnapshotContents
{
	private byte[] m_Bytes;

	SnapshotContents(byte[] bytes)
	{
		m_Bytes = bytes.clone();
	}

	/**
	 * Play Games declares IOException on this read, so callers need a catch that this stub does
	 * not force.
	 */
	public byte[] readFully()
	{
		return m_Bytes.clone();
	}

	public boolean writeBytes(byte[] content)
	{
		m_Bytes = content.clone();
		return true;
	}
}
