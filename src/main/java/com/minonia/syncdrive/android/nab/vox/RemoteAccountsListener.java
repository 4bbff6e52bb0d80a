package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/** Ends the remote accounts request of a RemoteAccessImpl; the data is the list of RemoteAccount. */
class RemoteAccountsListener extends UserStateListener {

    final RemoteAccessImpl owner;

    RemoteAccountsListener(RemoteAccessImpl owner) {
        super(owner.log, owner.sdkAccess, UserState.RETRIEVE_REMOTE_ACCOUNTS, UserStateKey.REMOTE_ACCOUNTS);
        this.owner = owner;
    }

    @Override
    void onResult(OperationResult result) {
        owner.finishOperation(result);
    }
}
