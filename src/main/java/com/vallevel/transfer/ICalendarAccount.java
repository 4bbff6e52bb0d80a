package com.vallevel.transfer;

/** A calendar account of the phone (name and type). */
public interface ICalendarAccount {

    String getName();

    String getType();
}
