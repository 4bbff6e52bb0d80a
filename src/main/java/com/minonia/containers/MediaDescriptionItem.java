package com.minonia.containers;

/**
 * Base of picture and movie items.
 */
public abstract class MediaDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;
}
