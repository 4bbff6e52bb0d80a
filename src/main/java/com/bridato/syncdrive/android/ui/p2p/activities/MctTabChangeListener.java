package com.bridato.syncdrive.android.ui.p2p.activities;

import android.widget.TabHost;

/**
 * Tab change listener of the scanning screen: hands the selected tab's tag to onTabSelected.
 */
public abstract class MctTabChangeListener implements TabHost.OnTabChangeListener {

    protected final TabHost tabHost;

    public MctTabChangeListener(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    @Override
    public void onTabChanged(String tabId) {
        onTabSelected(tabId);
    }

    public abstract void onTabSelected(String tab);
}
