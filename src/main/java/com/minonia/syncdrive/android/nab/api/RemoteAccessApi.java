package com.minonia.syncdrive.android.nab.api;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/** The user's account on the NAB server: push token, remote accounts, address book activity. */
public interface RemoteAccessApi {

    void setPushToken(String pushToken, IOperationObserver observer) throws NabException;

    void getRemoteAccounts(IOperationObserver observer) throws NabException;

    void refreshActivity(IOperationObserver observer) throws NabException;
}
