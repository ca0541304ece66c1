// Stand-in for Google Play Games' SnapshotMetadata (outside SDK): what a saved game says of itself.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class has no CREATOR field, so a parcelled copy cannot be read back, unlike Play Games'
 * metadata.
 */
public class SnapshotMetadata implements Parcelable
{
	final String m_UniqueName;
	final String m_SnapshotId;
	final String m_Description;
	final long m_PlayedTime;
	final long m_ProgressValue;
	final long m_LastModifiedTimestamp;

	SnapshotMetadata(String uniqueName, String snapshotId, String description, long playedTime, long progressValue, long lastModifiedTimestamp)
	{
		m_UniqueName = uniqueName;
		m_SnapshotId = snapshotId;
		m_Description = description;
		m_PlayedTime = playedTime;
		m_ProgressValue = progressValue;
		m_LastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName()
	{
		return m_UniqueName;
	}

	public String getSnapshotId()
	{
		return m_SnapshotId;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public long getPlayedTime()
	{
		return m_PlayedTime;
	}

	public long getProgressValue()
	{
		return m_ProgressValue;
	}

	public long getLastModifiedTimestamp()
	{
		return m_LastModifiedTimestamp;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_UniqueName);
		dest.writeString(m_SnapshotId);
		dest.writeString(m_Description);
		dest.writeLong(m_PlayedTime);
		dest.writeLong(m_ProgressValue);
		dest.writeLong(m_LastModifiedTimestamp);
	}
}
