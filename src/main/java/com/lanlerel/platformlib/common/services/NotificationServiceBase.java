/*
 * Schedules local notifications through AlarmManager, shows incoming push messages in the status
 * bar, and hands the push token and arrival events to native code through callback ids. Push
 * handling runs in static methods that take a Context and share static state (token, callback ids,
 * enabled and foreground flags), so they work without an instance. Each pushed message is checked
 * against an id cache stored in the app's private files, and repeats are dropped. Icon ids are
 * written to shared preferences on every onCreate, and displayNotification reads them back from
 * there rather than from the instance.
 */
package com.lanlerel.platformlib.common.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.notification.CacheEntry;
import com.lanlerel.platformlib.common.notification.NotificationAlarmReceiver;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.NotificationInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public abstract class NotificationServiceBase extends PlatformLibService implements NotificationInterface
{
    /**
     * One fixed request code shared by the content intent of every displayed notification.
     */
    private static final int REQUEST_CODE_NOTIFICATION = RequestCodeGenerator.getId();
    protected static final String TAG = "NotificationService";

    /**
     * Null until an intent with extras arrives; an empty string when extras exist but carry no
     * notification id.
     */
    private String  m_StartedFromId;
    private static final String    NOTIF_BUNDLE_ID   = "pl_notif_id";

    // Token is cached here,
    // to pass it on once the callback id is set
    private static String  m_PushToken;
    /**
     * -1 means no callback is registered; native callbacks are skipped while either id is -1.
     */
    private static int     m_TokenCallbackId         = -1;
    private static int     m_NotificationCallbackId  = -1;

    /**
     * Static, so the last value set by any instance or by setEnabled applies to every incoming
     * push.
     */
    private static boolean m_Enabled;
    /**
     * Set by onResume and cleared by onPause; disposable pushes are dropped while it is true.
     */
    private static boolean m_IsInForeground;

    private IconResourceInfo m_IconResourceInfo;

    /**
     * Uses the same icon before and after Lollipop, and -1 as the color, which means no accent
     * color is set.
     */
    public NotificationServiceBase(int iIconResource)
    {
        m_IconResourceInfo = new IconResourceInfo(iIconResource, iIconResource, -1);
        m_Enabled = true;
    }

    public NotificationServiceBase(int iIconResource, int iLollipopIconResource)
    {
        m_IconResourceInfo = new IconResourceInfo(iIconResource, iLollipopIconResource, -1);
        m_Enabled = true;
    }

    public NotificationServiceBase(int iIconResource, int iLollipopIconResource, int iLollipopColor)
    {
        m_IconResourceInfo = new IconResourceInfo(iIconResource, iLollipopIconResource, iLollipopColor);
        m_Enabled = true;
    }

    @Override
    public String getInterfaceName()
    {
        return FileUtils.getFileExtension(NotificationInterface.class.getName());
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState)
    {
        super.onCreate(iSavedInstanceState);

        // Reads the notification id from the launching intent so getStartedFromId can report which
        // notification opened the app.
        Intent appIntent = m_Activity.getIntent();
        if (appIntent != null)
        {
            Bundle extras = appIntent.getExtras();
            if (extras != null)
            {
                m_StartedFromId = extras.getString(NOTIF_BUNDLE_ID, "");
            }
        }

        // On every app start we save up the resource ids to the shared preferences,
        // so we can use these values if the app is closed later
        saveIconResources(m_Activity, m_IconResourceInfo);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        m_IsInForeground = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        m_IsInForeground = true;
    }

    @Override
    public void onDestroy()
    {
        // Clearing the cached token stops a later setCallbacks from replaying a token received
        // before the destroy.
        m_PushToken = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent iIntent)
    {
        super.onNewIntent(iIntent);
        if (iIntent != null)
        {
            Bundle extras = iIntent.getExtras();
            if (extras != null)
            {
                // A newer intent overwrites the id taken in onCreate, so only the most recent tap
                // is reported.
                m_StartedFromId = extras.getString(NOTIF_BUNDLE_ID, "");
                Log.d(TAG, "Started from id: " + m_StartedFromId);
            }
        }
    }

    @Override
    public void setCallbacks(int iTokenCallbackId, int iNotificationCallbackId)
    {
        // Storing the ids before the replay check matters: a token that arrived before any
        // callback was registered is sent as soon as the id is known.
        m_TokenCallbackId = iTokenCallbackId;
        m_NotificationCallbackId = iNotificationCallbackId;

        // Show cached values
        if (m_PushToken != null && m_TokenCallbackId != -1)
        {
            Native.onCallback(m_TokenCallbackId, 0, m_PushToken);
        }
    }

    @Override
    public void create(int iId, String iTitle, String iMessage, int iDelayInSeconds)
    {
        try
        {
            // The receiver gets the id as a string plus the title and message, which are what a
            // shown notification needs.
            Intent alarmIntent = new Intent(m_Activity, NotificationAlarmReceiver.class);
            alarmIntent.putExtra("id", Integer.toString(iId));
            alarmIntent.putExtra("title", iTitle);
            alarmIntent.putExtra("message", iMessage);
            // Using iId as the request code gives each id its own alarm. FLAG_UPDATE_CURRENT means
            // a second create with the same id replaces the extras, and the alarm set below
            // replaces the earlier one.
            PendingIntent broadcast = PendingIntent.getBroadcast(m_Activity, iId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The long literal keeps the multiplication from overflowing an int for large delays;
            // 60 seconds becomes 60000 ms, added to the current wall-clock time.
            long delay = 1000L * iDelayInSeconds;
            delay += System.currentTimeMillis();
            AlarmManager alarmManager = (AlarmManager) m_Activity.getSystemService(Context.ALARM_SERVICE);

            // From KitKat on, set() may deliver late, so setExact is used there to keep the
            // requested time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, delay, broadcast);
            }
            else
            {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, delay, broadcast);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Failed to queue notification: " + e);
        }
    }

    @Override
    public void cancel(int iId)
    {
        try
        {
            AlarmManager alarmManager = (AlarmManager) m_Activity.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(m_Activity, NotificationAlarmReceiver.class);
            // Intent matching ignores extras, so an intent without them still matches the one
            // built in create when the request code equals iId.
            PendingIntent notificationToCancel = PendingIntent.getBroadcast(m_Activity, iId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.cancel(notificationToCancel);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Cancel failed: " + e);
        }
    }

    @Override
    public void cancelAll()
    {
    }

    @Override
    public void setBadgeNumber(int iNumber)
    {
    }

    @Override
    public void setEnabled(boolean iEnabled)
    {
        m_Enabled = iEnabled;
    }

    @Override
    public String getStartedFromId()
    {
        return m_StartedFromId;
    }

    @Override
    public CacheEntry[] loadCache()
    {
        // Both cache methods use the activity as the Context for the static versions that push
        // handling also calls.
        return loadCacheInternal(m_Activity);
    }

    @Override
    public void saveCache(CacheEntry[] iEntries)
    {
        saveCacheInternal(m_Activity, iEntries);
    }

    public static CacheEntry[] loadCacheInternal(Context iContext)
    {
        // Any failure, including a missing cache file on first use, yields an empty array rather
        // than null.
        CacheEntry[] ret;
        // The streams are closed on every path, a failed read included.
        try (FileInputStream fis = iContext.openFileInput(".pushCache");
             ObjectInputStream is = new ObjectInputStream(fis))
        {
            ret = (CacheEntry[])is.readObject();
        }
        catch (Exception e)
        {
            ret = new CacheEntry[0];
            Log.d(TAG, "Failed to load cache: " + e);
        }
        return ret;
    }

    public static void saveCacheInternal(Context iContext, CacheEntry[] iEntries)
    {
        // MODE_PRIVATE overwrites the file, so the array passed in becomes the whole cache; write
        // errors are only logged.
        try (FileOutputStream fos = iContext.openFileOutput(".pushCache", Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos))
        {
            os.writeObject(iEntries);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Failed to save cache: " + e);
        }
    }

    public static void setPushToken(String iToken)
    {
        // If no token callback is registered yet, the token just waits in the static field until
        // setCallbacks replays it.
        m_PushToken = iToken;

        // Show token
        if (m_PushToken != null)
        {
            if (m_TokenCallbackId != -1)
            {
                Native.onCallback(m_TokenCallbackId, 0, m_PushToken);
            }
        }
    }

    public static void onPushReceived(Context iContext, String iId, String iTitle, String iMessage, String iPayload, boolean iDisposable)
    {
        Log.d(TAG, String.format("Notification received. Id: %s, Payload: %s", iId, iPayload));

        if (!m_Enabled)
            return;

        // A disposable message only appears while the app is in the background.
        if (iDisposable && m_IsInForeground)
        {
            Log.d(TAG, "Message ignored, because it was disposable, and the app is running");
            return;
        }

        // Check if we already saved this message
        ArrayList<CacheEntry> items = new ArrayList<CacheEntry>(Arrays.asList(loadCacheInternal(iContext)));
        // Duplicates are matched by id only. Example: with cached ids "a" and "b", a push with id
        // "b" returns here, and a push with id "c" is appended, saved, reported and shown.
        for (CacheEntry entry: items)
        {
            if (entry.m_Id.equals(iId))
            {
                Log.d(TAG, "Message ignored, already has one in the cache with the same id");
                return;
            }
        }

        // Save msg and display
        items.add(new CacheEntry(iId, iPayload));
        saveCacheInternal(iContext, items.toArray(new CacheEntry[items.size()]));

        if (m_NotificationCallbackId != -1)
        {
            // Native code only learns that a message arrived; it gets the payload by loading the
            // cache.
            Native.onCallback(m_NotificationCallbackId, 0, null);
        }

        displayNotification(iContext, iId, iTitle, iMessage);
    }

    public static void displayNotification(Context iContext, String iId, String iTitle, String iMessage)
    {
        try
        {
            // The application context can outlive an activity, so this path also works while the
            // app is closed.
            Context context = iContext.getApplicationContext();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The tapped notification's id travels back to onCreate or onNewIntent under this
            // extra key.
            intent.putExtra(NOTIF_BUNDLE_ID, iId);
            // Every notification shares one pending intent under a fixed request code;
            // FLAG_UPDATE_CURRENT puts this notification's id into it, as it replaces the one shown.
            PendingIntent notificationIntent = PendingIntent.getActivity(context, REQUEST_CODE_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Use the icon resources and color saved on app start
            IconResourceInfo iconResourceInfo = getIconResources(context);

            if (iTitle.isEmpty())
            {
                // Fall back to the app's name for an empty title
                iTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            }

            notificationBuilder
                .setContentTitle(iTitle)
                .setWhen(System.currentTimeMillis())
                .setContentText(iMessage)
                .setTicker(iTitle)
                .setContentIntent(notificationIntent)
                .setAutoCancel(true);

            // The Lollipop icon and color apply from API 21 on, and the plain icon before that; a
            // saved color of -1 leaves the color unset.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                notificationBuilder.setSmallIcon(iconResourceInfo.m_IconResource);
            }
            else
            {
                notificationBuilder.setSmallIcon(iconResourceInfo.m_LollipopIconResource);
                if (iconResourceInfo.m_LollipopIconColor != -1)
                {
                    notificationBuilder.setColor(iconResourceInfo.m_LollipopIconColor);
                }
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed notification id of 0 means each new notification replaces the one already
            // shown.
            notificationManager.notify(0, notificationBuilder.build());

            Log.d(TAG, "Notification displayed");
        }
        catch (Exception e)
        {
            // Any failure here, such as a missing launch intent or a null title, is logged and no
            // notification is shown.
            Log.d(TAG, "Failed to show notification: " + e);
        }
    }

    // We have to save informations about the Icon resources the user set.

    private static void saveIconResources(Context iContext, IconResourceInfo iIconResourceInfo)
    {
        SharedPreferences settings = iContext.getSharedPreferences("NotificationService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("IconResource", iIconResourceInfo.m_IconResource);
        editor.putInt("LollipopIconResource", iIconResourceInfo.m_LollipopIconResource);
        editor.putInt("LollipopIconColor", iIconResourceInfo.m_LollipopIconColor);

        editor.apply();
    }

    private static IconResourceInfo getIconResources(Context iContext)
    {
        // We use the previously saved values on App start. So we use it even when the App is closed for example.
        SharedPreferences settings = iContext.getSharedPreferences("NotificationService", Context.MODE_PRIVATE);
        // Each value reads as -1 if onCreate has not yet saved icon resources.
        int iconResource = settings.getInt("IconResource", -1);
        int lollipopIconResource = settings.getInt("LollipopIconResource", -1);
        int lollipopIconColor = settings.getInt("LollipopIconColor", -1);

        return new IconResourceInfo(iconResource, lollipopIconResource, lollipopIconColor);
    }

    static class IconResourceInfo
    {
        public int m_IconResource;
        public int m_LollipopIconResource;
        public int m_LollipopIconColor;

        public IconResourceInfo(int iIconResource, int iLollipopIconResource, int iLollipopColor)
        {
            this.m_IconResource = iIconResource;
            this.m_LollipopIconResource = iLollipopIconResource;
            this.m_LollipopIconColor = iLollipopColor;
        }
    }
}
