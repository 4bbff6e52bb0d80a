package com.vallevel.api.remoteaccess;

/** The remote access to the user's address book on the server. */
public interface RemoteAccess {

    void addObserver(RemoteAccessObserver observer) throws RemoteAccessException;

    /** Takes the observer off the list. */
    void registerObserver(RemoteAccessObserver observer) throws RemoteAccessException;

    void refreshContactActivities() throws RemoteAccessException;
}
