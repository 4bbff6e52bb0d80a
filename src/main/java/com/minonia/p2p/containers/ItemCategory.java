package com.minonia.p2p.containers;

import java.io.Serializable;

/** Transfer counts of one category (files and bytes), sent inside a progress Status. */
public class ItemCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private int totalFiles;
    private int completedFiles;
    private int errorFiles;
    private long totalBytes;
    private long completedBytes;

    public ItemCategory(String name, int totalFiles, int completedFiles, int errorFiles, long totalBytes, long completedBytes) {
        this.name = name;
        this.totalFiles = totalFiles;
        this.completedFiles = completedFiles;
        this.errorFiles = errorFiles;
        this.totalBytes = totalBytes;
        this.completedBytes = completedBytes;
    }

    public final String getName() {
        return name;
    }

    public final int getTotalFiles() {
        return totalFiles;
    }

    public final int getCompletedFiles() {
        return completedFiles;
    }

    public final int getErrorFiles() {
        return errorFiles;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final long getCompletedBytes() {
        return completedBytes;
    }

    public final void setCompletedFiles(int completedFiles) {
        this.completedFiles = completedFiles;
    }

    public final void setErrorFiles(int errorFiles) {
        this.errorFiles = errorFiles;
    }

    public final void setCompletedBytes(long completedBytes) {
        this.completedBytes = completedBytes;
    }

    @Override
    public String toString() {
        return name + ": " + completedFiles + "/" + totalFiles + " files, " + errorFiles + " errors, "
                + completedBytes + "/" + totalBytes + " bytes";
    }
}
