/*
 * Shows a one-time overlay whose eight text slots come from XML attributes. At construction the
 * overlay is inflated and added only if the stored status is 0; tapping it removes it and stores
 * 1, so later instances using the same preferences file stay empty. While the overlay is showing,
 * a configuration change or a layout pass in a new orientation discards it and builds it again
 * from the layout.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minonia.common.components.android.uiwidgets.R;

public class QuickStartView extends FrameLayout implements View.OnClickListener {

	/**
	 * Name of the SharedPreferences file holding the dismissed status; defaults to
	 * quick_start_view_status when the attribute is missing or empty.
	 */
	private final String statusKey;
	private final String firstText;
	private final String secondText;
	private final String thirdText;
	private final String fourthText;
	private final String fifthText;
	private final String sixthText;
	private final String seventhText;
	private final String eighthText;
	private int hideMode = View.VISIBLE;
	private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
	private boolean added = false;

	public QuickStartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickStartView);
		final String defaultStatusKey = "quick_start_view_status";

		// readString swaps a missing or empty attribute for the default, so each text slot is at
		// worst an empty string, never null.
		statusKey		= readString(a, R.styleable.QuickStartView_statusKey, defaultStatusKey);
		firstText		= readString(a, R.styleable.QuickStartView_firstText, "");
		secondText		= readString(a, R.styleable.QuickStartView_secondText, "");
		thirdText		= readString(a, R.styleable.QuickStartView_thirdText, "");
		fourthText		= readString(a, R.styleable.QuickStartView_fourthText, "");
		fifthText		= readString(a, R.styleable.QuickStartView_fifthText, "");
		sixthText		= readString(a, R.styleable.QuickStartView_sixthText, "");
		seventhText		= readString(a, R.styleable.QuickStartView_seventhText, "");
		eighthText		= readString(a, R.styleable.QuickStartView_eighthText, "");

		a.recycle();
		setupView(context);
	}

	private void setupView(Context context) {
		// Status 0, also returned when nothing is stored, means not yet dismissed; once onClick
		// stores 1 nothing is added and the view stays childless.
		if (getStatusInt("quick_start_view_status", 0) == 0) {
			// Recorded so onLayout can tell when the orientation has changed since the overlay was
			// built.
			lastOrientation = currentOrientation();

			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final int id = R.layout.quick_start_view;
			final View view = inflater.inflate(id, null);

			applyHideMode(view);

			// The listener sits on the inflated root, so a tap anywhere on the overlay dismisses
			// it and onClick receives that root.
			view.setOnClickListener(this);

			setTextById(view, R.id.quick_start_first_text, firstText);
			setTextById(view, R.id.quick_start_second_text, secondText);
			setTextById(view, R.id.quick_start_third_text, thirdText);
			setTextById(view, R.id.quick_start_fourth_text, fourthText);
			setTextById(view, R.id.quick_start_fifth_text, fifthText);
			setTextById(view, R.id.quick_start_sixth_text, sixthText);
			setTextById(view, R.id.quick_start_seventh_text, seventhText);
			setTextById(view, R.id.quick_start_eighth_text, eighthText);

			addView(view);
			added = true;
		}
	}
	
	private void applyHideMode(View view) {
		final View text = view.findViewById(R.id.quick_start_message);
		// Values other than the three visibility constants leave the message as the layout
		// declares it.
		switch (hideMode) {
		case View.VISIBLE:
			text.setVisibility(View.VISIBLE);
			break;
		case View.INVISIBLE:
			text.setVisibility(View.INVISIBLE);
			break;
		case View.GONE:
			text.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private static String readString(final TypedArray a, final int stringId, final String defaultValue) {
		final String str = a.getString(stringId);
		return (!TextUtils.isEmpty(str)) ? str : defaultValue;
	}

	private static void setTextById(final View v, final int textViewId, final String text) {
		final TextView tv = (TextView) v.findViewById(textViewId);
		// A missing text view is skipped, so the layout need not contain all eight.
		if (tv != null) {
			tv.setText(text);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// No children means the overlay was dismissed or never added, so there is nothing to
		// rebuild.
		if (getChildCount() == 0) {
			return;
		}
		final int newOrientation = currentOrientation();
		// Example: built in portrait, laid out in landscape: the overlay is rebuilt and setupView
		// records landscape, so later passes in landscape do not rebuild again.
		if (lastOrientation != newOrientation) {
			removeAllViews();
			setupView(getContext());
		}
	}

	private int currentOrientation() {
		try {
			return getResources().getConfiguration().orientation;
		} catch (IllegalStateException e) {
			return Configuration.ORIENTATION_UNDEFINED;
		}
	}

	@Override
	public void onClick(View v) {
		removeView(v);
		final SharedPreferences prefs = preferences();
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("quick_start_view_status", 1);
		// commit writes synchronously; the key is the fixed quick_start_view_status inside the
		// file named by statusKey.
		editor.commit();
	}

	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getChildCount() == 0) {
        	return;
        }
        // Unlike onLayout, any configuration change rebuilds the shown overlay, not only an
        // orientation change.
        removeAllViews();
        setupView(getContext());
    }

	private SharedPreferences preferences() {
		final Context ctx = getContext();
		// Mode 0 is Context.MODE_PRIVATE.
		return ctx.getSharedPreferences(statusKey, 0);
	}

	private int getStatusInt(final String key, final int defValue) {
		final SharedPreferences prefs = preferences();
		return prefs.getInt(key, 0);
	}
}
