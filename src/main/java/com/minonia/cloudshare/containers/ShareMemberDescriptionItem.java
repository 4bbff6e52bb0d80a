package com.minonia.cloudshare.containers;

import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;

import java.util.Date;

/**
 * A member a share was given to.
 */
public class ShareMemberDescriptionItem extends AbstractCursorDescriptionItem<CursorViewHolder> {

    private static final long serialVersionUID = 1L;

    private String mUid;
    private String mFirstName;
    private String mLastName;
    private String mEmailAddress;
    private String mMembershipStatus;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getMembershipStatus() {
        return mMembershipStatus;
    }

    public void setMembershipStatus(String membershipStatus) {
        mMembershipStatus = membershipStatus;
    }

    @Override
    public void acceptVisitor(ShareVisitor visitor, CursorViewHolder holder) {
    }

    @Override
    public Date getLastModifiedDate() {
        return null;
    }
}
