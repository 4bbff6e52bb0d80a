/*
 * Describes one timeline group of photos, videos or both, keyed by its collection name. Its date
 * comes from a DetailFormatter, either as a Date or as a display label that is computed once and
 * cached. absorb merges the counts of matching groups, and equality prefers the content token,
 * then the collection name.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DescriptionItem implementation for TimeLine representation
 * 
 * 
 */
public class TimeLineDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 137751131409197812L;

    private String mFormattedCollectionName;

    /**
     * Defaults to PHOTOS, so getKey returns "image" until setType is called.
     */
    private TimelineType mType = TimelineType.PHOTOS;

    /**
     * The label is built on the first call and cached, including an empty result, so later calls
     * ignore their arguments.
     */
    public String getFormattedCollectionName(DetailFormatter detailFormatter,
            String month) {
        if (mFormattedCollectionName == null) {
            mFormattedCollectionName = formatCollectionName(detailFormatter, month);
        }
        return mFormattedCollectionName;
    }

    private String formatCollectionName(DetailFormatter detailFormatter,
            String month) {
        String collectionName = getCollectionName();
        if (TextUtils.isEmpty(collectionName)) {
            return "";
        }
        if (collectionName.contains(".")) {// a group name containing '.' is returned as-is
            return collectionName;
        } else { // formats the date of the group
            try {
                Date dateValue = detailFormatter.parseDate();

                // With a custom date format, the caller's month string is returned as given.
                // Otherwise it is replaced by the parsed date in the pattern "MMM. yyyy", using US
                // month abbreviations and UTC so the month does not shift with the device time
                // zone.
                if (!detailFormatter.hasCustomDateFormat()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM. yyyy", Locale.US);
                    // format in UTC
                    sdf.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    month = sdf.format(dateValue);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure yields an empty label, which the caller then caches.
                month = "";
            }
            return month;
        }
    }

    /**
     * Returns null when the name is empty, when it contains a dot, or when the formatter cannot
     * parse its date.
     */
    public Date getCreationDate(DetailFormatter detailFormatter) {
        String collectionName = getCollectionName();
        if (TextUtils.isEmpty(collectionName)) {
            return null;
        }
        if (collectionName.contains(".")) {// a group name containing '.' has no date
            return null;
        } else { // parses the date of the group
            try {
                return detailFormatter.parseDate();
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder) {
    }

    @Override
    public int getNumberOfElements() {
        return mNumberOfElements;
    }

    @Override
    public void setNumberOfElements(int number) {
        this.mNumberOfElements = number;
    }

    public TimelineType getType() {
        return mType;
    }

    public void setType(TimelineType type) {
        this.mType = type;
    }

    /**
     * PHOTOS maps to "image", VIDEOS maps to "video", and any other type, including null, maps to
     * "image-video".
     */
    public String getKey() {
        if (getType() == TimelineType.PHOTOS) {
            return "image";
        } else if (getType() == TimelineType.VIDEOS) {
            return "video";
        } else {
            return "image-video";
        }
    }

    /**
     * Absorbs if possible a TimeLineDescriptionItem into the current one. I.E. they have same type and same collection
     * name
     * 
     * @param other as the TimeLineDescriptionItem to absorb
     * @return true if the absorption was successful
     */
    public boolean absorb(TimeLineDescriptionItem other) {
        // Types must match exactly, and names are compared null-safely. For example, absorbing a
        // PHOTOS group of 5 into a PHOTOS group of 3 with the same name leaves 8 here, and the
        // other item is not changed.
        if (other.mType == mType
                && TextUtils.equals(getCollectionName(), other.getCollectionName())) {
            mNumberOfElements += other.getNumberOfElements();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "T{" + mType + "} - " + getCollectionName() + ", C{" + mNumberOfElements
                + "}";
    }

    @Override
    public GroupDescriptionItemType getGroupDescriptionItemType() {
        return GroupDescriptionItemType.TIME_LINE;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return getKey();
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeLineDescriptionItem)) {
            return super.equals(o);
        }
        TimeLineDescriptionItem aDescriptionItem = (TimeLineDescriptionItem) o;
        // Content tokens decide when both are non-empty. Otherwise non-empty collection names
        // decide, and the superclass comparison applies only when a name is missing.
        if (TextUtils.isEmpty(getContentToken()) || TextUtils.isEmpty(aDescriptionItem.getContentToken())) {
            if (TextUtils.isEmpty(getCollectionName()) || TextUtils.isEmpty(aDescriptionItem.getCollectionName())) {
                return super.equals(o);
            } else {
                return getCollectionName().equals(aDescriptionItem.getCollectionName());

            }
        } else {
            return getContentToken().equals(aDescriptionItem.getContentToken());
        }
    }
}
