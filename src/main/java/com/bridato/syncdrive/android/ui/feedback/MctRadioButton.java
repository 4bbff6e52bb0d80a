package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * The radio button of a single-choice feedback answer.
 */
public class MctRadioButton extends AppCompatRadioButton {

    public MctRadioButton(Context context) {
        super(context);
    }

    public MctRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
