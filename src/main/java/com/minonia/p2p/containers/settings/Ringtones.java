/*
 * Keeps an ordered list of Ringtone entries and converts it to and from a JSON array with one
 * object per entry. Settings reads and writes it under the "ringtones" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Ringtones implements Settings.Listable<Ringtone> {
    List<Ringtone> ringtones = new ArrayList<Ringtone>();
    public Ringtones() { }

    /**
     * An element that is not a JSON object makes getJSONObject throw, so no partial list is
     * returned.
     */
    public Ringtones(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            ringtones.add(new Ringtone(in.getJSONObject(i)));
        }
    }

    public final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (Ringtone cmd : ringtones)
        {
            jArray.put(cmd.toJson());
        }
        return jArray;
    }

    /**
     * getRingtones and getList hand out the same backing list, so changes through either show in
     * toJson.
     */
    public final List<Ringtone> getRingtones()
    {
        return ringtones;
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


    public final List<Ringtone> getList()
    {
        return ringtones;
    }

}
