/*
 * Holds file-share state for the whole process in one lazily created instance. It keeps the share
 * mode flag, the Intent that started sharing, the item collection, a start and end index pair, and
 * the peer capacity flag. Every field is set and read independently through getInstance, and
 * nothing here ties one field to another.
 */
package com.minonia.p2p.containers;

import android.content.Intent;

public class FileShareContent {

    private static FileShareContent instance;

    private FileShareContent() {

    }

    /**
     * Created on the first call; later calls return that same object, so its state lasts as long
     * as the class stays loaded.
     */
    public static FileShareContent getInstance() {
        if (instance == null) {
            instance = new FileShareContent();
        }
        return instance;
    }

    private boolean fileShareMode = false;

    public final boolean isFileShareMode() {
        return fileShareMode;
    }

    public final void setFileShareMode(boolean fileShare) {
        this.fileShareMode = fileShare;
    }

    private Intent fileShareIntent;

    public final void setFileShareIntent(Intent fileShareIntent) {
        this.fileShareIntent = fileShareIntent;
    }

    @Override
    public String toString() {
        // The count shown is ItemCollection.getTotalCount, which sums the category groups only;
        // with no collection, the word "empty" appears instead.
        return "FileShareContent {isFileShareMode=" + fileShareMode + ", fileshareIntent=" +
                fileShareIntent + ", itemCollection count=" + (itemCollection == null ? "empty" : itemCollection.getTotalCount()) + '}';
    }

    private ItemCollection itemCollection;

    public final ItemCollection getItemCollection() {
        return itemCollection;
    }

    public final void setItemCollection(ItemCollection itemCollection) {
        this.itemCollection = itemCollection;
    }

    /**
     * Both indices start at 0, and no setter checks that start does not exceed end.
     */
    private int startIndex = 0;

    public final int getStartIndex() {
        return startIndex;
    }

    public final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    private boolean capacity = false;

    /** Whether the peer can take part in file sharing. */
    public final boolean getCapacity() {
        return capacity;
    }

    public final void setCapacity(boolean capacity) {
        this.capacity = capacity;
    }

    private int endIndex = 0;

    public final int getEndIndex() {
        return endIndex;
    }

    public final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

}
