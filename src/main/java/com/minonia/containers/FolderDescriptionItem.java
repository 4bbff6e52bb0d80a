/*
 * Represents a folder entry whose mode, set at construction, is either a real folder or a go-back
 * entry. It keeps its own parent path, replacing the base getParentPath that returns "", plus
 * share location and sub-folder link strings. Identity is the parent path together with the title
 * rather than the base id path, and hashCode is built from the same two values.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

public class FolderDescriptionItem extends DescriptionItem {
    private static final long serialVersionUID = -4273343521796208826L;
    public static final String TYPE = "FOLDER";
    /**
     * Mode values for the constructor and setMode; neither checks the value, so any int is stored.
     */
    public static final int MODE_FOLDER = 1;
    public static final int MODE_GOBACK = 2;
    private int mMode;
    private boolean mRootFolderNotHandset;
    private String mParentPath;
    private String mShareLocation;
    private String mSubFolderLink;

    /**
     * The root-folder flag starts false and is changed only through setRootFolderNotHandset.
     */
    public FolderDescriptionItem(final int mode) {
        mRootFolderNotHandset = false;
        setMode(mode);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(final int mode) {
        mMode = mode;
    }

    public void setRootFolderNotHandset(final boolean rooFolderNotHandset) {
        mRootFolderNotHandset = rooFolderNotHandset;
    }

    public boolean notHandsetRootFolder() {
        return mRootFolderNotHandset;
    }

    public void setParentPath(final String parentPath) {
        mParentPath = parentPath;
    }

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    @Override
    public String getParentPath() {
        return mParentPath;
    }

    public void setShareLocation(String mShareLocation) {
        this.mShareLocation = mShareLocation;
    }

    public String getShareLocation() {
        return mShareLocation;
    }

    public void setSubFolderLink(String subFolderLink) {
        mSubFolderLink = subFolderLink;
    }

    public String getSubFolderLink() {
        return mSubFolderLink;
    }

    /**
     * Only folder items can match, and only when both have non-empty parent paths and titles that
     * are equal; if any of the four values is empty the result is false, even against the same
     * object.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        if (obj instanceof FolderDescriptionItem) {
            FolderDescriptionItem item = (FolderDescriptionItem) obj;
            // compare the parent path and the title
            if (!TextUtils.isEmpty(getParentPath()) && !TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(item
                .getParentPath()) &&
                !TextUtils.isEmpty(item.getTitle())) {
                equals = getParentPath().equals(item.getParentPath()) && getTitle().equals(item.getTitle());
            }
        }
        return equals;
    }

    /**
     * Combines the two values compared by equals as 31 times the parent path hash plus the title
     * hash, with a null part counting as 0, so equal folders share a hash.
     */
    @Override
    public int hashCode() {
        final String parentPath = getParentPath();
        final String title = getTitle();
        int result = parentPath != null ? parentPath.hashCode() : 0;
        return 31 * result + (title != null ? title.hashCode() : 0);
    }

    @Override
    public void acceptVisitor(DescriptionVisitor v, ContainersViewHolder holder) {
    }

    @Override
    public String getFileType() {
        return TYPE;
    }
}
