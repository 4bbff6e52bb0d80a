/*
 * Spinner listener that reloads content when the user picks another entry; nothing happens until
 * the activity is initialized.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$13 implements AdapterView.OnItemSelectedListener {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$13(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
        if (this.activity.initialized) {
            boolean val;
            // The loading progress is shown only when no data has been loaded yet, and the same
            // flag is handed to the worker.
            if (this.activity.loadedData == null) {
                val = true;
            } else {
                val = false;
            }
            if (val) {
                this.activity.showProgressMessageRes(R.string.progress_loading);
            }
            // The reload runs on a new background thread, so this callback returns at once.
            new Thread(new AbstractSelectDynamicContentActivity$13$1(this, val)).start();
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
