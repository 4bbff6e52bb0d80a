/*
 * Map-backed RestoreDetails that holds categories by name; the progress runnable uses it to
 * broadcast one category per update. Putting a repeated name replaces the earlier entry. The
 * total, transferred and remaining byte counts are fixed at zero and don't reflect the stored
 * categories.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AbstractTargetTransferInProgressActivity$12 implements RestoreDetails
{

    HashMap<String, ItemCategory> categories;
    long totalBytes;
    final AbstractTargetTransferInProgressActivity activity;

    @Override
    public void putCategory(String name, ItemCategory category)
    {
        categories.put(name, category);
    }

    @Override
    public long getTotalBytes()
    {
        return totalBytes;
    }

    @Override
    public long getTransferredBytes()
    {
        return 0L;
    }

    @Override
    public long getRemainingBytes()
    {
        return 0L;
    }

    @Override
    public ItemCategory[] getCategories()
    {
        // The array follows the HashMap's iteration order, not insertion order.
        ItemCategory[] result = new ItemCategory[categories.size()];
        int i = 0;
        Iterator<Map.Entry<String, ItemCategory>> iterator = categories.entrySet().iterator();
        while (iterator.hasNext()) {
            result[i] = iterator.next().getValue();
            i++;
        }

        return result;
    }

    @Override
    public ItemCategory getCategory(String name)
    {
        return categories.get(name);
    }

    AbstractTargetTransferInProgressActivity$12(AbstractTargetTransferInProgressActivity activity)
    {
        super();
        this.activity = activity;
        totalBytes = 0L;
        categories = new HashMap<>();
    }
}
