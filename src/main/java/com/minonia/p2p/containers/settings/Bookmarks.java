/*
 * Keeps an ordered list of Bookmark entries read from, and written back to, a JSON array with one
 * object per entry. Settings handles it under the "bookmarks" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Bookmarks implements Settings.Listable<Bookmark> {
    List<Bookmark> bookmarks = new ArrayList<Bookmark>();
    public Bookmarks() { }

    public Bookmarks(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            bookmarks.add(new Bookmark(in.getJSONObject(i)));
        }
    }

    public final List<Bookmark> getBookmarks()
    {
        return bookmarks;
    }
    /**
     * Package-private, so only same-package callers such as Settings can serialise bookmarks. An
     * empty list gives an empty array.
     */
    final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (Bookmark cmd : bookmarks)
        {
            jArray.put(cmd.toJson());
        }
        return jArray;
    }

    public String toString()
    {
        try
        {
            return toJson().toString();
        }
        catch (JSONException e)
        {
            return super.toString();
        }
    }

    /**
     * Returns the same list as getBookmarks, not a copy.
     */
    public final List<Bookmark> getList()
    {
        return bookmarks;
    }
}
