package com.minonia.syncdrive.android.nab.vox;

import java.util.List;

/** The address book activity over one period: the contacts changed and their icons. */
public class NabActivityPeriodImpl {

    private final int count;
    private final List<String> icons;

    public NabActivityPeriodImpl(int count, List<String> icons) {
        this.count = count;
        this.icons = icons;
    }

    public int getCount() {
        return count;
    }

    public List<String> getIcons() {
        return icons;
    }
}
