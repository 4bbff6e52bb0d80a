/*
 * Holds one link as a rel string plus its element text, both read and written by tag name.
 * Linkable collects instances of this class in its link Vector, as the itemType declared there
 * names this class. Any other name passes to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Link extends DVObject {

    protected String rel;

    protected String elementText;

    public Link (){
        this.type = "Link";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(final String name, final Object value) {
        if ("rel".equals(name)){
            this.rel = (String) value;
        }
        else if ("elementText".equals(name)){
            this.elementText = (String) value;
        }
        else {
            super.addValue(name, value);
        }
    }

    @Override
    public final Object getValue(final String name) {
        if ("rel".equals(name)){
            return this.rel;
        }
        else if ("elementText".equals(name)){
            return this.elementText;
        }
        else {
            return super.getValue(name);
        }
    }

    /**
     * Unlike the flags-8 tags elsewhere, rel gets 16 and elementText gets 32. Changing these
     * values changes how PropertyInfo describes the two tags.
     */
    @Override
    public final void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.Link";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("rel".equals(name)){
            info.name = "rel";
            info.type = "java.lang.String";
            info.flags = 16;
        }
        else if ("elementText".equals(name)){
            info.name = "elementText";
            info.type = "java.lang.String";
            info.flags = 32;
        }
        else {
            super.addProperty(name, info);
        }
    }


    /**
     * There is no link entry, because this class extends DVObject rather than Linkable.
     */
    private static final String[] propertyNames = new String[] {
        "rel",
        "elementText",
    };

    @Override
    public final String[] getTags() {
        return this.propertyNames;
    }
}
