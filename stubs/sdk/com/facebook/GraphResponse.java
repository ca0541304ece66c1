// Stand-in for the Facebook SDK's GraphResponse (outside SDK): the answer's JSON, or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject m_Json;
	private final FacebookRequestError m_Error;

	GraphResponse(JSONObject json, FacebookRequestError error)
	{
		m_Json = json;
		m_Error = error;
	}

	public JSONObject getJSONObject()
	{
		return m_Json;
	}

	public FacebookRequestError getError()
	{
		return m_Error;
	}
}
