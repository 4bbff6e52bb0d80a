package com.vallevel.sync.client.pim;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.provider.TAdditionalField;
import com.vallevel.tools.database.BatchModeCollector;
import com.vallevel.tools.database.SelectInIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the X-PHOTO-HASH field (id 1411) per contact. The hash and the photo DATA_VERSION it was
 * computed for are stored as an additional-field record under NOTE_ID. Database writes are queued
 * in the batch collector until batchModeEnd.
 */
public class ContactPhotoHash implements IAdditionalPIM 
{
	private static final String TAG = "SYNC - ContactPhotoHash - ";
	private static boolean LOCAL_DEBUG = BPimConnector.LOCAL_DEBUG;

    /** The context. */
    private Context mContext;
    
    /** The photo hash code set by the connector for insert. */
    private String mPhotoHashCode;
    
    /** The batch mode collector. */
    private IBatchModeCollector _batchModeCollector;
    
    /** Contacts photos version stored in the contact provider.
     * Key: the contact id, 
     * Value : the photo version of the contact */
    private Map<String, Integer> _mapOfPhotoDataVersions;
    
    /** The _map of contacts additional field. 
     * Key: the contact id,
     * Value: TAdditionalField of the contact */
    private Map<String, TAdditionalField> _mapOfContactsAdditionalField;
	
	/* Enum : Additional Fields Ids */
	static private final int NOTE_ID = 2;
    
    @Override
    public int supportedFieldsCount( ) 
    {
        return 1;
    }

    @Override
    public void init(Context context) 
    {
        mContext = context;
        // init must run before any other call, because the maps and collector are created here.
        _batchModeCollector = new BatchModeCollector(mContext, TAdditionalField.getAuthority());
        _mapOfContactsAdditionalField = new HashMap<String, TAdditionalField>();
        _mapOfPhotoDataVersions = new HashMap<String, Integer>();
    }

    @Override
    public void getFields(BFields fields) 
    {
        fields.addExtendedField(1411, "X-PHOTO-HASH");
    }

    @Override
    public void addBinary(int id, int arrayIndex, byte[] data, int pos, int length) 
    {
		// nothing to do!
    }

    @Override
    public void configure(Map<String, String> configuration) 
    {
		// nothing to do!
    }

    @Override
    public boolean equals(Object object) 
    {
        return false;
    }

    @Override
    public int getAttributes(int id, int arrayIndex) 
    {
        switch(id)
        {
	        case 1411:
	            return 0;       
	        default:
	            return -1;
        }
    }

    @Override
    public long getDate(int id, int arrayIndex) 
    {
        return 0;
    }

    @Override
    public int getFieldDataType(int field) 
    {
        switch(field)
        {
        	case 1411: return 4;
        	default: return -1;
        }
    }

    @Override
    public int getFilledFields(int[] fields, int offset) 
    {
    	// Writes at most one id, so the caller's array needs one free slot from offset. Returns
    	// the next free offset.
    	if(!TextUtils.isEmpty(mPhotoHashCode)) 
        {
        	fields[offset] = 1411;
            offset = offset + 1; 
        }
        return offset;
    }

    @Override
    public int countValues(int id) 
    {
        if(id == 1411 && !TextUtils.isEmpty(mPhotoHashCode))
        {
            return 1;
        }
        return 0;
    }

    @Override
    public String getString(int id, int arrayIndex) 
    {
        switch(id)
        {
        	case 1411: 
        		return mPhotoHashCode;
	        default:         
	            return null;
        }    
    }

    @Override
    public String[] getStringArray(int id, int arrayIndex) 
    {
        return null;
    }

    @Override
    public int getType() 
    {
        return 1411;
    }

    @Override
    public int hashCode() 
    {
        return 0x0;
    }

    @Override
    public boolean isCompound(int id) 
    {
        return false;
    }

    @Override
    public boolean isSupported(int id, int arrayIndex) 
    {
        switch(id)
        {
        	case 1411:
        		return true;
            default:
                return false;
        }
    }

    @Override
    public void setDate(int id, int arrayIndex, int type, long date) 
    {
        //Nothing to do
    }

    @Override
	public void setPimItem(PIMItem pimItem) 
    {
    	// Clears any hash left from the previous item so it cannot leak into this one.
    	mPhotoHashCode = null;
    }
    
    @Override
    public void setString(int id, int type, int arrayIndex, String value) 
    {
        switch(id)
        {
        	case 1411:
        		mPhotoHashCode = value;
                break;
        }
    }

    @Override
    public void setStringArray(int id, int type, int arrayIndex, String[] values) 
    {
    	// Nothing to do
    }

    @Override
    public int stringArraySize(int id) 
    {
        return -1;
    }

    @Override
    public void load(PIMItem item, IFields supportedFields, TSyncItem serverItem, boolean delete) 
    {
    	mPhotoHashCode = null;
    	// Check of the id
        if(TextUtils.isEmpty(item.getId()) || item.getId().equals("-1")) 
        {
            if(CoreConfig.DEBUG) Log.i(CoreConfig.serviceName, TAG + "load invalid id, surely a new contact to be inserted");
            return;
        }
        
        // Check if photohash is supported
		boolean bPhotoHashSupported = supportedFields.isSupported(1411, 0x0);
        if(!bPhotoHashSupported) return;
        
        // This is -1 when no photo version was cached for this contact.
        int iRawContactPhotoVersion = getRawContactPhotoVersion(item.getId()); // Photo version of the contact in the devices contact provider
        
        /* Retrieve the data from the additional field database
         *  retrieve the hashcode and photo version stored in the additional record*/
        int iFieldVersion = -1;
        TAdditionalField additionalField = getContactAdditionalField(item.getId());
        if(additionalField != null)
        {
        	iFieldVersion = additionalField.version;
        	mPhotoHashCode = additionalField.hashCode;
        }
        
        // Check of photo is present if not delete the phothash already stored in additional record
        if(iRawContactPhotoVersion == -1 && !TextUtils.isEmpty(mPhotoHashCode))
        {
        	if(iFieldVersion != -1)removeContactPhotoHash(item.getId());
        }
        // If photo is same then remove from item
        if(iRawContactPhotoVersion == iFieldVersion)
        {
            if(!TextUtils.isEmpty(mPhotoHashCode))
            {
                if(delete)
                {
                    mPhotoHashCode = null; // delete mode, don't check hashcode
                }
                else // in replace mode, removing the photo from item
                {
                    // indicate field level update instead of attribute level update
                    item.removeValue(110, 0);
                    if(serverItem != null)
                    {
                        serverItem.FieldLevel = true;
                    }
                }
            }
        }
        else // if photo is new
        {          
            // The photo changed or appeared, so the old hash no longer matches.
            if(iFieldVersion != -1) // iVersion = -1 if there is no record in the database, so we don't need to delete
            {
            	removeContactPhotoHash(item.getId()); // we remove the old photoHash
            }
        }
    }

    @Override
	public void loadContactData(PIMItem item, Cursor contactCursor) 
    {
        if(contactCursor != null && contactCursor.moveToFirst())
        {
            do
            {
                final String sMimeType = contactCursor.getString(contactCursor.getColumnIndex(Data.MIMETYPE));
                // Only the first photo row is used. The return stops the scan once it is found.
                if(CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equalsIgnoreCase(sMimeType))
                {
                    int _version = contactCursor.getInt(contactCursor.getColumnIndex(Data.DATA_VERSION));
                    _mapOfPhotoDataVersions.put(item.getId(), _version);
                    return;
                }                  
            }
            while(contactCursor.moveToNext());
        }	
	}

    @Override
    public void saveContactData(PIMItem item, Cursor contactCursor, int type) 
    {
    	// Nothing to do
    }
    
    @Override
    public void save(String id, IFields supportedFields, boolean delete, String oldId) 
    {
        if(TextUtils.isEmpty(id) || id.equals("-1"))
        {
            if(CoreConfig.DEBUG) Log.e(CoreConfig.serviceName, TAG + "save invalid id");
            return;
        }
        
        boolean bPhotoHashSupported = supportedFields.isSupported(1411, 0x0);
                
        if(bPhotoHashSupported) 
        {
        	// The stored version is the one current now. A later load compares against it to
        	// detect photo changes.
        	if(!TextUtils.isEmpty(mPhotoHashCode)) // non-empty photoHash then 
            {
                // we ask the provider the photos version to set in the profile and insert it locally as a new version            
                int photoVersion = getRawContactPhotoVersion(id);
                setContactPhotoVersionHashCode(id, mPhotoHashCode, photoVersion);    
            }
            else // empty hashCode so removing the picture
            {
                // An empty hash deletes the record even if none exists; the delete is queued
                // regardless.
                removeContactPhotoHash(id);
            }
        }
    }

    /**
	 * Gets the photo version for the contact.
	 *
	 * @param contactId the id of the contact
	 * @return the raw contact photo version
	 */
	private int getRawContactPhotoVersion(String contactId)
	{        
	    int retValue = -1; 	
	    // Unboxing is done only after containsKey, so a missing key gives -1 instead of a null
	    // unboxing error.
	    if(_mapOfPhotoDataVersions.containsKey(contactId))
	    {
	    	retValue = _mapOfPhotoDataVersions.get(contactId);
	    }
	    return retValue;
	}
	/**
	 * Gets the TAdditionalField object for the contact.
	 *
	 * @param a_RawContactId the raw contact id
	 * @return the contact additional field
	 */
	private TAdditionalField getContactAdditionalField(String a_RawContactId)
	{
	    if(_mapOfContactsAdditionalField.containsKey(a_RawContactId))
	    {
	        return _mapOfContactsAdditionalField.get(a_RawContactId);
	    }
	    else // If record not found in the map from preloaded data, search in the content provider 
	    {
	        // Only found records are cached. A contact with no record is queried again on every
	        // call.
	        TAdditionalField additionalField = TAdditionalField.getFirstFieldById(mContext, NOTE_ID, a_RawContactId);
	        if(additionalField != null)
	        {
	        	_mapOfContactsAdditionalField.put(a_RawContactId, additionalField);
	        }
	        return additionalField;
	    }
	}
	
	@Override
	public void delete(String id) 
	{
		// Remove the photo hash code
        removeContactPhotoHash(id);	
	}

	/**
	 * Sets the contact photo version hash code to additional field DB.
	 *
	 * @param a_ContactId the a_ contact id
	 * @param a_HashCode the a_ hash code
	 * @param a_Version the a_ version
	 */
	private void setContactPhotoVersionHashCode(String a_ContactId, String a_HashCode, int a_Version)
	{     
	    TAdditionalField field = new TAdditionalField();
	    if(!TextUtils.isEmpty(a_HashCode))
	    {
	        field.hashCode = a_HashCode;  
	    }
	    field.version = a_Version;
	    // Insert or update depends only on the map. A contact whose record was never preloaded or
	    // looked up gets an insert.
	    boolean bIsNew = !_mapOfContactsAdditionalField.containsKey(a_ContactId);
	    ContentProviderOperation operation = null; 
	    operation = TAdditionalField.batchInsertOrUpdate(NOTE_ID, a_ContactId, field, bIsNew);
	    if(bIsNew)
	    {
	        _batchModeCollector.addInsert(operation);
	    }
	    else
	    {
	        _batchModeCollector.addUpdate(operation);
	    }
	    _mapOfContactsAdditionalField.put(a_ContactId, field); // a later hash updates this record
	}
	
	/**
	 * Removes the contact photo hash.
	 *
	 * @param a_ContactId the ContactID of the contact
	 */
	private void removeContactPhotoHash(String a_ContactId)
	{        
		// Clears the in-memory hash too, so getString and countValues report no hash afterwards.
		mPhotoHashCode = null;
	    //We must remove the Photo version in case it has been deleted before 
	    ContentProviderOperation operation = null; 
	    operation = TAdditionalField.batchDelete(NOTE_ID, a_ContactId); 
	    _batchModeCollector.addDelete(operation);
	    _mapOfContactsAdditionalField.remove(a_ContactId); // so a later hash is inserted, not updated
	}

	@Override
	public void itemStatus(TSyncId itemID, int nErrorCode) 
	{
		if(itemID == null) 
		{
			return;
		}

		// States 3 and 5 are handled as deleted contacts, so their hash record is removed.
		if(itemID._state == 3 || itemID._state == 5) // Deleted contact state
		{
	        // Remove the photo hash code
	        removeContactPhotoHash(itemID._id);
		}
		else
		{
			// Nothing is stored when the server sent no hash or reported error 611.
			if(TextUtils.isEmpty(itemID.getStreamHashCode()) || nErrorCode == 611) 
			{
				return;
			}
	        setContactPhotoVersionHashCode(itemID._id, itemID.getStreamHashCode(), getRawContactPhotoVersion(itemID._id));  
		}
	}

	@Override
	public void batchModeStart(List<String> addedIds, IFields supportedFields) 
	{
        // Preloading happens only when the field is supported and ids were added. Otherwise
        // lookups fall back to per-contact queries.
        boolean bPhotoHashSupported = supportedFields.isSupported(1411, 0x0);
		if(bPhotoHashSupported && (addedIds.size() > 0))
		{
		    // preload avatar data so quick search can be done
		    preloadContactsPhotoVersion(addedIds);
		    
		    // preload additional field data 
		    preloadContactsAdditionalField(addedIds);
		}
	}

	@Override
	public void batchModeEnd() 
	{
		_batchModeCollector.commit();
		// A fresh collector makes sure operations already committed are not committed again in the
		// next batch.
		_batchModeCollector = new BatchModeCollector(mContext, TAdditionalField.getAuthority());
	}
	
    private void preloadContactsPhotoVersion(List<String> addedIds)
    {
        String[] SELECTION_ARGS = new String[] { CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
        String[] PROJECTION = new String[] { Data.RAW_CONTACT_ID, Data.PHOTO_ID, Data.DATA_VERSION };
        
        // The versions of this batch's contacts are read again; the other cached entries stay.
        _mapOfPhotoDataVersions.keySet().removeAll(addedIds);
        SelectInIterator iterator = new SelectInIterator(mContext,
                Data.CONTENT_URI, PROJECTION,
                Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + " IN ", SELECTION_ARGS,
                addedIds.iterator(), addedIds.size());
    	while(iterator.hasNext())
    	{
             Cursor c = iterator.next();
             if(c != null)
             {
                 // Rows whose PHOTO_ID is not positive are skipped, so those contacts keep version
                 // -1.
                 if(c.getInt(1) > 0 ) // only for photo
                 {
                     // The map is keyed by raw contact id, which is the same id load and save use.
                     _mapOfPhotoDataVersions.put(c.getString(0),c.getInt(2)); // 0 is for rawcontact id, 2 is for photo data_version
                 }
             }
    	}
        iterator.close();
    }

	/**
	 * Preload contacts additional field. Preload additional field data for quick access
	 * @param addedIds the added ids
	 */
    private void preloadContactsAdditionalField(List<String> addedIds)
    {
    	final Uri contentUri = TAdditionalField.getContentUri();
    	final String selection = TAdditionalField.getDbIdInSelection();
    	final String[] selectionArgs = TAdditionalField.getDbIdArgs(NOTE_ID);
    	final String[] projection = TAdditionalField.getProjection();
    	
    	// This replaces the cache, so records looked up before this batch are dropped and may
    	// later be inserted rather than updated.
    	_mapOfContactsAdditionalField = new HashMap<String, TAdditionalField>(addedIds.size());
    	SelectInIterator iterator = new SelectInIterator(mContext, contentUri, projection, selection, selectionArgs, addedIds.iterator(), addedIds.size());
    	
    	while(iterator.hasNext())
    	{
    	     Cursor c = iterator.next();
    	     if(c != null)
    	     {
    	    	 TAdditionalField field = TAdditionalField.fromCursor(c);    	    	 
    	    	 // Keyed by the record's itemId, which must match the contact ids used for lookup.
    	    	 _mapOfContactsAdditionalField.put(field.itemId, field);
    	     }
    	}
    	iterator.close();
    }
}
