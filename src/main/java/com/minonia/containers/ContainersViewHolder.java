package com.minonia.containers;

/**
 * The views a list row shows an item in; a visitor fills them.
 */
public interface ContainersViewHolder {
}
