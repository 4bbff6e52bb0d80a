/*
 * Connects the contact store to the sync engine. initConnector builds a BContactList and copies
 * capability flags from it. itemStatus turns server statuses into acknowledgements or deletions on
 * that list. Contacts are encoded as vCard 2.1 by a BContactObjectEncoder that initEncoder creates
 * once. The methods that cast _pimList to BContactList rely on initConnector having stored that
 * list first.
 */
package com.vallevel.transfer.client.contact;

import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.contact.BContactObjectEncoder;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.UnsupportedFieldException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class BContactConnector extends BPimConnector
{
    public BContactConnector()
    {
        this._clientDbName = BConnectorFactory.getDbName(2);
        this._encodingContentType = "text/x-vcard";
        this._encodingVersion = "2.1";
    }

    @Override
    public boolean useNatifSyncAdapter()
    {
        // Depends on _pimList, which initConnector assigns.
        return _pimList.usePersonalSyncAdapter();
    }

    @Override
    public void initConnector(Context context, int dbId, Map<String, String> connectorParams, Map<String, Object> xmlStrParam) throws IOException
    {
        // The base class runs first, and the list built next receives _ListIAdditionalPIM as it
        // stands after that call.
        super.initConnector(context, dbId, connectorParams, xmlStrParam);
        this._pimList = new BContactList(dbId, context, connectorParams, _ListIAdditionalPIM);
        if (this._ListIAdditionalPIM != null)
        {
            // FieldLevel and SupportStreamHash both follow the same isSupported(1411, 0) check;
            // without an additional PIM list both keep whatever the base class left.
            this.getCapabilities().FieldLevel = this._ListIAdditionalPIM.isSupported(1411, 0);
            this.getCapabilities().SupportStreamHash = this._ListIAdditionalPIM.isSupported(1411, 0);
        }
        this.getCapabilities().SupportSyncAccount = _pimList.supportSyncAccount();
    }

    @Override
    protected PIMItem createItem()
    {
        // The cast holds because initConnector stores a BContactList here. The result is a contact
        // with raw id -1, or null if building it threw PIMException.
        return ((BContactList)this._pimList).createContact();
    }

    @Override
    protected PIMItem convertItemAfterDecode(int method, PIMItem item) throws SyncException
    {
        // Decoded contacts need no conversion, so the item comes back unchanged for every method
        // value.
        return item;
    }

    @Override
    public boolean manageSoftDelete(ArrayList<TSyncId> arrTSyncId)
    {
        return false;
    }

    @Override
    public TSyncItem compareAndUpdate(TSyncItem syncItem, IDataConnector.ConflictRules conflictRules) throws SyncException
    {
        return null;
    }

    @Override
    protected void initEncoder()
    {
        // Built only once, and it takes _pimList and _ListIAdditionalPIM, so it must be created
        // after initConnector.
        if (this._pimObjectEncoder == null)
        {
            this._pimObjectEncoder = new BContactObjectEncoder(this._encodingVersion, this._pimList, this._xmlStrParam, _ListIAdditionalPIM, false);
        }
    }

    @Override
    public int getAttributes(PIMItem item, int fieldId, int arrayIndex)
    {
        int attributes = super.getAttributes(item, fieldId, arrayIndex);
        // Only field 114 changes: bit 0x80 is cleared when set and the encoder supports field 114
        // with it, e.g. 0x81 becomes 0x01. That path needs the encoder to exist already.
        if (fieldId == 114)
        {
            if ((attributes & 0x80) > 0 && this._pimObjectEncoder.isFieldSupported(fieldId, 0x80))
            {
                attributes &= ~0x80;
            }
        }
        return attributes;
    }

    @Override
    protected long getHashCode(PIMItem item, boolean useDefault)
    {
        // The default case yields the sentinel -1; otherwise the int hash code is widened to long.
        return useDefault?-1 : item.hashCode();
    }

    @Override
    protected String getExtendedFieldValue(PIMItem item, int fieldId)
    {
        return null;
    }

    @Override
    protected String getDisplayName(PIMItem item)
    {
        Contact contact = (Contact)item;
        try
        {
            // A missing value at index 0 of field 105 gives null, as do the two outer exceptions,
            // so callers must handle a null name.
            try
            {
                return contact.getString(105, 0);
            }
            catch (IndexOutOfBoundsException ex)
            {
                Log.e(CoreConfig.serviceName, "SYNC - getDisplayName() - No Formatted name, we build it", ex);
                return null;
            }
        }
        catch (IllegalArgumentException ex)
        {
            Log.e(CoreConfig.serviceName,"",ex);
        }
        catch (UnsupportedFieldException ex)
        {
            Log.e(CoreConfig.serviceName,"",ex);
        }
        return null;
    }

    @Override
    public void itemStatus(TSyncId syncId, String label, int serverStatus)
    {
        if (CoreConfig.DEBUG)
        {
            Log.d(CoreConfig.serviceName, "SYNC - BContactConnector.itemStatus  - Item id : " + syncId._id + " with status " +  serverStatus);
        }

        // With truncated items unsupported, status 213 ends here, so neither the list nor the
        // additional PIM list sees it.
        if ((serverStatus == 213) && (getCapabilities().SupportTruncatedItem == false))
        {
            return;
        }

        // States 1 and 2 are acknowledged for any status but 420. State 3 is deleted only below
        // 500, e.g. 404 deletes but 503 keeps the contact. State 1 with 420 matches neither
        // branch.
        if(serverStatus != 420 && (syncId._state == 1 || syncId._state == 2))
        {
            ((BContactList)this._pimList).onContactAcknowledged(syncId._id);
        }
        else if(syncId._state == 3 && serverStatus < 500)
        {
            ((BContactList)this._pimList).deleteIfPersonalAdapter(syncId._id);
        }
        if (this._ListIAdditionalPIM != null)
            this._ListIAdditionalPIM.itemStatus(syncId, serverStatus);
    }


    public LongSparseArray<String> getNewContactsUIDs()
    {
        // Never null, since the list creates an empty map on first use; the caller gets the same
        // map the list keeps filling.
        return ((BContactList)this._pimList).getNewContactUids();
    }        
    
}
