/*
 * Groups eight optional settings lists into one object that maps to a single JSON object, one key
 * per list. The JSON constructor builds each list from its array under a fixed key. toJson writes
 * back only the lists that are non-null, so a key absent on input stays absent on output, while an
 * empty array round-trips as []. Each list class serialises its own entries, so this class only
 * routes keys to list types.
 */
package com.minonia.p2p.containers.settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings
{
    /** A settings list that hands out its live entries. */
    public interface Listable<T> {
        java.util.List<T> getList();
    }

    /**
     * A null field means the section is absent: toJson skips its key and the getters return null,
     * so callers must check before use.
     */
    private AlarmClocks 	alarmClocks = null;
    private Bookmarks 	    bookmarks = null;
    private Ringtones 		ringtones = null;
    private UserDictionary 	userDictionary = null;
    private WallPapers 		wallPapers = null;
    private Applications 	applications = null;
    private Emails 			emails = null;
    private Wifis 			wifis = null;

    public Settings() { }
    /**
     * Stores the given lists as they are. Any argument may be null to leave that section out of
     * the JSON.
     */
    public Settings(final AlarmClocks clocks, final Bookmarks books,
                    final Ringtones tones, final UserDictionary userDict,
                    final WallPapers papers,
                    final Applications applications,
                    final Emails emails,
                    final Wifis wifi)
    {
        this.alarmClocks = clocks;
        this.bookmarks = books;
        this.ringtones = tones;
        this.userDictionary = userDict;
        this.applications = applications;
        this.emails = emails;
        this.wifis = wifi;
        this.wallPapers = papers;
    }

    /**
     * optJSONArray yields null both when a key is missing and when its value is not an array, so
     * either case leaves that list null instead of failing. A malformed entry inside an array
     * still throws JSONException from the list constructor.
     */
    public Settings(JSONObject in) throws JSONException
    {
        JSONArray alarmArray = in.optJSONArray("alarmclocks");
        alarmClocks = alarmArray != null ? new AlarmClocks(alarmArray) : null;

        JSONArray bookArray = in.optJSONArray("bookmarks");
        bookmarks = bookArray != null ? new Bookmarks(bookArray) : null;

        JSONArray ringArray = in.optJSONArray("ringtones");
        ringtones = ringArray != null ? new Ringtones(ringArray) : null;

        JSONArray dictArray = in.optJSONArray("userdictionary");
        userDictionary = dictArray != null ? new UserDictionary(dictArray) : null;

        JSONArray wallArray = in.optJSONArray("wallpapers");
        wallPapers = wallArray != null ? new WallPapers(wallArray) : null;

        JSONArray appArray = in.optJSONArray("applications");
        applications = appArray != null ? new Applications(appArray) : null;

        JSONArray mailArray = in.optJSONArray("emails");
        emails = mailArray != null ? new Emails(mailArray) : null;

        JSONArray wiArray = in.optJSONArray("wifis");
        wifis = wiArray != null ? new Wifis(wiArray) : null;
    }

    /**
     * Uses the same eight key names as the JSON constructor, so output read back by that
     * constructor rebuilds every non-null list.
     */
    public final JSONObject toJson() throws JSONException
    {
        JSONObject jObject = new JSONObject();

        if (alarmClocks != null)
        {
            jObject.put("alarmclocks", alarmClocks.toJson());
        }
        if (bookmarks != null)
        {
            jObject.put("bookmarks", bookmarks.toJson());
        }
        if (ringtones != null)
        {
        	jObject.put("ringtones", ringtones.toJson());
        }
        if (userDictionary != null)
        {
        	jObject.put("userdictionary", userDictionary.toJson());
        }
        if (wallPapers != null)
        {
        	jObject.put("wallpapers", wallPapers.toJson());
        }
        if (applications != null)
        {
        	jObject.put("applications", applications.toJson());
        }
        if (emails != null)
        {
        	jObject.put("emails", emails.toJson());
        }
        if (wifis != null)
        {
        	jObject.put("wifis", wifis.toJson());
        }
        return jObject;
    }
	/**
	 * Falls back to Object.toString when any list fails to serialise, so it never throws
	 * JSONException.
	 */
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
    /**
     * Returns the stored list object itself, or null when the section was absent.
     */
    public final Bookmarks getBookmarks()
    {
        return bookmarks;
    }

    public final UserDictionary getUserDictionary()
    {
        return userDictionary;
    }

    public final WallPapers getWallPapers()
    {
        return wallPapers;
    }

    public final Ringtones getRingtones()
    {
        return ringtones;
    }

    public final Applications getApplications()
    {
        return applications;
    }

    public final Wifis getWifis()
    {
        return wifis;
    }

    /**
     * Replacing a list, or passing null to drop it, changes what the next toJson writes.
     */
    public final void setWallPapers(final WallPapers papers)
    {
        wallPapers = papers;
    }

    public final void setWifis(final Wifis wi)
    {
        wifis = wi;
    }
}
