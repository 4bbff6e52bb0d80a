package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title line of the app's dialogs.
 */
public class DialogTitle extends TextView {

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(int resId) {
        setText(resId);
    }

    public void setTitle(CharSequence title) {
        setText(title);
    }
}
