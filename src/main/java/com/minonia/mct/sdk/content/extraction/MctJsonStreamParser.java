/*
 * Reads JSON arrays from a gson JsonReader stream into SDK types: lists of strings, settings
 * stored into a SettingsBase, and name/value attribute pairs. Each reader expects its array to
 * start at the reader's current position. It consumes the array up to and including the closing
 * bracket. It throws IOException on any token it does not accept.
 */
package com.minonia.mct.sdk.content.extraction;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.p2p.containers.settings.SettingsBase;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods which read values from a gson JsonReader and convert them
 * to the types used by the MCT SDK.
 */
public class MctJsonStreamParser implements TransferConstants {

    protected Log log;

    public MctJsonStreamParser(Log log) {
        this.log = log;
    }

    /**
     * Returns JsonToken.NULL when the current array or object has no more elements, so a caller
     * sees the same token for the end of a container as for a literal JSON null.
     */
    protected static JsonToken peekToken(JsonReader reader) throws IOException {
        if(reader.hasNext()) {
            return reader.peek();
        }
        return JsonToken.NULL;
    }

    /**
     * Accepts only an array of strings, so ["a","b"] gives [a, b] and an empty array gives an
     * empty list; a number, null or nested value throws IOException.
     */
    protected static List<String> readStringArray(JsonReader reader) throws IOException {
        JsonToken token;
        List<String> ret = new ArrayList<String>();
        reader.beginArray();
        while(!(token = reader.peek()).equals(JsonToken.END_ARRAY)) {
            if(token.equals(JsonToken.STRING)) {
                ret.add(reader.nextString());
            } else {
                throw new IOException("JSON Parse Error (1)");
            }
        }
        reader.endArray();
        return ret;
    }

    /**
     * Expects an array of flat objects whose values are all strings, such as
     * [{"k1":"v1","k2":"v2"}], and calls settings.setValue once per member in stream order, so a
     * key that appears twice is passed to setValue twice.
     */
    protected static void readSettings(JsonReader reader, SettingsBase settings) throws IOException {
        JsonToken token;
        reader.beginArray();
        while(!(token = reader.peek()).equals(JsonToken.END_ARRAY)) {
            if(token.equals(JsonToken.BEGIN_OBJECT)) {
                reader.beginObject();
            } else {
                throw new IOException("JSON Parse Error (3)");
            }
            // Holds the latest member name; inside an object gson yields a NAME before each value,
            // so the key is set before setValue uses it.
            String currentKey = null;
            while(reader.hasNext()) {
                token = reader.peek();
                if(token.equals(JsonToken.NAME)) {
                    currentKey = reader.nextName();
                } else if(token.equals(JsonToken.STRING)) {
                    settings.setValue(currentKey, reader.nextString());
                } else {
                    throw new IOException("JSON Parse Error (2)");
                }
            }
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * Read an array of attribute objects from the reader, returning a List of AttrPairs.  An AttrPair
     * is our internal representation for a key-value attribute pair.
     */
    protected final List<AttrPair> readAttrPairs(JsonReader reader) throws IOException {
        // Each string member becomes its own pair and a fresh AttrPair is started after it, so
        // {"a":"1","b":"2"} yields two pairs, a=1 and b=2, and an empty object adds none.
        JsonToken token;
        AttrPair pair = new AttrPair();
        List<AttrPair> ret = new ArrayList<AttrPair>();
        reader.beginArray();
        while(!(token = reader.peek()).equals(JsonToken.END_ARRAY)) {
            if(token.equals(JsonToken.BEGIN_OBJECT)) {
                pair = new AttrPair();
                reader.beginObject();
            } else {
                throw new IOException("JSON Parse Error (3)");
            }
            while(reader.hasNext()) {
                token = reader.peek();
                if(token.equals(JsonToken.NAME)) {
                    pair.name = reader.nextName();
                } else if(token.equals(JsonToken.STRING)) {
                    pair.value = reader.nextString();
                    ret.add(pair);
                    pair = new AttrPair();
                } else {
                    throw new IOException("JSON Parse Error (2)");
                }
            }
            reader.endObject();
        }
        reader.endArray();
        return ret;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing parser instance.
     */
    public class AttrPair {
        public String name;
        public String value;
    }
}
