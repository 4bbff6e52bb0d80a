package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserState;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/** Ends the push token registration of a RemoteAccessImpl. */
class PushTokenListener extends UserStateListener {

    final RemoteAccessImpl owner;

    PushTokenListener(RemoteAccessImpl owner) {
        super(owner.log, owner.sdkAccess, UserState.SET_PUSH_TOKEN, null);
        this.owner = owner;
    }

    @Override
    void onResult(OperationResult result) {
        owner.finishOperation(result);
    }
}
