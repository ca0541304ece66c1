// Stand-in for the Facebook SDK's CallbackManagerImpl (outside SDK). A screen answers RESULT_OK
// (success, its extras the result), RESULT_CANCELED, or an "error" extra.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.function.Function;

public final class CallbackManagerImpl implements CallbackManager
{
	public static final int REQUEST_CODE_LOGIN = 0xface;
	public static final int REQUEST_CODE_SHARE = 0xface + 1;
	public static final int REQUEST_CODE_GAME_REQUEST = 0xface + 4;

	private final SparseArray<FacebookCallback<Intent>> m_Callbacks = new SparseArray<>();

	/** Registers a screen's callback; the result is made from the screen's answer on success. */
	public <R> void registerCallback(int requestCode, final FacebookCallback<R> callback, final Function<Intent, R> result)
	{
		m_Callbacks.put(requestCode, new FacebookCallback<Intent>()
		{
			@Override
			public void onSuccess(Intent data)
			{
				callback.onSuccess(result.apply(data));
			}

			@Override
			public void onCancel()
			{
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error)
			{
				callback.onError(error);
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FacebookCallback<Intent> callback = m_Callbacks.get(requestCode);
		if (callback == null)
		{
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED)
		{
			callback.onCancel();
		}
		else if (resultCode != Activity.RESULT_OK || data == null || data.hasExtra("error"))
		{
			callback.onError(new FacebookException(data == null ? "No answer" : data.getStringExtra("error")));
		}
		else
		{
			callback.onSuccess(data);
		}
		return true;
	}
}
