package com.minonia.containers;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of everything a container lists: a titled item with a modification date.
 */
public abstract class AbstractDescriptionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String mTitle;
    private boolean mDeleted;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public abstract Date getLastModifiedDate();
}
