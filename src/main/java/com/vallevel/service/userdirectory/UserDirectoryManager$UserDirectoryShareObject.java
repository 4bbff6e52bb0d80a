/*
 * Exposes one UserDirectoryManager to other components through the IUserShareObject interface,
 * holding the manager it was built with and delegating every call to it. Listener registration and
 * removal pass straight to the manager, tagged with the caller's name. The URL getters return the
 * manager's fields as they stand at the moment of the call, so a value can be null until the
 * manager has set it.
 */
package com.vallevel.service.userdirectory;

import com.vallevel.service.ShareObject;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

public class UserDirectoryManager$UserDirectoryShareObject extends ShareObject implements
        IUserShareObject {
    public UserDirectoryManager$UserDirectoryShareObject(UserDirectoryManager manager, String from,
            Object parent) {
        super(from, parent);
        this.manager = manager;
    }

    @Override
    public final void registerListener(String commandFrom, IUserDirectoryListener listener) {
        manager.addListener(listener, commandFrom);
    }

    @Override
    public final void unregisterListener(String commandFrom, IUserDirectoryListener listener) {
        manager.removeListener(listener, commandFrom);
    }

    @Override
    public final String getServiceUrl() {
        return manager._serviceUrl;
    }

    @Override
    public final String getUrlForService(IUserShareObject.TypeService typeService) {
        switch (typeService) {

            case ALBUM_ROOT:
                return manager._fullUrlAlbumRoot;
            case MMS:
                return manager._fullUrlMMS;
            case SMS:
                return manager._fullUrlSMS;
            case CALL:
                return manager._fullUrlCallLog;
            case COMMAND:
                return manager._urlCommand;
            // CREATE_PROFILE and PROFILE both return the same profile URL.
            case CREATE_PROFILE:
                return manager._urlProfileUri;
            case LOCATION:
                return manager._urlLocation;
            case PROFILE:
                return manager._urlProfileUri;
            case SYNC:
                return manager._syncUrl;
            case SUMMARY:
                return manager._urlSummary;
            case ACCOUNT:
                return manager._urlAccount;
            case DEVICE_CURRENT_ICON:
                return manager._currentIconUrl;
            case DEVICE_PREVIOUS_ICON:
                return manager._previousIconUrl;
            // This is the only case that computes its URL on each call, from the manager's
            // context, device id and app id, instead of returning a stored field.
            case DEVICE_CURRENT_DEVICE_AGENT_URL:
                return UserDirectoryTools.getDeviceAgentUrl(manager._context,
                        manager.getDeviceId(), manager._appId);
            case ADDRESSBOOK_CONTACTS:
                return manager._fullUrlAddressBookContacts;
            case ADDRESSBOOK_AGG_CONTACTS:
                return manager._fullUrlAddressBookAggContacts;
            case ADDRESSBOOK_GROUPS:
                return manager._fullUrlAddressBookGroups;
            case ADDRESSBOOK_COMBINED_LIST:
                return manager._fullUrlAddressBookCombinedList;
        }
        // Reached only for a constant with no case above; a null typeService throws
        // NullPointerException at the switch instead.
        return null;
    }

    @Override
    public final String getUserId() {
        // Falls back to the service URL when no user URL has been set.
        return manager._urlUser != null ? manager._urlUser : manager._serviceUrl;
    }

    final UserDirectoryManager manager;

}
