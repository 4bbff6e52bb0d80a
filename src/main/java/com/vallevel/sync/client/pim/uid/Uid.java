/*
 * Keeps a contact's UID string as a custom-MIME row in the Android contacts Data table and exposes
 * it to the sync engine as one extended string field. init stores the context and creates an
 * id-to-UID SparseArray shared across items, and configure picks the Data URI that every queued
 * insert and update targets, so both must run before any load or save. loadContactData reads the
 * UID from the contact's data cursor, falls back to the map, or generates one and queues an
 * insert; load later restores it from the map by item id. saveContactData generates a UID if none
 * is set, records it in the map and queues an insert or update on the PIM list's batch collector.
 * The current item's value lives in _uid, which getString, setString, countValues and
 * getFilledFields all share.
 */
package com.vallevel.sync.client.pim.uid;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.BFields;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMItem;

import java.util.List;
import java.util.Map;

/**
 * Contact Uid data item handler.
 * 
 * On load, retrieve the Uid <b>data</b> item from the provided Contact data table cursor
 * On save, add or update the <b>data</b> entry corresponding to the Uid item.
 * The Uid item type is declared as a custom one.
 */

public class Uid implements IAdditionalPIM {
    
    /**
     * Prefix added to every log message of this class; messages still go to
     * CoreConfig.serviceName.
     */
    private static final String TAG = "SYNC - Uid - ";
    /**
     * Mirrors the connector's debug flag; it only gates verbose log lines.
     */
    protected static final boolean LOCAL_DEBUG = BPimConnector.LOCAL_DEBUG;
    
    /**
     * Uid field id
     */
    private static final int UID = 5000;

    /**
     * Uid field description to retrieve from/store into IFields 
     */
    private static final String UID_NAME = "UID";

    /**
     * Uid <b>data</b> item DATA1 column value 
     */
    public static final String UID_DATA_TYPE = "data1";

    /**
     * Uid <b>data</b> item MIME_TYPE column value 
     */
    public static final String UID_MIME_TYPE = "com.vallevel.mime/uid";
    
    /**
     * supported field count in this class 
     */
    private static final int SUPPORTED_FIELD_COUNT = 1;
    
    // Context handed to the Uid calculator
    private Context _context;
    
    // Storage of UIDs
    private SparseArray<String> _uids;
    /**
     * UID of the item being processed; set by load, loadContactData, setString and
     * saveContactData, read by getString, countValues and getFilledFields, and not cleared between
     * items.
     */
    private String _uid;
    
    /**
     * Null until configure runs; every queued insert and update targets it.
     */
    private Uri _contactTableUri;

//-----------------------------------------------------------------------------------------------------------

    public void init(Context a_Context) {
    	// Creates a fresh map, dropping UIDs recorded before; load and both contact-data methods
    	// read or write this map.
    	this._context = a_Context;
        this._uids = new SparseArray<String>();
    }

//-----------------------------------------------------------------------------------------------------------
    
    public void getFields(BFields fields) {
        // Declares field 5000 under the name UID so the engine can map it in IFields.
        fields.addExtendedField(UID, UID_NAME);
    }

//-----------------------------------------------------------------------------------------------------------
    
    public int getFilledFields(int[] a_FieldArray, int a_Pos) {
        // Writes the field id only when a UID is set, so the return is a_Pos or a_Pos + 1, for
        // example 10 becomes 11.
        int lPos = a_Pos;
        if(this._uid != null) {
            a_FieldArray[lPos++] = UID;
        }
        return lPos;
    }

//-----------------------------------------------------------------------------------------------------------

    public int supportedFieldsCount() {
        // Fixed at 1 even when _uid is null, so it is an upper bound on what getFilledFields
        // writes.
        return SUPPORTED_FIELD_COUNT;
    }

//-----------------------------------------------------------------------------------------------------------

    public void addBinary(int a_Field, int a_Index, byte[] a_Img, int a_Length, int a_Off) {
    }

//-----------------------------------------------------------------------------------------------------------
    
    public int countValues(int a_Field) {
        int result = 0;
        // Counts one value only for the UID field and only when a UID is set; other fields and a
        // null UID give 0.
        if (a_Field == UID && this._uid != null) {
            result = 1;
        }
        return result;
    }

//-----------------------------------------------------------------------------------------------------------
    
    public void setPimItem(PIMItem a_PIMItem) {
    }

//-----------------------------------------------------------------------------------------------------------
    
    public void itemStatus(TSyncId a_Id, int a_Status) {
    }
    
//-----------------------------------------------------------------------------------------------------------
    
    public void load(PIMItem a_PIMItem, IFields a_Fields, TSyncItem a_Key, boolean a_IterateOnFields) {
        // Item ids must parse as integers; a non-numeric id throws NumberFormatException before
        // the map is read.
        int uid = Integer.parseInt(a_PIMItem.getId());
        // The default null means an id never passed through loadContactData or saveContactData
        // since the last init leaves no UID to report.
        this._uid = this._uids.get(uid, null);
        if(Uid.LOCAL_DEBUG) {
        	Log.v(CoreConfig.serviceName, Uid.TAG + "load - UID is ready for " + uid + ": " + _uid);
        }
    }

//-----------------------------------------------------------------------------------------------------------

    @Override
    public void loadContactData(PIMItem a_PIMItem, Cursor a_Cursor) {
        if(Uid.LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, Uid.TAG + "loadContactData");
        }
        // Parsed once and reused both as the map key and as the raw contact id of any queued
        // insert.
        Integer uid = Integer.parseInt(a_PIMItem.getId());

        // Retrieve UID from Contact data table cursor if existing
        _uid = findUidFromContactDataTable(a_Cursor);

        // TextUtils.isEmpty treats an empty DATA1 value like a missing row, so the map is
        // consulted next.
        if(TextUtils.isEmpty(_uid)) {
            _uid = this._uids.get(uid);
        } 

        // Still empty after cursor and map, so a UID is made from the item's own name and email.
        if(TextUtils.isEmpty(_uid)) {
            // If no uid found - generate a new one (add to the Contacts)
            _uid = generateUid(a_PIMItem);
            if(Uid.LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, Uid.TAG + "loadContactData" +
                        ": new UID generated " + uid + " <--> " + _uid);
            }
            // notify more recent id
            a_PIMItem.getPIMList().onNewGeneratedUID(uid, _uid);
            
            // Inserts are queued on the PIM list's batch collector rather than written at once.
            IBatchModeCollector collector = a_PIMItem.getPIMList().getBatchModeCollector();
            if (collector == null) {
            	Log.e(CoreConfig.serviceName, Uid.TAG + "saveContactData: invalid PIMList batch collector.");
            	// Returning here keeps the generated UID in _uid and already announced, but skips
            	// both the queued insert and the map update below.
            	return;
            }
            
            // The contact already exists, so the row refers to its raw contact id directly instead
            // of a back-reference.
            collector.addInsert(ContentProviderOperation.newInsert(this._contactTableUri)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, uid)
                    .withValue(ContactsContract.Data.MIMETYPE, Uid.UID_MIME_TYPE)
                    .withValue(Uid.UID_DATA_TYPE, _uid)
                    .build());
        } 

        if(Uid.LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, Uid.TAG + "loadContactData: item " + uid + " <--> " + _uid);
        }
        // append entry to map
        this._uids.put(uid, this._uid);
    }

//-----------------------------------------------------------------------------------------------------------

    @Override
    public void delete(String la_Id) {
    }

//-----------------------------------------------------------------------------------------------------------
    
    public void save(String a_Id, IFields a_Fields, boolean a_IterateOnFields, String a_Key) {
    }

//-----------------------------------------------------------------------------------------------------------

    @Override
	public void saveContactData(PIMItem a_PIMItem, Cursor a_Cursor, int a_ContactRef) {
        if(Uid.LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, Uid.TAG + "saveContactData");
        }
        // Checked before anything dereferences the item; nothing is queued or stored for a null
        // item.
        if (a_PIMItem == null) {
            Log.e(CoreConfig.serviceName, Uid.TAG + "saveContactData: invalid PIM item.");
            return;
        }
        
		boolean newlyGenerated = false;
        // Fetched before generation so a missing collector ends the call before _uid or the map
        // change.
        IBatchModeCollector collector = a_PIMItem.getPIMList().getBatchModeCollector();
        if (collector == null) {
            Log.e(CoreConfig.serviceName, Uid.TAG + "saveContactData: invalid PIMList batch collector.");
            return;
        }

        // A UID set earlier through setString or a load is kept; only an empty one is replaced.
        if (TextUtils.isEmpty(this._uid)) {
            this._uid = generateUid(a_PIMItem);
            newlyGenerated = true;
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, Uid.TAG + "saveContactData: generate new UID from contact=" + this._uid);
            }
        } 
        
        // append entry to map
        this._uids.put(Integer.parseInt(a_PIMItem.getId()), this._uid);
		
		// A non-null cursor marks an existing contact whose data rows can be searched; null marks
		// a contact being inserted in the same batch.
		if(a_Cursor != null) {
            String uid = findUidFromContactDataTable(a_Cursor);

			// No UID row yet for this contact, so a new row is inserted instead of updated.
			if(TextUtils.isEmpty(uid)) {
                if(Uid.LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, Uid.TAG + "saveContactData: ADD " +
                            (newlyGenerated ? "new" : "provided") + " UID as data for an already existing item =" + this._uid);
                }
                collector.addInsert(ContentProviderOperation.newInsert(this._contactTableUri)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, a_PIMItem.getId())
						.withValue(ContactsContract.Data.MIMETYPE, Uid.UID_MIME_TYPE)
						.withValue(Uid.UID_DATA_TYPE, this._uid)
						.build());
			} else {
                if(Uid.LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, Uid.TAG + "saveContactData: UPDATE " +
                            (newlyGenerated ? "new" : "provided") + " UID as data for an already existing item =" + this._uid);
                }
                // The update selects by raw contact id and the UID MIME type, so only the UID row
                // of that contact changes.
                collector.addUpdate(ContentProviderOperation.newUpdate(this._contactTableUri)
						.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
								new String[]{a_PIMItem.getId(), Uid.UID_MIME_TYPE})
						.withValue(Uid.UID_DATA_TYPE, this._uid)
						.build());
			}
        } else {
            if(Uid.LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, Uid.TAG + "saveContactData: ADD " +
                        (newlyGenerated ? "new" : "provided") + " UID as data for a new item =" + this._uid);
            }
            // a_ContactRef is the index of the raw contact insert in the same batch, and the
            // back-reference fills in its new id when the batch is applied.
            collector.addInsert(ContentProviderOperation.newInsert(this._contactTableUri)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, a_ContactRef)
					.withValue(ContactsContract.Data.MIMETYPE, Uid.UID_MIME_TYPE)
					.withValue(Uid.UID_DATA_TYPE, this._uid)
					.build());
        }
	}

//-----------------------------------------------------------------------------------------------------------

    /**
     * Search for a Uid data item within a Contact DATA table cursor
     * 
     * @param a_Cursor Contact DATA table cursor
     * @return Uid data item DATA1 column value if found, else null 
     */
    private static String findUidFromContactDataTable(Cursor a_Cursor) {
        String uid = null;
        if(Uid.LOCAL_DEBUG) {
        	Log.v(CoreConfig.serviceName, Uid.TAG + "findUidFromContactDataTable: cursor=" + a_Cursor);
        }
        // moveToFirst restarts the scan from the first row whatever the cursor's current position.
        if(a_Cursor != null && a_Cursor.moveToFirst()) {
            do {
                int columnIndex = a_Cursor.getColumnIndex("mimetype");
                String mimeType = a_Cursor.getString(columnIndex);
                // equalsIgnoreCase on the constant side means a null MIME type simply does not
                // match.
                if (Uid.UID_MIME_TYPE.equalsIgnoreCase(mimeType)) {
                    uid = a_Cursor.getString(a_Cursor.getColumnIndex(Uid.UID_DATA_TYPE));
                    if(Uid.LOCAL_DEBUG) {
                    	Log.v(CoreConfig.serviceName, Uid.TAG + "findUidFromContactDataTable: uid found in Contacts data=" + uid);
                    }
                    // The first matching row wins; the cursor is left on it, or past the last row
                    // when none matches.
                    break;
                }
            } while(a_Cursor.moveToNext());
        }
        // Null when the cursor is null, empty or holds no UID row.
        return uid;
    }
    
//-----------------------------------------------------------------------------------------------------------
    
    public void batchModeStart(List<String> a_Ids, IFields a_Fields) {
    }

//-----------------------------------------------------------------------------------------------------------
    
    public void batchModeEnd() {
    }

//-----------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object a_Object) {
        // Returns false for every object, itself included, so equals-based lookups such as
        // List.contains never match a Uid.
        return false;
    }

//-----------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Constant hash, consistent with equals since no two objects compare equal.
        return 0;
    }

//-----------------------------------------------------------------------------------------------------------
    
    public long getDate(int a_Field, int a_Index) {
        // No date fields exist here, so every date lookup answers 0.
        return 0;
    }

//-----------------------------------------------------------------------------------------------------------

    public int getAttributes(int a_Field, int a_Index) {
        // 0 for the UID field; -1 elsewhere, so ListIAdditionalPIM.getAttributes moves on to the
        // next PIM.
        if(a_Field == UID) {
            return 0;
        }
        return -1;
    }

//-----------------------------------------------------------------------------------------------------------
    
    public int getFieldDataType(int a_Field) {
        // Returns 4 for the UID field; -1 for any other field tells the list to ask the next PIM.
        if(a_Field == UID) {
            return 4;
        }
        return -1;
    }

//-----------------------------------------------------------------------------------------------------------

    public String[] getStringArray(int a_Field, int a_Index) {
        // The UID is a single string, so no string array is ever returned.
        return null;
    }

//-----------------------------------------------------------------------------------------------------------

    public String getString(int a_Field, int a_Index) {
        // Returns the current UID, which may be null if none was loaded or set.
        if(a_Field == UID) {
            return this._uid;
        }
        return null;
    }

//-----------------------------------------------------------------------------------------------------------

    public boolean isCompound(int a_Field) {
        // Only the UID field is reported as compound.
        return(a_Field == UID);
    }

//-----------------------------------------------------------------------------------------------------------

    public boolean isSupported(int a_Field, int a_Index) {
        // The index is ignored; any index of field 5000 counts as supported.
        return(a_Field == UID);
    }
    
//-----------------------------------------------------------------------------------------------------------

    public void setDate(int a_Field, int a_Index, int a_Attributes, long a_Value) {
        // Dates are not stored, so the call does nothing.
        return;
    }

//-----------------------------------------------------------------------------------------------------------

    public void setStringArray(int a_Field, int a_Index, int a_Attributes, String[] a_Values) {
        // String arrays are not stored, so the call does nothing.
        return;
    }

//-----------------------------------------------------------------------------------------------------------

    public void setString(int a_Field, int a_Index, int a_Attributes, String a_Value) {
        // A null value is ignored and the current UID kept; index and attributes are not used.
        if((a_Field == UID) && (a_Value != null)) {
            this._uid = a_Value;
        }
        return;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public int stringArraySize(int a_Field) {
        // Always -1, so ListIAdditionalPIM.stringArraySize skips this PIM.
        return -1;
    }
    
//-----------------------------------------------------------------------------------------------------------

    public int getType() {
        // The list routes typed getters and setters to this PIM by comparing field ids with this
        // value.
        return UID;
    }

//-----------------------------------------------------------------------------------------------------------
	/**
	 * Generates a Uid from the contact name and its primary email address,
	 * or from the name and the item id when no primary email address exists.
	 */
	private String generateUid(PIMItem pimItem) {
		// a. Get contact name
		String lastName = null;
		// Both names stay null when the item has no value for field 106.
		String firstName = null;
        String names[] = pimItem.getStringArray(106, 0);
        if(names != null) {
            // Element 1 is taken as the first name and element 0 as the last name; an array
            // shorter than two throws ArrayIndexOutOfBoundsException.
            firstName = names[1];
            lastName = names[0];
        }
		
		// b. Get primary email address
        String email = null;
        // Field 2 values are scanned in index order; a count of 0 skips the loop.
        int count = pimItem.countValues(2);
        for(int i = 0; i < count; i++) {
            // The first value whose attributes have the 0x80 bit set is used and the scan stops.
            if((pimItem.getAttributes(2, i) & 0x80) > 0) {
                email =  pimItem.getString(2, i);
                break;
            }
        }
        // Without such a value the item id stands in for the email, so the calculator still gets a
        // non-null third argument.
        if (email == null) {
        	email = pimItem.getId();
        }
		
        // A new calculator is built per call from the context stored by init.
        return new UidCalculator(this._context).calculate(firstName, lastName, email);
	}

    @Override
    public void configure(Map<String, String> a_Configuration) {
        // A missing key gives null, and Boolean.parseBoolean(null) is false, so the plain Data URI
        // is used.
        String valueSyncAdapter = a_Configuration.get("valueSyncAdapter");
        if (Boolean.parseBoolean(valueSyncAdapter)) {
            // Adds the CALLER_IS_SYNCADAPTER query parameter so the contacts provider treats the
            // queued writes as coming from a sync adapter.
            this._contactTableUri = ContactsContract.Data.CONTENT_URI.buildUpon().
                    appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").
                    build();
        } else {
            this._contactTableUri = ContactsContract.Data.CONTENT_URI;
        }
    }

}
