// Stand-in for the Facebook SDK's GameRequestDialog (outside SDK): the request screen is a plain
// intent started for result, carrying the request; its OK answer may name it ("request_id").
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
	public static final String GAME_REQUEST_ACTION = "com.facebook.GAME_REQUEST";

	public static final class Result
	{
		private final String m_RequestId;

		Result(String requestId)
		{
			m_RequestId = requestId;
		}

		public String getRequestId()
		{
			return m_RequestId;
		}
	}

	private final Activity m_Activity;

	public GameRequestDialog(Activity activity)
	{
		m_Activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
	{
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_GAME_REQUEST, callback,
				data -> new Result(data.getStringExtra("request_id")));
	}

	/**
	 * The content goes out unchecked; the Facebook SDK's dialog rejects, for one, a request with
	 * no message.
	 */
	public void show(GameRequestContent content)
	{
		m_Activity.startActivityForResult(new Intent(GAME_REQUEST_ACTION).putExtra("title", content.m_Title).putExtra("message", content.m_Message)
				.putExtra("data", content.m_Data).putExtra("to", content.m_To)
				.putStringArrayListExtra("suggestions", content.m_Suggestions)
				.putExtra("filters", content.m_Filters == null ? null : content.m_Filters.name()), CallbackManagerImpl.REQUEST_CODE_GAME_REQUEST);
	}
}
