package com.bridato.syncdrive.android.ui.feedback;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one answer row.
 */
class InAppFeedbackCommentsFragment$ViewHolder {
    TextView textView;
    MctRadioButton radioButton;
    CheckBox checkBox;
}
