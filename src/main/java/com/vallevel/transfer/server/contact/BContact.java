package com.vallevel.transfer.server.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.devices.android.AndroidDevice;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.pim.TDataType;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.device.DeviceTools;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>
 * Specific implementation of a contact for Android BContactList
 * </p>
 * 
 */
public class BContact implements Contact {

	// Log Enabler
	private static final boolean logEnabled = CoreConfig.DEBUG & false;

	// Columns required to load a RawContact
	public static final String[] rawContactColumns = new String[] { RawContacts._ID,
			RawContacts.STARRED, RawContacts.VERSION,
			RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE,
			RawContacts.SYNC1, RawContacts.DIRTY, RawContacts.DELETED };

	// Account Override management
	public static boolean useOverrideAccount = false;
	/**
	 * Shared by all instances. commit applies them only when useOverrideAccount is set and both
	 * strings are non-empty.
	 */
	public static String overrideAccountName = "";
	public static String overrideAccountType = "";

	/*********************************************
	 *********************************************
	 * Specific data type implementation
	 * 
	 */
	private static final Integer[] phoneTypes = new Integer[] { 2, 1, 3, 4, 5, 6, 7, 9, 11, 13, 17, 18, 8, 10, 12, 14,
			15, 16, 19, 20, 0 };

	/**
	 * These arrays list the Android type values that loadDataRows keeps; a row whose type is
	 * missing here is dropped.
	 */
	private static final Integer[] emailTypes = new Integer[] { 3, 1, 2, 4, 0 };

	private static final Integer[] addressTypes = new Integer[] { 3, 1, 2, 0 };

	private static final Integer[] imTypes = new Integer[] { 3, 1, 2, 0 };

	private static final Integer[] websiteTypes = new Integer[] { 1, 2, 3, 4, 5, 6, 7 };

	private static final Integer[] relationTypes = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0 };

	private static final Integer[] eventTypes = new Integer[] { 2, 0 };

	/**
	 * Its length sizes the buffer in getFields, which can emit up to 21 codes, so it must not
	 * shrink below that.
	 */
	public final static int[] allFields = { 105, 106, 107, 109, 116, 108, 114, 103, 100, 101, 118, 117, 110, 1315, 1100,
			1400, 1410, 122, 123, 124, 125, 126 };

	/*********************************************
	 ********************************************* 
	 * Attributes
	 */
	/* Android Specific Identification management */
	/** Contact Document */
	protected Context context;
	/** Android RawContactId */
	public long rawContactId;
	/** PIMList Owner */
	protected BContactList contactList;
	/** Android RawContact Uri */
	protected Uri contactUri;

	/* Sets of known types (same as above but used for a specific 'contains' test */
	protected SparseBooleanArray phoneTypeSet;
	protected SparseBooleanArray emailTypeSet;
	protected SparseBooleanArray imTypeSet;
	protected SparseBooleanArray addressTypeSet;
	protected SparseBooleanArray websiteTypeSet;
	protected SparseBooleanArray relationTypeSet;
	protected SparseBooleanArray eventTypeSet;

	/* Contact fields storage */
	private int rawContactVersion;
	protected int starred;
	protected String displayName;
	/** The raw contact columns read by the id enumeration and loadFromCursor, in this order. */
	static final String[] PROJECTION = rawContactColumns;

	protected TDataType name;
	protected String nickname;
	protected TDataType[] phones;
	protected TDataType[] emails;
	protected TDataType[] addresses;
	protected String company;
	protected String jobTitle;
	protected String note;
	protected TDataType[] websites;
	protected TDataType[] ims;
	protected TDataType[] relations;
	protected TDataType[] events;
	protected String birthday, anniversary;
	protected byte[] photo;
	protected int photoSize = 0;
	protected String syncAccountId;
	// Additionnal info
	protected String phoneticGivenName, phoneticFamilyName, phoneticMiddleName;

	// RawContact Modified Management
	protected boolean modified;

	// Account
	protected ContactAccount account;

	/*********************************************
	 ********************************************* 
	 * Methods
	 */

	/**
	 * Constructor
	 * 
	 * @param p_Context
	 *            : Android Context
	 * @param p_RawContactId
	 *            : Android RawContactId associated to this contact, must be -1 if it's not exist (new contact)
	 * @param p_Owner
	 *            : BContactList Owner of this contact
	 * @throws PIMException
	 */
	public BContact(Context p_Context, long p_RawContactId, BContactList p_Owner) throws PIMException {
		// Assign parameters
		this.context = p_Context;
		// -1 marks a new contact. No Uri is built, so hashCode returns -1 and refresh does nothing
		// until loadFromCursor sets a real id.
		this.rawContactId = p_RawContactId;

		this.contactList = p_Owner;
		if (this.rawContactId >= 0)
			this.contactUri = buildContactUri(this.rawContactId, this.contactList);

		// Build Type 'Set' helper
		// Phones
		this.phoneTypeSet = new SparseBooleanArray(BContact.phoneTypes.length);
		// The sets are built per instance from the static arrays. Only membership matters, so the
		// order of the arrays has no effect.
		for (Integer phoneType : BContact.phoneTypes)
			this.phoneTypeSet.put(phoneType, true);
		// Emails
		this.emailTypeSet = new SparseBooleanArray(BContact.emailTypes.length);
		for (Integer emailType : BContact.emailTypes)
			this.emailTypeSet.put(emailType, true);
		// IMs
		this.imTypeSet = new SparseBooleanArray(BContact.imTypes.length);
		for (Integer imType : BContact.imTypes)
			this.imTypeSet.put(imType, true);
		// Addresses
		this.addressTypeSet = new SparseBooleanArray(BContact.addressTypes.length);
		for (Integer addressType : BContact.addressTypes)
			this.addressTypeSet.put(addressType, true);
		// Websites
		this.websiteTypeSet = new SparseBooleanArray(BContact.websiteTypes.length);
		for (Integer websiteType : BContact.websiteTypes)
			this.websiteTypeSet.put(websiteType, true);
		// Relations
		this.relationTypeSet = new SparseBooleanArray(BContact.relationTypes.length);
		for (Integer relationType : BContact.relationTypes)
			this.relationTypeSet.put(relationType, true);
		// Events
		this.eventTypeSet = new SparseBooleanArray(BContact.eventTypes.length);
		for (Integer eventType : BContact.eventTypes)
			this.eventTypeSet.put(eventType, true);
	}

	/**
	 * Add a Binary Data to given field
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttribute
	 * @param p_Binary
	 *            : Datas
	 * @param p_Offset
	 *            : Start of the bytes to read
	 * @param p_Length
	 *            : The number of bytes to read
	 */
	@Override
	public void addBinary(int p_Field, int p_Attributes, byte[] p_Binary, int p_Offset, int p_Length) {
		// Only the photo field is stored. Offset and length are ignored, and the array is kept as
		// given, not copied. A null array clears photo but leaves photoSize at its previous value.
		if (p_Field == 110) {
			this.photo = p_Binary;
			if (this.photo != null)
				this.photoSize = this.photo.length;
		}
	}

	/**
	 * Insert a new Boolean field
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @param p_Value
	 *            : Value to set
	 */
	@Override
	public void addBoolean(int p_Field, int p_Attributes, boolean p_Value) {
		setBoolean(p_Field, 0, p_Attributes, p_Value);
	}

	/**
	 * Insert the given Date
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @param p_Date
	 *            : Date as Long
	 */
	@Override
	public void addDate(int p_Field, int p_Attributes, long p_Date) {
		setDate(p_Field, 0, p_Attributes, p_Date);
	}

	/**
	 * Insert the given Interger
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @param p_Value
	 *            : Integer
	 */
	@Override
	public void addInt(int p_Field, int p_Attributes, int p_Value) {
		setInt(p_Field, 0, p_Attributes, p_Value);
	}

	/**
	 * Insert the given String
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @param p_Value
	 *            : String value
	 */
	@Override
	public void addString(int p_Field, int p_Attributes, String p_Value) {
		setString(p_Field, 0, p_Attributes, p_Value);
	}

	/**
	 * Insert the given String Array
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @param p_Value
	 *            : String[] value
	 */
	@Override
	public void addStringArray(int p_Field, int p_Attributes, String[] p_Value) {
		setStringArray(p_Field, 0, p_Attributes, p_Value);
	}

	/**
	 * Not Implemented
	 */
	@Override
	public void addToCategory(String arg0) {
	}

	/**
	 * Mark this raw contact as modified
	 */
	public final void markModified(boolean refreshVersion) {
		this.modified = true;
	}

	/**
	 * Not Implemented
	 */
	@Override
	public long getAccountId() {
		return 0;
	}

	/**
	 * Return the Binary Data associated to the PIMType p_Field with his attribute p_Attributes
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @return byte[] with Datas
	 */
	@Override
	public byte[] getBinary(int p_Field, int p_Attributes) {
		// If the field is not the PHOTO, no reason to continue
		if (p_Field != 110)
			return null;
		return this.photo;
	}

	@Override
	public boolean getBoolean(int p_Field, int p_Attributes) {
		// If the field is not the STARRED, no reason to continue
		if (p_Field != 1315)
			return false;
		return (this.starred == 1);
	}

	/**
	 * Return categories in which the contact is registered
	 * 
	 * @return array of String categories or null
	 */
	@Override
	public String[] getCategories() {
		return null;
	}

	/**
	 * Return the Date associated to the PIMType p_Field with his attribute p_Attributes
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @return Date as long
	 */
	@Override
	public long getDate(int p_Field, int p_Attributes) {

		long date = 0;

		switch (p_Field) {
		case 101: // Birthday
			date = AndroidDevice.parseBirthday(this.birthday);
			break;
		case 118: // Anniversary
			date = AndroidDevice.parseBirthday(this.anniversary);
			break;
		default:
			break;
		}

		return date;
	}

	@Override
	public int getInt(int p_Field, int p_Attributes) {
		return 0;
	}

	/**
	 * Return the API ContactList Owner
	 * 
	 * @return PIMList
	 */
	@Override
	public PIMList getPIMList() {
		return this.contactList;
	}

	@Override
	public int getPreferredIndex(int p_Field) {
		return 0;
	}

	/**
	 * Return the unique RawContact Id associated
	 * 
	 * @return String id
	 */
	@Override
	public String getId() {
		// A new contact reports "-1".
		return Long.toString(this.rawContactId);
	}

	@Override
	public int getRawContactVersion() {
		return rawContactVersion;
	}

	/**
	 * Return String associated to the PIMType p_Field with his attribute p_Attributes
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @return String
	 */
	@Override
	public String getString(int p_Field, int p_Attributes) {

		// Determine which part of the contact object the field
		// maps to.
		switch (p_Field) {
		case 107: // Nickname
			return this.getStringForField(p_Field);
		case 1410: // Sync account id
			return this.getStringForField(p_Field);
		case 116: // Title
			return this.getStringForField(p_Field);
		case 108: // Note
			String noteToSend = this.getStringForField(p_Field);
			// On HTC devices the note is cut at the first "<HTCData>" marker, so "Call
			// back<HTCData>x" is returned as "Call back". The manufacturer test ignores case.
			if (DeviceTools.getManufacturer().equalsIgnoreCase("HTC")) {
				int index = noteToSend.indexOf("<HTCData>");
				if (index >= 0)
					noteToSend = noteToSend.substring(0, index);
			}
			return noteToSend;
		case 114: // Telephone
		case 103: // Email
		case 100: // Address
		case 117: // Web page
			TDataType[] types = this.getTypesForField(p_Field);
			// Here p_Attributes is used as the index of the value, not as attribute bits. An index
			// past the end gives null.
			if (types != null && types.length > p_Attributes)
				return types[p_Attributes].value;
			else
				return null;
		case 1100: // IM
			TDataType[] imsTypes = this.getTypesForField(p_Field);
			if (imsTypes != null && imsTypes.length > p_Attributes)
				return imsTypes[p_Attributes].value;
			else
				return null;
		case 105: // Display name
			return this.getStringForField(p_Field);
		case 122: // Phonetic given name
		case 123: // Phonetic family name
		case 124: // Phonetic middle name
			return this.getStringForField(p_Field);
		case 125: // Relations
		case 126: // Events
			TDataType[] relationTypes = this.getTypesForField(p_Field);
			if (relationTypes != null && relationTypes.length > p_Attributes)
				return relationTypes[p_Attributes].value;
			else
				return null;
		default:
			break;
		}

		return null;
	}

	/**
	 * Return String array associated to the PIMType p_Field with his attribute p_Attributes
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @return String[]
	 */
	@Override
	public String[] getStringArray(int p_Field, int p_Attributes) {

		// Determine which part of the contact object the field
		// maps to.
		switch (p_Field) {
		case 114: // Telephone
		case 103: // Email
		case 125: // Relations
		case 126: // Events
		case 1100: // IM
			TDataType[] emailTypes = this.getTypesForField(p_Field);
			// Always returns a two-element array holding value then label. Both entries stay null
			// when the index is out of range, whereas the address case returns null instead.
			String[] strings = new String[2];
			// Array of String which contains value + label
			if (emailTypes != null && emailTypes.length > p_Attributes) {
				strings[0] = emailTypes[p_Attributes].value;
				strings[1] = emailTypes[p_Attributes].label;
			}
			return strings;
		case 100: // Address
			TDataType[] addressTypes = this.getTypesForField(p_Field);
			// Array of String which contains the different address parts
			if (addressTypes != null && addressTypes.length > p_Attributes) {
				// Seven parts, in the same order that setStringArray stores them.
				String[] addresses = new String[7];
				addresses[0] = addressTypes[p_Attributes].value;
				addresses[1] = addressTypes[p_Attributes].value2;
				addresses[2] = addressTypes[p_Attributes].value3;
				addresses[3] = addressTypes[p_Attributes].value4;
				addresses[4] = addressTypes[p_Attributes].value5;
				addresses[5] = addressTypes[p_Attributes].value6;
				addresses[6] = addressTypes[p_Attributes].value7;
				return addresses;
			} else
				return null;
		case 106: // Name
			// Five entries are returned even without a name, all null in that case.
			String[] names = new String[5];
			if (this.name != null) {
				names[0] = this.name.value;
				names[1] = this.name.value2;
				names[2] = this.name.value3;
				names[3] = this.name.value4;
				names[4] = this.name.value5;
			}
			return names;
		case 109: // Organisation
			// Get the company
			String[] organisation = new String[1];
			if (this.company != null) {
				organisation[0] = this.company;
			}
			return organisation;
		default:
			break;
		}

		return null;
	}

	/**
	 * Return the number of values stored for the PIMType p_Field
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @return number of values
	 */
	@Override
	public int countValues(int p_Field) {
		// Determine which part of the contact object the field
		// maps to.
		switch (p_Field) {
		case 107: // Nickname
			if (this.nickname == null || this.nickname.length() == 0)
				return 0;
			else
				return 1;
		case 109: // Organisation
			if (this.company == null || this.company.length() == 0)
				return 0;
			else
				return 1;
		case 116: // Title
			if (this.jobTitle == null || this.jobTitle.length() == 0)
				return 0;
			else
				return 1;
		case 114: // Telephone
			if (this.phones == null || this.phones.length == 0)
				return 0;
			else
				return this.phones.length;
		case 103: // Email
			if (this.emails == null || this.emails.length == 0)
				return 0;
			else
				return this.emails.length;
		case 1100: // IM
			if (this.ims == null)
				return 0;
			else
				return this.ims.length;
		case 106: // Name
			return this.name == null ? 0 : 1;
		case 108: // Note
			if (this.note == null || this.note.length() == 0)
				return 0;
			else
				return 1;
		case 100: // Address
			if (this.addresses == null || this.addresses.length == 0)
				return 0;
			else
				return this.addresses.length;
		case 105: // Display name
			if (this.displayName == null || this.displayName.length() == 0)
				return 0;
			else
				return 1;
		case 101: // Birthday
			if (this.birthday == null || this.birthday.length() == 0)
				return 0;
			else
				return 1;
		case 110: // Photo
			if (this.photo == null || this.photo.length == 0)
				return 0;
			else
				return 1;
		case 118: // Anniversary
			if (this.anniversary == null || this.anniversary.length() == 0)
				return 0;
			else
				return 1;
		case 117: // Web page
			if (this.websites == null)
				return 0;
			else
				return this.websites.length;
		case 122:
			if (this.phoneticGivenName == null || this.phoneticGivenName.length() == 0)
				return 0;
			else
				return 1;
		case 123:
			if (this.phoneticFamilyName == null || this.phoneticFamilyName.length() == 0)
				return 0;
			else
				return 1;
		case 124:
			if (this.phoneticMiddleName == null || this.phoneticMiddleName.length() == 0)
				return 0;
			else
				return 1;
		case 1410: // Sync account id
			if (TextUtils.isEmpty(this.syncAccountId))
				return 0;
			else
				return 1;
		case 125: // Relations
			if (this.relations == null)
				return 0;
			else
				return this.relations.length;
		case 126: // Events
			if (this.events == null)
				return 0;
			else
				return this.events.length;
		// Starred is always counted as one value, matching getFields.
		case 1315: // Starred
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * No implemented
	 */
	@Override
	public boolean equals(Object o) {
		return false;
	}

	/**
	 * Return the fields holding a value
	 */
	@Override
	public int[] getFields() {

		// The buffer is sized by allFields, which has 22 entries, while this method can emit at
		// most 21 codes, so the index never overflows. Starred and sync account id are always
		// listed, even when empty. Codes appear in the order they are tested, and the array is cut
		// to the count used. Example: a contact with only a display name yields {105, 1315, 1410}.
		int fields[] = new int[BContact.allFields.length];
		int i = 0;

		// Get the name
		if (this.displayName != null && this.displayName.length() > 0)
			fields[i++] = 105;

		// get the formatted name.
		if (this.name != null)
			fields[i++] = 106;

		// get the nickname fields
		if (this.nickname != null && this.nickname.length() > 0)
			fields[i++] = 107;

		// get the organization
		if (this.company != null && this.company.length() > 0)
			fields[i++] = 109;

		// get the position within the organization
		if (this.jobTitle != null && this.jobTitle.length() > 0)
			fields[i++] = 116;

		// get the phones
		if (this.phones != null && this.phones.length > 0)
			fields[i++] = 114;
		if (this.emails != null && this.emails.length > 0)
			fields[i++] = 103;
		if (this.ims != null && this.ims.length > 0)
			fields[i++] = 1100;

		// get note
		if (this.note != null && this.note.length() > 0)
			fields[i++] = 108;

		if (this.addresses != null && this.addresses.length > 0)
			fields[i++] = 100;

		if (this.birthday != null && this.birthday.length() > 0)
			fields[i++] = 101;

		if (this.relations != null && this.relations.length > 0)
			fields[i++] = 125;
		if (this.events != null && this.events.length > 0)
			fields[i++] = 126;

		if (this.anniversary != null && this.anniversary.length() > 0)
			fields[i++] = 118;

		if (this.websites != null && this.websites.length > 0)
			fields[i++] = 117;

		// Get Phonetic
		if (this.phoneticGivenName != null && this.phoneticGivenName.length() > 0)
			fields[i++] = 122;
		if (this.phoneticFamilyName != null && this.phoneticFamilyName.length() > 0)
			fields[i++] = 123;
		if (this.phoneticMiddleName != null && this.phoneticMiddleName.length() > 0)
			fields[i++] = 124;

		// get photo
		if (this.photo != null && this.photo.length > 0)
			fields[i++] = 110;

		// Starred flag
		fields[i++] = 1315;

		// Sync account id
		fields[i++] = 1410;

		// Resize if it's needed
		if (i < fields.length) {
			final int[] fields2 = new int[i];
			for (int j = 0; j < fields2.length; j++)
				fields2[j] = fields[j];
			fields = fields2;
		}
		return fields;
	}

	/**
	 * Insert the contact if it is a new one
	 * 
	 */
	@Override
	public void commit(IFields p_Fields, boolean p_Force) throws PIMException {
		/* Initialize the account, to which the new contact will be assigned */
		this.account = this.contactList.getAccountController().getDefaultAccount();
		// The override replaces the controller's account only when both name and type are
		// non-empty.
		if (BContact.useOverrideAccount) {
			if (!TextUtils.isEmpty(BContact.overrideAccountName) && !TextUtils.isEmpty(BContact.overrideAccountType)) {
				this.account = new ContactAccount(context, BContact.overrideAccountName, BContact.overrideAccountType);
			}
		}

		// New Contact
		if (this.rawContactId == -1) {
			/*
			 * Check first if we can insert this contact (to avoid to insert twice a same contact)
			 */
			if (BContact.useOverrideAccount) {
				// Only a contact with rawContactId -1 is inserted; commit leaves existing contacts
				// as they are. With an override account the display-name duplicate check is
				// skipped, so the contact is inserted even when its display name is already in the
				// list.
				this.insertContactRows(p_Fields);
			} else if (!this.contactList.containsDisplayName(this.displayName)) {
				// Without an override, a contact is skipped when the list already contains its
				// display name. Nothing is thrown in that case.
				this.insertContactRows(p_Fields);
			} else {
				if (CoreConfig.DEBUG)
					new StringBuilder("BContact - save - duplicated contact found = ")
							.append(this.name != null ? this.name.value + " " + this.name.value2 : "NULL");
			}
		}
	}

	/**
	 * Return the attributes of the value at index a_DKey of the field a_Field
	 */
	@Override
	public int getAttributes(int a_Field, int a_DKey) {

		// Determine which part of the contact object the field
		// maps to.
		switch (a_Field) {
		case 101: // Birthday
		case 105: // Display name
		case 106: // Name
		case 107: // Nickname
		case 108: // Note
		case 109: // Organisation
		case 116: // Title
		case 122:
		case 123:
		case 124:
			return 0;
		case 114: // Telephone
		case 103: // Email
		case 100: // Address
		case 117: // Web page
		case 125: // Relations
		case 126: // Events
		{
			TDataType[] types = this.getTypesForField(a_Field);
			if (types != null && types.length > a_DKey) {
				// The 0x80 bit is added for a primary entry, e.g. attribute 8 on a primary value
				// gives 136. An index out of range gives 0.
				int attr = BContact.typeIndexToAttributes(a_Field, types[a_DKey].type);
				// 0x80: preferred flag
				return types[a_DKey].primary ? attr | 0x80 : attr;
			} else
				return 0;
		}
		case 1100: // IM
		{
			TDataType[] imsTypes = this.getTypesForField(a_Field);
			if (imsTypes != null && imsTypes.length > a_DKey) {
				// IM attributes combine the type bits with the protocol bit parsed from value2. A
				// null value2 gives the type bits only; a value2 that is not an integer throws.
				int attr = BContact.typeLabelToAttributes(imsTypes[a_DKey].type, imsTypes[a_DKey].value2);
				return imsTypes[a_DKey].primary ? attr | 0x80 : attr;
			} else
				return 0;
		}
		case 110: // Photo
			if (this.photo == null || this.photo.length <= 0)
				return 0;
			// Compares the first eight bytes with the PNG file signature. Anything shorter or
			// different is reported as 1.
			boolean isPng = this.photo != null && this.photo.length >= 8 && (this.photo[0] == (byte) 0x89)
					&& (this.photo[1] == (byte) 0x50) && (this.photo[2] == (byte) 0x4E) && (this.photo[3] == (byte) 0x47) && (this.photo[4] == (byte) 0x0D)
					&& (this.photo[5] == (byte) 0x0A) && (this.photo[6] == (byte) 0x1A) && (this.photo[7] == (byte) 0x0A);
			// 2: PNG image, 1: JPEG image
			return isPng ? 2 : 1;
		default:
			return 0;
		}

	}

	/**
	 * Hash built from the raw contact version and the starred flag
	 */
	@Override
	public int hashCode() {
		// Version of the contact
		if (this.contactUri == null)
			return -1;

		// A contact without a Uri, i.e. one created with rawContactId -1 and never loaded, always
		// hashes to -1. Otherwise the hash combines version and starred, so it changes when either
		// of them changes.
		int hashCode = this.rawContactVersion;

		// A version of 0 is taken to mean "not loaded", and both values are then read from the
		// provider instead of the fields. If the cursor is null or empty, the result stays 0.
		if (this.rawContactVersion == 0) {
			// Version was not loaded: read it from the raw contact
			Cursor c = this.context.getContentResolver().query(ContentUris.withAppendedId(this.contactList.rawContactUri, this.rawContactId),
					new String[] { RawContacts.VERSION, RawContacts.STARRED }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					hashCode = BUtils.combineHash(c.getInt(0), c.getInt(1));
				}
				c.close();
			}
		} else {
			hashCode = BUtils.combineHash(hashCode, this.starred);
		}

		return hashCode;
	}

	/**
	 * Reload the data rows of an existing contact
	 */
	public final void refresh(IFields p_Fields) throws PIMException {
		// Does nothing for a contact without a Uri. loadDataRows determines which values a refresh
		// keeps.
		if (this.contactUri == null)
			return;
		this.loadDataRows(p_Fields);
	}

	/**
	 * Not Implemented
	 */
	@Override
	public void removeFromCategory(String p_Category) {
	}

	/**
	 * Remove the photo
	 */
	@Override
	public void removeValue(int p_Field, int p_Index) {
		// If the field is not the PHOTO, no reason to continue
		if (p_Field != 110 && p_Field != 8)
			return;
		// Remove photo
		this.photo = null;
		// Either field code clears the photo, and p_Index is ignored.
		this.photoSize = 0;
	}

	/**
	 * Not Implemented
	 */
	@Override
	public int maxCategories() {
		return 0;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public void setBinary(int a_Field, int a_DKey, int a_Attr, byte[] a_Data, int a_Offset, int a_Length) {
	}

	@Override
	public void setBoolean(int a_Field, int a_DKey, int a_Attr, boolean a_Data) {

		// Determine which part of the contact object the field
		// maps to.
		switch (a_Field) {
		case 1315: // Starred
			// Stored as 1 or 0, the form that getBoolean reads back and insertContactRows writes
			// as STARRED.
			this.starred = a_Data ? 1 : 0;
			return;
		default:
			break;

		}
	}

	@Override
	public void setDate(int a_Field, int a_DKey, int a_Attr, long a_Data) {

		// Determine which part of the contact object the field
		// maps to.
		switch (a_Field) {
		case 101: // Birthday
			// Dates are held as the string from formatBirthday, the same form read from and
			// written to Event.START_DATE.
			this.birthday = AndroidDevice.formatBirthday(a_Data);
			return;
		case 118: // Anniversary
			this.anniversary = AndroidDevice.formatBirthday(a_Data);
			return;
		default:
			break;

		}
	}

	@Override
	public void setInt(int a_Field, int a_DKey, int a_Attr, int a_Data) {
	}

	public final void setSyncAccountId(String p_SyncAccountId) {
		this.syncAccountId = p_SyncAccountId;
	}

	/**
	 * Append a new value to the given values
	 * 
	 * @param p_OldTypes
	 * @param p_Index
	 * @param p_Value
	 * @param p_IsPrimary
	 * @param p_Label
	 * @return TDataType datas to add/update
	 */
	private static TDataType[] appendType(final TDataType[] p_OldTypes, int p_Index, String p_Value, boolean p_IsPrimary, String p_Label) {
		// Index of the value to update
		int x = -1;
		// Extract old datas
		TDataType[] types = null;
		// The result is always one element longer than p_OldTypes, or has length 1 when p_OldTypes
		// is null or empty, and the new value is always the last element. setString and
		// setStringArray rely on that when they fill value2 and value3 of
		// updateIms[updateIms.length - 1]. p_OldTypes itself is never modified; its elements are
		// shared with the new array. Example: two phones in, three out, with the new one at index
		// 2.
		if (p_OldTypes == null || p_OldTypes.length == 0)
		// Initialize once at least types for def1 type
		{
			types = new TDataType[1];
			types[0] = new TDataType();
			x = 0;
		} else
			types = p_OldTypes;
		// Add
		TDataType[] tmp = types;
		// x is still -1 only when p_OldTypes had elements, so an existing entry is never
		// overwritten; every call appends.
		if (x == -1) {
			types = new TDataType[tmp.length + 1];
			int j = 0;
			for (; j < tmp.length; j++)
				types[j] = tmp[j];

			types[j] = new TDataType();
			x = j;
		}
		// Update datas
		types[x].type = p_Index;
		types[x].value = p_Value;
		types[x].primary = p_IsPrimary;
		types[x].label = p_Label;
		return types;
	}

	@Override
	public void setString(int a_Field, int a_DKey, int a_Attr, String a_Data) {
		// Determine which part of the contact object the field
		// maps to.
		switch (a_Field) {
		// a_Data must not be null for the single-valued cases in this switch, because trim is
		// called on it directly.
		case 107: // Nickname
			this.nickname = a_Data.trim();
			return;
		case 105: // Display name
			this.displayName = a_Data.trim();
			return;
		case 116: // Title
			this.jobTitle = a_Data.trim();
			return;
		case 108: // Note
			// Leading and trailing whitespace is removed and CRLF pairs become LF, e.g. " a\r\nb "
			// becomes "a\nb".
			this.note = a_Data.trim().replace("\r\n", "\n");
			return;
		case 122:
			this.phoneticGivenName = a_Data.trim();
			return;
		case 123:
			this.phoneticFamilyName = a_Data.trim();
			return;
		case 124:
			this.phoneticMiddleName = a_Data.trim();
			return;
		case 1410: // Sync account id
			this.syncAccountId = a_Data.trim();
			return;
			// Telephones / Emails / Web pages / Relations & Events
		case 114:
		case 103:
		case 117:
		case 125:
		case 126:
			this.setTypesForField(a_Field,
					BContact.appendType(this.getTypesForField(a_Field), BContact.typeAttributesToIndex(a_Field, a_Attr), a_Data, (a_Attr & 0x80) > 0, null));
			return;
		case 1100: // IM
			TDataType[] ti = this.getTypesForField(a_Field);
			BContact$TImData imData = this.buildImData(a_Attr, a_Data);
			TDataType[] updateIms = BContact.appendType(ti, BContact.typeAttributesToIndex(a_Field, a_Attr), imData.value, (a_Attr & 0x80) > 0, null);
			// value2 holds the protocol as a decimal string, "-1" when buildImData found no known
			// protocol bit. typeLabelToAttributes parses it back whenever attributes are computed
			// or checked.
			updateIms[updateIms.length - 1].value2 = String.valueOf(imData.protocol); // Service type
			updateIms[updateIms.length - 1].value3 = imData.customProtocol; // Service name
			this.setTypesForField(a_Field, updateIms);
			return;
		default:
			break;
		}
	}

	@Override
	public void setStringArray(int a_Field, int a_DKey, int a_Attr, String[] a_Data) {

		// Determine which part of the contact object the field
		// maps to.
		switch (a_Field) {
		// Only the first element is used, so the array must hold at least one. The job title is
		// set separately through field 116.
		case 109: // Organisation
			if (a_Data != null)
				this.company = a_Data[0];
			return;
		// Only an array of exactly 7 strings is taken, in the order PO box, extended address,
		// street, locality, region, postal code, country. Any other length leaves the addresses
		// unchanged. Each accepted call appends one address, in the same way appendType does.
		case 100: // Address
			// Android address supported 7 values...
			if (a_Data != null && a_Data.length == 7) {
				// Extract old datas
				TDataType[] types = this.getTypesForField(a_Field);
				// Verify if it's an update or an insert datas
				int x = -1;
				int type = BContact.typeAttributesToIndex(a_Field, a_Attr);
				if (types == null || types.length == 0)
				// Initialize once at least types for def1 type
				{
					types = new TDataType[1];
					types[0] = new TDataType();
					x = 0;
				}
				// Add
				TDataType[] tmp = types;
				if (x == -1) {
					types = new TDataType[tmp.length + 1];
					int j = 0;
					for (; j < tmp.length; j++)
						types[j] = tmp[j];

					types[j] = new TDataType();
					x = j;
				}
				// Updates datas
				types[x].type = type;
				types[x].value = a_Data[0]; // PO box
				types[x].value2 = a_Data[1]; // Extended Address
				types[x].value3 = a_Data[2]; // Street
				types[x].value4 = a_Data[3]; // Locality
				types[x].value5 = a_Data[4]; // Region
				types[x].value6 = a_Data[5]; // PostalCode
				types[x].value7 = a_Data[6]; // Country
				types[x].primary = (a_Attr & 0x80) > 0;
				// Mark it
				this.setTypesForField(a_Field, types);
				return;
			}
			break;
		// Only an array of exactly 5 strings is taken, and it replaces any earlier name entirely.
		// Any other length leaves the name unchanged.
		case 106: // Name
			// Android name supported 5 values...
			if (a_Data != null && a_Data.length == 5) {
				this.name = new TDataType();
				this.name.value = a_Data[0]; // Family name
				this.name.value2 = a_Data[1]; // Given name
				this.name.value3 = a_Data[2]; // Middle
				this.name.value4 = a_Data[3]; // Prefix
				this.name.value5 = a_Data[4]; // Suffix
				return;
			}
			break;
		case 114:
		case 103:
		case 125:
		case 126:
			// The value comes from a_Data[0] and the optional label from a_Data[1]; an empty or
			// null array adds nothing. Field 117 is not handled here and only reaches the contact
			// through setString.
			if (a_Data != null && a_Data.length > 0)
				this.setTypesForField(a_Field, BContact.appendType(this.getTypesForField(a_Field), BContact.typeAttributesToIndex(a_Field, a_Attr), a_Data[0],
						(a_Attr & 0x80) > 0, a_Data.length > 1 ? a_Data[1] : null));
			return;
		case 1100: // IM
			if (a_Data != null && a_Data.length > 0) {
				TDataType[] itm = this.getTypesForField(a_Field);
				// Extract IM data struct
				BContact$TImData imData = this.buildImData(a_Attr, a_Data[0]);
				TDataType[] updateIms;
				// A second array element serves both as the custom protocol name stored in value3
				// and as the label.
				if (a_Data.length > 1 && a_Data[1] != null) {
					imData.customProtocol = a_Data[1];
					updateIms = BContact.appendType(itm, BContact.typeAttributesToIndex(a_Field, a_Attr), imData.value, (a_Attr & 0x80) > 0, a_Data[1]);
				} else
					updateIms = BContact.appendType(itm, BContact.typeAttributesToIndex(a_Field, a_Attr), imData.value, (a_Attr & 0x80) > 0, null);
				updateIms[updateIms.length - 1].value2 = String.valueOf(imData.protocol); // Service type
				updateIms[updateIms.length - 1].value3 = imData.customProtocol; // Service name
				this.setTypesForField(a_Field, updateIms);
			}
			return;
		default:
			break;
		}

	}

	/*********************************************
	 ********************************************* 
	 * Store Method
	 */

	/**
	 * Return the Android type associated to the PIM attributes of the given field
	 * 
	 * @param p_FieldType
	 *            : PIMType
	 * @param p_Attributes
	 *            : PIMAttributes
	 * @return Android type
	 */
	private static int typeAttributesToIndex(int p_FieldType, int p_Attributes) {
		// Remove the preferred flag
		p_Attributes = p_Attributes & ~0x80;

		// Every branch compares the whole value left after the 0x80 flag is cleared, so combined
		// bits only match when that exact combination is listed. For telephone, 512 | 4 = 516 maps
		// to 4. Any unlisted value, and any field without a branch, returns 0. Example for
		// addresses: 8 | 0x80 = 136 is stripped to 8 and gives 1.
		switch (p_FieldType) {
		case 100: // Address
			if (p_Attributes == 8)
				return 1;
			if (p_Attributes == 32)
				return 3;
			if (p_Attributes == 512)
				return 2;
			break;
		case 103: // Email
			if (p_Attributes == 8)
				return 1;
			if (p_Attributes == 16)
				return 4;
			if (p_Attributes == 32)
				return 3;
			if (p_Attributes == 512)
				return 2;
			if (p_Attributes == 131072)
				return 0;
			break;
		case 114: // Telephone
			switch (p_Attributes) {
			case 1:
				return 19;
			case 2:
				return 9;
			case 8:
				return 1;
			case 12:
				return 5;
			case 16:
				return 2;
			case 32:
				return 7;
			case 36:
				return 13;
			case 64:
				return 6;
			case 512:
				return 3;
			case 516:
				return 4;
			case 528:
				return 17;
			case 576:
				return 18;
			case 1024:
				return 11;
			case 2048:
				return 8;
			case 4096:
				return 12;
			case 4608:
				return 10;
			case 8192:
				return 14;
			case 16384:
				return 15;
			case 32768:
				return 16;
			case 65536:
				return 20;
			case 131072:
				return 0;
			default:
				break;
			}
			break;
		case 117: // Web page
			switch (p_Attributes) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 4:
				return 3;
			case 8:
				return 4;
			case 16:
				return 6;
			case 32:
				return 7;
			case 512:
				return 5;
			default:
				break;
			}
			break;
		case 1100: // IM
			// Only the type part of the attributes (the protocol is in the upper bits)
			int imType = p_Attributes & 0xfffff;
			// imType keeps the low 20 bits and drops the protocol bits that buildImData reads.
			// Example: 32 | 1073741824 gives imType 32 and Android type 3. Both 32 and 262144 map
			// to 3.
			if (imType == 8)
				return 1;
			if (imType == 32)
				return 3;
			if (imType == 512)
				return 2;
			if (imType == 131072)
				return 0;
			if (imType == 262144)
				return 3;
			break;
		case 125: // Relations
			switch (p_Attributes) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 4:
				return 3;
			case 8:
				return 4;
			case 16:
				return 5;
			case 64:
				return 7;
			case 512:
				return 9;
			case 1024:
				return 10;
			case 2048:
				return 11;
			case 4096:
				return 12;
			case 8192:
				return 13;
			case 16384:
				return 14;
			case 32768:
				return 6;
			case 65536:
				return 8;
			case 131072:
				return 0;
			default:
				break;
			}
			break;
		case 126: // Events
			if (p_Attributes == 1)
				return 1;
			if (p_Attributes == 2)
				return 3;
			if (p_Attributes == 32)
				return 2;
			if (p_Attributes == 131072)
				return 0;
			break;
		default:
			break;
		}

		return 0;
	}

	/**
	 * Return the PIM attributes associated to the Android type of the given field
	 * 
	 * @param p_Field
	 *            : PIMType
	 * @param p_Index
	 *            : Android type
	 * @return PIMAttributes
	 */
	private static int typeIndexToAttributes(int p_Field, int p_Index) {
		// Inverse of typeAttributesToIndex. Both tables must change together, or a type will not
		// survive a load followed by a save. Example for telephone: Android type 13 gives 36, and
		// 36 gives 13 again. Nickname and organisation are mapped only in this direction, for the
		// support checks in loadDataRows. An unmapped type returns 0, and that includes type 0 for
		// web pages.
		switch (p_Field) {
		case 100: // Address
			if (p_Index == 0)
				return 131072;
			if (p_Index == 1)
				return 8;
			if (p_Index == 2)
				return 512;
			if (p_Index == 3)
				return 32;
			break;
		case 103: // Email
			if (p_Index == 0)
				return 131072;
			if (p_Index == 1)
				return 8;
			if (p_Index == 2)
				return 512;
			if (p_Index == 3)
				return 32;
			if (p_Index == 4)
				return 16;
			break;
		case 107: // Nickname
			if (p_Index == 0)
				return 131072;
			if (p_Index == 1)
				return 1;
			if (p_Index == 2)
				return 2;
			if (p_Index == 3)
				return 4;
			if (p_Index == 4)
				return 8;
			if (p_Index == 5)
				return 16;
			break;
		case 109: // Organisation
			if (p_Index == 0)
				return 131072;
			if (p_Index == 1)
				return 512;
			if (p_Index == 2)
				return 32;
			break;
		case 114: // Telephone
			switch (p_Index) {
			case 0:
				return 131072;
			case 1:
				return 8;
			case 2:
				return 16;
			case 3:
				return 512;
			case 4:
				return 516;
			case 5:
				return 12;
			case 6:
				return 64;
			case 7:
				return 32;
			case 8:
				return 2048;
			case 9:
				return 2;
			case 10:
				return 4608;
			case 11:
				return 1024;
			case 12:
				return 4096;
			case 13:
				return 36;
			case 14:
				return 8192;
			case 15:
				return 16384;
			case 16:
				return 32768;
			case 17:
				return 528;
			case 18:
				return 576;
			case 19:
				return 1;
			case 20:
				return 65536;
			default:
				break;
			}
			break;
		case 117: // Web page
			switch (p_Index) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 4;
			case 4:
				return 8;
			case 5:
				return 512;
			case 6:
				return 16;
			case 7:
				return 32;
			default:
				break;
			}
			break;
		case 125: // Relations
			switch (p_Index) {
			case 0:
				return 131072;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 4;
			case 4:
				return 8;
			case 5:
				return 16;
			case 6:
				return 32768;
			case 7:
				return 64;
			case 8:
				return 65536;
			case 9:
				return 512;
			case 10:
				return 1024;
			case 11:
				return 2048;
			case 12:
				return 4096;
			case 13:
				return 8192;
			case 14:
				return 16384;
			default:
				break;
			}
			break;
		case 126: // Events
			if (p_Index == 0)
				return 131072;
			if (p_Index == 1)
				return 1;
			if (p_Index == 2)
				return 32;
			if (p_Index == 3)
				return 2;
			break;
		default:
			break;
		}

		return 0;
	}

	// -------------------------------------------------------------------------
	// Store Methods
	// -------------------------------------------------------------------------

	/**
	 * Return the values stored for the given PIMType
	 * 
	 * @param p_FieldType
	 *            : PIMType
	 * @return TDataType given by these fields (address, telephone, email, IM, etc.)
	 */
	protected TDataType[] getTypesForField(int p_FieldType) {
		// Single-valued fields return null here, which the callers treat as having no values.
		switch (p_FieldType) {
		case 117:
			return this.websites;
		case 125:
			return this.relations;
		case 1100:
			return this.ims;
		case 126:
			return this.events;
		case 100:
			return this.addresses;
		case 103:
			return this.emails;
		case 114:
			return this.phones;
		default:
			return null;
		}
	}

	/**
	 * Put into the given field, the given datas
	 * 
	 * @param p_FieldType
	 *            : PIMType
	 * @param p_Data
	 *            : TDataType (address, telephone, email, IM, etc.)
	 */
	protected void setTypesForField(int p_FieldType, TDataType[] p_Data) {
		// Codes outside the seven multi-valued fields are ignored.
		switch (p_FieldType) {
		case 100:
			this.addresses = p_Data;
			break;
		case 117:
			this.websites = p_Data;
			break;
		case 1100:
			this.ims = p_Data;
			break;
		case 126:
			this.events = p_Data;
			break;
		case 125:
			this.relations = p_Data;
			break;
		case 103:
			this.emails = p_Data;
			break;
		case 114:
			this.phones = p_Data;
			break;
		default:
			return;
		}
	}

	/**
	 * Return String associated to the field type
	 * 
	 * @param p_FieldType
	 *            : PIMType
	 * @return String datas
	 */
	private String getStringForField(int p_FieldType) {
		switch (p_FieldType) {
		case 123:
			return this.phoneticFamilyName;
		case 122:
			return this.phoneticGivenName;
		case 124:
			return this.phoneticMiddleName;
		case 116:
			return this.jobTitle;
		case 105:
			return this.displayName;
		case 107:
			return this.nickname;
		case 1410:
			return this.syncAccountId;
		case 108:
			return this.note;
		default:
			return null;
		}
	}

	/**
	 * Build the IM data (protocol) from the given attributes
	 * 
	 * @param p_Att
	 *            : PIMAttributes
	 * @param p_ImPayload
	 *            : Data to parse
	 * @return IM Data
	 */
	private BContact$TImData buildImData(int p_Att, String p_ImPayload) {
		// Extract IM protocol part of the attributes
		p_Att = p_Att & ~0xfffff;
		// IM data struct
		BContact$TImData imData = new BContact$TImData(this, p_ImPayload);
		// Only bits 20 and above survive the mask, so the type bits and the 0x80 preferred flag
		// never reach this switch. Exactly one protocol bit must be set. Example: 0x80 | 32 |
		// 2097152 leaves 2097152 and gives protocol 6. Two protocol bits together, or none, fall
		// to -1. Integer.MIN_VALUE is bit 31, the sign bit, which is why it is written as a
		// constant and not as a positive literal.
		switch (p_Att) {
		case 1048576:
			imData.protocol = 0; // AIM
			break;
		case 8388608:
			imData.protocol = 1; // MSN
			break;
		case 67108864:
			imData.protocol = 2; // Yahoo
			break;
		case 1073741824:
			imData.protocol = 3; // Skype
			break;
		case 536870912:
			imData.protocol = 4; // QQ
			break;
		case 268435456:
			imData.protocol = 5; // Google Talk
			break;
		case 2097152:
			imData.protocol = 6; // ICQ
			break;
		case 4194304:
			imData.protocol = 7; // Jabber
			break;
		case Integer.MIN_VALUE:
			imData.protocol = 8; // NetMeeting
			break;
		default:
			imData.protocol = -1;
			break;
		}
		return imData;
	}

	// -------------------------------------------------------------------------
	// RawContact Methods
	// -------------------------------------------------------------------------

	/**
	 * Return Android RawContact Uri from the RawContactId given
	 * 
	 * @param p_RawContactId
	 * @param p_CList
	 * @return Uri
	 * @throws PIMException
	 */
	private static Uri buildContactUri(long p_RawContactId, BContactList p_CList) throws PIMException {
		return ContentUris.withAppendedId(p_CList.rawContactUri, p_RawContactId);
	}

	// -------------------------------------------------------------------------
	// Save Methods
	// -------------------------------------------------------------------------

	/**
	 * Insert into the Android database all fields from RawContact
	 * 
	 * @param p_Fields
	 * @throws PIMException
	 */
	private void insertContactRows(IFields p_Fields) throws PIMException {

		IBatchModeCollector batch = this.contactList.getBatchModeCollector();

		// Every data row below takes RAW_CONTACT_ID from the result at backRefRawContactIndex. The
		// raw contact insert must therefore stay the first operation added after startSet, and all
		// rows, including those added by additionalPIM, must be added before endSet.
		int backRefRawContactIndex = batch.startSet();

		// Data rows target
		Uri dataURI = contactList.toSyncAdapterUri(Data.CONTENT_URI);

		if (this.account != null && CoreConfig.DEBUG)
			new StringBuilder("BContact - create: account = ").append(this.account.toString());

		// Raw contact row
		ContentValues newRawContactRow = new ContentValues(4);
		// Android Native AccountController Specific Mode
		if (contactList.accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE) {
			// SYNC1 is set to 1 only in native account controller mode.
			newRawContactRow.put(RawContacts.SYNC1, 1);
		}

		newRawContactRow.put(RawContacts.STARRED, this.starred);

		ContentProviderOperation newRawContact;
		// Without a complete account, the raw contact goes to the list's own raw contact Uri with
		// no account columns. With one, ACCOUNT_TYPE and ACCOUNT_NAME are set and
		// RawContacts.CONTENT_URI is used. Both paths go through toSyncAdapterUri.
		if (this.account == null || this.account.type == null || this.account.name == null) {
			newRawContact = ContentProviderOperation.newInsert(contactList.toSyncAdapterUri(contactList.rawContactUri)).withValues(newRawContactRow).build();
		} else {
			newRawContactRow.put(RawContacts.ACCOUNT_TYPE, this.account.type);
			newRawContactRow.put(RawContacts.ACCOUNT_NAME, this.account.name);
			newRawContact = ContentProviderOperation.newInsert(contactList.toSyncAdapterUri(RawContacts.CONTENT_URI)).withValues(newRawContactRow).build();
		}
		this.rawContactId = batch.addInsert(newRawContact);

		// Name
		if (this.name != null) {
			batch.addInsert(ContentProviderOperation.newInsert(dataURI)
					.withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
					.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					// family name
					.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, this.name.value)
					// given name
					.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, this.name.value2)
					// middle name
					.withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, this.name.value3)
					// prefix
					.withValue(CommonDataKinds.StructuredName.PREFIX, this.name.value4)
					// suffix
					.withValue(CommonDataKinds.StructuredName.SUFFIX, this.name.value5)
					// full_name
					.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, this.displayName)
					// phonetic first name
					.withValue(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, this.phoneticGivenName)
					// phonetic last name
					.withValue(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, this.phoneticFamilyName)
					// phonetic middle name.
					.withValue(CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, this.phoneticMiddleName).build());
		}

		// Nickname
		if (this.nickname != null) {
			batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
					.withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Nickname.NAME, this.nickname).build());
		}

		// Company
		if (this.company != null || this.jobTitle != null) {
			// A single organisation row carries both company and title, always with TYPE_WORK, and
			// is written when either of them is set.
			batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
					.withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					// name of the company
					.withValue(CommonDataKinds.Organization.COMPANY, this.company)
					// Job Title
					.withValue(CommonDataKinds.Organization.TITLE, this.jobTitle)
					// type organisation
					.withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK).build());
		}

		// Note
		if (this.note != null) {
			batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
					.withValue(Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Note.NOTE, this.note).build());
		}

		// Phones
		if (this.phones != null) {
			for (TDataType phone : phones) {
				// Phones, e-mails and IMs are written only when p_Fields supports their
				// attributes; the other rows below are written without such a check. IS_PRIMARY
				// and IS_SUPER_PRIMARY both follow the primary flag.
				if (isFieldSupported(p_Fields, 114, BContact.typeIndexToAttributes(114, phone.type))) {
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dataURI)
							.withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
							.withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							// Phone number
							.withValue(CommonDataKinds.Phone.NUMBER, phone.value)
							// type
							.withValue(CommonDataKinds.Phone.TYPE, phone.type)
							.withValue(Data.IS_PRIMARY, phone.primary ? 1 : 0)
							.withValue(Data.IS_SUPER_PRIMARY, phone.primary ? 1 : 0);
					// phone label
					if (phone.label != null && phone.label.length() > 0)
						builder.withValue(CommonDataKinds.Phone.LABEL, phone.label);

					batch.addInsert(builder.build());
				}
			}
		}

		// Emails
		if (this.emails != null) {
			TDataType email;

			for (TDataType email2 : emails) {
				email = email2;
				if (isFieldSupported(p_Fields, 103, BContact.typeIndexToAttributes(103, email.type))) {
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dataURI)
							.withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
							.withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							// email adress.
							.withValue(CommonDataKinds.Email.DATA, email.value)
							// type of email
							.withValue(CommonDataKinds.Email.TYPE, email.type)
							.withValue(Data.IS_PRIMARY, email.primary ? 1 : 0)
							.withValue(Data.IS_SUPER_PRIMARY, email.primary ? 1 : 0);

					// e-mail label
					if (email.label != null && email.label.length() > 0)
						builder.withValue(CommonDataKinds.Email.LABEL, email.label);

					batch.addInsert(builder.build());
				}
			}
		}

		// ims
		if (this.ims != null) {
			for (TDataType im : ims) {
				if (isFieldSupported(p_Fields, 1100, BContact.typeLabelToAttributes(im.type, im.value2))) {
					ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
							.withValue(Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
							// type of service
							.withValue(CommonDataKinds.Im.TYPE, im.type)
							// service identification data
							.withValue(CommonDataKinds.Im.DATA, im.value)
							// protocol (e.g. Skype)
							.withValue(CommonDataKinds.Im.PROTOCOL, im.value2)
							.withValue(Data.IS_PRIMARY, im.primary ? 1 : 0)
							.withValue(Data.IS_SUPER_PRIMARY, im.primary ? 1 : 0)
							// custom service name is stored in the label column
							.withValue(CommonDataKinds.Im.LABEL, im.value3);
					// label is stored in the custom protocol column
					if (im.label != null && im.label.length() > 0)
						op.withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, im.label);

					batch.addInsert(op.build());
				}
			}
		}

		// Addresses
		if (this.addresses != null) {
			TDataType address;

			for (TDataType address2 : addresses) {
				address = address2;
				// Address
				batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
						.withValue(Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						// type of address
						.withValue(CommonDataKinds.StructuredPostal.TYPE, address.type)
						// PO box
						.withValue(CommonDataKinds.StructuredPostal.POBOX, address.value)
						// Extended address
						.withValue(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, address.value2)
						// street
						.withValue(CommonDataKinds.StructuredPostal.STREET, address.value3)
						// city
						.withValue(CommonDataKinds.StructuredPostal.CITY, address.value4)
						// region
						.withValue(CommonDataKinds.StructuredPostal.REGION, address.value5)
						// postal code.
						.withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.value6)
						// country
						.withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.value7)
						.withValue(Data.IS_PRIMARY, address.primary ? 1 : 0)
						.withValue(Data.IS_SUPER_PRIMARY, address.primary ? 1 : 0).build());
			}
		}

		// photo
		if (this.photo != null) {
			batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
					.withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Photo.PHOTO, this.photo).build());
		}

		// Birthday
		if (this.birthday != null) {
			// Birthday and anniversary are written as rows of their own, separate from the entries
			// of the events array.
			batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
					.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					// Birthday value.
					.withValue(CommonDataKinds.Event.START_DATE, this.birthday)
					// the type of event (birthday, etc.)
					.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY).build());
		}

		// Anniversary
		if (this.anniversary != null) {
			batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
					.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					// Anniversary value.
					.withValue(CommonDataKinds.Event.START_DATE, this.anniversary)
					// the type of event (birthday, etc.)
					.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_ANNIVERSARY).build());
		}

		// Relations
		if (this.relations != null) {
			for (TDataType relation : relations) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
						.withValue(Data.MIMETYPE, CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
						// Name of the relation
						.withValue(CommonDataKinds.Relation.NAME, relation.value)
						// the type of relation
						.withValue(CommonDataKinds.Relation.TYPE, relation.type);
				if (relation.label != null && relation.label.length() > 0)
					builder.withValue(CommonDataKinds.Relation.LABEL, relation.label);
				batch.addInsert(builder.build());
			}
		}

		// Events
		if (this.events != null) {
			for (TDataType event : events) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
						.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
						// Value of the event.
						.withValue(CommonDataKinds.Event.START_DATE, event.value)
						// the type of event
						.withValue(CommonDataKinds.Event.TYPE, event.type);
				if (event.label != null && event.label.length() > 0)
					builder.withValue(CommonDataKinds.Event.LABEL, event.label);
				batch.addInsert(builder.build());
			}
		}

		// Websites
		if (this.websites != null) {
			for (TDataType website : websites) {
				batch.addInsert(ContentProviderOperation.newInsert(dataURI).withValueBackReference(Data.RAW_CONTACT_ID, backRefRawContactIndex)
						.withValue(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE)
						// Value of the site.
						.withValue(CommonDataKinds.Website.URL, website.value)
						// the type of site
						.withValue(CommonDataKinds.Website.TYPE, website.type)
						.withValue(Data.IS_PRIMARY, website.primary ? 1 : 0)
						.withValue(Data.IS_SUPER_PRIMARY, website.primary ? 1 : 0).build());
			}
		}
		// Additionnal Filter if it's required
		if (this.contactList.additionalPIM != null) {
			// additionalPIM adds its rows to the same set, with the same back reference, before
			// endSet closes it.
			this.contactList.additionalPIM.insert(this, null, backRefRawContactIndex);
		}

		// End Set
		batch.endSet();
	}

	private static boolean isFieldSupported(IFields p_Fields, int p_Field, int p_TypeValue) {
		return p_Fields.isSupported(p_Field, p_TypeValue);
	}

	/**
	 * Return the PIM attributes of an IM from its Android type and protocol
	 * 
	 * @param p_Type
	 *            : Android IM type
	 * @param p_Label
	 *            : Android IM protocol
	 * @return PIMAttributes
	 */
	private static int typeLabelToAttributes(int p_Type, String p_Label) {
		int att;

		// Turns the Android IM type back into the type bits of typeAttributesToIndex. Android type
		// 3 becomes 32, so an attribute of 262144, which typeAttributesToIndex also reads as 3,
		// comes back as 32. An unknown type gives 0, leaving only the protocol bit in the result.
		switch (p_Type) {
		case 0:
			att = 131072;
			break;
		case 1:
			att = 8;
			break;
		case 2:
			att = 512;
			break;
		case 3:
			att = 32;
			break;
		default:
			att = 0;
			break;
		}

		// p_Label holds the protocol number as a decimal string. setString and setStringArray
		// write it that way through String.valueOf, and the load reads it from the Im.PROTOCOL
		// column. Integer.parseInt throws NumberFormatException on any text that is not an
		// integer. A protocol of -1 returns 131072 alone and drops the type bits. A null label or
		// an unlisted number returns the type bits alone.
		if (p_Label != null) {
			switch (Integer.parseInt(p_Label)) {
			case -1: // Custom protocol
				return 131072;
			case 0: // AIM
				return att | 1048576;
			case 1: // MSN
				return att | 8388608;
			case 2: // Yahoo
				return att | 67108864;
			case 3: // Skype
				return att | 1073741824;
			case 4: // QQ
				return att | 536870912;
			case 5: // Google Talk
				return att | 268435456;
			case 6: // ICQ
				return att | 2097152;
			case 7: // Jabber
				return att | 4194304;
			case 8: // NetMeeting
				return att | Integer.MIN_VALUE;
			default:
				break;
			}
		}
		return att;
	}

	/*********************************************
	 ********************************************* 
	 * Load Method
	 */

	/**
	 * Build a fresh new PIMContact object from Android database
	 * 
	 * @param p_Context
	 *            : Android Context
	 * @param p_CList
	 *            : ContactList API belonging to
	 * @param p_Cursor
	 *            : Android Cursor associated to RawContact
	 * @param p_Fields
	 *            : Fields desired
	 * @return PIMContact
	 * @throws PIMException
	 */
	public static BContact loadFromCursor(Context p_Context, BContactList p_CList, Cursor p_Cursor, IFields p_Fields) throws PIMException {
		long duration = (logEnabled) ? System.currentTimeMillis() : 0;
		// Create the Contact in an API format, we let the constructor works
		BContact PContact = new BContact(p_Context, -1, p_CList);


		// At this stage the contact doesn't have an initialized rawContactId (-1) -> contactUri==null,
		// so we need to get the RawContact columns from the Cursor
		final Cursor Cursor = p_Cursor;
		// The constructor was given -1, so contactUri is always null here when p_Cursor is
		// non-null. p_Cursor must already be positioned on a row whose columns follow
		// rawContactColumns: id, starred, version, account name, account type.
		if (Cursor != null && PContact.contactUri == null) {
			// Init our data for RawContact columns
			PContact.rawContactId = Cursor.getLong(0);
			PContact.starred = Cursor.getInt(1);
			PContact.rawContactVersion = Cursor.getInt(2);

			// SyncAccount, calculate only if p_CList supports it
			if (PContact.contactList.syncAccountSupported) {
				PContact.syncAccountId = PContact.contactList.getAccountServerId(Cursor.getString(3), Cursor.getString(4));

				// Unknown sync account server ID
				if (PContact.syncAccountId == null) {
					// A contact whose account has no known server ID is rejected with code 12
					// before any data row is read.
					throw new PIMException("Contact has unknown sync account server ID", 12);
				}
			}
			// Now we can initialize contactUri
			PContact.contactUri = BContact.buildContactUri(PContact.rawContactId, PContact.contactList);
		}

		// Load other contact rows according to the desired fields
		PContact.loadDataRows(p_Fields);


		return PContact;
	}

	/**
	 * A loop parses the Data rows and translates the information into the format of the Contact object.
	 * 
	 * @param p_Fields
	 * @throws PIMException
	 */
	private void loadDataRows(IFields p_Fields) throws PIMException {
		// Every column read below must be in this projection, because getColumnIndex returns -1
		// for a column that is not.
		Cursor c = this.context.getContentResolver().query(contactList.toSyncAdapterUri(Data.CONTENT_URI),
				new String[] { "starred", "mimetype", "is_primary", "data1", "data2", "data3", "data4", "data5", "data6",
						"data7", "data8", "data9", "data10", "data14", "data15" },
				Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(this.rawContactId) }, null);
		if (c != null) {
			// starred is read once, from the first data row. With no rows at all, starred and
			// every field keep their previous values.
			try {
				// All contacts
				if (c.moveToFirst()) {
					// Extract star
					this.starred = c.getInt(c.getColumnIndex(RawContacts.STARRED));
					// Initialize arrays
					ArrayList<TDataType> phones = null;
					ArrayList<TDataType> emails = null;
					ArrayList<TDataType> ims = null;
					ArrayList<TDataType> addresses = null;
					ArrayList<TDataType> websites = null;
					ArrayList<TDataType> relations = null;
					ArrayList<TDataType> events = null;

					do {
						// Extract current mime
						String mime = c.getString(c.getColumnIndex(Data.MIMETYPE));

						// STRUCTURED NAME
						if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime)) {
							// Only the first structured name row is used. Later rows, and later
							// refreshes, leave an existing name untouched. The same first-wins
							// rule applies to nickname, organisation, note, photo, birthday and
							// anniversary.
							if (this.name == null) {
								this.name = new TDataType();
								this.name.value = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
								this.name.value2 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
								this.name.value3 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.MIDDLE_NAME));
								this.name.value4 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.PREFIX));
								this.name.value5 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.SUFFIX));
							}
							// Phonetic
							if (p_Fields.isSupported(122, 0) && this.phoneticGivenName == null) {
								this.phoneticGivenName = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
							}
							if (p_Fields.isSupported(123, 0) && this.phoneticFamilyName == null) {
								this.phoneticFamilyName = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
							}
							if (p_Fields.isSupported(124, 0) && this.phoneticMiddleName == null) {
								this.phoneticMiddleName = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
							}
						}

						// NICKNAME
						else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime) && p_Fields.isSupported(107, 0)) {
							if (this.nickname == null) {
								if (p_Fields.hasAttributes(107)) {
									String nTypeS = c.getString(c.getColumnIndex(CommonDataKinds.Nickname.TYPE));
									boolean canInsert = p_Fields.isSupported(
											107,
											BContact.typeIndexToAttributes(107, (nTypeS != null && nTypeS.length() != 0) ? c.getInt(c
													.getColumnIndex(CommonDataKinds.Nickname.TYPE)) : CommonDataKinds.Nickname.TYPE_DEFAULT));
									if (canInsert) {
										this.nickname = c.getString(c.getColumnIndex(CommonDataKinds.Nickname.NAME));
									}
								} else
									this.nickname = c.getString(c.getColumnIndex(CommonDataKinds.Nickname.NAME));
							}
						}

						// COMPANY NAME
						else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime)) {
							if (this.company == null && this.jobTitle == null) {
								if (p_Fields.hasAttributes(109)) {
									String nTypeS = c.getString(c.getColumnIndex(CommonDataKinds.Organization.TYPE));
									boolean canInsert = p_Fields.isSupported(
											109,
											BContact.typeIndexToAttributes(109, (nTypeS != null && nTypeS.length() != 0) ? c.getInt(c
													.getColumnIndex(CommonDataKinds.Organization.TYPE)) : CommonDataKinds.Organization.TYPE_WORK));
									if (canInsert) {
										this.company = c.getString(c.getColumnIndex(CommonDataKinds.Organization.COMPANY));
										this.jobTitle = c.getString(c.getColumnIndex(CommonDataKinds.Organization.TITLE));
									}
								} else {
									this.company = c.getString(c.getColumnIndex(CommonDataKinds.Organization.COMPANY));
									this.jobTitle = c.getString(c.getColumnIndex(CommonDataKinds.Organization.TITLE));
								}
							}
						}

						// NOTE
						else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime) && p_Fields.isSupported(108, 0)) {
							if (this.note == null) {
								this.note = c.getString(c.getColumnIndex(CommonDataKinds.Note.NOTE));
							}
						}

						// PHONE
						else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime)) {
							if (phones == null) {
								// c.getCount() counts every data row of the contact, so it is an
								// upper bound for this list.
								phones = new ArrayList<TDataType>(c.getCount());
							}
							TDataType phone = new TDataType();

							// Extract phone type value (mobile when empty and the list manages empty phone types)
							String nTypeS = c.getString(c.getColumnIndex(CommonDataKinds.Phone.TYPE));
							// An empty phone type becomes TYPE_MOBILE only when the list manages
							// empty phone types.
							if ((nTypeS == null || nTypeS.length() == 0) && this.contactList.manageEmptyPhoneType) {
								phone.type = CommonDataKinds.Phone.TYPE_MOBILE;
							} else
								phone.type = c.getInt(c.getColumnIndex(CommonDataKinds.Phone.TYPE));

							// Rows whose type is not in phoneTypeSet are dropped without error.
							// The same set test applies to e-mails, IMs, addresses, websites,
							// relations and events.
							if (phoneTypeSet.get(phone.type)) {
								if (BContact.isFieldSupported(p_Fields, 114, BContact.typeIndexToAttributes(114, phone.type))) {
									phone.primary = c.getInt(c.getColumnIndex(Data.IS_PRIMARY)) == 1;
									phone.value = c.getString(c.getColumnIndex(CommonDataKinds.Phone.NUMBER));
									// Extract label if any
									phone.label = c.getString(c.getColumnIndex(CommonDataKinds.Phone.LABEL));
									if (phone.type == CommonDataKinds.Phone.TYPE_CUSTOM) {
										phone.label = c.getString(c.getColumnIndex(CommonDataKinds.Phone.LABEL));
									}
									phones.add(phone);
								}
							}
						}

						// EMAIL
						else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime)) {
							if (emails == null) {
								emails = new ArrayList<TDataType>(c.getCount());
							}
							TDataType email = new TDataType();

							// Extract email type value (if any set)
							String m2 = c.getString(c.getColumnIndex(CommonDataKinds.Email.TYPE));
							// An empty e-mail type is read as TYPE_OTHER.
							if (m2 == null || m2.length() == 0) {
								email.type = CommonDataKinds.Email.TYPE_OTHER;
							} else
								email.type = c.getInt(c.getColumnIndex(CommonDataKinds.Email.TYPE));

							if (emailTypeSet.get(email.type)) {
								if (BContact.isFieldSupported(p_Fields, 103, BContact.typeIndexToAttributes(103, email.type))) {
									email.primary = c.getInt(c.getColumnIndex(Data.IS_PRIMARY)) == 1;
									email.value = c.getString(c.getColumnIndex(CommonDataKinds.Email.ADDRESS));
									// Extract label if any
									email.label = c.getString(c.getColumnIndex(CommonDataKinds.Email.LABEL));
									if (email.type == CommonDataKinds.Email.TYPE_CUSTOM) {
										email.label = c.getString(c.getColumnIndex(CommonDataKinds.Email.LABEL));
									}
									emails.add(email);
								}
							}
						}

						// IM
						else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime)) {
							if (ims == null) {
								ims = new ArrayList<TDataType>(c.getCount());
							}
							TDataType im = new TDataType();
							// Extract fields which are used to test this field supported
							// due to the double nature of this field: IM Type & IM services
							im.type = c.getInt(c.getColumnIndex(CommonDataKinds.Im.TYPE));
							// TYPE_OTHER is folded into TYPE_CUSTOM before the set test, so loaded
							// IMs never carry TYPE_OTHER and have their custom protocol read into
							// label.
							if (im.type == CommonDataKinds.Im.TYPE_OTHER)
								im.type = CommonDataKinds.Im.TYPE_CUSTOM;

							im.value2 = c.getString(c.getColumnIndex(CommonDataKinds.Im.PROTOCOL));
							im.value3 = c.getString(c.getColumnIndex(CommonDataKinds.Im.CUSTOM_PROTOCOL));

							// Then, test it
							if (imTypeSet.get(im.type)) {
								// Extract if the field is supported by the API
								if (p_Fields.isSupported(1100, BContact.typeLabelToAttributes(im.type, im.value2))) {
									im.primary = c.getInt(c.getColumnIndex(Data.IS_PRIMARY)) == 1;
									im.value = c.getString(c.getColumnIndex(CommonDataKinds.Im.DATA));
									// Extract label if any (stored in the custom protocol column)
									if (im.type == CommonDataKinds.Im.TYPE_CUSTOM) {
										im.value = c.getString(c.getColumnIndex(CommonDataKinds.Im.DATA));
										im.label = c.getString(c.getColumnIndex(CommonDataKinds.Im.CUSTOM_PROTOCOL));
									}
									// Add it to collection
									ims.add(im);
								}
							}
						}

						// ADDRERSS
						else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime)) {
							if (addresses == null) {
								addresses = new ArrayList<TDataType>(c.getCount());
							}
							TDataType adr = new TDataType();

							// Extract address type value (needed for validation below)
							adr.type = c.getInt(c.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));

							// Then, test it
							if (addressTypeSet.get(adr.type)) {
								if (p_Fields.isSupported(100, BContact.typeIndexToAttributes(100, adr.type))) {
									adr.primary = c.getInt(c.getColumnIndex(Data.IS_PRIMARY)) == 1;
									adr.value = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.POBOX));
									adr.value2 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
									adr.value3 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
									adr.value4 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
									adr.value5 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
									adr.value6 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
									adr.value7 = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));
									// Add type
									addresses.add(adr);
								}
							}
						}

						// PHOTO
						else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime) && p_Fields.isSupported(110, 0)) {
							// Photo requires full resolution
							if (contactList.usePhotoFull && VersionTools.getSdkVersion() >= 14 && this.photo == null) // ICE Cream Sandwich
							{
								// The full-resolution photo is tried only when the list asks for
								// it, on SDK 14 and later. When it is missing, larger than
								// maxPhotoSize or unreadable, the thumbnail blob below is used
								// instead.
								this.photo = getDisplayPhoto(c.getLong(c.getColumnIndex(CommonDataKinds.Photo.PHOTO_FILE_ID)), this.contactList.maxPhotoSize);
							}
							if (this.photo == null)
								this.photo = c.getBlob(c.getColumnIndex(CommonDataKinds.Photo.PHOTO));
						}

						// WEBPAGE
						else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime) && p_Fields.isSupported(117, 0)) {
							if (websites == null) {
								websites = new ArrayList<TDataType>(c.getCount());
							}
							TDataType website = new TDataType();

							// Extract website type value (needed for validation below)
							String m2 = c.getString(c.getColumnIndex(CommonDataKinds.Website.TYPE));
							if (m2 == null || m2.length() == 0) {
								website.type = CommonDataKinds.Website.TYPE_OTHER;
							} else
								website.type = c.getInt(c.getColumnIndex(CommonDataKinds.Website.TYPE));

							if (websiteTypeSet.get(website.type)) {
								// Then, test if it's supported
								if (p_Fields.isSupported(117, BContact.typeIndexToAttributes(117, website.type))) {
									website.primary = c.getInt(c.getColumnIndex(Data.IS_PRIMARY)) == 1;
									website.value = c.getString(c.getColumnIndex(CommonDataKinds.Website.URL));
									// Add type
									websites.add(website);
								}
							}
						}

						// RELATIONS
						else if (CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime) && p_Fields.isSupported(125, 0)) {
							if (relations == null) {
								relations = new ArrayList<TDataType>(c.getCount());
							}
							TDataType relation = new TDataType();

							// Extract relation type value (needed for validation below)
							String m2 = c.getString(c.getColumnIndex(CommonDataKinds.Relation.TYPE));
							// An empty relation type is read as TYPE_ASSISTANT.
							if (m2 == null || m2.length() == 0) {
								relation.type = CommonDataKinds.Relation.TYPE_ASSISTANT;
							} else
								relation.type = c.getInt(c.getColumnIndex(CommonDataKinds.Relation.TYPE));

							if (relationTypeSet.get(relation.type)) {
								// Then, test if it's supported
								if (p_Fields.isSupported(125, BContact.typeIndexToAttributes(125, relation.type))) {
									relation.value = c.getString(c.getColumnIndex(CommonDataKinds.Relation.NAME));
									if (relation.type == CommonDataKinds.Relation.TYPE_CUSTOM)
										relation.label = c.getString(c.getColumnIndex(CommonDataKinds.Relation.LABEL));
									// Add type
									relations.add(relation);
								}
							}
						}

						// EVENTS
						else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equalsIgnoreCase(mime)) {
							// Birthday
							if (c.getInt(c.getColumnIndex(CommonDataKinds.Event.TYPE)) == CommonDataKinds.Event.TYPE_BIRTHDAY && p_Fields.isSupported(101, 0)) {
								if (this.birthday == null)
									this.birthday = c.getString(c.getColumnIndex(CommonDataKinds.Event.START_DATE));
							}
							// Anniversary
							else if (c.getInt(c.getColumnIndex(CommonDataKinds.Event.TYPE)) == CommonDataKinds.Event.TYPE_ANNIVERSARY
									&& p_Fields.isSupported(118, 0)) {
								if (this.anniversary == null)
									this.anniversary = c.getString(c.getColumnIndex(CommonDataKinds.Event.START_DATE));
							}
							// Other events
							else if (p_Fields.isSupported(126, 0)) {
								// A birthday or anniversary row whose field is not supported also
								// reaches this branch, and is kept only if its type is in
								// eventTypeSet.
								if (events == null) {
									events = new ArrayList<TDataType>(c.getCount());
								}
								TDataType event = new TDataType();

								// Extract event type value (needed for validation below)
								String m2 = c.getString(c.getColumnIndex(CommonDataKinds.Event.TYPE));
								if (m2 == null || m2.length() == 0) {
									event.type = CommonDataKinds.Event.TYPE_OTHER;
								} else
									event.type = c.getInt(c.getColumnIndex(CommonDataKinds.Event.TYPE));

								if (eventTypeSet.get(event.type)) {
									// Then, test if it's supported
									if (p_Fields.isSupported(126, BContact.typeIndexToAttributes(126, event.type))) {
										event.value = c.getString(c.getColumnIndex(CommonDataKinds.Event.START_DATE));
										if (event.type == CommonDataKinds.Event.TYPE_CUSTOM)
											event.label = c.getString(c.getColumnIndex(CommonDataKinds.Event.LABEL));
										// Add type
										events.add(event);
									}
								}
							}
						}

					} while (c.moveToNext());

					// Now, arrays are filled
					if (phones != null && phones.size() > 0) {
						// Each array is replaced only when at least one row was kept; otherwise
						// the previous array, or null, remains.
						this.phones = new TDataType[phones.size()];
						phones.toArray(this.phones);
					}
					if (emails != null && emails.size() > 0) {
						this.emails = new TDataType[emails.size()];
						emails.toArray(this.emails);
					}
					if (ims != null && ims.size() > 0) {
						this.ims = new TDataType[ims.size()];
						ims.toArray(this.ims);
					}
					if (addresses != null && addresses.size() > 0) {
						this.addresses = new TDataType[addresses.size()];
						addresses.toArray(this.addresses);
					}
					if (websites != null && websites.size() > 0) {
						this.websites = new TDataType[websites.size()];
						websites.toArray(this.websites);
					}
					if (relations != null && relations.size() > 0) {
						this.relations = new TDataType[relations.size()];
						relations.toArray(this.relations);
					}
					if (events != null && events.size() > 0) {
						this.events = new TDataType[events.size()];
						events.toArray(this.events);
					}

					// Additionnal Filter if it's required
					if (this.contactList.additionalPIM != null) {
						// The cursor has already moved past the last row when additionalPIM.load
						// receives it.
						this.contactList.additionalPIM.load(this, c);
					}
				}
			} finally {
				c.close();
			}
		}

		/*
		 * If none of the fields contain data, the RawContact is empty or the data is not compatible with the desired fields:
		 * raise an error
		 */
		if (this.name == null || ((this.name != null) && (TextUtils.isEmpty(this.name.value) && TextUtils.isEmpty(this.name.value2) && TextUtils.isEmpty(this.name.value3) && TextUtils
				.isEmpty(this.name.value4) && TextUtils.isEmpty(this.name.value5)))) {
			// The item is rejected with code 12 when all name parts are empty and no other loaded
			// value is present. Display name, starred and sync account id do not count toward
			// this. The check also runs on every refresh.
			if (!(this.addresses != null && this.addresses.length != 0) && !(this.phones != null && this.phones.length != 0)
					&& !(this.emails != null && this.emails.length != 0) && !(this.ims != null && this.ims.length != 0)
					&& !(this.websites != null && this.websites.length != 0) && !(this.relations != null && this.relations.length != 0)
					&& !(this.events != null && this.events.length != 0) && this.anniversary == null && this.birthday == null && this.photo == null
					&& this.company == null && this.jobTitle == null && this.note == null && this.nickname == null && TextUtils.isEmpty(this.phoneticGivenName)
					&& TextUtils.isEmpty(this.phoneticFamilyName) && TextUtils.isEmpty(this.phoneticMiddleName)) {
				Log.e(CoreConfig.serviceName, "loadOthers - empty item");
				throw new PIMException("This Item is invalid", 12, getId());
			}
		}
	}

	/**
	 * Returns the full resolution photo data for the contact
	 * 
	 * @param a_PhotoFileId
	 *            the photo file id
	 * @param p_MaxPhotoSize
	 *            maximum photo size, no limit when not positive
	 * @return null when no photo exists or it exceeds the limit
	 */
	private byte[] getDisplayPhoto(long a_PhotoFileId, long p_MaxPhotoSize) {
		// Returns null for SDK below 14, a file id of 0 or less, a null descriptor, a file longer
		// than a positive p_MaxPhotoSize, or an IOException. Example: with a limit of 65536, a
		// 100000-byte file gives null.
		if (VersionTools.getSdkVersion() >= 14 && a_PhotoFileId > 0) // ICE Cream Sandwich
		{

			Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, a_PhotoFileId);
			AssetFileDescriptor fd = null;
			try {
				fd = this.context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
				if (fd != null) {
					// If the photo size exceeds our limit
					if (p_MaxPhotoSize > 0 && fd.getLength() > p_MaxPhotoSize) {
						fd.close();
						return null;
					}
					return IoUtils.toByteArray(fd.createInputStream());
				}
			} catch (IOException e) {
				Log.e(CoreConfig.serviceName, "BContact - getDataDisplayPhoto -", e);
			} finally {
				try {
					if (fd != null)
						fd.close();
				} catch (IOException e) {
					Log.e(CoreConfig.serviceName, "BContact - getDataDisplayPhoto IOException -", e);
				}
			}
		}
		return null;
	}

}
