/*
 * Posts a notification for a newly received MMS and then marks the message read. The message box
 * and date come from the message row, and the sender address from the MMS address table. A contact
 * name for that sender is looked up, the default notification sound plays, and the notification's
 * tap opens the DISPLAY_NEW_MESSAGE action with those details as extras. The message's row id
 * serves as notification id and PendingIntent request code alike.
 */
package com.minonia.mct.sdk.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;

import java.util.Date;

public class MessagingNotification {

    private final Context context;

    public MessagingNotification(Context context) {
        this.context = context;
    }

    public final void showNewMessageNotification(Uri messageUri) {

        Cursor messageDetails = context.getContentResolver().query(messageUri, new String[] {MmsClientMessageStore.MSG_BOX.columnName, MmsClientMessageStore.DATE.columnName},
                null, null, null);
        // Both stay 0 when the row is missing, so the text shows box 0 and the epoch-zero date.
        int messageBoxId = 0, dateSecs = 0;
        if (messageDetails != null && messageDetails.moveToFirst()) {
            messageBoxId = messageDetails.getInt(0);
            dateSecs = messageDetails.getInt(1);
        }
        if (messageDetails != null) messageDetails.close();

        // The stored date is in seconds and Date takes milliseconds; for example, 60 becomes
        // 60,000 ms.
        String dateString = MessagingUtils.formatDateTime(context, new Date(1000L * dateSecs));

        String messageText = context.getString(R.string.new_mms_text, messageBoxId, dateString);


        // Selects address rows whose address type is 137; the first such row supplies the address
        // for the contact lookup and the extras.
        String fromIdSelect = MmsClientMessageStore.ADDR_TYPE.columnName + "=137";
        Cursor addresses = context.getContentResolver().query(Uri.parse("content://mms/" + messageUri.getLastPathSegment() + "/addr"),
                new String[] {"address"}, fromIdSelect, null, null);
        // Stays empty when no matching address row exists.
        String address = "";
                if (addresses != null && addresses.moveToFirst())
            address = addresses.getString(0);
        if (addresses != null) addresses.close();
        // NOTE: This simply plays the default notification sound.
        try {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringTone = RingtoneManager.getRingtone(context, notificationUri);
            // getRingtone can return null when no sound is available; the exception that follows
            // is caught, so the notification still posts.
            ringTone.play();
        } catch (Exception e) {
            // The sound is optional
        }

        String displayName = resolveDisplayName(context, address);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.new_mms_title, displayName))
                .setContentText(messageText);

        // Integer.valueOf throws NumberFormatException for a non-numeric segment, so the message
        // URI must end in a numeric id.
        int notificationId = Integer.valueOf(messageUri.getLastPathSegment());

        Intent displayIntent = new Intent("com.minonia.mct.sdk.intent.action.DISPLAY_NEW_MESSAGE");
        displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        displayIntent.putExtra("MESSAGE_URI", messageUri);
        displayIntent.putExtra("MESSAGE_ADDRESS", address);
        displayIntent.putExtra("MESSAGE_BODY", messageText);
        displayIntent.putExtra("MESSAGE_DISPLAY_NAME", displayName);
        displayIntent.putExtra("MESSAGE_TYPE", "NEW_MMS_NOTIFICATION");


        // The message id as request code gives each message its own PendingIntent, and
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent messageIntent = PendingIntent.getActivity(context, notificationId, displayIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(messageIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notifications are keyed by this tag plus the id, so a second notification for the same
        // message replaces the first.
        notificationManager.notify("NEW_MMS_NOTIFICATION", notificationId, notificationBuilder.getNotification());

        // Mark read...
        ContentValues updates = new ContentValues();
        updates.put(MmsClientMessageStore.READ.columnName, Boolean.TRUE);
        // The read flag is written only after the notification is posted; an exception earlier in
        // the method leaves the message unread.
        context.getContentResolver().update(messageUri, updates, null, null);
    }
    /**
     * Returns the first PhoneLookup display name for the address, or the address itself when no
     * contact matches, the name is empty or the query throws.
     */
    private static String resolveDisplayName(Context context, String address) {

        String displayName = address;

        try {
            Uri phoneLookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            Cursor displayNameCursor = context.getContentResolver().query(phoneLookup, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null );
            if (displayNameCursor != null && displayNameCursor.moveToFirst()) {
                String name = displayNameCursor.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    displayName = name;
                }
            }
            if (displayNameCursor != null) displayNameCursor.close();
        } catch (Exception e) {
            // Use the address instead.
        }

        return displayName;
    }
}
