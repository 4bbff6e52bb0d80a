package com.vallevel.service.pushnotification.parameters;

/**
 * Settings sent by a push: credentials, server URL, roaming and schedule; -1 leaves a value as it is.
 */
public class SettingsParameters {
    public String login;
    public String password;
    public String serverUrl;
    public int roamingMode = -1;
    public int scheduleMode = -1;
    public int scheduleDayOfWeek = -1;
    public int scheduleDayOfMonth = -1;

    /** The databases the SMS lists with a non-zero value, and with zero. */
    public int[] databaseIds;
    public int[] databaseZeroIds;
}
