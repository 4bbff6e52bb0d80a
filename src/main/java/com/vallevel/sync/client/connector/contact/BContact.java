/*
 * Maps one Android raw contact and its data rows to and from the PIM Contact interface that the
 * sync engine uses, where every value is addressed by a numeric PIM field id. Reading starts with
 * load, load(boolean) or refresh: loadOthers queries the Data table, keeps only the rows whose
 * kind and type the engine's IFields and the type sets accept, and fills the plain fields and
 * TDataType arrays that the getters serve. Writing goes the other way. The add and set methods
 * fill the same fields, and commit then queues operations into the contact list's batch collector.
 * It queues either an insert of a new raw contact with all its rows, or an update that compares
 * each stored row with these values. getTypeFlags, getTypeIndex and getImFlags translate between
 * provider type codes and PIM attribute flags for both directions.
 */
package com.vallevel.sync.client.connector.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController.AccountControllerMode;
import com.vallevel.sync.client.devices.android.AndroidDevice;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.TDataType;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.io.IOException;
import java.util.ArrayList;

/**
 * BContact gives access to an Android raw contact as a PIM Contact.
 */
public class BContact implements Contact {

	// ============================================================================================
	// CONSTANTS
	// ============================================================================================

	protected static final boolean	debug			= BPimConnector.LOCAL_DEBUG;

	// ============================================================================================
	// DECLARATIONS
	// ============================================================================================

	public static final String[]	contactColumns	= {
		"_id",
		"starred",
		"version",
		"account_name",
		"account_type",
		"sync1",
		"dirty",
		"deleted"};

	// Supported phone types (values of the provider's data2 column)
	private static final Integer[]	phoneTypes		= {2, 1, 3, 4, 5, 6, 7, 9, 11, 13, 17, 18, 8, 10, 12, 14, 15, 16, 19, 20, 0};

	/**
	 * Provider data2 codes accepted for emails. The constructor turns this list into emailSet. A
	 * loaded email row of any other type is skipped, and during an update such a row is neither
	 * paired nor deleted, so it stays in the provider untouched.
	 */
	private static final Integer[]	emailTypes		= {3, 1, 2, 4, 0};

	/**
	 * Provider data2 codes accepted for postal addresses. Through addressSet they decide which
	 * address rows loadOthers reads and which stored rows updateContact may delete when no value
	 * claims them.
	 */
	private static final Integer[]	addressTypes	= {3, 1, 2, 0};

	/**
	 * Provider data2 codes accepted for IM rows. loadOthers rewrites a type 3 row with protocol
	 * "-1" to 0 before it checks this list through imSet.
	 */
	private static final Integer[]	imTypes			= {3, 1, 2, 0};

	/**
	 * Provider data2 codes accepted for websites. There is no 0 entry, so websiteSet rejects a row
	 * of type 0. An empty data2 is read as 7, which the list does contain.
	 */
	private static final Integer[]	websiteTypes	= {1, 2, 3, 4, 5, 6, 7};

	/**
	 * Provider data2 codes accepted for relations. An empty data2 is read as 1 before the
	 * relationSet check, both on load and on update.
	 */
	private static final Integer[]	relationTypes	= {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0};

	/**
	 * Only types 2 and 0 go into eventSet. Event rows with data2 3 or 1 are taken as the birthday
	 * and anniversary fields, so the events array never holds them. Such a row that reaches the
	 * generic branch fails the set check and is skipped.
	 */
	private static final Integer[]	eventTypes		= {2, 0};

	// ============================================================================================
	// FIELDS
	// ============================================================================================

	public final static int[]		fieldIds		= {
		105,
		106,
		107,
		109,
		116,
		108,
		114,
		103,
		100,
		101,
		118,
		117,
		110,
		1315,
		1100,
		1400,
		1410,
		122,
		123,
		124,
		125,
		126};

	/**
	 * Only markModified writes this flag, and it always sets it to true.
	 */
	protected boolean				dirty;
	/**
	 * Server-side account id. load fills it in raw-contacts mode, and setString with field 1410 or
	 * setAccountServerId can set it too. commit passes it to getWritableAccount to choose the
	 * account that the rows are written to.
	 */
	protected String				accountServerId;
	/**
	 * Writable account resolved at the start of each commit. insertContact puts its type and name
	 * on the new raw contact only when both are non-null. In raw-contacts mode it also uses them
	 * to look up localAccountId.
	 */
	protected ContactAccount		account;
	/**
	 * Raw contact version, read from cursor column 2 by the static load or by load(true). hashCode
	 * treats 0 as not loaded and then asks the provider for it.
	 */
	private int						version;
	/**
	 * Display name taken from data1 of the first name row on load, or set by setString with field
	 * 105. It is served through getString but never written back by insertContact or
	 * updateContact.
	 */
	protected String				displayName;
	/**
	 * value holds the company (data1) and fifthValue the department (data5). The title of the same
	 * organization row is kept apart in title, which lets either one be present alone.
	 */
	protected TDataType				organization;
	protected String				title;
	protected String				note;
	/**
	 * Structured name parts, in the order getStringArray returns them: value is data3 (family),
	 * secondValue data2 (given), thirdValue data5 (middle), fourthValue data4 (prefix) and
	 * fifthValue data6 (suffix).
	 */
	protected TDataType				name;
	/**
	 * Each multi-valued array holds one TDataType per data row. type is the provider data2 code,
	 * preferred mirrors is_primary and label the custom label. null means nothing was loaded or
	 * added, and loadOthers never leaves an empty array behind.
	 */
	protected TDataType[]			relations;
	protected TDataType[]			phones;
	/**
	 * Address parts go value to seventhValue from data5, data6, data4, data7, data8, data9 and
	 * data10. updateContact names these PO box, neighborhood, street, city, region, postcode and
	 * country, and the set also carries matched for the update pass.
	 */
	protected TDataType[]			addresses;
	protected TDataType[]			emails;
	/**
	 * For IMs, secondValue holds the protocol number as a decimal string (data5) and thirdValue
	 * the custom protocol. getImFlags and getImType both depend on that string form.
	 */
	protected TDataType[]			imAccounts;
	/**
	 * Event values are kept in the form toDeviceBirthday produces. fromDeviceBirthday converts
	 * them back whenever a row is written, and updateContact converts the stored date before
	 * comparing.
	 */
	protected TDataType[]			events;
	/**
	 * Raw image bytes. getAttributes reports 2 when they start with the PNG signature and 1
	 * otherwise. When full photos are enabled, loadOthers may fill them from the display photo
	 * file instead of the thumbnail column.
	 */
	protected byte[]				photo;
	protected TDataType[]			websites;
	/**
	 * Provider data1 text of the event row with data2 3, kept unconverted, unlike the events
	 * array. getDate and setDate parse and format it through AndroidDevice.
	 */
	protected String				birthday;
	protected String				anniversary;
	protected String				nickname;
	protected String				phoneticGivenName;
	protected String				phoneticFamilyName;
	protected String				phoneticMiddleName;
	/**
	 * 1 marks a favorite. getBoolean for field 1315 tests for exactly 1, and updateContact writes
	 * it back only when the engine supports 1315.
	 */
	protected int					starred;
	/**
	 * Length of the last photo given to addBinary. removeValue resets it to 0.
	 */
	protected int					photoSize		= 0;
	/**
	 * Stays -1 unless insertContact, in raw-contacts mode with a full account, looks up the local
	 * account id. getAccountId returns it.
	 */
	protected long					localAccountId	= -1L;

	protected Context				context;
	/**
	 * -1 marks a contact that is not yet stored, and commit inserts it in that case. insertContact
	 * replaces it with what the batch collector's addInsert returns for the raw contact operation.
	 */
	public long						rawContactId;

	protected BContactList			contactList;
	/**
	 * Stays null until the raw contact id is known. refresh and hashCode check it first and do
	 * nothing, or return -1, while it is null.
	 */
	protected Uri					contactUri;
	/**
	 * Built once by the constructor from the matching type arrays. get(type) is true only for
	 * listed codes, so a row of any other type reads false and is neither loaded nor deleted.
	 */
	protected SparseBooleanArray	phoneSet;
	protected SparseBooleanArray	emailSet;
	protected SparseBooleanArray	imSet;
	protected SparseBooleanArray	addressSet;
	protected SparseBooleanArray	websiteSet;
	protected SparseBooleanArray	relationSet;
	protected SparseBooleanArray	eventSet;

	// ============================================================================================
	// CONSTRUCTORS
	// ============================================================================================

	/**
	 * To create the contact
	 * 
	 * @param context
	 *            The context
	 * @param id
	 *            The raw contact's id
	 * @param contactList
	 *            The contact list
	 * @throws PIMException
	 *             If any error occurs
	 */
	public BContact(
					final Context context,
					final long id,
					final BContactList contactList)
		throws PIMException
	{
		super();

		this.context = context;
		this.rawContactId = id;
		this.contactList = contactList;

		// The static load passes -1 here, which leaves contactUri null until load reads the real
		// id from its cursor and builds the uri itself.
		if (this.rawContactId >= 0L)
		{
			this.contactUri = BContact.contactUriOf(this.rawContactId, this.contactList);
		}

		// Each set is sized from its array and marks every listed code true.
		// SparseBooleanArray.get returns false for missing keys, and the load and update filters
		// rely on that default.
		this.phoneSet = new SparseBooleanArray(BContact.phoneTypes.length);
		for (final Integer i : BContact.phoneTypes)
		{
			this.phoneSet.put(i, true);
		}
		this.emailSet = new SparseBooleanArray(BContact.emailTypes.length);
		for (final Integer i : BContact.emailTypes)
		{
			this.emailSet.put(i, true);
		}
		this.imSet = new SparseBooleanArray(BContact.imTypes.length);
		for (final Integer i : BContact.imTypes)
		{
			this.imSet.put(i, true);
		}
		this.addressSet = new SparseBooleanArray(BContact.addressTypes.length);
		for (final Integer i : BContact.addressTypes)
		{
			this.addressSet.put(i, true);
		}
		this.websiteSet = new SparseBooleanArray(BContact.websiteTypes.length);
		for (final Integer i : BContact.websiteTypes)
		{
			this.websiteSet.put(i, true);
		}
		this.relationSet = new SparseBooleanArray(BContact.relationTypes.length);
		for (final Integer i : BContact.relationTypes)
		{
			this.relationSet.put(i, true);
		}
		this.eventSet = new SparseBooleanArray(BContact.eventTypes.length);
		for (final Integer i : BContact.eventTypes)
		{
			this.eventSet.put(i, true);
		}
	}

	/**
	 * Appends the raw contact id as the last path segment of the list's rawContactUri. For
	 * example, id 42 gives that uri followed by /42.
	 */
	private static Uri contactUriOf(
										final long rawContactId,
										final BContactList contactList)
		throws PIMException
	{
		return ContentUris.withAppendedId(contactList.rawContactUri, rawContactId);
	}

	// ============================================================================================
	// PUBLIC METHOD
	// ============================================================================================

	private String getFieldValue(final int field)
	{
		// Serves only the single string fields. Any other id, multi-valued ones included, falls
		// through to null.
		switch (field)
		{
			case 105:
				return this.displayName;
			case 116:
				return this.title;
			case 1410:
				return this.accountServerId;
			case 107:
				return this.nickname;
			case 108:
				return this.note;
			case 122:
				return this.phoneticGivenName;
			case 123:
				return this.phoneticFamilyName;
			case 124:
				return this.phoneticMiddleName;
			default:
				break;
		}

		return null;
	}

	@Override
	public String getString(final int field, final int valueIndex)
	{
		// Multi-valued ids return the value at valueIndex from the matching array, or null when
		// the array is missing or shorter than the index. Website ids and the others here share
		// getTypeArray, so every kind is indexed the same way.
		switch (field)
		{
			case 100:
			case 103:
			case 114:
			case 117:
			case 125:
			case 126:
			case 1100:
				final TDataType[] types = this.getTypeArray(field);
				if (types != null && types.length > valueIndex)
				{
					return types[valueIndex].value;
				}
				return null;
			case 105:
			case 107:
			case 116:
			case 122:
			case 123:
			case 124:
			case 1410:
				return this.getFieldValue(field);
			case 108:
				String note = this.getFieldValue(field);

				// The note is cut at the first HTC marker only on HTC devices, so "call
				// me<HTCData>x" comes back as "call me", while other makers get the stored note
				// unchanged.
				if (DeviceTools.getManufacturer().equalsIgnoreCase("HTC"))
				{
					final int index = note.indexOf("<HTCData>");

					/**
					 * Workaround to remove the metadata HTC phones append to notes.
					 */
					if (index >= 0)
					{
						note = note.substring(0, index);
					}
				}

				return note;
			default:
				break;
		}

		return null;
	}

	private TDataType[] getTypeArray(final int field)
	{
		// Returns the live array, not a copy. Callers that add values replace the whole reference
		// through setTypeArray, and ids without an array give null.
		TDataType[] typeArray = null;

		switch (field)
		{
			case 114: // phones
				typeArray = this.phones;
				break;
			case 103: // emails
				typeArray = this.emails;
				break;
			case 1100: // instant messaging
				typeArray = this.imAccounts;
				break;
			case 100: // postal addresses
				typeArray = this.addresses;
				break;
			case 117: // websites
				typeArray = this.websites;
				break;
			case 125: // relations
				typeArray = this.relations;
				break;
			case 126: // dates
				typeArray = this.events;
				break;
			default:
				break;
		}

		return typeArray;
	}

	/**
	 * Builds the IM data for setString and setStringArray. The mask clears the low 20 bits of
	 * attributes, and the single bit left picks a protocol number. For example, attributes 8388608
	 * | 8 leave 8388608 and give protocol 1. A mix of high bits, or none, gives -1. The table is
	 * the reverse of the protocol part of getImFlags.
	 */
	private BContact$TImData createImData(
											final int attributes,
											final String value)
	{
		final BContact$TImData imData = new BContact$TImData(this, value);

		// Protocol flags live in the upper bits of the attributes
		final int imField = attributes & ~0xfffff;
		switch (imField)
		{
			case Integer.MIN_VALUE:
				imData.protocol = 8;
				break;
			case 1048576:
				imData.protocol = 0;
				break;
			case 2097152:
				imData.protocol = 6;
				break;
			case 4194304:
				imData.protocol = 7;
				break;
			case 8388608:
				imData.protocol = 1;
				break;
			case 67108864:
				imData.protocol = 2;
				break;
			case 268435456:
				imData.protocol = 5;
				break;
			case 536870912:
				imData.protocol = 4;
				break;
			case 1073741824:
				imData.protocol = 3;
				break;
			default:
				imData.protocol = -1;
				break;
		}

		return imData;
	}

	/**
	 * Turns a stored IM row's data2 type and data5 protocol into PIM attributes. The type gives
	 * the low flag and the protocol ORs in one high bit, so type 1 with protocol "1" gives 8 |
	 * 8388608 = 8388616. Protocol "-1" returns 131072 whatever the type, an unlisted number keeps
	 * only the type flag, and Integer.parseInt throws NumberFormatException on text that is not a
	 * number.
	 */
	private static int getImFlags(
									final int type,
									final String protocol)
	{
		int attr = 0;
		switch (type)
		{
			case 0:
				attr = 131072;
				break;
			case 1:
				attr = 8;
				break;
			case 2:
				attr = 512;
				break;
			case 3:
				attr = 32;
				break;
			default:
				break;
		}

		if (protocol != null)
		{
			switch (Integer.parseInt(protocol))
			{
				case -1:
					return 131072;
				case 0:
					return attr | 1048576;
				case 1:
					return attr | 8388608;
				case 2:
					return attr | 67108864;
				case 3:
					return attr | 1073741824;
				case 4:
					return attr | 536870912;
				case 5:
					return attr | 268435456;
				case 6:
					return attr | 2097152;
				case 7:
					return attr | 4194304;
				case 8:
					return attr | Integer.MIN_VALUE;
				default:
					break;
			}
		}

		return attr;
	}

	private void setTypeArray(
								final int field,
								final TDataType valuesCMType[])
	{
		// Stores the array for one of the seven multi-valued ids. Any other id leaves every field
		// unchanged.
		switch (field)
		{
			case 114:
				this.phones = valuesCMType;
				break;
			case 103:
				this.emails = valuesCMType;
				break;
			case 1100:
				this.imAccounts = valuesCMType;
				break;
			case 100:
				this.addresses = valuesCMType;
				break;
			case 117:
				this.websites = valuesCMType;
				break;
			case 125:
				this.relations = valuesCMType;
				break;
			case 126:
				this.events = valuesCMType;
				break;
			default:
				break;
		}
	}

	@Override
	public int getAttributes(
								final int field,
								final int valueIndex)
	{
		switch (field)
		{
			case 100:
			case 103:
			case 114:
			case 117:
			case 125:
			case 126:
				// The stored provider type is turned back into PIM flags, and preferred adds 0x80.
				// For example, a preferred phone of type 2 gives 16 | 0x80 = 144, and an index
				// past the end gives 0.
				final TDataType[] types = this.getTypeArray(field);
				if (types != null && types.length > valueIndex)
				{
					final int flags = BContact.getTypeFlags(field, types[valueIndex].type);
					// 0x80 marks the preferred value
					return types[valueIndex].preferred ? flags | 0x80 : flags;
				}
				return 0;
			// IM attributes also carry the protocol bit, so they come from getImFlags with the
			// protocol string in secondValue rather than from getTypeFlags.
			case 1100:
				final TDataType[] ims = this.getTypeArray(field);
				if (ims != null && ims.length > valueIndex)
				{
					final int flags = BContact.getImFlags(ims[valueIndex].type, ims[valueIndex].secondValue);
					return ims[valueIndex].preferred ? flags | 0x80 : flags;
				}
				return 0;
			case 110:
				// The PNG test needs at least 8 bytes. Shorter non-empty data, or data with any
				// other header, is reported as 1, and no photo gives 0.
				if (this.photo != null && this.photo.length > 0)
				{
					// PNG signature
					if (this.photo.length >= 8 && this.photo[0] == -119 && this.photo[1] == 80 && this.photo[2] == 78
						&& this.photo[3] == 71 && this.photo[4] == 13 && this.photo[5] == 10 && this.photo[6] == 26
						&& this.photo[7] == 10)
					{
						return 2;
					}
					return 1;
				}
				return 0;
			default:
				break;
		}

		return 0;
	}

	@Override
	public int[] getFields()
	{
		// Collects only the ids that hold data, in a fixed order, into a buffer as long as
		// fieldIds. name and organization count once their objects exist, but string fields need a
		// non-empty value.
		int numberOfFields = 0;
		int[] tempFields = new int[BContact.fieldIds.length];

		boolean pimValue = (this.displayName != null && this.displayName.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 105;
			numberOfFields++;
		}

		pimValue = (this.name != null);
		if (pimValue)
		{
			tempFields[numberOfFields] = 106;
			numberOfFields++;
		}

		pimValue = (this.nickname != null && this.nickname.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 107;
			numberOfFields++;
		}

		pimValue = (this.organization != null);
		if (pimValue)
		{
			tempFields[numberOfFields] = 109;
			numberOfFields++;
		}

		pimValue = (this.title != null && this.title.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 116;
			numberOfFields++;
		}

		pimValue = (this.phones != null && this.phones.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 114;
			numberOfFields++;
		}

		pimValue = (this.emails != null && this.emails.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 103;
			numberOfFields++;
		}

		pimValue = (this.imAccounts != null && this.imAccounts.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 1100;
			numberOfFields++;
		}

		pimValue = (this.note != null && this.note.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 108;
			numberOfFields++;
		}

		pimValue = (this.addresses != null && this.addresses.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 100;
			numberOfFields++;
		}

		pimValue = (this.birthday != null && this.birthday.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 101;
			numberOfFields++;
		}

		pimValue = (this.relations != null && this.relations.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 125;
			numberOfFields++;
		}

		pimValue = (this.events != null && this.events.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 126;
			numberOfFields++;
		}

		pimValue = (this.anniversary != null && this.anniversary.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 118;
			numberOfFields++;
		}

		pimValue = (this.websites != null && this.websites.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 117;
			numberOfFields++;
		}

		pimValue = (this.phoneticGivenName != null && this.phoneticGivenName.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 122;
			numberOfFields++;
		}

		pimValue = (this.phoneticFamilyName != null && this.phoneticFamilyName.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 123;
			numberOfFields++;
		}

		pimValue = (this.phoneticMiddleName != null && this.phoneticMiddleName.length() > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 124;
			numberOfFields++;
		}

		pimValue = (this.photo != null && this.photo.length > 0);
		if (pimValue)
		{
			tempFields[numberOfFields] = 110;
			numberOfFields++;
		}

		// Handle favorites
		tempFields[numberOfFields] = 1315;
		numberOfFields++;

		// Handle account match
		tempFields[numberOfFields] = 1410;
		numberOfFields++;

		// At most 21 ids can be appended, against 22 slots, so the buffer is always copied down to
		// the exact count.
		if (numberOfFields < tempFields.length)
		{
			final int[] fields = new int[numberOfFields];
			for (int i = 0; i < fields.length; ++i)
			{
				fields[i] = tempFields[i];
			}
			tempFields = fields;
		}

		return tempFields;
	}

	@Override
	public int countValues(final int field)
	{
		// Gives how many values the getters can serve for an id: array length for multi-valued
		// ids, and 1 or 0 for single ones. Field 1315 always counts 1, and any unknown id counts
		// 0.
		int count = 0;
		switch (field)
		{
			case 114:
				if (this.phones != null && this.phones.length != 0)
				{
					count = this.phones.length;
				}
				break;
			case 103:
				if (this.emails != null && this.emails.length != 0)
				{
					count = this.emails.length;
				}
				break;
			case 1100:
				// For IM, website, relation and event arrays the length is used as is. loadOthers
				// never stores an empty array, but the add methods always append at least one
				// entry.
				if (this.imAccounts != null)
				{
					count = this.imAccounts.length;
				}
				break;
			case 100:
				if (this.addresses != null && this.addresses.length != 0)
				{
					count = this.addresses.length;
				}
				break;
			case 108:
				if (this.note != null && this.note.length() != 0)
				{
					count = 1;
				}
				break;
			case 109:
				if (this.organization != null)
				{
					count = 1;
				}
				break;
			case 105:
				if (this.displayName != null && this.displayName.length() != 0)
				{
					count = 1;
				}
				break;
			case 106:
				if (this.name != null)
				{
					count = 1;
				}
				break;
			case 122:
				if (this.phoneticGivenName != null && this.phoneticGivenName.length() != 0)
				{
					count = 1;
				}
				break;
			case 123:
				if (this.phoneticFamilyName != null && this.phoneticFamilyName.length() != 0)
				{
					count = 1;
				}
				break;
			case 124:
				if (this.phoneticMiddleName != null && this.phoneticMiddleName.length() != 0)
				{
					count = 1;
				}
				break;
			case 116:
				if (this.title != null && this.title.length() != 0)
				{
					count = 1;
				}
				break;
			case 101:
				if (this.birthday != null && this.birthday.length() != 0)
				{
					count = 1;
				}
				break;
			case 107:
				if (this.nickname != null && this.nickname.length() != 0)
				{
					count = 1;
				}
				break;
			case 118:
				if (this.anniversary != null && this.anniversary.length() != 0)
				{
					count = 1;
				}
				break;
			case 117:
				if (this.websites != null)
				{
					count = this.websites.length;
				}
				break;
			case 110:
				if (this.photo != null && this.photo.length != 0)
				{
					count = 1;
				}
				break;
			case 125:
				if (this.relations != null)
				{
					count = this.relations.length;
				}
				break;
			case 126:
				if (this.events != null)
				{
					count = this.events.length;
				}
				break;
			case 1315:
				count = 1;
				break;
			case 1410:
				if (!TextUtils.isEmpty(this.accountServerId))
				{
					count = 1;
				}
				break;
			default:
				break;
		}
		return count;
	}

	@Override
	public String getId()
	{
		// Decimal form of the raw contact id, so a contact that was never stored gives "-1".
		return Long.toString(this.rawContactId);
	}

	@Override
	public int getRawContactVersion()
	{
		// 0 until the static load or load(true) reads it. hashCode uses this value to decide
		// whether to query the provider.
		return this.version;
	}

	/**
	 * Queues a new raw contact and one data row per loaded value between startSet and endSet in
	 * the list's batch collector. Every data row gets its raw_contact_id from a back reference to
	 * the raw contact operation, so no id is needed beforehand.
	 */
	private void insertContact(final IFields dataEngineFields)
		throws PIMException
	{
		final IBatchModeCollector engineClient = this.contactList.getBatchModeCollector();
		// i is the set index that every data row's raw_contact_id back reference points to. The
		// raw contact insert is the first operation queued after startSet.
		final int i = engineClient.startSet();

		final Uri insertDataUri = this.contactList.toSyncAdapterUri(ContactsContract.Data.CONTENT_URI);

		final ContentValues values = new ContentValues(4);

		// sync1 is set to 1 only in native account mode. starred is always written, so a new
		// contact keeps the favorite flag set through setBoolean.
		if (this.contactList.accountController.getMode() == AccountControllerMode.MODE_NATIVE)
		{
			values.put("sync1", Integer.valueOf(1));
		}

		values.put("starred", Integer.valueOf(this.starred));

		ContentProviderOperation operation = null;
		// With a writable account that has both type and name, the row goes to the platform
		// RawContacts table carrying them. Otherwise it goes to the list's rawContactUri without
		// account columns.
		if (this.account != null && this.account.type != null && this.account.name != null)
		{
			values.put("account_type", this.account.type);
			values.put("account_name", this.account.name);
			operation = ContentProviderOperation.newInsert(this.contactList.toSyncAdapterUri(ContactsContract.RawContacts.CONTENT_URI))
				.withValues(values)
				.build();
			// In raw-contacts mode the local id of that account is looked up for getAccountId. The
			// lookup builds a ContactAccount from the same name and type.
			if (this.contactList.rawContactsMode)
			{
				this.localAccountId = AccountTools.getAccountLocalId(new ContactAccount(this.context, this.account.name, this.account.type));
			}
		}
		else
		{
			operation = ContentProviderOperation.newInsert(this.contactList.toSyncAdapterUri(this.contactList.rawContactUri))
				.withValues(values)
				.build();
		}
		// Whatever addInsert returns for the raw contact operation becomes this contact's id,
		// replacing the -1 that sent commit here.
		this.rawContactId = engineClient.addInsert(operation);

		// The phonetic names ride on the name row as data7, data9 and data8. On insert they are
		// written only when a structured name exists.
		if (this.name != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
				.withValueBackReference("raw_contact_id", i)
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data3", this.name.value)
				.withValue("data2", this.name.secondValue)
				.withValue("data5", this.name.thirdValue)
				.withValue("data4", this.name.fourthValue)
				.withValue("data6", this.name.fifthValue)
				.withValue("data7", this.phoneticGivenName)
				.withValue("data9", this.phoneticFamilyName)
				.withValue("data8", this.phoneticMiddleName)
				.build());
		}

		if (this.nickname != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
				.withValueBackReference("raw_contact_id", i)
				.withValue("mimetype", "vnd.android.cursor.item/nickname")
				.withValue("data1", this.nickname)
				.build());
		}

		// One organization row holds company, title and department, and its data2 is always 1.
		// Either a company or a title alone is enough to create it.
		if (this.organization != null || this.title != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
				.withValueBackReference("raw_contact_id", i)
				.withValue("mimetype", "vnd.android.cursor.item/organization")
				.withValue("data1", this.organization != null ? this.organization.value : null)
				.withValue("data4", this.title)
				.withValue("data5", this.organization != null ? this.organization.fifthValue : null)
				.withValue("data2", Integer.valueOf(1))
				.build());
		}

		if (this.note != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
				.withValueBackReference("raw_contact_id", i)
				.withValue("mimetype", "vnd.android.cursor.item/note")
				.withValue("data1", this.note)
				.build());
		}

		if (this.phones != null)
		{
			for (final TDataType phone : this.phones)
			{
				// Each phone goes through isSupportedField with its type flags. For example, a
				// custom type 0 phone maps to 131072 and is dropped unless the list gives a
				// grouping field, and a label is added only when it is non-empty.
				if (this.isSupportedField(dataEngineFields, 114, BContact.getTypeFlags(114, phone.type)))
				{
					final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(insertDataUri)
						.withValueBackReference("raw_contact_id", i)
						.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
						.withValue("data1", phone.value)
						.withValue("data2", phone.type)
						.withValue("is_primary", phone.preferred ? 1 : 0)
						.withValue("is_super_primary", phone.preferred ? 1 : 0);
					if (phone.label != null && phone.label.length() > 0)
					{
						builder.withValue("data3", phone.label);
					}

					engineClient.addInsert(builder.build());
				}
			}
		}

		if (this.emails != null)
		{
			for (final TDataType emailType : this.emails)
			{
				// Emails follow the same rule as phones: engine support per type, custom labels
				// only when present, and is_primary and is_super_primary both taken from
				// preferred.
				if (this.isSupportedField(dataEngineFields, 103, BContact.getTypeFlags(103, emailType.type)))
				{
					final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(insertDataUri)
						.withValueBackReference("raw_contact_id", i)
						.withValue("mimetype", "vnd.android.cursor.item/email_v2")
						.withValue("data1", emailType.value)
						.withValue("data2", emailType.type)
						.withValue("is_primary", emailType.preferred ? 1 : 0)
						.withValue("is_super_primary", emailType.preferred ? 1 : 0);
					if (emailType.label != null && emailType.label.length() > 0)
					{
						b.withValue("data3", emailType.label);
					}
					engineClient.addInsert(b.build());
				}
			}
		}

		if (this.imAccounts != null)
		{
			for (final TDataType im : this.imAccounts)
			{
				// IM support is tested with the combined type and protocol flags. thirdValue goes
				// to data3 and the label to data6.
				if (this.isSupportedField(dataEngineFields, 1100, BContact.getImFlags(im.type, im.secondValue)))
				{
					final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(insertDataUri)
						.withValueBackReference("raw_contact_id", i)
						.withValue("mimetype", "vnd.android.cursor.item/im")
						.withValue("data2", im.type)
						.withValue("data1", im.value)
						.withValue("data5", im.secondValue)
						.withValue("is_primary", im.preferred ? 1 : 0)
						.withValue("is_super_primary", im.preferred ? 1 : 0)
						.withValue("data3", im.thirdValue);

					if (im.label != null && im.label.length() > 0)
					{
						b.withValue("data6", im.label);
					}
					engineClient.addInsert(b.build());
				}
			}
		}

		if (this.addresses != null)
		{
			for (final TDataType postal : this.addresses)
			{
				// Addresses are inserted without the engine support check used for phones, emails
				// and IMs. All seven parts are written, even null ones.
				engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
					.withValueBackReference("raw_contact_id", i)
					.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2")
					.withValue("data2", Integer.valueOf(postal.type))
					.withValue("data5", postal.value)
					.withValue("data6", postal.secondValue)
					.withValue("data4", postal.thirdValue)
					.withValue("data7", postal.fourthValue)
					.withValue("data8", postal.fifthValue)
					.withValue("data9", postal.sixthValue)
					.withValue("data10", postal.seventhValue)
					.withValue("is_primary", Integer.valueOf(postal.preferred ? 1 : 0))
					.withValue("is_super_primary", Integer.valueOf(postal.preferred ? 1 : 0))
					.build());
			}
		}

		if (this.photo != null)
		{
			// Photo bytes go into data15 as given.
			engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
				.withValueBackReference("raw_contact_id", i)
				.withValue("mimetype", "vnd.android.cursor.item/photo")
				.withValue("data15", this.photo)
				.build());
		}

		// Birthday and anniversary are written in their stored string form, with data2 3 and 1
		// respectively. This is the same split loadOthers uses to read them back.
		if (this.birthday != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
				.withValueBackReference("raw_contact_id", i)
				.withValue("mimetype", "vnd.android.cursor.item/contact_event")
				.withValue("data1", this.birthday)
				.withValue("data2", Integer.valueOf(3))
				.build());
		}

		if (this.anniversary != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
				.withValueBackReference("raw_contact_id", i)
				.withValue("mimetype", "vnd.android.cursor.item/contact_event")
				.withValue("data1", this.anniversary)
				.withValue("data2", Integer.valueOf(1))
				.build());
		}

		if (this.relations != null)
		{
			for (final TDataType relationType : this.relations)
			{
				final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(insertDataUri)
					.withValueBackReference("raw_contact_id", i)
					.withValue("mimetype", "vnd.android.cursor.item/relation")
					.withValue("data1", relationType.value)
					.withValue("data2", relationType.type);

				if (relationType.label != null && relationType.label.length() > 0)
				{
					b.withValue("data3", relationType.label);
				}
				engineClient.addInsert(b.build());
			}
		}

		if (this.events != null)
		{
			for (final TDataType dateType : this.events)
			{
				// Generic events are converted back from device form with fromDeviceBirthday
				// before they are stored, which mirrors the conversion applied on load.
				final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(insertDataUri)
					.withValueBackReference("raw_contact_id", i)
					.withValue("mimetype", "vnd.android.cursor.item/contact_event")
					.withValue("data1", AndroidDevice.fromDeviceBirthday(dateType.value))
					.withValue("data2", dateType.type);

				if (dateType.label != null && dateType.label.length() > 0)
				{
					b.withValue("data3", dateType.label);
				}
				engineClient.addInsert(b.build());
			}
		}

		if (this.websites != null)
		{
			for (final TDataType website : this.websites)
			{
				engineClient.addInsert(ContentProviderOperation.newInsert(insertDataUri)
					.withValueBackReference("raw_contact_id", i)
					.withValue("mimetype", "vnd.android.cursor.item/website")
					.withValue("data1", website.value)
					.withValue("data2", Integer.valueOf(website.type))
					.withValue("is_primary", Integer.valueOf(website.preferred ? 1 : 0))
					.withValue("is_super_primary", Integer.valueOf(website.preferred ? 1 : 0))
					.build());
			}
		}

		if (this.contactList.additionalPim != null)
		{
			// The additional PIM handler gets no cursor and the set index i, so any rows it adds
			// can back-reference the new raw contact.
			this.contactList.additionalPim.saveContactData(this, null, i);
		}

		engineClient.endSet();
	}

	/**
	 * Brings the stored data rows of an existing raw contact in line with this object. It walks
	 * every row once, updating, keeping or deleting it, then inserts the values no row covered,
	 * and finally updates the raw contact's own columns, all within one set keyed by the raw
	 * contact id. An unreadable or empty result falls back to insertContact.
	 */
	private void updateContact(
								final IFields dataEngineFields,
								final boolean deleteMissing)
		throws PIMException
	{
		// Per-type counters pair the nth stored row of a type with the nth value of that type
		// here. For example, with two stored type 2 phones and one such value, the first row is
		// compared and the second finds no partner and is deleted.
		final SparseIntArray phone = new SparseIntArray(BContact.phoneTypes.length);
		final SparseIntArray email = new SparseIntArray(BContact.emailTypes.length);
		final SparseIntArray im = new SparseIntArray(BContact.imTypes.length);
		final SparseIntArray website = new SparseIntArray(BContact.websiteTypes.length);
		final SparseIntArray relation = new SparseIntArray(BContact.relationTypes.length);
		final SparseIntArray event = new SparseIntArray(BContact.eventTypes.length);

		// Which of the seven address parts and five name parts the engine supports. Unsupported
		// parts are neither compared nor written, so their stored values survive an update.
		final boolean[] addrParts = dataEngineFields.getSupportedComponents(100);
		final boolean[] nameParts = dataEngineFields.getSupportedComponents(106);

		final Uri dataUri = this.contactList.toSyncAdapterUri(ContactsContract.Data.CONTENT_URI);

		if (CoreConfig.enabled)
		{
			SqlTools.logQuery("SYNC - BContact - ", "update query uri=" + ContactsContract.Data.CONTENT_URI, StackTools.callerLocation());
		}

		final Cursor c = this.context.getContentResolver().query(dataUri, null, "raw_contact_id=?", new String[] {String.valueOf(this.rawContactId)}, null);

		// A null cursor or no rows at all leads to a full insert, which creates a new raw contact
		// and replaces rawContactId.
		if (c == null)
		{
			this.insertContact(dataEngineFields);
			return;
		}

		if (!c.moveToFirst())
		{
			c.close();
			this.insertContact(dataEngineFields);
			return;
		}

		// added collects the values already paired with a stored row; after the scan only values
		// not in it are inserted. addrIds keeps the stored address rows for the reuse and delete
		// passes.
		final ArrayList<TDataType> added = new ArrayList<TDataType>(c.getCount());
		final ArrayList<BContact$TDataId> addrIds = new ArrayList<BContact$TDataId>(4);

		final IBatchModeCollector engineClient = this.contactList.getBatchModeCollector();

		engineClient.startSet(String.valueOf(this.rawContactId));

		// These flags make each single-valued kind act on one row. Where a branch only sets its
		// flag while a value exists, every row of that kind is deleted when the value is null.
		boolean orgDone = false;
		boolean nicknameDone = false;
		boolean noteDone = false;
		boolean nameDone = false;
		boolean photoDone = false;
		boolean birthdayDone = false;
		boolean anniversaryDone = false;
		boolean phoneticGivenDone = false;
		boolean phoneticFamilyDone = false;
		boolean phoneticMiddleDone = false;

		try
		{
			do
			{
				final String mimeType = c.getString(c.getColumnIndex("mimetype"));

				if (!orgDone && "vnd.android.cursor.item/organization".equalsIgnoreCase(mimeType))
				{
					// The first organization row the engine accepts is deleted when both
					// organization and title are null. Otherwise it is rewritten when company,
					// title or department differ. orgDone is set either way, so later organization
					// rows are left alone.
					final long dataId = c.getLong(c.getColumnIndex("_id"));
					final int type = c.getInt(c.getColumnIndex("data2"));

					if (!dataEngineFields.hasAttributes(109) || dataEngineFields.isSupported(109, BContact.getTypeFlags(109, type)))
					{
						if (this.organization == null && this.title == null)
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
						else
						{
							final String orgName = c.getString(c.getColumnIndex("data1"));
							final String orgTitle = c.getString(c.getColumnIndex("data4"));
							final String department = c.getString(c.getColumnIndex("data5"));

							if (!TextUtils.equals(this.organization != null ? this.organization.value : null, orgName)
								|| !TextUtils.equals(this.title, orgTitle)
								|| !TextUtils.equals(this.organization != null ? this.organization.fifthValue : null, department))
							{
								engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
									.withValue("data1", this.organization != null ? this.organization.value : null)
									.withValue("data4", this.title)
									.withValue("data5", this.organization != null ? this.organization.fifthValue : null)
									.withValue("data2", 1)
									.build());
							}
						}

						orgDone = true;
					}
				}
				else if (!nicknameDone && "vnd.android.cursor.item/nickname".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(107, 0))
				{
					// While nickname is null the flag stays false, so every supported nickname row
					// is deleted. Otherwise the first one is rewritten only if its text differs.
					final long dataId = c.getLong(c.getColumnIndex("_id"));
					final int type = c.getInt(c.getColumnIndex("data2"));

					if (!dataEngineFields.hasAttributes(107) || dataEngineFields.isSupported(107, BContact.getTypeFlags(107, type)))
					{
						if (this.nickname != null)
						{
							final String currentNickname = c.getString(c.getColumnIndex("data1"));
							if (currentNickname == null || !currentNickname.equals(this.nickname))
							{
								engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
									.withValue("data1", this.nickname)
									.build());
							}
							nicknameDone = true;
						}
						else
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
					}
				}
				else if (!noteDone && "vnd.android.cursor.item/note".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(108, 0))
				{
					// Notes follow the same pattern as nicknames: a null note deletes every
					// supported note row, and a present note updates the first row only when it
					// differs.
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					if (this.note != null)
					{
						final String noteT = c.getString(c.getColumnIndex("data1"));

						if (noteT == null || !noteT.equals(this.note))
						{
							engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
								.withValue("data1", this.note)
								.build());
						}
						noteDone = true;
					}
					else
					{
						engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
					}
				}
				else if (!nameDone && "vnd.android.cursor.item/name".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					if (this.name != null)
					{
						// Name parts are compared only where nameParts marks support, and a null
						// part matches only a null column. With given-name support alone, a stored
						// "Ann" against "Anne" gives match false, and the update writes data2
						// only.
						final String family = c.getString(c.getColumnIndex("data3"));
						final String given = c.getString(c.getColumnIndex("data2"));
						final String middle = c.getString(c.getColumnIndex("data5"));
						final String prefix = c.getString(c.getColumnIndex("data4"));
						final String suffix = c.getString(c.getColumnIndex("data6"));

						// Only the components supported by the engine are compared
						boolean match = !nameParts[0] || (this.name.value == null && family == null) || (family != null && family.equals(this.name.value));
						if (match && nameParts[1])
						{
							match = (this.name.secondValue == null && given == null) || (given != null && given.equals(this.name.secondValue));
						}
						if (match && nameParts[2])
						{
							match = (this.name.thirdValue == null && middle == null) || (middle != null && middle.equals(this.name.thirdValue));
						}
						if (match && nameParts[3])
						{
							match = (this.name.fourthValue == null && prefix == null) || (prefix != null && prefix.equals(this.name.fourthValue));
						}
						if (match && nameParts[4])
						{
							match = (this.name.fifthValue == null && suffix == null) || (suffix != null && suffix.equals(this.name.fifthValue));
						}

						if (!match)
						{
							final ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)));
							if (nameParts[0])
							{
								b.withValue("data3", this.name.value);
							}
							if (nameParts[1])
							{
								b.withValue("data2", this.name.secondValue);
							}
							if (nameParts[2])
							{
								b.withValue("data5", this.name.thirdValue);
							}
							if (nameParts[3])
							{
								b.withValue("data4", this.name.fourthValue);
							}
							if (nameParts[4])
							{
								b.withValue("data6", this.name.fifthValue);
							}
							engineClient.addUpdate(b.build());
						}

						nameDone = true;
					}
					else
					{
						engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
					}

					// Phonetic names are checked on the first name row seen. A difference, or a
					// null stored column, queues a one-column update of that row.
					if (!phoneticGivenDone && dataEngineFields.isSupported(122, 0))
					{
						final String phoneticGiven = c.getString(c.getColumnIndex("data7"));
						if (phoneticGiven == null || !phoneticGiven.equals(this.phoneticGivenName))
						{
							engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
								.withValue("data7", this.phoneticGivenName)
								.build());
						}

						phoneticGivenDone = true;
					}
					if (!phoneticFamilyDone && dataEngineFields.isSupported(123, 0))
					{
						final String phoneticFamily = c.getString(c.getColumnIndex("data9"));
						if (phoneticFamily == null || !phoneticFamily.equals(this.phoneticFamilyName))
						{
							engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
								.withValue("data9", this.phoneticFamilyName)
								.build());
						}

						phoneticFamilyDone = true;
					}
					if (!phoneticMiddleDone && dataEngineFields.isSupported(124, 0))
					{
						final String phoneticMiddle = c.getString(c.getColumnIndex("data8"));
						if (phoneticMiddle == null || !phoneticMiddle.equals(this.phoneticMiddleName))
						{
							engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
								.withValue("data8", this.phoneticMiddleName)
								.build());
						}

						phoneticMiddleDone = true;
					}
				}
				else if (!photoDone && "vnd.android.cursor.item/photo".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(110, 0))
				{
					// A present photo always overwrites the first supported photo row, without
					// comparing bytes. A null photo deletes the row only when deleteMissing is
					// false.
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					if (this.photo != null)
					{
						engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
							.withValue("data15", this.photo)
							.build());

						photoDone = true;
					}
					else if (!deleteMissing)
					{
						engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
					}
				}
				else if ("vnd.android.cursor.item/contact_event".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					// Event rows split three ways. data2 3 is the birthday and 1 the anniversary,
					// each handled once if the engine supports it, and any other row is paired by
					// type and occurrence with the events array.
					if (!birthdayDone && c.getInt(c.getColumnIndex("data2")) == 3 && dataEngineFields.isSupported(101, 0))
					{
						if (this.birthday != null)
						{
							final String date = c.getString(c.getColumnIndex("data1"));
							if (date == null || !date.equalsIgnoreCase(this.birthday))
							{
								engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
									.withValue("data1", this.birthday)
									.build());
							}
						}
						else
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}

						birthdayDone = true;
					}
					else if (!anniversaryDone && c.getInt(c.getColumnIndex("data2")) == 1 && dataEngineFields.isSupported(118, 0))
					{
						if (this.anniversary != null)
						{
							final String date = c.getString(c.getColumnIndex("data1"));
							if (date == null || !date.equalsIgnoreCase(this.anniversary))
							{
								engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
									.withValue("data1", this.anniversary)
									.build());
							}
						}
						else
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}

						anniversaryDone = true;
					}
					else
					{
						final String valueType = c.getString(c.getColumnIndex("data2"));
						// An empty data2 counts as type 2, the same default loadOthers uses for
						// events, so the counters line up with the loaded array.
						final int type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 2;

						if (this.events != null && this.events.length > 0)
						{
							final int occurrence = event.get(type);
							event.put(type, occurrence + 1);

							final TDataType typeArray = this.getEventType(type, occurrence);

							if (typeArray != null)
							{
								// A paired value goes into added so it is not inserted again. The
								// stored date is converted with toDeviceBirthday first, because
								// the events array holds values in that form.
								added.add(typeArray);
								final String date = c.getString(c.getColumnIndex("data1"));
								final String label = c.getString(c.getColumnIndex("data3"));
								final String dateP = AndroidDevice.toDeviceBirthday(date);
								final boolean match = dateP != null && dateP.equalsIgnoreCase(typeArray.value)
									&& ((label == null && typeArray.label == null) || (label != null && label.equalsIgnoreCase(typeArray.label)));

								if (!match)
								{
									final ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
										.withValue("data1", AndroidDevice.fromDeviceBirthday(typeArray.value));
									if (typeArray.label != null && typeArray.label.length() > 0)
									{
										b.withValue("data3", typeArray.label);
									}
									engineClient.addUpdate(b.build());
								}
							}
							else if (this.eventSet.get(type) && dataEngineFields.isSupported(126, BContact.getTypeFlags(126, type)))
							{
								engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
							}
						}
						else if (this.eventSet.get(type) && dataEngineFields.isSupported(126, BContact.getTypeFlags(126, type)))
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
					}
				}
				else if ("vnd.android.cursor.item/relation".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					final String valueType = c.getString(c.getColumnIndex("data2"));
					// An empty data2 counts as relation type 1, the default used on load. Pairing
					// and deletion follow the same occurrence rules as events.
					final int type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 1;

					if (this.relations != null && this.relations.length > 0)
					{
						final int occurrence = relation.get(type);
						relation.put(type, occurrence + 1);

						final TDataType typeArray = this.getRelationType(type, occurrence);

						if (typeArray != null)
						{
							added.add(typeArray);
							final String relationName = c.getString(c.getColumnIndex("data1"));
							final String label = c.getString(c.getColumnIndex("data3"));
							final boolean match = relationName != null && relationName.equalsIgnoreCase(typeArray.value)
								&& ((label == null && typeArray.label == null) || (label != null && label.equalsIgnoreCase(typeArray.label)));

							if (!match)
							{
								final ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
									.withValue("data1", typeArray.value);
								if (typeArray.label != null && typeArray.label.length() > 0)
								{
									b.withValue("data3", typeArray.label);
								}
								engineClient.addUpdate(b.build());
							}
						}
						else if (this.relationSet.get(type) && dataEngineFields.isSupported(125, BContact.getTypeFlags(125, type)))
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
					}
					else if (this.relationSet.get(type) && dataEngineFields.isSupported(125, BContact.getTypeFlags(125, type)))
					{
						engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
					}
				}
				else if ("vnd.android.cursor.item/website".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					final String valueType = c.getString(c.getColumnIndex("data2"));
					// An empty data2 counts as website type 7. Unlike relations and events, the
					// comparison here also includes the preferred flag, and the label is not
					// compared.
					final int type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 7;

					if (this.websites != null && this.websites.length > 0)
					{
						final int occurrence = website.get(type);
						website.put(type, occurrence + 1);

						final TDataType typeArray = this.getWebsiteType(type, occurrence);

						if (typeArray != null)
						{
							added.add(typeArray);
							final String url = c.getString(c.getColumnIndex("data1"));
							final boolean preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
							if (url == null || !url.equalsIgnoreCase(typeArray.value) || preferred != typeArray.preferred)
							{
								engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
									.withValue("data1", typeArray.value)
									.withValue("is_primary", typeArray.preferred ? 1 : 0)
									.withValue("is_super_primary", typeArray.preferred ? 1 : 0)
									.build());
							}
						}
						else if (this.websiteSet.get(type) && dataEngineFields.isSupported(117, BContact.getTypeFlags(117, type)))
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
					}
					else if (this.websiteSet.get(type) && dataEngineFields.isSupported(117, BContact.getTypeFlags(117, type)))
					{
						engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
					}
				}
				else if ("vnd.android.cursor.item/phone_v2".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					final String valueType = c.getString(c.getColumnIndex("data2"));
					// An empty data2 counts as mobile (2) only when manageEmptyPhoneType is set.
					// loadOthers applies the same rule.
					final int type = (valueType == null || valueType.length() == 0) && this.contactList.manageEmptyPhoneType ? 2 : c.getInt(c.getColumnIndex("data2"));

					// Phone rows of a type the engine rejects are skipped entirely: they are not
					// counted, not paired and not deleted.
					if (this.isSupportedField(dataEngineFields, 114, BContact.getTypeFlags(114, type)))
					{
						if (this.phones != null && this.phones.length > 0)
						{
							final int occurrence = phone.get(type);
							phone.put(type, occurrence + 1);

							final TDataType typeArray = this.getPhoneType(type, occurrence);

							if (typeArray != null)
							{
								added.add(typeArray);
								final String number = c.getString(c.getColumnIndex("data1"));
								final boolean preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
								final String label = c.getString(c.getColumnIndex("data3"));
								// A stored phone matches only when the number, the preferred flag
								// and the label all agree, comparing case-insensitively. A null
								// stored number never matches, so it is always rewritten.
								final boolean match = number != null && number.equalsIgnoreCase(typeArray.value) && preferred == typeArray.preferred
									&& ((label == null && typeArray.label == null) || (label != null && label.equalsIgnoreCase(typeArray.label)));

								if (!match)
								{
									final ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
										.withValue("data1", typeArray.value)
										.withValue("is_primary", typeArray.preferred ? 1 : 0)
										.withValue("is_super_primary", typeArray.preferred ? 1 : 0);
									if (typeArray.label != null && typeArray.label.length() > 0)
									{
										b.withValue("data3", typeArray.label);
									}
									engineClient.addUpdate(b.build());
								}
							}
							else if (this.phoneSet.get(type))
							{
								engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
							}
						}
						else if (this.phoneSet.get(type))
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
					}
				}
				else if ("vnd.android.cursor.item/email_v2".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));

					final String valueType = c.getString(c.getColumnIndex("data2"));
					// An empty data2 counts as email type 3, as on load. As with phones,
					// unsupported types are left untouched.
					final int type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 3;

					if (this.isSupportedField(dataEngineFields, 103, BContact.getTypeFlags(103, type)))
					{
						if (this.emails != null && this.emails.length > 0)
						{
							final int occurrence = email.get(type);
							email.put(type, occurrence + 1);

							final TDataType typeArray = this.getEmailType(type, occurrence);

							if (typeArray != null)
							{
								added.add(typeArray);
								final String address = c.getString(c.getColumnIndex("data1"));
								final String label = c.getString(c.getColumnIndex("data3"));
								final boolean preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
								final boolean match = address != null && address.equalsIgnoreCase(typeArray.value) && preferred == typeArray.preferred
									&& ((label == null && typeArray.label == null) || (label != null && label.equalsIgnoreCase(typeArray.label)));

								if (!match)
								{
									final ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
										.withValue("data1", typeArray.value)
										.withValue("is_primary", typeArray.preferred ? 1 : 0)
										.withValue("is_super_primary", typeArray.preferred ? 1 : 0);
									if (typeArray.label != null && typeArray.label.length() > 0)
									{
										b.withValue("data3", typeArray.label);
									}
									engineClient.addUpdate(b.build());
								}
							}
							else if (this.emailSet.get(type))
							{
								engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
							}
						}
						else if (this.emailSet.get(type))
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
					}
				}
				else if ("vnd.android.cursor.item/im".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));
					final int type = c.getInt(c.getColumnIndex("data2"));
					final String protocol = c.getString(c.getColumnIndex("data5"));

					if (this.imAccounts != null && this.imAccounts.length > 0)
					{
						// IM rows are counted per combined flag value, so the same type under two
						// protocols gets separate counters. getImType then matches both the type
						// and the protocol string.
						final int flags = BContact.getImFlags(type, protocol);

						final int occurrence = im.get(flags);
						im.put(flags, occurrence + 1);

						final TDataType typeArray = this.getImType(type, protocol, occurrence);

						if (typeArray != null)
						{
							added.add(typeArray);
							final String address = c.getString(c.getColumnIndex("data1"));
							final String customProtocol = c.getString(c.getColumnIndex("data6"));
							final boolean preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
							// A match needs the address, the protocol and the custom protocol to
							// agree, plus the preferred flag. A stored row with a null protocol is
							// therefore always rewritten.
							final boolean match = address != null && address.equalsIgnoreCase(typeArray.value)
								&& protocol != null && protocol.equals(typeArray.secondValue)
								&& ((customProtocol != null && customProtocol.equals(typeArray.thirdValue)) || (customProtocol == null && typeArray.thirdValue == null))
								&& preferred == typeArray.preferred;

							if (!match)
							{
								final ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
									.withValue("data1", typeArray.value)
									.withValue("data5", typeArray.secondValue)
									.withValue("is_primary", typeArray.preferred ? 1 : 0)
									.withValue("is_super_primary", typeArray.preferred ? 1 : 0)
									.withValue("data3", typeArray.thirdValue);
								if (typeArray.label != null && typeArray.label.length() > 0)
								{
									b.withValue("data6", typeArray.label);
								}
								engineClient.addUpdate(b.build());
							}
						}
						else if (this.imSet.get(type) && dataEngineFields.isSupported(1100, BContact.getImFlags(type, protocol)))
						{
							engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
						}
					}
					else if (this.imSet.get(type) && dataEngineFields.isSupported(1100, BContact.getImFlags(type, protocol)))
					{
						engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
					}
				}
				else if ("vnd.android.cursor.item/postal-address_v2".equalsIgnoreCase(mimeType))
				{
					final long dataId = c.getLong(c.getColumnIndex("_id"));
					final int type = c.getInt(c.getColumnIndex("data2"));

					// Address rows are not paired by occurrence. Each row takes the first
					// unmatched value of the same type whose supported parts all equal its own,
					// and that value is marked matched.
					if (this.addresses != null && this.addresses.length > 0)
					{
						final String poBox = c.getString(c.getColumnIndex("data5"));
						final String neighborhood = c.getString(c.getColumnIndex("data6"));
						final String street = c.getString(c.getColumnIndex("data4"));
						final String city = c.getString(c.getColumnIndex("data7"));
						final String region = c.getString(c.getColumnIndex("data8"));
						final String postcode = c.getString(c.getColumnIndex("data9"));
						final String country = c.getString(c.getColumnIndex("data10"));

						// Look for an unmatched address of the same type with identical supported parts
						boolean matched = false;
						for (final TDataType address : this.addresses)
						{
							if (!address.matched && address.type == type
								&& (!addrParts[0] || (address.value == null && poBox == null) || (poBox != null && poBox.equals(address.value)))
								&& (!addrParts[1] || (address.secondValue == null && neighborhood == null) || (neighborhood != null && neighborhood.equals(address.secondValue)))
								&& (!addrParts[2] || (address.thirdValue == null && street == null) || (street != null && street.equals(address.thirdValue)))
								&& (!addrParts[3] || (address.fourthValue == null && city == null) || (city != null && city.equals(address.fourthValue)))
								&& (!addrParts[4] || (address.fifthValue == null && region == null) || (region != null && region.equals(address.fifthValue)))
								&& (!addrParts[5] || (address.sixthValue == null && postcode == null) || (postcode != null && postcode.equals(address.sixthValue)))
								&& (!addrParts[6] || (address.seventhValue == null && country == null) || (country != null && country.equals(address.seventhValue))))
							{
								address.matched = true;
								matched = true;
								break;
							}
						}
						// The row is kept in addrIds together with its match result, for the reuse
						// and cleanup passes after the scan.
						addrIds.add(new BContact$TDataId(this, dataId, type, matched));
					}
					else if (this.addressSet.get(type) && dataEngineFields.isSupported(100, BContact.getTypeFlags(100, type)))
					{
						// With no addresses here, a managed and supported address row is deleted
						// at once, and it is recorded so the later passes neither reuse nor delete
						// it again.
						addrIds.add(new BContact$TDataId(this, dataId, type, true));
						engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).build());
					}
				}
			}
			while (c.moveToNext());

			if (this.contactList.additionalPim != null)
			{
				// The handler receives the cursor after the loop, positioned past the last row,
				// and -1 as set index because the raw contact already exists.
				this.contactList.additionalPim.saveContactData(this, c, -1);
			}
		}
		finally
		{
			c.close();
		}

		// After the scan, kinds whose flag is still false are inserted with the real raw contact
		// id rather than a back reference.
		if (!nameDone && this.name != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data3", this.name.value)
				.withValue("data2", this.name.secondValue)
				.withValue("data5", this.name.thirdValue)
				.withValue("data4", this.name.fourthValue)
				.withValue("data6", this.name.fifthValue)
				.build());
		}

		// A phonetic name with no name row to carry it gets its own name row holding only that
		// column.
		if (!phoneticGivenDone && this.phoneticGivenName != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data7", this.phoneticGivenName)
				.build());
		}
		if (!phoneticFamilyDone && this.phoneticFamilyName != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data9", this.phoneticFamilyName)
				.build());
		}
		if (!phoneticMiddleDone && this.phoneticMiddleName != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data8", this.phoneticMiddleName)
				.build());
		}

		if (!nicknameDone && this.nickname != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/nickname")
				.withValue("data1", this.nickname)
				.build());
		}

		// An organization with no stored row accepted during the scan is inserted as a new row
		// with data2 1.
		if (!orgDone && (this.organization != null || this.title != null))
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", this.rawContactId)
				.withValue("mimetype", "vnd.android.cursor.item/organization")
				.withValue("data1", this.organization != null ? this.organization.value : null)
				.withValue("data4", this.title)
				.withValue("data5", this.organization != null ? this.organization.fifthValue : null)
				.withValue("data2", Integer.valueOf(1))
				.build());
		}

		if (!noteDone && this.note != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/note")
				.withValue("data1", this.note)
				.build());
		}

		// photoDone stays false when no supported photo row existed, so a present photo is
		// inserted here.
		if (!photoDone && this.photo != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/photo")
				.withValue("data15", this.photo)
				.build());
		}

		if (!birthdayDone && this.birthday != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/contact_event")
				.withValue("data1", this.birthday)
				.withValue("data2", Integer.valueOf(3))
				.build());
		}

		if (!anniversaryDone && this.anniversary != null)
		{
			engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
				.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
				.withValue("mimetype", "vnd.android.cursor.item/contact_event")
				.withValue("data1", this.anniversary)
				.withValue("data2", Integer.valueOf(1))
				.build());
		}

		// Phones not paired during the scan are inserted if they have a number and pass the same
		// support check as on insert.
		if (this.phones != null)
		{
			for (int i = 0; i < this.phones.length; i++)
			{
				if (!added.contains(this.phones[i]) &&
					this.phones[i].value != null &&
					this.isSupportedField(dataEngineFields, 114, BContact.getTypeFlags(114, this.phones[i].type)))
				{
					final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(dataUri)
						.withValue("raw_contact_id", this.rawContactId)
						.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
						.withValue("data1", this.phones[i].value)
						.withValue("data2", this.phones[i].type)
						.withValue("is_primary", this.phones[i].preferred ? 1 : 0)
						.withValue("is_super_primary", this.phones[i].preferred ? 1 : 0);
					if (this.phones[i].label != null && this.phones[i].label.length() > 0)
					{
						b.withValue("data3", this.phones[i].label);
					}
					engineClient.addInsert(b.build());
				}
			}
		}

		if (this.emails != null)
		{
			for (int i = 0; i < this.emails.length; i++)
			{
				if (!added.contains(this.emails[i]) &&
					this.emails[i].value != null &&
					this.isSupportedField(dataEngineFields, 103, BContact.getTypeFlags(103, this.emails[i].type)))
				{
					final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(dataUri)
						.withValue("raw_contact_id", this.rawContactId)
						.withValue("mimetype", "vnd.android.cursor.item/email_v2")
						.withValue("data1", this.emails[i].value)
						.withValue("data2", this.emails[i].type)
						.withValue("is_primary", this.emails[i].preferred ? 1 : 0)
						.withValue("is_super_primary", this.emails[i].preferred ? 1 : 0);
					if (this.emails[i].label != null && this.emails[i].label.length() > 0)
					{
						b.withValue("data3", this.emails[i].label);
					}
					engineClient.addInsert(b.build());
				}
			}
		}

		if (this.imAccounts != null)
		{
			for (int i = 0; i < this.imAccounts.length; i++)
			{
				// Unpaired IMs need both an address and a protocol to be inserted. Unlike phones
				// and emails, this pass makes no engine support check.
				if (!added.contains(this.imAccounts[i]) && this.imAccounts[i].value != null && this.imAccounts[i].secondValue != null)
				{
					engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
						.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
						.withValue("mimetype", "vnd.android.cursor.item/im")
						.withValue("data2", Integer.valueOf(this.imAccounts[i].type))
						.withValue("data1", this.imAccounts[i].value)
						.withValue("data5", this.imAccounts[i].secondValue)
						.withValue("is_primary", Integer.valueOf(this.imAccounts[i].preferred ? 1 : 0))
						.withValue("is_super_primary", Integer.valueOf(this.imAccounts[i].preferred ? 1 : 0))
						.withValue("data6", this.imAccounts[i].thirdValue)
						.build());
				}
			}
		}

		if (this.addresses != null)
		{
			for (int i = 0; i < this.addresses.length; i++)
			{
				// An unmatched address first reuses a stored row of the same type that no value
				// claimed, overwriting only the supported parts. For example, one stored home row
				// and one changed home value give an update of that row, not a delete and an
				// insert.
				if (!this.addresses[i].matched)
				{
					final BContact$TDataId addr = BContact.findDataId(addrIds, this.addresses[i].type);
					if (addr != null)
					{
						// Update an existing address of the same type
						final ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, addr.dataId)));
						if (addrParts[0])
						{
							b.withValue("data5", this.addresses[i].value);
						}
						if (addrParts[1])
						{
							b.withValue("data6", this.addresses[i].secondValue);
						}
						if (addrParts[2])
						{
							b.withValue("data4", this.addresses[i].thirdValue);
						}
						if (addrParts[3])
						{
							b.withValue("data7", this.addresses[i].fourthValue);
						}
						if (addrParts[4])
						{
							b.withValue("data8", this.addresses[i].fifthValue);
						}
						if (addrParts[5])
						{
							b.withValue("data9", this.addresses[i].sixthValue);
						}
						if (addrParts[6])
						{
							b.withValue("data10", this.addresses[i].seventhValue);
						}
						b.withValue("is_primary", this.addresses[i].preferred ? 1 : 0);
						b.withValue("is_super_primary", this.addresses[i].preferred ? 1 : 0);
						engineClient.addUpdate(b.build());
						// Marking the row used stops findDataId from handing it to another value
						// and keeps it out of the delete pass below.
						addr.used = true;
					}
					else if ((addrParts[0] && this.addresses[i].value != null)
						|| (addrParts[1] && this.addresses[i].secondValue != null)
						|| (addrParts[2] && this.addresses[i].thirdValue != null)
						|| (addrParts[3] && this.addresses[i].fourthValue != null)
						|| (addrParts[4] && this.addresses[i].fifthValue != null)
						|| (addrParts[5] && this.addresses[i].sixthValue != null)
						|| (addrParts[6] && this.addresses[i].seventhValue != null))
					{
						// Add a new address
						engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
							.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
							.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2")
							.withValue("data2", Integer.valueOf(this.addresses[i].type))
							.withValue("data5", this.addresses[i].value)
							.withValue("data6", this.addresses[i].secondValue)
							.withValue("data4", this.addresses[i].thirdValue)
							.withValue("data7", this.addresses[i].fourthValue)
							.withValue("data8", this.addresses[i].fifthValue)
							.withValue("data9", this.addresses[i].sixthValue)
							.withValue("data10", this.addresses[i].seventhValue)
							.withValue("is_primary", Integer.valueOf(this.addresses[i].preferred ? 1 : 0))
							.withValue("is_super_primary", Integer.valueOf(this.addresses[i].preferred ? 1 : 0))
							.build());
					}
				}
			}
		}

		// Stored rows that were neither matched nor reused are deleted when their type is managed
		// and supported.
		for (final BContact$TDataId addr : addrIds)
		{
			if (!addr.used && this.addressSet.get(addr.type) && dataEngineFields.isSupported(100, BContact.getTypeFlags(100, addr.type)))
			{
				engineClient.addDelete(ContentProviderOperation.newDelete(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, addr.dataId))).build());
			}
		}

		if (this.websites != null)
		{
			for (int i = 0; i < this.websites.length; i++)
			{
				// Websites and relations not paired during the scan are inserted when they have a
				// value. Relations also write a non-empty label.
				if (!added.contains(this.websites[i]) && this.websites[i].value != null)
				{
					engineClient.addInsert(ContentProviderOperation.newInsert(dataUri)
						.withValue("raw_contact_id", Long.valueOf(this.rawContactId))
						.withValue("mimetype", "vnd.android.cursor.item/website")
						.withValue("data1", this.websites[i].value)
						.withValue("data2", Integer.valueOf(this.websites[i].type))
						.withValue("is_primary", Integer.valueOf(this.websites[i].preferred ? 1 : 0))
						.withValue("is_super_primary", Integer.valueOf(this.websites[i].preferred ? 1 : 0))
						.build());
				}
			}
		}

		if (this.relations != null)
		{
			for (int i = 0; i < this.relations.length; i++)
			{
				if (!added.contains(this.relations[i]) && this.relations[i].value != null)
				{
					final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(dataUri)
						.withValue("raw_contact_id", this.rawContactId)
						.withValue("mimetype", "vnd.android.cursor.item/relation")
						.withValue("data1", this.relations[i].value)
						.withValue("data2", this.relations[i].type);
					if (this.relations[i].label != null && this.relations[i].label.length() > 0)
					{
						b.withValue("data3", this.relations[i].label);
					}
					engineClient.addInsert(b.build());
				}
			}
		}

		if (this.events != null)
		{
			for (int i = 0; i < this.events.length; i++)
			{
				// Unpaired events are converted back with fromDeviceBirthday before insert, as
				// insertContact does.
				if (!added.contains(this.events[i]) && this.events[i].value != null)
				{
					final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(dataUri)
						.withValue("raw_contact_id", this.rawContactId)
						.withValue("mimetype", "vnd.android.cursor.item/contact_event")
						.withValue("data1", AndroidDevice.fromDeviceBirthday(this.events[i].value))
						.withValue("data2", this.events[i].type);
					if (this.events[i].label != null && this.events[i].label.length() > 0)
					{
						b.withValue("data3", this.events[i].label);
					}
					engineClient.addInsert(b.build());
				}
			}
		}

		// sync1 is written in native mode and starred only when the engine supports 1315. The raw
		// contact update is queued only if at least one of them was set.
		final ContentValues values = new ContentValues(2);

		if (this.contactList.accountController.getMode() == AccountControllerMode.MODE_NATIVE)
		{
			values.put("sync1", Integer.valueOf(1));
		}

		if (dataEngineFields.isSupported(1315, 0))
		{
			values.put("starred", Integer.valueOf(this.starred));
		}

		if (values.size() > 0)
		{
			engineClient.addUpdate(ContentProviderOperation.newUpdate(this.contactList.toSyncAdapterUri(ContentUris.withAppendedId(this.contactList.rawContactUri, this.rawContactId)))
				.withValues(values)
				.build());
		}
		engineClient.endSet();
	}

	/**
	 * Returns the first non-null, unused entry of the given type, or null. The caller then sets
	 * used, so each stored row is reused at most once.
	 */
	private static BContact$TDataId findDataId(
												final ArrayList<BContact$TDataId> addrIds,
												final int type)
	{
		if (addrIds.isEmpty())
		{
			return null;
		}

		for (int i = 0; i < addrIds.size(); i++)
		{
			final BContact$TDataId addr = addrIds.get(i);
			if (addr != null && !addr.used && addr.type == type)
			{
				return addr;
			}
		}

		return null;
	}

	/**
	 * Load a contact item
	 * 
	 * @param context
	 * @param contactList
	 * @param c
	 *            The cursor
	 * @param dataEngineFields
	 *            The fields
	 * @return the contact item
	 * @throws PIMException
	 */
	public static BContact load(
								final Context context,
								final BContactList contactList,
								final Cursor c,
								final IFields dataEngineFields)
		throws PIMException
	{
		// Id -1 leaves contactUri null, so whenever a cursor is given its row supplies the real
		// id.
		final BContact contact = new BContact(context, -1L, contactList);

		if (c != null && contact.contactUri == null)
		{
			// The cursor is read by position: 0 is the id, 1 starred, 2 version, 3 account name
			// and 4 account type, the same order contactColumns starts with.
			contact.rawContactId = c.getLong(0);
			contact.starred = c.getInt(1);
			contact.version = c.getInt(2);
			if (contact.contactList.rawContactsMode)
			{
				final String accountId = contact.contactList.getServerAccountId(c.getString(3), c.getString(4));
				contact.accountServerId = accountId;
				// In raw-contacts mode, a row whose account maps to no server id is rejected with
				// code 12 before any data rows are read.
				if (accountId == null)
				{
					throw new PIMException("Contact has unknown sync account server ID", 12);
				}
			}

			contact.contactUri = BContact.contactUriOf(contact.rawContactId, contact.contactList);
		}
		// Data rows are read even when no cursor was given. In that case the query runs for id -1.
		contact.loadOthers(dataEngineFields);

		return contact;
	}

	/**
	 * Asks the engine whether a field with these type flags is supported. For the custom flag
	 * 131072 on emails, phones, relations and events, the contact list must also provide a
	 * grouping field, so a custom-label phone is dropped when getGroupingField returns -1.
	 */
	private boolean isSupportedField(
										final IFields dataEngineFields,
										final int field,
										final int type)
	{
		final boolean supported = dataEngineFields.isSupported(field, type);

		// Custom types of grouped fields need a grouping field on the engine side
		if (supported && type == 131072
			&& (field == 103 || field == 114 || field == 125 || field == 126))
		{
			return this.contactList.getGroupingField(field, dataEngineFields) != -1;
		}

		return supported;
	}

	/** Loads the data rows of the fields the engine supports. */
	final void loadFields(final IFields dataEngineFields)
		throws PIMException
	{
		loadOthers(dataEngineFields);
	}

	/** Loads the raw contact's own columns (starred and, when asked, its version). */
	final void load(final boolean withVersion)
	{
		// Nothing is read for a contact that is not yet stored. This query uses the platform
		// RawContacts table, not the list's rawContactUri.
		if (this.rawContactId < 0L)
		{
			return;
		}
		final Cursor c = this.context.getContentResolver().query(
			ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, this.rawContactId),
			new String[] { ContactsContract.RawContacts.STARRED, ContactsContract.RawContacts.VERSION }, null, null, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
				{
					this.starred = c.getInt(0);
					if (withVersion)
					{
						this.version = c.getInt(1);
					}
				}
			}
			finally
			{
				c.close();
			}
		}
	}

	/**
	 * Reads every data row of the raw contact through the sync-adapter Data uri and fills this
	 * object. For each kind it keeps only rows the engine and the type sets accept. Single-valued
	 * fields keep the first row seen and arrays keep row order. Afterwards, a contact with no name
	 * part and no other data is rejected.
	 */
	private void loadOthers(final IFields dataEngineFields)
		throws PIMException
	{
		if (CoreConfig.enabled)
		{
			SqlTools.logQuery("SYNC - BContact - ", "loadOthers query uri=" + ContactsContract.Data.CONTENT_URI, StackTools.callerLocation());
		}
		// The projection includes data14 for the display photo file id and data15 for the
		// thumbnail bytes. Both are needed by the photo branch.
		final Cursor c = this.context.getContentResolver().query(this.contactList.toSyncAdapterUri(ContactsContract.Data.CONTENT_URI),
			new String[] {
				"starred",
				"mimetype",
				"is_primary",
				"data1",
				"data2",
				"data3",
				"data4",
				"data5",
				"data6",
				"data7",
				"data8",
				"data9",
				"data10",
				"data14",
				"data15",
				"data_version"},
			"raw_contact_id=?",
			new String[] {String.valueOf(this.rawContactId)},
			null);

		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
				{
					// starred is taken from the first data row, so it is refreshed on every load
					// that finds rows.
					this.starred = c.getInt(c.getColumnIndex("starred"));

					// The lists are created only when a row of their kind appears. Each is sized
					// to the full row count, which is an upper bound.
					ArrayList<TDataType> phoneList = null;
					ArrayList<TDataType> emailList = null;
					ArrayList<TDataType> imList = null;
					ArrayList<TDataType> addressList = null;
					ArrayList<TDataType> websiteList = null;
					ArrayList<TDataType> relationList = null;
					ArrayList<TDataType> dateList = null;
					do
					{
						final String mimeType = c.getString(c.getColumnIndex("mimetype"));

						if ("vnd.android.cursor.item/name".equalsIgnoreCase(mimeType))
						{
							// Only the first name row fills the name parts and the display name.
							// The phonetic names are read separately, and each only when the
							// engine supports it.
							if (this.name == null)
							{
								this.name = new TDataType();
								this.name.value = c.getString(c.getColumnIndex("data3"));
								this.name.secondValue = c.getString(c.getColumnIndex("data2"));
								this.name.thirdValue = c.getString(c.getColumnIndex("data5"));
								this.name.fourthValue = c.getString(c.getColumnIndex("data4"));
								this.name.fifthValue = c.getString(c.getColumnIndex("data6"));
								this.displayName = c.getString(c.getColumnIndex("data1"));
							}

							if (dataEngineFields.isSupported(122, 0) && this.phoneticGivenName == null)
							{
								this.phoneticGivenName = c.getString(c.getColumnIndex("data7"));
							}
							if (dataEngineFields.isSupported(123, 0) && this.phoneticFamilyName == null)
							{
								this.phoneticFamilyName = c.getString(c.getColumnIndex("data9"));
							}
							if (dataEngineFields.isSupported(124, 0) && this.phoneticMiddleName == null)
							{
								this.phoneticMiddleName = c.getString(c.getColumnIndex("data8"));
							}
						}
						else if ("vnd.android.cursor.item/nickname".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(107, 0))
						{
							if (this.nickname == null)
							{
								// Without attributes on 107, the first nickname row is taken. With
								// attributes, a row is taken only when its type, with an empty
								// data2 read as 1, maps to supported flags.
								if (!dataEngineFields.hasAttributes(107))
								{
									this.nickname = c.getString(c.getColumnIndex("data1"));
								}
								else
								{
									final String valueType = c.getString(c.getColumnIndex("data2"));
									final int type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 1;

									if (dataEngineFields.isSupported(107, BContact.getTypeFlags(107, type)))
									{
										this.nickname = c.getString(c.getColumnIndex("data1"));
									}
								}
							}
						}
						else if ("vnd.android.cursor.item/organization".equalsIgnoreCase(mimeType))
						{
							// Only the first organization row is read. With attributes on 109, its
							// company, title and department are copied only when its type, with an
							// empty data2 read as 1, maps to supported flags.
							if (this.organization == null && this.title == null)
							{
								this.organization = new TDataType();

								if (!dataEngineFields.hasAttributes(109))
								{
									this.organization.value = c.getString(c.getColumnIndex("data1"));
									this.title = c.getString(c.getColumnIndex("data4"));
									this.organization.fifthValue = c.getString(c.getColumnIndex("data5"));
								}
								else
								{
									final String valueType = c.getString(c.getColumnIndex("data2"));
									final int type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 1;

									if (dataEngineFields.isSupported(109, BContact.getTypeFlags(109, type)))
									{
										this.organization.value = c.getString(c.getColumnIndex("data1"));
										this.title = c.getString(c.getColumnIndex("data4"));
										this.organization.fifthValue = c.getString(c.getColumnIndex("data5"));
									}
								}
							}
						}
						else if ("vnd.android.cursor.item/note".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(108, 0))
						{
							if (this.note == null) this.note = c.getString(c.getColumnIndex("data1"));
						}
						else if ("vnd.android.cursor.item/phone_v2".equalsIgnoreCase(mimeType))
						{
							if (phoneList == null)
							{
								phoneList = new ArrayList<TDataType>(c.getCount());
							}

							final TDataType typeArray = new TDataType();

							final String valueType = c.getString(c.getColumnIndex("data2"));
							// An empty data2 becomes 2 only when manageEmptyPhoneType is set.
							// Otherwise getInt reads the column as stored, matching the rule
							// updateContact applies.
							if ((valueType != null && valueType.length() != 0) || !this.contactList.manageEmptyPhoneType)
							{
								typeArray.type = c.getInt(c.getColumnIndex("data2"));
							}
							else
							{
								typeArray.type = 2;
							}

							if (this.phoneSet.get(typeArray.type) && this.isSupportedField(dataEngineFields, 114, BContact.getTypeFlags(114, typeArray.type)))
							{
								typeArray.preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
								typeArray.value = c.getString(c.getColumnIndex("data1"));
								// Labels are kept only for type 0, whose flag value is 131072.
								// Other types carry no label.
								if (typeArray.type == 0)
								{
									typeArray.label = c.getString(c.getColumnIndex("data3"));
								}
								phoneList.add(typeArray);
							}
						}
						else if ("vnd.android.cursor.item/email_v2".equalsIgnoreCase(mimeType))
						{
							if (emailList == null)
							{
								emailList = new ArrayList<TDataType>(c.getCount());
							}

							final TDataType typeArray = new TDataType();

							final String valueType = c.getString(c.getColumnIndex("data2"));
							// An empty data2 counts as email type 3, the same default
							// updateContact uses.
							typeArray.type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 3;

							if (this.emailSet.get(typeArray.type) && this.isSupportedField(dataEngineFields, 103, BContact.getTypeFlags(103, typeArray.type)))
							{
								typeArray.preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
								typeArray.value = c.getString(c.getColumnIndex("data1"));

								if (typeArray.type == 0)
								{
									typeArray.label = c.getString(c.getColumnIndex("data3"));
								}
								emailList.add(typeArray);
							}
						}
						else if ("vnd.android.cursor.item/im".equalsIgnoreCase(mimeType))
						{
							if (imList == null)
							{
								imList = new ArrayList<TDataType>(c.getCount());
							}

							final TDataType typeArray = new TDataType();

							typeArray.type = c.getInt(c.getColumnIndex("data2"));
							typeArray.secondValue = c.getString(c.getColumnIndex("data5"));

							// Type 3 with protocol "-1" is read as type 0, which getImFlags turns
							// into 131072 through the protocol case. The label then comes from
							// data6.
							if (typeArray.type == 3 && "-1".equals(typeArray.secondValue))
							{
								typeArray.type = 0;
							}
							typeArray.thirdValue = c.getString(c.getColumnIndex("data6"));

							if (this.imSet.get(typeArray.type) && dataEngineFields.isSupported(1100, BContact.getImFlags(typeArray.type, typeArray.secondValue)))
							{
								typeArray.preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
								typeArray.value = c.getString(c.getColumnIndex("data1"));
								if (typeArray.type == 0)
								{
									typeArray.value = c.getString(c.getColumnIndex("data1"));
									typeArray.label = c.getString(c.getColumnIndex("data6"));
								}
								imList.add(typeArray);
							}
						}
						else if ("vnd.android.cursor.item/postal-address_v2".equalsIgnoreCase(mimeType))
						{
							if (addressList == null) addressList = new ArrayList<TDataType>(c.getCount());

							final TDataType typeArray = new TDataType();
							typeArray.type = c.getInt(c.getColumnIndex("data2"));

							// Addresses are kept when their type is in addressSet and the engine
							// supports its flags. All seven parts are copied, null or not.
							if (this.addressSet.get(typeArray.type) && dataEngineFields.isSupported(100, BContact.getTypeFlags(100, typeArray.type)))
							{
								typeArray.preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
								typeArray.value = c.getString(c.getColumnIndex("data5"));
								typeArray.secondValue = c.getString(c.getColumnIndex("data6"));
								typeArray.thirdValue = c.getString(c.getColumnIndex("data4"));
								typeArray.fourthValue = c.getString(c.getColumnIndex("data7"));
								typeArray.fifthValue = c.getString(c.getColumnIndex("data8"));
								typeArray.sixthValue = c.getString(c.getColumnIndex("data9"));
								typeArray.seventhValue = c.getString(c.getColumnIndex("data10"));

								addressList.add(typeArray);
							}
						}
						else if ("vnd.android.cursor.item/photo".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(110, 0))
						{
							// With usePhotoFull on API 14 or later, the full-size display photo is
							// tried first through the data14 file id. The data15 thumbnail is used
							// when that gives nothing, for example for a photo above
							// maxResourceSize.
							if (this.contactList.usePhotoFull && VersionTools.getSdkVersion() >= 14 && this.photo == null)
							{
								this.photo = this.getDisplayPhoto(c.getLong(c.getColumnIndex("data14")), this.contactList.maxResourceSize);
							}

							if (this.photo == null)
							{
								this.photo = c.getBlob(c.getColumnIndex("data15"));
							}
						}
						else if ("vnd.android.cursor.item/website".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(117, 0))
						{
							if (websiteList == null)
							{
								websiteList = new ArrayList<TDataType>(c.getCount());
							}

							final TDataType typeArray = new TDataType();

							final String valueType = c.getString(c.getColumnIndex("data2"));
							// An empty data2 counts as website type 7. The label column is not
							// read for websites.
							typeArray.type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 7;

							if (this.websiteSet.get(typeArray.type) && dataEngineFields.isSupported(117, BContact.getTypeFlags(117, typeArray.type)))
							{
								typeArray.preferred = c.getInt(c.getColumnIndex("is_primary")) == 1;
								typeArray.value = c.getString(c.getColumnIndex("data1"));

								websiteList.add(typeArray);
							}
						}
						else if ("vnd.android.cursor.item/relation".equalsIgnoreCase(mimeType) && dataEngineFields.isSupported(125, 0))
						{
							if (relationList == null)
							{
								relationList = new ArrayList<TDataType>(c.getCount());
							}
							final TDataType typeArray = new TDataType();

							final String valueType = c.getString(c.getColumnIndex("data2"));
							typeArray.type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 1;

							if (this.relationSet.get(typeArray.type) && dataEngineFields.isSupported(125, BContact.getTypeFlags(125, typeArray.type)))
							{
								typeArray.value = c.getString(c.getColumnIndex("data1"));
								if (typeArray.type == 0)
								{
									typeArray.label = c.getString(c.getColumnIndex("data3"));
								}
								relationList.add(typeArray);
							}
						}
						else if ("vnd.android.cursor.item/contact_event".equalsIgnoreCase(mimeType))
						{
							// data2 3 fills birthday and 1 fills anniversary, each from the first
							// such row and in the provider's string form. Other event rows go to
							// the events array after toDeviceBirthday.
							if (c.getInt(c.getColumnIndex("data2")) == 3 && dataEngineFields.isSupported(101, 0))
							{
								if (this.birthday == null)
								{
									this.birthday = c.getString(c.getColumnIndex("data1"));
								}
							}
							else if (c.getInt(c.getColumnIndex("data2")) == 1 && dataEngineFields.isSupported(118, 0))
							{
								if (this.anniversary == null)
								{
									this.anniversary = c.getString(c.getColumnIndex("data1"));
								}
							}
							else if (dataEngineFields.isSupported(126, 0))
							{
								if (dateList == null)
								{
									dateList = new ArrayList<TDataType>(c.getCount());
								}

								final TDataType typeArray = new TDataType();

								final String valueType = c.getString(c.getColumnIndex("data2"));
								typeArray.type = valueType != null && valueType.length() != 0 ? c.getInt(c.getColumnIndex("data2")) : 2;

								if (this.eventSet.get(typeArray.type) && dataEngineFields.isSupported(126, BContact.getTypeFlags(126, typeArray.type)))
								{
									typeArray.value = c.getString(c.getColumnIndex("data1"));
									typeArray.value = AndroidDevice.toDeviceBirthday(typeArray.value);
									if (typeArray.type == 0)
									{
										typeArray.label = c.getString(c.getColumnIndex("data3"));
									}
									dateList.add(typeArray);
								}
							}
						}
					}
					while (c.moveToNext());

					// Arrays are built only from non-empty lists, so a kind whose rows were all
					// filtered out stays null.
					if (phoneList != null && phoneList.size() > 0)
					{
						this.phones = new TDataType[phoneList.size()];
						phoneList.toArray(this.phones);
					}

					if (emailList != null && emailList.size() > 0)
					{
						this.emails = new TDataType[emailList.size()];
						emailList.toArray(this.emails);
					}

					if (imList != null && imList.size() > 0)
					{
						this.imAccounts = new TDataType[imList.size()];
						imList.toArray(this.imAccounts);
					}

					if (addressList != null && addressList.size() > 0)
					{
						this.addresses = new TDataType[addressList.size()];
						addressList.toArray(this.addresses);
					}

					if (websiteList != null && websiteList.size() > 0)
					{
						this.websites = new TDataType[websiteList.size()];
						websiteList.toArray(this.websites);
					}

					if (relationList != null && relationList.size() > 0)
					{
						this.relations = new TDataType[relationList.size()];
						relationList.toArray(this.relations);
					}

					if (dateList != null && dateList.size() > 0)
					{
						this.events = new TDataType[dateList.size()];
						dateList.toArray(this.events);
					}

					if (this.contactList.additionalPim != null)
					{
						// The additional PIM handler runs after the arrays are built. It gets the
						// cursor positioned past the last row.
						this.contactList.additionalPim.loadContactData(this, c);
					}
				}
			}
			finally
			{
				c.close();
			}
		}

		/**
		 * Reject contacts without any usable data
		 */
		if ((this.name == null) ||
			(TextUtils.isEmpty(this.name.value) &&
			TextUtils.isEmpty(this.name.secondValue) &&
			TextUtils.isEmpty(this.name.thirdValue) &&
			TextUtils.isEmpty(this.name.fourthValue) &&
			TextUtils.isEmpty(this.name.fifthValue)))
		{
			// A name whose five parts are all empty counts as no name. The exception needs every
			// other field to be empty too, so a contact holding only a note is kept.
			if ((this.addresses == null || this.addresses.length == 0) &&
				(this.phones == null || this.phones.length == 0) &&
				(this.emails == null || this.emails.length == 0) &&
				(this.imAccounts == null || this.imAccounts.length == 0) &&
				(this.websites == null || this.websites.length == 0) &&
				(this.relations == null || this.relations.length == 0) &&
				(this.events == null || this.events.length == 0) &&
				this.anniversary == null &&
				this.birthday == null &&
				this.photo == null &&
				this.organization == null &&
				this.title == null &&
				this.note == null &&
				this.nickname == null &&
				TextUtils.isEmpty(this.phoneticGivenName) &&
				TextUtils.isEmpty(this.phoneticFamilyName) &&
				TextUtils.isEmpty(this.phoneticMiddleName))
			{
				Log.e(CoreConfig.serviceName, "loadOthers - empty item");
				throw new PIMException("This Item is invalid", 12, this.getId());
			}
		}
	}

	/**
	 * To reload the contact's data
	 */
	public final void refresh(final IFields fields)
		throws PIMException
	{
		// Every data field is cleared first, since loadOthers fills single-valued fields only
		// while they are null. version and the account fields are kept.
		if (this.contactUri == null)
		{
			return;
		}

		this.name = null;
		this.displayName = null;
		this.phoneticGivenName = null;
		this.phoneticFamilyName = null;
		this.phoneticMiddleName = null;
		this.nickname = null;
		this.organization = null;
		this.title = null;
		this.note = null;
		this.photo = null;
		this.birthday = null;
		this.anniversary = null;
		this.phones = null;
		this.emails = null;
		this.imAccounts = null;
		this.addresses = null;
		this.websites = null;
		this.relations = null;
		this.events = null;
		this.loadOthers(fields);
	}

	/**
	 * Returns the nth (0-based) non-null entry whose type equals typeValue, or null. For example,
	 * types {2, 1, 2} with n 1 and type 2 give the third entry.
	 */
	private static TDataType getNthOfType(
											final TDataType[] a,
											final int n,
											final int typeValue)
	{
		if (a == null || a.length == 0)
		{
			return null;
		}

		int count = 0;

		for (int i = 0; i < a.length; ++i)
		{
			if (a[i] != null && a[i].type == typeValue)
			{
				if (count == n)
				{
					return a[i];
				}

				++count;
			}
		}

		return null;
	}

	/**
	 * Returns a new array one longer than a, with a fresh TDataType at the end. The earlier
	 * entries are the same objects, and a null or empty a gives a one-element array.
	 */
	private static TDataType[] appendType(
											final TDataType[] a,
											final int type,
											final String value,
											final boolean preferred,
											final String label)
	{
		int index;
		TDataType[] newArray;

		if ((a == null) || (a.length == 0))
		{
			newArray = new TDataType[] {new TDataType()};
			index = 0;
		}
		else
		{
			newArray = new TDataType[a.length + 1];

			for (int i = 0; i < a.length; i++)
			{
				newArray[i] = a[i];
			}

			index = a.length;
			newArray[index] = new TDataType();
		}

		newArray[index].type = type;
		newArray[index].value = value;
		newArray[index].preferred = preferred;
		newArray[index].label = label;
		return newArray;
	}

	// ============================================================================================
	// COMMONS
	// ============================================================================================

	private TDataType getPhoneType(
									final int type,
									final int n)
	{
		return BContact.getNthOfType(this.phones, n, type);
	}

	private TDataType getEmailType(
									final int type,
									final int n)
	{
		return BContact.getNthOfType(this.emails, n, type);
	}

	/**
	 * Works like getNthOfType but also needs the protocol string to be equal. Entries with a null
	 * protocol never match, so they can never be paired with a stored row.
	 */
	private TDataType getImType(
								final int type,
								final String protocol,
								final int n)
	{
		if ((this.imAccounts == null) || (this.imAccounts.length == 0))
		{
			return null;
		}

		int count = 0;
		for (int i = 0; i < this.imAccounts.length; ++i)
		{
			if ((this.imAccounts[i] != null) &&
				(this.imAccounts[i].type == type) &&
				(this.imAccounts[i].secondValue != null) &&
				(this.imAccounts[i].secondValue.equals(protocol)))
			{
				if (count == n)
				{
					return this.imAccounts[i];
				}

				++count;
			}
		}

		return null;
	}

	private TDataType getWebsiteType(
										final int type,
										final int n)
	{
		return BContact.getNthOfType(this.websites, n, type);
	}

	private TDataType getRelationType(
										final int type,
										final int n)
	{
		return BContact.getNthOfType(this.relations, n, type);
	}

	private TDataType getEventType(
									final int type,
									final int n)
	{
		return BContact.getNthOfType(this.events, n, type);
	}

	@Override
	public void addBinary(
							final int field,
							final int valueIndex,
							final byte[] value,
							final int offset,
							final int flags)
	{
		// Only the photo field takes binary data. The bytes are kept as given, and photoSize
		// follows their length.
		if (field == 110)
		{
			this.photo = value;
			if (this.photo != null)
			{
				this.photoSize = this.photo.length;
			}
		}
	}

	@Override
	public void addBoolean(
							final int field,
							final int valueIndex,
							final boolean value)
	{
		// The add methods delegate to the matching set method with 0 as the second argument.
		this.setBoolean(field, 0, valueIndex, value);
	}

	@Override
	public void addDate(
						final int field,
						final int valueIndex,
						final long date)
	{
		this.setDate(field, 0, valueIndex, date);
	}

	@Override
	public void addInt(
						final int field,
						final int valueIndex,
						final int value)
	{
		this.setInt(field, 0, valueIndex, value);
	}

	@Override
	public void addString(
							final int field,
							final int valueIndex,
							final String value)
	{
		this.setString(field, 0, valueIndex, value);
	}

	@Override
	public void addStringArray(
								final int field,
								final int valueIndex,
								final String[] value)
	{
		this.setStringArray(field, 0, valueIndex, value);
	}

	@Override
	public void addToCategory(final String category)
	{
		/** Not implemented **/
	}

	public final void markModified(final boolean modified)
	{
		this.dirty = true;
	}

	@Override
	public boolean equals(final Object o)
	{
		return false;
	}

	@Override
	public byte[] getBinary(
							final int field,
							final int index)
	{
		if (field != 110)
		{
			return null;
		}

		// Returns the photo array itself, or null for any other field.
		return this.photo;
	}

	@Override
	public boolean getBoolean(
								final int field,
								final int index)
	{
		if (field != 1315)
		{
			return false;
		}

		// Only 1315 is served, as starred equal to 1. Every other id gives false.
		return this.starred == 1;
	}

	@Override
	public String[] getCategories()
	{
		// No category for items to be handled
		return null;
	}

	@Override
	public int getInt(
						final int field,
						final int index)
	{
		return 0;
	}

	@Override
	public PIMList getPIMList()
	{
		return this.contactList;
	}

	@Override
	public int getPreferredIndex(final int field)
	{
		return 0;
	}

	@Override
	public String[] getStringArray(
									final int field,
									final int index)
	{
		String[] value = null;
		// Emails, phones, relations, events and IMs give {value, label}, or {null, null} past the
		// end. Organization gives {company, department}, an address gives its seven parts or null,
		// and a name gives five parts, all null when none is set.
		switch (field)
		{
			case 114:
			case 103:
			case 125:
			case 126:
			case 1100:
				value = new String[2];
				final TDataType[] types = this.getTypeArray(field);
				if (types != null && types.length > index)
				{
					value[0] = types[index].value;
					value[1] = types[index].label;
				}
				break;
			case 109:
				value = new String[2];

				if (this.organization != null)
				{
					value[0] = this.organization.value;
					value[1] = this.organization.fifthValue;
				}
				break;
			case 100:
				final TDataType[] addrPostCPostAddr = this.getTypeArray(field);
				if (addrPostCPostAddr != null && addrPostCPostAddr.length > index)
				{
					value =
					new String[] {
						addrPostCPostAddr[index].value,
						addrPostCPostAddr[index].secondValue,
						addrPostCPostAddr[index].thirdValue,
						addrPostCPostAddr[index].fourthValue,
						addrPostCPostAddr[index].fifthValue,
						addrPostCPostAddr[index].sixthValue,
						addrPostCPostAddr[index].seventhValue};
				}
				break;
			case 106:
				value = new String[5];
				if (this.name != null)
				{
					value[0] = this.name.value;
					value[1] = this.name.secondValue;
					value[2] = this.name.thirdValue;
					value[3] = this.name.fourthValue;
					value[4] = this.name.fifthValue;
				}
				break;
			default:
				break;
		}

		return value;
	}

	@Override
	public int hashCode()
	{
		// A contact with no uri hashes to -1. A loaded version is combined with starred. Version 0
		// makes it read version and starred from the provider, and the hash stays 0 when no row
		// comes back.
		int hashCode = -1;

		if (this.contactUri == null)
		{
			return hashCode;
		}

		hashCode = this.version;
		if (this.version == 0)
		{
			if (CoreConfig.enabled)
			{
				SqlTools.logQuery("SYNC - BContact - ", "hashCode query uri=" + this.rawContactId, StackTools.callerLocation());
			}
			final Cursor c =
			this.context.getContentResolver().query(
													ContentUris.withAppendedId(this.contactList.rawContactUri, this.rawContactId),
													new String[] {"version", "starred"},
													null, null, null);
			if (c != null)
			{
				if (c.moveToFirst())
				{
					hashCode = BUtils.combineHashCode(c.getInt(0), c.getInt(1));
				}

				c.close();
			}
		}
		else
		{
			hashCode = BUtils.combineHashCode(hashCode, this.starred);
		}

		return hashCode;
	}

	@Override
	public boolean isModified()
	{
		return false;
	}

	@Override
	public int maxCategories()
	{
		// Categories are not managed
		return 0;
	}

	@Override
	public void removeFromCategory(final String category)
	{
		// Categories are not managed
	}

	@Override
	public void removeValue(
							final int field,
							final int index)
	{
		// Only the photo can be removed. Ids 110 and 8 both clear it together with photoSize.
		switch (field)
		{
			case 110:
			case 8:
				this.photo = null;
				this.photoSize = 0;
				break;
			default:
				break;
		}
	}

	@Override
	public void setBinary(
							final int field,
							final int valueIndex,
							final int attr,
							final byte[] photo,
							final int offset,
							final int length)
	{
	}

	@Override
	public void setBoolean(
							final int field,
							final int index,
							final int valueIndex,
							final boolean b)
	{
		// Only 1315 is handled. true stores 1 and false stores 0 in starred.
		if (field == 1315)
		{
			this.starred = b ? 1 : 0;
		}
	}

	@Override
	public void setInt(
						final int field,
						final int index,
						final int valueIndex,
						final int value)
	{
	}

	@Override
	public void setString(
							final int field,
							final int index,
							final int attributes,
							final String value)
	{
		// 0x80 marks the preferred value
		final boolean preferred = (attributes & 0x80) > 0;

		// Multi-valued ids append a new entry whose type comes from getTypeIndex. For example,
		// phone attributes 0x80 | 16 give preferred true and type 2.
		switch (field)
		{
			case 103:
			case 114:
			case 117:
			case 125:
			case 126:
				this.setTypeArray(field,
					BContact.appendType(this.getTypeArray(field), BContact.getTypeIndex(field, attributes), value, preferred, null));
				break;
			case 1100:
				// For IMs, createImData turns the protocol bits into a number stored as a decimal
				// string in secondValue. For example, 8 | 8388608 gives type 1 and secondValue
				// "1".
				final TDataType[] imArray = this.getTypeArray(field);
				final BContact$TImData imData = this.createImData(attributes, value);
				final TDataType[] newIms =
				BContact.appendType(imArray, BContact.getTypeIndex(field, attributes), imData.value, preferred, null);
				newIms[newIms.length - 1].secondValue = String.valueOf(imData.protocol);
				newIms[newIms.length - 1].thirdValue = imData.customProtocol;
				this.setTypeArray(field, newIms);
				break;
			case 105:
				// Single string fields are stored trimmed, so " Ann " becomes "Ann".
				this.displayName = value.trim();
				break;
			case 107:
				this.nickname = value.trim();
				break;
			case 116:
				this.title = value.trim();
				break;
			case 108:
				// Notes are trimmed and their CRLF pairs become LF, so "a\r\nb" is stored as
				// "a\nb".
				this.note = value.trim().replace("\r\n", "\n");
				break;
			case 122:
				this.phoneticGivenName = value.trim();
				break;
			case 123:
				this.phoneticFamilyName = value.trim();
				break;
			case 124:
				this.phoneticMiddleName = value.trim();
				break;
			case 1410:
				this.accountServerId = value.trim();
				break;
			default:
				break;
		}
	}

	public final void setAccountServerId(final String accountServerId)
	{
		this.accountServerId = accountServerId;
	}

	@Override
	public void setStringArray(
								final int field,
								final int index,
								final int attributes,
								final String[] value)
	{
		final boolean preferred = (attributes & 0x80) > 0;

		// Organization takes value[0] as the company and an optional value[1] as the department.
		// The title is not part of this array.
		if ((field == 109) && (value != null) && (value.length > 0))
		{
			this.organization = new TDataType();
			this.organization.value = value[0];
			if (value.length > 1)
			{
				this.organization.fifthValue = value[1];
			}
		}
		else if ((field == 100) && (value != null) && (value.length == 7))
		{
			TDataType[] addr = this.getTypeArray(field);
			final int type = BContact.getTypeIndex(field, attributes);
			int addrIndex;
			if ((addr == null) || (addr.length == 0))
			{
				addr = new TDataType[] {new TDataType()};
				addrIndex = 0;
			}
			else
			{
				final TDataType[] newAddr = new TDataType[addr.length + 1];

				for (int i = 0; i < addr.length; i++)
				{
					newAddr[i] = addr[i];
				}

				addrIndex = addr.length;
				newAddr[addrIndex] = new TDataType();
				addr = newAddr;
			}

			addr[addrIndex].type = type;
			addr[addrIndex].value = value[0];
			addr[addrIndex].secondValue = value[1];
			addr[addrIndex].thirdValue = value[2];
			addr[addrIndex].fourthValue = value[3];
			addr[addrIndex].fifthValue = value[4];
			addr[addrIndex].sixthValue = value[5];
			addr[addrIndex].seventhValue = value[6];
			addr[addrIndex].preferred = preferred;

			this.setTypeArray(field, addr);
		}
		else if ((field == 106) && (value != null) && (value.length == 5))
		{
			this.name = new TDataType();
			this.name.value = value[0];
			this.name.secondValue = value[1];
			this.name.thirdValue = value[2];
			this.name.fourthValue = value[3];
			this.name.fifthValue = value[4];
		}
		else if ((field == 114 || field == 103 || field == 125 || field == 126) && (value != null) && (value.length > 0))
		{
			this.setTypeArray(field,
				BContact.appendType(this.getTypeArray(field), BContact.getTypeIndex(field, attributes), value[0], preferred, ((value.length > 1) ? value[1] : null)));
		}
		else if ((field == 1100) && (value != null) && (value.length > 0))
		{
			final TDataType[] imArray = this.getTypeArray(field);
			final BContact$TImData imData = this.createImData(attributes, value[0]);
			final TDataType[] newIms;
			// A non-null value[1] serves as both the label and the custom protocol stored in
			// thirdValue.
			if ((value.length > 1) && (value[1] != null))
			{
				imData.customProtocol = value[1];
				newIms = BContact.appendType(imArray, BContact.getTypeIndex(field, attributes), imData.value, preferred, value[1]);
			}
			else
			{
				newIms = BContact.appendType(imArray, BContact.getTypeIndex(field, attributes), imData.value, preferred, null);
			}
			newIms[newIms.length - 1].secondValue = String.valueOf(imData.protocol);
			newIms[newIms.length - 1].thirdValue = imData.customProtocol;
			this.setTypeArray(field, newIms);
		}
	}

	/**
	 * Converts PIM attributes into a provider type for the given field
	 */
	private static int getTypeIndex(
										final int field,
										final int attributes)
	{
		// The preferred flag does not take part in the type
		final int attr = attributes & ~0x80;

		// Attribute values a table does not list fall through to 0, the type the flag tables pair
		// with 131072. For example, a phone with 576 gives 18, while 577 gives 0.
		switch (field)
		{
			case 100:
				switch (attr)
				{
					case 8:
						return 1;
					case 32:
						return 3;
					case 512:
						return 2;
					default:
						break;
				}
				break;
			case 103:
				switch (attr)
				{
					case 8:
						return 1;
					case 16:
						return 4;
					case 32:
						return 3;
					case 512:
						return 2;
					case 131072:
						return 0;
					default:
						break;
				}
				break;
			case 114:
				switch (attr)
				{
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
			case 117:
				switch (attr)
				{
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
			case 1100:
				// Protocol flags are kept out of the type
				switch (attr & 0xffff)
				{
					case 8:
						return 1;
					case 32:
						return 3;
					case 512:
						return 2;
					case 131072:
						return 0;
					default:
						break;
				}
				break;
			case 125:
				switch (attr)
				{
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
			case 126:
				switch (attr)
				{
					case 1:
						return 1;
					case 2:
						return 3;
					case 32:
						return 2;
					case 131072:
						return 0;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return 0;
	}

	/**
	 * Converts a provider type into PIM attributes for the given field
	 */
	private static int getTypeFlags(
									final int field,
									final int type)
	{
		// For every pair listed in both tables, this is the inverse of getTypeIndex for the same
		// id; for example, phone type 4 gives 516 and 516 gives 4. Pairs outside the tables give
		// 0, and that 0 is then handed to isSupported.
		switch (field)
		{
			case 100:
				switch (type)
				{
					case 0:
						return 131072;
					case 1:
						return 8;
					case 2:
						return 512;
					case 3:
						return 32;
					default:
						break;
				}
				break;
			case 103:
				switch (type)
				{
					case 0:
						return 131072;
					case 1:
						return 8;
					case 2:
						return 512;
					case 3:
						return 32;
					case 4:
						return 16;
					default:
						break;
				}
				break;
			case 107:
				switch (type)
				{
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
					default:
						break;
				}
				break;
			case 109:
				switch (type)
				{
					case 0:
						return 131072;
					case 1:
						return 512;
					case 2:
						return 32;
					default:
						break;
				}
				break;
			case 114:
				switch (type)
				{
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
			case 117:
				switch (type)
				{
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
			case 125:
				switch (type)
				{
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
			case 126:
				switch (type)
				{
					case 0:
						return 131072;
					case 1:
						return 1;
					case 2:
						return 32;
					case 3:
						return 2;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return 0;
	}

	/**
	 * Reads the full-size display photo through openAssetFileDescriptor using the data14 file id.
	 * It returns null below API 14, for an id of 0 or less, for a file larger than a positive
	 * maxSize, or after a logged read error. A maxSize of 0 or less means no limit, and the
	 * descriptor is closed in every case.
	 */
	private byte[] getDisplayPhoto(final long photoFileId, final long maxSize)
	{
		byte[] data = null;
		AssetFileDescriptor fd = null;

		if (VersionTools.getSdkVersion() >= 14)
		{
			if (photoFileId > 0L)
			{
				final Uri uri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId);

				try
				{
					fd = this.context.getContentResolver().openAssetFileDescriptor(uri, "r");
					// Photos larger than maxSize are skipped
					if (fd != null && !(maxSize > 0L && fd.getLength() > maxSize))
					{
						data = IoUtils.readFully(fd.createInputStream());
					}
				}
				catch (IOException e)
				{
					Log.e(CoreConfig.serviceName, "SYNC - BContact - getDataDisplayPhoto -", e);
				}
				finally
				{
					if (fd != null)
					{
						try
						{
							fd.close();
						}
						catch (IOException closeException)
						{
							Log.e(CoreConfig.serviceName, "SYNC - BContact - getDataDisplayPhoto IOException -", closeException);
						}
					}
				}
			}
		}
		return data;
	}

	@Override
	public long getAccountId()
	{
		// Stays -1 unless insertContact looked up the local account in raw-contacts mode.
		return this.localAccountId;
	}

	@Override
	public void commit(
						final IFields dataEngineFields,
						final boolean deleteMissing)
		throws PIMException
	{
		// The writable account is resolved on every commit, before either path runs, because
		// insertContact reads it.
		this.account = this.contactList.getAccountController().getWritableAccount(this.accountServerId);

		if (this.rawContactId == -1L)
		{
			/**
			 * The contact doesn't have a contact ID, so it's a new one to insert
			 */
			this.insertContact(dataEngineFields);
		}
		else
		{
			// deleteMissing affects only the photo branch of updateContact. There, a false value
			// lets a null photo delete the stored photo row.
			this.updateContact(dataEngineFields, deleteMissing);
		}
	}

	@Override
	public long getDate(
							final int field,
							final int valueIndex)
	{
		switch (field)
		{
			case 101:
				// Birthday and anniversary are kept as provider strings and parsed only here. Any
				// other id gives 0.
				return AndroidDevice.parseBirthday(this.birthday);
			case 118:
				return AndroidDevice.parseBirthday(this.anniversary);
			default:
				break;
		}

		return 0L;
	}

	@Override
	public void setDate(
							final int field,
							final int valueIndex,
							final int attr,
							final long date)
	{
		switch (field)
		{
			// Dates are stored as formatted strings, so getDate returns whatever parseBirthday
			// makes of that format.
			case 101:
				this.birthday = AndroidDevice.formatBirthday(date);
				break;
			case 118:
				this.anniversary = AndroidDevice.formatBirthday(date);
				break;
			default:
				break;
		}
	}
}
