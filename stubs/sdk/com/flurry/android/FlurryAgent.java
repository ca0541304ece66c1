// Stand-in for the analytics SDK's FlurryAgent (outside SDK), an analytics service: plain. It keeps
// the session and the user id; an event is recorded, to the log, while a session is open and fails
// otherwise.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private static String s_ApiKey;
	private static boolean s_SessionOpen;
	private static String s_UserId;

	public static synchronized void init(Context context, String apiKey)
	{
		s_ApiKey = apiKey;
		Log.i(TAG, "init " + apiKey);
	}

	public static synchronized void onStartSession(Context context)
	{
		s_SessionOpen = s_ApiKey != null;
		Log.i(TAG, s_SessionOpen ? "session started" : "session not started: no init");
	}

	public static synchronized void onEndSession(Context context)
	{
		s_SessionOpen = false;
		Log.i(TAG, "session ended");
	}

	public static synchronized void setUserId(String userId)
	{
		s_UserId = userId;
		Log.i(TAG, "user id " + userId);
	}

	public static FlurryEventRecordStatus logEvent(String eventId)
	{
		return logEvent(eventId, Collections.<String, String>emptyMap(), false);
	}

	public static FlurryEventRecordStatus logEvent(String eventId, boolean timed)
	{
		return logEvent(eventId, Collections.<String, String>emptyMap(), timed);
	}

	public static synchronized FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		if (!s_SessionOpen)
		{
			Log.w(TAG, "event " + eventId + " not recorded: no session");
			return FlurryEventRecordStatus.kFlurryEventFailed;
		}
		// Only written to the log; the SDK sends events to its servers.
		Log.i(TAG, "event " + eventId + " " + new TreeMap<>(parameters) + (timed ? " timed" : "") + " user " + s_UserId);
		return FlurryEventRecordStatus.kFlurryEventRecorded;
	}
}
