package com.minonia.cloudshare.helpers;

/**
 * The views a share resource row shows a resource in.
 */
public interface ResourceViewHolder {
}
