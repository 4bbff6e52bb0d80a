/*
 * Holds one Android contact as a set of numbered PIM fields and serves them through the Contact
 * interface. loadFields fills the object from the platform contact provider. It collects the raw
 * contact ids of the aggregate contact, reads display name, starred state and photo from the
 * Contacts table, then walks every Data row of those raw contacts and sorts each row by MIME type
 * into single-value fields or typed lists. getFields, countValues, getString, getStringArray and
 * getAttributes read those fields by field id, and the set and add methods fill the same fields.
 * Android type codes and attribute bit flags are translated both ways, with bit 0x80 marking the
 * preferred entry.
 */
package com.vallevel.transfer.client.contact;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.devices.android.AndroidDevice;
import com.vallevel.sync.client.pim.TDataType;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.device.DeviceTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Single-value fields stay null, and list fields stay null or unset, until loadFields or a setter
 * fills them. Readers treat null and zero-length values alike when counting or listing fields, and
 * they return null or 0 for indexes past the end of a list.
 */
public class BContact implements Contact {
	
	private static final boolean loggingEnabled = CoreConfig.DEBUG && false;
	
	protected Context context;
    protected Uri rawContactUri;
    /**
     * Used as the aggregate contact id in every provider query of loadFields and as the text
     * returned by getId. A negative value leaves rawContactUri null, so loadFields returns without
     * reading anything.
     */
    public long contactId;
    private int rawContactVersion;
    
    /**
     * Owning list whose settings steer loading: usePhotoFull enables the full-size photo, lastId
     * is passed as the byte limit for that photo, manageEmptyPhoneType maps typeless phone rows to
     * mobile, and additionalPim gets a hook after the Data rows are read. getPIMList returns it.
     */
    protected BContactList contactList;

    /**
     * Only markDirty sets this flag; no method in this class reads it or clears it.
     */
    protected boolean dirty;
    /**
     * Raw image bytes. The source is the full display photo, the provider thumbnail, the blob in a
     * photo Data row, or the array passed to addBinary, whichever fills it first.
     */
    protected byte[] photo;
    /**
     * Kept in step with photo only by addBinary and removeValue; loadFields leaves it at its
     * previous value.
     */
    protected int photoSize = 0;
    /**
     * Holds the STARRED column as read (1 means starred), and setBoolean writes 1 or 0. getBoolean
     * reports true only for exactly 1.
     */
    protected int starred;

    protected String displayName;
    //STRUCTURED_NAME
    protected TDataType structuredName; // value1:Lastname value2:Firstname value3:Middlename value4:Prefix value5:Suffix
    //NICKNAME
    protected String nickname;
    //ORGANIZATION
    protected String company;
    /**
     * Filled together with company from the same organization row, so title and company always
     * come from one row.
     */
    protected String title;
    //NOTE
    protected String note;
    //PHONE
    protected TDataType[] phones;
    //EMAIL
    protected TDataType[] emails;
    //IM
    protected TDataType[] ims;
    //POSTAL
    protected TDataType[] postalAddresses;
    //WEBSITE
    protected TDataType[] websites;
    //BIRTH
    protected String birthday;
    /**
     * Stored in the text form produced by AndroidDevice.formatBirthday or read from an event
     * START_DATE column. getDate turns it back into a long with AndroidDevice.parseBirthday.
     */
    protected String anniversary;
    //RELATION
    protected TDataType[] relations;
    //EVENT
    protected TDataType[] events;
    //PHONETIC
    protected String phoneticGivenName;
    /**
     * Each phonetic part is filled from the structured name row only when its field id is
     * supported and the value is still null.
     */
    protected String phoneticMiddleName;
    protected String phoneticFamilyName;
    //OTHERS
    protected String sortString;
    /**
     * Phone types accepted from the provider. A phone row whose type is missing from this list is
     * dropped in loadFields before any support check. A type added here also needs a case in
     * typeCodeToFlags and flagsToTypeCode, or it reaches the support check with flags 0.
     */
    private static final Integer[] phoneTypeIds = new Integer[]{ 
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_PAGER,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CAR,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_ISDN,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MAIN,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_RADIO,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_TELEX,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MMS,
    	android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM
    };
    /**
     * Email types accepted in loadFields. An email row with an empty TYPE column is treated as
     * TYPE_OTHER, which is listed here, so it passes this filter.
     */
    private static final Integer[] emailTypeIds = new Integer[]{ 
    	android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK,
    	android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME,
    	android.provider.ContactsContract.CommonDataKinds.Email.TYPE_MOBILE,
    	android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER,
    	android.provider.ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM
    };
    /**
     * Postal types accepted in loadFields; the TYPE column is read directly, with no default for
     * empty values.
     */
    private static final Integer[] postalTypeIds = new Integer[]{
    	android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,
    	android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
    	android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER,
    	android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM
    };
    /**
     * IM types accepted in loadFields. The IM protocol is checked later through labelToFlags, not
     * through this list.
     */
    private static final Integer[] imTypeIds = new Integer[] {
    	android.provider.ContactsContract.CommonDataKinds.Im.TYPE_WORK, 
    	android.provider.ContactsContract.CommonDataKinds.Im.TYPE_HOME,
    	android.provider.ContactsContract.CommonDataKinds.Im.TYPE_OTHER,
    	android.provider.ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM 
    };
    /**
     * Website types accepted in loadFields. TYPE_CUSTOM is not listed, so a custom-typed website
     * row is skipped.
     */
    private static final Integer[] websiteTypeIds = new Integer[] {
    	android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE, 
    	android.provider.ContactsContract.CommonDataKinds.Website.TYPE_WORK,
    	android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOME, 
    	android.provider.ContactsContract.CommonDataKinds.Website.TYPE_BLOG,
    	android.provider.ContactsContract.CommonDataKinds.Website.TYPE_FTP,
    	android.provider.ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, 
    	android.provider.ContactsContract.CommonDataKinds.Website.TYPE_OTHER
    };
    /**
     * Relation types accepted in loadFields. An empty TYPE column is read as TYPE_ASSISTANT, which
     * is listed, so such a row passes this filter.
     */
    private static final Integer[] relationTypeIds = new Integer[] {
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT, 
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER, 
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_CHILD,
		android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER, 
		android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_FATHER,
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND, 
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER,
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER,
		android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_PARENT, 
		android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER,
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY,
		android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE,
    	android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_SISTER,
		android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE, 
		android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM
    };
    /**
     * Only OTHER and CUSTOM events go into the events list. Birthday and anniversary rows are
     * split off into their own string fields before this set is consulted, and any other event
     * type is dropped.
     */
    private static final Integer[] eventTypeIds = new Integer[] {
    	android.provider.ContactsContract.CommonDataKinds.Event.TYPE_OTHER, 
    	android.provider.ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM	
    };
    
    // Field ids that getFields() may report
    public static final int[] fieldIds = {
        105, 106, 107, 109, 116, 108, 114, 103, 100, 101, 118, 117, 110,
        1315, 1100, 1400, 1410, 122, 123, 124, 125, 126
    };
    
    /**
     * Lookup sets built from the type-id arrays above. SparseBooleanArray.get returns false for
     * absent keys, so a lookup answers "is this type accepted" in one call. They are shared by all
     * instances and filled once when the class loads.
     */
    protected static final SparseBooleanArray phoneTypeSet = new SparseBooleanArray(phoneTypeIds.length);
    protected static final SparseBooleanArray emailTypeSet = new SparseBooleanArray(emailTypeIds.length);
    protected static final SparseBooleanArray imTypeSet = new SparseBooleanArray(imTypeIds.length);
    protected static final SparseBooleanArray postalTypeSet = new SparseBooleanArray(postalTypeIds.length);
    protected static final SparseBooleanArray websiteTypeSet = new SparseBooleanArray(websiteTypeIds.length);
    protected static final SparseBooleanArray relationTypeSet = new SparseBooleanArray(relationTypeIds.length);
    protected static final SparseBooleanArray eventTypeSet = new SparseBooleanArray(eventTypeIds.length);
    
    static {
    	// Static initializers run in text order, so the type-id arrays and the empty sets declared
    	// above already exist when this block fills the sets.
    	initTypeSets();
    }

    /**
     * Marks every listed type id as true in its matching set. Putting the same id twice would just
     * overwrite true with true.
     */
    private static void initTypeSets() {
    	for (int i=0; i < phoneTypeIds.length; i++) {
    		phoneTypeSet.put(phoneTypeIds[i], true);
    	}
    	for (int i=0; i < emailTypeIds.length; i++) {
    		emailTypeSet.put(emailTypeIds[i], true);
    	}
    	for (int i=0; i < imTypeIds.length; i++) {
    		imTypeSet.put(imTypeIds[i], true);
    	}
    	for (int i=0; i < postalTypeIds.length; i++) {
    		postalTypeSet.put(postalTypeIds[i], true);
    	}
    	for (int i=0; i < websiteTypeIds.length; i++) {
    		websiteTypeSet.put(websiteTypeIds[i], true);
    	}
    	for (int i=0; i < relationTypeIds.length; i++) {
    		relationTypeSet.put(relationTypeIds[i], true);
    	}
    	for (int i=0; i < eventTypeIds.length; i++) {
    		eventTypeSet.put(eventTypeIds[i], true);
    	}
    }
    
    /**
     * Stores the context, contact id and owning list. The raw-contact Uri is built only for a
     * non-negative id: an id of 42 gives RawContacts.CONTENT_URI with 42 appended, while -1 leaves
     * the Uri null. loadFields uses that null as its signal to do nothing.
     */
    public BContact(Context a_Context, long a_ContactId, BContactList a_ContactList) throws PIMException {
    	context = a_Context;
        contactId = a_ContactId;
        contactList = a_ContactList;
        
        if (contactId >= 0)
        	rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);
    }
    
    /**
     * Maps a plain text field id to its backing String. Any id without a case here returns null,
     * so callers must route only ids this switch knows.
     */
    private String getTextField(int field) {
        switch (field) {
        case 116: // title
            return title;
        case 108: // note
            return note;
        case 105: // formatted name
            return displayName;
        case 1410: // sort string
            return sortString;
        case 107: // nickname
        	return nickname;
        case 122:
        	return phoneticGivenName;
        case 123:
        	return phoneticMiddleName;
        case 124:
        	return phoneticFamilyName;
        }
        return null;
    }
    
    /**
     * Plain text fields come straight from getTextField. List-backed fields return value1 of the
     * entry at index, or null when the list is null or index is too large. Field ids not named
     * here return null.
     */
    public String getString(int field, int index) {
        String value = null;
        TDataType[] typedPIMArray = null;
        switch (field) {
        case 105:
        case 116:
        case 107:
        case 122:
        case 123:
        case 124:
        case 1410:
            value = getTextField(field);
            break;

        case 108:
            value = getTextField(field);
            // HTC devices append their own data to the note
            if (DeviceTools.getManufacturer().equalsIgnoreCase("HTC")) {
                // HTC devices keep their own data after a marker in the note. Everything from the
                // marker onward is cut, so "Call back<HTCData>x" is returned as "Call back". Other
                // manufacturers get the note unchanged.
                int htcDataStart = value.indexOf("<HTCData>");
                if (htcDataStart >= 0) {
                    value = value.substring(0, htcDataStart);
                }
            }
            break;

        case 100:
        case 103:
        case 1100:
        case 114:
        case 117:
        case 125:
        case 126:
            // For every list field value1 carries the main text: the number, address, IM handle,
            // URL, relation name or event date. For postal entries value1 is the first of seven
            // address parts.
            typedPIMArray = getTypedArray(field);
            if (typedPIMArray != null && typedPIMArray.length > index ) value =  typedPIMArray[index].value1  ;
            break;
        }
        return value;        
    }

    /**
     * Field id to list lookup shared by the readers, getAttributes and the write methods. Ids with
     * no list, for example 105, yield null. setTypedArray is the matching writer.
     */
    private TDataType[] getTypedArray(int field) {
    	TDataType[] typedPIMArray = null;
        switch (field) {
        case 100:
        	typedPIMArray = postalAddresses;
        	break;
        case 103:
        	typedPIMArray = emails;
        	break;
        case 1100:
        	typedPIMArray = ims;
        	break;
        case 114:
        	typedPIMArray = phones;
        	break;
        case 117:
        	typedPIMArray = websites;
        	break;
        case 125:
        	typedPIMArray = relations;
        	break;
        case 126:
        	typedPIMArray = events;
        	break;
        }
        return typedPIMArray;
    }
    
    
    /**
     * Builds the IM attribute flags from an Android IM type and a protocol number held as decimal
     * text. The type sets the low flag; a known protocol ORs in one high bit. For example,
     * TYPE_HOME with PROTOCOL_AIM gives 8 | 1048576 = 1048584. An unmapped type leaves 0 before
     * the protocol is added.
     */
    private static int labelToFlags(int a_ProtocolFlag, String imLabel ) {
    	int flag = 0;

    	switch (a_ProtocolFlag) {
    		case ContactsContract.CommonDataKinds.Im.TYPE_HOME:
    			flag = 8;
    			break;
    		case ContactsContract.CommonDataKinds.Im.TYPE_WORK:
    			flag = 512;
    			break;
    		case ContactsContract.CommonDataKinds.Im.TYPE_OTHER:
    			flag = 32;
    			break;
    		case ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM:
    			flag = 131072;
    			break;
    	}
    	
    	if ( imLabel != null) {       
    		// imLabel is parsed with Integer.parseInt, so it must hold a decimal protocol number;
    		// loadFields passes the PROTOCOL column text here. A protocol with no case leaves only
    		// the type flag.
    		switch(Integer.parseInt(imLabel)) {
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
		       		flag |= 1048576;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
		       		flag |= 268435456;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
		       		flag |= 2097152;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
		       		flag |= 4194304;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
		       		flag |= 8388608;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
		       		flag |= Integer.MIN_VALUE;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
		       		flag |= 536870912;
		       		break;		
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
		       		flag |= 1073741824;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
		       		flag |= 67108864;
		       		break;
		       	case ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM:
		       		// a custom protocol only reports the custom flag
		       		flag = 131072;
		       		break;
	        	}
    	}
		return flag;
    }
    
    /**
     * Writes a list back to the field selected by id. Ids without a list are ignored, so nothing
     * is stored for them. Callers pass the array built by appendEntry or the postal branch of
     * setStringArray.
     */
    private void setTypedArray(int field, TDataType[] newTypedArg) {
        switch (field) {
        case 100:
        	postalAddresses = newTypedArg;
        	break;
        case 103:
        	emails = newTypedArg;
        	break;
        case 1100:
        	ims = newTypedArg;
        	break;
        case 114:
        	phones = newTypedArg;
        	break;
        case 117:
        	websites = newTypedArg;
        	break;
        case 125:
        	relations = newTypedArg;
        	break;
        case 126:
        	events = newTypedArg;
        	break;
        }
    }

    /**
     * Returns 0 for the plain text fields and for any id not listed. For list fields, the flags
     * come from the entry's Android type, with 0x80 added for a preferred entry. A preferred
     * TYPE_WORK phone gives 512 | 0x80 = 640. An index past the end yields 0.
     */
    public int getAttributes(int field, int index) {
    	int flag = 0;
    	TDataType[] typedPIMArray = null;
        switch (field) {
        case 101:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 116:
        case 122:
        case 123:
        case 124:
            break;
        case 110: // photo
        	// A non-empty photo reports 2 when its first eight bytes match the signature tested
        	// below (isPng), and 1 otherwise. No photo reports 0.
        	if ( photo != null && photo.length > 0){
        		boolean isPng = false;
        		if (       photo != null 
        			&& photo.length >= 8
        			&& photo[0] == (byte)0x89
        			&& photo[1] == 0x50 // 'P'
        			&& photo[2] == 0x4e // 'N'
        			&& photo[3] == 0x47 // 'G'
        			&& photo[4] == 0x0d // '\r'
        			&& photo[5] == 0x0a // '\n'
        			&& photo[6] == 0x1a // ^Z
        			&& photo[7] == 0x0a // '\n'
        			) {
        			isPng = true;
        		}
        		if ( isPng == true ) {
        			flag = 2;
        		}
        		else{
        			flag = 1; 
        		}
        	}
            break;
        case 1100: // IM
        	typedPIMArray = getTypedArray( field );
        	if ( typedPIMArray != null && typedPIMArray.length > index ) {
        		// IM entries keep the protocol number in value2. labelToFlags combines it with the
        		// type, so the attributes carry both type and protocol bits.
        		flag = labelToFlags(typedPIMArray[index].type, typedPIMArray[index].value2);
        		if (typedPIMArray[index].preferred) flag = flag | 0x80;
        	}
        	break;
        case 100:
        case 103:
        case 114:
        case 117:
        case 125:
        case 126:
        	typedPIMArray = getTypedArray( field );
        	if ( typedPIMArray != null && typedPIMArray.length > index ) {
        		// All non-IM list fields use the same type-to-flag table that loadFields used to
        		// ask whether the entry was supported.
        		flag = typeCodeToFlags(field, typedPIMArray[index].type);
        		if (typedPIMArray[index].preferred) flag = flag | 0x80;
        	}
        	break;
        }
        
        return flag;
    }

	/**
	 * Lists the field ids that currently hold data, in a fixed order. It writes at most 21 ids
	 * into a buffer of fieldIds.length (22), so the final trim always runs. A contact with only a
	 * display name yields {105, 1315, 1410}.
	 */
	public int[] getFields() {
        int count = 0;

        int[] fields = new int[fieldIds.length];

        if (displayName != null && displayName.length() > 0) {
            fields[count++] = 105;
        }
        if (structuredName != null) {
            fields[count++] = 106;
        }
        if (nickname != null && nickname.length() > 0) {
            fields[count++] = 107;
        }
        if (company != null && company.length() > 0) {
            fields[count++] = 109;
        }
        if (title != null && title.length() > 0) {
            fields[count++] = 116;
        }
        if (phones != null && phones.length > 0) {
            fields[count++] = 114;
        }
        if (emails != null && emails.length > 0) {
            fields[count++] = 103;
        }
        if (ims != null && ims.length > 0) {
            fields[count++] = 1100;
        }
        if (note != null && note.length() > 0) {
            fields[count++] = 108;
        }
        if (postalAddresses != null && postalAddresses.length > 0) {
            fields[count++] = 100;
        }
        if (birthday != null && birthday.length() > 0) {
            fields[count++] = 101;
        }
        if (relations != null && relations.length > 0) {
        	fields[count++] = 125;
        }
        if (events != null && events.length > 0) {
        	fields[count++] = 126;
        }
        if (anniversary != null && anniversary.length() > 0) {
			fields[count++] = 118;
		}
        if (websites != null && websites.length > 0) {
        	fields[count++] = 117;
        }
        if (phoneticGivenName != null && phoneticGivenName.length() > 0) {
        	fields[count++] = 122;
        }
        if (phoneticMiddleName != null && phoneticMiddleName.length() > 0) {
        	fields[count++] = 123;
        }
        if (phoneticFamilyName != null && phoneticFamilyName.length() > 0) {
        	fields[count++] = 124;
        }
        if (photo != null && photo.length > 0) {
            fields[count++] = 110;
        }
        // Starred and sort string are always reported, even when sortString is empty; countValues
        // then reports 0 values for an empty sort string.
        fields[count++] = 1315;
        fields[count++] = 1410;

        // Copies the filled prefix into an array of exact length so callers can iterate the result
        // without checking for unused zero entries.
        if (count < fields.length) {
            int[] fields2 = new int[count];
            for (int i = 0; i < fields2.length; ++i) {
                fields2[i] = fields[i];
            }
            fields = fields2;
        }
        return fields;
    }
        

    /**
     * Returns 0 or 1 for single-value fields and the list length for list fields. Null and empty
     * are both counted as 0. Unknown ids give 0.
     */
    public int countValues(int field) {

    	switch (field) {
        case 105:
            if ( displayName == null || displayName.length() == 0 )
            	return 0;
            else
            	return 1;
        case 106:
        	if ( structuredName != null )
        		return 1;
        	else
        		return 0;
        case 116:
            if ( title == null || title.length() == 0 )
            	return 0;
            else
            	return 1;
        case 109:
            if ( company == null || company.length() == 0 )
            	return 0;
            else
            	return 1;
        case 107:
            if ( nickname == null || nickname.length() == 0 )
            	return 0;
            else
            	return 1;
        case 122:
            if ( phoneticGivenName == null || phoneticGivenName.length() == 0 )
            	return 0;
            else
            	return 1;
        case 123:
            if ( phoneticMiddleName == null || phoneticMiddleName.length() == 0 )
            	return 0;
            else
            	return 1;
        case 124:
            if ( phoneticFamilyName == null || phoneticFamilyName.length() == 0 )
            	return 0;
            else
            	return 1;
        case 110:
            if ( photo == null || photo.length == 0 )
            	return 0;
            else
            	return 1;
        case 100:
            if ( postalAddresses == null || postalAddresses.length == 0 )
            	return 0;
            else
            	return postalAddresses.length;
        case 108:
            if ( note == null || note.length() == 0 )
            	return 0;
            else
            	return 1;
        case 103:
            if ( emails == null || emails.length == 0 )
            	return 0;
            else
            	return emails.length;
        case 1100:
            if ( ims == null || ims.length == 0 )
            	return 0;
            else
            	return ims.length;
        case 114:
            if ( phones == null || phones.length == 0 )
            	return 0;
            else
            	return phones.length;
        case 101:
        	if ( birthday == null || birthday.length() == 0 )
        		return 0;
        	else
        		return 1;
        // A zero-length array already has length 0, so checking only for null gives the same count
        // as the fuller checks used above.
        case 117:
        	if ( websites == null )
        		return 0;
        	else
        		return websites.length;
        case 118:
        	if ( anniversary == null || anniversary.length() == 0 )
        		return 0;
        	else
        		return 1;
        case 125:
        	if (relations == null)
        		return 0;
        	else
        		return relations.length;
        case 126:
        	if (events == null)
        		return 0;
        	else
        		return events.length;
        // Starred always reports one value, matching getFields, which always lists it; getBoolean
        // supplies the value.
        case 1315: // starred
        	return 1;
        case 1410:
            if ( TextUtils.isEmpty(sortString))
            	return 0;
            else
            	return 1;
        }

        return 0;
    }
	
	/**
	 * The decimal text of contactId, for example "42". It is also attached to the PIMException
	 * thrown for empty contacts.
	 */
	public String getId() {
		return Long.toString(contactId);
	}
	public int getRawContactVersion() {
		return rawContactVersion;
	}
    
    /**
     * Thin wrapper that asks the caller-supplied field set whether a field id with the given
     * attribute flags is wanted. Flags 0 are used for fields that have no type.
     */
    private static boolean isFieldSupported(IFields fields, int field, int flags) {
        return fields.isSupported(field, flags);
    }

    /**
     * Appends a_Data unless the list already holds an entry equal in id, secondaryId, type and all
     * nine values. Label and preferred are not compared, so a second row that differs only in
     * those is dropped and the first one stays. This removes identical numbers or addresses that
     * appear in several raw contacts of one aggregate. The scan is linear per insert.
     */
    private static void addUnique(ArrayList<TDataType> a_Arguments, TDataType a_Data) {
    	Iterator<TDataType> iter = a_Arguments.iterator();
    	TDataType elm = null;
    	while (iter.hasNext())
    	{
    		elm = iter.next();
    		if ( elm.id == a_Data.id
    		  && elm.secondaryId == a_Data.secondaryId
    		  && elm.type == a_Data.type
    		  && TextUtils.equals(elm.value1, a_Data.value1)
    		  && TextUtils.equals(elm.value2, a_Data.value2)
    		  && TextUtils.equals(elm.value3, a_Data.value3)
    		  && TextUtils.equals(elm.value4, a_Data.value4)
    		  && TextUtils.equals(elm.value5, a_Data.value5)
    		  && TextUtils.equals(elm.value6, a_Data.value6)
    		  && TextUtils.equals(elm.value7, a_Data.value7)
    		  && TextUtils.equals(elm.value8, a_Data.value8)
    		  && TextUtils.equals(elm.value9, a_Data.value9))
    		{
    			return;
    		}
    	}
    	a_Arguments.add(a_Data);
	}
    
    /**
     * Reads this contact from the provider in three queries: raw contact ids, Contacts summary,
     * then all Data rows of those raw contacts. Single-value fields are filled only while still
     * null, so the first matching row wins and values set earlier are kept. List fields are
     * replaced only when at least one row was accepted. It ends by throwing PIMException code 12
     * when nothing was found.
     */
    public final void loadFields(IFields fields) throws PIMException {

    	// A contact built with a negative id has no Uri, and returning here also skips the
    	// empty-contact check at the end.
    	if(rawContactUri == null) {
    		//there's no need to look further if a BContact was created without a rawContactUri
    		return;
    	}
    	// Finds every raw contact aggregated under contactId. Their ids are joined into the
    	// selection used for the Data query, so data from all linked accounts is merged into this
    	// one object.
    	Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},  ContactsContract.RawContacts.CONTACT_ID+"=?",
    			new String[]{String.valueOf(contactId)}, null );
    	StringBuilder qSelectString = new StringBuilder();
    	if (c != null) {
    		// Builds the selection text in the form "raw_contact_id IN(7,9)". The ids come from
    		// the cursor as longs, so the text has digits and commas only. A null cursor stops the
    		// load here.
    		qSelectString.append("raw_contact_id IN(");
    		boolean first = true;
    		while(c.moveToNext()) {
    			if (first) first = false;
    			else
    				qSelectString.append(",");
    			qSelectString.append(c.getLong(0));
			}
    		c.close();
    		qSelectString.append(")");
    	} else {
    		return;
    	}
    	
    	// The summary row gives display name, full photo file id, thumbnail Uri and starred flag.
    	// A missing row is only logged, and loading continues with the Data rows.
    	c = context.getContentResolver().query(
    			ContactsContract.Contacts.CONTENT_URI,
				new String[] {    		
    				ContactsContract.Contacts.DISPLAY_NAME,
    				ContactsContract.Contacts.PHOTO_FILE_ID,
    				ContactsContract.Contacts.Photo.PHOTO_THUMBNAIL_URI,
    				ContactsContract.Contacts.STARRED, 
    			},
    			ContactsContract.Contacts._ID+"=?",
    			new String[]{String.valueOf(contactId)},
    			null
    			);
    	if (c != null){
    		if (c.moveToFirst()){
    			displayName = c.getString(0);
    			long photoFileId = c.getLong(1);
    			starred = c.getInt(3);

    			// The full-size photo is tried first when the list enables it, the platform is API
    			// 14 or newer, and a file id exists. contactList.lastId is passed as the byte
    			// limit, so an oversized photo comes back null.
    			if (photoFileId > 0 && this.contactList.usePhotoFull && VersionTools.getSdkVersion() >= 14) {
                    photo = getDisplayPhoto(photoFileId, this.contactList.lastId);
                }
                // When no full photo was loaded, the thumbnail is read instead. A photo Data row
                // later still fills photo if both attempts returned null.
                if (photo == null) {
                    photo = getThumbnailPhoto(c.getString(2), contactId);
                }

    		} else {
    			if (CoreConfig.DEBUG) Log.e(CoreConfig.serviceName,"BContact - query for displayname Failed for contactId = " + contactId);
    		}
    		c.close();
    	} else {
    		if (CoreConfig.DEBUG) Log.e(CoreConfig.serviceName,"BContact - query for displayname Failed for contactId = " + contactId);
    	}
    	
    	String selectString = qSelectString.toString();
    	if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName,"BContact - query = " + selectString + " for contactId = " + contactId);
    	// Asks for every column any MIME type below needs. Data rows keep kind-specific values in
    	// the generic DATA columns, so the typed column names used later resolve to columns in
    	// this projection. The selection has no arguments because the ids are already in the text.
    	c = context.getContentResolver().query(
    			ContactsContract.Data.CONTENT_URI,
				new String[] {    		
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.IS_PRIMARY,
                    ContactsContract.Data.DATA1,
                    ContactsContract.Data.DATA2,
                    ContactsContract.Data.DATA3,
                    ContactsContract.Data.DATA4,
                    ContactsContract.Data.DATA5,
                    ContactsContract.Data.DATA6,
                    ContactsContract.Data.DATA7,
                    ContactsContract.Data.DATA8,
                    ContactsContract.Data.DATA9,
                    ContactsContract.Data.DATA10,
                    ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID,
                    ContactsContract.CommonDataKinds.Photo.PHOTO,
    			},
    			selectString,
    			null,
    			null
    			);
    	
    	if (c != null){
    		try {
    			// An empty result skips the loop, the list conversion and the additionalPim hook,
    			// so only the final empty-contact check runs.
    			if (c.moveToFirst()){
    			    // MIME type strings used by the contact provider for each data kind. They are
    			    // compared without regard to case against each row's MIMETYPE column.
    			    final String videnspMainNameMimeType = "vnd.android.cursor.item/name";
		            final String videnspNicknameMimeType = "vnd.android.cursor.item/nickname";
    			    
                    final String videnspOrgMimetype = "vnd.android.cursor.item/organization";
                    final String videnspNoteMimetype = "vnd.android.cursor.item/note";
                    
                    final String videnspPhoneMimetype = "vnd.android.cursor.item/phone_v2";
                    final String videnspEmailMimetype = "vnd.android.cursor.item/email_v2";
                    final String videnspImMimetype = "vnd.android.cursor.item/im";
                    final String videnspPostalMimetype = "vnd.android.cursor.item/postal-address_v2";
                    final String videnspPhotoMimetype = "vnd.android.cursor.item/photo";
					final String videnspWebsiteMimetype = "vnd.android.cursor.item/website";
					final String videnspRelationMimetype = "vnd.android.cursor.item/relation";
					final String videnspEventMimetype = "vnd.android.cursor.item/contact_event";
		            // A new TDataType is made for every accepted row, so the objects stored in the
		            // lists are never shared.
		            TDataType typeData = null;
		            int flag;

		            // Lists are created only when their MIME type first appears. Each is sized to
		            // the total row count, which is an upper bound on how many rows of one kind
		            // can arrive.
		            ArrayList<TDataType> lPhoneList = null;
		            ArrayList<TDataType> lEmailList = null;
		            ArrayList<TDataType> lIMList = null;
		            ArrayList<TDataType> lPostalAddressList = null;
		            ArrayList<TDataType> lWebsites = null;
		            ArrayList<TDataType> lRelations = null;
		            ArrayList<TDataType> lEvents = null;
                    
                    do {
                        // locating all this stuff for all mimetype
                        String mimeType = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));	    				               
                        if (videnspMainNameMimeType.equalsIgnoreCase(mimeType)) {
                        	// The first structured name row builds structuredName; later name rows
                        	// from other raw contacts do not replace it. The phonetic parts below
                        	// are checked on every name row, each filled once.
                        	if (structuredName == null) {
                        		structuredName = new TDataType();
	                            structuredName.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)); // Last Name
	                            structuredName.value2 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)); // First Name
	                            structuredName.value3 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
	                            structuredName.value4 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
	                            structuredName.value5 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                        	}
                        	if ( isFieldSupported( fields, 122, 0 ) ) {
                        		if (phoneticGivenName == null) {
									phoneticGivenName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
								}
                        	}

                        	if ( isFieldSupported( fields, 123, 0 ) ) {
                        		if(phoneticMiddleName == null) {
									phoneticMiddleName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
								}
                        	}

                        	if ( isFieldSupported( fields, 124, 0 ) ) {
                        		if(phoneticFamilyName == null) {
									phoneticFamilyName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
								}
                        	}
                        } else if (videnspNicknameMimeType.equalsIgnoreCase(mimeType)) {
                        	//NICKNAME
            				if ( isFieldSupported( fields, 107, 0 ) ) {
                            	if ( nickname == null ) {
	        						// When the field set takes attributes for nicknames, the row
	        						// type (TYPE_DEFAULT if empty) is turned into flags, and the
	        						// nickname is kept only if that flagged form is supported.
	        						// Otherwise the first nickname row is taken as is.
	        						if (fields.hasAttributes(107)) {
										String typeString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.TYPE));
										flag = (typeString == null || typeString.length() == 0) ? 
	                                			ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT 
	                                			: c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.TYPE));
										if ( isFieldSupported( fields, 107, typeCodeToFlags(107, flag) ) )
	                        				nickname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
	        						} else {
	        							nickname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
	        						}
                            	}
            				}
		                } else if (videnspOrgMimetype.equalsIgnoreCase(mimeType)) {
		                	// ORGANIZATION
            				if ( company == null && title == null ) {
	        					// Company and title are taken together from the first organization
	        					// row, and only while both are still null. With attributes, an
	        					// empty TYPE counts as TYPE_WORK, so the check asks for flag 512.
	        					if (fields.hasAttributes(109)) {
	        						String typeString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
            						flag = (typeString == null || typeString.length() == 0) ? 
                                			ContactsContract.CommonDataKinds.Organization.TYPE_WORK 
                                			: c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                        				if ( isFieldSupported( fields, 109, typeCodeToFlags(109, flag) )){
	        								company = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)); // company
	        								title = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));	// title
	        							}
	        						} else {
	        							company = c.getString( c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY) ); // company
	        							title = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));	// title
	        						}
            				}
		                } else if (videnspNoteMimetype.equalsIgnoreCase(mimeType)) {
            				// Only the first note row is kept. The HTC marker is removed later in
            				// getString, not here.
            				if ( isFieldSupported( fields, 108, 0 ) ) {
            					// NOTE
            					if (note == null) {
									note = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
								}
            				}
		                } else if (videnspPhoneMimetype.equalsIgnoreCase(mimeType)) {
		                	if (lPhoneList == null) {
	                            lPhoneList = new ArrayList<TDataType>(c.getCount());
                            }
	                        typeData = new TDataType();
	                        String typeString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
	                        // An empty type is forced to TYPE_MOBILE when the list asks for it
                            typeData.type = (this.contactList.manageEmptyPhoneType && (typeString == null || typeString.length() == 0))?
                            		ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            		
                            // A row must pass two filters: its type must be in phoneTypeSet, and
                            // the field set must support phones with that type's flags. For
                            // example, a TYPE_WORK row asks isFieldSupported(114, 512).
                            if ( phoneTypeSet.get( typeData.type ) ) {
                        		if ( isFieldSupported( fields, 114, typeCodeToFlags(114, typeData.type) ) ) {
                        			// IS_PRIMARY equal to 1 marks the entry as preferred, which
                        			// getAttributes later turns into bit 0x80.
                        			typeData.preferred = (c.getInt(c.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1)? true : false;
            						typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            						typeData.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
            						if(typeData.type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM){
            							typeData.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
            						}
            						addUnique( lPhoneList, typeData );
                        		}
                        	}
                        } else if (videnspEmailMimetype.equalsIgnoreCase(mimeType)) {
	                        if (lEmailList == null) {
	                            lEmailList = new ArrayList<TDataType>(c.getCount());
	                        }
	                        typeData = new TDataType();
	                        String typeString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));									                                    
                            // An empty TYPE column is read as TYPE_OTHER, so a typeless address is
                            // checked with flag 32 instead of being dropped.
                            typeData.type = (typeString == null || typeString.length() == 0) ? 
                            		ContactsContract.CommonDataKinds.Email.TYPE_OTHER : c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                                                 
                            if ( emailTypeSet.get( typeData.type ) ) {
                        		if ( isFieldSupported( fields, 103, typeCodeToFlags(103, typeData.type) ) ) {
                        			typeData.preferred = (c.getInt(c.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1)? true : false;
            						typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            						typeData.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
            						if(typeData.type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
								        typeData.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
	                                }			                                    		
            						addUnique( lEmailList, typeData );
                        		}
                        	}
                        } else if (videnspImMimetype.equalsIgnoreCase(mimeType)) {
                            // IM
	                        if (lIMList == null) {
	                            lIMList = new ArrayList<TDataType>(c.getCount());
	                        }
	                        
	                        typeData = new TDataType();
	                        // The IM type is read with no default. The protocol number and custom
	                        // protocol text go into value2 and value3, which labelToFlags and
	                        // getAttributes read back.
	                        typeData.type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
		                	typeData.value2 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
		                	typeData.value3 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
		                	
		                	if ( imTypeSet.get( typeData.type ) ) {
                        		// Support for IM is asked with combined type and protocol flags,
                        		// so a field set can accept, for example, home AIM while refusing
                        		// other IM handles.
                        		if ( isFieldSupported( fields, 1100, labelToFlags(typeData.type, typeData.value2) ) ) {
                        			typeData.preferred = (c.getInt(c.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1)? true : false;
		                        	
		                            typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));	// IM address
		                		
		                            if(typeData.type == ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM) {
		                                typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));	// IM address
		                                typeData.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
		                            }
		                            addUnique( lIMList, typeData );
                        		}
                        	}
                        } else if (videnspPostalMimetype.equalsIgnoreCase(mimeType)) {
                        	if (lPostalAddressList == null) {
	                        	lPostalAddressList = new ArrayList<TDataType>(c.getCount());
	                        }
	                        
	                        typeData = new TDataType();
	                        typeData.type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
	                        
	                        // Address parts are stored in the order PO box, neighborhood, street,
	                        // city, region, postcode, country in value1..value7. getStringArray
	                        // and setStringArray use the same order in indexes 0..6.
	                        if ( postalTypeSet.get( typeData.type ) ) {
	                        	if ( isFieldSupported( fields, 100, typeCodeToFlags(100, typeData.type) ) ) {
		                            typeData.preferred = (c.getInt(c.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1)? true : false;
		                            
									typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
		                            typeData.value2 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
		                            typeData.value3 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
		                            typeData.value4 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
		                            typeData.value5 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
		                            typeData.value6 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
		                            typeData.value7 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
		                            
		                            addUnique( lPostalAddressList, typeData );
	                        	}
	                        }
                        } else if (videnspPhotoMimetype.equalsIgnoreCase(mimeType)) {
                        	if ( isFieldSupported( fields, 110, 0 ) ) {
		                        // photo
			    				if (this.contactList.usePhotoFull && VersionTools.getSdkVersion() >= 14 && photo == null) {
			    					// The full photo from this row's file id is tried only while
			    					// photo is still empty, so a photo already loaded from the
			    					// Contacts row is kept.
			    					photo = getDisplayPhoto(c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)), this.contactList.lastId);
			    				}
		                        // The small blob stored in the Data row is the last fallback when
		                        // no full photo or thumbnail was loaded.
		                        if (photo == null) {
		                        	photo = c.getBlob(c.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
		                        }
                        	}
                        } else if (videnspWebsiteMimetype.equalsIgnoreCase(mimeType)) {
                        	// The first check with flags 0 decides whether websites are wanted at
                        	// all. The second check, after the type filter, decides for the
                        	// specific type.
                        	if ( isFieldSupported( fields, 117, 0 )) {
                        		if (lWebsites == null) {
        							lWebsites = new ArrayList<TDataType>(c.getCount());
        						}
        						typeData = new TDataType();
        						
        	                    String typeString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));	
        	                    typeData.type = (typeString == null || typeString.length() == 0) ? 
        	                    		ContactsContract.CommonDataKinds.Website.TYPE_OTHER : c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
        	                            
        	                    if ( websiteTypeSet.get( typeData.type ) ) {
        	                    	if ( isFieldSupported( fields, 117, typeCodeToFlags(117, typeData.type) ) ) {
        	                    		typeData.preferred = (c.getInt(c.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1)? true : false;
        								
        								typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
        			            		
        								addUnique(lWebsites, typeData);
        	                    	} 
        	                    }
                        	}
                        } else if (videnspRelationMimetype.equalsIgnoreCase(mimeType)) {
                        	if ( isFieldSupported( fields, 125, 0 )) {
        	                    if (lRelations == null) {
                            		lRelations = new ArrayList<TDataType>(c.getCount());
                            	}
                                typeData = new TDataType();
                        		String  relationType = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));
                            	// An empty relation type is read as TYPE_ASSISTANT. Relations and
                            	// events are appended without addUnique, so identical rows from
                            	// several raw contacts all stay.
                            	typeData.type = (relationType == null || relationType.length() == 0) ? 
                            			ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT : c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));
                                
                            	if ( relationTypeSet.get( typeData.type ) ) {
                            		if ( isFieldSupported( fields, 125, typeCodeToFlags(125, typeData.type) ) ) {   	
                                    	typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                                    	if ( typeData.type == ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM) {
                                    		typeData.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Relation.LABEL));
                                    	}
                                    	lRelations.add(typeData);
            		                }
            		        	}
                            }
                        } else if (videnspEventMimetype.equalsIgnoreCase(mimeType)) {
                        	// Birthday and anniversary event rows go to their own string fields
                        	// when those ids are supported; the first row of each wins. Every
                        	// other event row, and a birthday or anniversary whose id is not
                        	// supported, falls into the events branch.
                        	int type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                    		if ( type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY && isFieldSupported( fields, 101, 0) ) {
                    			if (birthday == null) {
									birthday = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
								}
                    		} else if ( type == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY && isFieldSupported( fields, 118, 0) ) {
            					if (anniversary == null) {
									anniversary = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
								}
            				} else {
            					// Events reaching this branch still pass the eventTypeSet filter.
            					// A birthday routed here because id 101 is unsupported is dropped,
            					// since only OTHER and CUSTOM are in the set.
            					if ( isFieldSupported( fields, 126, 0) ) {
            						if (lEvents == null) {
                                		lEvents = new ArrayList<TDataType>(c.getCount());
                                	}
                            		typeData = new TDataType();
                            		String  eventType = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                            		typeData.type = (eventType == null || eventType.length() == 0) ? 
                            				ContactsContract.CommonDataKinds.Event.TYPE_OTHER : c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                                    if ( eventTypeSet.get( typeData.type ) ) {
                                    	if ( isFieldSupported( fields, 126, typeCodeToFlags(126, typeData.type) ) ) {
                                    		typeData.value1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                    		if ( typeData.type == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM ) {
                                    			typeData.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
                                    		}
                                    		lEvents.add(typeData);
                                    	}
                                    }
            					}
            				}
                        }
                    } while (c.moveToNext());
                    
                    // Lists become arrays only when they hold at least one entry. Otherwise the
                    // field keeps whatever it held before this call, which may be null.
                    if (lPhoneList != null && lPhoneList.size() > 0) {
                        phones = new TDataType[lPhoneList.size()];
                        lPhoneList.toArray(phones);
                    }
                    if (lEmailList != null && lEmailList.size() > 0) {
                        emails = new TDataType[lEmailList.size()];
                        lEmailList.toArray(emails);
                    }
                    if (lIMList != null && lIMList.size() > 0) {
                        ims = new TDataType[lIMList.size()];
                        lIMList.toArray(ims);
                    }
                    if (lPostalAddressList != null && lPostalAddressList.size() > 0) {
                        postalAddresses = new TDataType[lPostalAddressList.size()];
                        lPostalAddressList.toArray(postalAddresses);
                    }
                    if (lWebsites != null && lWebsites.size() > 0) {
                    	websites = new TDataType[lWebsites.size()];
                    	lWebsites.toArray(websites);
                    }
                    if (lRelations != null && lRelations.size() > 0) {
                    	relations = new TDataType[lRelations.size()];
                    	lRelations.toArray(relations);
                    }
                    if (lEvents != null && lEvents.size() > 0) {
                    	events = new TDataType[lEvents.size()];
                    	lEvents.toArray(events);
                    }
                    // The optional hook gets this contact and the cursor after the loop has moved
                    // it past the last row. It must reposition the cursor before reading it, and
                    // must not close it, because the finally block closes it.
                    if (contactList.additionalPim != null) {
						contactList.additionalPim.load(this, c);
					}
    			}
            } finally {
                // The cursor is closed even when a row throws, for example when getColumnIndex
                // returns -1 for a column missing from the projection.
                c.close();
            }
        }
    	
    	// A contact with no name parts and no value in any listed field is rejected. displayName,
    	// sortString and starred are not part of this test, so a contact with only a display name
    	// is still rejected. The exception carries code 12 and the contact id.
    	if (	(structuredName == null || (	TextUtils.isEmpty( structuredName.value1 ) 
							    			&& TextUtils.isEmpty(structuredName.value2) 
							    			&& TextUtils.isEmpty(structuredName.value3) 
							    			&& TextUtils.isEmpty(structuredName.value4) 
							    			&& TextUtils.isEmpty(structuredName.value5) ) ) 
				&& (postalAddresses == null || postalAddresses.length == 0 ) 
				&& (phones == null || phones.length == 0 ) 
				&& (emails == null || emails.length == 0 )
				&& (ims == null || ims.length == 0 )
				&& (websites == null || websites.length == 0 )
				&& (relations == null || relations.length == 0 )
				&& (events == null || events.length == 0 )
	        	&& (anniversary == null )
	        	&& (birthday == null )
				&& (photo == null)
				&& (company == null)
				&& (title == null)
		        && (note == null)		        	
		        && (nickname == null)		        	
		        && ( TextUtils.isEmpty(phoneticGivenName) )		        	
		        && ( TextUtils.isEmpty(phoneticMiddleName) )		        	
		        && ( TextUtils.isEmpty(phoneticFamilyName) )) {
    		Log.e(CoreConfig.serviceName,"loadOthers - empty item" );
    		throw new PIMException("This Item is invalid", 12, this.getId());
    	}
	}
    
    /**
     * Returns an array with one new entry appended at the end, filled with type, value, preferred
     * flag and label. A null or empty input gives a new one-element array. With two entries, the
     * array is copied to length 3 and index 2 is filled. The input array is not written to; the
     * caller must store the result with setTypedArray.
     */
    private static TDataType[] appendEntry(TDataType[] a_TypedArg, int a_Type, String a_Value, boolean a_Preferred, String a_Datal) {
    	TDataType newItem = null;
    	TDataType[] newTypedArg = a_TypedArg;
    	// Create a new empty item if needed 
    	int blindex = -1;
    	if ( newTypedArg == null || newTypedArg.length == 0 )
    	{
    		newTypedArg = new TDataType[1];
    		newTypedArg[0] = new TDataType();
    		blindex=0;
    	}
    	int tofill = blindex;
    	
    	if ( tofill == -1 ) {
    		// Grows by exactly one slot, copying the existing references, so older entries are
    		// shared between the old array and the new one.
    		TDataType[] reduced = new TDataType[newTypedArg.length+1];
    		for (int i = 0; i < newTypedArg.length; ++i) {
                reduced[i] = newTypedArg[i];
            }
    		reduced[newTypedArg.length] = new TDataType();
    		newTypedArg = reduced;
    		tofill = newTypedArg.length-1;
    	}
    	newTypedArg[tofill].type = a_Type;
    	newTypedArg[tofill].value1 = a_Value;
    	newTypedArg[tofill].preferred = a_Preferred;
    	newTypedArg[tofill].label = a_Datal;
    	return newTypedArg;
    }
    
    //-----------------
    // Write methods

    public void addBinary(int field, int attrs, byte[] data, int offset, int length) {
        // Only the photo field is handled. The passed array reference itself is stored, offset and
        // length are not applied, and photoSize takes the full array length. A null array clears
        // photo but leaves photoSize at its old value.
        if (field == 110) {
        	photo = data;
        	if(photo != null) {
        		photoSize = photo.length;
        	}
        }
    }

    public void addBoolean(int field, int attrs, boolean value) {
        // Each add method forwards to its set method with index 0. For list fields setString
        // appends regardless of index, so adding twice yields two entries.
        setBoolean(field, 0, attrs, value);
    }

    public void addDate(int field, int attrs, long date) {
        setDate(field, 0, attrs, date);
    }

    public void addInt(int field, int attrs, int value) {
        setInt(field, 0, attrs, value);
    }

    public void addString(int field, int attrs, String value) {
        setString(field, 0, attrs, value);
    }

    public void addStringArray(int field, int attrs, String[] value) {
        setStringArray(field, 0, attrs, value);
    }

    public void setBinary(int field, int index, int flags, byte[] bytes, int offset, int length) {
    }

    public void addToCategory(String category) {
    }

    public void commit(IFields arg0, boolean arg1) throws PIMException {
    }

    public boolean equals(Object obj) {
        return false;
    }

    public long getAccountId() {
        return 0;
    }

    /**
     * Only the photo field returns data, and index is not used. The stored array reference is
     * returned as is.
     */
    public byte[] getBinary(int field, int index) {
        byte[] data = null;
        switch (field) {
            case 110:
                data = photo;
                break;
        }
        return data;
    }

    /**
     * Only starred is a boolean here. Every other id returns false.
     */
    public boolean getBoolean(int field, int index) {
        boolean value = false;
        switch (field) {
            case 1315: // STARRED
                value = (starred == 1);
                break;
        }

        return value;
    }

    public String[] getCategories() {
        return null;
    }

    public int getInt(int arg0, int arg1) {
        return 0;
    }

    public int getPreferredIndex(int arg0) {
        return 0;
    }

    /**
     * Returns the list given to the constructor, which may be null if the caller passed null.
     */
    public PIMList getPIMList() {
        return contactList;
    }

    /**
     * Typed list fields return {value1, label}. When the list is null or index is too large, the
     * two-element array is still returned with both slots null. Postal addresses return the seven
     * parts only when the entry exists, and null otherwise. Unknown ids return null.
     */
    public String[] getStringArray(int field, int index) {
        String[] values = null;
        TDataType[] typedPIMArray = null;
        switch (field) {
        case 103:
        case 114:
        case 125:
        case 126:
        case 1100:
        	values = new String[2];
        	typedPIMArray = getTypedArray( field );
        	
        	if ( typedPIMArray != null && typedPIMArray.length > index ) {
	        	values[0] =  typedPIMArray[index].value1 ;
	        	values[1] =  typedPIMArray[index].label ;       	
        	}
            break;

        case 109:
        	// Company is wrapped as a one-element array. Title is not included; getString supplies
        	// it.
        	values = new String[1];
        	if ( company != null ) values[0] = company;
            break;

        case 100:
        	typedPIMArray = getTypedArray( field );

        	if ( typedPIMArray != null && typedPIMArray.length > index ) {
                values = new String[7];
                
                values[0] = typedPIMArray[index].value1;
                values[1] = typedPIMArray[index].value2;
                values[2] = typedPIMArray[index].value3;
                values[3] = typedPIMArray[index].value4;
                values[4] = typedPIMArray[index].value5;
                values[5] = typedPIMArray[index].value6;
                values[6] = typedPIMArray[index].value7;
        	}
            break;
        case 106:
            // Always a five-element array, all null when there is no structured name. The slots
            // follow value1..value5 of structuredName.
            values = new String[5];
            if ( structuredName != null ) {
            	values[0] = structuredName.value1;
            	values[1] = structuredName.value2;
            	values[2] = structuredName.value3;
            	values[3] = structuredName.value4;
            	values[4] = structuredName.value5;
            }
            break;
        }
        return values;
    }

    public void removeFromCategory(String arg0) {
    }

    /**
     * Both ids 110 and 8 clear the photo and its size. index is not used, and other fields are not
     * affected.
     */
    public void removeValue(int field, int index) {
        switch (field) {
        case 110:
        case 8:
            photo = null;
            photoSize = 0;
            break;
        }
    }

    /**
     * true stores 1 and false stores 0, the same encoding read from the STARRED column.
     */
    public void setBoolean(int field, int index, int flags, boolean value) {
        switch (field) {
            case 1315: // STARRED
            	starred = value?1:0;
                break;
        }
    }

    public void setInt(int field, int index, int flags, int value) {
    }

    /**
     * For list fields the index is not used: a new entry is always appended, with the Android type
     * taken from flags and preferred taken from bit 0x80. Text fields are trimmed and replace any
     * old value. value must be non-null for every branch that trims it.
     */
    public void setString(int field, int index, int flags, String value) {
        switch (field) {
        	//TODO check if we should take index into account
        case 103:
        case 114:
        case 117:
        case 125:
        case 126:
        	// Type codes come from flagsToTypeCode. Flags with no mapping give type 0, and
        	// loadFields never builds entries with that type.
        	setTypedArray( field, 
        				   appendEntry( getTypedArray(field), 
        						   		flagsToTypeCode(field,flags), 
        						   		value, 
        						   		(flags & 0x80) > 0,
        						   		null
        						        ) 
        				 );
            break;
        
        case 105:
        	displayName = value.trim();
            break;
        
        case 107:
        	nickname = value.trim();
        	break;
        	
        case 116:
        case 108:
        	if ( field == 116 ) {
        		title = value.trim();
        	} else {
        		// Line breaks in the note are normalised from CRLF to LF after trimming, so
        		// "a\r\nb " is stored as "a\nb".
        		note = value.trim().replace("\r\n", "\n");
        	}
            break;

        case 122:
        	phoneticGivenName = value.trim();
        	break;
        case 123:
        	phoneticMiddleName = value.trim();
        	break;
        case 124:
        	phoneticFamilyName = value.trim();
        	break;

        case 1410:
        	sortString = value.trim();
        	break;

        case 1100:
        	TDataType[] typedPIMArray = getTypedArray( field );
        	 
        	// the protocol is carried in the high bits of the flags
        	int protocolFlags = ~0xfffff & flags;
        	// The protocol comes from the flag bits above bit 19 (mask ~0xfffff) and must match
        	// exactly one known bit. For flags 0x80 | 512 | 1048576, the mask leaves 1048576, so
        	// AIM is chosen, and the type maps to TYPE_WORK. Zero or several protocol bits fall to
        	// PROTOCOL_CUSTOM.
        	TImData imData = new TImData(value);
        	switch (protocolFlags) {
        	case Integer.MIN_VALUE:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING;
        		break;
        	case 1048576:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;
        		break;
        	case 2097152:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ;
        		break;
        	case 4194304:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;
        		break;
        	case 8388608:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN;
        		break;
        	case 67108864:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO;
        		break;
        	case 268435456:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;
        		break;
        	case 536870912:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ;
        		break;
        	case 1073741824:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE;
        		break;
        	default:
        		imData.protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;
        		break;
        	}
        	// The new entry is always the last element of the returned array, so the protocol and
        	// custom protocol are written at length-1 before the array is stored.
        	TDataType newTypedArg[] = appendEntry( typedPIMArray, flagsToTypeCode(field, flags), imData.value, (flags & 0x80) > 0, null );
        	newTypedArg[newTypedArg.length-1].value2 = String.valueOf( imData.protocol );
        	newTypedArg[newTypedArg.length-1].value3 = imData.customProtocol;
        	setTypedArray(field, newTypedArg);
            break;
        	
        }
    }
    
	
    /**
     * Small holder that carries the IM handle and the chosen protocol number while setString
     * builds the IM entry.
     */
    class TImData {
    	public int protocol;
    	public String customProtocol;
    	public String value;

    	TImData(String value) {
    		this.value = value;
    	}
    }

    /**
     * Handles multi-part values. Company takes element 0. A postal address needs exactly seven
     * parts and is appended. A structured name needs exactly five parts and replaces the old one.
     * The other list fields append values[0] with values[1] as label. Arrays of the wrong length
     * or null are ignored, so nothing changes.
     */
    public void setStringArray(int field, int index, int flags, String[] values) {
    	TDataType newTypedArg[] = null;
    	int tofill;
    	int blindex;
    	
    	// Bit 0x80 marks preferred for every list branch below.
    	boolean preferred = (flags & 0x80) > 0;

        switch (field) {
        case 109:
        	// Only the first element is used, and title is not touched. A zero-length array would
        	// fail on values[0].
        	if (values != null) company = values[0];
        	break;
        case 100:
	        // Appends exactly like appendEntry, but fills all seven address parts. The part order
	        // matches what loadFields stores and what getStringArray returns.
	        if (values != null && values.length == 7) {
	        	newTypedArg =  getTypedArray( field );            	

	        	blindex = -1;
	        	// Create a new empty item if needed 
	        	if ( newTypedArg == null || newTypedArg.length == 0 ) {
	        		newTypedArg = new TDataType[1];
	        		newTypedArg[0] = new TDataType();
	        		blindex=0;
	        	}
	        	tofill = blindex;
	        	
	        	if ( tofill == -1 ) {
	        		TDataType[] reduced = new TDataType[newTypedArg.length+1];
	        		for (int i = 0; i < newTypedArg.length; ++i) {
                        reduced[i] = newTypedArg[i];
                    }
	        		reduced[newTypedArg.length] = new TDataType();
	        		newTypedArg = reduced;
	        		tofill = newTypedArg.length-1;
	        	}
	        	newTypedArg[tofill].type = flagsToTypeCode(field,flags);
	        	newTypedArg[tofill].value1 = values[0];
	        	newTypedArg[tofill].value2 = values[1];
	        	newTypedArg[tofill].value3 = values[2];
	        	newTypedArg[tofill].value4 = values[3];
	        	newTypedArg[tofill].value5 = values[4];
	        	newTypedArg[tofill].value6 = values[5];
	        	newTypedArg[tofill].value7 = values[6];
	        	newTypedArg[tofill].preferred = preferred;
	        	
	        	setTypedArray( field, newTypedArg );
	        }
	        break;
        	
        case 106:
        	// A new TDataType replaces the old name completely, so no parts from the previous name
        	// survive.
        	if (values != null && values.length == 5) {
        		structuredName = new TDataType();
                structuredName.value1 = values[0];
                structuredName.value2 = values[1];
                structuredName.value3 = values[2];
                structuredName.value4 = values[3];
                structuredName.value5 = values[4];
        	}
            break;

        case 103:
        case 1100:
        case 114:
        case 125:
        case 126:
            // A single-element array gives a null label. IM entries made here get no protocol in
            // value2, unlike those made by setString.
            if (values != null && values.length > 0) {
            	setTypedArray( field, 
 				   			   appendEntry( getTypedArray(field), 
 						   		    		flagsToTypeCode(field,flags), 
 						  					values[0], 
 						  					preferred,
 						  					values.length > 1 ? values[1] : null
 						   			   		) 
 				 				);
            }
            break;
        }
    }
    
    /**
     * Reads the full-size photo for a photo file id through the DisplayPhoto Uri. It returns null
     * below API 14, for ids of 0 or less, when no descriptor opens, on IOException, and when
     * maxSize is positive and the file is larger. A maxSize of 0 or less means no limit.
     */
    private byte[] getDisplayPhoto(long a_FileId, long maxSize){
    	if (loggingEnabled) Log.d(CoreConfig.serviceName, "BContact - getDataDisplayPhoto - a_PhotoFileId = "+a_FileId );
    	InputStream photostream = null;
    	if (VersionTools.getSdkVersion() < 14 || a_FileId <= 0) return null;
    	
    	Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, a_FileId);
    	AssetFileDescriptor fd = null;
    	try{
    		fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
    		if ( fd != null ) {
	    		// An unknown length is reported as -1, which is never greater than maxSize, so
	    		// such a photo is read in full.
	    		if(maxSize > 0 && fd.getLength() > maxSize) {
	    			fd.close();
	    			return null;
	    		} else {
		    		photostream = fd.createInputStream();
		    		return IoUtils.readBytes(photostream);
	    		}
    		} else {
    			return null;
    		}
    	} catch(IOException e) {
    		Log.e(CoreConfig.serviceName,"BContact - getDataDisplayPhoto -", e); 
    		return null;
    	}
    	finally{  			
    		// The descriptor is closed on every path, including after the early close in the
    		// oversize branch; a second close failure is only logged.
    		if(fd != null) {
    			try {
    				fd.close();
    			}
    			catch(IOException e) {
    				Log.e(CoreConfig.serviceName,"BContact - getDataDisplayPhoto IOException -", e);
    			}
    		}
    	}
    }
        
    /**
     * From API 11 the Contacts table gives the thumbnail Uri, and an empty one returns null. Older
     * platforms use the contact's photo sub-directory built from the id. The bytes are read in
     * full, and the descriptor is closed in finally. IOException yields null.
     */
    private byte[] getThumbnailPhoto(String a_ThumbnailPhotoUri, long a_ContactId) {
    	if (loggingEnabled) Log.d(CoreConfig.serviceName, "BContact - getDataThumbnailPhoto - a_ThumbnailPhotoUri = "+a_ThumbnailPhotoUri );
    	InputStream photostream = null;
    	AssetFileDescriptor fd = null;
    	try{
    		Uri contactUri = null;
    		if (VersionTools.getSdkVersion() >= 11) {
        		if (TextUtils.isEmpty(a_ThumbnailPhotoUri)) return null;
	    		contactUri = Uri.parse(a_ThumbnailPhotoUri);
    		}
    		else {
    			contactUri = 
    			Uri.withAppendedPath(
						Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(a_ContactId))
						, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		
    		}

    		fd = context.getContentResolver().openAssetFileDescriptor(contactUri, "r");

    		if ( fd != null ) {
	    		photostream = fd.createInputStream();
	    		return IoUtils.readBytes(photostream);
    		} else {
    			return null;
    		}
    	} catch(IOException e) {
    		Log.e(CoreConfig.serviceName,"BContact - getDataThumbnailPhoto -", e); 
    		return null;
    	}
    	finally{  			
    		if(fd != null) {
    			try {
    				fd.close();
    			}
    			catch(IOException e) {
    				Log.e(CoreConfig.serviceName,"BContact - getDataThumbnailPhoto IOException -", e);
    			}
    		}
    	}
    }

    public int maxCategories() {
        return 0;
    }
    
    /**
     * Only birthday and anniversary are dates; formatting is left to AndroidDevice.formatBirthday.
     * Other ids are ignored.
     */
    public void setDate(int field, int index, int flags, long date) {
        switch (field) {
        case 101: // birthday
            birthday = AndroidDevice.formatBirthday(date);
            break;
        case 118: // anniversary
            anniversary = AndroidDevice.formatBirthday(date);
        }
    }
    
    /**
     * Parses the stored text back with AndroidDevice.parseBirthday; other ids return 0.
     */
    public long getDate(int field, int index) {
    	long value = 0;
        switch (field) {
            case 101:
            	value = AndroidDevice.parseBirthday(birthday);
                break;
            case 118:
            	value = AndroidDevice.parseBirthday(anniversary);
        }

        return value;
    }

    /**
     * The completely argument is not used; any call sets the flag.
     */
    public final void markDirty(boolean completely) {
        dirty = true;
    }

    public boolean isModified() {
        return false;
    }
    
    // Attribute flags => Android type code, 0 when not mapped
    private static int flagsToTypeCode(int a_Type, int a_Flags) {
    	// The preferred bit is removed first, so flags 0x80 | 512 map the same as 512. Except for
    	// IM, the remaining flags must match one case exactly; any other combination, such as 8 |
    	// 16 for a phone, returns 0.
    	int flags = a_Flags & ~0x80;
    	int typeCode = 0;

    	switch (a_Type) {
    		case 1100 :
    			// For IM only the low 16 bits are compared, so protocol bits from bit 20 up do not
    			// affect the type.
    			switch (flags & 0xffff) {
        			case 8:
        				typeCode = ContactsContract.CommonDataKinds.Im.TYPE_HOME;
        				break;
        			case 512:
        				typeCode = ContactsContract.CommonDataKinds.Im.TYPE_WORK;
        	    		break;
        			case 32:
        				typeCode = ContactsContract.CommonDataKinds.Im.TYPE_OTHER;
        	    		break;
        			case 131072:
        			    typeCode = ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM;
        	    		break;        	    		
                }
        	    break;
        	    
			case 103 :
				// Flags 16 give TYPE_MOBILE for email. This is the inverse of typeCodeToFlags, so
				// a loaded type that is written back keeps its type.
				switch (flags) {
					case 8:
					    typeCode = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
						break;
					case 512:
					    typeCode = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
						break;
					case 16:
						typeCode = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
						break;
					case 32:
						typeCode = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
						break;
					case 131072:
					    typeCode = ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
						break;
				}
				break;
				
			case 114 :
				// Phone mapping is one-to-one with the phone branch of typeCodeToFlags. For
				// example, 528 gives TYPE_WORK_MOBILE and typeCodeToFlags maps it back to 528.
				switch (flags) {
					case 8:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
						break;
					case 16:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
						break;
					case 512:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
						break;
					case 516:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
						break;
					case 12:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
						break;
					case 64:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
						break;
					case 528:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
						break;
					case 576:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER;
						break;
					case 1:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT;
						break;
					case 2:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_CAR;
						break;
					case 2048:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK;
						break;
					case 1024:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_ISDN;
						break;					
					case 4096:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
						break;					
					case 4608:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN;
						break;					
					case 32:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
						break;					
					case 8192:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_RADIO;
						break;					
					case 16384:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_TELEX;
						break;					
					case 32768:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD;
						break;					
					case 65536:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_MMS;
						break;
					case 36:
						typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
						break;
					case 131072:
					    typeCode = ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
						break;
				}
				break;
		
			case 100 : 
				// Only home, work and other postal types are mapped here; any other flags give
				// type 0.
				switch (flags) {
					case 8:
						typeCode = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
						break;
					case 512:
						typeCode = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
						break;
					case 32:
					    typeCode = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
					    break;
				}
				break;
				
			case 117 :
				// Website flags cover all seven types in websiteTypeIds and match typeCodeToFlags
				// case for case.
				switch (flags) {
				case 8:
					typeCode = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
					break;
				case 512:
					typeCode = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
					break;
				case 2 :
				    typeCode = ContactsContract.CommonDataKinds.Website.TYPE_BLOG;
				    break;
				case 16 :
				    typeCode = ContactsContract.CommonDataKinds.Website.TYPE_FTP;
					break;
				case 4 :
				    typeCode = ContactsContract.CommonDataKinds.Website.TYPE_PROFILE;
					break;
				case 1 :
				    typeCode = ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
					break;
				case 32:
					typeCode = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
					break;
				}
				break;
				
			case 125 : 
				// Each relation type has its own single flag value, so only one relation type can
				// be expressed per entry.
				switch (flags) {
				case 1:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT;
					break;
				case 2:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER;
					break;
				case 4:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_CHILD;
					break;
				case 8:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER;
					break;
				case 16:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_FATHER;
					break;
				case 32768:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND;
					break;
				case 64:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER;
					break;
				case 65536:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER;
					break;
				case 512:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_PARENT;
					break;
				case 1024:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER;
					break;
				case 2048:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY;
					break;
				case 4096:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE;
					break;
				case 8192:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_SISTER;
					break;
				case 16384:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE;
					break;
				case 131072:
					typeCode = ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM;
					break;
				}
				break;
			
			case 126 : 
				// Event flags include birthday and anniversary, so an event written through
				// setString can carry those types. loadFields reads such rows into the birthday
				// and anniversary fields instead.
				switch (flags) {
				case 1:
					typeCode = ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;
					break;
				case 2:
					typeCode = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
					break;
				case 32:
					typeCode = ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
					break;
				case 131072:
					typeCode = ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM;
					break;
				}
				break;
    	}
		return typeCode;
	}
    
    // Android type code => attribute flags, 0 when not mapped
    private static int typeCodeToFlags(int a_Type, int a_TypeCode) {
    	// Turns an Android type code into the attribute flags for a field id. loadFields uses it
    	// to ask support questions, and getAttributes uses it to report types. Unknown field ids
    	// or type codes give 0.
    	int flag = 0;
    	switch (a_Type) {
    		case 103 :
        		switch (a_TypeCode) {
	      			case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
		                flag = 8;
		                break;
		      		case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
		                flag = 512;
		                break;
		       		case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
		                flag = 32;
		                break;
		       		case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
		                flag = 16;
		                break;
					case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
		                flag = 131072;
		                break;
		            }
		  	  	break;
    		case 114 :
		        switch (a_TypeCode) {
		    	  	// For example, TYPE_FAX_HOME returns 12 and TYPE_WORK_PAGER returns 576, the
		    	  	// same values flagsToTypeCode accepts.
		    	  	case ContactsContract.CommonDataKinds.Phone.TYPE_HOME :
		    	  		flag = 8;     		
		    	  		break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE :
						flag = 16;     		
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK :
						flag = 512;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
						flag = 516;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
						flag = 12;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
						flag = 4096;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
						flag = 4608;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER: 
						flag = 32;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
						flag = 2048;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
						flag = 64;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
						flag = 576;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
						flag = 1024;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
						flag = 16384;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
						flag = 8192;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
						flag = 32768;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
						flag = 2;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
						flag = 528;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
						flag = 65536;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
						flag = 1;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
						flag = 36;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
						flag = 131072;
						break;	      	
		      	}
		      	break;
    		case 100 :
		    	switch (a_TypeCode) {
		    		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
		    			flag = 8;
		    			break;
		    		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
			            flag = 512;
			            break;
		    		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
			            flag = 32;
			            break;
		    		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
		    			flag = 131072;
		    			break;
		    	}
		    	break;
		    // Nickname types are only translated for the support check in loadFields. No setter
		    // writes nickname types.
		    case 107 :
		      	switch (a_TypeCode) {
		      		case ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT:
		    			flag = 1;
		    			break;
		        	case ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME:
		                flag = 2;
		                break;
		        	case ContactsContract.CommonDataKinds.Nickname.TYPE_MAIDEN_NAME:
		                flag = 4;
		                break;
		        	case ContactsContract.CommonDataKinds.Nickname.TYPE_SHORT_NAME:
		                flag = 8;
		                break;
					case ContactsContract.CommonDataKinds.Nickname.TYPE_INITIALS:
		                flag = 16;
		                break;
					case ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM:
		                flag = 131072;
		                break;
		      	}
		      	break;
		    // Organization types are used only in the attribute-aware support check for company
		    // rows in loadFields.
		    case 109 :
		      	switch (a_TypeCode) {
		      		case ContactsContract.CommonDataKinds.Organization.TYPE_WORK:
		                flag = 512;
		                break;
		        	case ContactsContract.CommonDataKinds.Organization.TYPE_OTHER:
		        		flag = 32;
		                break;
		        	case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
		        		flag = 131072;
		                break;
		      	}
		      	break;
		    case 117 :
				switch (a_TypeCode) {
					case ContactsContract.CommonDataKinds.Website.TYPE_HOME: 
						flag = 8;
						break;
					case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
						flag = 512;
						break;
					case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
					    flag = 2;
					    break;
					case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
					    flag = 16;
						break;
					case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
					    flag = 4;
						break;
					case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
					    flag = 1;
						break;
					case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
						flag = 32;
						break;
				}
		    	break;
			// Relation type codes map to the same flags flagsToTypeCode reads, with TYPE_CUSTOM
			// using 131072 as in the other fields.
			case 125 :
				switch (a_TypeCode) {
				case ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM:
					flag = 131072;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT:
					flag = 1;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER:
					flag = 2;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_CHILD:
					flag = 4;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER:
					flag = 8;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_FATHER:
					flag = 16;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND:
					flag = 32768;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER:
					flag = 64;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER:
					flag = 65536;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_PARENT:
					flag = 512;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER:
					flag = 1024;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY:
					flag = 2048;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE:
					flag = 4096;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_SISTER:
					flag = 8192;
					break;
				case ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE:
					flag = 16384;
					break;
				}
				break;
			case 126 :
				// Birthday and anniversary map to 2 and 1, so getAttributes can report them for
				// event entries written through setString.
				switch (a_TypeCode) {
				case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM:
					flag = 131072;
					break;
				case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
					flag = 1;
					break;
				case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:
					flag = 32;
					break;
				case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
					flag = 2;
					break;
				}
				break;
    	}
		return flag;
    }

	@Override
	public int hashCode() {
		return 0;
	}
}
