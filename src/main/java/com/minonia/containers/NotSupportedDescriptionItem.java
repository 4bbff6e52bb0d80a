/*
 * Fallback for content with no specific item type: shows the inherited title, does nothing when
 * visited and reports the document file type "DOCUMENT".
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

public class NotSupportedDescriptionItem extends DescriptionItem {
    private static final long serialVersionUID = 4631460704117230312L;

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    @Override
    public void acceptVisitor(DescriptionVisitor v, ContainersViewHolder holder) {
    }

    @Override
    public String getFileType() {
        return DocumentDescriptionItem.TYPE;
    }
}
