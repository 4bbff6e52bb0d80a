/*
 * Delivers UserDirectory state changes to registered observers. It casts the generic observer,
 * state and attribute arguments of the shared observer-list notification and passes them to
 * UserDirectoryObserver.onUserState.
 */
package com.vallevel.api.userdirectory.impl;

import android.util.Log;

import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.app.CoreConfig;

import java.util.Map;

/**
 * A list of observers for UserDirectory, just handling it in a specific way.
 */
public class UserDirectoryObserverList extends AbstractObserverList
{
    private static final boolean debugEnabled = DefaultUserDirectory.debug;


    /*
     * (non-Javadoc)
     * @see com.vallevel.api.impl.AbstractObserverList#notifyObserver(java.lang.Object, java.lang.Object, java.util.Map)
     */
    @Override
    public final void notifyObserver( Object observerObj, Object stateObj, Map<? extends Object, Object> attributes )
    {
        // Observers of any other type are not called; only an error is logged.
        if ( observerObj instanceof UserDirectoryObserver )
        {
            final UserDirectoryObserver observer = (UserDirectoryObserver)observerObj;
            // The state must be a UserState or null; any other object makes this cast throw
            // ClassCastException.
            final UserState state = (UserState)stateObj;
            // The raw Map cast passes the attributes through unchecked, so their key types are not
            // verified here.
            observer.onUserState( state, (Map)attributes );
        }
        else
        {
            Log.e( CoreConfig.serviceName, "UserDirectoryObserverList - notify - The observer is not of the good class." );
        }
    }
}
