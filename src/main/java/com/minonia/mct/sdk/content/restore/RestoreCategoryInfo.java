package com.minonia.mct.sdk.content.restore;

/**
 * One category queued for restore: its name, its item count, the downloaded file, the folder
 * of its attachments (MMS) and the count already restored by an earlier run.
 */
public class RestoreCategoryInfo {

    private final String categoryName;
    private final int categoryCount;
    private final String filePath;
    private final String folderPath;
    private final int restoreCounter;

    public RestoreCategoryInfo(String categoryName, int categoryCount, String filePath, String folderPath) {
        this(categoryName, categoryCount, filePath, folderPath, 0);
    }

    public RestoreCategoryInfo(String categoryName, int categoryCount, String filePath, String folderPath,
            int restoreCounter) {
        this.categoryName = categoryName;
        this.categoryCount = categoryCount;
        this.filePath = filePath;
        this.folderPath = folderPath;
        this.restoreCounter = restoreCounter;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final int getCategoryCount() {
        return categoryCount;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final String getFolderPath() {
        return folderPath;
    }

    public final int getRestoreCounter() {
        return restoreCounter;
    }
}
