/*
 * Keeps an ordered list of Word entries for the user dictionary and converts it to and from a JSON
 * array, one object per word. Settings reads and writes it under the "userdictionary" key.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserDictionary implements Settings.Listable<Word>
{
    List<Word> words = new ArrayList<Word>();
    public UserDictionary() { }

    /**
     * Throws JSONException on the first element that is not an object. Duplicate words are kept.
     */
    public UserDictionary(JSONArray in) throws JSONException
    {
        for(int i = 0; i < in.length(); ++i)
        {
            words.add(new Word(in.getJSONObject(i)));
        }
    }

    public final List<Word> getWords()
    {
        return words;
    }
    /**
     * Package-private, so Settings and other same-package code are the only callers. An empty
     * dictionary yields [].
     */
    final JSONArray toJson() throws JSONException
    {
        JSONArray jArray = new JSONArray();
        for (Word cmd : words)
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

    public final List<Word> getList()
    {
        return words;
    }
}
