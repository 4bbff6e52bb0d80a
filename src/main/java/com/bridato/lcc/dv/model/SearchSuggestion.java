/*
 * Maps a search suggestion's term, type and occurrence count to and from string-named properties,
 * so a generic serializer can set fields with addValue, read them with getValue, describe each
 * with addProperty and list them in order with getTags. Names not matched here fall through to the
 * superclass, and that is how "link" from the tag list is handled.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class SearchSuggestion extends Linkable
{

    private static final String propertyNames[] = {
        "term", "type", "occurrences", "link"
    };
    protected String term;
    /**
     * The "type" property has its own field because the inherited type field already holds the
     * class tag set in the constructor. Storing it there would replace "SearchSuggestion".
     */
    protected String suggestionType;
    protected Integer occurrences;

    public SearchSuggestion()
    {
        type = "SearchSuggestion";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("term".equals(name))
        {
            term = (String)value;
            return;
        }
        if("type".equals(name))
        {
            suggestionType = (String)value;
            return;
        }
        if("occurrences".equals(name))
        {
            // The cast throws ClassCastException for anything that is not an Integer, a Long
            // included; a null passes and clears the count.
            occurrences = (Integer)value;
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
        if("term".equals(name))
        {
            return term;
        }
        if("type".equals(name))
        {
            return suggestionType;
        }
        if("occurrences".equals(name))
        {
            return occurrences;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        info.key = "com.bridato.lcc.dv.model.SearchSuggestion";
        info.namespace = "http://dv.example/ns/1.0";
        if("term".equals(name))
        {
            info.name = "term";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("type".equals(name))
        {
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("occurrences".equals(name))
        {
            info.name = "occurrences";
            info.type = "java.lang.Integer";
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
