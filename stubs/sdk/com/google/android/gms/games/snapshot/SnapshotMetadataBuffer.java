// Stand-in for Google Play Games' SnapshotMetadataBuffer (outside SDK).
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class SnapshotMetadataBuffer extends AbstractDataBuffer<SnapshotMetadata>
{
	SnapshotMetadataBuffer(List<SnapshotMetadata> entries)
	{
		super(entries);
	}
}
