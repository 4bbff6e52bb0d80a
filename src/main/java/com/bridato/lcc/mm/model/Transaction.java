/*
 * Models one transaction with a string id, start and end dates, and a growing list of events, read
 * and written by a serializer through tag names. addValue and getValue map each tag to its field.
 * addProperty reports each tag's Java type and marks the event tag as a Vector of TransactionEvent
 * items. Unknown tags go to the superclass.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Transaction extends MMObject {
    
    private final static String [] PROPERTY_NAMES = { "id", "start", "end", "event" };

    protected String transactionId;
    protected Date startDate;
    protected Date endDate;

    /**
     * Created along with the object, so the event tag can be appended to at once without a null
     * check.
     */
    protected Vector events = new Vector();


    public Transaction() {
        type = "Transaction";
        key = "http://mm.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value) {
        
        if ("id".equals(name)) {
            transactionId = (String) value;
            return;
        }

        if ("start".equals(name)) {
            startDate = (Date) value;
            return;
        }

        if ("end".equals(name)) {
            endDate = (Date) value;
            return;
        }

        // Unlike the other tags, event appends instead of overwriting, so two calls add two
        // entries and duplicates are kept; the element's type is not checked here.
        if ("event".equals(name)) {
            events.addElement(value);
            return;
        }
     
        super.addValue(name, value);
    }
    @Override
    public final Object getValue(String name) {
        
        if ("id".equals(name))
            return transactionId;

        if ("start".equals(name))
            return startDate;

        if ("end".equals(name))
            return endDate;

        // Returns the live Vector itself, so elements a caller adds or removes show up in this
        // transaction.
        if ("event".equals(name))
            return events;
     
        return super.getValue(name);
    }
    @Override
    public final void addProperty(String name, PropertyInfo info) {
        
        info.key = "com.bridato.lcc.mm.model.Transaction";
        info.namespace = "http://mm.bridato.com/ns/1.0";
        
        if ("id".equals(name)) {
            info.name = "id";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }    

        if ("start".equals(name)) {
            info.name = "start";
            info.type = "java.util.Date";
            info.flags = 8;
            return;
        }
        
        if ("end".equals(name)) {
            info.name = "end";
            info.type = "java.util.Date";
            info.flags = 8;
            return;
        }

        if ("event".equals(name)) {
            info.name = "event";
            info.type = "java.util.Vector";
            // itemType tells the serializer what each Vector element is, since the Vector itself
            // is untyped.
            info.itemType = "com.bridato.lcc.mm.model.TransactionEvent";
            info.flags = 8;
            return;
        }

        super.addProperty(name, info);

    }

    @Override
    public final String[] getTags() {
        return PROPERTY_NAMES;
    }

}
