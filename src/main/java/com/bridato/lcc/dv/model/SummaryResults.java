/*
 * Wraps a list of summary results with a total count: "summaryResult" values are appended to a
 * Vector, "totalCount" is stored as a Long, and other names such as "link" go to Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class SummaryResults extends Linkable
{

    private static final String propertyNames[] = {
        "summaryResult", "totalCount", "link"
    };
    /**
     * Stored as received; nothing here checks it against the number of elements in summaryResults.
     */
    protected Long totalCount;
    protected Vector summaryResults;

    public SummaryResults()
    {
        summaryResults = new Vector();
        type = "SummaryResults";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("summaryResult".equals(name))
        {
            // Appended without a cast, while addProperty declares the items as SummaryResult.
            summaryResults.addElement(value);
            return;
        }
        if("totalCount".equals(name))
        {
            // A value that is not a Long, such as an Integer, throws ClassCastException.
            totalCount = (Long)value;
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
        if("summaryResult".equals(name))
        {
            return summaryResults;
        }
        if("totalCount".equals(name))
        {
            return totalCount;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        info.key = "com.bridato.lcc.dv.model.SummaryResults";
        info.namespace = "http://dv.example/ns/1.0";
        if("summaryResult".equals(name))
        {
            info.name = "summaryResult";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.SummaryResult";
            info.flags = 8;
            return;
        }
        if("totalCount".equals(name))
        {
            info.name = "totalCount";
            info.type = "java.lang.Long";
            // totalCount carries flag 16 while summaryResult uses 8, so the serializer receives
            // different flags for the two properties.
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
