/*
 * Carries one share's details for display: owner and sharer, resource and member lists each with a
 * separately stored total, permissions, expiry values, visibility, invite key, summary groups and
 * several dates. Every value is written through a setter and read through a getter, with no
 * validation or copying. The one derived value is the displayed creation date, which the caller's
 * DetailFormatter formats on first request and which is then cached. The visitor hook does
 * nothing, and toString prints every field.
 */
package com.minonia.cloudshare.containers;

import com.minonia.cloudshare.api.dto.Link;
import com.minonia.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudshare.api.dto.User;
import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.DetailFormatter;

import java.util.Date;
import java.util.List;

/**
 * @brief Describes a share item
 */
public class ShareDescriptionItem extends AbstractCursorDescriptionItem<CursorViewHolder> {

    /**
     * If instances are serialized, changing this number makes data written with the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3307288454646371388L;
    private List<Link> mLinks;
    private User mOwner;
    private User mSharer;
    /**
     * The list and its total count are set separately and never reconciled, so a page of 3
     * resources can sit beside a total of 40; getTotalResourceCount returns only the stored
     * number.
     */
    private List<ShareResourceDescriptionItem> mResources;
    private int mTotalResourceCount;
    /**
     * Members follow the same rule: getMembers returns the list given to setMember, and
     * getTotalMemberCount returns its own stored number, not the list size.
     */
    private List<ShareMemberDescriptionItem> mMembers;
    private int mTotalMemberCount;
    private String mNotificationMessage;
    private String mPermissions;
    /**
     * mExpiresIn and mExpirationDate are independent; nothing here computes one from the other.
     */
    private int mExpiresIn;
    private Date mExpirationDate;
    private Date mLastModifiedDate;
    /**
     * Only mLastModifiedDate backs the overridden getLastModifiedDate; the inbound date is
     * reachable only through its own getter.
     */
    private Date mInboundLastModifiedDate;
    private String mVisibility;
    private String mPublicInviteKey;
    private List<ResourceSummaryGroup> mResourceSummaryGroups;
    /**
     * transient keeps this cache out of Java serialization, so a deserialized item starts with
     * null here and getDisplayedCreationDate formats the date again.
     */
    private transient String mDisplayedCreationDate;
    /**
     * Reads false until setViewedSinceShareLastModified runs.
     */
    private boolean mViewedSinceShareLastModified;

    public void setLinks(final List<Link> links) {
        this.mLinks = links;
    }
    public List<Link> getLinks() {
        return mLinks;
    }
    public void setOwner(final User owner) {
        this.mOwner = owner;
    }
    public User getOwner() {
        return mOwner;
    }
    public User getSharer() {
        return mSharer;
    }
    public void setSharer(final User mSharer) {
        this.mSharer = mSharer;
    }
    public void setResources(final List<ShareResourceDescriptionItem> resources) {
        this.mResources = resources;
    }
    public List<ShareResourceDescriptionItem> getResources() {
        return mResources;
    }
    public int getTotalResourceCount() {
        return mTotalResourceCount;
    }
    public void setTotalResourceCount(int totalResourceCount) {
        this.mTotalResourceCount = totalResourceCount;
    }
    public List<ShareMemberDescriptionItem> getMembers() {
        return mMembers;
    }
    public void setMember(final List<ShareMemberDescriptionItem> member) {
        this.mMembers = member;
    }
    public int getTotalMemberCount() {
        return mTotalMemberCount;
    }
    public void setTotalMemberCount(int totalMemberCount) {
        this.mTotalMemberCount = totalMemberCount;
    }
    public String getNotificationMessage() {
        return mNotificationMessage;
    }
    public void setNotificationMessage(final String notificationMessage) {
        this.mNotificationMessage = notificationMessage;
    }
    public String getPermissions() {
        return mPermissions;
    }
    public void setPermissions(final String permissions) {
        this.mPermissions = permissions;
    }
    public int getExpiresIn() {
        return mExpiresIn;
    }
    public void setExpiresIn(int expiresIn) {
        this.mExpiresIn = expiresIn;
    }
    public Date getExpirationDate() {
        return mExpirationDate;
    }
    public void setExpirationDate(final Date expirationDate) {
        this.mExpirationDate = expirationDate;
    }
    @Override
    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }
    public void setLastModifiedDate(final Date lastModifiedDate) {
        this.mLastModifiedDate = lastModifiedDate;
    }
    public Date getInboundLastModifiedDate() {
        return mInboundLastModifiedDate;
    }
    public void setInboundLastModifiedDate(final Date lastModifiedDate) {
        this.mInboundLastModifiedDate = lastModifiedDate;
    }
    public String getVisibility() {
        return mVisibility;
    }
    public void setVisibility(final String mVisibility) {
        this.mVisibility = mVisibility;
    }
    public String getPublicInviteKey() {
        return mPublicInviteKey;
    }
    public void setPublicInviteKey(final String mPublicInviteKey) {
        this.mPublicInviteKey = mPublicInviteKey;
    }
    public List<ResourceSummaryGroup> getResourceSummaryGroups() {
        return mResourceSummaryGroups;
    }
    /**
     * Fills the field that both getResourceSummaryGroups and getResourceSummaryGroupCount read;
     * the list is stored by reference.
     */
    public void setResourcesSummaryGroup(final List<ResourceSummaryGroup> mResourcesSummaryGroup) {
        this.mResourceSummaryGroups = mResourcesSummaryGroup;
    }

    @Override
    public synchronized void acceptVisitor(final ShareVisitor visitor, final CursorViewHolder cursorVH) {
        // TODO not implemented yet, must support a visitor pattern
    }

    /**
     * A null list counts as 0 instead of throwing, so callers can ask before any groups are set;
     * with two groups it returns 2.
     */
    public int getResourceSummaryGroupCount() {
        return mResourceSummaryGroups == null ? 0 : mResourceSummaryGroups.size();
    }

    /**
     * Formats only while the cache is null: the first call stores the string from the given
     * formatter's formatCreationDate, and later calls return that string and ignore their
     * formatter argument. If the formatter returns null, the next call formats again.
     */
    public String getDisplayedCreationDate(DetailFormatter detailFormatter) {
        if (mDisplayedCreationDate == null) {
            getCreationDate();
            mDisplayedCreationDate = detailFormatter.formatCreationDate();
        }
        return mDisplayedCreationDate;
    }

    public boolean isViewedSinceShareLastModified() {
        return mViewedSinceShareLastModified;
    }

    public void setViewedSinceShareLastModified(boolean mViewedSinceShareLastModified) {
        this.mViewedSinceShareLastModified = mViewedSinceShareLastModified;
    }

    /**
     * Lists print through their own toString, and the cached display date shows as null until it
     * has been formatted.
     */
    @Override
    public String toString() {
        return "ShareDescriptionItem{" +
                "mLinks=" + mLinks +
                ", mOwner=" + mOwner +
                ", mSharer=" + mSharer +
                ", mResources=" + mResources +
                ", mTotalResourceCount=" + mTotalResourceCount +
                ", mMembers=" + mMembers +
                ", mTotalMemberCount=" + mTotalMemberCount +
                ", mNotificationMessage='" + mNotificationMessage + '\'' +
                ", mPermissions='" + mPermissions + '\'' +
                ", mExpiresIn=" + mExpiresIn +
                ", mExpirationDate=" + mExpirationDate +
                ", mLastModifiedDate=" + mLastModifiedDate +
                ", mInboundLastModifiedDate=" + mInboundLastModifiedDate +
                ", mVisibility='" + mVisibility + '\'' +
                ", mPublicInviteKey='" + mPublicInviteKey + '\'' +
                ", mResourceSummaryGroups=" + mResourceSummaryGroups +
                ", mDisplayedCreationDate='" + mDisplayedCreationDate + '\'' +
                ", mViewedSinceShareLastModified=" + mViewedSinceShareLastModified +
                "}";
    }
}
