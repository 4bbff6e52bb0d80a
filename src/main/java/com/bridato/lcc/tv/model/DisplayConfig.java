/*
 * A model holding two Dimension values, mainDimension and thumbnailDimension, driven by the
 * serialisation layer. addValue stores a parsed value by property name, and getValue reads it
 * back. addProperty describes each property, and getTags lists the property names. Other names
 * fall through to TVObject, which describes the shared top-level properties.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

public class DisplayConfig extends TVObject
{

    protected Dimension mainDimension;
    protected Dimension thumbnailDimension;



    public DisplayConfig()
    {
        type = "DisplayConfig";
        key = "http://tv.bridato.com/ns/1.0";
    }


    
    @Override
    public final void addValue(String aPropertyName, Object aValue)
    {
        if("mainDimension".equals(aPropertyName))
        {
            // The cast throws ClassCastException if the parser supplies anything other than a
            // Dimension. A later value for the same name replaces the earlier one.
            mainDimension = (Dimension)aValue;
            return;
        }
        if("thumbnailDimension".equals(aPropertyName))
        {
            thumbnailDimension = (Dimension)aValue;
            return;
        }
        super.addValue(aPropertyName, aValue);
    }

    
    @Override
    public final Object getValue(String aPropertyName)
    {
        if("mainDimension".equals(aPropertyName))
        {
            return mainDimension;
        }
        if("thumbnailDimension".equals(aPropertyName))
        {
            return thumbnailDimension;
        }
        return super.getValue(aPropertyName);
    }
    
    @Override
    public final void addProperty(String aPropertyName, PropertyInfo aInfo)
    {
        // key and namespace are written first, so properties handed on to TVObject carry this
        // class's key and namespace too.
        aInfo.key = "com.bridato.lcc.tv.model.DisplayConfig";
        aInfo.namespace = "http://tv.bridato.com/ns/1.0";
        if("mainDimension".equals(aPropertyName))
        {
            aInfo.name = "mainDimension";
            // The type is given as a full class name, presumably so that a nested value can be
            // built as a Dimension; the matching cast in addValue depends on that.
            aInfo.type = "com.bridato.lcc.tv.model.Dimension";
            aInfo.flags = 8;
            return;
        }
        if("thumbnailDimension".equals(aPropertyName))
        {
            aInfo.name = "thumbnailDimension";
            aInfo.type = "com.bridato.lcc.tv.model.Dimension";
            aInfo.flags = 8;
            return;
        }
        super.addProperty(aPropertyName, aInfo);
    }

    
    @Override
    public final String[] getTags()
    {
        // The static array is returned directly, so changing it alters the tags of every
        // DisplayConfig.
        return propertyNames;
    }

    private static final String propertyNames[] = {
        "mainDimension", "thumbnailDimension"
    };

}
