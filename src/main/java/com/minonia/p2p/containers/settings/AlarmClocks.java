/*
 * Holds an ordered list of AlarmClock entries and converts it to and from a JSON array, one JSON
 * object per entry, with array order kept both ways. Settings reads and writes it under the
 * "alarmclocks" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlarmClocks implements Settings.Listable<AlarmClock>
{
    private List<AlarmClock> clocks = new ArrayList<AlarmClock>();

    public AlarmClocks() { }
    /**
     * Throws JSONException at the first element that is not a JSON object, so the constructor
     * returns nothing for a partly bad array.
     */
    public AlarmClocks(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            clocks.add(new AlarmClock(in.getJSONObject(i)));
        }
    }

    public final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (AlarmClock cmd : clocks)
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

    public final List<AlarmClock> getList()
    {
        return clocks;
    }
}
