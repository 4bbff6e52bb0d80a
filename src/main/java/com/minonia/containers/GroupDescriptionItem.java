/*
 * Abstract base for items that stand for a group of contents, holding the repository paths of its
 * members, an element count used by subclasses, a smart-collection flag and a share location.
 * Subclasses must give their group type and its string key, taken from the constants here.
 */
package com.minonia.containers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GroupDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = -4026113109073117368L;
    public static final String GROUP_TYPE_PICTURE = "image";
    public static final String GROUP_TYPE_VIDEO = "video";
    public static final String GROUP_TYPE_MUSIC = "music";
    /**
     * Evaluates to "image-video".
     */
    public static final String GROUP_TYPE_GALLERY = GROUP_TYPE_PICTURE + '-' + GROUP_TYPE_VIDEO;

    /**
     * setReposPath stores the caller's list object itself, so later changes to that list show up
     * here.
     */
    protected List<String> mReposPath = new ArrayList<>();

    // number of elements inside the group
    protected int mNumberOfElements = 0;
    private boolean mIsSmartCollection = false;
    private String mShareLocation;
    /**
     * Get a list of the repository path of the elements included in this group
     */

    public List<String> getReposPath() {
        return mReposPath;
    }

    public void setShareLocation(final String location) {
        mShareLocation = location;
    }

    public String getShareLocation() {
        return mShareLocation;
    }

    /**
     * Set the list of the repository path associated with this group
     */
    public void setReposPath(final List<String> reposPath) {
        mReposPath = reposPath;
    }

    public boolean isSmartCollection() {
        return mIsSmartCollection;
    }

    public void setSmartColection(boolean mIsSmartCollection) {
        this.mIsSmartCollection = mIsSmartCollection;
    }

    public abstract GroupDescriptionItemType getGroupDescriptionItemType();

    public abstract String getKeyOfGroupDescriptionItemType();

    /**
     * Lists the member paths, for example "size[2]: [a, b]" for two paths; with a null list it
     * falls back to the inherited toString.
     */
    @Override
    public String toString() {
        if (mReposPath != null) {
            return "size[" + mReposPath.size() + "]: " + Arrays.toString(mReposPath.toArray());
        }
        return super.toString();
    }
}
