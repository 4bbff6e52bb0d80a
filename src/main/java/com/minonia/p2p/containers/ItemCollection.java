/*
 * Holds two independent stores of items. The first groups items by category and then by id;
 * addItem fills it, and counts, category lookups and path search read it. The second is a flat
 * index by id, filled by putItem and putPendingItem and read by getItem and getItems. The stores
 * are not linked: addItem does not touch the index, and removeItem and removeCategory each affect
 * only their own store. The collection also carries the server inventory string, the file-share
 * flag and an Additional object.
 */
package com.minonia.p2p.containers;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ItemCollection {

    /**
     * Outer key is the category name; inner key is the item id.
     */
    private HashMap<String, HashMap<String, Item>> itemsByCategory = new HashMap<String, HashMap<String, Item>>();

    // Items indexed by their id
    private Hashtable<String, Item> indexedItems = new Hashtable<String, Item>();

    private Additional additional = new Additional();

    private String inventory;

    private boolean fileShareMode;

    public final Additional getAdditional() {
        return additional;
    }

    public final void setAdditional(Additional additional) {
        this.additional = additional;
    }

    public ItemCollection() {
    }

    // Return total count of items
    public final int getTotalCount() {
        int count = 0;
        for (Map.Entry<String, HashMap<String, Item>> entry : itemsByCategory.entrySet()) {
            count += entry.getValue().size();
        }
        return count;
    }

    public final int countOfCategory(String name) {
        int raw = 0;
        HashMap<String, Item> v = getCategoryItems(name);
        if (v != null)
            raw = v.size();
        return raw;
    }

    /**
     * Returns the live inner map, so changes through it alter the collection; returns null when
     * the category is absent.
     */
    public final HashMap<String, Item> getCategoryItems(String name) {
        HashMap<String, Item> ret = null;
        if (itemsByCategory.containsKey(name)) {
            ret = itemsByCategory.get(name);
        }
        return ret;
    }

    public final Item getItem(String id) {
        Item ret = null;
        if (indexedItems.containsKey(id)) {
            ret = indexedItems.get(id);
        }
        return ret;
    }

    /**
     * Returns snapshot arrays; later adds or removals do not change an array already returned.
     */
    public final String[] getCategoryNames() {
        return itemsByCategory.keySet().toArray(new String[itemsByCategory.keySet().size()]);
    }

    public final String[] getItemKeys() {
        return indexedItems.keySet().toArray(new String[indexedItems.keySet().size()]);
    }

    /**
     * The duplicate check covers every category: if the id already exists under any category,
     * nothing changes and false is returned. For example, with "a" stored under photos, addItem(a,
     * "music") returns false and "a" stays in photos. A category's map is created on its first
     * item.
     */
    public final boolean addItem(Item item, String category) {

        String itemId = item.getId();
        Item existing = null;

        for (String key : itemsByCategory.keySet()) {
            HashMap<String, Item> values = itemsByCategory.get(key);
            if (values.containsKey(itemId)) {
                existing = values.get(itemId);
                break;
            }
        }

        // Is new ?
        if (existing == null) {
            if (!itemsByCategory.containsKey(category))
                itemsByCategory.put(category, new HashMap<String, Item>());
            itemsByCategory.get(category).put(item.getId(), item);
            return true;
        }
        return false;
    }

    /**
     * Drops the whole group; items of that category remain in the id index if they were put there.
     */
    public final boolean removeCategory(String name) {
        if (itemsByCategory.containsKey(name)) {
            itemsByCategory.remove(name);
            return true;
        }
        return false;
    }

    /**
     * Returns the first exact path match in HashMap iteration order, so with duplicate paths in
     * one category, which item is returned is not fixed.
     */
    public final Item findItemByPath(String category, String path) {
        HashMap<String, Item> val = itemsByCategory.get(category);
        if (val != null) {
            for (Item v : val.values()) {
                if (v.getPath().equals(path)) {
                    return v;
                }
            }
        }
        return null;
    }

    public final Hashtable<String, Item> getIndexedItems() {
        return indexedItems;
    }

    public final void putItem(String id, Item item) {
        indexedItems.put(id, item);
    }

    /**
     * The placeholder has an empty path, status "pending", size 0 and the given count, and it
     * replaces any entry with the same id.
     */
    public final void putPendingItem(String id, int count) {
        indexedItems.put(id, new Item(id, "", "pending", 0, count));
    }

    public final boolean removeItem(String id) {
        if (indexedItems.containsKey(id)) {
            indexedItems.remove(id);
            return true;
        }
        return false;
    }

    public final String getInventory() {
        return inventory;
    }

    public final void setInventory(String inventory) {
        this.inventory = inventory;
    }

    public final boolean isFileShareMode() {
        return fileShareMode;
    }

    public final void setFileShareMode(boolean fileShareMode) {
        this.fileShareMode = fileShareMode;
    }

    /** The inventory header the server sent (category:count:sourceCount;...). */
    public final String getContent() {
        return inventory;
    }

    /** The items indexed by id. */
    public final Hashtable<String, Item> getItems() {
        return indexedItems;
    }

    public final int getItemCount() {
        return indexedItems.size();
    }

    /** True when the server runs in file-share mode (x-share). */
    public final boolean getFileShareCapacity() {
        return fileShareMode;
    }

}
