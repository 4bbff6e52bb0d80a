package com.minonia.cloudshare.helpers;

/**
 * The views a share list row shows an item in.
 */
public interface CursorViewHolder {
}
