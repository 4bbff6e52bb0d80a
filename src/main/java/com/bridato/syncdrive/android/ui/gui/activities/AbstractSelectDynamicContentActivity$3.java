/*
 * Runnable that refills the selection list from a new collection of selections. For each one it
 * estimates the size, adds it to the emptied adapter and records its count and size in a status
 * that is broadcast once at the end. It then stores the total payload and an initial time estimate
 * for data collection, and sorts the list. Next it restores checked states from the previous
 * selections by key. Finally it attaches the adapter to the list view.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class AbstractSelectDynamicContentActivity$3 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;
    final Collection selections;

    AbstractSelectDynamicContentActivity$3(AbstractSelectDynamicContentActivity activity, Collection collection) {
        this.activity = activity;
        this.selections = collection;
    }

    public void run() {
        MctSelection savedSelection;
        RestoreDetails restoreDetails = this.activity.createRestoreDetails();
        // The adapter is cleared first, so items from an earlier run are not kept alongside the
        // new ones.
        this.activity.adapter.clear();
        long sum = 0;
        for (MctSelection selection : (Collection<MctSelection>) this.selections) {
            AbstractSelectDynamicContentActivity.estimateSize(selection, 1024);
            this.activity.adapter.addSelection(selection);
            // The size is added after estimateSize runs, so the total reflects estimated sizes.
            sum += selection.getSize();
            restoreDetails.putCategory(selection.getName(), new ItemCategory(selection.getName(), selection.getCount(), 0, 0, selection.getSize(), 0));
        }
        MctUpdateBroadcast.broadcastStatus(this.activity.getApplicationContext(), this.activity.getProgressType(), restoreDetails, null, null);
        this.activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putLong("total_payload", sum);
        if (this.activity.fileSharing) {
            long initialEta = this.activity.getInitialEta();
            // Milliseconds become seconds only when the value is positive; zero or a negative
            // value is stored as is. For example, 90500 becomes 90, but -1 stays -1.
            long initialEtaSeconds = initialEta > 0 ? initialEta / 1000 : initialEta;
            this.activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("initial_transfer_estimate", (int) initialEtaSeconds);
        } else {
            this.activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("initial_transfer_estimate", (int) (ContentTransferBaseActivity.etaCalculator.calculateMilliseconds(sum) / 1000));
        }
        this.activity.adapter.sort(this.activity.new MCTSelectionSortComparator());
        // Carry the checked state over from the previously shown selections
        if (this.activity.selections != null) {
            Map<String, MctSelection> itemsMap = new HashMap<>();
            for (MctSelection selection : this.activity.selections) {
                itemsMap.put(selection.getKey(), selection);
            }
            AbstractSelectDynamicContentActivity currentActivity = this.activity;
            // Only items kept by filterSelections for the source OS get their state restored.
            // Items with no matching key keep the state they had when they were added.
            for (MctSelection selection : currentActivity.filterSelections(currentActivity.adapter.getAllItems(), currentActivity.sourceOs)) {
                savedSelection = itemsMap.get(selection.getKey());
                if (savedSelection != null) {
                    selection.setChecked(savedSelection.isChecked());
                }
            }
        }
        this.activity.listView.setAdapter(this.activity.adapter);
    }
}
