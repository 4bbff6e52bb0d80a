/*
 * Turns the engine's record of a contact field that could not be transferred into a field type and
 * reason pair, exposed through IPIMNotTransferredField. convertToNotTransferredField picks the
 * field type from the field name and its attribute, then the reason from a numeric code. It stores
 * both in this object's fields for the getters to return. Unknown names, attributes and reason
 * codes are logged as warnings and mapped to catch-all values instead of being rejected.
 */
package com.vallevel.transfer.server.handler.pim;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.TUnsupportedField;
import com.vallevel.transfer.EPIMFieldType;
import com.vallevel.transfer.EPIMNotTransferredReason;
import com.vallevel.transfer.IPIMNotTransferredField;

public class PIMNotTransferredFieldImpl
    implements IPIMNotTransferredField
{
    /**
     * Null until a conversion succeeds, then set by every successful call.
     */
    protected EPIMFieldType fieldType;
    protected EPIMNotTransferredReason reason;

    /**
     * Returns the value from the last successful conversion, or null before there has been one.
     */
    @Override
    public final EPIMFieldType getFieldType() {
        return fieldType;
    }

    @Override
    public final EPIMNotTransferredReason getReason() {
        return reason;
    }

    /**
     * Returns false, leaving both fields untouched, only when the input or its field name is null;
     * every other input returns true. Names and attributes are compared with equals, so matching
     * is exact and case-sensitive: a field named tel falls through to UNKNOWN_FIELD.
     */
    public final boolean convertToNotTransferredField(TUnsupportedField tUnsupportedField) {
        if (tUnsupportedField == null || tUnsupportedField.fieldName == null)
            return false;
        // Under each known field name, a null attribute and an unrecognised one both map to that
        // name's UNKNOWN_ATTR value and differ only in the log text. X-SNAPI with attribute
        // TWITTER gives X_SNAPI_TWITTER, while Twitter gives X_SNAPI_UNKNOWN_ATTR.
        if ("X-SNAPI".equals(tUnsupportedField.fieldName)) {
            if (tUnsupportedField.attribute == null) {
                Log.w(CoreConfig.serviceName, "PIMNotTransferredFieldImpl - convertToNotTransferredField: no X-SNAPI attribute.");
                fieldType = EPIMFieldType.X_SNAPI_UNKNOWN_ATTR;
            } else if ("CUSTOM".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.X_SNAPI_CUSTOM;
            else if ("TWITTER".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.X_SNAPI_TWITTER;
            else if ("FACEBOOK".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.X_SNAPI_FACEBOOK;
            else if ("FLICKR".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.X_SNAPI_FLICKR;
            else if ("LINKEDIN".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.X_SNAPI_LINKEDIN;
            else if ("MYSPACE".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.X_SNAPI_MYSPACE;
            else if ("SINAWEIBO".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.X_SNAPI_SINA_WEIBO;
            else {
                Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown X-SNAPI attribute ")).append(tUnsupportedField.attribute).append("").toString());
                fieldType = EPIMFieldType.X_SNAPI_UNKNOWN_ATTR;
            }
        } else
        if ("TEL".equals(tUnsupportedField.fieldName)) {
            if (tUnsupportedField.attribute == null) {
                Log.w(CoreConfig.serviceName, "PIMNotTransferredFieldImpl - convertToNotTransferredField: no TEL attribute.");
                fieldType = EPIMFieldType.TEL_UNKNOWN_ATTR;
            } else if ("X-IPHONE".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.TEL_X_IPHONE;
            else if ("X-UNTYPED,VOICE".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.TEL_X_UNTYPED_VOICE;
            else {
                // The attribute is matched as one whole string, so "X-UNTYPED,VOICE" is recognised
                // but "VOICE,X-UNTYPED" reaches this branch and becomes TEL_UNKNOWN_ATTR.
                Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown TEL attribute ")).append(tUnsupportedField.attribute).append("").toString());
                fieldType = EPIMFieldType.TEL_UNKNOWN_ATTR;
            }
        } else
        if ("X-RELATED".equals(tUnsupportedField.fieldName)) {
            if (tUnsupportedField.attribute == null) {
                Log.w(CoreConfig.serviceName, "PIMNotTransferredFieldImpl - convertToNotTransferredField: no X-RELATED attribute.");
                fieldType = EPIMFieldType.RELATED_UNKNOWN_ATTR;
            } else if ("OTHER".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.RELATED_OTHER;
            else {
                Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown RELATED attribute ")).append(tUnsupportedField.attribute).append("").toString());
                fieldType = EPIMFieldType.RELATED_UNKNOWN_ATTR;
            }
        } else
        if ("ADR".equals(tUnsupportedField.fieldName)) {
            if (tUnsupportedField.attribute == null) {
                Log.w(CoreConfig.serviceName, "PIMNotTransferredFieldImpl - convertToNotTransferredField: no ADR attribute.");
                fieldType = EPIMFieldType.ADR_UNKNOWN_ATTR;
            } else if ("X-CUSTOM".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.ADR_X_CUSTOM;
            else {
                Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown ADR attribute ")).append(tUnsupportedField.attribute).append("").toString());
                fieldType = EPIMFieldType.ADR_UNKNOWN_ATTR;
            }
        } else
        if ("URL".equals(tUnsupportedField.fieldName)) {
            if (tUnsupportedField.attribute == null) {
                Log.w(CoreConfig.serviceName, "PIMNotTransferredFieldImpl - convertToNotTransferredField: no URL attribute.");
                fieldType = EPIMFieldType.URL_UNKNOWN_ATTR;
            } else if ("X-CUSTOM".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.URL_X_CUSTOM;
            else if ("X-UNTYPED".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.URL_X_UNTYPED;
            else {
                Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown URL attribute ")).append(tUnsupportedField.attribute).append("").toString());
                fieldType = EPIMFieldType.URL_UNKNOWN_ATTR;
            }
        } else
        if ("X-DATE".equals(tUnsupportedField.fieldName)) {
            if (tUnsupportedField.attribute == null) {
                Log.w(CoreConfig.serviceName, "PIMNotTransferredFieldImpl - convertToNotTransferredField: no X-DATE attribute.");
                fieldType = EPIMFieldType.DATE_UNKNOWN_ATTR;
            } else if ("ANNIVERSARY".equals(tUnsupportedField.attribute))
                fieldType = EPIMFieldType.DATE_ANNIVERSARY;
            else {
                Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown DATE attribute ")).append(tUnsupportedField.attribute).append("").toString());
                fieldType = EPIMFieldType.DATE_UNKNOWN_ATTR;
            }
        } else {
            // Any other name, such as NOTE, is logged and gives UNKNOWN_FIELD whatever its
            // attribute.
            Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown field ")).append(tUnsupportedField.fieldName).append("").toString());
            fieldType = EPIMFieldType.UNKNOWN_FIELD;
        }
        // The reason is chosen apart from the field type, so a recognised field can carry any
        // reason. TEL with X-IPHONE and code 2 yields TEL_X_IPHONE with NOT_SUPPORTED, and code 0
        // maps to UNKNOW_FIELD.
        switch(tUnsupportedField.reasonCode) {
        case 0:
            reason = EPIMNotTransferredReason.UNKNOW_FIELD;
            break;

        case 1:
            reason = EPIMNotTransferredReason.UNKNOWN_ATTRIBUTE;
            break;

        case 2:
            reason = EPIMNotTransferredReason.NOT_SUPPORTED;
            break;

        case 3:
            reason = EPIMNotTransferredReason.BAD_ENCODING;
            break;

        // Any other code, negative or above 3, is logged and stored as UNKNOWN_REASON, so reason
        // is never left null after a successful call.
        default:
            Log.w(CoreConfig.serviceName, (new StringBuilder("PIMNotTransferredFieldImpl - convertToNotTransferredField: unknown reason ")).append(tUnsupportedField.reasonCode).append("").toString());
            reason = EPIMNotTransferredReason.UNKNOWN_REASON;
            break;
        }
        // True only means both fields were set, not that the field, attribute or reason was
        // recognised.
        return true;
    }
}
