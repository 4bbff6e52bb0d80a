/*
 * Holds a process-wide map of MctSelection objects keyed by string id and tells registered
 * ClientInventoryCallback listeners when it changes or when an items-size limit is exceeded. Both
 * the map and the listener list are static, and the map is created only by the lazily built
 * singleton. Updates merge into the map and then call onDataSetChanged on each listener in
 * registration order.
 */
package com.minonia.mct.android.ui.launcher;

import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClientInventoryDataSet {

    private static String tag = ClientInventoryDataSet.class.getSimpleName();

    private static ClientInventoryDataSet instance;
    private Log log;
    /**
     * Static but assigned only in the constructor, so getSelections returns null until getInstance
     * has been called once.
     */
    private static HashMap<String, MctSelection> selections;
    /**
     * Listeners are stored without duplicates and notified in the order they were added.
     */
    private static ArrayList<ClientInventoryCallback> callbacks =
            new ArrayList<ClientInventoryCallback>();

    /**
     * Private constructor.
     */
    private ClientInventoryDataSet() {
        this.log = new LogImpl();
        selections = new HashMap<String, MctSelection>();
    }

    /**
     * Get ClientInventoryDataSet instance.
     * @return - ClientInventoryDataSet
     */
    public static ClientInventoryDataSet getInstance() {
        if (instance == null) {
            instance = new ClientInventoryDataSet();
        }
        return instance;
    }

    public static HashMap<String, MctSelection> getSelections() {
        return selections;
    }

    /**
     * Update entire selections
     *
     * @param selections - HashMap<String, MctSelection>
     */
    public final void updateSelections(HashMap<String, MctSelection> selections) {
        log.logInfo(tag, "updateInventoryDataSet(HashMap)");
        try {
            // Merges entries: keys already present are overwritten, and keys absent from the
            // argument are kept, never removed.
            Iterator it = selections.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry pairs = (HashMap.Entry) it.next();
                ClientInventoryDataSet.selections.put((String) pairs.getKey(), (MctSelection) pairs.getValue());
            }
            notifyCallbacks();
        } catch (Exception e) {
            // An exception thrown by a listener also lands here and stops the remaining listeners
            // from being notified, although the entries put before it stay in the map.
            log.logInfo(tag, "updateInventoryDataSet: " + e.toString());
        }
    }

    /**
     * Update Selection.
     * @param id  - String
     * @param selection - MctSelection
     */
    public final void updateSelection(String id, MctSelection selection) {
        log.logInfo(tag, "updateInventoryDataSet(String, MctSelection)");
        try {
            selections.put(id, selection);
            notifyCallbacks();
        } catch (Exception e) {
            log.logInfo(tag, "updateInventoryDataSet: " + e.toString());
        }
    }
    public final void reportItemsSizeExceeded(String fileSize) {
        log.logInfo(tag, "reportItemsSizeExceeded()");
        try {
            for (ClientInventoryCallback callback: callbacks) {
                // The fileSize string is passed to each listener unchanged; an exception from one
                // listener skips the rest.
                callback.onItemsSizeExceeded(fileSize);
            }
        } catch (Exception e) {
            log.logInfo(tag, "reportItemsSizeExceeded: " + e.toString());
        }
    }

    private static void notifyCallbacks() {
        for (ClientInventoryCallback callback: callbacks) {
            callback.onDataSetChanged();
        }
    }
    public static synchronized void addCallback(ClientInventoryCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public static synchronized void removeCallback(ClientInventoryCallback callback) {
        callbacks.remove(callback);
    }

}
