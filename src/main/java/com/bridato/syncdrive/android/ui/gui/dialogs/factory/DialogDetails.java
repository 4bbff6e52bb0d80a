package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import com.bridato.syncdrive.android.ui.R;

/**
 * A class that encapsulates the details of a Dialog object. It also holds a reference for the Activity that it is attached to.
 */
public class DialogDetails
{

    private Activity activity;

    /**
     * Must be non-null whenever title or icon is null, because switching on a null enum throws
     * NullPointerException.
     */
    private DialogDetails.MessageType messageType;
    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    private String checkBoxText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private Drawable icon;
    private boolean enabled = true;

    /**
     * Dialogs are not cancelable unless setCancelable(true) is called.
     */
    private boolean cancelable = false;
    
    private boolean shown = false;

    /** Three buttons: the neutral one is shown too. */
    private boolean multiButton = false;

    /** The dialog goes away by itself when its activity is destroyed. */
    private boolean autoDismiss = false;

    /**
     * Creates a DialogDetails object.
     * The neutral listener is initialised with the negative listener; the checkbox text and listener are not stored.
     *
     * @param activity the owner activity
     * @param messageType the message type
     * @param title string The title of the dialog. If null, the title is chosen according to the message type
     * @param message string The body message of the dialog
     * @param positiveText string The text of the positive button
     * @param positiveListener the listener of the positive button
     * @param negativeText string The text of the negative button
     * @param negativeListener the listener of the negative button
     * @param neutralText string the text of the neutral button
     * @param checkBoxText string the text of the checkbox
     * @param checkedChangeListener the listener of the checkbox
     */
    private DialogDetails(
            Activity activity,
            DialogDetails.MessageType messageType,
            String title,
            String message,
            String positiveText,
            DialogInterface.OnClickListener positiveListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener,
            String neutralText,
            String checkBoxText,
            CompoundButton.OnCheckedChangeListener checkedChangeListener
        )
    {
        this.activity = activity;
        this.messageType = messageType;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.neutralListener = negativeListener;
        this.checkBoxText = null;
        this.checkedChangeListener = null;
    }

    /**
     * Constructor for dialogDetails with 3 buttons and no checkbox
     */
    public DialogDetails(
            Activity activity,
            DialogDetails.MessageType messageType,
            String title,
            String message,
            String positiveText,
            DialogInterface.OnClickListener positiveListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener,
            String neutralText,
            DialogInterface.OnClickListener neutralListener
        )
    {
        // All three listeners are stored here. They can be replaced later through the
        // setters.
        this(activity, messageType, title, message, positiveText, positiveListener, negativeText, negativeListener, neutralText, null, null);
        this.neutralListener = neutralListener;
    }

    /**
     * Constructor for dialogDetails with 2 buttons and no checkbox
     */
    public DialogDetails(Activity activity, DialogDetails.MessageType messageType, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The neutral text stays null, and the neutral listener ends up as the same object as
        // negativeListener.
        this(activity, messageType, title, message, positiveText, positiveListener, negativeText, negativeListener, null, null, null);
    }

    /**
     * Constructor for dialogDetails with only one button and no checkbox
     */
    public DialogDetails(Activity activity, DialogDetails.MessageType messageType, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        this(activity, messageType, title, message, positiveText, positiveListener, null, null, null, null, null);
    }

    /**
     * Returns the owner activity of the dialog
     * @return the owner activity of the dialog
     */
    public final Activity getActivity()
    {
        return activity;
    }

    /**
     * Returns the title of the dialog. If title was not explicitly set, the title will return according to the message type 
     * @return the title of the dialog
     */
    public final String getTitle()
    {
        // An explicit title is returned as-is, even if it is empty.
        if (title != null)
            return title;

        // Only WARNING, ERROR and INFORMATION have a default title. SUCCESS and
        // APPLICATION_MESSAGE throw UnsupportedOperationException here, so dialogs of those types
        // need an explicit title.
        switch (messageType) {
            case WARNING:
                return activity.getString(R.string.warning_title);
            case ERROR:
                return activity.getString(R.string.error_title);
            case INFORMATION:
                return activity.getString(R.string.information_title);
            default:
                throw new UnsupportedOperationException("review DialogType");
        }
    }

    /**
     * Returns the message of the dialog
     * @return the message of the dialog
     */
    public final String getMessage()
    {
        return message;
    }

    /**
     * Gets the icon of the dialog. If icon was not explicitly set, the icon will return according to the message type
     * @return the icon of the dialog
     */
    public final Drawable getIcon()
    {
        if (icon != null)
            return icon;

        // INFORMATION, WARNING and ERROR share one icon. A type outside the five listed throws
        // UnsupportedOperationException.
        switch (messageType) {
            case INFORMATION:
            case WARNING:
            case ERROR:
                return activity.getResources().getDrawable(R.drawable.alert_icon);
            case SUCCESS:
                return activity.getResources().getDrawable(R.drawable.success_icon);
            case APPLICATION_MESSAGE:
                return activity.getResources().getDrawable(R.drawable.application_message_icon);
            default:
                throw new UnsupportedOperationException("review DialogType");
        }
    }

    /**
     * Gets the text of the positive button (OK button)
     * @return the text of the positive button
     */
    public final String getPositiveText()
    {
        return positiveText;
    }

    /**
     * Gets the text of the neutral button 
     * @return the text of the neutral button
     */
    public final String getNeutralText()
    {
        return neutralText;
    }

    /**
     * Gets the text of the negative button (Cancel button)
     * @return the text of the negative button
     */
    public final String getNegativeText()
    {
        return negativeText;
    }

    /**
     * Gets the listener of the positive button (OK button)
     * @return the listener of the positive button 
     */
    public final DialogInterface.OnClickListener getPositiveListener()
    {
        return positiveListener;
    }

    /**
     * Gets the listener of the neutral button 
     * @return the listener of the neutral button 
     */
    public final DialogInterface.OnClickListener getNeutralListener()
    {
        return neutralListener;
    }

    /**
     * Gets the listener of the negative button (Cancel button)
     * @return the listener of the negative button  
     */
    public final DialogInterface.OnClickListener getNegativeListener()
    {
        return negativeListener;
    }
    
    /**
     * Sets the listener of the positive button (OK button)
     * @param positiveListener the listener of the positive button
     */
    public final void setPositiveListener(DialogInterface.OnClickListener positiveListener)
    {
        this.positiveListener = positiveListener;
    }

    /**
     * Sets the listener of the negative button (Cancel button)
     * @param negativeListener the listener of the negative button
     */
    public final void setNegativeListener(DialogInterface.OnClickListener negativeListener)
    {
        this.negativeListener = negativeListener;
    }

    /**
     * Sets the listener of the neutral button
     * @param neutralListener the listener of the neutral button
     */
    public final void setNeutralListener(DialogInterface.OnClickListener neutralListener)
    {
        this.neutralListener = neutralListener;
    }

    /**
     * Gets the checkbox text
     * @return the checkbox text
     */
    public final String getCheckBoxText()
    {
        return checkBoxText;
    }

    /**
     * Gets the checkbox listener to be called if the checkbox state changes
     * @return the checkbox listener to be called if the checkbox state changes
     */
    public final CompoundButton.OnCheckedChangeListener getCheckedChangeListener()
    {
        return checkedChangeListener;
    }

    /**
     * Sets whether the dialog can be canceled
     * @param cancelable the option of the dialog to be canceled
     */
    public final void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    /**
     * Get the option of the dialog to be canceled
     * @return the option of the dialog to be canceled
     */
    public final boolean isCancelable()
    {
        return cancelable;
    }

    public final boolean isMultiButton() {
        return multiButton;
    }

    public final void setMultiButton(boolean multiButton) {
        this.multiButton = multiButton;
    }

    public final boolean isAutoDismiss() {
        return autoDismiss;
    }

    public final void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

	public final boolean isShown() {
		return shown;
	}

	public final void setShown(boolean shown) {
		this.shown = shown;
	}


    public enum MessageType {
        WARNING, ERROR, INFORMATION, SUCCESS, APPLICATION_MESSAGE
    }
}
