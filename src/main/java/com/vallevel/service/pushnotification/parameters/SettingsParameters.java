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

    /** As the proprietary SMS gives them. */
    public String globalSetting0;
    public String globalSetting1;
    public String globalSetting2;
    public int globalFlag = -1;
    public int scheduleType = -1;
    public int scheduleValue2 = -1;
    public int scheduleValue3 = -1;
    public int[] databaseIds;
    public int[] databaseZeroIds;
}
