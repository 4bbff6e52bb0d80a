package com.minonia.mct.android.ui.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The content list of the launcher's selection screen.
 */
public class SNTListView extends ListView {
    public SNTListView(Context context) {
        super(context);
    }

    public SNTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
