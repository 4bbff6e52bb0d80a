package com.vallevel.sync.client.android.syncadapter;

/**
 * The app's sync adapter service for the address book (authority com.android.contacts); its
 * account comes from the syncaccountname/syncaccounttype meta-data of the manifest.
 */
public class ContactsSyncAdapterService extends BAbstractSyncAdapterService
{
    @Override
    protected String getAuthority()
    {
        return "com.android.contacts";
    }
}
