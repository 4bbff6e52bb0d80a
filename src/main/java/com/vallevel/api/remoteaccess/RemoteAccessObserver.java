package com.vallevel.api.remoteaccess;

import java.util.Map;

/** Told of the end of the remote-access operations. */
public interface RemoteAccessObserver {

    void onStateChanged(RemoteAccessState state, Map<RemoteAccessStateKey, Object> parameters);
}
