/*
 * A width-and-height model driven by the serialisation layer. addValue stores a parsed value by
 * property name, and getValue reads it back. addProperty fills a PropertyInfo with a property's
 * name, type and namespace, and getTags lists the property names. Names not handled here fall
 * through to TVObject.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

public class Dimension extends TVObject
{

    /**
     * Both are Integer objects, so an unset size stays null rather than 0.
     */
    protected Integer width;
    protected Integer height;



    public Dimension()
    {
        type = "Dimension";
        key = "http://tv.bridato.com/ns/1.0";
    }
    
    @Override
    public final void addValue(String aPropertyName, Object aValue)
    {
        if("width".equals(aPropertyName))
        {
            // The cast throws ClassCastException if the parser supplies anything other than an
            // Integer.
            width = (Integer)aValue;
            return;
        }
        if("height".equals(aPropertyName))
        {
            height = (Integer)aValue;
            return;
        }
        super.addValue(aPropertyName, aValue);
    }

    
    @Override
    public final Object getValue(String aPropertyName)
    {
        if("width".equals(aPropertyName))
        {
            return width;
        }
        if("height".equals(aPropertyName))
        {
            return height;
        }
        return super.getValue(aPropertyName);
    }
    
    @Override
    public final void addProperty(String aPropertyName, PropertyInfo aInfo)
    {
        // key and namespace are set before the name is checked, so properties handed on to
        // TVObject are also reported under this class.
        aInfo.key = "com.bridato.lcc.tv.model.Dimension";
        aInfo.namespace = "http://tv.bridato.com/ns/1.0";
        if("width".equals(aPropertyName))
        {
            aInfo.name = "width";
            aInfo.type = "java.lang.Integer";
            aInfo.flags = 8;
            return;
        }
        if("height".equals(aPropertyName))
        {
            aInfo.name = "height";
            aInfo.type = "java.lang.Integer";
            aInfo.flags = 8;
            return;
        }
        super.addProperty(aPropertyName, aInfo);
    }

    
    @Override
    public final String[] getTags()
    {
        // The shared static array itself is returned, so a caller that changes it changes the tags
        // of every Dimension.
        return propertyNames;
    }

    private static final String propertyNames[] = {
        "width", "height"
    };

}
