/*
 * A cursor item with no behaviour: accepting a visitor does nothing, and getLastModifiedDate
 * returns null, so any caller reading its date must handle null.
 */
package com.minonia.cloudshare.containers;

import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;

import java.util.Date;

public class NullCursorDescriptionItem extends AbstractCursorDescriptionItem<CursorViewHolder> {

    private static final long serialVersionUID = 8943909235888206392L;

    @Override
    public void acceptVisitor(final ShareVisitor visitor, final CursorViewHolder cursorVH) {
        // nothing
    }

    @Override
    public Date getLastModifiedDate() {
        // not applicable
        return null;
    }
}
