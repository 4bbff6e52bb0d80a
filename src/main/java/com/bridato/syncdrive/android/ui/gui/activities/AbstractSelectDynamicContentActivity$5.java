/*
 * In-memory RestoreDetails that keeps its categories in a map keyed by name. Restored size and
 * elapsed time are always zero.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;

import java.util.HashMap;
import java.util.Map;

class AbstractSelectDynamicContentActivity$5 implements RestoreDetails {
    final AbstractSelectDynamicContentActivity activity;
    HashMap<String, ItemCategory> categories;
    /**
     * Returned by getTotalSize; it starts at zero and no method here changes it.
     */
    long total = 0;

    AbstractSelectDynamicContentActivity$5(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
        this.categories = new HashMap<>();
    }

    public final long getRestoredSize() {
        return 0;
    }

    public final long getElapsedTime() {
        return 0;
    }

    public final long getTotalSize() {
        return this.total;
    }

    @Override
    public final void putCategory(String categoryName, ItemCategory itemCategory) {
        // A second put with the same name replaces the earlier category.
        this.categories.put(categoryName, itemCategory);
    }

    @Override
    public final ItemCategory getCategory(String categoryName) {
        return this.categories.get(categoryName);
    }

    @Override
    public final ItemCategory[] getCategories() {
        // The array follows the map's iteration order, so callers must not rely on its order. An
        // empty map gives an empty array.
        ItemCategory[] categoryList = new ItemCategory[this.categories.size()];
        int index = 0;
        for (Map.Entry<String, ItemCategory> entry : this.categories.entrySet()) {
            int index2 = index + 1;
            categoryList[index] = entry.getValue();
            index = index2;
        }
        return categoryList;
    }
}
