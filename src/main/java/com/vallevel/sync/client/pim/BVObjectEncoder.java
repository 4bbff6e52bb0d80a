/*
 * Converts PIM items to and from vCard/vCalendar text. Subclasses supply field ids, types, values
 * and setters through the abstract hooks. encode writes the header, walks each field id and
 * attribute index, writes property lines into the shared output buffer, and ends with the footer.
 * decodeObject calls parseField repeatedly; parseField fills a reused TField with the name, group,
 * TYPE descriptor, encoding flags and value range of one line and advances its offset, and
 * decodeObject then decodes or splits the value and hands it to the typed setter. Lines that share
 * a group prefix are paired through a map, so a label line and its data line end up as one
 * multi-value.
 */
package com.vallevel.sync.client.pim;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.tools.Base64;
import com.vallevel.tools.ImageTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to decode or encode PIM objects from/to vCard/vCalendar format.
 */
public abstract class BVObjectEncoder
{
    /**
     * Parameter and value tokens are kept as bytes so parseField can compare them in place against
     * the raw input with matchesAt, and writeField can copy them to the output without conversion.
     */
    private final static byte[] TYPE_PARAM = "TYPE=".getBytes();
    private final static byte[] ENCODING_PARAM = "ENCODING=".getBytes();
    private final static byte[] CHARSET_PARAM = "CHARSET=".getBytes();
    private final static byte[] BASE64_VALUE = "BASE64".getBytes();
    private final static byte[] BASE_VALUE = "B".getBytes();
    private final static byte[] QUOTED_PRINTABLE_VALUE = "QUOTED-PRINTABLE".getBytes();
    /**
     * Indexed by a 4-bit nibble to get its uppercase hex digit for the =XX escapes of
     * quoted-printable output.
     */
    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();
    
    /**
     * Charset for property names, parameters, header and footer, and the fallback in splitValues
     * when a line has no CHARSET parameter; string values are written with charset instead.
     */
    protected String charsetName = "US-ASCII";
	private byte[] header;
	private byte[] footer;
	/**
	 * Decodes quoted-printable value ranges in decodeObject before they are split.
	 */
	private BQPEncoder qpEncoder;

	/**
	 * Shared buffer that encode resets and fills on each call; writeField and encodeFieldValues
	 * append to it, so one encoder instance builds one object at a time.
	 */
	protected ByteArrayOutputStream output;
	/**
	 * Numbers the G<n>. prefixes of grouped lines; encode resets it so each object starts at G0.
	 */
	protected int groupCounter;
	/**
	 * Field table of the donor; while it is null, every field counts as unsupported, names are
	 * null and ids are -1.
	 */
	protected BFields fields;
	/**
	 * When true, parseField joins bare parameters (those without TYPE=, ENCODING= or CHARSET=)
	 * into a comma-separated descriptor, and writeField writes attribute lists as bare
	 * ';'-separated parameters instead of a TYPE= parameter.
	 */
	protected boolean commaSeparated;
	
	/**
	 * Charset used to turn string values into bytes, and written as the CHARSET parameter of
	 * quoted-printable values.
	 */
	protected String charset;
	protected byte[] charsetBytes;
	/**
	 * When set, binary values recognized as images are converted to JPEG before Base64 encoding.
	 */
	protected boolean sendOnlyJpg;
	
	public BVObjectEncoder(String header, String footer, Map<String, String> additionalParams)
	{
		try
        {
	        // Header and footer are converted to bytes once so encode can write them directly.
	        this.header = header.getBytes(charsetName);
	        this.footer = footer.getBytes(charsetName);
        }
        catch (Exception e)
        {
        } // US-ASCII surely supported
	    qpEncoder = new BQPEncoder();
		output = new ByteArrayOutputStream(1024);
		
		// A missing or empty Charset entry falls back to UTF-8; additionalParams itself must not
		// be null.
		charset = additionalParams.get("Charset");
		if (charset == null || charset.length() == 0) {
			charset = "UTF-8";
		}
		// Precomputed for the CHARSET parameter written by writeQuotedPrintable.
		charsetBytes = charset.getBytes();
		
		// Boolean.parseBoolean yields true only for the text true in any letter case, so a missing
		// entry means false.
		sendOnlyJpg = Boolean.parseBoolean(additionalParams.get("SendOnlyJpg"));
	}
	
	public BFields getFields() {
		return fields;
	}

	/**
	 * Tells if a field is supported (i.e. if the field is present on the object) or not
	 */
	public boolean isFieldSupported(int fieldId, int attributeId) 
	{
	    if (fields != null) {
	        return fields.isSupported(fieldId, attributeId);
	    }
	    else {
	        return false;
	    }
	}

	/**
	 * Gets the encoded field name as it appears in the end vcf/vcs file : "VERSION"
	 */
	protected final String getFieldName(int fieldId) 
	{
	    if (fields != null) {
	        return fields.getFieldName(fieldId);
	    }
	    else {
	        return null;
	    }
	}
	
	/**
	 * Gets the encoded attribute name as it appears in the end vcf/vcs file : "HOME"
	 */
	protected String getAttributesName(int fieldId, int attributeId) 
	{
       if (fields != null) {
            return fields.getAttributesName(fieldId, attributeId);
        }
        else {
            return null;
        }
	}

    /**
     * Gets the field id of the given encoded field name as it appears in the end vcf/vcs file
     */
	protected final int getFieldId(String in) 
	{
	    if (getFields() != null) {
	        return fields.getFieldId(in);
	    }
	    else {
	        return -1;
	    }
	}
	
    /**
     * Resolves the attribute from the field name together with its TYPE descriptor, e.g. TEL with
     * HOME.
     */
    protected int getAttributesId(String in, String type)
    {
        if (getFields() != null) {
            return fields.getAttributesId(in, type);
        }
        else {
            return -1;
        }   
    }
    
	/**
	 * Converts the given entity to a vcard/vcalendar object, encoding all fields in the
	 * appropriate format
	 * 
	 * @throws SyncException
	 */
	protected final byte[] encode() throws SyncException
	{
        // The local array declared next shadows the fields member, so inside this method fields
        // means the list of field ids.
        groupCounter = 0;
		int[] fields = getFieldIds();
		int i, j;
		int max;
		
		try {
			// Resetting the buffer discards the previous object, so the returned array holds only
			// this one.
			output.reset();
			output.write(header);
		} catch (UnsupportedEncodingException e ) {
			Log.e(CoreConfig.serviceName, "SYNC ", e);
			throw new SyncException(12);
		} catch (Exception e ) {
			Log.e(CoreConfig.serviceName, "SYNC ", e);
			throw new SyncException(12);
		}

		// Each field id has its own try block: an unexpected exception abandons the remaining
		// attribute indexes of that field, but the loop goes on with the next field id.
		for (i = 0 ; i < fields.length ; i ++) {
		    try {
    			max = getAttributeCount(fields[i]);
    			int type = getFieldType(fields[i]);
    			// Type 0 fields have nothing to encode and are skipped.
    			if( 0 == type )
    				continue;
    
    			// j is the position of the value within the field, e.g. the second TEL, and
    			// getAttributeId maps it to the attribute written as its type.
    			for( j = 0; j < max; j++ ) {
    				int attributeId = getAttributeId(fields[i], j);

    				// Fields the table does not know are left to the subclass, which writes them
    				// through writeFieldTo.
    				if (!isFieldSupported(fields[i], attributeId)) {
    				    writeFieldTo(fields, output, fields[i]);
    				    continue;
    				}

    				String value;
    				byte[] bValue;
    				try {
        				// Type codes used here and in getFieldValue: 1 binary, 2 int, 3 date, 4
        				// string, 5 string array, 6 text.
        				switch( type ) {
        				case 1:
        					// binary value
        					bValue = getBinaryValue(fields[i], j);
        					if (bValue != null && bValue.length > 0) {
        					    writeField( output, fields[i], attributeId, null, bValue, null );
        					}
        					break;
        
        				// Case 5 first tries the grouped encoding. When encodeFieldValues returns
        				// false (group field unsupported, or every element empty), control falls
        				// through to default, which joins the array through getFieldValue and
        				// writes it without a group line.
        				case 5:
        					// encode field values with special rules
        					if (encodeFieldValues(type, fields[i], j, attributeId)) {
        					    break;
        					}
        
        				default:
        					value = getFieldValue( type, fields[i], j );
        					if (value != null && value.length() > 0) {
        					    writeField( output, fields[i], attributeId, value, null, null );
        					}
        					break;
        				}
    				}
    				catch (SyncException e) {
    				    // A SyncException skips only this value; the loop continues with the next
    				    // attribute index.
    				    Log.e(CoreConfig.serviceName, e.getMessage() + ", continue to encode field at position +1", e);
    				}
    			}
    		}
            catch (Exception e) {
                Log.e(CoreConfig.serviceName, e.getMessage() + ", continue to encode other fields", e);
            }
		}
		
		try {
            // The footer is appended even when some fields failed, so a partial object still has
            // its closing line.
            output.write(footer);
			return output.toByteArray();
        } catch (UnsupportedEncodingException e) {
            Log.e(CoreConfig.serviceName, "SYNC ", e);
            throw new SyncException(12);
        } catch (IOException e) {
            Log.e(CoreConfig.serviceName, "SYNC ", e);
            throw new SyncException(12);
        }
	}

	
	/**
	 * Number of array elements that joinValues reads for a type 5 field.
	 */
	protected abstract int getMaxValueCount(int fieldId);

	protected abstract void addUnsupportedField(BVObjectEncoder$TField field, int fieldType, int attributes, int position);

	/**
	 * Field whose name is written on the label line that precedes a grouped value; see writeField
	 * and decodeObject.
	 */
	protected abstract int getGroupId(int fieldId);

	/**
	 * True for the field whose line carries the group label; decodeObject uses it to tell the
	 * label line of a pair from its data line.
	 */
	protected abstract boolean isGroupedField(int fieldId);

	/**
	 * Index within a field's value array that holds the group label value.
	 */
	protected abstract int getValueIndex(int fieldId, int groupId);

	/**
	 * Writes a string-array field together with its group label line. The label is read from the
	 * array at getValueIndex, yet the first getMaxValueCount elements are still joined into the
	 * data line, so the label slot is included when its index is below that count. Returns false
	 * when nothing was written, which sends encode to the plain path.
	 */
	protected boolean encodeFieldValues(int type, int fieldId, int j, int attributeId) throws SyncException {
		if (isFieldSupported(getGroupId(fieldId), 0)) {
			final String[] tmpTbl= getStringArrayValue(fieldId, j);
			int grpValueIdx = getValueIndex(fieldId, getGroupId(fieldId));
			String grpValue = null;
			// The length check leaves grpValue null when the array is too short, and writeField
			// then emits no group line.
			if (tmpTbl != null && tmpTbl.length > grpValueIdx) {
				grpValue = tmpTbl[grpValueIdx];
			}
			
			StringBuilder buff = new StringBuilder(300);
			boolean ok = joinValues(tmpTbl, getMaxValueCount(fieldId), buff);
			if (ok) {
				writeField(output, fieldId, attributeId, buff.toString(), null, grpValue);
			}
			return ok;
		}

		return false;
	}
	
	/**
	 * Joins the first max elements with ';' and writes a separator even for null or empty slots,
	 * so positions survive; e.g. {"a;b", null, "c"} with max 3 gives a\;b;;c. Elements are escaped
	 * only when max is above 1. tmpTbl must be non-null with at least max entries. Returns true if
	 * any element is non-empty.
	 */
	private boolean joinValues(String[] tmpTbl, int max, StringBuilder buff) throws SyncException {
		boolean ok = false;
		
		for (int i = 0; i< max; i++) {
			if (i > 0) {
				buff.append(";");
			}
			
			if (tmpTbl[i] != null && tmpTbl[i].length() > 0) {
				ok = true;
				if (max == 1) {
					buff.append(tmpTbl[i]);
				} else {
					buff.append(escapeValue(tmpTbl[i]));
				}
			}
		}
		
		return ok;
	}

	protected abstract void writeFieldTo(int[] fields, OutputStream output, int fieldId) throws SyncException;
	
	/**
	 * Renders a non-binary value as text according to its type; types outside 2 to 6 give null,
	 * which encode treats as nothing to write.
	 */
	protected String getFieldValue(int type, int fieldId, int j) throws SyncException {
		String value = null;
		switch( type ) {
		case 2:
			value = String.valueOf(getIntValue(fieldId, j));
			break;
		case 3:
			long longValue = getDateValue(fieldId, j);
			value = formatLongValue(longValue);
			break;

		case 4:
			value = getStringValue(fieldId, j);
			break;

		case 5:
			final String[] tmpTbl = getStringArrayValue(fieldId, j);
			StringBuilder buff = new StringBuilder(300);
			
			// A type 5 field with every element empty yields null rather than a string made only
			// of separators.
			boolean ok = joinValues(tmpTbl, getMaxValueCount(fieldId), buff);
			if (ok) {
				value = buff.toString();
			}
			break;
		case 6:
			value = getTextValue(fieldId, j);
			break;
		}
		
		return value;
	}

	protected abstract String formatLongValue(long longValue);

	/**
	 * Returns multiplicity of the given field. For example, field tel in vcf may occur many times
	 */
	protected abstract int getAttributeCount(int fieldId);

	/**
	 * Returns id of the attribute stored at position index for the given field
	 */
	protected abstract int getAttributeId(int fieldId, int attribute_index);

	/**
	 * Returns the value stored at position index for the given field
	 */
    protected abstract String getStringValue(int fieldId, int attribute_index);

    /**
     * Receives type 6 values in decodeObject, the counterpart of getTextValue in encode.
     */
    protected abstract void setSpecialValue(int fieldId, int attributeId, String value);

	protected abstract String getTextValue(int fieldId, int attribute_index);
	
	protected abstract String[] getStringArrayValue(int fieldId, int attribute_index);
	
    /**
     * Returns the int value stored at position index for the given field
     */
    protected abstract int getIntValue(int fieldId, int attribute_index);

	/**
	 * Returns the date value stored at position index for the given field
	 * */
	protected abstract long getDateValue(int fieldId, int attribute_index);

	/**
	 * Returns the (raw) value stored at position index for the given binary field
	 */
    protected abstract byte[] getBinaryValue(int fieldId, int attribute_index);
    
    /**
     * Returns the field type
     */
    protected abstract int getFieldType(int fieldId);
	
	/**
	 * Returns array of all fields needed for conversion.
	 */
	protected abstract int[] getFieldIds();

	/**
	 * Returns a field that is not cleared before decoding, or -1 if there is none
	 */
	protected int getExcludedField() { return -1; }

	/**
	 * Gets the type of the donor item (5 for a contact, 1 to 3 for an event)
	 * 
	 * @return The item type
	 */
	protected abstract int getItemType();
	 
	/**
	 * When true, splitValues splits the field's value at unescaped ';' and resolves \\ and \;; by
	 * default the value stays one string.
	 */
	protected boolean isCompactField(int field) { return false; }

	/**
	 * Called by decodeObject for skipped lines. errorType is 0 for an unknown name, 1 for an
	 * unknown attribute, 2 for a pair the table does not support and 3 for an empty split result;
	 * ids not yet resolved are -1. Does nothing by default.
	 */
	protected void onFieldError(BVObjectEncoder$TField field, int fieldId, int attrId, int errorType) {
	}

	protected abstract void setMultiValue(int fieldId, int attributeId, String[] value);

	protected abstract void setDateValue(int fieldId, int attributeId, String value);

    protected abstract void setBinaryValue(int fieldId, int attributeId, byte[] raw);

	protected abstract void setTextValue(int fieldId, int attributeId, String value);

    protected abstract void setIntValue(int fieldId, int attributeId, String value);
    
	protected abstract void deleteField(int fieldId);
	
	/**
	 * Deletes every field the table supports at attribute 0, except the one returned by
	 * getExcludedField; a null id list leaves the donor untouched.
	 */
	private void clearFields() {
		int[] fields = getFieldIds();
		if (fields == null) {
			return;
		}
		
		int excluded = getExcludedField();
		
		for (int j = 0; j < fields.length; j++) {
			if (excluded != fields[j]) {
				if (isFieldSupported(fields[j], 0)) {
					deleteField(fields[j]);
				}
			}
		}
	}

	/**
	 * Sets values obtained from calling this.parseField() to corresponding fields in donor object
	 * 
	 * @param clearFields Flag if fields in donor object must be deleted before the object is populated
	 * @param bVcard Vcard object
	 * @return The value of getItemType() after decoding
	 */
	protected final int decodeObject(boolean clearFields, byte[] bVcard) throws SyncException {
		
		// group all fields having the same grouping id
		HashMap<String, BVObjectEncoder$TGroupingField> tblOfGroup = new HashMap<String, BVObjectEncoder$TGroupingField>();
		
		// clearing all fields before re-populate contact
		if (clearFields) {
			// Clearing first means fields absent from the input end up empty instead of keeping
			// their old values.
			clearFields();
		}
		
		// One TField is reused for every line; parseField resets all of its members except offset,
		// which carries the scan position from line to line.
		BVObjectEncoder$TField field = new BVObjectEncoder$TField();
		field.offset = 0;
		boolean hasMore = true;
		
		while (hasMore) {			
			// parseField leaves offset at the CR that ends the value, and the += 2 steps below
			// skip the CR LF pair before the next call.
			hasMore = parseField(bVcard, field);
            
            if (field.valueStart == -1) { // missing valid vCard data
                break;
            }
            else if (field.valueStart >= field.offset) { // missing value
                if (hasMore) field.offset += 2;
                continue;
            }

			int fieldId = getFieldId(field.name);
			if (fieldId == -1) { // unsupported field
				if (hasMore) field.offset += 2;
                onFieldError(field, fieldId, -1, 0);
				continue;
			}
			
			int attrId = getAttributesId(field.name, field.type);
			if (attrId == -1) { // unsupported field attribute
				if (hasMore) field.offset += 2;
                onFieldError(field, fieldId, attrId, 1);
				continue;
			}
			
		    // This skip does not step over the line end; the next parseField call meets the CR
		    // before any ':' and moves offset past it.
		    if (!isFieldSupported(fieldId, attrId)) { // donor doesn't support this field/field attribute
		        onFieldError(field, fieldId, attrId, 2);
		        continue;
		    }
			
            String[] value;
            // Non-Base64 values are split into strings; a quoted-printable value is first decoded
            // into a fresh array, so the split runs over that array's whole length.
            if (!field.base64) {
                if (field.quotedPrintable) {
                    byte[] newBytes = qpEncoder.decode(bVcard, field.valueStart, field.offset);
                    value = splitValues(newBytes, fieldId, 0, newBytes.length, field.charset, isCompactField(fieldId));
                } else {
                    value = splitValues(bVcard, fieldId, field.valueStart, field.offset, field.charset, isCompactField(fieldId));
                }
                
                if (value == null || value.length <= 0) { // no value for this field
                    onFieldError(field, fieldId, attrId, 3);
                    continue;
                }
            
                // Check whether whole field is empty
                boolean empty = true;
                // A value made only of empty strings, e.g. ;; on a compact field, is ignored
                // without calling onFieldError.
                for (int i = 0; i < value.length; i++) {
                    if (value[i] != null && value[i].length() > 0) {
                        empty = false;
                        break;
                    }
                }
                
                if (empty) { // field value is blank -> do nothing
                    continue;
                }
                
                // Lines sharing a group prefix are combined. The first line of a group is stored
                // in tblOfGroup and skipped; the second merges with it and is applied. The merged
                // array holds the data line's values plus one extra slot, and the label value goes
                // into the slot chosen by getValueIndex, which must lie below the merged length.
                if (field.group != null && field.group.length() > 0) {
                    String[] oldVal = value;
                    
                    // Save the value for first time
                    if (isGroupedField(getFieldId(field.name))) {
                        if (!tblOfGroup.containsKey(field.group)) {
                            final BVObjectEncoder$TGroupingField gf = new BVObjectEncoder$TGroupingField();
                            gf.fieldId = fieldId;
                            gf.attributeId = attrId;
                            gf.values = value;
                            tblOfGroup.put(field.group, gf);
                            continue;
                        }
                    
                        final BVObjectEncoder$TGroupingField gf = tblOfGroup.remove(field.group);
                        value = new String[gf.values.length + 1];
                        for (int i = 0; i < gf.values.length; i++) {
                            value[i] = gf.values[i];
                        }
                        if (isFieldSupported(getGroupId(gf.fieldId), 0)) {
                            value[getValueIndex(gf.fieldId, getGroupId(gf.fieldId))] = oldVal[0];
                        }
                        fieldId = gf.fieldId;
                        attrId = gf.attributeId;
                    } else {
                        if (!tblOfGroup.containsKey(field.group)) {
                            final BVObjectEncoder$TGroupingField gf = new BVObjectEncoder$TGroupingField();
                            gf.fieldId = fieldId;
                            gf.attributeId = attrId;
                            gf.values = value;
                            tblOfGroup.put(field.group, gf);
                            continue;
                        }
                    
                        final BVObjectEncoder$TGroupingField gf = tblOfGroup.remove(field.group);
                        value = new String[oldVal.length + 1];
                        for (int i = 0; i < oldVal.length; i++) {
                            value[i] = oldVal[i];
                        }
                        if (isFieldSupported(getGroupId(fieldId), 0)) {
                            value[getValueIndex(fieldId, getGroupId(fieldId))] = gf.values[0];
                        }
                    }
                }
            }
            else {
                // Base64 values bypass splitting and grouping: the raw range is decoded and passed
                // straight to setBinaryValue.
                byte[] raw = new byte[field.offset - field.valueStart];
                System.arraycopy(bVcard, field.valueStart, raw, 0, raw.length);
                raw = Base64.decode(raw);
                setBinaryValue(fieldId, attrId, raw);
                if (hasMore) field.offset += 2;
                continue;
            }
			
			try
			{
				// Type 4 goes to setTextValue and type 6 to setSpecialValue; the single-value
				// setters receive only the first split element. Exceptions from a setter are
				// caught, so one bad value does not stop decoding.
				switch( getFieldType(fieldId) ) {
					case 4:
						setTextValue(fieldId, attrId, value[0]);
						break;
					case 6:
						setSpecialValue(fieldId, attrId, value[0]);
						break;
					case 2:
						setIntValue(fieldId, attrId, value[0]);
						break;
					case 3:
						setDateValue(fieldId, attrId, value[0]);
						break;
					case 5:
						setMultiValue(fieldId, attrId, value);
						break;		
				}
			} catch (Exception e) {
				String tag = CoreConfig.serviceName;
			}
			
			if (hasMore) field.offset += 2;
		} 
		
		// set all group fields to donor
		if (!tblOfGroup.isEmpty()) {
			 for (Map.Entry<String, BVObjectEncoder$TGroupingField> mapEntry : tblOfGroup.entrySet()) {
				 BVObjectEncoder$TGroupingField gf = mapEntry.getValue();
				 
				 if (isGroupedField(gf.fieldId)) {
					 continue;
				 }
				 
				 try
					{
						switch( getFieldType(gf.fieldId) ) {
							case 4:
								setTextValue(gf.fieldId, gf.attributeId, gf.values[0]);
								break;
							case 6:
								setSpecialValue(gf.fieldId, gf.attributeId, gf.values[0]);
								break;
							case 2:
								setIntValue(gf.fieldId, gf.attributeId, gf.values[0]);
								break;
							case 3:
								setDateValue(gf.fieldId, gf.attributeId, gf.values[0]);
								break;
							case 5:
								setMultiValue(gf.fieldId, gf.attributeId, gf.values);
								break;		
						}
					} catch (Exception e) {
						String tag = CoreConfig.serviceName;
					}
			 }
		}
		 
		 return getItemType();
	}

	/**
	 * Scans one property line starting at field.offset. Every ';' before the first ':' is recorded
	 * in positions, and that ':' is added last, so positions[0] ends the name and each pair of
	 * neighbouring positions encloses one parameter. For TEL;TYPE=HOME:123 at offset 0, the
	 * positions are 3 and 13, the descriptor is HOME and valueStart is 14. Returns true when
	 * another line may follow.
	 */
	protected boolean parseField(byte[] bVcard, BVObjectEncoder$TField field) throws SyncException {
        field.type = field.name = field.group = null;
        field.valueStart = -1;
        field.base64 = false;
        field.quotedPrintable = false;
        field.charset = null;
        int i = field.offset;
        // Starts with room for 10 separators and grows by 10 whenever it fills.
        int[] positions = new int[10];
        int positionsCount = 0;

        int end = -1;

        while (end == -1) {
            if (i >= bVcard.length) {
                end = i;
                break;
            }

            // 13 is CR.
            if (bVcard[i] == 13) {
                if (field.valueStart != -1) {
                    // A CR right after '=' in a quoted-printable value is a soft line break, so
                    // scanning continues and the value range spans both lines, for the decoder to
                    // join.
                    if (i > 0 && bVcard[i - 1] == '=' && field.quotedPrintable) {
                        // soft line break inside a quoted-printable value
                        i++;
                        continue;
                    }
                    end = i;
                } else {
                    // A CR before any ':' means the line had no value; the field restarts after
                    // the CR LF, and the separators recorded so far are discarded.
                    field.offset = i + 2; // 2 means CR and NL
                    positionsCount = 0;
                    i++;
                }
            } else {
                if (field.valueStart == -1) {
                    if (bVcard[i] == ':') {
                        // first value has been found, the position of ':' is stored
                        field.valueStart = i + 1;
                        positions[positionsCount++] = i;

                        String descriptor = null;

                        // splitting parameters from remaining data (fieldId, list of params,
                        // filed index)
                        for (int j = 0; j < positionsCount - 1; j++) {
                            try {
                                // ENCODING=BASE64 or ENCODING=B sets base64,
                                // ENCODING=QUOTED-PRINTABLE sets quotedPrintable, and any other
                                // encoding is ignored.
                                if (matchesAt(bVcard, positions[j] + 1, ENCODING_PARAM)) {
                                    if (matchesAt(bVcard, positions[j] + 1 + ENCODING_PARAM.length, BASE64_VALUE)
                                            || matchesAt(bVcard, positions[j] + 1 + ENCODING_PARAM.length, BASE_VALUE)) {
                                        field.base64 = true;
                                        continue;
                                    }
                                    if (matchesAt(bVcard, positions[j] + 1 + ENCODING_PARAM.length, QUOTED_PRINTABLE_VALUE)) {
                                        field.quotedPrintable = true;
                                        continue;
                                    }
                                    continue;
                                }
                                if (matchesAt(bVcard, positions[j] + 1, CHARSET_PARAM)) {
                                    // The CHARSET value runs from after the '=' up to the next
                                    // separator.
                                    field.charset = new String(bVcard, positions[j] + 1 + CHARSET_PARAM.length, positions[j + 1]
                                            - positions[j] - 1 - CHARSET_PARAM.length, charsetName);
                                    continue;
                                }
                                // A TYPE= parameter replaces any descriptor collected before it
                                // rather than adding to it.
                                if (matchesAt(bVcard, positions[j] + 1, TYPE_PARAM)) {
                                    descriptor = new String(bVcard, positions[j] + 1 + TYPE_PARAM.length,
                                            positions[j + 1] - positions[j] - 1 - TYPE_PARAM.length, charsetName);
                                    continue;
                                }
                                // Bare parameters, such as HOME and VOICE in TEL;HOME;VOICE:123,
                                // become the descriptor HOME,VOICE.
                                if (commaSeparated) {
                                    // fix to process types separated by ','
                                    if (descriptor == null) {
                                        descriptor = new String(bVcard, positions[j] + 1, positions[j + 1] - positions[j] - 1,
                                                charsetName);
                                    } else {
                                        descriptor = descriptor
                                                + ","
                                                + new String(bVcard, positions[j] + 1, positions[j + 1] - positions[j] - 1,
                                                        charsetName);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // can't happen, US_ASCII must be supported
                                end += 2;
                                field.offset = end;
                                return parseField(bVcard, field);
                            }
                        }

                        // type parameters collected from the field descriptor (ie 'HOME' for telephone)
                        field.type = descriptor;

                    } else if (bVcard[i] == ';') {
                        // Only separators before the first ':' are recorded; a ';' inside the
                        // value is left to splitValues.
                        positions[positionsCount++] = i;

                        // increase list of positions when it's filled
                        if (positionsCount == positions.length) {
                            final int[] tmpPositions = new int[positions.length + 10];
                            for (int j = 0; j < positionsCount; j++) {
                                tmpPositions[j] = positions[j];
                            }
                            positions = tmpPositions;
                        }
                    }
                }
            }
            i++; // read next char
        }

        // Reaching the end of the data before any ':' leaves valueStart at -1, which decodeObject
        // takes as the end of input.
        if (field.valueStart == -1) {
            // no value, nothing to return
            return false;
        }

        try {
            // The name is the text from the line start up to the first ';' or ':'; if it splits
            // into more than one token on '.', the first token is kept as the group, e.g. G0 in
            // G0.TEL.
            final String strField = new String(bVcard, field.offset, positions[0] - field.offset, charsetName);
            BStringTokenizer tokenizer = new BStringTokenizer(strField, ".", true);
            if (tokenizer.countTokens() > 1) {
                field.group = tokenizer.nextToken();
            }
            field.name = tokenizer.nextToken();
        } catch (UnsupportedEncodingException e) {
            // can't happen, US_ASCII must be supported
            end += 2;
            field.offset = end;
            return parseField(bVcard, field);
        }

        // Fewer than 3 bytes after the line end leave no room for another line, so false is
        // returned; the field is still filled, and decodeObject processes it before stopping.
        if (bVcard.length - end < 3) {
            // there is a field id and a value but these are the last bytes. return false.
            return false;
        }
        field.offset = end;
        return true;
    }

	/**
	 * Lets parameter names and values be tested in place, without building strings.
	 */
	private static boolean matchesAt(byte[] a, int offset, byte[] b) {
	    int bi = 0;
	    for (int ai = offset; ai < a.length && bi < b.length; ai++, bi++) {
	        if (a[ai] != b[bi]) {
	            return false;
	        }
	    }
	    return true;
	}
	
    /**
     * Parses the bytes between start and end into one or more values. When splitting is
     * enabled, values are separated by unescaped ';' and the escapes \\ and \; are resolved.
     * 
     * @return String[] array of values, or null if there is none
     */
    protected String[] splitValues(byte[] bValue, int fieldId, int start, int end, String charset, boolean multibyteCharset) {
    	final ArrayList<String> v = new ArrayList<String>(); // store many values
        final ByteArrayOutputStream o = new ByteArrayOutputStream(1024);
        
        // Without a CHARSET parameter, the bytes are read with charsetName.
        String aCharset = charset;
        if (aCharset == null) aCharset = charsetName;

        // split value
        for (int i = start; i < end; i++) {
            // Splitting and unescaping happen only when multibyteCharset is true (decodeObject
            // passes isCompactField); otherwise every byte, backslashes included, is copied and
            // the whole range becomes one string. With splitting, a\;b;c gives a;b and c. The end
            // - i >= 2 test keeps i + 1 inside the range.
            if (bValue[i] == '\\') {
                if (multibyteCharset && end - i >= 2
                        && (bValue[i + 1] == ';' || bValue[i + 1] == '\\')) { // sequence \\ or \;
                    i++; // jump second \
                }
                // append current char and last char if needed
                o.write(bValue[i]);
            } else if (multibyteCharset && bValue[i] == ';') { // separator
            	try {
                	v.add(new String(o.toByteArray(), aCharset));
                } catch (UnsupportedEncodingException e) {
                	Log.e(CoreConfig.serviceName, "SYNC", e);
                	v.add("");
                }
                o.reset();
            } else {
                o.write(bValue[i]);
            }
        }

        // The final piece is added even when it is empty, so a trailing ';' yields a trailing
        // empty string; an empty range returns null.
        if (end > start) {
        	try {
            	v.add(new String(o.toByteArray(), aCharset));
            } catch (UnsupportedEncodingException e) {
            	Log.e(CoreConfig.serviceName, "SYNC", e);
            	v.add("");
            }
        }

        String[] value = null;
        if (v.size() > 0) {
            value = new String[v.size()];
            v.toArray(value);
        }
        
        return value;
    }
    
    protected void writeField(OutputStream output, int field, int attribute, String value, byte[] binary, String grpValue) 
    		throws SyncException 
	{
		final String strField = getFieldName(field);
		// A field with no name in the table writes nothing, and the call returns normally.
		if (strField == null || strField.length() <= 0) {
			// unsupported field, or donor doesn't have this field
		} else {
			try {
				String strGroup = null;
				// A non-empty grpValue first emits a label line for the group field, and both
				// lines carry the same G<n>. prefix; with groupCounter at 0 the output is
				// G0.<group field>:<label> followed by G0.<field>:<value>, each ending in CR LF.
				if (grpValue != null && grpValue.length() > 0) {
					strGroup = new StringBuilder().append("G").append(groupCounter++).append(".").toString();
					output.write((strGroup + getFieldName(getGroupId(field))).getBytes(charsetName));
					writeEscapedString(output, grpValue);
					output.write('\r');
					output.write('\n');
				} else {
					strGroup = null;
				}
				if (strGroup != null && strGroup.length() > 0) {
					output.write(strGroup.getBytes(charsetName));
				}
				output.write(strField.getBytes(charsetName));
				String attr = getAttributesName(field, attribute);
				// With commaSeparated and a text value, HOME,VOICE is written as ;HOME;VOICE;
				// otherwise it is written as ;TYPE=HOME,VOICE.
				if (attr != null) {					
					output.write(';');
					if (commaSeparated && binary == null) {
						attr = attr.replace(",", ";"); // Replace ","  for ";"
					} else {
						output.write(TYPE_PARAM);
					}
					output.write(attr.getBytes(charsetName)); // "HOME"
				}
								
                // Binary values are always marked ENCODING=BASE64. The image type is read before
                // any conversion, and Base64 encoding is skipped only when getImageType returns
                // -1.
                if (binary != null) {					
					output.write(';');
					output.write(ENCODING_PARAM);
					output.write(BASE64_VALUE);
					output.write(':');
					
                    final int type = ImageTools.getImageType(binary);
                    if (type != 0) {    				
    					if (sendOnlyJpg) {    					
    					    binary = ImageTools.convertToJpeg(binary);
    					}
					}
                    
                    if (type != -1) {
                        binary = Base64.encode(binary);
                    }
                        
                    if (binary != null) {   
                        output.write(binary);
                    }
                    
				} else {
					// writeEscapedString adds any CHARSET and ENCODING parameters, then writes the
					// ':' and the value.
					writeEscapedString(output, value);
				}

				output.write('\r');
				output.write('\n');
			} catch (UnsupportedEncodingException e ) {
				Log.e(CoreConfig.serviceName, "SYNC", e);
				throw new SyncException(12);
			} catch (IOException e ) {
				Log.e(CoreConfig.serviceName, "SYNC", e);
				throw new SyncException(12);
			}

		}
	}
	
	/**
	 * Puts a backslash before each ';' and '\' so the value survives joining with ';'; e.g. a;b\c
	 * becomes a\;b\\c. Works on UTF-8 bytes, where multi-byte characters never contain these ASCII
	 * bytes, then decodes the result as UTF-8 again.
	 */
	public static String escapeValue(String in) throws SyncException {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();
		
		try {
			final byte[] raw = in.getBytes("UTF-8");
			for (int i = 0; i < raw.length; i++) {
	    		if (raw[i] == ';' || raw[i] == '\\') {
	    			o.write('\\');
	    		}
	    		o.write(raw[i]);
	    	}
			
			return o.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(CoreConfig.serviceName, "SYNC ", e);
			throw new SyncException(12);
		}
    }
	
    private void writeEscapedString(OutputStream output, String value) throws SyncException {
        writeQuotedPrintable(output, value, charset, charsetBytes);
    }
    	
	/**
	 * Writes the optional parameters, the ':' and the value for a property whose name the caller
	 * has already written. Quoted-printable is chosen when any byte lies outside 0x20 to 0x7F or
	 * the value exceeds 76 bytes; Java bytes are signed, so every non-ASCII byte is negative and
	 * is caught by the < 0x20 test.
	 */
	public static void writeQuotedPrintable(OutputStream output, String value, String charset, byte[] charsetBytes) throws SyncException {
		try {
			byte[] b = value.getBytes(charset);
	        boolean isNonUtf8 = false;
	        for (int i = 0; i < b.length; i++) {
	            if (b[i] < 0x20 || b[i] > 0x7F) {
	                isNonUtf8 = true;
	                break;
	            }
	        }
	        
	        // test if len > 76 then str -> need QP
	        if (b.length > 76) {
	        	isNonUtf8 = true;
	        }
	       
	
	        if (isNonUtf8) {
	            output.write(';');
	            output.write(CHARSET_PARAM);
	            output.write(charsetBytes);
	            output.write(';');
	            output.write(ENCODING_PARAM);
	            output.write(QUOTED_PRINTABLE_VALUE);
	        }
	        
	        output.write(':');
	        // lineLength counts only the characters after the ':' toward the 76-column limit.
	        int lineLength = 0;
	        for (int i = 0; i < b.length; i++) {
	            if (isNonUtf8) {
	                // Printable ASCII other than '=' goes out literally; '=' itself is escaped as
	                // =3D.
	                if (b[i] != '=' && b[i] >= 0x20 && b[i] <= 0x7F) {
	                    // need one character
	                    lineLength = writeLineBreakIfNeeded(output, lineLength, 1);
	                    output.write(b[i]);
	                } else {
	                    // A CR, an LF or a CR LF pair all become one =0D=0A, written as a
	                    // 6-character unit so a soft break never splits it.
	                    if (b[i] == '\r' || b[i] == '\n') {
	                    	lineLength = writeLineBreakIfNeeded(output, lineLength, 6);
	                    	output.write('=');
	                        output.write('0');
	                        output.write('D');
	                        output.write('=');
	                        output.write('0');
	                        output.write('A'); 
	                        if (b[i] == '\r' && i + 1 < b.length && b[i + 1] == '\n') {
	                        	i++;
	                        }
	                    } else {
	                    	// need 3 characters
	                    	lineLength = writeLineBreakIfNeeded(output, lineLength, 3);
	                    	output.write('=');
	                        // The mask drops the sign extension of the shift, so byte 0xC3 gives
	                        // =C3.
	                        output.write(HEX_DIGITS[(b[i] >> 4) & 0x0F]);
	                        output.write(HEX_DIGITS[b[i] & 0x0F]);
	                    }
	                }
	            } else {
	            	// This branch runs only for values of at most 76 bytes, so the counter never
	            	// passes 76 and no soft break is written.
	            	lineLength = writeLineBreakIfNeeded(output, lineLength, 1);
	            	output.write(b[i]);
	            }
	        }
		} catch (UnsupportedEncodingException e ) {
			Log.e(CoreConfig.serviceName, "SYNC ", e);
			throw new SyncException(12);
		} catch (IOException e ) {
			Log.e(CoreConfig.serviceName, "SYNC", e);
			throw new SyncException(12);
		}
    }
	
	/**
	 * Emits a soft line break (=, CR, LF) when adding toWrite characters would pass 76, and starts
	 * the new line's count at toWrite; at 75 with 3 to write it breaks and returns 3, while at 70
	 * it returns 73.
	 */
	private static int writeLineBreakIfNeeded(OutputStream output, int lineLength, int toWrite) throws IOException {
	    if (lineLength + toWrite > 76) {
	        output.write('=');
			output.write('\r');
			output.write('\n');
			return toWrite;
	    }
	    return lineLength + toWrite;
	}
}
