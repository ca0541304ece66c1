// Stand-in for the Facebook SDK's ShareDialog (outside SDK): the share screen is a plain intent
// started for result, carrying the link; its OK answer may name the post ("post_id").
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public static final String SHARE_ACTION = "com.facebook.SHARE";

	private final Activity m_Activity;

	public ShareDialog(Activity activity)
	{
		m_Activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
	{
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_SHARE, callback,
				data -> new Sharer.Result(data.getStringExtra("post_id")));
	}

	public void show(ShareLinkContent content)
	{
		m_Activity.startActivityForResult(new Intent(SHARE_ACTION).putExtra("title", content.m_Title).putExtra("description", content.m_Description)
				.putExtra("url", content.m_ContentUrl).putExtra("image", content.m_ImageUrl), CallbackManagerImpl.REQUEST_CODE_SHARE);
	}
}
