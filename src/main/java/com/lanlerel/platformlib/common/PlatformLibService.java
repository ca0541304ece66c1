/*
 * Base class for services plugged into PlatformLibActivity: it defines shared status codes, holds
 * the owning activity set by registerService, and gives empty lifecycle hooks for subclasses to
 * override.
 */
package com.lanlerel.platformlib.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class PlatformLibService
{
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_CANCELLED = 3;
    /**
     * Service-specific codes start here, as RESULT_ALREADY_RUNNING does.
     */
    public static final int RESULT_FIRST_CUSTOM = 4;

    /**
     * Null until addService registers the service with its activity.
     */
    protected PlatformLibActivity m_Activity;

    public abstract String getInterfaceName();

    public void registerService(PlatformLibActivity iActivity)
    {
        m_Activity = iActivity;
    }

    public void onPreCreate(Bundle iSavedInstanceState)
    {
    }

    public void onCreate(Bundle iSavedInstanceState)
    {
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onRestart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
    }

    public void onConfigurationChanged(Configuration iNewConfig)
    {
    }

    public void onNewIntent(Intent iIntent)
    {
    }

    public boolean onKeyDown(int iKeyCode, KeyEvent iEvent)
    {
        // By default a service does not claim the key, so the activity may still handle it.
        return false;
    }

    public void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
    {
    }
}
