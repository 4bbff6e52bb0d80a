/*
 * Adapts contacts to the sync engine as vCard 2.1 items on top of BPimConnector. initConnector
 * must run first: it builds the BContactList behind _pimList from the AccountController passed
 * under key "AC" and records which name fields the list supports. getDisplayName, getAttributes
 * and itemStatus then read or update that list, and itemStatus forwards each handled status to the
 * additional PIM list when one exists. Several engine hooks return fixed values: null from
 * compareAndUpdate, false from manageSoftDelete, the decoded item unchanged and no extended field
 * values.
 */
package com.vallevel.transfer.server.contact;

import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.contact.BContactObjectEncoder;
import com.vallevel.sync.client.engine.engineclient.IDataConnector.ConflictRules;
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

public class BContactConnector extends BPimConnector {

    /**
     * Set in initConnector from the list's support for fields 105 and 106; they choose which
     * fields getDisplayName reads.
     */
    protected boolean _supportFormattedName;
    protected boolean _supportName;
    private AccountController _accountController;
    
    public BContactConnector() {
        _clientDbName = BConnectorFactory.getDbName(2);
        _encodingContentType = "text/x-vcard";
        _encodingVersion = "2.1";
    }
    
    @Override
    public void initConnector(Context context, int type, Map<String,String> params,
            Map<String,Object> objectsParams) throws IOException {
        super.initConnector(context, type, params, objectsParams);
        
        /*
         * create the contact list
         */
        _accountController = (AccountController) objectsParams.get("AC");
        // A missing "AC" entry casts to null and is passed to the list as null.
        _pimList = new BContactList( _accountController, type, context, params, _ListIAdditionalPIM);
        _supportFormattedName = _pimList.isSupportedField(105);
        _supportName = _pimList.isSupportedField(106);
        
        // Both capabilities follow the same isSupported(1411, 0) answer and are left untouched
        // when there is no additional PIM list.
        if (_ListIAdditionalPIM!=null) {
        	getCapabilities().FieldLevel = _ListIAdditionalPIM.isSupported(1411, 0);
        	getCapabilities().SupportStreamHash = _ListIAdditionalPIM.isSupported(1411, 0);
        }
        getCapabilities().SupportSyncAccount = _pimList.supportSyncAccount();
    }

    @Override
    protected PIMItem createItem() {
        return ((BContactList) _pimList).createContact();
    }

    @Override
    protected void initEncoder() {
        // Created once; later calls keep the existing encoder.
        if (_pimObjectEncoder == null) {
            _pimObjectEncoder = new BContactObjectEncoder(_encodingVersion, _pimList, _xmlStrParam, _ListIAdditionalPIM, false);
        }
    }
    
	protected long getHashCode(PIMItem pimItem, boolean force) {
		// With force set, -1 is returned in place of the item's own hash code.
		return force ? -1 : pimItem.hashCode();
	}

    /**
     * Prefers a non-null field 105 value; otherwise joins elements 0 and 1 of field 106 with a
     * space, skipping nulls, so {"Ana","Lee"} gives "Ana Lee" and {null,"Lee"} gives "Lee".
     * Returns null when neither field is supported or a caught exception occurs.
     */
    protected String getDisplayName(PIMItem pim) {

        /*
         * Try to get Formatted Name
         */
        String strDisplayName = null;
        Contact contact = (Contact) pim;
        try {
            String s = null;
            /*
             * Try to get formatted name
             */
            if (_supportFormattedName) {
                try {
                    s = contact.getString(105, 0);
                    if (s != null) {
                        return s;
                    }
                } catch (IndexOutOfBoundsException e) {
                	// The failure is logged and control falls through to the field 106 path.
                	Log.e(CoreConfig.serviceName, "SYNC - getDisplayName() - No Formatted name, we build it", e);
                }
            }
            /*
             * Get the name
             */
            if (_supportName) {
                String strTabName[] = contact.getStringArray(106, 0);
                if (strTabName != null) {
                    if (strTabName.length > 0) {
                        if (strTabName[0] != null) {
                            strDisplayName = strTabName[0];
                        }
                    }
                    if (strTabName.length > 1) {
                        if (strTabName[1] != null) {
                            if (strDisplayName!=null) strDisplayName = strDisplayName + " " + strTabName[1];
                            else strDisplayName = strTabName[1] ;
                        }
                    }
                }
                return strDisplayName;
            }
            return strDisplayName;
        } catch (IllegalArgumentException e) {
        	Log.e(CoreConfig.serviceName, "getDisplayName ", e);
        } catch (IndexOutOfBoundsException e) {
        	Log.e(CoreConfig.serviceName, "getDisplayName ", e);
        } catch (UnsupportedFieldException e) {
        	Log.e(CoreConfig.serviceName, "getDisplayName ", e);
        }
        return null;
    }

    @Override
    public int getAttributes(PIMItem item, int tag, int attribute) {
        // The encoder is read only for tag 114 with bit 0x80 set, so initEncoder must have run by
        // then; for example 0x81 becomes 0x01.
        int attr = super.getAttributes(item, tag, attribute);
        // drop the 0x80 attribute of field 114 when the encoder supports it
        if (tag == 114 && (attr & 0x80)>0 
            && _pimObjectEncoder.isFieldSupported(tag, 0x80)) {
            attr &= ~0x80;
        }
        return attr;
    }

    @Override
    public void itemStatus(TSyncId key, String serverReason, int result) {
        // Returning here also skips the additional PIM notification.
        if (result==213 && !getCapabilities().SupportTruncatedItem) {
            return;
        }
        // States 1 and 2 are acknowledged for any result except 420; state 3 removes the contact
        // only for results below 500.
        if (result!=420 && (key._state==1 || key._state==2)) {
            ((BContactList)_pimList).acknowledgeContact(key._id);
        } else if (key._state==3 && result<500) {
            ((BContactList)_pimList).removeContact(key._id);
        }

        if (_ListIAdditionalPIM!=null)
            _ListIAdditionalPIM.itemStatus(key, result);
    }
    
    /**
     * Return the generated uid for each new contact.
     */
    public LongSparseArray<String> getNewContactsUIDs() {
        return ((BContactList)_pimList).getGeneratedUids();
    }
    
    /**
     * Indicate if the contact list uses its own sync adapter.
     */
    @Override
    public boolean useNatifSyncAdapter() {
        return _pimList.usePersonalSyncAdapter();
    }

	@Override
	public TSyncItem compareAndUpdate(TSyncItem serverItem,
			ConflictRules serverRules) throws SyncException {
		return null;
	}
	
	public boolean manageSoftDelete(ArrayList<TSyncId> listDelete) {
	    return false;
    }
	
	@Override
	protected PIMItem convertItemAfterDecode(int contentType, PIMItem item)
			throws SyncException {		
		return item;
	}

    @Override
    protected String getExtendedFieldValue(PIMItem item, int fieldId) {
	    return null;
    }
}
