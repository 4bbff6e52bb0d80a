package com.vallevel.sync.client.connector.contact;

import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.pim.BPimObjectEncoder;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.tools.BUtils;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 *
 * Class which encodes contacts into their vCard representation
 *
 */
public class BContactObjectEncoder extends BPimObjectEncoder {

    /** Whether PREF is recognised anywhere in an attribute list, not only as ",PREF" at its end. */
    protected boolean parseInnerPref = true;

    /** Whether a URL (field 110) is always read and written with the default attribute. */
    protected boolean forceDefaultUrlAttribute;

    /** Escapes the characters that separate vCard values: backslash and ';'. */
    protected static String escape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace(";", "\\;");
    }

    /**
     * @param rfcVersionNumber the vCard version written in the header
     * @param vCardList the list the contacts belong to
     * @param writeOnlyFieldsAsString fields map passed to the base encoder
     * @param additional the additional PIM descriptions
     * @param appendPREFtoPropertyParameter not used by this encoder
     */
    public BContactObjectEncoder(String rfcVersionNumber, PIMList vCardList,
                                 Map<String, String> writeOnlyFieldsAsString, ListIAdditionalPIM additional,
                                 boolean appendPREFtoPropertyParameter) {
        // The header is built here, so rfcVersionNumber must not be null; for example "2.1" gives
        // "BEGIN:VCARD\r\nVERSION:2.1\r\n". The same value is compared below.
        super(vCardList, "BEGIN:VCARD\r\nVERSION:" + rfcVersionNumber + "\r\n", "END:VCARD\r\n",
                0,
                0,
                0, 0, writeOnlyFieldsAsString);

        // hack for 3.0 encoding
        if (rfcVersionNumber.compareToIgnoreCase("3.0") == 0) {
            charset = "UTF-8";
        }

        this.additionalPims = additional;

        // With this false, getAttributesId only recognises PREF when it is the trailing ",PREF"
        // suffix.
        parseInnerPref = false;
    }

    /**
     * @see BPimObjectEncoder#isFieldSupported(int, int)
     */
    @Override
    public final boolean isFieldSupported(int field, int attr) {
        // Bit 0x80 marks PREF; it is cleared so the base encoder checks the plain attribute. Field
        // 110 with forceDefaultUrlAttribute is always checked as attribute 1.
        int newAttr = attr;

        // handle the PREF attribute flag
        if ((newAttr & 0x80) != 0) {
            newAttr &= (~0x80);
        }

        if (field == 110 && forceDefaultUrlAttribute) {
            return super.isFieldSupported(field, 1);
        } else {
            return super.isFieldSupported(field, newAttr);
        }
    }

    /**
     * @see BPimObjectEncoder#getFieldType(int)
     */
    @Override
    public final int getFieldType(int field) {
        if (field == 105) {
            return 5;
        } else {
            return super.getFieldType(field);
        }
    }

    /**
     * @see BPimObjectEncoder#getAttributeId(int, int)
     */
    @Override
    protected final int getAttributeId(int field, int attr) {
        int id = super.getAttributeId(field, attr);

        // The PREF bit is kept only if the fields description allows a preferred value for this
        // field and id. Otherwise the plain id is returned.
        if ((id & 0x80) != 0 && fields != null
                && !fields.hasPreferred(field, id)) {
            return id & (~0x80);
        } else {
            return id;
        }
    }

    /**
     * @see BPimObjectEncoder#getAttributesName(int, int)
     */
    @Override
    protected final String getAttributesName(int field, int attr) {
        if (getFields() == null) {
            return null;
        }

        // search for the PREF attr flag
        if ((attr & 0x80) != 0) {
            // A PREF-flagged attribute is written as its plain name plus ",PREF", or as "PREF"
            // alone when the plain attribute has no name.
            String str = fields.getAttributesName(field, attr
                    & (~0x80));
            if (str != null) {
                return str + ",PREF";
            } else {
                return "PREF";
            }
        } else {
            int newAttr;
            // This mirrors isFieldSupported: field 110 is named as attribute 1 when
            // forceDefaultUrlAttribute is set.
            if (field == 110 && forceDefaultUrlAttribute) {
                newAttr = 1;
            } else {
                newAttr = attr;
            }

            return fields.getAttributesName(field, newAttr);
        }
    }

    /**
     * @see BPimObjectEncoder#getAttributesId(String, String)
     */
    @Override
    protected final int getAttributesId(String field, String attr) {
        if (getFields() == null) {
            return -1;
        }

        // check for PREF flag
        if (attr != null) {
            if (attr.endsWith(",PREF")) {
                // This strips the 5 characters of ",PREF", so "WORK,PREF" is looked up as "WORK"
                // and then gets 0x80 set.
                String att = attr.substring(0, attr.length() - 5);
                int id = fields.getAttributesId(field, att);
                return (id | 0x80);
            } else if (parseInnerPref
                    && attr.indexOf("PREF") != -1) {
                // Here PREF may appear anywhere in the list. "PREF,WORK" becomes "WORK", and a
                // bare "PREF" is looked up as a null attribute.
                String result = attr.replace(",PREF", "");
                result = result.replace("PREF,", "");
                if (result.equals("PREF")) {
                    result = null;
                }

                int id = fields.getAttributesId(field, result);
                return (id | 0x80);
            }
        }

        return fields.getAttributesId(field, attr);
    }

    /**
     * @see BPimObjectEncoder#getFieldValue
     */
    @Override
    protected final String getFieldValue(int dataType, int field, int index)
            throws SyncException {
        String value = null;
        if (field == 105) {
            // Only index 0 has a value; other indexes and a missing item yield null. With a
            // structured N (106) the field is FN, the name as shown; else it is the flat N.
            if (index == 0 && item != null) {
                value = pimList.isSupportedField(106) ? item.getString(105, 0) : getFormattedName();
            }
        } else if (field == 109) {
            if (index == 0 && item != null) {
                String[] data = item.getStringArray(109, 0);
                if (data != null && data.length != 0) {
                    StringBuilder buffer = new StringBuilder();
                    boolean toAppend = false;
                    // multiple nicknames are separated by ';'
                    for (String str : data) {
                        // Adding ';' only when strings are not null && then
                        // after 1st entry
                        if ((!(str == null || str.length() <= 0)) && (toAppend)) {
                            buffer.append(";");
                        }
                        if (!(str == null || str.length() <= 0)) {
                            buffer.append(escape(str));
                            toAppend = true;
                        }
                    }
                    value = buffer.toString();
                }
            }
        } else if (field != 101 && field != 118) {
            value = super.getFieldValue(dataType, field, index);
        } else {
            long date = item.getDate(field, index);
            // A zero date means unset, and the field value stays null.
            if (date != 0) {
                value = BUtils.formatDate(date, false, false, true);
                // A 5-character result carries no year. Its first character is dropped and the
                // current year is put in front, so 4 characters become 8.
                if (value.length() == 5) {
                    // add year
                    value = value.substring(1);
                    value = String.valueOf(Calendar.getInstance().get(
                            Calendar.YEAR))
                            + value;
                }
            }
        }
        return value;
    }

    /**
     * @see BPimObjectEncoder#parseDate
     */
    @Override
    protected final Date parseDate(String value, int field) {
        if (field == 101 || field == 118) {
            return BUtils.parseDate(value, false, false);
        } else {
            return BUtils.parseDate(value, false, false);
        }
    }

    /**
     * @see BPimObjectEncoder#setMultiValue(int, int, java.lang.String[])
     */
    @Override
    protected final void setMultiValue(int field, int dataType, String[] values) {
        if (field != 105) {
            super.setMultiValue(field, dataType, values);
        } else {
            // This is the inverse of getFormattedName: values[1] is put before values[0], joined
            // by a space. For example, {"Cd", "Ab"} gives "Ab Cd". A missing or empty second part
            // stores the first part alone.
            if (values.length == 1 || values[1] == null || values[1].length() == 0) {
                super.setTextValue(field, dataType, values[0].trim());
            } else {
                if (values[0] == null || values[0].length() == 0) {
                    // the first part is empty so keep a leading space as separator
                    super.setTextValue(field, dataType, " " + values[1].trim());
                } else {
                    super.setTextValue(field, dataType, values[1].trim() + " " + values[0].trim());
                }
            }
        }
    }

    /**
     * Format the FormattedName<br>
     *
     * @return the contact's FormattedName
     * @throws SyncException
     */
    private String getFormattedName() throws SyncException {
        // Returns null for an empty or missing name, and the name unescaped when it has no space.
        String fName = item.getString(105, 0);
        if (fName == null || fName.length() <= 0) {
            return null;
        }

        // Only the first space splits the name. For example, "Ab Cd Ef" gives "Cd Ef;Ab" when
        // reversed and "Ab;Cd Ef" otherwise. Only the part after the space is trimmed.
        int index = fName.indexOf(' ');
        if (index == -1) {
            // single name
            return fName;
        }

        if (pimList.getDontReverseFormattedName()) {
            return escape(fName.substring(0, index)) + ';'
                    + escape(fName.substring(index + 1).trim());
        }

        return escape(fName.substring(index + 1).trim()) + ';'
                + escape(fName.substring(0, index));
    }

    /**
     * Writes field 106, built from the formatted name, when the formatted
     * name is written and field 106 is not among the given fields.
     * @param fields   the fields present in the contact representation
     * @param out     the stream to write to
     * @param itemId  the field being written
     * @see BPimObjectEncoder#writeFieldTo
     */
    @Override
    protected final void writeFieldTo(int[] fields, OutputStream out, int itemId)
            throws SyncException {
        // Only field 105 triggers this. Field 106 is filled from the formatted name when the
        // contact has no 106 of its own, so it is not written twice.
        if (itemId == 105) {
            boolean found = false;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] == 106) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                super.writeField(out, 106, 0, getFormattedName(), null, null);
            }
        }
    }

    /**
     * @see com.vallevel.sync.client.pim.BPimObjectEncoder#isCompactField(int)
     */
    @Override
    protected final boolean isCompactField(int field) {
        // Fields 100, 109, 105 and 106 are always compact; others are decided by the base encoder.
        if (field == 100 || field == 109
                || field == 105
                || field == 106) {
            return true;
        } else {
            return super.isCompactField(field);
        }
    }

    /**
     * @see com.vallevel.sync.client.pim.BPimObjectEncoder#clearFields()
     */
    @Override
    protected final String clearFields() {
        return "contactinfos";
    }

    /**
     * @see BPimObjectEncoder#getItemType()
     */
    @Override
    protected final int getItemType() {
        return 5;
    }
}
