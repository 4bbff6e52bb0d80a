/*
 * Keeps an ordered list of Email entries and converts it to and from a JSON array, one object per
 * entry. Settings stores it under the "emails" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Emails implements Settings.Listable<Email>
{
    private List<Email> emails = new ArrayList<Email>();

    public Emails() { }
    /**
     * Entries keep array order. An element that is not a JSON object throws JSONException and
     * aborts construction.
     */
    public Emails(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            emails.add(new Email(in.getJSONObject(i)));
        }
    }

    public final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (Email cmd : emails)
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

    public final List<Email> getList()
    {
        return emails;
    }
}
