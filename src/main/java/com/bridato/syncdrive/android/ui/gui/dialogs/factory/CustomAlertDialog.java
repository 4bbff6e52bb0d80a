/*
 * Holds an alert dialog's title, message, extra texts, link text, checkbox and up to three
 * buttons, then builds its own layout from those values in onCreate. The setters only store values
 * in fields, and onCreate reads them once, so values set after onCreate has run are not pushed to
 * the views by this code. Each button click comes back through onClick, which calls the stored
 * DialogInterface listener for the matching button id and then dismisses the dialog. The injected
 * config manager decides whether a touch outside the dialog may cancel it.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;

public class CustomAlertDialog extends AlertDialog implements View.OnClickListener {

    @Inject
    protected ActivityLauncher mActivityLauncher;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    SpanTokensHelper mSpanTokensHelper;

    protected DialogButtons buttons;

    /**
     * A value of -1 means no resource id was set; onCreate checks for this before using the id.
     */
    protected int iconResId = -1;
    protected Drawable icon = null;
    protected int titleResId = -1;
    protected CharSequence title = null;
    protected int messageResId = -1;
    protected CharSequence message = null;
    protected CharSequence firstText = null;
    protected CharSequence secondText = null;
    protected CharSequence linkText = null;
    protected CharSequence checkBoxText = null;
    protected boolean checkBoxChecked = false;

    /**
     * Kept as a field because the layout lookup result is reused by the link setup below.
     */
    protected TextView linkView = null;

    protected CharSequence positiveButtonText = null;
    protected CharSequence negativeButtonText = null;
    protected CharSequence neutralButtonText = null;

    protected DialogInterface.OnClickListener positiveListener = null;
    protected DialogInterface.OnClickListener negativeListener = null;
    protected DialogInterface.OnClickListener neutralListener = null;
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = null;

    protected Context context;


    /**
     * The application context must be an InjectedApplication, or the cast on the injection line
     * fails with a ClassCastException.
     */
    public CustomAlertDialog(Context context) {
        super(context, R.style.custom_alert_dialog_theme);

        // Stored so onCreate can resolve the link colour from resources when it builds the span.
        this.context = context;
        ((InjectedApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog);

        DialogTitle titleTv = (DialogTitle) findViewById(R.id.dialog_title);

        // When both a resource id and a CharSequence title are set, the CharSequence wins because
        // it is applied second.
        if (titleResId != -1) {
            titleTv.setTitle(titleResId);
        }

        if (title != null) {
            titleTv.setTitle(title);
        }

        // The title view is hidden only when neither form of title was given.
        if (title == null && titleResId == -1) {
            titleTv.setVisibility(View.GONE);
        }

        TextView messageTv = (TextView) findViewById(R.id.dialog_message);

        if (messageResId != -1) {
            messageTv.setText(messageResId);
        }

        // The same precedence applies here: a message set through setMessage replaces one set from
        // messageResId.
        if (message != null) {
            messageTv.setText(message);
        }

        linkView = (TextView) findViewById(R.id.dialog_link_text);
        // The null check on linkView lets a layout without this view skip the link text entirely.
        if (linkText != null && linkView != null) {
            SpanTokensHelper.enableLinkMovement(linkView);
            CharSequence spannable = linkText;
            // Text enclosed in "##" tokens is shown as a coloured, underlined, clickable span
            CharSequence disclaimerToken = SpanTokensHelper.getTextBetweenTokens(linkText, "##");
            // If linkText has no "##" section, the raw text is shown without any span.
            if (!TextUtils.isEmpty(disclaimerToken)) {

                SpanTokensHelper.InvocationTarget invocationTargetImpl = new SpanTokensHelper.InvocationTarget() {
                    @Override
                    public void invokeClickedToken() {
                        // Clicking the marked span does nothing beyond closing the dialog.
                        dismiss();
                    }
                };

                spannable = SpanTokensHelper.createSpannable(linkText, "##",
                        new ForegroundColorSpan(context.getResources().getColor(R.color.link_text)),
                        new UnderlineSpan(), invocationTargetImpl);
            }
            linkView.setText(spannable);
            linkView.setVisibility(View.VISIBLE);
        }

        TextView firstTextTv = (TextView) findViewById(R.id.dialog_first_text);
        if (firstText != null) {
            firstTextTv.setText(firstText);
            firstTextTv.setVisibility(View.VISIBLE);
        }
        TextView secondTextTv = (TextView) findViewById(R.id.dialog_second_text);
        if (secondText != null) {
            secondTextTv.setText(secondText);
            secondTextTv.setVisibility(View.VISIBLE);
        }

        CheckBox check = (CheckBox) findViewById(R.id.dialog_checkbox);
        if (checkBoxText != null) {
            check.setText(checkBoxText);
            check.setChecked(checkBoxChecked);
            check.setVisibility(View.VISIBLE);
            if (checkedChangeListener != null) {
                check.setOnCheckedChangeListener(checkedChangeListener);
            }
        }

        buttons = (DialogButtons) findViewById(R.id.dialog_buttons);
        // TextUtils.isEmpty treats null and "" alike, so a button with an empty label is not added
        // even if it has a listener.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            buttons.setFirstButton(positiveButtonText, this);
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            buttons.setSecondButton(negativeButtonText, this);
        }

        if (!TextUtils.isEmpty(neutralButtonText)) {
            buttons.setThirdButton(neutralButtonText, this);
        }

        // Only ever turns outside-touch cancelling off; otherwise the dialog keeps the platform
        // default.
        if (mApiConfigManager.isCancelOnTouchOutsideDisabled()) {
            setCanceledOnTouchOutside(false);
        }

    }

    @Override
    @Deprecated
    public void setIcon(int resId) {
        iconResId = resId;
    }

    @Override
    @Deprecated
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void setTitle(int resId) {
        titleResId = resId;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Labels and listeners are only stored here and reach the view in onCreate; any other
     * whichButton value is ignored.
     */
    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveListener = listener;
                break;
            case BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeListener = listener;
                break;
            case BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralListener = listener;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id picks the listener, so a click on a view with none of the three
        // ids only dismisses.
        if (v.getId() == R.id.positive_button) {
            if (positiveListener != null) {
                positiveListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (v.getId() == R.id.negative_button) {
            if (negativeListener != null) {
                negativeListener.onClick(this, BUTTON_NEGATIVE);
            }
        } else if (v.getId() == R.id.neutral_button) {
            // The neutral listener also needs a non-null label, unlike the positive and negative
            // cases.
            if (neutralButtonText != null && neutralListener != null) {
                neutralListener.onClick(this, BUTTON_NEUTRAL);
            }
        }
        // Dismissal follows every click, whether or not a listener was set or ran.
        dismiss();
    }

    /**
     * A null argument is ignored, keeping any earlier text; each non-null call resets the initial
     * checked state to false.
     */
    public final void setCheckBoxText(CharSequence charSequence) {
        if (charSequence != null) {
            checkBoxText = charSequence;
            checkBoxChecked = false;
        }

    }

    /**
     * Null is ignored, so an existing checkbox listener cannot be cleared through this method.
     */
    public final void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
        if (listener != null) {
            checkedChangeListener = listener;
        }
    }

}
