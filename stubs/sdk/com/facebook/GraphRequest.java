// Stand-in for the Facebook SDK's GraphRequest (outside SDK): a real HTTP request (method, path,
// parameters and access token) to the Graph API at ServerProtocol's address. executeAsync
// answers on the main thread with the response's JSON, or with its "error" object.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.ServerProtocol;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	private final AccessToken m_AccessToken;
	private final String m_GraphPath;
	private final Bundle m_Parameters;
	private final HttpMethod m_Method;
	private final Callback m_Callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		m_AccessToken = accessToken;
		m_GraphPath = graphPath;
		m_Parameters = parameters;
		m_Method = httpMethod;
		m_Callback = callback;
	}

	public void executeAsync()
	{
		new Thread(() -> {
			GraphResponse response = execute();
			// A null callback throws here on the main thread; the Facebook SDK accepts requests
			// without one.
			new Handler(Looper.getMainLooper()).post(() -> m_Callback.onCompleted(response));
		}).start();
	}

	private GraphResponse execute()
	{
		try
		{
			String base = ServerProtocol.getGraphUrlBase();
			Uri.Builder url = Uri.parse(base + (m_GraphPath.startsWith("/") ? "" : "/") + m_GraphPath).buildUpon();
			if (m_Parameters != null)
			{
				for (String key : m_Parameters.keySet())
				{
					// Every parameter goes into the query string, even for POST; the Facebook SDK
					// sends POST parameters in the body.
					url.appendQueryParameter(key, String.valueOf(m_Parameters.get(key)));
				}
			}
			if (m_AccessToken != null)
			{
				url.appendQueryParameter("access_token", m_AccessToken.getToken());
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
			connection.setRequestMethod(m_Method.name());
			InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			JSONObject json = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
			connection.disconnect();
			JSONObject error = json.optJSONObject("error");
			if (error != null)
			{
				return new GraphResponse(null, new FacebookRequestError(error.optInt("code"), error.optString("type"), error.optString("message")));
			}
			return new GraphResponse(json, null);
		}
		catch (Exception e)
		{
			return new GraphResponse(null, new FacebookRequestError(-1, e.getClass().getSimpleName(), e.getMessage()));
		}
	}
}
