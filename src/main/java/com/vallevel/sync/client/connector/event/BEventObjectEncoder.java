/*
 * Converts calendar event items to and from vCalendar 1.0 VEVENT text by overriding the hooks of
 * the generic PIM object encoder. When encoding, encodeItem first classifies the item as timed
 * (1), untimed yearly (2) or other untimed (3). The overridden getFieldIds, getFieldValue,
 * getAttributeCount and getAttributeId then supply the item's own fields plus synthetic ones:
 * repeat rule text (1100), untimed flag (1101), except dates (1102) and entry type (1103), all
 * built from the item's RepeatRule and untimed state. When decoding, the set*Value hooks share the
 * startDate, endDate, alarmDate, untimed and entryType fields, so the alarm offset, untimed date
 * adjustments and entry type are settled whichever related field arrives first. Field 109 is
 * written and read as a parameter list followed by one value rather than as a plain value.
 */
package com.vallevel.sync.client.connector.event;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.CLIENTENUM$DatabaseTypeId;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.BPimObjectEncoder;
import com.vallevel.sync.client.pim.BVObjectEncoder;
import com.vallevel.sync.client.pim.BVObjectEncoder$TField;
import com.vallevel.sync.client.pim.api.Event;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.sync.client.pim.api.RepeatRule;
import com.vallevel.tools.BUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-item working state in instance fields that each encode or decode overwrites, so one
 * instance handles one item at a time.
 */
public class BEventObjectEncoder extends BPimObjectEncoder {

    /* **************************************************
     * Debug attributes
     */

    private static final boolean                   localDebug       = BPimConnector.LOCAL_DEBUG;

    /* **************************************************
     * Working attributes
     */

    private boolean untimed;
    /**
     * Entry type of the current item: 1 timed, 2 untimed with a yearly interval-1 repeat rule, 3
     * any other untimed; encodeItem sets it back to 0 when it finishes.
     */
    private int                                    entryType;
    /**
     * Formatted start date string, filled by getFieldValue(106) when encoding and by
     * setDateValue(106) when decoding; getRRule, the yearly branch of setTextValue and setAlarm
     * all read it.
     */
    private String                                 startDate;
    /**
     * End date string received while decoding, kept so adjustEndToUntimed can still rewrite it if
     * the untimed flag arrives later.
     */
    private String                                 endDate;
    /**
     * Value index of the received start date, reused when an untimed adjustment writes the start
     * date again.
     */
    private int                                    startDateField;
    /**
     * Value index of the received end date, reused when adjustEndToUntimed writes the end date
     * again.
     */
    private int                                    endDateField;
    /**
     * Alarm value held until a start date is also known, because the stored alarm is an offset
     * from the start.
     */
    private String                                 alarmDate;
    /**
     * Value index of the pending alarm, passed to item.addInt by setAlarm.
     */
    private int                                    alarmIndex;

    /**
     * Recomputed by getFieldIds for each item; when false, field 102 is derived from the start
     * date, with attribute id 0 and a value count of 1.
     */
    protected boolean                              hasEndDate;


    /* **************************************************
     * Constants
     */

    private static final int[]                     powersOfTwo      = { 1, 2, 4, 8, 16, 32,
            64, 128, 256, 512                                      };


    /*
     * 
     * CONSTRUCTOR
     */

    public BEventObjectEncoder(PIMList data, Map<String, String> streamOptions) {

        // Each encoded item is wrapped in the VCALENDAR/VEVENT header and footer passed here; the
        // four numeric arguments and the stream options go to the base constructor as they are.
        super(data, "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n",
                "END:VEVENT\r\nEND:VCALENDAR\r\n",
                101,
                201,
                202,
                200,
                streamOptions);
    }

    /*
     * 
     * 
     * WRITE
     */

    @Override
    public final byte[] encodeItem(PIMItem item) throws SyncException {
        // The item has to be stored before getItemType runs, because getItemType reads this.item
        // rather than taking a parameter.
        this.item = item;
        // Clearing the dates stops values from the previous item from reaching getRRule's month
        // fallback or a pending alarm.
        startDate = null;
        endDate = null;
        alarmDate = null;
        entryType = getItemType();

        // The base encoder writes the item and calls back into the overridden hooks below, which
        // read entryType and startDate.
        byte[] returnCode = super.encodeItem(item);

        // After encoding, entryType is reset so it no longer describes the item just written.
        entryType = 0; // Not an entry for completeSync

        startDate = null;
        endDate = null;

        return returnCode;

    }

    /**
     * Field 109 is written as NAME;attr=value;... followed by one quoted-printable value and CRLF;
     * every other field uses the base encoding.
     */
    @Override
    protected final boolean encodeFieldValues(int a_Index, int a_FieldId, int a_ValueSize,
            int a_AttributeSize) throws SyncException {
        boolean retval = false;

        // The order of these attribute ids must match repeatFields in parseParams, because value i
        // is paired with attribute ids[i] on both sides.
        if (a_FieldId == 109) {
            // find the attributes of the RRULE field
            int[] ids = { 2, 16, 4, 32, 8, 64 };
            // Each attribute id is turned into its text name for this field, for use as the
            // parameter names.
            String[] attrs = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                attrs[i] = getAttributesName(a_FieldId, ids[i]);
            }
            // Values for field 109, one per attribute id, with the last one written as the field's
            // value instead of as a parameter.
            String[] values = getStringArrayValue(a_FieldId, a_ValueSize);
            StringBuilder sb = new StringBuilder(300);
            // Only the first getMaxValueCount(109) - 1 values become parameters; if none of them
            // is non-empty, retval is false and the field is not written at all.
            retval = appendParams(values, attrs, getMaxValueCount(a_FieldId) - 1, sb);

            if (retval) {
                // writeField is called with valueId -1, and its 109 branch writes the name, ';'
                // and the joined parameter string.
                writeField(output, a_FieldId, -1, sb.toString(), null, null);
                // The last value goes through quoted-printable encoding with the configured
                // charset, unlike the parameters, which are only escaped.
                writeQuotedPrintable(output, values[values.length - 1], charset,
                		charsetBytes);

                // The line terminator is written here because neither writeField's 109 branch nor
                // the parameter string ends the line.
                output.write('\r');
                output.write('\n');
            }

        } else {
            // Fields other than 109 are encoded entirely by the base class.
            retval = super.encodeFieldValues(a_Index, a_FieldId, a_ValueSize, a_AttributeSize);
        }

        return retval;
    }

    /**
     * For field 109 only the name, ';' and the given parameter string are written in charsetName;
     * if the field has no name, nothing is written.
     */
    @Override
    protected final void writeField(OutputStream os, int fieldId, int valueId, String value,
            byte[] rawValue, String originalQuotedPrintable) throws SyncException {
    	 // Both encoding and stream errors are logged and turned into SyncException(12), so
    	 // callers only deal with SyncException.
    	 try{
	         if (fieldId == 109) {
	
	             String fieldName = getFieldName(fieldId);
	
	             if (fieldName != null && fieldName.length() > 0) {
	                 os.write(fieldName.getBytes(charsetName));
	                 os.write(';');
	                 os.write(value.getBytes(charsetName));
	             }
	
	         } else {
	             // All other fields go to the base writer, but its encoding and I/O errors are
	             // still caught and mapped below.
	             super.writeField(os, fieldId, valueId, value, rawValue, originalQuotedPrintable);
	         }
    	 	}
    	 	catch (UnsupportedEncodingException e) {
    	 		Log.e(CoreConfig.serviceName, "SYNC ", e);
            	throw new SyncException(12);
            }
    	 	catch(IOException e) {
    	 		Log.e(CoreConfig.serviceName, "SYNC", e);
            	throw new SyncException(12);
    	 		}
    }

    /**
     * Joins every non-empty value among the first count entries as attr=escapedValue, separated by
     * ';', and reports whether anything was added; for example values {"x", null, "y"} with names
     * {A, B, C} and count 3 give "A=x;C=y".
     */
    private boolean appendParams(String[] values, String[] attrs, int count, StringBuilder sb)
            throws SyncException {
        boolean value_appended = false;
        for (int i = 0; i < count; i++) {
            if (values[i] != null && values[i].length() > 0) {
                if (i > 0) {
                    sb.append(";");
                }
                // Only the value is passed through escapeValue; the attribute name is appended
                // unchanged.
                sb.append(attrs[i]).append("=").append(escapeValue(values[i]));
                value_appended = true;
            }
        }

        return value_appended;
    }

    /*
     * 
     * WRITE TOOLS
     */
    
    @Override
    protected final String getFieldValue(int a_FieldGroup, int a_FieldId, int a_ValueNbr)
    throws SyncException {

        // Group 3 holds date fields, each returned through BUtils.formatDate; the other groups
        // cover the alarm, the synthetic repeat, except-date, untimed and entry-type fields, and
        // anything left goes to the base.
        String result = null;
        Date date;

        if (a_FieldGroup == 3) {
            // Start date: for untimed types 2 and 3 only the first eight characters (the date) are
            // kept and "T000000" is added, so "YYYYMMDDThhmmss" becomes "YYYYMMDDT000000"; the
            // value is cached in startDate for getRRule.
            if (a_FieldId == 106) {
                long startdate = getDateValue(106, a_ValueNbr);
                String s = null;
                if (entryType == 2 || entryType == 3) {
                    s = BUtils.formatDate(new Date(startdate)).substring(0, 8) + "T000000";
                } else {
                    s = BUtils.formatDate(new Date(startdate));
                }
                startDate = s;
                result = startDate;
            } else if (a_FieldId == 102) {
                long enddate;
                // For type 2 the end is always the end of the start day, "YYYYMMDDT240000",
                // whatever end value the item holds.
                if (entryType == 2) {
                    enddate = getDateValue(106, a_ValueNbr);
                    result = BUtils.formatDate(new Date(enddate)).substring(0, 8) + "T240000";
                } else if (!hasEndDate) {
                    enddate = getDateValue(106, a_ValueNbr);
                    if (entryType == 3) {
                        result = BUtils.formatDate(new Date(enddate)).substring(0, 8) + "T240000";
                    } else {
                        result = BUtils.formatDate(new Date(enddate));
                    }
                    if (localDebug) {
                        Log
                                .d(
                                        CoreConfig.serviceName,
                                        "BEventObjectEncoder - get() - No end date filled. Get start date. Field "
                                                + a_FieldId + " result=" + result);
                    }
                } else {
                    // For example, an untimed event covering one day D stores its end as midnight
                    // at the start of D+1; minus 1 ms falls on D, so the result is "DT240000",
                    // which setDateValue and adjustEndToUntimed turn back into D+1 midnight when
                    // decoding.
                    if (entryType == 3) {
                        enddate = getDateValue(102, a_ValueNbr) - 1; // the stored end is the
                                                                     // next midnight, so step
                                                                     // back into the last day
                        result = BUtils.formatDate(new Date(enddate)).substring(0, 8) + "T240000";
                    } else {
                        enddate = getDateValue(102, a_ValueNbr);
                        result = BUtils.formatDate(new Date(enddate));
                    }
                }

            }

            else {
                // Any other date field is formatted straight from its stored millisecond value.
                date = new Date(getDateValue(a_FieldId, a_ValueNbr));
                result = BUtils.formatDate(date);
            }

        } else {

            // The item stores the alarm as seconds before the start, and the text form is an
            // absolute time; for example, an interval of 900 gives start minus 900000 ms, fifteen
            // minutes earlier. This path is used only when field 106 is supported.
            if (a_FieldId == 100 && pimList.isSupportedField(106)) {
                long startdate = getDateValue(106, a_ValueNbr);
                int interval = item.getInt(100, 0); // secondes
                result = BUtils.formatDate(new Date(startdate - interval * 1000));
            } else if (a_FieldId == 1100) {
                // Repeat rule text such as "W1 MO FR #5", or null when the item has no rule.
                result = getRRule(item);
            } else if (a_FieldId == 1102) {
                // Except dates joined by ';', or null when there are none.
                result = getExceptDates(item);
            } else if (a_FieldId == 1101) {
                // entry types 2 and 3 are untimed
                if (entryType == 3 ||
                        entryType == 2) {
                    // The untimed flag is derived from entryType, not read from the item, so it
                    // always agrees with the classification made in encodeItem.
                    result = "TRUE";
                } else {
                    result = "FALSE";
                }

            } else if (a_FieldId == 1103) {

                // Entry type is sent as the name CLIENTENUM$DatabaseTypeId gives for the current
                // entryType.
                result = CLIENTENUM$DatabaseTypeId
                        .getDatabaseTypeName(entryType);

            } else {
                // Fields not handled above, in any group other than 3, come from the base
                // implementation.
                result = super.getFieldValue(a_FieldGroup, a_FieldId,
                        a_ValueNbr);
            }
        }

        return result;
    }


	/**
	 * Classifies the current item using its boolean field 1101 and, when untimed, its repeat rule;
	 * returns 0 when there is no item and 1 when the flag is false.
	 */
	@Override
    protected final int getItemType() {
        if (item == null)
            return 0;
        
        int itemType;
        // This local variable hides the untimed field, so classifying an item for encoding never
        // changes the decode-side flag.
        boolean untimed = item.getBoolean(1101, 0);
        
        if (untimed) {
            /*
             * An untimed entry with a yearly repeat rule of interval 1
             * is of type 2, any other untimed entry of type 3.
             */  
            Event entry = (Event) item;
            // The item is cast to Event here, so this encoder expects every item it handles to be
            // an Event.
            RepeatRule rrule = entry.getRepeat();
            // A missing rule, a non-yearly frequency or an interval other than 1 all give type 3.
            if ( rrule != null &&  rrule.getInt(RepeatRule.FREQUENCY) == RepeatRule.YEARLY
                && rrule.getInt(RepeatRule.INTERVAL) == 1)
                itemType = 2;
            else
                itemType = 3;
        } else {
            itemType = 1;
        }
        
        if (localDebug)
            Log.d(CoreConfig.serviceName,
                    "BEventObjectEncoder - getItemType() - ITEM TYPE: "+
                    CLIENTENUM$DatabaseTypeId.getDatabaseTypeName(itemType));

        return itemType;              
    }

    /**
     * Returns the item's own field ids plus 1101 and 1103, plus 102 when the item has no end date
     * but the list supports one, so an end date is written for every such item; for example {106,
     * 1100} becomes {106, 1100, 1101, 1103, 102}.
     */
    @Override
    protected final int[] getFieldIds() {

        // When the item reports no fields, null is returned and hasEndDate stays false.
        int[] ids = item.getFields();

        // Reset before scanning so an end date found on an earlier item does not carry over.
        hasEndDate = false;

        if (ids != null) {
            // Two extra slots hold the synthetic untimed and entry-type ids appended after the
            // copied ids.
            int[] result = new int[ids.length + 2]; // +2 because ENTRY_TYPE and UNTIMED 

            for (int i = 0; i < ids.length; i++) {
                // hasEndDate decides below whether 102 is appended, and later whether
                // getAttributeId and getAttributeCount treat 102 as synthetic.
                if (ids[i] == 102) {
                    hasEndDate = true;
                }
                result[i] = ids[i];
            }
            result[ids.length] = 1101; // UNTIMED exists in event object
            result[ids.length+1] = 1103; // ENTRY_TYPE exists in event object

            // No end-date slot is added when the item already has one or the list does not support
            // field 102.
            if (hasEndDate == true || !isFieldSupported(102, 0)) {
                ids = result;
            } else {
                // The array is copied one element larger so the synthetic 102 can go last.
                ids = new int[result.length + 1];
                int i = 0;
                for (i = 0; i < result.length; i++) {
                    ids[i] = result[i];
                }
                ids[result.length] = 102; // - Add END (EndDate) if it doesn't exist in event
                                          // object.
            }
        }

        return ids;
    }

	/**
	 * The synthetic ids are not fields the item itself defines, so their types are fixed here: 4
	 * for the repeat rule, except dates and entry type, and 6 for the untimed flag.
	 */
	@Override
	public final int getFieldType(int a_FieldId) {
        
        if (a_FieldId == 1100) {
            return 4;
        } else if (a_FieldId == 1102) {
                return 4;
        } else if (a_FieldId == 1101) {
            return 6;
        } else if (a_FieldId == 1103) {
            return 4;
        } else {
               return super.getFieldType(a_FieldId);
        }
    }


    /* *******************************************************************
     * FreeTextCodec related:
     * *******************************************************************
     */

    @Override
    protected final boolean parseField(byte[] a_Data, BVObjectEncoder$TField a_Field) throws SyncException {
        // After the base parse, the value range of field 109 is moved back so it starts at the
        // parameter list rather than only at the text after it.
        boolean result = super.parseField(a_Data, a_Field);

        // The scan below assumes a '\r' comes somewhere before offset - 2 in a_Data, since the
        // loop stops only on that byte.
        if (getFieldId(a_Field.name) == 109) {
            // Scans back from two bytes before offset to the preceding '\r' and leaves valueStart just
            // after the leftmost ';' found on that line.
            for (int i = (a_Field.offset - 2); a_Data[i] != '\r'; i--) {
                // Because the scan runs leftward and overwrites on every ';', the position that
                // remains is the one just after the first ';' of the line.
                if (a_Data[i] == ';') {
                    a_Field.valueStart = i + 1;
                }
            }
        }

        return result;
    }

    /*
     * FIELD TYPES
     */

    @Override
    protected final boolean isCompactField(int aFieldId) {
        // Field 109 is treated as compact; every other id gets the base decision.
        return aFieldId == 109 ? true : super.isCompactField(aFieldId);
    }


    /**
     * When the untimed flag is set, turns timed type 1 into untimed type 3; types 2 and 3, and all
     * types while untimed is false, stay as they are. It is called after the entry type is
     * received and again after the untimed flag is received, so whichever arrives second causes
     * the conversion.
     */
    private void convertEntryType() {
        // If untimed, convert a timed entry type to the untimed type 3
        if (untimed) {
            if (entryType == 1) {
                entryType = 3;

                if (localDebug)
                    Log
                            .d(CoreConfig.serviceName,
                                    "BEventObjectEncoder - convertEntryType ENTRY_TYPE "+
                                    "converted to: "+
                                    CLIENTENUM$DatabaseTypeId.getDatabaseTypeName(entryType));
            }
        }
    }

    /**
     * Handles the text forms of the synthetic fields: 1100 is parsed into the item's RepeatRule,
     * 1102 adds except dates, 1103 sets the entry type, and everything else goes to the base.
     */
    @Override
    protected final void setTextValue(int a_FieldId, int a_ValueNbr, String a_FieldValue) {

        if (a_FieldId == 1100) {
            // A null rule leaves the item's existing repeat rule unchanged.
            if (a_FieldValue == null) {
                return;
            }

            // The rule text is a type and interval token, then optional middle tokens, then a
            // final count or end-date token, all separated by single spaces.
            PIMItem itemObject = item;
            char[] a_Chars = a_FieldValue.toCharArray();

            // 0123456789012345678901234567 len=27, begin1=9, begin2=20, 24,25,26
            // D1 #0 text
            // W1 SA #5
            // W1 MO FR #5
            if (localDebug)
                Log.d(CoreConfig.serviceName,
                        "BEventObjectEncoder - setRRule(" + a_FieldValue + ")");

            // Shared index: it first finds the spaces and later holds results from the parse
            // helpers.
            int i = 0;
            int begin1 = 0, begin2 = 0;

            // Looking for the space before the end of rule (W1 MO FR #5)
            for (i = 0; i < a_Chars.length; i++) {
                if (a_Chars[i] == ' ')
                    break;
            }

            // begin1 is the index of the first space, or the text length when there is no space.
            begin1 = i;

            // Scans from the end for the last space after begin1; if there is none, begin2 ends up
            // equal to begin1.
            for (i = a_Chars.length - 1; i > begin1; i--) {
                if (a_Chars[i] == ' ')
                    break;
            }

            begin2 = i;

            // One or two space not found
            if (begin1 == a_Chars.length || begin1 < 2 || begin2 > a_Chars.length - 3 ||
                    (begin1 == begin2 && a_Chars[0] != 'D')) {
                return;
            }

            // Extract end field W1 {MO, FR} {#5, text}
            int endCount = -1;
            String endField = null;
            // Count form: every character after '#' must be a digit, so "#12" gives 12 and "#1x"
            // abandons the whole rule; "#0" gives 0, which setRepeatFields treats as no count.
            if (a_Chars[begin2 + 1] == '#') // count field
            {
                // Read end count
                endCount = 0;
                int i1 = begin2 + 2;
                while (i1 < a_Chars.length) {
                    if (a_Chars[i1] < '0' || a_Chars[i1] > '9')
                        return;
                    endCount = endCount * 10 + a_Chars[i1] - '0';
                    i1++;
                }
            } else if (begin2 == a_Chars.length - 17 || // date field construct
                    begin2 == a_Chars.length - 16) {
                endField = a_FieldValue.substring(begin2 + 1);
            } else {
                return;
            }

            // Read interval
            if (a_Chars[begin1 - 1] < '1' || a_Chars[begin1 - 1] > '9')
                return;
            // Interval is the single digit just before the first space; because every branch below
            // fixes where that space may be, intervals from 1 to 9 are the only ones accepted.
            int interval = a_Chars[begin1 - 1] - '0'; // D3 or W2 or ...

            RepeatRule rrule;
            Event entryObj = ((Event) itemObject);

            // An existing rule is reused so that except dates already received through field 1102
            // are kept.
            if ((rrule = entryObj.getRepeat()) == null) {
                rrule = new RepeatRule();
            }

            // Daily needs exactly "D" and one digit before the first space, for example "D2 #10".
            if (a_Chars[0] == 'D') {
                // Daily case D[interval] #[count] [text]
                if (begin1 != 2) {
                    return;
                }
                setRepeatFields(RepeatRule.DAILY, interval, endCount, endField, rrule);
            } else if (a_Chars[0] == 'W') {
                // Weekly case W[interval] {MO FR}
                if (begin1 != 2) {
                    return;
                }

                // Weekly reads two-letter weekday tokens between the first and last spaces, for
                // example "W1 MO FR #5", and needs at least one of them.
                i = parseDayInWeek(a_Chars, begin1 + 1, begin2, rrule);
                if (i == -1) {
                    return;
                }

                setRepeatFields(RepeatRule.WEEKLY, interval, endCount, endField, rrule);
            } else if (a_Chars[0] == 'M') {
                // Monthly case MD[interval] or MP[interval]
                if (begin1 != 3) {
                    return;
                }

                // 'D' selects a day-of-month rule such as "MD1 15 #0"; 'P' selects a positional
                // rule such as "MP1 1+ MO #0".
                boolean dateField = (a_Chars[1] == 'D');

                if (a_Chars[1] != 'D' && a_Chars[1] != 'P') {
                    return;
                }

                if (dateField) {
                    // In "MD1 15 #0", begin1 = 3 and begin2 = 6, so characters 4 to 5 give 15,
                    // which passes the 1 to 31 check.
                    i = parseNumber(a_Chars, begin1 + 1, begin2, 2);
                    if (i <= 0 || i > 31)
                        i = -1;
                    else {
                        rrule.setInt(RepeatRule.DAY_IN_MONTH, i);

                        if (localDebug)
                            Log
                                    .d(CoreConfig.serviceName,
                                            "BEventObjectEncoder - setDayInMonth RepeatRule.DAY_IN_MONTH set to " +
                                                    i);
                    }
                } else {
                    // Week tokens come first and parseWeekInMonth returns the index of the first
                    // weekday token, where parseDayInWeek continues.
                    i = parseWeekInMonth(a_Chars, begin1 + 1, begin2, rrule);
                    if (i != -1)
                        i = parseDayInWeek(a_Chars, i, begin2, rrule);
                }

                // Any failed sub-parse abandons the rule before a frequency is set or the rule is
                // attached.
                if (i == -1)
                    return;

                setRepeatFields(RepeatRule.MONTHLY, interval, endCount, endField, rrule);
            } else if (a_Chars[0] == 'Y') {
                // Yearly case YD[interval] or YM[interval]
                if (begin1 != 3) {
                    return;
                }

                if (a_Chars[1] == 'D') {
                    // By day in the year
                    i = parseNumber(a_Chars, begin1 + 1, begin2, 3);
                    if (i <= 0 || i > 366)
                        i = -1;
                    else {
                        rrule.setInt(RepeatRule.DAY_IN_YEAR, i);

                        if (localDebug)
                            Log
                                    .d(CoreConfig.serviceName,
                                            "BEventObjectEncoder - setDayInYear RepeatRule.DAY_IN_YEAR set to " +
                                                    i);
                    }
                } else {
                    // By month day in the year

                    if (a_Chars[1] != 'M') {
                        return;
                    }

                    if (localDebug)
                        Log.d(CoreConfig.serviceName,
                                "BEventObjectEncoder - setMonthInYear(a_Chars," + (begin1 + 1) +
                                        "," + begin2 + ",a_RRule)");

                    // Only a single month number of up to two digits is read, for example "YM1 3
                    // #0" gives 3, which monthToBit turns into the MARCH bit.
                    i = parseNumber(a_Chars, begin1 + 1, begin2, 2);
                    if (i <= 0 || i > 12) {
                        i = -1;
                    } else {
                        int mask = monthToBit(i);
                        rrule.setInt(RepeatRule.MONTH_IN_YEAR, mask);

                        if (localDebug)
                            Log
                                    .d(CoreConfig.serviceName,
                                            "BEventObjectEncoder - setMonthInYear RepeatRule.MONTH_IN_YEAR set to " +
                                                    mask);
                    }
                    // The day of the month comes from characters 6 and 7 of the received start
                    // date (the DD of YYYYMMDD), so it is set only if the start date was decoded
                    // before the repeat rule.
                    if (startDate != null) {
                        int dayOfMonth = Integer.parseInt(startDate.substring(6, 8));
                        rrule.setInt(RepeatRule.DAY_IN_MONTH, dayOfMonth);
                    }
                }

                if (i == -1) {
                    return;
                }

                setRepeatFields(RepeatRule.YEARLY, interval, endCount, endField, rrule);
            }
            // Reached only when the rule parsed completely; an early return above does not attach
            // a newly created rule to the item.
            entryObj.setRepeat(rrule);
        } else if (a_FieldId == 1102) { // case of except dates field
            if (a_FieldValue == null) {
                return;
            }
            // Except dates are always added, even when no repeat rule was received, because
            // setExceptDates creates a rule when the item has none.
            setExceptDates(a_FieldValue, item);
        } else if (a_FieldId == 1103) { // Case of entry type field
            // Maps the received type name back to its numeric id.
            entryType = CLIENTENUM$DatabaseTypeId.getDatabaseTypeId(a_FieldValue);

            if (localDebug)
                Log.d(CoreConfig.serviceName,
                        "BEventObjectEncoder - setString ENTRY_TYPE (before conversion): "+
                        CLIENTENUM$DatabaseTypeId.getDatabaseTypeName(entryType));

            // Converts a timed type to 3 if the untimed flag was already received.
            convertEntryType();

        	if (entryType == 2) {
        		// For type 2 the base setter is called directly to give integer field 1001 the
        		// value "1002", bypassing this class's setIntValue override.
        		super.setIntValue(1001, a_ValueNbr, "1002");
        	}
        }
        else {
            super.setTextValue(a_FieldId, a_ValueNbr, a_FieldValue);
        }
    }
    
    

	
    /**
     * Receives the untimed flag, applies it to dates already received, then stores the field
     * through the base setter.
     */
    @Override
    protected final void setSpecialValue(int a_FieldId, int a_ValueNbr, String a_FieldValue) {

        // Any value other than "TRUE", in any letter case, including null, leaves untimed false.
        if (a_FieldId == 1101) {
            // Read untimed value
            untimed = "TRUE".equalsIgnoreCase(a_FieldValue); // default value is false

            // Let adjust dates if needed
            adjustStartToUntimed();
            // Both adjustments run here as well as in setDateValue, so dates that arrived before
            // the flag are also moved to whole days.
            adjustEndToUntimed();

            if (localDebug)
                Log.d(CoreConfig.serviceName,
                        "BEventObjectEncoder - setBoolean UNTIMED: "+ untimed);

            // Adjust entry type
            convertEntryType();

            // now save untimed option with good value stored
            super.setSpecialValue(1101, a_ValueNbr, a_FieldValue);

        }
        else {
            // All other special values are stored by the base class unchanged.
            super.setSpecialValue(a_FieldId, a_ValueNbr, a_FieldValue);
        }
    }
    

    /**
     * Truncates the received start to midnight of its day ("YYYYMMDD" + "T000000Z") and writes it
     * through the base setter at its saved index; returns true so setDateValue does not write the
     * start again.
     */
    private boolean adjustStartToUntimed() {
        boolean result = false;

        // Set the start value, only if it's not null and it's an untimed
        // one...
        if (untimed && startDate != null) {
            // startDate is updated too, so setAlarm and the yearly repeat parse read the adjusted
            // start.
            startDate = startDate.substring(0, 8) + "T000000Z";
            super.setDateValue(106, startDateField, startDate);
            result = true;
        }

        return result;
    }

    /**
     * Makes an untimed end exclusive: it is moved to midnight of its day and then one day is
     * added, so an end on day D is stored as midnight at the start of D+1, the inverse of the 1 ms
     * step back in getFieldValue.
     */
    private boolean adjustEndToUntimed() {
        boolean result = false;

        // Set the end value, only if it's not null and it's an untimed
        // one...
        if (untimed && endDate != null) {
            endDate = endDate.substring(0, 8) + "T000000Z";
            // The truncated string is parsed back into milliseconds so a full day can be added.
            long eventEndDate = BUtils.parseDate(endDate, false, false).getTime();
            // 86400000 ms is one day.
            eventEndDate += 86400000L; // 86400 * 1000 (+1 day in
                                        // msec)
            endDate = BUtils.formatTime(eventEndDate, true, false, false);

            // Writes the adjusted end at the index saved by setDateValue; returning true stops
            // setDateValue from writing the unadjusted value.
            super.setDateValue(102, endDateField, endDate);
            result = true;
        }

        return result;
    }

    /**
     * An alarm time cannot be turned into an offset without the start, so it is applied now only
     * when the start is known; otherwise setDateValue(106) applies it later.
     */
    @Override
    protected final void setIntValue(int a_FieldId, int a_ValueNbr, String a_FieldValue) {

        if (a_FieldId == 100) {
            // A null or empty alarm is ignored and leaves any pending alarm as it was.
            if (a_FieldValue == null || a_FieldValue.length() == 0) {
                return;
            }
            alarmIndex = a_ValueNbr;
            alarmDate = a_FieldValue;
            if (startDate != null) {
                setAlarm();
            }
        } else {
            super.setIntValue(a_FieldId, a_ValueNbr, a_FieldValue);
        }
    }

    /**
     * Records the start and end dates, resolves a pending alarm, applies untimed adjustments, and
     * writes through the base setter only when no adjustment has already done so.
     */
    @Override
    protected final void setDateValue(int a_FieldId, int a_ValueNbr, String a_FieldValue) {

        boolean result = false;

        if (a_FieldId == 106) {
            // The index is saved so adjustStartToUntimed can write back to the same value slot.
            startDateField = a_ValueNbr;
            startDate = a_FieldValue;
            // An alarm received before the start date is applied now.
            if (alarmDate != null) {
                setAlarm();
            }

            // Adjust the start date for untimed event
            result = adjustStartToUntimed();
        }

        else if (a_FieldId == 102) {
            if (a_FieldValue != null) {
                // A "T240000" end is turned into midnight at the start of the same day, keeping
                // any trailing 'Z'; for untimed events adjustEndToUntimed then adds a day.
                if (a_FieldValue.endsWith("240000Z")) {
                    a_FieldValue = a_FieldValue.substring(0, 8) + "T000000Z";
                } else if (a_FieldValue.endsWith("240000")) {
                    a_FieldValue = a_FieldValue.substring(0, 8) + "T000000";
                }
            }
            endDate = a_FieldValue;
            endDateField = a_ValueNbr;

            // Adjust the end date for untimed event
            result = adjustEndToUntimed();
        }

        // result is true only when an adjust method has already called the base setDateValue.
        if (!result) {
            super.setDateValue(a_FieldId, a_ValueNbr, a_FieldValue);
        }
    }

    /**
     * Stores the alarm as the number of seconds from the alarm time to the start, so an alarm
     * fifteen minutes early gives 900; any failure, such as an unparsable date, is logged and no
     * alarm is added.
     */
    private void setAlarm() {
        try {
            int delta = (int) ((BUtils.parseDate(startDate, false,
                	false).getTime() - BUtils.parseDate(alarmDate, false, false)
                        .getTime()) / 1000L);

            if (localDebug)
                Log
                        .d(CoreConfig.serviceName,
                                "BEventObjectEncoder - setAlarm Integer field " + 100 +
                                        "/" + getFieldName(100) + ", " + alarmIndex +
                                        "/" + getAttributesName(100, alarmIndex) +
                                    " set to: " + delta);

            // The offset is added under field 100 at the index the alarm value arrived with.
            item.addInt(100, alarmIndex, delta);

        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "BEventObjectEncoder - setAlarm SET fails..", e);
        }
    }

    /*
     * 
     * ATTRIBUTES
     */

    @Override
    protected final int getAttributeId(int fieldId, int nbr) {

        if (fieldId == 1100) {
            return 0;
        } else if (fieldId == 1102) {
            return 0;
        } else if (fieldId == 1101) {
            return 0;
        } else if (fieldId == 1103) {
            return 0;
        } else if (fieldId == 102 && !hasEndDate) {
            return 0;
        } else {
            return item.getAttributes(fieldId, nbr);
        }
    }

    /**
     * Tells the base how many values to encode for a field, so a synthetic field with count 0 is
     * left out.
     */
    @Override
    protected final int getAttributeCount(int fieldId) {

        if (fieldId == 1100) {
            // The repeat rule gives one value when present and none otherwise.
            if (((Event) item).getRepeat() == null)
                return 0;
            return 1;
        }

        else if (fieldId == 1102) {
            // Except dates give one value only when the rule exists and lists at least one date.
            if (((Event) item).getRepeat() == null)
                return 0;
            Enumeration<Date> exdates = (((Event) item)
                    .getRepeat().getExceptDates());
            if (exdates != null && exdates.hasMoreElements())
                return 1;
            else
                return 0; // no except date
        } else if (fieldId == 1101) {
            // The untimed flag and entry type always give one value.
            return 1;
        } else if (fieldId == 1103) {
            return 1;
        } else if (fieldId == 102 && !hasEndDate) {
            // An end date derived from the start gives one value even though the item itself holds
            // none.
            return 1;
        } else {
            // Other fields report as many values as the item holds.
            return item.countValues(fieldId);
        }
    }

    /*
     * 
     * DELETE
     */

    @Override
    protected final void deleteField(int fieldId) {
        // 1101 and 1103 are derived from other data, so they are ignored here; 1102 is also
        // ignored, and except dates go only when the whole rule is deleted.
        if (fieldId == 1100) {
            ((Event) item).setRepeat(null);
        }

        // except dates, untimed and entry type are not deleted
        else if (fieldId != 1102 && fieldId != 1101 && fieldId != 1103) {
            super.deleteField(fieldId);
        }
    }

    /*
     * 
     * 
     * UTILS
     */

    public static String getExceptDates(PIMItem a_Item) {
        RepeatRule rrule = ((Event) a_Item).getRepeat();
        if (rrule == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Enumeration<Date> exdates = rrule.getExceptDates();
        StringBuffer b = null;
        if (exdates != null) {
            while (exdates.hasMoreElements()) {
                // The buffer is created on the first date, so a separator goes only between dates
                // and never before the first.
                if (b == null) {
                    b = new StringBuffer(10);
                } else {
                    b.append(';');
                }
                Date d = exdates.nextElement();
                b.append(BUtils.formatDate(d));
            }
        }

        if (b != null) {
            if (localDebug)
                Log.d(CoreConfig.serviceName,
                        "BEventObjectEncoder - getExDate, string result=" + b.toString());

            return b.toString();
        }

        return null;

    }

    /**
     * Builds the repeat text that setTextValue parses: a type and interval token, type-specific
     * tokens each followed by a space, then "#count", an end date or "#0"; for example, weekly
     * every week on Monday and Friday for five times gives "W1 MO FR #5".
     */
    public final String getRRule(PIMItem a_Item) {

        RepeatRule rrule = ((Event) a_Item).getRepeat();
        if (rrule == null) {
            return null;
        }

        String value = ""; // rule value
        String lastValue = null; // end rule

        // getFields lists the RepeatRule fields that have been set on the rule.
        int[] fields = rrule.getFields();
        if (fields == null || fields.length <= 0) {
            return null;
        }

        // Compute the bitmask of all fields
        for (int i = 1; i < fields.length; i++) {
            fields[0] |= fields[i];
        }

        int interval;
        // A rule with no interval set is written with interval 1.
        if ((fields[0] & RepeatRule.INTERVAL) == 0) {
            interval = 1;
        } else {
            interval = rrule.getInt(RepeatRule.INTERVAL);
        }

        switch (rrule.getInt(RepeatRule.FREQUENCY)) {

        case RepeatRule.DAILY:
            // D[interval] ...
            value = "D" + interval + " ";
            break;

        case RepeatRule.WEEKLY:
            // W[interval] [Weekday list] ...
            value = "W" + interval + " ";
            if ((fields[0] & RepeatRule.DAY_IN_WEEK) != 0) {
                value += dayMaskToString(rrule
                        .getInt(RepeatRule.DAY_IN_WEEK));
            }
            break;

        case RepeatRule.MONTHLY:
            // A day of the month takes priority over a positional rule; for example, day 15 with
            // interval 1 gives "MD1 15 ".
            if ((fields[0] & RepeatRule.DAY_IN_MONTH) != 0) {
                // MD[interval] [day_in_month] ...
                value = "MD" + interval + " " + rrule
                        .getInt(RepeatRule.DAY_IN_MONTH) + " ";
            } else if ((fields[0] & RepeatRule.WEEK_IN_MONTH) != 0 &&
                    (fields[0] & RepeatRule.DAY_IN_WEEK) != 0) {
                // MP[interval] [week_in_month] [weekday_list] ...
                value = "MP" + interval + " ";
                // Bits 0 to 4 stand for the first to fifth week counted forwards ("1+" to "5+"),
                // and bits 5 to 9 for the same counted from the end ("1-" to "5-"), the same
                // layout parseWeekInMonth builds with powersOfTwo.
                int week = rrule.getInt(RepeatRule.WEEK_IN_MONTH);

                if ((week & (1)) != 0)
                    value += "1+ ";
                if ((week & (1 << 1)) != 0)
                    value += "2+ ";
                if ((week & (1 << 2)) != 0)
                    value += "3+ ";
                if ((week & (1 << 3)) != 0)
                    value += "4+ ";
                if ((week & (1 << 4)) != 0)
                    value += "5+ ";
                if ((week & (1 << 5)) != 0)
                    value += "1- ";
                if ((week & (1 << 6)) != 0)
                    value += "2- ";
                if ((week & (1 << 7)) != 0)
                    value += "3- ";
                if ((week & (1 << 8)) != 0)
                    value += "4- ";
                if ((week & (1 << 9)) != 0)
                    value += "5- ";

                // The weekday list follows the week tokens, for example "MP1 1+ MO ".
                value += dayMaskToString(rrule
                        .getInt(RepeatRule.DAY_IN_WEEK));

            } else {
                // MD[interval] ...
                value = "MD" + interval + " ";
            }
            break;

        case RepeatRule.YEARLY:

            // A day of the year takes priority over months, for example "YD1 100 ".
            if ((fields[0] & RepeatRule.DAY_IN_YEAR) != 0) {
                // YD[interval] [year_in_day] ...
                value = "YD" + interval + " " + rrule
                        .getInt(RepeatRule.DAY_IN_YEAR) + " ";
            } else if ((fields[0] & RepeatRule.MONTH_IN_YEAR) != 0) {
                // YM[interval] [month_in_year] ...
                value = "YM" + interval + " ";
                // Each month bit set in the mask becomes its month number, in calendar order.
                int month = rrule.getInt(RepeatRule.MONTH_IN_YEAR);

                if ((month & RepeatRule.JANUARY) != 0)
                    value += "1 ";
                if ((month & RepeatRule.FEBRUARY) != 0)
                    value += "2 ";
                if ((month & RepeatRule.MARCH) != 0)
                    value += "3 ";
                if ((month & RepeatRule.APRIL) != 0)
                    value += "4 ";
                if ((month & RepeatRule.MAY) != 0)
                    value += "5 ";
                if ((month & RepeatRule.JUNE) != 0)
                    value += "6 ";
                if ((month & RepeatRule.JULY) != 0)
                    value += "7 ";
                if ((month & RepeatRule.AUGUST) != 0)
                    value += "8 ";
                if ((month & RepeatRule.SEPTEMBER) != 0)
                    value += "9 ";
                if ((month & RepeatRule.OCTOBER) != 0)
                    value += "10 ";
                if ((month & RepeatRule.NOVEMBER) != 0)
                    value += "11 ";
                if ((month & RepeatRule.DECEMBER) != 0)
                    value += "12 ";

            } else {
                // YM[interval] [month] ...
                value = "YM" + interval + " ";

                // With no month data, the month is taken from characters 4 and 5 of startDate with
                // any leading zero dropped, so "03" gives "3"; startDate is filled only when
                // getFieldValue has already produced field 106 for this item, and otherwise no
                // month is written.
                if (startDate != null) {
                    String monthString = startDate.substring(4, 6);
                    if (monthString.charAt(0) == '0') {
                        monthString = monthString.substring(1);
                    }
                    value += monthString + " ";
                }
            }
            break;

        default:
            // A frequency other than daily, weekly, monthly or yearly produces no repeat text.
            return null;
        }

        // A count takes priority over an end date; a rule with neither ends in "#0", which
        // decoding reads back as a count of 0, setting neither a count nor an end.
        if ((fields[0] & RepeatRule.COUNT) != 0) {
            // ... #[count]
            lastValue = "#" + rrule.getInt(RepeatRule.COUNT);
        } else if ((fields[0] & RepeatRule.END) != 0) {
            // ... [end_date]
            lastValue = BUtils.formatDate(rrule.getDate(RepeatRule.END));
        } else {
            // ... #0
            lastValue = "#0";
        }

        // value always ends with a space, so the final token is separated from the rest.
        String result = value + lastValue;

        if (localDebug)
            Log.d(CoreConfig.serviceName,
                    "BEventObjectEncoder - getRRule, rrule object=not null, string result=" +
                            result);

        return result;
    }

    // Weekday list of a DAY_IN_WEEK mask, e.g. "MO FR "
    private static String dayMaskToString(int a_Mask) {
        // Day names are always added in Monday to Sunday order, each followed by a space; a mask
        // with no weekday bits gives an empty string.
        String result = "";
        if ((a_Mask & RepeatRule.MONDAY) != 0)
            result += "MO ";
        if ((a_Mask & RepeatRule.TUESDAY) != 0)
            result += "TU ";
        if ((a_Mask & RepeatRule.WEDNESDAY) != 0)
            result += "WE ";
        if ((a_Mask & RepeatRule.THURSDAY) != 0)
            result += "TH ";
        if ((a_Mask & RepeatRule.FRIDAY) != 0)
            result += "FR ";
        if ((a_Mask & RepeatRule.SATURDAY) != 0)
            result += "SA ";
        if ((a_Mask & RepeatRule.SUNDAY) != 0)
            result += "SU ";
        return result;
    }

    /**
     * Splits the value on ';', parses each part as a date and adds it to the item's rule, creating
     * and attaching an empty rule when the item has none.
     */
    private void setExceptDates(String a_FieldValue, PIMItem item) {
        Event event = (Event) item;
        RepeatRule rrule = event.getRepeat();
        String[] dates = BUtils.split(a_FieldValue, ';', true);

        if (localDebug)
            Log.d(CoreConfig.serviceName,
                "BEventObjectEncoder - setExceptDates(" + a_FieldValue + ")");

        if (rrule == null) {
            // A rule created here holds only except dates until a repeat rule field is decoded,
            // and setTextValue(1100) then reuses it.
            rrule = new RepeatRule();
        }
        for (int i = 0; i < dates.length; i++) {
            rrule.addExceptDate(BUtils.parseDate(dates[i], false, false).getTime());
        }

        event.setRepeat(rrule);
    }

	
    /**
     * Sets the frequency and interval, then either the count (when above 0) or the end date (when
     * given); any exception is logged and swallowed, so the fields set before it stay on the rule.
     */
    private static void setRepeatFields(int a_Freq, int a_Interval, int a_Count, String a_EndDate,
            RepeatRule a_Result) {
    	String debugstr = "BEventObjectEncoder - setFields";
        try {
            // The frequency is set first and on every call.
            a_Result.setInt(RepeatRule.FREQUENCY, a_Freq);

            if (localDebug)
                Log.d(CoreConfig.serviceName,
                	debugstr +
                        "(" + a_Freq + "," + a_Interval + "," + a_Count + "," + a_EndDate + ")" +
                        "setFields -->" +
                        "\n\t\tEnd-Date: " + a_EndDate +
                        "\n\t\tFrequency: " + a_Freq +
                        "\n\t\tInterval: " + a_Interval +
                        "\n\t\tCount: " + a_Count +
                        "\n\t\tRepeatRule.INTERVAL: " + RepeatRule.INTERVAL +
                        "\n\t\tRepeatRule.COUNT: " + RepeatRule.COUNT +
                        "\n\t\tRepeatRule.END: " + RepeatRule.END +
                        "\n\t\t(a_SupportedRepeatRuleMask & RepeatRule.END): " +
                        RepeatRule.END +
                        "\n\t\t(a_SupportedRepeatRuleMask & RepeatRule.COUNT): "
                        + RepeatRule.COUNT +
                        "\n\t\t(a_SupportedRepeatRuleMask & RepeatRule.INTERVAL): "
                        + RepeatRule.INTERVAL +
                        " setFields RepeatRule.FREQUENCY set to " + a_Freq);

            // Adjust interval value
            a_Result.setInt(RepeatRule.INTERVAL, a_Interval);

            if (localDebug)
                Log.d(CoreConfig.serviceName,
                	debugstr + " RepeatRule.INTERVAL set to "
                                    + a_Interval);

            // Adjust count value
            if (a_Count > 0) {
                // A count of 0 or less means no count, which leaves the end-date branch to decide
                // the end.
                a_Result.setInt(RepeatRule.COUNT, a_Count);

                if (localDebug)
                    Log.d(CoreConfig.serviceName,
                    	debugstr + " RepeatRule.COUNT set to "
                                        + a_Count);
            } else {
                // Adjust end date value

                if (a_EndDate != null) {
                    // The end-date text is converted with BUtils.toDate and stored in
                    // milliseconds.
                    a_Result.setDate(RepeatRule.END, BUtils.toDate(a_EndDate)
                            .getTime());

                    if (localDebug)
                        Log.d(CoreConfig.serviceName,
                        	debugstr +
                                        " RepeatRule.END set to " + a_EndDate);
                }
            }

        } catch (Exception e) {
            Log
                    .e(CoreConfig.serviceName,
                            debugstr + " --> :"+
                                    e);
        }
    }

    // DAY_IN_WEEK
    private static int parseDayInWeek(char[] a_Text, int a_Start, int a_End,
            RepeatRule a_Result) {
        // Reads two-letter day tokens from a_Start while before a_End, sets DAY_IN_WEEK to their
        // combined mask, and returns the index after the last token read; for example "MO FR "
        // gives MONDAY|FRIDAY and returns a_Start + 6.
        int mask = 0;

        int i = a_Start;
        while (i < a_End) {
            // each day is two letters followed by a space
            if (a_Text[i + 2] != ' ') {
                // A token not followed by a space makes the whole weekday list invalid.
                return -1;
            }
            if (a_Text[i] == 'M' && a_Text[i + 1] == 'O') {
                mask |= RepeatRule.MONDAY;
            } else if (a_Text[i] == 'T' && a_Text[i + 1] == 'U') {
                mask |= RepeatRule.TUESDAY;
            } else if (a_Text[i] == 'W' && a_Text[i + 1] == 'E') {
                mask |= RepeatRule.WEDNESDAY;
            } else if (a_Text[i] == 'T' && a_Text[i + 1] == 'H') {
                mask |= RepeatRule.THURSDAY;
            } else if (a_Text[i] == 'F' && a_Text[i + 1] == 'R') {
                mask |= RepeatRule.FRIDAY;
            } else if (a_Text[i] == 'S' && a_Text[i + 1] == 'A') {
                mask |= RepeatRule.SATURDAY;
            } else if (a_Text[i] == 'S' && a_Text[i + 1] == 'U') {
                mask |= RepeatRule.SUNDAY;
            } else {
                // An unknown pair ends the list, and the text after it is not checked here.
                break;
            }
            i += 3;
        }

        // At least one weekday must be found, or the caller abandons the rule.
        if (mask == 0) {
            return -1;
        }

        a_Result.setInt(RepeatRule.DAY_IN_WEEK, mask);

        if (localDebug)
            Log.d(CoreConfig.serviceName,
                    "BEventObjectEncoder - setDayInWeek /"
                            + "RepeatRule.DAY_IN_WEEK set to " + mask);

        // The returned index is used by callers only for the -1 check.
        return i;
    }

    private static int parseWeekInMonth(char[] a_Text, int a_Start, int a_End,
            RepeatRule a_Result) {
        // Reads tokens made of a digit and a sign followed by a space, and stops at the first
        // token whose second character is not a sign; for example "1+ 2- MO " gives mask 1 | 64 =
        // 65 and returns the index of "MO".
        int mask = 0;

        int i = a_Start;
        int sign = 0;

        while (i < a_End) {
            // each week is a digit and a sign followed by a space
            if (a_Text[i + 2] != ' ') {
                return -1;
            }
            if (a_Text[i + 1] == '+') {
                sign = 0;
            } else if (a_Text[i + 1] == '-') {
                sign = 1;
            } else {
                break;
            }

            // Only the digits 1 to 5 are valid; any other digit ends the list.
            if (a_Text[i] < '1' || a_Text[i] > '5') {
                break;
            }
            // '+' maps digits 1 to 5 to bits 0 to 4, and '-' maps them to bits 5 to 9.
            mask |= powersOfTwo[a_Text[i] - '1' + sign * 5];
            i += 3;
        }

        // A list with no valid week token returns -1, and the rule is abandoned.
        if (mask == 0) {
            return -1;
        }

        // WEEK_IN_MONTH is set before the weekday parse, so it stays on the reused rule even if
        // that parse then fails.
        a_Result.setInt(RepeatRule.WEEK_IN_MONTH, mask);

        if (localDebug)
            Log.d(CoreConfig.serviceName,
                    "BEventObjectEncoder - setWeekInMonth RepeatRule.WEEK_IN_MONTH set to " +
                            mask);

        return i;
    }

    /* *******************************************************************
     * FreeTextCodec related:
     * *******************************************************************
     */

    @Override
    protected final String[] splitValues(byte[] a_Data, int a_FieldId, int a_Start, int a_End,
            String a_Format, boolean a_EnableParams) {
        // Field 109 is split into parameter values by parseParams; every other field uses the base
        // splitting.
        if (a_FieldId == 109) {
            return parseParams(a_Data, a_Start, a_End, a_Format, a_EnableParams);
        } else {
            return super.splitValues(a_Data, a_FieldId, a_Start, a_End, a_Format,
                    a_EnableParams);
        }
    }

    /**
     * Splits text like "A=x;B=y:z" into one slot per attribute id in the order {2, 16, 4, 32, 8,
     * 64}, placing each named value in its slot and the text after ':' in the last slot; if A maps
     * to 2 and B to 4, the result is [x, null, y, null, null, z].
     */
    private String[] parseParams(byte[] a_Data, int a_Start, int a_End, String a_Format,
            boolean a_EnableParams) {
        String[] result = null;
        List<String> values = null;
        List<Integer> attrIds = null;
        ByteArrayOutputStream param_name = null;
        ByteArrayOutputStream param_value = null;
        String field_name = null;
        int i = 0;
        boolean readingValue = false;

        // Initialize list
        values = new ArrayList<String>(6); // six repeat rules field
        param_value = new ByteArrayOutputStream(1024);
        param_name = new ByteArrayOutputStream(1024);
        field_name = getFieldName(109);
        attrIds = new ArrayList<Integer>();
        // This order must match the ids used by encodeFieldValues when writing the parameters.
        final int[] repeatFields = { 2, 16, 4, 32, 8, 64 };
        for (int j = 0; j < repeatFields.length; ++j) {
            attrIds.add(repeatFields[j]);
            values.add(null);
        }

        // Default format
        if (a_Format == null) {
            // With no format given, bytes are decoded as US-ASCII.
            a_Format = "US-ASCII";
        }

        // First split values
        for (i = a_Start; i < a_End; i++) {
            // When parameters are enabled, a backslash before ';' or '\' is dropped and the next
            // byte is kept literally, so "a\;b" gives "a;b"; any other backslash is kept as it is.
            if (a_Data[i] == '\\') {
                int count = a_End - i;

                if (a_EnableParams && count >= 2 && (a_Data[i + 1] == ';' ||
                        a_Data[i + 1] == '\\')) {
                    i++;
                }
                if (readingValue) {
                    param_value.write(a_Data[i]);
                } else {
                    param_name.write(a_Data[i]);
                }
            }

            // End of attribute
            else if (a_EnableParams && (a_Data[i] == ';' || a_Data[i] == ':')) {
                // The parameter name is mapped to its attribute id and then to its slot; a name
                // that maps to no listed id is dropped.
                int idx = attrIds.indexOf(getAttributesId(field_name, param_name.toString()));
                try {
                    if (idx >= 0) {
                        values.set(idx, new String(param_value.toByteArray(), a_Format));
                    }
                } catch (UnsupportedEncodingException uee) {
                    values.add("");
                }

                // Both buffers are cleared so the next parameter starts empty.
                param_name.reset();
                param_value.reset();

                // After ':' the parser stays in value mode, so everything after it collects in
                // param_value as the field's final value.
                if (a_Data[i] != ':') {
                    readingValue = false;
                }
            }

            // Starting attribute value
            else if (a_EnableParams && a_Data[i] == '=') {
                // '=' switches from collecting the parameter name to collecting its value.
                readingValue = true;
            }

            else {
                // Ordinary bytes go to whichever part, name or value, is being read.
                if (readingValue) {
                    param_value.write(a_Data[i]);
                } else {
                    param_name.write(a_Data[i]);
                }
            }
        }

        // Last value should be saved
        if (a_End > a_Start) {
            try {
                // The text left after the last separator is stored in the last slot, whatever
                // attribute that slot stands for.
                values.set(values.size() - 1, new String(param_value.toByteArray(), a_Format));
            } catch (UnsupportedEncodingException uee) {
                values.add("");
            }
        }

        // Build result array
        if (values.size() > 0) {
            result = new String[values.size()];
            values.toArray(result);
        }

        return result;
    }

    /**
     * Maps a month number from 1 to 12 to its RepeatRule month bit; any other number gives -1.
     */
    public static int monthToBit(int a_Integer) {
        int result = -1;

        switch (a_Integer) {
        case 1:
            result = RepeatRule.JANUARY;
            break;

        case 2:
            result = RepeatRule.FEBRUARY;
            break;

        case 3:
            result = RepeatRule.MARCH;
            break;

        case 4:
            result = RepeatRule.APRIL;
            break;

        case 5:
            result = RepeatRule.MAY;
            break;

        case 6:
            result = RepeatRule.JUNE;
            break;

        case 7:
            result = RepeatRule.JULY;
            break;

        case 8:
            result = RepeatRule.AUGUST;
            break;

        case 9:
            result = RepeatRule.SEPTEMBER;
            break;

        case 10:
            result = RepeatRule.OCTOBER;
            break;
        case 11:
            result = RepeatRule.NOVEMBER;
            break;

        case 12:
            result = RepeatRule.DECEMBER;
            break;
        }

        return result;
    }

    /**
     * Reads the characters from a_Start up to a_End as a decimal number; a span longer than length
     * + 1 characters gives 0, which every caller rejects as out of range.
     */
    private static int parseNumber(char[] a_Text, int a_Start, int a_End, int length) {
        int val = 0;
        if (a_End > a_Start + length + 1) {
            return 0;
        }
        for (int i = a_Start; i < a_End; i++) {
            if (a_Text[i] < '0' && a_Text[i] > '9') {
                return 0;
            }
            val = val * 10 + a_Text[i] - '0';
        }
        return val;
    }

    /**
     * Gives the base class the fixed name "eventinfos" for this encoder.
     */
    @Override
    protected final String clearFields() {
        return "eventinfos";
    }

    /**
     * Field id 105 is reported to the base class as this encoder's excluded field.
     */
    @Override
    protected final int getExcludedField() {
        return 105;
    }
}
