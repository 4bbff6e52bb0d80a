package com.vallevel.service.userdirectory;

/**
 * What the UserDirectoryManager shares with other components: the service URLs learnt at login
 * and the registration of listeners to its commands.
 */
public interface IUserShareObject {

    /** The services whose URL the user directory gives. */
    enum TypeService {
        ALBUM_ROOT, MMS, SMS, CALL, COMMAND, CREATE_PROFILE, LOCATION, PROFILE, SYNC, SUMMARY, ACCOUNT,
        DEVICE_CURRENT_ICON, DEVICE_PREVIOUS_ICON, DEVICE_CURRENT_DEVICE_AGENT_URL, ADDRESSBOOK_CONTACTS,
        ADDRESSBOOK_AGG_CONTACTS, ADDRESSBOOK_GROUPS, ADDRESSBOOK_COMBINED_LIST
    }

    String getServiceUrl();

    String getUrlForService(TypeService typeService);

    /** The user's resource URL, base of the user's batch requests. */
    String getUserId();

    void registerListener(String command, IUserDirectoryListener listener);

    void unregisterListener(String command, IUserDirectoryListener listener);
}
