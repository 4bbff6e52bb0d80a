/*
 * Stores an SMS or MMS as a type plus a map of string fields. The typed put methods turn ints,
 * longs and dates into strings, and the typed get methods parse them back, returning the caller's
 * default when a value is missing or unreadable. In JSON form, the fields sit beside the type,
 * which is stored under TYPE_KEY. The static helpers convert whole arrays both ways.
 */
package com.minonia.p2p.containers;

import com.minonia.p2p.helpers.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {

    /**
     * Reserved for the type in JSON: asJson writes the type first and then every field, so a field
     * stored under this key would replace the type.
     */
    final static String TYPE_KEY = "Message.type.key";

    private HashMap<String, String> fields;

    private Message$Type type;

    public static Message createMMS() {
        return createMMS(new HashMap<String, String>());
    }

    public static Message createMMS(HashMap<String, String> toMap) {
        return new Message(Message$Type.mms, toMap);
    }

    public static Message createSMS() {
        return createSMS(new HashMap<String, String>());
    }

    public static Message createSMS(HashMap<String, String> toMap) {
        return new Message(Message$Type.sms, toMap);
    }

    public Message(Message$Type type) {
        this(type, new HashMap<String, String>());
    }

    /**
     * The map is kept as given, not copied, so the caller and this message share every later put.
     */
    public Message(Message$Type type, HashMap<String, String> toMap) {
        this.type = type;
        fields = toMap;
    }

    public Message$Type getType() {
        return type;
    }

    // Fields related

    public boolean contains(String key) {
        return fields.containsKey(key);
    }

    /**
     * Missing, null or non-numeric values give def. For example, "12" gives 12 and "abc" gives
     * def.
     */
    public int get(String key, int def) {
        try {
            return contains(key) ? Integer.parseInt(fields.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long get(String key, long def) {
        try {
            return contains(key) ? Long.parseLong(fields.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String get(String key) {
        return contains(key) ? fields.get(key) : null;
    }

    /**
     * Also gives def when Utils.parseDate cannot read the stored text.
     */
    public Date get(String key, Date def) {
        if (contains(key)) {

            Date ret = Utils.parseDate(fields.get(key));
            return ret == null ? def : ret;
        } else {
            return def;
        }
    }

    // Properties related

    public void put(String key, int val) {
        fields.put(key, String.valueOf(val));
    }

    public void put(String key, String val) {
        fields.put(key, val);
    }

    public void put(String key, long val) {
        fields.put(key, String.valueOf(val));
    }

    public void put(String key, Date val) {
        fields.put(key, Utils.formatDate(val));
    }

    public Message(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * Every key other than TYPE_KEY becomes a string field. type stays null when the object lacks
     * TYPE_KEY, and an unknown type name throws IllegalArgumentException from valueOf.
     */
    public Message(JSONObject jmsg) throws JSONException {
        fields = new HashMap<String, String>();
        Iterator<?> susItr = jmsg.keys();
        while (susItr.hasNext()) {
            String key = susItr.next().toString();
            if (!TYPE_KEY.equals(key)) {
                fields.put(key, jmsg.getString(key));
            } else {
                type = Message$Type.valueOf(jmsg.getString(key));
            }
        }
    }

    public JSONObject asJson() throws JSONException {
        JSONObject jmsg = new JSONObject();
        jmsg.put(TYPE_KEY, type.toString());
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            jmsg.put(entry.getKey(), entry.getValue());
        }
        return jmsg;
    }

    @Override
    public String toString() {
        try {
            return asJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    /**
     * The array order follows the input order.
     */
    public static JSONArray asJson(Message[] rez) throws JSONException {
        JSONArray ret = new JSONArray();
        for (Message m : rez)
            ret.put(m.asJson());
        return ret;
    }

    /**
     * Each array element must be a JSON object, or getJSONObject throws JSONException.
     */
    public static Message[] fromJson(JSONArray raw) throws JSONException {
        Message[] ret = new Message[raw.length()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new Message(raw.getJSONObject(i));
        }
        return ret;
    }

}
