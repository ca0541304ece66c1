/*
 * Answers app-level queries from native code through the activity inherited from
 * PlatformLibService: name, package, version, pause time, and relaunching the game.
 * Package-manager lookups swallow any exception and return a fallback value instead.
 */
package com.lanlerel.platformlib.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.AppInterface;

public class AppService extends PlatformLibService implements AppInterface 
{

	@Override
	public String getInterfaceName() 
	{
		return FileUtils.getFileExtension(AppInterface.class.getName());
	}

	@Override
	public String getApplicationName() 
	{
		// The empty string is returned if the label lookup throws.
		String lResult = "";
		
		try  
		{
			ApplicationInfo lAppInfo = m_Activity.getPackageManager().getApplicationInfo(m_Activity.getPackageName(), 0);			
			// The label is a CharSequence; a failed cast is caught like any other error and leaves
			// the result empty.
			lResult = (String) m_Activity.getPackageManager().getApplicationLabel(lAppInfo);
		}
		catch (Exception e) 
		{
		}
		
		return lResult;
	}

	@Override
	public String getPackageName() 
	{		
		return m_Activity.getPackageName();
	}
	
	@Override
	public String getVersionString() 
	{
		String lResult = "";
		
		try 
		{			
			lResult = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionName;
		} 
		catch (Exception e) 
		{

		}
		
		return lResult;
	}

	@Override
	public int getVersionCode() 
	{		
		// -1 marks a failed lookup, because the exception from the package info call is swallowed.
		int lResult = -1;
		
		try 
		{			
			lResult = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
		} 
		catch (Exception e) 
		{

		}
		
		return lResult;
	}
	
	@Override
	public boolean isAmazonBuild()
	{
		return m_Activity.isAmazonBuild();
	}
	
	@Override
	public void restartGame()
	{		
		try 
		{
			// Get the game activity
			ApplicationInfo lAppInfo = m_Activity.getPackageManager().getApplicationInfo(m_Activity.getPackageName(), PackageManager.GET_META_DATA);
			// The activity to relaunch is named by the "GameActivity" meta-data entry; if it is
			// absent, the restart is skipped.
			String lActivityName = lAppInfo.metaData.getString("GameActivity");
			
			// Restart the activity after half a second
			Intent mStartActivity = new Intent().setClassName(m_Activity, lActivityName);		     
	        // Fixed request code; with FLAG_CANCEL_CURRENT, a pending restart made with the same
	        // code is replaced rather than stacked.
	        int mPendingIntentId = 123456;		    
	        PendingIntent mPendingIntent = PendingIntent.getActivity(m_Activity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);		    
	        AlarmManager mgr = (AlarmManager)m_Activity.getSystemService(Context.ALARM_SERVICE);		    
	        // The alarm is held by the system, so it still fires after this process is killed
	        // below; RTC means the trigger time is wall-clock milliseconds.
	        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
	        
	        // Kill the current process to free the resources
	        android.os.Process.killProcess(android.os.Process.myPid());
		} 
		catch (Exception lException) 
		{
			
		}
	}

	@Override
	public int getTimeElapsedInPause() 
	{
		return m_Activity.getTimeElapsedInPause();
	}
}
