/*
 * Keeps the package of the SMS app that was default before this one in the messaging_pref
 * preferences, and formats dates for message text. An empty stored value means none, and the
 * getter also returns it when nothing was saved. formatDateTime joins the device-locale date and
 * time with a space, and each part is empty when the date is null.
 */
package com.minonia.mct.sdk.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MessagingUtils {

    public static String getPreviousDefaultSmsApp(Context context) {
        return context.getSharedPreferences("messaging_pref",
                0).getString("previousDefaultSmsApp", "");

    }
    public static String formatDateTime(Context context, Date date) {
        String formattedDateTime = "";
        try {
            // A null date gives a single space, because both parts return empty strings.
            formattedDateTime = formatDate(context, date) + " " +
                    formatTime(context, date);
        } catch (NullPointerException e) {
        }
        return formattedDateTime;
    }

    private static String formatDate(Context context, Date date){
        String result ="";
        try{
            if(date!=null) {
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                // The date is an instant (epoch time), so it is shown in the device's time zone.
                dateFormat.setTimeZone(TimeZone.getDefault());
                result = dateFormat.format(date);
            }
        }catch (NullPointerException e){
        }

        return result;
    }

    public static String formatTime(Context context, Date date){
        String result ="";
        try{
            if(date!=null) {
                DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
                // Uses the same device time zone as the date part, so both halves describe the
                // same instant.
                dateFormat.setTimeZone(TimeZone.getDefault());
                result = dateFormat.format(date);
            }
        }catch (NullPointerException e){
        }
        return result;
    }

    public static void setPreviousDefaultSmsApp(Context context, String value) {

        SharedPreferences.Editor editor = context.getSharedPreferences("messaging_pref",
                0).edit();
        editor.putString("previousDefaultSmsApp", value);
        // commit writes synchronously, so the saved name is stored by the time the call returns.
        editor.commit();
    }
}
