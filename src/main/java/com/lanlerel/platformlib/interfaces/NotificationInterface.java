/*
 * Declares the local and push notification calls. setCallbacks gives the ids under which the push
 * token and received notifications are reported, and the cache is loaded and saved as CacheEntry
 * arrays.
 */
package com.lanlerel.platformlib.interfaces;

import com.lanlerel.platformlib.common.notification.CacheEntry;

/**
 * Local and push notifications.
 */
public interface NotificationInterface
{
	void setCallbacks(int iTokenCallbackId, int iNotificationCallbackId);

	void create(int iId, String iTitle, String iMessage, int iDelayInSeconds);

	void cancel(int iId);

	void cancelAll();

	void setBadgeNumber(int iNumber);

	void setEnabled(boolean iEnabled);

	String getStartedFromId();

	CacheEntry[] loadCache();

	void saveCache(CacheEntry[] iEntries);
}
