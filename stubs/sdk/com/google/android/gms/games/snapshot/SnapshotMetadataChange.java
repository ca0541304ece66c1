// Stand-in for Google Play Games' SnapshotMetadataChange (outside SDK): what a commit changes; a
// value left unset keeps the stored one.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange
{
	public static class Builder
	{
		private final SnapshotMetadataChange m_Change = new SnapshotMetadataChange();

		public Builder setPlayedTimeMillis(long playedTimeMillis)
		{
			m_Change.m_PlayedTimeMillis = playedTimeMillis;
			return this;
		}

		public Builder setProgressValue(long progressValue)
		{
			m_Change.m_ProgressValue = progressValue;
			return this;
		}

		public Builder setDescription(String description)
		{
			m_Change.m_Description = description;
			return this;
		}

		/** The stand-in shows no saved game, so it keeps no cover. */
		public Builder setCoverImage(Bitmap coverImage)
		{
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return m_Change;
		}
	}

	Long m_PlayedTimeMillis;
	Long m_ProgressValue;
	String m_Description;

	/** The metadata after this change, modified now. */
	SnapshotMetadata applyTo(SnapshotMetadata metadata)
	{
		return new SnapshotMetadata(metadata.m_UniqueName, metadata.m_SnapshotId,
				m_Description != null ? m_Description : metadata.m_Description,
				m_PlayedTimeMillis != null ? m_PlayedTimeMillis : metadata.m_PlayedTime,
				m_ProgressValue != null ? m_ProgressValue : metadata.m_ProgressValue,
				System.currentTimeMillis());
	}
}
