package com.vallevel.api.userdirectory;

import java.util.Map;

/** Told of the end of the user-directory operations. */
public interface UserDirectoryObserver {

    void onUserState(UserState state, Map<UserStateKey, Object> parameters);
}
