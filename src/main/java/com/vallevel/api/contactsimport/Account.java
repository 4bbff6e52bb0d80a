package com.vallevel.api.contactsimport;

/** A contacts account of the device, as the SDK lists it. */
public interface Account {

    String getAccountDisplayName();

    String getAccountName();

    String getAccountType();

    boolean getIsReadWrite();

    boolean isReadWrite();

    boolean isSim();

    boolean isSimVirtualProvider();

    boolean isSlave();

    boolean isDefault();

    long getContactCount();

    boolean isEmpty();
}
