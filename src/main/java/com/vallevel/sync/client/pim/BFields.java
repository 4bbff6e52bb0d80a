/*
 * Keeps a registry of PIM fields, each with named attributes and indexed array components, and
 * records which of them a peer reports as supported. Fields are registered by id and name first;
 * attributes and components are then attached to a registered field, and every lookup goes either
 * through the id map or the name map. Support flags are cleared by resetSupported and then set by
 * the setSupported methods or by load. save writes the flags to a private app file named by
 * objectId, but only after resetSupported has marked the state dirty. Only the id map is
 * serialized, because every other instance field is transient.
 */
package com.vallevel.sync.client.pim;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Both indexes must be kept in step by the add methods, because id-based queries read _fieldsById
 * while name-based queries read fieldsByName.
 */
public class BFields implements IFields, Serializable
{
    private final static long serialVersionUID = 4994501093376705463L;
    /**
     * Marker id written after a field's attributes when its preferred flag is both configured and
     * supported; loadSupportedFlags reads it back into preferredSupported.
     */
    public final static int ATTR_PREFERRED = 128;
    /**
     * Name stored for an attribute that stands for "no attribute": getAttributesId searches it
     * when given a null attribute, getAttributesName hides it as null, and resetSupported never
     * clears its flag.
     */
    public final static String EMPTY_ATTRIBUTE_NAME = "EMPTY-ATTR-NAME";
    /**
     * When true, resetSupported keeps component flags and setSupportedAttributes leaves TEL
     * attribute names unchanged.
     */
    private transient boolean compatMode;

    /**
     * Id, name and support flag shared by fields, attributes and components; for components the id
     * is the position in the component array.
     */
    private static class TNamedId implements Serializable
    {
        public String name;
        public int id;
        public boolean supported;

        private TNamedId(int id, String name, boolean supported)
        {
            this.name = name;
            this.id = id;
            this.supported = supported;
        }
    }

    /**
     * Per-field record; preferred is configured locally, while preferredSupported is only set from
     * peer data.
     */
    private static class TField implements Serializable
    {
        public TNamedId namedId;
        public boolean preferred;
        public boolean extended;
        public boolean preferredSupported;
        /**
         * Component i always has id i, which setComponents assigns and loadSupportedFlags and
         * setComponentAsSupported rely on.
         */
        public TNamedId[] components;
        /**
         * Holds every attribute, single or multiple, keyed by attribute id; a repeated attribute
         * id replaces the earlier entry.
         */
        public SparseArray<TNamedId> attributesById;
        public HashMap<String, TNamedId> attributesByName;
        // extra hashmap for NAME attributes with multiple cardinality
        // if the field has multiple (and the same) attributes, the NAME is hashed on the attribute, not on the field.
        public HashMap<String, ArrayList<TNamedId>> multiAttributesByName;
    }

    /**
     * SparseArray iterates by ascending key, so getSupportedFields and saveSupportedFlags visit
     * fields in id order.
     */
    private SparseArray<TField> _fieldsById;
    /**
     * Transient, so it is not restored by deserialization and must be filled through the add
     * methods.
     */
    private transient HashMap<String, TField> fieldsByName;

    private transient Context context;
    private transient String objectId;

    /**
     * Set only by resetSupported and cleared only by a save that finishes without an exception.
     */
    private transient boolean dirty;
    /**
     * Set to true when the file opens, then dropped to false on any exception or when the file
     * held no recognised field.
     */
    private transient boolean loaded;

    private transient PIMList pimList;


    public boolean isLoadSuccessfully()
    {
        return loaded;
    }

    /**
     * The list's context is cast to an Android Context, which load and save use to open private
     * files.
     */
    public BFields(PIMList list, boolean compatMode)
    {
        context = (Context) list.getContext();
        this.pimList = list;
        this.compatMode = compatMode;
        _fieldsById = new SparseArray<TField>();
        fieldsByName = new HashMap<String, TField>();
    }

    public void setObjectId(String id)
    {
        this.objectId = id;
    }

    public boolean addField(int id, String name)
    {
        return addFieldInternal(id, name, false);
    }

    public boolean addExtendedField(int id, String name)
    {
        return addFieldInternal(id, name, true);
    }

    /**
     * Rejects empty names, negative ids and, for non-extended fields, ids that pimList does not
     * support; extended fields skip that last check. A repeated id or name overwrites the entry in
     * that map. New fields start as supported, not preferred, and with no preferred support.
     */
    private boolean addFieldInternal(int id, String name, boolean extended)
    {
        if (name == null || name.length() <= 0)
        {
            return false;
        }

        if ((id < 0))
        {
            return false;
        }

        if (!extended && !pimList.isSupportedField(id))
        {
            return false;
        }

        TField field = new TField();
        field.namedId = new TNamedId(id, name, true);
        field.preferred = false;
        field.preferredSupported = false;
        field.extended = extended;

        _fieldsById.put(id, field);
        fieldsByName.put(name, field);

        return true;
    }

    public boolean addAttributes(int id, int attributeId, String name)
    {
        return addAttributes(id, attributeId, name, false);
    }

    /**
     * The attribute id must be among pimList.getSupportedAttributes(id). The match variable starts
     * at 0, so an attributeId of 0 passes even when that list is null or lacks 0. Single
     * attributes are indexed by name in attributesByName. Multiple ones are appended to a per-name
     * list instead, so findNamedId never sees them and only setSupportedAttributes reaches them.
     * The attribute is always placed in attributesById.
     */
    public boolean addAttributes(int id, int attributeId, String name, boolean allowMultiple)
    {
        if (id < 0 || attributeId < 0 || name == null || name.length() <= 0)
        {
            return false;
        }

        TField f = _fieldsById.get(id);
        if (f == null)
        {
            return false;
        }

        int attr = 0;
        int[] supportedAttributes = pimList.getSupportedAttributes(id);
        if (supportedAttributes != null)
        {
            for (int i = 0; i < supportedAttributes.length; i++)
            {
                if (attributeId == supportedAttributes[i])
                {
                    attr = supportedAttributes[i];
                    break;
                }
            }
        }
        if (attr != attributeId)
        {
            return false;
        }

        // Starts as supported, so a freshly added attribute counts as available until
        // resetSupported clears it.
        TNamedId attribute = new TNamedId(attributeId, name, true);

        if (f.attributesById == null)
        {
            f.attributesById = new SparseArray<TNamedId>();
        }
        f.attributesById.put(attributeId, attribute);

        if (allowMultiple)
        {
            // Put it into the hashMap for multiple values
            if (f.multiAttributesByName == null)
            {
                f.multiAttributesByName = new HashMap<String, ArrayList<TNamedId>>();
            }

            ArrayList<TNamedId> list = f.multiAttributesByName.get(name);
            if (list == null)
            {
                list = new ArrayList<TNamedId>();
                f.multiAttributesByName.put(name, list);
            }

            list.add(attribute);
        }
        else
        {
            // Put it into the hashMap for SINGLE values
            if (f.attributesByName == null)
            {
                f.attributesByName = new HashMap<String, TNamedId>();
            }

            f.attributesByName.put(name, attribute);
        }
        return true;
    }

    /**
     * Replaces any earlier components. Each name becomes a component whose id is its index and
     * which starts as supported; a null entry gives a component with a null name.
     */
    public boolean setComponents(int id, String[] name)
    {
        if (id < 0 || name == null)
        {
            return false;
        }

        TField f = _fieldsById.get(id);
        if (f == null)
        {
            return false;
        }

        f.components = new TNamedId[name.length];
        for (int i = 0; i < name.length; i++)
        {
            f.components[i] = new TNamedId(i, name[i], true);
        }

        return true;
    }

    public boolean setPreferred(int id, boolean value)
    {
        if (id < 0)
        {
            return false;
        }

        TField f = _fieldsById.get(id);
        if (f == null)
        {
            return false;
        }
        f.preferred = value;

        return true;
    }

    /**
     * attributesId is unused; the result needs both the local preferred setting and the peer's
     * PREF report.
     */
    public boolean hasPreferred(int id, int attributesId)
    {
        if (id < 0)
        {
            return false;
        }

        TField f = _fieldsById.get(id);
        if (f == null)
        {
            return false;
        }

        return (f.preferred && f.preferredSupported) ? true : false;
    }

    /**
     * An attributesId of 0 asks only about the field itself; any other value also needs that
     * attribute to exist on the field and be flagged supported.
     */
    @Override
    public boolean isSupported(int id, int attributesId)
    {
        if (id < 0)
        {
            return false;
        }

        TField f = _fieldsById.get(id);
        if (f == null || f.namedId == null || !f.namedId.supported)
        {
            return false;
        }
        else if (attributesId == 0)
        {
            return true;
        }
        else
        {
            if (f.attributesById == null)
            {
                return false; // the field has no attribute
            }

            TNamedId a = f.attributesById.get(attributesId);
            if (a == null)
            {
                return false; // the attribute is not part of the field
            }
            else
            {
                return a.supported; // else check the attribute
            }
        }
    }

    @Override
    public boolean hasAttributes(int id)
    {
        if (id < 0)
        {
            return false;
        }

        TField f = _fieldsById.get(id);

        // True only for a known, supported field that has at least one attribute registered in the
        // id map.
        return ((f == null || f.namedId == null || !f.namedId.supported) || (f.attributesById == null)) ? false : true;
    }

    public boolean isExtended(int id)
    {
        if (id < 0)
        {
            return false;
        }

        TField f = _fieldsById.get(id);
        if (f == null) return false;
        return f.extended;
    }

    @Override
    public String getFieldName(int id)
    {
        if (id < 0)
        {
            return null;
        }

        TField f = _fieldsById.get(id);
        if (f == null)
        {
            return null;
        }

        return f.namedId.name;
    }

    public int getFieldId(String name)
    {
        if (name == null || name.length() <= 0)
        {
            return -1;
        }

        TField f = fieldsByName.get(name);
        if (f == null)
        {
            return -1;
        }

        return f.namedId.id;
    }

    /**
     * The empty-attribute placeholder is reported as null, exactly like an absent attribute.
     */
    public String getAttributesName(int id, int attributesId)
    {
        if (id < 0 || attributesId < 0)
        {
            return null;
        }

        TField f = _fieldsById.get(id);
        if (f == null)
        {
            return null;
        }

        if (f.attributesById == null)
        {
            return null; // the field has no attribute
        }

        TNamedId a = f.attributesById.get(attributesId);
        if (a == null || a.name.equals(EMPTY_ATTRIBUTE_NAME))
        {
            return null; // the attribute is not part of the field
        }
        else
        {
            return a.name;
        }
    }

    /**
     * The failure value depends on the request: 0 when attribute is null, -1 otherwise. For
     * example, an unknown field name with a null attribute returns 0. Only single-valued
     * attributes are searched, with a null attribute mapped to EMPTY_ATTRIBUTE_NAME.
     */
    public int getAttributesId(String name, String attribute)
    {
        int error = (attribute == null) ? 0 : -1;

        if (name == null || name.length() <= 0)
        {
            return error;
        }

        TField f = fieldsByName.get(name);
        if (f == null)
        {
            return error;
        }

        if (f.attributesByName == null)
        {
            return error; // the field has no attribute
        }

        String searchName = attribute == null ? EMPTY_ATTRIBUTE_NAME : attribute;

        TNamedId id = findNamedId(f, searchName);
        if (id == null)
        {
            return error; // the attribute is not part of the field
        }
        else
        {
            return id.id;
        }
    }

    /**
     * Only the first two comma-separated parts are swapped: "WORK,VOICE" is retried as
     * "VOICE,WORK", and "A,B,C" as "B,A".
     */
    private static TNamedId findNamedId(TField f, String searchName)
    {
        TNamedId id = f.attributesByName.get(searchName);

        // Not found: retry with the two comma-separated parameters swapped.
        if (id == null && searchName.indexOf(',') != -1)
        {
            String[] parts = searchName.split(",");
            StringBuilder swappedName = new StringBuilder(searchName.length()).append(parts[1]).append(',').append(parts[0]);
            id = f.attributesByName.get(swappedName.toString());
        }
        return id;
    }

    /**
     * Returns null rather than an empty array when nothing is registered or nothing is flagged
     * supported. The ids come out in ascending order.
     */
    public int[] getSupportedFields()
    {
        if (_fieldsById == null)
        {
            return null;
        }

        if (_fieldsById.size() <= 0)
        {
            return null;
        }

        ArrayList<TNamedId> supportedFields = new ArrayList<TNamedId>();

        for (int index = 0 ; index < _fieldsById.size() ; index++)
        {
            TField f = _fieldsById.valueAt(index);
            if (f != null)
            {
                if (f.namedId != null && f.namedId.supported)
                {
                    supportedFields.add(f.namedId);
                }
            }
        }

        if (supportedFields.size() <= 0)
        {
            return null;
        }

        int[] fields = new int[supportedFields.size()];
        int index = 0;
        for (TNamedId tnamedId : supportedFields)
        {
            fields[index++] = tnamedId.id;
        }
        return fields;
    }

    @Override
    public boolean[] getSupportedComponents(int id)
    {
        if (id < 0)
        {
            return null;
        }

        TField f = _fieldsById.get(id);
        if (f == null || f.components == null || f.components.length <= 0)
        {
            return null;
        }

        // Null components stay false in the result, which keeps result index i aligned with
        // component id i.
        boolean[] sup = new boolean[f.components.length];
        for (int i = 0; i < f.components.length; i++)
        {
            if (f.components[i] != null)
            {
                sup[i] = f.components[i].supported;
            }
        }

        return sup;
    }

    /**
     * Two passes over the components: the first counts the supported ones so the array can be
     * sized exactly, and the second copies their names in component order.
     */
    public String[] getSupportedComponentsName(int id)
    {
        if (id < 0)
        {
            return null;
        }

        TField f = _fieldsById.get(id);
        if (f == null || f.components == null || f.components.length <= 0)
        {
            return null;
        }

        int nbSupported = 0;
        int i;
        for (i = 0; i < f.components.length; i++)
        {
            if (f.components[i] != null && f.components[i].supported)
            {
                nbSupported++;
            }
        }

        if (nbSupported == 0)
        {
            return null;
        }

        String[] sup = new String[nbSupported];
        int j = 0;
        for (i = 0; i < f.components.length; i++)
        {
            if (f.components[i] != null && f.components[i].supported)
            {
                sup[j] = f.components[i].name;
                j++;
            }
        }

        return sup;
    }

    /**
     * Filters with pimList.isSupportedField at call time, not with the stored support flags;
     * extended fields are always listed. Order follows the HashMap and is unspecified.
     */
    public String[] getFieldsList()
    {
        if (fieldsByName == null)
        {
            return null;
        }

        Collection<TField> subset = fieldsByName.values();

        if (subset == null)
        {
            return null;
        }

        ArrayList<String> supportedFields = new ArrayList<String>();

        Iterator<TField> it = subset.iterator();
        while (it.hasNext())
        {
            TField field = it.next();

            if (field != null && field.namedId != null && field.namedId.name != null
                    && (field.extended || pimList.isSupportedField(field.namedId.id)))
            {
                supportedFields.add(field.namedId.name);
            }
        }

        if (supportedFields.size() <= 0)
        {
            return null;
        }

        String[] fields = new String[supportedFields.size()];
        supportedFields.toArray(fields);
        return fields;
    }

    public String[] getAttributesList(String name)
    {
        TField field = fieldsByName.get(name);

        if (field.attributesByName == null)
        {
            return null;
        }

        Collection<TNamedId> subset = field.attributesByName.values();

        if (subset == null)
        {
            return null;
        }

        // OR of all list-supported attribute ids. An attribute is kept only if all of its bits
        // appear here: with supported {1, 2, 8} the mask is 11, so id 3 is kept and id 4 is
        // dropped.
        int bitMask = 0;
        int[] supportedAttributes = pimList.getSupportedAttributes(field.namedId.id);

        if (supportedAttributes == null || supportedAttributes.length <= 0)
        {
            return null;
        }

        for (int i = 0; i < supportedAttributes.length; i++)
        {
            bitMask |= supportedAttributes[i];
        }

        ArrayList<String> supportedAttrib = new ArrayList<String>();

        Iterator<TNamedId> it = subset.iterator();
        while (it.hasNext())
        {
            TNamedId au = it.next();
            if (au == null || au.name == null || au.name.equals(EMPTY_ATTRIBUTE_NAME) || ((au.id & bitMask) != au.id))
            {
                continue;
            }

            supportedAttrib.add(au.name);
        }

        // PREFERRED is not part of this hashMap
        // so need to add it manualy.
        if (field.preferred)
        {
            supportedAttrib.add("PREF");
        }


        if (supportedAttrib.size() <= 0)
        {
            return null;
        }


        String[] attributes = new String[supportedAttrib.size()];
        supportedAttrib.toArray(attributes);
        return attributes;
    }

    /**
     * Lists "PREF" first when the field is preferred, then the names of components whose index
     * pimList accepts as an array element for this field.
     */
    public String[] getComponentsList(String name)
    {
        TField field = fieldsByName.get(name);

        if (field.components == null && !field.preferred)
        {
            return null;
        }

        ArrayList<String> supportedComponents = new ArrayList<String>();

        if (field.preferred)
        {
            supportedComponents.add("PREF");
        }

        if (field.components != null)
        {
            for (int i = 0; i < field.components.length; i++)
            {
                if (field.components[i] == null || field.components[i].name == null)
                {
                    continue;
                }
                if (pimList.isSupportedArrayElement(field.namedId.id, field.components[i].id))
                {
                    supportedComponents.add(field.components[i].name);
                }
            }
        }

        if (supportedComponents.size() <= 0)
        {
            return null;
        }

        String[] components = new String[supportedComponents.size()];
        supportedComponents.toArray(components);
        return components;
    }

    /**
     * Clears the field, preferred, attribute and component flags, except placeholder attributes
     * and, in compat mode, components. It also marks the state dirty, so the next save writes to
     * the file even when nothing is set again.
     */
    public void resetSupported()
    {
        if ((_fieldsById == null) || (_fieldsById.size() <= 0)) return;

        for (int index = 0; index < _fieldsById.size(); index++)
        {
            TField f = _fieldsById.valueAt(index);
            if (f != null)
            {
                if (f.namedId != null)
                {
                    f.namedId.supported = false;
                    f.preferredSupported = false;
                }
                if ((f.attributesById != null) && (f.attributesById.size() > 0))
                {
                    for (int index2 = 0; index2 < f.attributesById.size(); index2++)
                    {
                        TNamedId id2 = f.attributesById.valueAt(index2);
                        if (id2 != null)
                        {
                            if (!id2.name.equals(EMPTY_ATTRIBUTE_NAME))
                            {
                                id2.supported = false;
                            }
                        }
                    }
                }

                if (f.components != null)
                {
                    for (int index2 = 0; index2 < f.components.length; index2++)
                    {
                        if (f.components[index2] != null && !compatMode)
                        {
                            f.components[index2].supported = false;
                        }
                    }
                }
            }
        }
        dirty = true;
    }

    public void setSupportedField(String name)
    {
        if (fieldsByName != null)
        {
            TField field = fieldsByName.get(name);
            if (field != null && field.namedId != null)
            {
                field.namedId.supported = true;
            }
        }
    }

    /**
     * Outside compat mode, TEL names are rewritten before lookup: HOME becomes "HOME,VOICE" (also
     * tried as "VOICE,HOME"), WORK becomes "WORK,VOICE", and CELL becomes "X-UNTYPED,CELL". A
     * field whose attributes are all multiple has no attributesByName and is skipped entirely.
     */
    public void setSupportedAttributes(String name, String attributes[])
    {
        if (fieldsByName != null)
        {
            TField field = fieldsByName.get(name);
            if (field != null && field.attributesByName != null)
            {
                for (int i = 0; i < attributes.length; i++)
                {
                    String newName = attributes[i];
                    if (!compatMode && name.equalsIgnoreCase("TEL"))
                    {
                        if (newName.equalsIgnoreCase("HOME"))
                        {
                            newName = "HOME,VOICE";
                        }
                        else if (newName.equalsIgnoreCase("WORK"))
                        {
                            newName = "WORK,VOICE";
                        }
                        else if (newName.equalsIgnoreCase("CELL"))
                        {
                            newName = "X-UNTYPED,CELL";
                        }
                    }

                    TNamedId park = findNamedId(field, newName);

                    if (park != null)
                    {
                        park.supported = true;
                    }
                    else
                    {
                        // PREF only counts as a preferred report when no single attribute is
                        // registered under that name.
                        if (newName.equalsIgnoreCase("PREF"))
                        {
                            field.preferredSupported = true;
                        }
                    }
                    // Multiple-cardinality attributes are matched by the same, possibly rewritten,
                    // name, and every entry in the list is marked.
                    if (field.multiAttributesByName != null)
                    {
                        ArrayList<TNamedId> list = field.multiAttributesByName.get(newName);

                        if (list != null)
                        {
                            for (TNamedId au : list)
                            {
                                au.supported = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive; a reported name that matches no component is ignored.
     */
    public void setSupportedComponents(String name, String components[])
    {
        if (fieldsByName != null)
        {
            TField field = fieldsByName.get(name);
            if (field != null && field.components != null)
            {
                for (int i = 0; i < field.components.length; i++)
                {
                    for (int j = 0; j < components.length; j++)
                    {
                        if (field.components[i] == null || field.components[i].name == null)
                        {
                            continue;
                        }
                        if (field.components[i].name.equals(components[j]))
                        {
                            field.components[i].supported = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * index is a component position, which is also the component's id; an index past the end is
     * ignored.
     */
    public void setComponentAsSupported(int id, int index, boolean value)
    {
        if (_fieldsById != null)
        {
            TField field = _fieldsById.get(id);
            if (field != null && field.components != null
                    && field.components.length > index)
            {
                field.components[index].supported = value;
            }
        }
    }


    public String getObjectId()
    {
        return objectId;
    }

    /**
     * Reads repeated records of the form: field id, attribute ids ending in -1, then component ids
     * ending in -1. Each loop runs while at least 4 bytes remain, so each readInt has a whole int
     * to read. Ids of unknown fields are still read, which keeps the stream aligned with the next
     * record.
     */
    private void loadSupportedFlags(DataInputStream dis) throws IOException
    {
        if (_fieldsById == null)
        {
            loaded = false;
            return;
        }

        // Clearing first means anything absent from the file ends up unsupported; this also sets
        // dirty.
        resetSupported();

        boolean has_data = false;
        while (dis.available() > 3)
        {
            int fieldId = dis.readInt();
            TField f = _fieldsById.get(fieldId);

            boolean fieldSupported = ((f != null) && (f.namedId != null) ? true : false);

            if (fieldSupported)
            {
                f.namedId.supported = true;
                has_data = true;
            }

            int attribId = 0;
            while (dis.available() > 3)
            {
                attribId = dis.readInt();

                if (attribId == -1)
                {
                    break;
                }
                if (fieldSupported)
                {
                    if (f.attributesById != null)
                    {
                        TNamedId park = f.attributesById.get(attribId);

                        if (park != null)
                        {
                            park.supported = true;
                        }
                        else if (attribId == ATTR_PREFERRED)
                        {
                            f.preferredSupported = true;
                        }
                    }
                }
            }

            int comId = 0;
            while (dis.available() > 3)
            {
                comId = dis.readInt();

                if (comId == -1)
                {
                    break;
                }
                if (fieldSupported)
                {
                    if (f.components != null)
                    {
                        for (int i = 0; i < f.components.length; i++)
                        {
                            if (f.components[i] == null)
                            {
                                continue;
                            }
                            if (f.components[i].id == comId)
                            {
                                f.components[i].supported = true;
                            }
                        }
                    }
                }
            }
        }
        // A file with no recognised field, including an empty one, counts as a failed load.
        if (!has_data) loaded = false;
    }

    /**
     * Writes the format loadSupportedFlags reads, but only for supported fields. Each record is
     * the field id, its supported attribute ids, the preferred marker, -1, its supported component
     * ids, then -1.
     */
    private void saveSupportedFlags(DataOutputStream dos) throws IOException
    {
        if ((_fieldsById == null) || (_fieldsById.size() <= 0)) return;

        for (int index = 0; index < _fieldsById.size(); index++)
        {
            TField f = _fieldsById.valueAt(index);

            if (f != null && f.namedId != null && f.namedId.supported)
            {
                dos.writeInt(f.namedId.id);

                if (f.attributesById != null)
                {
                    for (int index1 = 0; index1 < f.attributesById.size(); index1++)
                    {
                        TNamedId au = f.attributesById.valueAt(index1);
                        if (au == null || !au.supported)
                        {
                            continue;
                        }
                        dos.writeInt(au.id);
                    }
                }

                if (f.preferred && f.preferredSupported)
                {
                    dos.writeInt(ATTR_PREFERRED);
                }

                dos.writeInt(-1);

                if (f.components != null)
                {
                    for (int i = 0; i < f.components.length; i++)
                    {
                        if (f.components[i] != null)
                        {
                            if (f.components[i].supported)
                            {
                                dos.writeInt(f.components[i].id);
                            }
                        }
                    }
                }

                dos.writeInt(-1);
            }
        }
    }

    /**
     * objectId must be set first, because it names the file. Reading goes through
     * loadSupportedFlags, which resets every flag before applying the stored ones.
     */
    public void load()
    {
        FileInputStream baais = null;
        DataInputStream dais = null;

        try
        {
            baais = context.openFileInput(getObjectId());
            loaded = true;
            if (baais != null)
            {
                dais = new DataInputStream(baais);
                loadSupportedFlags(dais);
                baais.close();
            }
        }
        catch (Exception e)
        {
            Log.w(CoreConfig.serviceName, "SYNC - Can not get infos for " + this.getClass().getName()
                + ":" + e.getMessage());

            loaded = false;
        }
        finally
        {
            if (dais != null)
            {
                try
                {
                    dais.close();
                }
                catch (IOException e)
                {
                    Log.e(CoreConfig.serviceName, "SYNC - IOException: can not close inpuStream");
                }
            }
        }
    }

    /**
     * Does nothing unless resetSupported has run since the last successful save. dirty stays true
     * when writing fails, so a later call retries.
     */
    public void save()
    {
        if (!dirty)
        {
            return;
        }

        FileOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = context.openFileOutput(getObjectId(), Context.MODE_PRIVATE);
            dos = new DataOutputStream(baos);
            saveSupportedFlags(dos);

            dirty = false;
        }
        catch (Exception e)
        {
            Log.e(CoreConfig.serviceName,
                    "SYNC - Can not save " + getObjectId() + ":" + e.getMessage(), e);
        }
        finally
        {

            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from being closed.
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    Log.e(CoreConfig.serviceName,
                            "SYNC - IOException: can not close ByteArrayOutputStream ", e);
                }
            }
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException e1)
                {
                    Log.e(CoreConfig.serviceName, "SYNC - IOException: can not close DataOutputStream ",
                            e1);
                }
            }
        }
    }


}
