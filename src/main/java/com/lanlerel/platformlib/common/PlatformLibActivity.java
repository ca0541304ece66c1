/*
 * Activity that keeps a registry of PlatformLibService objects keyed by interface name and
 * forwards its lifecycle, configuration, intent, activity-result and key callbacks to every
 * registered service. The constructor initializes the Java bridge with this activity and registers
 * the default services, each of which gets the activity through registerService. getInterface lets
 * callers look a service up by name. The activity also measures how long it stayed paused between
 * onPause and onResume.
 */
package com.lanlerel.platformlib.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.common.services.AppService;
import com.lanlerel.platformlib.common.services.DefaultVirtualKeyboardService;
import com.lanlerel.platformlib.common.services.DeviceInfoService;
import com.lanlerel.platformlib.common.services.FileDownloaderService;
import com.lanlerel.platformlib.common.services.MessageBoxService;
import com.lanlerel.platformlib.common.services.NetworkService;
import com.lanlerel.platformlib.common.services.StorageInfoService;
import com.lanlerel.px.ActivityBase;

import java.util.HashMap;
import java.util.Map;

public class PlatformLibActivity extends ActivityBase
{
    private static final String TAG = "PlatformLibActivity";

    /**
     * A HashMap, so services are notified in no fixed order.
     */
    private Map<String, PlatformLibService> m_Services = new HashMap<String, PlatformLibService>();
    private boolean m_IsAmazonBuild;
    /**
     * Holds the pause timestamp in milliseconds while paused, and the paused duration after
     * onResume.
     */
    private long m_TimeElapsedInPause;

    public PlatformLibActivity()
    {
        Java.init(this);
        // A subclass that calls addService with one of these interface names after this
        // constructor replaces the default.
        addService(new AppService());
        addService(new DeviceInfoService());
        addService(new FileDownloaderService());
        addService(new MessageBoxService());
        addService(new StorageInfoService());
        addService(new DefaultVirtualKeyboardService());
        addService(new NetworkService());
    }

    public static long getCurrentTimeInMilliSeconds()
    {
        return System.currentTimeMillis();
    }

    public int getTimeElapsedInPause()
    {
        // Integer division truncates: 15,500 ms paused reads as 15 seconds.
        return (int) (m_TimeElapsedInPause / 1000);
    }

    public Object getInterface(String iInterfaceName)
    {
        PlatformLibService service = m_Services.get(iInterfaceName);
        if (service == null)
        {
            Log.d(TAG, String.format("Interface %s not found", iInterfaceName));
        }
        // Null when no service is registered under that name.
        return service;
    }

    protected void addService(PlatformLibService iService)
    {
        String interfaceName = iService.getInterfaceName();
        PlatformLibService service = m_Services.get(interfaceName);
        if (service != null)
        {
            Log.d(TAG, String.format("Overriding existing service (%s): %s with %s", interfaceName, service.getClass(), iService.getClass()));
        }
        // A later service under the same name replaces the earlier one, which then gets no more
        // callbacks.
        m_Services.put(interfaceName, iService);
        iService.registerService(this);
    }

    @Override
    protected void onCreate(Bundle iSavedInstanceState)
    {
        // Notify the services before the activity itself is created.
        for (PlatformLibService service : m_Services.values())
        {
            // Services get onPreCreate before the base activity is created and onCreate after it.
            service.onPreCreate(iSavedInstanceState);
        }

        super.onCreate(iSavedInstanceState);

        // Seeds the timer so the first onResume measures the time since creation.
        m_TimeElapsedInPause = getCurrentTimeInMilliSeconds();
        for (PlatformLibService service : m_Services.values())
        {
            service.onCreate(iSavedInstanceState);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (PlatformLibService service : m_Services.values())
        {
            service.onStart();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (PlatformLibService service : m_Services.values())
        {
            service.onStop();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        for (PlatformLibService service : m_Services.values())
        {
            service.onRestart();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paused at 10,000 ms and resumed at 25,500 ms gives 15,500.
        m_TimeElapsedInPause = getCurrentTimeInMilliSeconds() - m_TimeElapsedInPause;
        for (PlatformLibService service : m_Services.values())
        {
            service.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_TimeElapsedInPause = getCurrentTimeInMilliSeconds();
        for (PlatformLibService service : m_Services.values())
        {
            service.onPause();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Reset so getTimeElapsedInPause reads 0 after destruction.
        m_TimeElapsedInPause = 0;
        for (PlatformLibService service : m_Services.values())
        {
            service.onDestroy();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Memory warnings are only logged, not passed on to services.
        Log.d(TAG, "Memory warning");
    }

    @Override
    public void onTrimMemory(int iLevel)
    {
        super.onTrimMemory(iLevel);
        Log.d(TAG, "Memory warning level: " + iLevel);
    }

    @Override
    public void onConfigurationChanged(Configuration iNewConfig)
    {
        super.onConfigurationChanged(iNewConfig);
        for (PlatformLibService service : m_Services.values())
        {
            service.onConfigurationChanged(iNewConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent iIntent)
    {
        super.onNewIntent(iIntent);
        for (PlatformLibService service : m_Services.values())
        {
            service.onNewIntent(iIntent);
        }
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
    {
        for (PlatformLibService service : m_Services.values())
        {
            // Every service sees every result and has to filter by its own request code.
            service.onActivityResult(iRequestCode, iResultCode, iData);
        }

        super.onActivityResult(iRequestCode, iResultCode, iData);
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent iEvent)
    {
        boolean handled = false;
        for (PlatformLibService service : m_Services.values())
        {
            // Every service gets the key, even after another one has handled it.
            if (service.onKeyDown(iKeyCode, iEvent))
            {
                handled = true;
            }
        }
        // The base class handles the key only when no service did.
        return handled || super.onKeyDown(iKeyCode, iEvent);
    }

    public void setAmazonBuild()
    {
        m_IsAmazonBuild = true;
    }

    public boolean isAmazonBuild()
    {
        return m_IsAmazonBuild;
    }
}
