/*
 * Models one entry in a content selection list: its key, display name, pending and transferred
 * counts, size, icon, checked state and SelectionType. Constructors that take a transferred count
 * derive the type, while the others take it directly. The title methods format a total of count
 * plus transferred through string resources. Only PENDING entries are selectable, and setCount
 * clears the checked flag when the count drops to zero or below.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;

import com.minonia.mct.sdk.R;

import java.io.Serializable;

public class MctSelection implements Serializable {

    private String key;
    private String name;
    private int count;
    private long size;
    private int icon;
    private boolean checked;
    private SelectionType selectionType;
    private boolean scanning;
	private int transferred;
    private String subTitle;
	private String sizeTime;

    /**
     * setChecked runs after setCount, so the passed checked flag stands even when count is 0.
     */
    public MctSelection(final String key, final String name, final int count, final int transferred, final long size, final boolean checked, final int icon) {
        this.setKey(key);
        this.setName(name);
        this.setCount(count);
        this.setChecked(checked);
        this.setTransferred(transferred);
        this.setSize(size);
        this.setIcon(icon);

        // For example, count 0 with transferred 4 gives TRANSFERRED, count 2 with transferred 4
        // gives PENDING, and count 0 with transferred 0 gives PENDING.
        if ((this.getCount() == 0) && (this.getTransferred() != 0)) {
            this.setSelectionType(SelectionType.TRANSFERRED);
        } else {
            this.setSelectionType(SelectionType.PENDING);
        }

        this.setScanning(false);
    }

	public MctSelection(final String key, final String name, final int count, final int transferred, final long size, final boolean checked, final int icon,String sizeTime) {
		this.setKey(key);
		this.setName(name);
		this.setCount(count);
		this.setChecked(checked);
		this.setTransferred(transferred);
		this.setSize(size);
		this.setIcon(icon);
		this.setSizeTime(sizeTime);

		if ((this.getCount() == 0) && (this.getTransferred() != 0)) {
			this.setSelectionType(SelectionType.TRANSFERRED);
		} else {
			this.setSelectionType(SelectionType.PENDING);
		}

		this.setScanning(false);
	}

    /**
     * transferred and size stay 0, and checked stays false.
     */
    public MctSelection(final String key, final String name, final int count, final int icon, final SelectionType selectionType) {
        this.setKey(key);
        this.setName(name);
        this.setCount(count);
        this.setIcon(icon);
        this.setSelectionType(selectionType);
        this.setScanning(false);
    }

    /**
     * count stays 0, so the title methods take their zero-count branches.
     */
    public MctSelection(final String key, final String name, final int icon, final SelectionType selectionType) {
        this.setKey(key);
        this.setName(name);
        this.setIcon(icon);
        this.setSelectionType(selectionType);
        this.setScanning(false);
    }
    
    
    public MctSelection(final String key, final String name, final int count, final int icon, final SelectionType selectionType, final String subTitle) {
        this.setKey(key);
        this.setName(name);
        this.setCount(count);
        this.setIcon(icon);
        this.setSelectionType(selectionType);
        this.setScanning(false);
        this.setSubTitle(subTitle);
    }

    public String getSummaryTitle(final Context context) {
        final String category = this.getName();

        // Because && binds tighter than ||, this reduces to: type NON_TRANSFERABLE, or key
        // "settings.sync" or "application_shortcuts.sync" in any case. Those entries show the bare
        // name. Key must be non-null for other types.
        if ((this.selectionType != SelectionType.PENDING) && (this.selectionType != SelectionType.TRANSFERRED)
                && (this.selectionType == SelectionType.NON_TRANSFERABLE)
                || this.getKey().equalsIgnoreCase("settings.sync")
                || this.getKey().equalsIgnoreCase("application_shortcuts.sync")) {
            return category;
        }

        // With count 3 and transferred 7 the partial format gets (10, name, 3): the total, the
        // name, and the remaining count.
        if (this.transferred > 0 && this.count > 0) {
            final Object[] args = new Object[] { count + transferred, category, count };
            return context.getString(R.string.summary_title_partial_format, args);
        } else {
            // With nothing pending, the number slot is empty even if some items were transferred.
            if (this.count == 0) {
                return context.getString(R.string.summary_title_format, "", category);
            }
            return context.getString(R.string.summary_title_format, (count + transferred), category);
        }
    }


    public String getCloudContentTitle(final Context context) {
        // Only NON_TRANSFERABLE entries get counts in the cloud title, using subTitle instead of
        // the name; the rest return subTitle alone.
        if (this.selectionType == SelectionType.NON_TRANSFERABLE) {
            if (this.transferred > 0 && this.count > 0) {
                return context.getString(R.string.summary_title_partial_format, (count + transferred), subTitle, count);
            } else {
                return context.getString(R.string.summary_title_format, (count + transferred), subTitle);
            }

        } else {
            return subTitle;
        }
    }

    /* getters / setters */

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(final int icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;

        /* uncheck if no items */
        if (count <= 0) {
            this.setChecked(false);
        }
    }

	/**
	 * Unlike setCount, this leaves the checked flag untouched.
	 */
	public void clearCount() {
		this.count = 0;
	}

	public void setTransferred(final int transferred) {
		this.transferred = transferred;
	}

	public int getTransferred() {
		return transferred;
	}

    public void setSize(final long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

	public String getSizeTime() {
		return sizeTime;
	}

	public void setSizeTime(final String sizeTime) {
		this.sizeTime = sizeTime;
	}

    /**
     * @param selectionType the selectionType to set
     */
    public void setSelectionType(final SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    /**
     * @return the selectionType
     */
    public SelectionType getSelectionType() {
        return selectionType;
    }

    public boolean isSelectable() {
        // Only PENDING entries can be selected; every other type is display-only.
        return this.selectionType == SelectionType.PENDING;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setScanning(final boolean scanning) {
        this.scanning = scanning;
    }
    
    /**
	 * @return the subTitle
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * @param subTitle the subTitle to set
	 */
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

    public enum SelectionType {
        PENDING, TRANSFERRED, NON_SELECTABLE, NON_TRANSFERABLE, NOT_FOUND, INFO, PERMISSION_DENY
    }

}
