/*
 * Both XML-inflated constructors call applyCustomFont after the superclass setup; the code-only
 * constructor skips it and keeps the default typeface.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bridato.syncdrive.android.launcher.R;

/**
 * TextView that applies the typeface named in its XML attributes
 */
public class SnTCustomTextView extends TextView {


	public SnTCustomTextView(Context context) {
		super(context);
	}

       public SnTCustomTextView(Context context, AttributeSet attrs) {
          super(context, attrs);
          applyCustomFont(attrs);
       }

       public SnTCustomTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            applyCustomFont(attrs);
        }


      /**
       * With null attrs nothing happens. Otherwise the fontName value, possibly null, goes to
       * Utils.loadFont, and any exception is printed so the view keeps its current typeface.
       */
      private void applyCustomFont(AttributeSet attrs) {

		if (attrs != null) {
			TypedArray obtainedView = getContext().obtainStyledAttributes(attrs, R.styleable.SnTCustomTextView);
			String fontType = obtainedView.getString(R.styleable.SnTCustomTextView_fontName);
			try {
                            Typeface font = Utils.loadFont(getContext(), fontType);
                            this.setTypeface(font);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recycled after the try block, so the TypedArray is released even when loading the
			// font fails.
			obtainedView.recycle();
		}
	}
}
