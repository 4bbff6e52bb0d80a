/*
 * Describes one resource in a share: identifiers, name, types, location, size, links and
 * last-modified date, all held in plain fields. It also serves as a ResourceGroup of one, with a
 * count of 1 and itself as the sample. Three values are computed lazily and cached per instance.
 * The extension comes from the name, and the date and size strings come from a caller-supplied
 * DetailFormatter.
 */
package com.minonia.cloudshare.containers;

import android.text.TextUtils;

import com.minonia.cloudshare.api.dto.Link;
import com.minonia.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudshare.helpers.ResourceViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.DetailFormatter;

import java.util.Date;
import java.util.List;

public class ShareResourceDescriptionItem extends AbstractCursorDescriptionItem<ResourceViewHolder> implements ResourceGroup {

    private static final long serialVersionUID = -7881667193884406731L;
    private List<Link> mLinks;
    private String mUid;
    private String mName;
    private String mType;
    private String mSubType;
    private String mMimeType;
    private String mResourceId;
    private String mLocation;
    private long mSize;
    private Date mLastModifiedDate;
    /**
     * These cached strings are filled on first request by the formatter methods below, and no
     * setter clears them.
     */
    private String mFormattedLastModifiedDate;
    private String mFormattedSize;

    private String mExtension;
    public void setLinks(final List<Link> links) {
        this.mLinks = links;
    }
    public List<Link> getLinks() {
        return mLinks;
    }
    public void setUid(final String uid) {
        this.mUid = uid;
    }
    public String getUid() {
        return mUid;
    }
    public void setName(final String name) {
        this.mName = name;
    }
    public String getName() {
        return mName;
    }
    public String getExtension() {
        // Computed once and cached: "report.pdf" gives "pdf" and "a.tar.gz" gives "gz". "README"
        // and ".profile" give "", because a missing dot or a dot at index 0 is not treated as a
        // separator. A null name returns null without caching, so the extension is worked out
        // after setName.
        if (mExtension == null && mName != null) {
            final int posDot = mName.lastIndexOf(".");
            mExtension = "";
            if (posDot>0) {
                mExtension = mName.substring(posDot + 1);
            }
        }
        return mExtension;
    }
    public void setType(String type) {
        this.mType = type;
    }
    public String getType() {
        return mType;
    }
    public void setSubType(final String subType) {
        this.mSubType = subType;
    }
    public String getSubType() {
        return mSubType;
    }
    public void setMimeType(final String mimeType) {
        mMimeType = mimeType;
    }
    public String getMimeType() {
        return mMimeType;
    }
    public void setResourceId(final String resourceId) {
        this.mResourceId = resourceId;
    }
    public String getResourceId() {
        return mResourceId;
    }
    public void setLocation(final String location) {
        this.mLocation = location;
    }
    public String getLocation() {
        return mLocation;
    }
    public void setSize(final long size) {
        this.mSize = size;
    }
    public long getSize() {
        return mSize;
    }
    public void setLastModifiedDate(final Date date) {
        mLastModifiedDate = date;
    }
    @Override
    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public String getFormattedLastModifiedDate(DetailFormatter detailFormatter) {
        // isEmpty treats null and "" alike, so an empty formatted date is requested again on each
        // call. getFormattedSize below instead caches any non-null string, empty included.
        if (TextUtils.isEmpty((mFormattedLastModifiedDate))) {
            mFormattedLastModifiedDate = detailFormatter.formatLastModifiedDate();
        }
        return mFormattedLastModifiedDate;
    }

    public String getFormattedSize(DetailFormatter detailFormatter) {
        if (mFormattedSize == null) {
            // The formatter's result is turned into a String once; later calls return it and
            // ignore their formatter argument.
            mFormattedSize = detailFormatter.formatSize().toString();
        }
        return mFormattedSize;
    }

    @Override
    public String toString() {
        // mContentToken is not declared in this class and comes from the superclass; the extension
        // and the cached strings are left out.
        return "ShareResourceDescriptionItem{" +
                "mLinks=" + mLinks +
                ", mUid='" + mUid + '\'' +
                ", mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", mSubType='" + mSubType + '\'' +
                ", mMimeType='" + mMimeType + '\'' +
                ", mResourceId='" + mResourceId + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", mContentToken='" + mContentToken + '\'' +
                ", mSize=" + mSize +
                ", mLastModifiedDate=" + mLastModifiedDate +
                '}';
    }

    @Override
    public void acceptVisitor(ShareVisitor visitor, ResourceViewHolder resourceVH) {
        // TODO - not implemented yet, must support a visitor pattern
    }

    /**
     * A single resource is its own group, so the count is fixed at 1 and getSample returns this
     * item.
     */
    public int getCount() {
        return 1;
    }

    public ShareResourceDescriptionItem getSample() {
        return this;
    }
}
