package com.vallevel.sync.client.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.HashMap;
import java.util.Map;

/**
 * The cookies of the sync connection, by name, kept across sessions in the preferences file
 * "synccookies" (value, domain and path of each).
 */
public class BCookiesManager
{
	private static final String PREFS = "synccookies";

	public final Map<String, Cookie> cookies = new HashMap<String, Cookie>();

	public final void load(Context context)
	{
		cookies.clear();
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
		{
			String[] parts = String.valueOf(e.getValue()).split("\n", -1);
			BasicClientCookie cookie = new BasicClientCookie(e.getKey(), parts[0]);
			if (parts.length > 1 && parts[1].length() > 0)
				cookie.setDomain(parts[1]);
			if (parts.length > 2 && parts[2].length() > 0)
				cookie.setPath(parts[2]);
			cookies.put(e.getKey(), cookie);
		}
	}

	public final void save(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
		for (Cookie cookie : cookies.values())
		{
			editor.putString(cookie.getName(), cookie.getValue() + "\n" + nonNull(cookie.getDomain()) + "\n" + nonNull(cookie.getPath()));
		}
		editor.commit();
	}

	public final Map<String, Cookie> getCookies()
	{
		return cookies;
	}

	public final void setCookies(Map<String, Cookie> map)
	{
		cookies.clear();
		if (map != null)
			cookies.putAll(map);
	}

	public final void addTo(DefaultHttpClient httpClient)
	{
		for (Cookie cookie : cookies.values())
		{
			httpClient.getCookieStore().addCookie(cookie);
		}
	}

	public final void loadCookies(DefaultHttpClient httpClient)
	{
		for (Cookie cookie : httpClient.getCookieStore().getCookies())
		{
			cookies.put(cookie.getName(), cookie);
		}
	}

	private static String nonNull(String s)
	{
		return s == null ? "" : s;
	}
}
