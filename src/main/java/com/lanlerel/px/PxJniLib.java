/*
 * Static bridge between Java and the native jnilib library. The static block loads the library the
 * first time the class is used. setActivity and setContext store the host for the Java-side
 * helpers, and the native declarations carry lifecycle, input, sensor and surface events into
 * native code. The storage helpers turn app-specific directories into absolute path strings and
 * use "" when none is available.
 */
package com.lanlerel.px;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.Surface;

import java.io.File;

public class PxJniLib
{
    static 
    {
        // Loading here ensures the library is in place before any native method of this class is
        // called.
        System.loadLibrary("jnilib");
        m_activity = null;
        m_context  = null;
    }
  
    private static Activity m_activity;
    private static Context  m_context;
    
    /**
     * Takes the context as an argument, so it works before setContext has been called; it returns
     * "" when external storage is not mounted or has no directory.
     */
    public static String getExternalStoragePath(Context context)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            String path = "";
            File dir = context.getExternalFilesDir(null);
            if (dir != null)
            {
                path = dir.getAbsolutePath();
            }
            return path;
        }
        else
        {
            return "";
        }
    }
    
    public static void setActivity(Activity aActivity)
    {
        // Set from ActivityBase.onCreate before activity_create, and not cleared on destroy.
        m_activity = aActivity;
    }
    
    public static Activity getActivity()
    {
        return m_activity;
    }

    public static void setContext(Context aContext)
    {
        m_context = aContext;
    }
    
    public static Context getContext()
    {
        return m_context;
    }

    public static String getExternalStoragePath()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            String path = "";
            // Uses the stored context, so setContext must come first; otherwise this throws
            // NullPointerException whenever the media is mounted.
            File dir = m_context.getExternalFilesDir(null);
            if (dir != null)
            {
                path = dir.getAbsolutePath();
            }
            return path;
        }
        else
        {
            return "";
        }
    }
    
    public static String getInternalStoragePath()
    {
        String path = "";
        // Also relies on setContext having been called, and this path is used regardless of mount
        // state.
        File dir = m_context.getFilesDir();
        if (dir != null)
        {
            path = dir.getAbsolutePath();
        }
        return path;
    }
    
    public static long getInternalStorageFreeSpace()
    {
        StatFs stat         = new StatFs(getInternalStoragePath());
        // Counts only blocks available to the app, widened to long before the multiply, so
        // 1,000,000 blocks of 4096 bytes (over 2^31 bytes) do not overflow.
        long   blockCount   = stat.getAvailableBlocks();
        long   blockSize    = stat.getBlockSize();
        // The result is in KiB. For example, 1000 blocks of 4096 bytes gives 4000.
        long   spaceInKiB   = ((blockCount * blockSize) / 1024);
        return spaceInKiB;
    }
    
    /**
     * Each of these is implemented in jnilib and needs the library loaded, which the static block
     * ensures.
     */
    public static native void initialize();
    public static native void shutdown();
    public static native void onResume();
    public static native void onPause();
    public static native void orientation(int iOrientation);
    public static native void touchAdd(int   iId, float iX, float iY, float iZ);
    public static native void touchRemoveAll();
    public static native void touchLock();
    public static native void touchUnlock();
    public static native boolean onMotion(int   iAction, 
                                          float iX,       float iY, 
                                          float iAxisX,   float iAxisY,
                                          float iDev1,    float iDev2, 
                                          float iDev3,    float iDev4, 
                                          float iOrientX, float iOrientY, 
                                          float iDeltaX,  float iDeltaY);
    public static native boolean onKeyUp(int iKeyCode);
    public static native boolean onKeyDown(int iKeyCode);
    /**
     * Receives the gamepad flag and name after each device-list scan in ActivityBase.
     */
    public static native void setGamepadAvailable(boolean iAvailable, String iName);

    /**
     * Called from ActivityBase.onCreate after the static activity and context are set.
     */
    public static native void activity_create(Activity aActivity, AssetManager aAssetManager);
    /**
     * Receives the native GVR context handle as a long, taken from the GvrLayout's GvrApi.
     */
    public static native void activity_setNativeGoogleVrContext(long c);
    /**
     * ActivityBase checks this after activity_create to decide whether to build the GVR layout.
     */
    public static native boolean activity_isGoogleVr();

    /**
     * Receives axes that ActivityBase has already remapped to the device's natural orientation.
     */
    public static native void accelerometer(float iX, float iY, float iZ);
    public static native void surfaceCreated(Surface iSurface);
    public static native void surfaceDestroyed(Surface iSurface);
    public static native void surfaceChanged(Surface iSurface, int iFormat, int iWidth, int iHeight);
}
