/*
 * Keeps an ordered list of Wifi entries and converts it to and from a JSON array with one object
 * per entry. Settings reads and writes it under the "wifis" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Wifis implements Settings.Listable<Wifi>
{
    List<Wifi> wifis = new ArrayList<Wifi>();
    public Wifis() { }

    public Wifis(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            wifis.add(new Wifi(in.getJSONObject(i)));
        }
    }

    public final List<Wifi> getWifis()
    {
        return wifis;
    }
    /**
     * Package-private, so only same-package code such as Settings can turn the list into JSON.
     */
    final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (Wifi cmd : wifis)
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
     * getWifis, getWifiList and getList return one shared backing list, not copies.
     */
    public final List<Wifi> getWifiList()
    {
        return wifis;
    }

    public final List<Wifi> getList()
    {
        return wifis;
    }
}
