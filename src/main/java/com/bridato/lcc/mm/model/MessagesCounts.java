/*
 * Holds four Integer counters under the tags sms, mms, call and total, so a generic serializer can
 * read and write them by tag name. addValue and getValue map each tag to its field. addProperty
 * fills a PropertyInfo with the tag's name, Java type and namespace. Any tag not handled here is
 * passed to the same method in the superclass.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class MessagesCounts extends MMObject {
    
    /**
     * Tag order here matches the order of the checks in the methods below, and getTags hands out
     * this same array instance on every call.
     */
    private final static String [] PROPERTY_NAMES = { "sms", "mms", "call", "total" };

    /**
     * Each counter stays null until a setter or addValue assigns it, so a count that was never
     * reported reads as null, not zero.
     */
    protected Integer smsCount;
    protected Integer mmsCount;
    protected Integer callCount;
    protected Integer totalCount;
    

    public MessagesCounts() {
        type = "MessagesCounts";
        key = "http://mm.bridato.com/ns/1.0";
    }

    public final void setSmsCount(Integer smsCount) {
        this.smsCount = smsCount;
    }
    
    public final void setMmsCount(Integer mmsCount) {
        this.mmsCount = mmsCount;
    }

    public final void setCallCount(Integer callCount) {
        this.callCount = callCount;
    }
    
    public final void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * For example, addValue("total", 5) sets totalCount to 5 and returns without reaching the
     * superclass; a String such as "5" throws ClassCastException, while null passes the cast and
     * clears the field.
     */
    @Override
    public final void addValue(String name, Object value) {
        
        if ("sms".equals(name)) {
            smsCount = (Integer) value;
            return;
        }

        if ("mms".equals(name)) {
            mmsCount = (Integer) value;
            return;
        }

        if ("call".equals(name)) {
            callCount = (Integer) value;
            return;
        }
        

        if ("total".equals(name)) {
            totalCount = (Integer) value;
            return;
        }

     
        super.addValue(name, value);
    }

    @Override
    public final Object getValue(String name) {
        
        if ("sms".equals(name))
            return smsCount;

        if ("mms".equals(name))
            return mmsCount;

        if ("call".equals(name))
            return callCount;
        

        if ("total".equals(name))
            return totalCount;

     
        return super.getValue(name);
    }

    @Override
    public final void addProperty(String name, PropertyInfo info) {
        
        // Key and namespace are written before the name is checked, so they are already set when
        // an unknown name falls through to the superclass.
        info.key = "com.bridato.lcc.mm.model.MessagesCounts";
        info.namespace = "http://mm.bridato.com/ns/1.0";
        
        if ("sms".equals(name)) {
            info.name = "sms";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }    

        if ("mms".equals(name)) {
            info.name = "mms";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }
        
        if ("call".equals(name)) {
            info.name = "call";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }
        
        if ("total".equals(name)) {
            info.name = "total";
            info.type = "java.lang.Integer";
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
