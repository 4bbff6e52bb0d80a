package com.vallevel.service.pushnotification.parameters;

/** A received SMS, or push data handled as one. */
public class SmsParameters {
    public String originator;
    public String messageBody;
    public long timestamp;
}
