/*
 * Holds a permission and a detail value for a piece of content, both enum constants that start as
 * NONE, and answers status questions by combining them. The string setters map constant names onto
 * the enums.
 */
package com.minonia.containers;

import com.minonia.util.Log;

import java.io.Serializable;

/**
 * This class represents a Content Permission object.
 */
public class ContentPermission implements Serializable {

    private static final long serialVersionUID = -663833198601074226L;

    private ContentPermission$Permission mPermission = ContentPermission$Permission.NONE;
    private ContentPermission$Detail mDetail = ContentPermission$Detail.NONE;

    public ContentPermission() { }

    public ContentPermission(ContentPermission$Permission permission, ContentPermission$Detail detail) {
        mPermission = permission;
        mDetail = detail;
    }

    public void describe(Log log) {
        log.d("ContentPermission", "describe(): permission = %s, detail = %s", mPermission, mDetail);
    }

    /**
     * valueOf needs the exact constant name. A null argument is ignored, and an unknown name
     * throws, gets printed and leaves the previous value, so a bad string never resets the field.
     */
    public void setPermission(String permission) {
        if (permission != null)  {
            try {
                mPermission = ContentPermission$Permission.valueOf(permission);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setDetail(String detail) {
        if (detail != null) {
            try {
                mDetail = ContentPermission$Detail.valueOf(detail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isVirus() {
        return mDetail.equals(ContentPermission$Detail.VIRUS);
    }

    public boolean isCopyrigthed() {
        return (mPermission.equals(ContentPermission$Permission.VIEW)
                && mDetail.equals(ContentPermission$Detail.COPYRIGHT));
    }

    public boolean isShareForbidden() {
        // True for every permission except SHARE, including the default NONE.
        return !mPermission.equals(ContentPermission$Permission.SHARE);
    }

    public boolean isBlockPending() {
        return (mPermission.equals(ContentPermission$Permission.BLOCK)
                && mDetail.equals(ContentPermission$Detail.PENDING));
    }

    public boolean isPending() {
        return mDetail.equals(ContentPermission$Detail.PENDING);
    }
}
