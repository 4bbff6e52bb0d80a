/*
 * An AppCompat text field that, when the use_custom_fonts resource flag is set, takes its typeface
 * from the fontName attribute of the CustomFontView styleable given in its layout XML.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.UiUtils;

class BackAwareEditText extends AppCompatEditText {

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors check the same boolean resource, so custom fonts can be switched off
        // per resource configuration without changing any layout.
        if (context.getResources().getBoolean(R.bool.use_custom_fonts)) {
            applyCustomTypeface(attrs);
        }
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context.getResources().getBoolean(R.bool.use_custom_fonts)) {
            applyCustomTypeface(attrs);
        }
    }

    /**
     * Does nothing when attrs is null, as for a view built in code. A font that fails to load is
     * only printed, so the view keeps its default typeface, and because the exception is caught,
     * recycle still runs and the TypedArray is given back.
     */
    private void applyCustomTypeface(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontView);

            String fontName = attributes.getString(R.styleable.CustomFontView_fontName);
            try {
                Typeface myTypeface = UiUtils.loadFont(getContext(), fontName);
                setTypeface(myTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            attributes.recycle();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.dispatchKeyEvent(event);
    }
}
