/*
 * Stores every value as a string in one map, converting on write and parsing on read. getValue
 * turns a missing key into "", and the typed getters turn that into their fallback values. toJson
 * copies the map into a JSON object, and populate copies a JSON object's keys back in.
 */
package com.minonia.p2p.containers;

import com.minonia.p2p.helpers.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  NpValues class is a base class for key/value containers such as
 *  ApplicationShortcut and FeedbackScore.
 *  It provides minimal required functionality such as:
 *  1. values Map
 *  2. Constructors
 *  3. populate function
 *
 */
public abstract class NpValues {

    /**
     * Final and exposed as-is by getValues, so subclasses and callers share this exact map.
     */
    protected final Map<String, String> values = new HashMap<>();

    public final Map<String, String> getValues() {
        return values;
    }

    public NpValues(JSONObject json) throws JSONException {
        this();
        populate(json);
    }

    public NpValues() {}

    /**
     * A missing key and a stored null both read as "", so callers cannot tell them apart from an
     * empty value.
     */
    public final String getValue(String key) {
        String result = (values.containsKey(key)) ? values.get(key) : null;
        return result == null ? "" : result;
    }

    public final String getString(String key) {
        return getValue(key);
    }

    public final void putString(String key, String value) {
        // Null is stored as "", so the map never holds null values through this method.
        values.put(key, value == null ? "" : value);
    }

    public final void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public final void putLong(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    /**
     * A missing or non-numeric value gives -1, the same result as a stored -1.
     */
    public final int getInt(String key) {
        String value = getValue(key);
        if (key != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public final long getLong(String key) {
        String value = getValue(key);
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return -1;
        }
    }

    protected final Date getDate(String key) {
        return Utils.parseDate(getValue(key));
    }

    protected final void putDate(String key, Date value) {
        putString(key, Utils.formatDate(value));
    }

    /**
     * A missing key decodes "" to an empty array; null comes back only if decoding throws.
     */
    public final byte[] getBytes(String key) {
        byte[] bytes = null;
        try {
            bytes =  Base64.decodeBase64(getValue(key).getBytes());
        } catch(Exception ex) {
            // conversion issue
        }
        return bytes;
    }

    protected final void putBytes(String key, byte[] value) {
        putString(key, new String(Base64.encodeBase64(value)));
    }

    /**
     * Anything but 0 reads as true, including a missing key, which gives -1 through getInt. For
     * example, FeedbackScore's "isAppCrashed" of "0" is false, while an absent key would be true.
     */
    public final boolean getBoolean(String key) {
        return getInt(key) != 0;
    }

    public final void putBoolean(String key, boolean value) {
        putInt(key, value? 1 : 0);
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(values);
    }

    /**
     * Adds onto the existing entries, overwriting keys that already exist without clearing the
     * others.
     */
    protected void populate(JSONObject jsonObject) throws JSONException {
        Iterator<?> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            values.put(key, jsonObject.getString(key));
        }
    }

    public void clear() {
        values.clear();
    }
}
