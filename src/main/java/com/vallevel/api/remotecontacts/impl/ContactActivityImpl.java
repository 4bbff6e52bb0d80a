package com.vallevel.api.remotecontacts.impl;

import com.vallevel.api.remoteaccess.IContactActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The contacts changed since a date, as the server counts them, with their icons. */
public class ContactActivityImpl implements IContactActivity, Serializable {

    private static final long serialVersionUID = 1L;

    private final long date;
    private final int contentRange;
    private final ArrayList<String> icons;

    public ContactActivityImpl(long date, int contentRange, ArrayList<String> icons) {
        this.date = date;
        this.contentRange = contentRange;
        this.icons = icons;
    }

    @Override
    public long getDate() {
        return date;
    }

    @Override
    public int getCount() {
        return contentRange;
    }

    @Override
    public List<String> getIcons() {
        return icons;
    }
}
