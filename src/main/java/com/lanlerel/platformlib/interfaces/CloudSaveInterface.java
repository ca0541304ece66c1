/*
 * Declares the cloud save calls, each of which reports back through its callback id, and the plain
 * data holders passed with the results. A conflict carries two versions of the data, and
 * resolveConflict chooses between them by conflict id and index.
 */
package com.lanlerel.platformlib.interfaces;

/**
 * Saved games kept by the online service, with conflicts between versions left to the caller.
 */
public interface CloudSaveInterface
{
	public static class SaveInfo
	{
		public String m_Id;
		public String m_Description;
		public long   m_PlayTime;
		public long   m_ProgressValue;
		public long   m_LastModifiedTimestamp;
		public byte[] m_Data;
	}

	/**
	 * Holds both competing versions with their timestamps, so the caller can compare them before
	 * choosing an index.
	 */
	public static class SaveConflictInfo
	{
		public String m_ConflictId;
		public long   m_ConflictingDataTimestamp;
		public byte[] m_ConflictingData;
		public long   m_ServerDataTimestamp;
		public byte[] m_ServerData;
	}

	void getSaves(boolean iForceReload, int iCallbackId);

	void loadSave(String iId, int iCallbackId);

	void loadSaveWithUi(String iTitle, int iMaxSnapsToShow, boolean iAllowDelete, int iCallbackId);

	void createSave(String iId, String iDescription, long iPlayTime, long iProgressValue, byte[] iData, boolean iAutoResolveConflicts, int iCallbackId);

	void createSaveWithUi(String iId, String iTitle, int iMaxSnapsToShow, boolean iAllowDelete, String iDescription, long iPlayTime, long iProgressValue, byte[] iData, int iCallbackId);

	void deleteSave(String iId, int iCallbackId);

	void resolveConflict(String iConflictId, int iUseDataAtIndex, int iCallbackId);
}
