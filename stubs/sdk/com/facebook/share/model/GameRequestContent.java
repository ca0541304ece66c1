// Stand-in for the Facebook SDK's GameRequestContent (outside SDK): what a game request asks.
package com.facebook.share.model;

import java.util.ArrayList;

public final class GameRequestContent
{
	public enum Filters
	{
		APP_USERS, APP_NON_USERS
	}

	public final String m_Title;
	public final String m_Message;
	public final String m_Data;
	public final String m_To;
	public final ArrayList<String> m_Suggestions;
	public final Filters m_Filters;

	private GameRequestContent(Builder builder)
	{
		m_Title = builder.m_Title;
		m_Message = builder.m_Message;
		m_Data = builder.m_Data;
		m_To = builder.m_To;
		m_Suggestions = builder.m_Suggestions;
		m_Filters = builder.m_Filters;
	}

	public static final class Builder
	{
		private String m_Title;
		private String m_Message;
		private String m_Data;
		private String m_To;
		private ArrayList<String> m_Suggestions;
		private Filters m_Filters;

		public Builder setTitle(String title)
		{
			m_Title = title;
			return this;
		}

		public Builder setMessage(String message)
		{
			m_Message = message;
			return this;
		}

		public Builder setData(String data)
		{
			m_Data = data;
			return this;
		}

		public Builder setTo(String to)
		{
			m_To = to;
			return this;
		}

		public Builder setSuggestions(ArrayList<String> suggestions)
		{
			m_Suggestions = suggestions;
			return this;
		}

		public Builder setFilters(Filters filters)
		{
			m_Filters = filters;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(this);
		}
	}
}
