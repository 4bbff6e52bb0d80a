package com.bridato.syncdrive.android.ui.p2p;

import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.util.Log;

import java.util.List;

/**
 * Writes the content choice of the new phone into the data collection: one Content row per
 * category (MCTContent: name, available_items/bytes, selected_items/bytes, as the selection
 * screen and DataCollectionUtils keep them) with what the old phone offers (populateAll) and
 * what the user picked (populateSelection).
 */
public class DataCollectionPopulator {

    private static final String TAG = "DataCollectionPopulator";
    private final DataCollection dataCollection;
    private final List<MctSelection> selections;
    private final Log log;

    public DataCollectionPopulator(DataCollection dataCollection, List<MctSelection> selections, Log log) {
        this.dataCollection = dataCollection;
        this.selections = selections;
        this.log = log;
    }

    /** One row per offered category, with its count and size. */
    public final void populateAll() {
        if (dataCollection == null || selections == null) {
            return;
        }
        for (MctSelection selection : selections) {
            Content row = rowOf(selection.getKey());
            row.putInt("available_items", selection.getCount());
            row.putLong("available_bytes", selection.getSize());
        }
        log.d(TAG, "populateAll: %d categories", selections.size());
    }

    /** Marks each category as selected or not, with the selected count and size. */
    public final void populateSelection() {
        if (dataCollection == null || selections == null) {
            return;
        }
        for (MctSelection selection : selections) {
            Content row = rowOf(selection.getKey());
            row.putInt("selected_items", selection.isChecked() ? selection.getCount() : 0);
            row.putLong("selected_bytes", selection.isChecked() ? selection.getSize() : 0L);
        }
        log.d(TAG, "populateSelection: %d categories", selections.size());
    }

    private Content rowOf(String category) {
        List<Content> rows = dataCollection.getContents().getContents();
        for (Content row : rows) {
            if (category != null && category.equals(row.getString("name"))) {
                return row;
            }
        }
        Content row = new Content();
        row.putString("name", category);
        rows.add(row);
        return row;
    }
}
