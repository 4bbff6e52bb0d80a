/*
 * Adapts one PIM item to the vObject encoding of BVObjectEncoder, in both directions. encodeItem
 * and parseItem set the current item, then run the base class's encode or decodeObject. These call
 * back into the getters here to read values, or into the setters to store parsed ones. parseItem
 * also binds additionalPims to the item and keeps the list that collects unsupported properties.
 * Accessors that check for it route field ids from 5000 up to additionalPims when it is set, and
 * send other ids to the item and its PIMList. The class field is translated between its stored
 * integers and the strings PRIVATE, PUBLIC and CONFIDENTIAL using the values given to the
 * constructor.
 */
package com.vallevel.sync.client.pim;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.devices.android.AndroidDevice;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TUnsupportedField;
import com.vallevel.sync.client.pim.api.FieldFullException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.sync.client.pim.api.UnsupportedFieldException;
import com.vallevel.tools.BUtils;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class BPimObjectEncoder extends BVObjectEncoder
{
  private static boolean debug = BPimConnector.LOCAL_DEBUG;

  /**
   * Current item, set only by encodeItem and parseItem. Getters return 0, null or -1 while it is
   * null, but the setters call it without a null check, so decoding needs parseItem first.
   */
  protected PIMItem item;
  protected PIMList pimList;
  // handles the fields numbered from 5000 on, when present
  protected ListIAdditionalPIM additionalPims;
  /**
   * Assigned only in parseItem; while it is null, addUnsupportedField records nothing.
   */
  protected List<TUnsupportedField> unsupportedFields;
  protected int classFieldId;
  protected int privateValue;
  protected int publicValue;
  protected int confidentialValue;

  public BPimObjectEncoder(PIMList pimList, String objectType, String objectVersion, int classFieldId, int privateValue, int publicValue, int confidentialValue, Map<String, String> properties)
  {
    super(objectType, objectVersion, properties);
    this.pimList = pimList;
    this.classFieldId = classFieldId;
    this.privateValue = privateValue;
    this.publicValue = publicValue;
    this.confidentialValue = confidentialValue;
  }

  @Override
  protected String getFieldValue(int dataType, int fieldId, int index)
    throws SyncException
  {
    // Returns null both when there is no item and when the stored number matches none of the three
    // values. The checks run in order, so if two configured values are equal the earlier label
    // wins; for example, private and public both 1 yield PRIVATE.
    if (fieldId == this.classFieldId)
    {
      if (this.item != null)
      {
        int value = this.item.getInt(this.classFieldId, index);
        if (value == this.privateValue)
          return "PRIVATE";
        if (value == this.publicValue)
          return "PUBLIC";
        if (value == this.confidentialValue)
          return "CONFIDENTIAL";
      }
      return null;
    }
    return super.getFieldValue(dataType, fieldId, index);
  }

  @Override
  public final BFields getFields()
  {
    // Built once and cached. The object id comes from the subclass's clearFields, followed by the
    // device field definitions for this item type and then any fields from additionalPims. An
    // additionalPims set after the first call is therefore not reflected.
    if (this.fields == null)
    {
      this.fields = new BFields(this.pimList, this.commaSeparated);
      this.fields.setObjectId(clearFields());
      DeviceFactory.getExistingInstance();
      AndroidDevice.addFieldDefinitions(this.pimList, this.fields, getItemType());
      if (this.additionalPims != null)
        this.additionalPims.getFields(this.fields);
    }
    return this.fields;
  }

  @Override
  protected int[] getFieldIds()
  {
    if (this.item == null)
      return null;
    // getFilledFields writes the ids of filled extra fields into allFieldIds starting at offset
    // fieldIds.length, and its return value is used as the total length. Example: 10 item fields
    // and 4 supported extras give a 14-slot array; if getFilledFields returns 12, only the first
    // 12 entries are kept. With no supported extras, the item's own array is returned.
    int[] fieldIds = this.item.getFields();
    if (this.additionalPims != null)
    {
      int additionalCount = this.additionalPims.getSupportedFieldsCount();
      if (additionalCount > 0)
      {
        int totalCount = fieldIds.length + additionalCount;
        int[] allFieldIds = new int[totalCount];
        System.arraycopy(fieldIds, 0, allFieldIds, 0, fieldIds.length);
        int filledCount = this.additionalPims.getFilledFields(allFieldIds, fieldIds.length);
        if (filledCount < totalCount)
        {
          fieldIds = new int[filledCount];
          for (int n = 0; n < fieldIds.length; n++)
            fieldIds[n] = allFieldIds[n];
        }
        else
        {
          fieldIds = allFieldIds;
        }
      }
    }
    return fieldIds;
  }

  @Override
  protected void deleteField(int fieldId)
  {
    if (this.item == null)
      return;
    try
    {
      // Removes the value at index 0 as many times as the field had values, so each call targets
      // whichever value is currently first. A failed removal is logged and the loop continues.
      // Fields from 5000 up are not routed to additionalPims here.
      int count = this.item.countValues(fieldId);
      for (int j = 0; count > j; j++)
        try
        {
          this.item.removeValue(fieldId, 0);
        }
        catch (Exception removeException)
        {
          Log.e(CoreConfig.serviceName, "SYNC - Exception while removing field : " + this.pimList.getFieldLabel(fieldId), removeException);
        }
    }
    catch (Exception countException)
    {
      Log.e(CoreConfig.serviceName, "SYNC - Exception while removing field", countException);
    }
  }

  // maps the PIM data type of a field to the encoder's value type
  @Override
  public int getFieldType(int fieldId)
  {
    int dataType;
    if ((this.additionalPims != null) && (fieldId >= 5000))
      dataType = this.additionalPims.getFieldDataType(fieldId);
    else
      dataType = this.pimList.getFieldDataType(fieldId);
    // Fields from 5000 up take their type from additionalPims. In the mapping, types 2 and 3 swap,
    // 0 becomes 1, 1 becomes 6, 4 and 5 keep their number, and any other type maps to 0.
    switch (dataType)
    {
    case 0:
      return 1;
    case 1:
      return 6;
    case 2:
      return 3;
    case 3:
      return 2;
    case 4:
      return 4;
    case 5:
      return 5;
    default:
      return 0;
    }
  }

  @Override
  protected int getAttributeCount(int fieldId)
  {
    if (this.item == null)
      return 0;
    // Counts and attributes of fields from 5000 up come from additionalPims, whereas
    // getBinaryValue and getIntValue below always read the item.
    if ((this.additionalPims != null) && (fieldId >= 5000))
      return this.additionalPims.countValues(fieldId);
    return this.item.countValues(fieldId);
  }

  @Override
  protected int getAttributeId(int fieldId, int index)
  {
    if (this.item == null)
      return 0;
    if ((this.additionalPims != null) && (fieldId >= 5000))
      return this.additionalPims.getAttributes(fieldId, index);
    return this.item.getAttributes(fieldId, index);
  }

  @Override
  protected final byte[] getBinaryValue(int fieldId, int index)
  {
    if (this.item == null)
      return null;
    return this.item.getBinary(fieldId, index);
  }

  @Override
  protected final int getIntValue(int fieldId, int index)
  {
    if (this.item == null)
      return 0;
    return this.item.getInt(fieldId, index);
  }

  @Override
  protected final long getDateValue(int fieldId, int index)
  {
    if (this.item == null)
      return 0L;
    long date;
    if ((this.additionalPims != null) && (fieldId >= 5000))
      date = this.additionalPims.getDate(fieldId, index);
    else
      date = this.item.getDate(fieldId, index);
    return date;
  }

  @Override
  protected final String getStringValue(int fieldId, int index)
  {
    if (this.item == null)
      return null;
    if ((this.additionalPims != null) && (fieldId >= 5000))
      return this.additionalPims.getString(fieldId, index);
    return this.item.getString(fieldId, index);
  }

  @Override
  protected final boolean isGroupedField(int fieldId)
  {
    if (this.pimList == null)
      return false;
    return this.pimList.isGroupingField(fieldId);
  }

  @Override
  public final int getGroupId(int fieldId)
  {
    if (this.pimList == null)
      return -1;
    // Passes getFields(), so asking for a group id may build the field definitions on first use.
    return this.pimList.getGroupingField(fieldId, getFields());
  }

  @Override
  protected final int getValueIndex(int fieldId, int position)
  {
    if (this.pimList == null)
      return -1;
    return this.pimList.groupingArrayPos(fieldId, position, getFields());
  }

  @Override
  public final int getMaxValueCount(int fieldId)
  {
    if (this.pimList == null)
      return -1;
    // Returns -1 without a list; otherwise the PIMList's array size for the field, the same figure
    // setMultiValue uses to size its array.
    return this.pimList.stringArraySize(fieldId);
  }

  @Override
  protected final String[] getStringArrayValue(int fieldId, int index)
  {
    if (this.item == null)
      return null;
    if ((this.additionalPims != null) && (fieldId >= 5000))
      return this.additionalPims.getStringArray(fieldId, index);
    return this.item.getStringArray(fieldId, index);
  }

  @Override
  protected final String getTextValue(int fieldId, int index)
  {
    if (this.item == null)
      return null;
    // Reads the field as a boolean and renders it as "true" or "false".
    return String.valueOf(this.item.getBoolean(fieldId, index));
  }

  @Override
  protected void setIntValue(int fieldId, int attributes, String value)
  {
    if (fieldId == this.classFieldId)
    {
      if ((value == null) || (value.length() == 0))
        return;
      try
      {
        // The value is trimmed and compared ignoring case, so " private " stores privateValue; a
        // string matching none of the three stores nothing.
        if ("PRIVATE".equalsIgnoreCase(value.trim()))
          this.item.addInt(this.classFieldId, attributes, this.privateValue);
        else if ("PUBLIC".equalsIgnoreCase(value.trim()))
          this.item.addInt(this.classFieldId, attributes, this.publicValue);
        else if ("CONFIDENTIAL".equalsIgnoreCase(value.trim()))
          this.item.addInt(this.classFieldId, attributes, this.confidentialValue);
        else
          if (debug)
          {
            return;
          }
      }
      catch (FieldFullException fieldFullException)
      {
        Log.e(CoreConfig.serviceName, "SYNC - Max nb of values reached for field " + this.classFieldId + " attributes " + attributes, fieldFullException);
      }
    }
    else if ((value != null) && (value.length() != 0))
    {
      // Parsed outside the try, so a non-numeric value throws NumberFormatException to the caller,
      // while a full field is only logged.
      int intValue = Integer.parseInt(value);
      try
      {
        this.item.addInt(fieldId, attributes, intValue);
      }
      catch (FieldFullException fieldFullException)
      {
        Log.e(CoreConfig.serviceName, "", fieldFullException);
      }
    }
  }

  @Override
  protected void setDateValue(int fieldId, int attributes, String value)
  {
    if ((value == null) || (value.length() == 0))
      return;
    // Goes through the overridable parseDate. Extra fields are set at value index 0, item fields
    // are added via addDate, and each of the three listed exceptions is logged without stopping
    // the decode.
    Date date = parseDate(value, fieldId);
    long time = date.getTime();
    try
    {
      if ((this.additionalPims != null) && (fieldId >= 5000))
        this.additionalPims.setDate(fieldId, 0, attributes, time);
      else
        this.item.addDate(fieldId, attributes, time);
    }
    catch (FieldFullException fieldFullException)
    {
      Log.e(CoreConfig.serviceName, "", fieldFullException);
    }
    catch (IllegalArgumentException illegalArgumentException)
    {
      Log.e(CoreConfig.serviceName, "", illegalArgumentException);
    }
    catch (UnsupportedFieldException unsupportedFieldException)
    {
      Log.e(CoreConfig.serviceName, "", unsupportedFieldException);
    }
  }

  @Override
  protected void setTextValue(int fieldId, int attributes, String value)
  {
    // Unlike the other setters, null and empty values are passed on. When addString reports the
    // field is full, setString writes the value over index 0, and the full-field error is logged
    // whether or not that succeeds.
    if ((this.additionalPims != null) && (fieldId >= 5000))
    {
      this.additionalPims.setString(fieldId, 0, attributes, value);
      return;
    }
    try
    {
      this.item.addString(fieldId, attributes, value);
    }
    catch (FieldFullException fieldFullException)
    {
      try
      {
        this.item.setString(fieldId, 0, attributes, value);
      }
      catch (Exception setException)
      {
        Log.e(CoreConfig.serviceName, "SYNC - encoder.pim.BPimObjectEncoder.java.setString --> setString() failed with Excn: ", fieldFullException);
      }
      Log.e(CoreConfig.serviceName, "SYNC - Max nb of values reached for field " + fieldId + " attributes " + attributes, fieldFullException);
    }
  }

  @Override
  protected void setMultiValue(int fieldId, int attributes, String[] values)
  {
    // Nothing is written unless at least one element is non-empty, which also guarantees below
    // that values is non-null.
    boolean hasValue = false;
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != null && values[i].length() > 0)
        hasValue = true;
    }

    if (hasValue)
    {
      int size = -1;
      if ((this.additionalPims != null) && (fieldId >= 5000))
      {
        size = this.additionalPims.stringArraySize(fieldId);
      }
      else
      {
        // For item fields, if more values arrive than the list's array size and the field's group
        // is supported, one extra slot is allowed. Example: array size 7 with 8 values gives 8
        // slots; with 9 values it is still 8, and the ninth is dropped.
        size = this.item.getPIMList().stringArraySize(fieldId);
        if (values.length > size)
        {
          PIMList itemPimList = this.item.getPIMList();
          int groupId = -1;
          if (itemPimList != null)
            groupId = itemPimList.getGroupingField(fieldId, getFields());
          if (isFieldSupported(groupId, 0))
            size++;
        }
      }
      if (size > 0)
      {
        // Slots past the supplied values, and empty strings, become null, so the array always has
        // exactly size entries; a size of 0 or less writes nothing.
        String[] filledValues = new String[size];
        for (int m = 0; m < size; m++)
          if ((m < values.length) && (values[m] != null) && (values[m].length() > 0))
            filledValues[m] = values[m];
          else
            filledValues[m] = null;
        try
        {
          if ((this.additionalPims != null) && (fieldId >= 5000))
            this.additionalPims.setStringArray(fieldId, 0, attributes, filledValues);
          else
            this.item.addStringArray(fieldId, attributes, filledValues);
        }
        catch (FieldFullException fieldFullException)
        {
          Log.e(CoreConfig.serviceName, "SYNC - Max nb of values reached for field " + fieldId + " attributes " + attributes, fieldFullException);
        }
      }
    }
  }

  @Override
  protected void setSpecialValue(int fieldId, int attributes, String value)
  {
    if ((value == null) || (value.length() == 0))
      return;
    // Boolean.parseBoolean yields true only for "true" in any case, so "1" or "yes" store false.
    // Unsupported fields are logged and skipped, and a full field falls back to setBoolean at
    // index 0.
    if (this.pimList.isSupportedField(fieldId))
    {
      try
      {
        this.item.addBoolean(fieldId, attributes, Boolean.parseBoolean(value));
      }
      catch (FieldFullException fieldFullException)
      {
        try
        {
          this.item.setBoolean(fieldId, 0, attributes, Boolean.parseBoolean(value));
        }
        catch (Exception setException)
        {
          Log.e(CoreConfig.serviceName, "SYNC - encoder.pim.BPimObjectEncoder.java.setString --> setBoolean() failed with Excn: ", fieldFullException);
        }
        Log.e(CoreConfig.serviceName, "SYNC - encoder.pim.BPimObjectEncoder.java ", fieldFullException);
      }
    }
    else
      Log.w(CoreConfig.serviceName, "setBoolean: unsupported field " + fieldId);
  }

  @Override
  protected final void setBinaryValue(int fieldId, int attributes, byte[] data)
  {
    // Null or empty data is ignored; otherwise the whole array is added as one value.
    if ((data == null) || (data.length == 0))
      return;
    try
    {
      this.item.addBinary(fieldId, attributes, data, 0, data.length);
    }
    catch (FieldFullException fieldFullException)
    {
      Log.e(CoreConfig.serviceName, "setBinary ", fieldFullException);
    }
    catch (IllegalArgumentException illegalArgumentException)
    {
      Log.e(CoreConfig.serviceName, "setBinary ", illegalArgumentException);
    }
    catch (UnsupportedFieldException unsupportedFieldException)
    {
      Log.e(CoreConfig.serviceName, "setBinary ", unsupportedFieldException);
    }
  }

  public byte[] encodeItem(PIMItem pimItem)
    throws SyncException
  {
    // Sets only the item: additionalPims is not rebound, and unsupportedFields keeps the list from
    // the last parseItem.
    this.item = pimItem;
    return encode();
  }

  @Override
  protected final void addUnsupportedField(BVObjectEncoder$TField field, int fieldType, int attributes, int position)
  {
    // The BEGIN, END and VERSION framing lines are never recorded. The name is copied into both
    // name and fieldName, and the field's type becomes attribute.
    if ((this.unsupportedFields == null) || ("END".equals(field.name)) || ("BEGIN".equals(field.name)) || ("VERSION".equals(field.name)))
      return;
    TUnsupportedField unsupportedField = new TUnsupportedField();
    unsupportedField.name = field.name;
    unsupportedField.value = field.value;
    unsupportedField.fieldType = fieldType;
    unsupportedField.attributes = attributes;
    unsupportedField.position = position;
    unsupportedField.fieldName = field.name;
    unsupportedField.attribute = field.type;
    this.unsupportedFields.add(unsupportedField);
  }

  /**
   * Binds additionalPims to the item before decoding, because the setters route fields from 5000
   * up to it; returns decodeObject's result.
   */
  public final int parseItem(boolean strict, byte[] data, PIMItem pimItem, List<TUnsupportedField> unsupportedFields)
    throws SyncException
  {
    this.item = pimItem;
    this.unsupportedFields = unsupportedFields;
    if (this.additionalPims != null)
      this.additionalPims.setPimItem(this.item);
    return decodeObject(strict, data);
  }

  @Override
  protected final String formatLongValue(long value)
  {
    return BUtils.formatDate(value, true, false, false);
  }

  @Override
  protected boolean isCompactField(int fieldId)
  {
    // When additionalPims is set, it answers for every field id, not only those from 5000 up.
    if (this.additionalPims != null)
      return this.additionalPims.isCompound(fieldId);
    return false;
  }

  @Override
  public boolean isFieldSupported(int fieldId, int attributes)
  {
    if ((this.additionalPims != null) && (fieldId >= 5000))
      return this.additionalPims.isSupported(fieldId, attributes);
    return super.isFieldSupported(fieldId, attributes);
  }

  /**
   * Hook for setDateValue; fieldId is unused here but is available to overrides.
   */
  protected Date parseDate(String value, int fieldId)
  {
    return BUtils.parseDate(value, false, false);
  }

  @Override
  protected void writeFieldTo(int[] fieldIds, OutputStream stream, int index)
    throws SyncException
  {
  }

  /**
   * Called when getFields first builds the definitions; its result becomes their object id.
   */
  protected abstract String clearFields();

  @Override
  protected abstract int getItemType();
}
