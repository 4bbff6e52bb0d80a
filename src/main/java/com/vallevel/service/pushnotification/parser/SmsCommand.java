package com.vallevel.service.pushnotification.parser;

/** What a proprietary push SMS asks. */
public enum SmsCommand {
    NONE, SYNC, SYNC_SETTINGS, COMMAND_UNKNOWN
}
