// Stand-in for the Facebook SDK's ShareLinkContent (outside SDK): a link to post.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
	public final String m_Title;
	public final String m_Description;
	public final Uri m_ContentUrl;
	public final Uri m_ImageUrl;

	private ShareLinkContent(Builder builder)
	{
		m_Title = builder.m_Title;
		m_Description = builder.m_Description;
		m_ContentUrl = builder.m_ContentUrl;
		m_ImageUrl = builder.m_ImageUrl;
	}

	public static final class Builder
	{
		private String m_Title;
		private String m_Description;
		private Uri m_ContentUrl;
		private Uri m_ImageUrl;

		public Builder setContentTitle(String title)
		{
			m_Title = title;
			return this;
		}

		public Builder setContentDescription(String description)
		{
			m_Description = description;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl)
		{
			m_ContentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl)
		{
			m_ImageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(this);
		}
	}
}
