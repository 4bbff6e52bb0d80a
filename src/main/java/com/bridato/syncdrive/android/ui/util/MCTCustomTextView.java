package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the transfer screens; it takes the app's font when one is set with setFont.
 */
public class MCTCustomTextView extends TextView {

    public MCTCustomTextView(Context context) {
        super(context);
    }

    public MCTCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCTCustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFont(String font) {
        Typeface typeface = UiUtils.loadFont(getContext(), font);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
