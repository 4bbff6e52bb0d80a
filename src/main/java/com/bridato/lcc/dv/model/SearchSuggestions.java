/*
 * Holds a list of search suggestions behind the same name-based access. Each "searchSuggestion"
 * value is appended to a Vector, getValue hands back that Vector, and addProperty describes it as
 * a Vector of SearchSuggestion items.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class SearchSuggestions extends Linkable
{

    private static final String propertyNames[] = {
        "searchSuggestion", "link"
    };
    /**
     * Created once in the constructor and never reassigned, so getValue never returns null for
     * this name.
     */
    protected Vector searchSuggestions;

    public SearchSuggestions()
    {
        searchSuggestions = new Vector();
        type = "SearchSuggestions";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("searchSuggestion".equals(name))
        {
            // No cast or check is made here, so any object, a duplicate or null is appended in
            // arrival order.
            searchSuggestions.addElement(value);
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
        if("searchSuggestion".equals(name))
        {
            // Returns the live field, so changes the caller makes show up in this object.
            return searchSuggestions;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        info.key = "com.bridato.lcc.dv.model.SearchSuggestions";
        info.namespace = "http://dv.example/ns/1.0";
        if("searchSuggestion".equals(name))
        {
            info.name = "searchSuggestion";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.SearchSuggestion";
            info.flags = 8;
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
