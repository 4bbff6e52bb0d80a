package com.vallevel.service.pushnotification.parameters;

/** A remote-handset command carried by a GCM push. */
public class MessageParameters {
    public GcmPushCommand command;
    public long guid;
    public String to;
    public String from;
    public String body;
    public String date;
    public long due;
    public int status;
}
