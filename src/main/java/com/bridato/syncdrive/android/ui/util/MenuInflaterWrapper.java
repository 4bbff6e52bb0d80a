package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Menu inflater of the app's screens: inflates through the platform inflater, and hides the items
 * whose title the feature lock (UiUtils) does not allow.
 */
public class MenuInflaterWrapper extends MenuInflater {

    private final MenuInflater inflater;

    public MenuInflaterWrapper(Context context, MenuInflater inflater) {
        super(context);
        this.inflater = inflater;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu);
    }

    public static void prepareMenu(Activity activity, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null && !UiUtils.isKeyAllowed(item.getTitle().toString())) {
                item.setVisible(false);
            }
        }
    }
}
