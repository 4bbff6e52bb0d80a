/*
 * Keeps an ordered list of Wallpaper entries and converts it to and from a JSON array with one
 * object per entry. Settings reads and writes it under the "wallpapers" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WallPapers implements Settings.Listable<Wallpaper>
{
    List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
    public WallPapers() { }

    public WallPapers(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            wallpapers.add(new Wallpaper(in.getJSONObject(i)));
        }
    }

    public final List<Wallpaper> getWallpapers()
    {
        return wallpapers;
    }
    /**
     * Package-private serialisation used by Settings. Entries are written in list order.
     */
    final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (Wallpaper cmd : wallpapers)
        {
            jArray.put(cmd.toJson());
        }
        return jArray;
    }

    public String toString()
    {
    	try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
    }

    /**
     * getWallpapers, getWallpaperList and getList all return the same backing list, so a change
     * made through one is seen through the others and by toJson.
     */
    public final List<Wallpaper> getWallpaperList()
    {
        return wallpapers;
    }

    public final List<Wallpaper> getList()
    {
        return wallpapers;
    }
}
