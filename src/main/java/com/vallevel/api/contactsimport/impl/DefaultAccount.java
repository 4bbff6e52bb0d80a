package com.vallevel.api.contactsimport.impl;

import android.text.TextUtils;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.tools.account.ContactAccount;

/** A contacts account: names, authorities and flags. */
public class DefaultAccount implements Account {

    public String _accountDisplayName;
    public String _accountName;
    public String _accountType;
    public int _authorities;
    public boolean _isReadWrite;
    public boolean _isSim;
    public boolean _isSimVirtualProvider;
    public boolean _isSlave;
    public boolean _isDefault;
    public long _contactCount;

    public DefaultAccount(String accountDisplayName, String accountName, String accountType, int authorities,
            boolean isReadWrite, boolean isSim, boolean isSimVirtualProvider, boolean isSlave, boolean isDefault) {
        _accountDisplayName = accountDisplayName;
        _accountName = accountName;
        _accountType = accountType;
        _authorities = authorities;
        _isReadWrite = isReadWrite;
        _isSim = isSim;
        _isSimVirtualProvider = isSimVirtualProvider;
        _isSlave = isSlave;
        _isDefault = isDefault;
    }

    /** The account of the device's contacts; null gives an empty account. */
    public DefaultAccount(ContactAccount account) {
        if (account != null) {
            _accountDisplayName = account.displayLabel != null ? account.displayLabel.toString() : account.name;
            _accountName = account.name;
            _accountType = account.type;
            _isReadWrite = !account.readOnly;
            _isSim = account.isSim;
            _isSimVirtualProvider = account.mSimVirtualProvider;
            _isSlave = account.mSlave;
            _isDefault = account.isDefault;
            _contactCount = account.contactCount;
        }
    }

    @Override
    public String getAccountDisplayName() {
        return _accountDisplayName;
    }

    @Override
    public String getAccountName() {
        return _accountName;
    }

    @Override
    public String getAccountType() {
        return _accountType;
    }

    @Override
    public boolean getIsReadWrite() {
        return _isReadWrite;
    }

    @Override
    public boolean isReadWrite() {
        return _isReadWrite;
    }

    @Override
    public boolean isSim() {
        return _isSim;
    }

    @Override
    public boolean isSimVirtualProvider() {
        return _isSimVirtualProvider;
    }

    @Override
    public boolean isSlave() {
        return _isSlave;
    }

    @Override
    public boolean isDefault() {
        return _isDefault;
    }

    @Override
    public long getContactCount() {
        return _contactCount;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(_accountName) && TextUtils.isEmpty(_accountType);
    }
}
