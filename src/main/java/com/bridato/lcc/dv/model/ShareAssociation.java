/*
 * Exposes a share association's uid, visibility, name and type as named properties for a generic
 * serializer: addValue stores by name, getValue reads by name, addProperty fills a PropertyInfo
 * and getTags gives the order. Unlike its neighbours it extends DVObject, has no "link" tag, and
 * marks every property with flag 16 instead of 8.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ShareAssociation extends DVObject
{

    private static final String propertyNames[] = {
        "uid", "visibility", "name", "type"
    };
    protected String uid;
    protected String visibility;
    protected String name;
    /**
     * Kept apart from the inherited type field, which the constructor sets to "ShareAssociation";
     * the "type" property would otherwise overwrite that tag.
     */
    protected String associationType;

    public ShareAssociation()
    {
        type = "ShareAssociation";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("uid".equals(name))
        {
            uid = (String)value;
            return;
        }
        if("visibility".equals(name))
        {
            visibility = (String)value;
            return;
        }
        if("name".equals(name))
        {
            // The parameter called name shadows the field. Without this., the cast value would go
            // to the parameter and the field would stay unset.
            this.name = (String)value;
            return;
        }
        if("type".equals(name))
        {
            associationType = (String)value;
            return;
        } else
        {
            super.addValue(name, value);
            return;
        }
    }

    @Override
    public final Object getValue(String name)
    {
        if("uid".equals(name))
        {
            return uid;
        }
        if("visibility".equals(name))
        {
            return visibility;
        }
        if("name".equals(name))
        {
            return this.name;
        }
        if("type".equals(name))
        {
            return associationType;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        // Key and namespace are written before the name is tested, so an unknown name handed to
        // the superclass arrives with them already set.
        info.key = "com.bridato.lcc.dv.model.ShareAssociation";
        info.namespace = "http://dv.example/ns/1.0";
        if("uid".equals(name))
        {
            info.name = "uid";
            info.type = "java.lang.String";
            info.flags = 16;
            return;
        }
        if("visibility".equals(name))
        {
            info.name = "visibility";
            info.type = "java.lang.String";
            info.flags = 16;
            return;
        }
        if("name".equals(name))
        {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 16;
            return;
        }
        if("type".equals(name))
        {
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 16;
            return;
        } else
        {
            super.addProperty(name, info);
            return;
        }
    }

    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }
}
