package com.vallevel.sync.client.android.syncadapter;

import android.content.Context;

import com.minonia.syncdrive.android.nab.vox.R;

/**
 * The app's sync adapter service for the address book (authority com.android.contacts); its
 * account comes from the syncaccountname/syncaccounttype meta-data of the manifest, and it opens
 * the SDK with the app's service factory and account configuration.
 */
public class ContactsSyncAdapterService extends BAbstractSyncAdapterService
{
    public ContactsSyncAdapterService()
    {
        _iresServicefactory = R.xml.sdk_config;
        _iresAccount = R.xml.account_config;
    }

    @Override
    protected String getAuthority()
    {
        return "com.android.contacts";
    }

    @Override
    protected ABSyncAdapter createSyncAdapter(Context context, String account)
    {
        ABSyncAdapter adapter = super.createSyncAdapter(context, account);
        adapter._iresServicefactory = _iresServicefactory;
        adapter._iresAccount = _iresAccount;
        return adapter;
    }
}
