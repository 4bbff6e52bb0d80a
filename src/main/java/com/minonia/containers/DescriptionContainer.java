package com.minonia.containers;

import java.io.Serializable;
import java.util.List;

/**
 * DescriptionContainer class to actually hold the items and some more
 * helpful data for further processing.
 */
public class DescriptionContainer<T extends AbstractDescriptionItem> implements Serializable,
        Comparable<DescriptionContainer<T>> {

    private static final long serialVersionUID = 2196577104935005563L;

    private List<T>     mResultList;
    /**
     * mStartItem and mEndItem are positions in the full result list, not in mResultList.
     * mTotalCount is the size of that full list.
     */
    private int         mStartItem; // INDEX => 0..n-1
    private int         mEndItem; // INDEX => 0..n-1
    private int         mTotalCount;
    /**
     * Both flags default to true, so a container that is never updated is treated as the only page
     * of its answer.
     */
    private boolean     mFinalContainer = true;
    private boolean     mFirstContainer = true;
    private boolean     mNeedToReload = false;
    private boolean     mIsFromRamCache = false;

    /**
     * -1 until setUid is called.
     */
    private int         mUid = -1;
    // links to the previous and next page
    private Serializable mPrevLink;
    private Serializable mNextLink;

    /**
     * Starts at construction time and changes only through updateLastAccessTimeStamp.
     */
    private long        mLastAccessTimeStamp = System.currentTimeMillis();

    /**
     * @return the mLastAccessTimeStamp
     */
    public long getLastAccessTimeStamp() {
        return mLastAccessTimeStamp;
    }

    /**
     * Updates the last access timeStamp
     */
    public void updateLastAccessTimeStamp(long lastAccessTimeStamp) {
        this.mLastAccessTimeStamp = lastAccessTimeStamp;
    }

    /**
     * If this is marked as true, the DescriptionContainer was fetched from the
     * RAM cache.
     *
     * @param isFromRamCache true or false
     */
    public void setFromRamCache(boolean isFromRamCache) {
        this.mIsFromRamCache = isFromRamCache;
    }

    /**
     * Answers the question whether the results inside this container were
     * fetched from our RAM-cache.
     * @return true or false
     */
    public boolean isFromRamCache() {
        return mIsFromRamCache;
    }

    /**
     * @param uid the value of the uid to set
     */
    public void setUid(int uid) {
        this.mUid = uid;
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return mUid;
    }

    /**
     * Determines if the container is the first (true) or if
     * there might be other answerParts to follow.
     *
     * @return true or false
     */
    public boolean isFirstContainer() {
        return mFirstContainer;
    }

    /**
     * Marks whether the container is the first part of the answer to a query.
     *
     * @param isFirstContainer of the value to set
     */
    public void setFirstContainer(boolean isFirstContainer) {
        this.mFirstContainer = isFirstContainer;
    }

    /**
     * Determines if the container is the final (true) or if
     * there might be other answerParts to follow.
     * @return true or false
     */
    public boolean isFinalContainer() {
        return mFinalContainer;
    }

    /**
     * Marks whether the container is the final part of the answer to a query.
     * @param finalContainer of the value to set
     */
    public void setFinalContainer(boolean finalContainer) {
        this.mFinalContainer = finalContainer;
    }

    public List<T> getResultList() {
        return mResultList;
    }

    public int getItemPosition(T item) {
        // Maps the position within this page to the absolute position. For example, with
        // mStartItem 100, a match at local index 5 gives 105. Matching uses equals, and the result
        // list must be set.
        int index = mResultList.indexOf(item);
        if (index != -1) {
            return index + mStartItem;
        } else {
            return -1;
        }
    }

    /**
     * This method sets the start position inside the complete list.
     * Note that the index here starts counting from 0.
     * @param startItem the entry number to start from
     */
    public void setStartItem(int startItem) {
        mStartItem = startItem;
    }

    /**
     * This method sets the end position (last item) inside the complete list.
     * Note that the index here starts counting from 0.
     * @param endItem the number of the last entry
     */
    public void setEndItem(int endItem) {
        mEndItem = endItem;
    }

    /**
     * This method returns the index-position of the first item of the list.
     * Note that the index starts counting from 0
     * @return the index of the first item, i.e. item-count = [start..n]
     */
    public int getStartItem() {
        return mStartItem;
    }

    /**
     * This method returns the index-position of last item of the list.
     * Note that the index starts counting from 0
     * @return the index of the last item, i.e. item-count = [start..n]
     */
    public int getEndItem() {
        return mEndItem;
    }

    /**
     * Attention! This method sets the actually retrieved portion of the list of items.
     * Do not set the the total count that is the complete list size here, i.e. perhaps
     * several hundreds, if you just retrieved 100 of them.
     * @param resultList the list to set
     */
    public void setResultList(List<T> resultList) {
        // Stored by reference, so later changes to the caller's list show up here.
        this.mResultList = resultList;
    }

    /**
     * This is the complete number of items available.
     * @return the totalCount
     */
    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * This is the complete number of items available.
     */
    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    /**
     * This method returns the size of our current list of items.
     * @return the number of actually present items
     */
    public int getRealItemsCount() {

        // A container with no list reports 0 items rather than failing.
        if (mResultList == null) {
            return 0;
        }

        return mResultList.size();
    }

    /**
     * Sets the resumption link to the next resume / continuation item.
     * @param nextLink some link-string used by the service to continue from
     */
    public void setNextLink(Serializable nextLink) {
        this.mNextLink = nextLink;
    }

    /**
     * Returns the resumption link to the next item, if any set.
     * @return the resume-link
     */
    public Serializable getNextLink() {
        return mNextLink;
    }

    /**
     * Sets the resumption link to the previous resume / continuation item.
     * @param prevLink some link-string used by the service to continue from
     */
    public void setPrevLink(Serializable prevLink) {
        this.mPrevLink = prevLink;
    }

    /**
     * Returns the resumption link to the previous item, if any set.
     * @return the resume-link
     */
    public Serializable getPrevLink() {
        return mPrevLink;
    }

    /**
     * Sets the delete-flag of the corresponding item in this container
     * @param item the description-item of interest
     * @return false in case there is no result list or the item could not be found
     */
    public boolean markItemAsDeleted(T item) {
        if (mResultList != null) {
            // indexOf matches by equals, so the element flagged is the one stored in the list,
            // which may be a different object from the argument.
            int index = mResultList.indexOf(item);
            if (index != -1) {
                T itemToDelete = mResultList.get(index);
                itemToDelete.setDeleted(true);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Orders containers by their end item.
     * {@inheritDoc}
     */
    @Override
    public int compareTo(DescriptionContainer<T> another) {
        // A null argument compares as equal.
        if (another == null) {
            return 0;
        }

        // Only end items are compared, so two containers ending at the same index compare as 0
        // whatever their start items. Explicit comparison avoids the int overflow that subtracting
        // the two values could cause.
        if (getEndItem() == another.getEndItem()) {
            return 0;
        } else if (getEndItem() > another.getEndItem()) {
            return 1;
        } else  {
            return -1;
        }
    }

    /**
     * Marks whether this container needs to be reloaded.
     * @param needReload true or false
     */
    public void setNeedToReload(boolean needReload) {
        this.mNeedToReload = needReload;
    }

    /**
     * @return boolean value depending on whether this container needs a reload
     */
    public boolean needsToReload() {
        return mNeedToReload;
    }

    /**
     * Provides a simple toString method which just returns some class information
     * regarding the stored objects underneath.
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Without a result list this falls back to Object's default string.
        if (mResultList != null) {
            return "[start, end, total]: count {"
                + "[" + mStartItem + ", " + mEndItem + ", " + mTotalCount + "]: "
                + mResultList.size() + "}, needsReload: " + mNeedToReload;
        } else {
            return super.toString();
        }
    }

    public boolean isNull() {
        // Always false for this class.
        return false;
    }

}
