package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.Map;

/**
 * Waits, registered on the user directory, for the end of one user-directory operation and turns
 * it into an OperationResult: code 0 on NO_ERROR, 7 on ERROR_AUTHENTICATION, 3 otherwise; the
 * data is the value under dataKey.
 */
abstract class UserStateListener extends CoreServiceListener implements UserDirectoryObserver {

    private final UserState awaited;
    private final UserStateKey dataKey;

    UserStateListener(Log log, SdkAccess sdkAccess, UserState awaited, UserStateKey dataKey) {
        super(log, sdkAccess);
        this.awaited = awaited;
        this.dataKey = dataKey;
        register(this);
    }

    @Override
    public void onUserState(UserState state, Map<UserStateKey, Object> map) {
        if (state != awaited) {
            return;
        }
        unregister(this);
        Object code = map != null ? map.get(UserStateKey.ERROR_CODE) : null;
        OperationResult result = new OperationResult();
        if (code == UserDirectoryRetCode.NO_ERROR) {
            result.setResultCode(0);
            if (dataKey != null) {
                result.setData(map.get(dataKey));
            }
        } else if (code == UserDirectoryRetCode.ERROR_AUTHENTICATION) {
            result.setResultCode(7);
        } else {
            result.setResultCode(3);
        }
        onResult(result);
    }

    abstract void onResult(OperationResult result);
}
