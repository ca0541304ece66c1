/*
 * Fetches the advertising ID info once, on a background thread started in onCreate. The getters
 * read the volatile result and fall back to defaults until it arrives or if fetching fails.
 */
package com.lanlerel.googleplayservices;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.AdInfoInterface;

public class GooglePlayAdInfoService extends PlatformLibService implements AdInfoInterface
{
	private static final String TAG = "GooglePlayAdInfoService";
	private volatile AdvertisingIdClient.Info  m_AdvertisingInfo;

	@Override
	public String getInterfaceName()
	{
		return FileUtils.getFileExtension(AdInfoInterface.class.getName());
	}

	@Override
	public void onCreate(Bundle iSavedInstanceState)
	{
		super.onCreate(iSavedInstanceState);

		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// getAdvertisingIdInfo blocks, hence the separate thread; the volatile field
					// makes the result visible to getter threads.
					m_AdvertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity);
					if (m_AdvertisingInfo != null) {
						Log.d(TAG, "Advertising info retrieved, your ADID is: " + m_AdvertisingInfo.getId());
					}
					else {
						Log.d(TAG, "Advertising info retrieval succeeded, but result was null!");
					}
				} catch (Exception e) {
					Log.d(TAG, "Advertising info retrieval failed");
				}
			}
		}).start();
	}

	@Override
	public boolean isLimitAdTrackingEnabled()
	{
		// Until info is available, limit ad tracking is reported as enabled and getAdId returns an
		// empty string.
		return m_AdvertisingInfo != null ? m_AdvertisingInfo.isLimitAdTrackingEnabled() : true;
	}

	@Override
	public String getAdId()
	{
		return m_AdvertisingInfo != null ? m_AdvertisingInfo.getId() : "";
	}
}
