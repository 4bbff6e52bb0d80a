package com.vallevel.tools.sms;

import android.net.Uri;

/**
 * The telephony provider's SMS and MMS URIs.
 */
public class SmsUriTools {

    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final Uri MMS_URI = Uri.parse("content://mms");
    public static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms");
    public static final Uri SMS_CONVERSATIONS_URI = Uri.parse("content://sms/conversations");
    public static final Uri QUERY_URI = Uri.parse("content://sms/inbox");
    public static final Uri MESSAGE_URI = SMS_URI;
}
