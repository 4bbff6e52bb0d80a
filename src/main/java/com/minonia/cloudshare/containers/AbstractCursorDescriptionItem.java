package com.minonia.cloudshare.containers;

import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.AbstractDescriptionItem;

import java.util.Date;

/**
 * Base of the share items read from the cloud share provider's cursors.
 *
 * @param <VH> the view holder a visitor fills with the item
 */
public abstract class AbstractCursorDescriptionItem<VH> extends AbstractDescriptionItem {

    private static final long serialVersionUID = 1L;

    protected String mContentToken;
    private Date mCreationDate;

    public String getContentToken() {
        return mContentToken;
    }

    public void setContentToken(String contentToken) {
        mContentToken = contentToken;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        mCreationDate = creationDate;
    }

    public abstract void acceptVisitor(ShareVisitor visitor, VH holder);
}
