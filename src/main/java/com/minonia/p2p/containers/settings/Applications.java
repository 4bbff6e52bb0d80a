/*
 * Keeps an ordered list of Application entries and maps it to and from a JSON array, one object
 * per entry in array order. Settings uses it for the "applications" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Applications implements Settings.Listable<Application>
{
    private List<Application> applications = new ArrayList<Application>();

    public Applications() { }
    /**
     * Duplicate entries are kept as separate items. A non-object element aborts construction with
     * JSONException.
     */
    public Applications(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            applications.add(new Application(in.getJSONObject(i)));
        }
    }

    public final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (Application cmd : applications)
        {
            jArray.put(cmd.toJson());
        }
        return jArray;
    }

    /**
     * getApplications and getList return the same backing list, so edits made through either
     * appear in the next toJson output.
     */
    public final List<Application> getApplications() {
        return applications;
    }

    public String toString()
    {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    public final List<Application> getList()
    {
        return applications;
    }
}
