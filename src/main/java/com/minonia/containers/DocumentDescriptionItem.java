/*
 * Represents a document: its file type is always "DOCUMENT", its displayed title is the inherited
 * title, and its visitor hook does nothing.
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

public class DocumentDescriptionItem extends DescriptionItem {
    private static final long serialVersionUID = -3585604179323719022L;
    public static final String TYPE = "DOCUMENT";

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    @Override
    public void acceptVisitor(DescriptionVisitor v, ContainersViewHolder holder) {
    }

    @Override
    public String getFileType() {
        return TYPE;
    }
}
