package com.vallevel.service.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * Observer of the changes on one content URI
 */
public class BAbstractContentObserver$DatabaseObserver extends ContentObserver
{


    /**
     * Registers itself on construction for the URI and its descendants. Callbacks run through the
     * parent's handler.
     */
    public BAbstractContentObserver$DatabaseObserver(BAbstractContentObserver a_parent, Context a_context, Uri a_uri)
    {
        super(a_parent.handler);
        this.owner = a_parent;
        if (BAbstractContentObserver.LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "SyncDatabaseObserver - SyncDatabaseObserver a_uri "+a_uri);

        this.uri = a_uri;
        a_context.getContentResolver().registerContentObserver(uri, true, this);
    }

    @Override
    public boolean deliverSelfNotifications()
    {
        // Declines notifications flagged as caused by this observer itself.
        return false;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        if (BAbstractContentObserver.LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "SyncDatabaseObserver - onChange = "+selfChange);

        // Reports the registered URI, not the URI of the row that changed.
        owner.launchWithDelay(uri);
    }

    final BAbstractContentObserver owner;

    private Uri uri = null;
}
