/*
 * Holds the paging values start and total as Integers, with links from Linkable, through the
 * tag-name protocol. Its dispatch methods are not final, so a subclass can add its own tags and
 * fall back here for start, total and link.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class PagedList extends Linkable {

    protected Integer start;

    protected Integer total;

    public PagedList (){
        this.type = "PagedList";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * A value of another type, such as a Long, makes the cast throw ClassCastException. A null
     * value stores null and clears the field.
     */
    @Override
    public void addValue(final String name, final Object value) {
        if ("start".equals(name)){
            this.start = (Integer) value;
        }
        else if ("total".equals(name)){
            this.total = (Integer) value;
        }
        else {
            super.addValue(name, value);
        }
    }

    @Override
    public Object getValue(final String name) {
        if ("start".equals(name)){
            return this.start;
        }
        else if ("total".equals(name)){
            return this.total;
        }
        else {
            return super.getValue(name);
        }
    }

    /**
     * Both tags get flags 16, not the 8 used by most tags in these classes.
     */
    @Override
    public void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.PagedList";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("start".equals(name)){
            info.name = "start";
            info.type = "java.lang.Integer";
            info.flags = 16;
        }
        else if ("total".equals(name)){
            info.name = "total";
            info.type = "java.lang.Integer";
            info.flags = 16;
        }
        else {
            super.addProperty(name, info);
        }
    }


    private static final String[] propertyNames = new String[] {
        "start",
        "total",
        "link",
    };

    @Override
    public String[] getTags() {
        return this.propertyNames;
    }
}
