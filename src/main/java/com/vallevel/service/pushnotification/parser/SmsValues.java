package com.vallevel.service.pushnotification.parser;

/** Constants of the proprietary push SMS format. */
public class SmsValues {

    /** The message ends with the two characters "00". */
    public static final int SUFFIX_LENGTH = 2;
}
