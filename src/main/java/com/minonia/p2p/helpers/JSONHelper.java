/*
 * Converts container types to and from org.json values: item collections, feedback scores,
 * contacts, discovery identities and item categories. The writers and readers for contacts,
 * identities and categories use matching key names. The readers also accept the optional parts the
 * writers leave out, such as empty phone and email lists. Some readers let JSONException escape,
 * while the feedback and identity readers wrap any failure in P2PJsonException. The class has no
 * fields, so its methods share no state.
 */
package com.minonia.p2p.helpers;

import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.Additional;
import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.IJSONConstants;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.discovery.Identity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper implements IJSONConstants {

    /**
     * Writes "additional", then one array per category name, then "standardClasses" as an array of
     * single-key objects. Example: item keys "a" and "b" become [{"a":…},{"b":…}], the shape
     * itemCollectionFromJson reads back by taking each object's first key.
     */
    public final JSONObject toJson(ItemCollection items) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("additional", items.getAdditional().toJson());
        for (String category : items.getCategoryNames()) {
            result.put(category, itemMapToJson(items.getCategoryItems(category)));
        }

        JSONArray classItems = new JSONArray();

        for (String key : items.getItemKeys()) {
            JSONObject child = new JSONObject();
            child.put(key, items.getItem(key).toJson());
            classItems.put(child);
        }

        result.put("standardClasses", classItems);

        return result;
    }

    public static JSONObject feedbackScoreToJson(FeedbackScore feedbackScore) throws JSONException {
        JSONObject result = new JSONObject();

        // Only these two values are written; anything else held in the FeedbackScore is not
        // carried over.
        result.put("score", feedbackScore.getInt("score"));
        result.put("isAppCrashed", feedbackScore.getBoolean("isAppCrashed"));

        return result;
    }

    public static FeedbackScore feedbackScoreFromJson(JSONObject input) throws P2PJsonException {
        try {
            FeedbackScore result = new FeedbackScore();
            // The parsed score is added to whatever score a new FeedbackScore already holds rather
            // than replacing it. A missing key or a wrong type surfaces as P2PJsonException.
            int score = input.getInt("score") + result.getInt("score");
            result.putInt("score", score);
            result.putBoolean("isAppCrashed", input.getBoolean("isAppCrashed"));

            return result;
        } catch (Exception e) {
            throw new P2PJsonException("unable to parse object", e);
        }
    }

    public static ItemCollection itemCollectionFromJson(JSONObject input) throws P2PJsonException, JSONException {
        ItemCollection result = new ItemCollection();

        // Every top-level value must be an array, because getJSONArray throws JSONException
        // otherwise and that exception escapes this method.
        Iterator<?> keys = input.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();

            JSONArray items = input.getJSONArray(key);

            if ("standardClasses".equals(key)) {
                for (int ii = 0; ii < items.length(); ii++) {
                    JSONObject jobj = items.getJSONObject(ii);
                    // Only the first key of each entry is used, and an entry that is an empty
                    // object throws NoSuchElementException.
                    String classKey = jobj.keys().next().toString();
                    try {
                        result.putItem(classKey, new Item(jobj.getJSONObject(classKey)));
                    } catch (JSONException e) {
                        // A value that is not an object is read as an integer and stored as a
                        // pending item. If it is neither, the JSONException from getInt escapes,
                        // because this catch does not cover it.
                        result.putPendingItem(classKey, jobj.getInt(classKey));
                    }
                }
            } else if ("additional".equals(key)) {
                result.setAdditional(new Additional(items));
            } else {
                // Any other key is taken as a category name, and each element of its array must be
                // an item object.
                for (int ii = 0; ii < items.length(); ii++) {
                    result.addItem(new Item(items.getJSONObject(ii)), key);
                }
            }

        }

        return result;
    }

    /**
     * Only the values are written, so the map keys are dropped, and the order follows the
     * HashMap's iteration order.
     */
    private static JSONArray itemMapToJson(HashMap<String, Item> items) throws JSONException {
        JSONArray result = new JSONArray();

        for (Map.Entry<String, Item> item : items.entrySet()) {
            result.put(item.getValue().toJson());
        }

        return result;
    }

    /**
     * Each entry becomes its own single-key object, the shape stringMapFromJson expects.
     */
    private static JSONArray stringMapToJson(HashMap<String, String> items) throws JSONException {
        JSONArray result = new JSONArray();

        for (Map.Entry<String, String> item : items.entrySet()) {
            JSONObject json = new JSONObject();
            json.put(item.getKey(), item.getValue());
            result.put(json);
        }

        return result;
    }

    public final Contact[] contactsFromJson(JSONArray jsonContacts) throws JSONException {
        ArrayList<Contact> result = new ArrayList<Contact>();

        for (int ii = 0; ii < jsonContacts.length(); ii++) {
            JSONObject j = jsonContacts.getJSONObject(ii);
            // Each contact must carry all five string fields, or getString throws and the whole
            // array fails. Phone and email may be absent.
            result.add(new Contact(j.getString("id"), j.getString("accountName"), j.getString("accountType"),
                    j.getString("group"), j.getString("displayName"), stringMapFromJson(j, "phone"), stringMapFromJson(j,
                            "email")));
        }
        
        Contact[] resultArray = new Contact[result.size()];
        result.toArray(resultArray);

        return resultArray;
    }

    private static HashMap<String, String> stringMapFromJson(JSONObject j, String mapName) throws JSONException {
        HashMap<String, String> result = new HashMap<String, String>();

        // optJSONArray gives null when the key is missing or not an array, which yields an empty
        // map instead of an error.
        JSONArray j2 = j.optJSONArray(mapName);
        if (null != j2) {
            for (int ii = 0; ii < j2.length(); ii++) {
                JSONObject j3 = j2.getJSONObject(ii);
                // A later entry with the same key replaces an earlier one in the map.
                String key = j3.keys().next().toString();
                result.put(key, j3.getString(key));
            }
        }

        return result;
    }

    public final JSONObject contactToJson(Contact contact) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("id", contact.getId());
        result.put("accountName", contact.getAccountName());
        result.put("accountType", contact.getAccountType());
        result.put("group", contact.getGroup());
        result.put("displayName", contact.getDisplayName());

        // Empty maps are left out entirely; the reader turns a missing list back into an empty
        // map.
        if (!contact.getPhone().isEmpty()) {
            result.put("phone", stringMapToJson(contact.getPhone()));
        }

        if (!contact.getEmail().isEmpty()) {
            result.put("email", stringMapToJson(contact.getEmail()));
        }

        return result;
    }

    public static JSONObject identityToJson(Identity identity) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", identity.getKey());
        json.put("port", identity.getPort());
        json.put("ipAddress", identity.getAddress());
        json.put("identifier", identity.getIdentifier());
        // The display name is stored under "description", the key identityFromJson reads.
        json.put("description", identity.getDisplayName());

        return json;
    }

    public static Identity identityFromJson(JSONObject input) throws P2PJsonException {
        try {
            // All five keys are required. A missing key, a non-numeric port or a null input is
            // wrapped as P2PJsonException.
            Identity result = new Identity(input.getString("key"),
                    input.getString("identifier"), input.getString("description"),
                    input.getString("ipAddress"), input.getInt("port"));

            return result;
        } catch (Exception e) {
            throw new P2PJsonException("unable to parse object", e);
        }
    }

    private static JSONObject categoryToJson(ItemCategory category) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("name", category.getName());
        result.put("completedFiles", category.getCompletedFiles());
        result.put("totalFiles", category.getTotalFiles());
        result.put("errorFiles", category.getErrorFiles());
        result.put("totalBytes", category.getTotalBytes());
        result.put("completedBytes", category.getCompletedBytes());
        return result;
    }

    /**
     * The input order is kept, so categoriesFromJson rebuilds the categories in the same sequence.
     */
    public final JSONArray categoriesToJson(ItemCategory[] categories) throws JSONException {
        JSONArray result = new JSONArray();

        for (ItemCategory category : categories) {
            result.put(categoryToJson(category));
        }

        return result;
    }

    public final ItemCategory[] categoriesFromJson(JSONArray description) throws JSONException {
        ItemCategory[] result = new ItemCategory[description.length()];

        for (int ii = 0; ii < result.length; ii++) {
            JSONObject category = description.getJSONObject(ii);
            // The constructor takes totalFiles before completedFiles, the reverse of the write
            // order in categoryToJson. Lookups are by name, so the order in the JSON does not
            // matter, and the byte counts are read as long.
            result[ii] =
                    new ItemCategory(category.getString("name"), category.getInt("totalFiles"),
                            category.getInt("completedFiles"), category.getInt("errorFiles"),
                            category.getLong("totalBytes"), category.getLong("completedBytes"));
        }

        return result;
    }
}
