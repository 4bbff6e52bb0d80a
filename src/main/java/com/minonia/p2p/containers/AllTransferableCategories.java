/*
 * Keeps running transfer totals across a set of categories. Each call to add folds one category's
 * file counts and byte sizes into the counters, and adjustTransferred later moves bytes from
 * remaining to transferred as items finish. isComplete and toString read only these counters,
 * never the list. The list and the counters are serialized together, so a copy carries the
 * progress reached so far.
 */
package com.minonia.p2p.containers;

import com.minonia.mct.sdk.content.transfer.db.ItemInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class AllTransferableCategories implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, like the counters below, so classes in this package can change them without
     * going through add or the adjust methods.
     */
    ArrayList<TransferableCategory> categories = new ArrayList<TransferableCategory>();

    int totalFiles;
    int transferredFiles;
    long bytesTransferred;
    long bytesRemaining;
    long sizeInBytes;

    public AllTransferableCategories() {

    }

    /**
     * Bytes already sent are derived as size minus remaining. For example, a 1000-byte category
     * with 400 remaining adds 600 to bytesTransferred and 400 to bytesRemaining. Nothing checks
     * for duplicates, so adding the same category twice counts it twice.
     */
    public void add(TransferableCategory category) {
        categories.add(category);
        totalFiles += category.getCount();
        transferredFiles += category.getTransferredFiles();
        bytesRemaining += category.getRemaining();
        bytesTransferred += (category.getSizeInBytes() - category.getRemaining());
        sizeInBytes += category.getSizeInBytes();
    }

    public TransferableCategory get(int index) {
        return this.categories.get(index);
    }

    public int size() {
        return categories.size();
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public int getTransferredFiles() {
        return transferredFiles;
    }

    public void setTransferredFiles(int transferredFiles) {
        this.transferredFiles = transferredFiles;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getBytesRemaining() {
        return bytesRemaining;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    /**
     * True when the file counts match or the transferred bytes reach the total, whichever comes
     * first. With no categories added, 0 equals 0, so it is already true.
     */
    public boolean isComplete() {
        return (transferredFiles == totalFiles) || (sizeInBytes <= bytesTransferred);
    }

    /**
     * Moves bytes between the totals only; no category's remaining value changes. A negative
     * argument moves bytes back.
     */
    public void adjustTransferred(long bytes) {
        bytesTransferred += bytes;
        bytesRemaining -= bytes;
    }

    /**
     * Matches the item's category name case-insensitively and lowers only the first matching
     * category's remaining by the item size. The totals move by the item size whether or not a
     * category matched.
     */
    public void adjustTransferred(ItemInfo item) {
        if (categories != null) {
            for (TransferableCategory category : categories) {
                if (category.getName().equalsIgnoreCase(item.getCategoryName())) {
                    category.setRemaining(category.getRemaining() - item.getSize());
                    this.bytesTransferred += item.getSize();
                    this.bytesRemaining -= item.getSize();
                    return;
                }
            }
        }
        bytesTransferred += item.getSize();
        bytesRemaining -= item.getSize();
    }

    public boolean isAppShortcutSelected() {

        if (categories != null) {
            for (TransferableCategory category : categories) {
                // Compared case-insensitively against this fixed category name.
                if (category.getName().equalsIgnoreCase("application_shortcuts.sync"))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String str = "";
        str += "AllTransferableCategories: # of categories=" + size() + "; ";
        str += "totalFiles=" + getTotalFiles() + "; ";
        str += "transferredFiles=" + getTransferredFiles() + "; ";
        str += "bytesTransferred=" + getBytesTransferred() + "; ";
        str += "bytesRemaining=" + getBytesRemaining() + "; ";
        str += "totalSizeInBytes=" + getSizeInBytes() + "; ";
        return str;
    }

}
