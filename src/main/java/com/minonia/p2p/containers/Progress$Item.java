/*
 * Holds a fixed snapshot of one category's progress: items and bytes processed against their
 * totals. asJson writes it under the key constants, and the JSON constructor reads those same keys
 * back.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Progress$Item implements Serializable {

    /**
     * Shared by asJson and the JSON constructor; renaming one breaks the round trip.
     */
    static final String CATEGORY = "category";
    static final String PROCESSED_ITEMS = "processedItems";
    static final String TOTAL_ITEMS = "totalItems";
    static final String PROCESSED_BYTES = "processedBytes";
    static final String TOTAL_BYTES = "totalBytes";

    private final String category;
    private final int processedItems;
    private final int totalItems;
    private final long processedBytes;
    private final long totalBytes;

    public Progress$Item(String category, int processedItems, int totalItems, long processedBytes,
        long totalBytes) {
        this.category = category;
        this.processedItems = processedItems;
        this.totalItems = totalItems;
        this.processedBytes = processedBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Uses opt getters, so missing keys never throw: category becomes "" and the numbers become 0.
     * For example, {"category":"photos","processedItems":3} gives totals of 0. Nothing checks that
     * processed values stay within the totals.
     */
    public Progress$Item(JSONObject progress) {
        this(progress.optString(CATEGORY, ""), progress.optInt(PROCESSED_ITEMS), progress
            .optInt(TOTAL_ITEMS), progress.optLong(PROCESSED_BYTES), progress.optLong(TOTAL_BYTES));
    }

    public String getCategory() {
        return category;
    }

    public int getProcessedItems() {
        return processedItems;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public long getProcessedBytes() {
        return processedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public String toString() {
        try {
            return asJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    public JSONObject asJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put(CATEGORY, category);
        json.put(PROCESSED_ITEMS, processedItems);
        json.put(TOTAL_ITEMS, totalItems);
        json.put(PROCESSED_BYTES, processedBytes);
        json.put(TOTAL_BYTES, totalBytes);

        return json;
    }

}
