/*
 * Lists the ids of visible contacts as sync ids, reading one provider cursor sorted by ascending
 * _ID. The cursor opens lazily in initEnumeration, which both startEnumeration and countItems
 * call, and closes as soon as the last row is read or the query is empty. hasMore records whether
 * the cursor sits on a row, so startEnumeration must run before hasMoreElements and nextElement
 * return anything.
 */
package com.vallevel.transfer.client.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.ISyncIdEnumeration;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;

import java.util.List;

public class ContactIdEnumeration implements ISyncIdEnumeration
{

    protected Context context;
    protected BContactList contactList;
    protected IFields fields;
    protected int flags;
    protected ListIAdditionalPIM additionalPim;
    protected boolean hasMore;
    /**
     * Null before the first query, after an empty query and after the last row; while null, the
     * next initEnumeration queries again.
     */
    protected Cursor cursor;
    
    private static String[] idProjection = { ContactsContract.RawContacts._ID };
    private static int idColumnIndex = 0;
    
    public ContactIdEnumeration(Context context, BContactList contactList)
    {
        this.context=context;
        this.contactList=contactList;
    }

    private void initEnumeration() throws PIMException
    {
        if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "ContactIdEnumeration - initEnumeration, " +
                ((cursor==null) ? "not yet initialized" : "already initialized"));
        // Queries only when no cursor is open, so a call during iteration keeps the current
        // position.
        if (cursor==null)
        {
            // Returns only the _ID column of contacts whose IN_VISIBLE_GROUP is above 0.
            cursor = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            idProjection, ContactsContract.Contacts.IN_VISIBLE_GROUP+">0", null,
                            ContactsContract.Contacts._ID + " ASC");
            if (cursor == null)
            {
                Log.e(CoreConfig.serviceName, "ContactIdEnumeration - initEnumeration: cursor is null.");
                // A null cursor from the provider becomes a PIMException with code 7.
                throw new PIMException("RawContacts query returns a null cursor", 7);
            }
            
            if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "ContactIdEnumeration - initEnumeration: # of contacts: "
                    + cursor.getCount());
            
            hasMore=cursor.moveToFirst();
            // An empty result closes the cursor at once and leaves hasMore false.
            if(!hasMore)
            {
                closeCursor();
            }   
        }
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.pim.ISyncIdEnumeration#closeCursor()
     */
    @Override
    public final void closeCursor()
    {
        // Once the cursor is null, further calls do nothing.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }        
    }
    
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.pim.ISyncIdEnumeration#startEnumeration(int, com.vallevel.sync.client.pim.api.IFields, com.vallevel.sync.client.pim.ListIAdditionalPIM, java.util.List)
     */
    @Override
    public final void startEnumeration(int flags, IFields fields, ListIAdditionalPIM additionalPim, List<Long> dataList)
            throws PIMException
    {
        this.flags=flags;
        this.fields=fields;
        this.additionalPim=additionalPim;
        initEnumeration();
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.pim.ISyncIdEnumeration#countItems()
     */
    @Override
    public final int countItems() throws PIMException
    {
        // -1 means no open cursor, e.g. no visible contacts. Called after iteration ends, the new
        // query also sets hasMore true again, restarting the enumeration.
        initEnumeration();
        if (cursor!=null)
        {
            return cursor.getCount();
        }
        else
        {
            return -1;
        }
    }
    
    /* (non-Javadoc)
     * @see java.util.Enumeration#hasMoreElements()
     */
    public boolean hasMoreElements()
    {
        return hasMore;
    }

    /* (non-Javadoc)
     * @see java.util.Enumeration#nextElement()
     */
    public Object nextElement()
    {
        return nextSyncId();
    }
    
    private TSyncId nextSyncId()
    {
        if(hasMore && cursor!=null)
        {
            try
            {
                // The id is read before finally moves the cursor on, so each call returns the
                // current row and then advances. When no row follows, the cursor is closed and
                // later calls return null.
                return new TSyncId(Long.toString(cursor.getLong(idColumnIndex)),0L,null);
            }
            finally
            {
                hasMore=cursor.moveToNext();
                if(!hasMore)
                {
                    closeCursor();
                }
            }
            
        }
        return null;
    }


}
