/*
 * Builds a row of up to three buttons from an inflated layout, set up from XML attributes or
 * through the three setters. Each setter shows its button with the given text and click listener,
 * then recomputes both dividers from the current visibility of all three buttons, so the setters
 * can be called in any order.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.minonia.common.components.android.uiwidgets.R;

public class DialogButtons extends FrameLayout {

	private final Button firstButton;
	private final Button secondButton;
	private final Button thirdButton;
	private final View firstDivider;
	private final View secondDivider;

	private final LayoutInflater inflater;

	public DialogButtons(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int id = R.layout.dialog_buttons;
		// With a null root the layout's own root params are not applied; addView then gives the
		// row this frame's default layout params.
		final View view = inflater.inflate(id, null);

		firstButton = (Button) view.findViewById(R.id.first_button);
		secondButton = (Button) view.findViewById(R.id.second_button);
		thirdButton = (Button) view.findViewById(R.id.third_button);
		firstDivider = view.findViewById(R.id.first_divider);
		secondDivider = view.findViewById(R.id.second_divider);

		addView(view);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogButtons);

		final String firstText = a.getString(R.styleable.DialogButtons_firstText);
		// Missing or empty text leaves that button as the layout declares it; non-empty text shows
		// it with no click listener until a setter supplies one.
		if (!TextUtils.isEmpty(firstText)) {
			setFirstButton(firstText, null);
		}
		final String secondText = a.getString(R.styleable.DialogButtons_secondText);
		if (!TextUtils.isEmpty(secondText)) {
			setSecondButton(secondText, null);
		}
		final String thirdText = a.getString(R.styleable.DialogButtons_thirdText);
		if (!TextUtils.isEmpty(thirdText)) {
			setThirdButton(thirdText, null);
		}
		// Enabled flags default to true and apply whether or not the button is shown.
		firstButton.setEnabled(a.getBoolean(R.styleable.DialogButtons_firstEnabled, true));
		secondButton.setEnabled(a.getBoolean(R.styleable.DialogButtons_secondEnabled, true));
		thirdButton.setEnabled(a.getBoolean(R.styleable.DialogButtons_thirdEnabled, true));
		a.recycle();
	}

	/**
	 * Example: first and third set, second never set: the first rule hides the first divider, the
	 * second hides the second divider, and the last rule shows the second divider again, so
	 * exactly one divider separates the two buttons.
	 */
	private void configureButton(Button button, CharSequence text, final View.OnClickListener listener) {

		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
		if (firstButton.getVisibility() == View.VISIBLE
				&& secondButton.getVisibility() == View.VISIBLE) {
			firstDivider.setVisibility(View.VISIBLE);
		} else {
			firstDivider.setVisibility(View.GONE);
		}
		if (secondButton.getVisibility() == View.VISIBLE
				&& thirdButton.getVisibility() == View.VISIBLE) {
			secondDivider.setVisibility(View.VISIBLE);
		} else {
			secondDivider.setVisibility(View.GONE);
		}
		// in case first is visible, second gone, and third visible we need to show second divider
		if (firstButton.getVisibility() == View.VISIBLE
				&& secondButton.getVisibility() == View.GONE
				&& thirdButton.getVisibility() == View.VISIBLE) {
			// Only GONE counts here; an INVISIBLE second button keeps both dividers hidden.
			secondDivider.setVisibility(View.VISIBLE);
		}
	}

	public final void setFirstButton(CharSequence text, View.OnClickListener listener) {
		configureButton(firstButton, text, listener);
	}

	public final void setSecondButton(CharSequence text, View.OnClickListener listener) {
		configureButton(secondButton, text, listener);
	}

	public final void setThirdButton(CharSequence text, View.OnClickListener listener) {
		configureButton(thirdButton, text, listener);
	}
}
