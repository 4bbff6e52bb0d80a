/*
 * Wraps the single files value of a job result, using the name-keyed add, get and property methods
 * with files as its only tag. It extends DVObject directly, so unlike the Linkable subclasses it
 * has no link tag, and any other name goes straight to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class JobResult extends DVObject {

    protected Files files;

    public JobResult (){
        this.type = "JobResult";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    public final Files getFiles() {
        return this.files;
    }

    @Override
    public final void addValue(final String name, final Object value) {
        // A second files value replaces the first. A value that is not a Files makes the cast
        // throw ClassCastException.
        if ("files".equals(name)){
            this.files = (Files) value;
        }
        else {
            super.addValue(name, value);
        }
    }

    @Override
    public final Object getValue(final String name) {
        if ("files".equals(name)){
            return this.files;
        }
        else {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.JobResult";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("files".equals(name)){
            info.name = "files";
            info.type = "com.bridato.lcc.dv.model.Files";
            info.flags = 8;
        }
        else {
            super.addProperty(name, info);
        }
    }


    /**
     * Only files is listed. link is absent because this class does not extend Linkable.
     */
    private static final String[] propertyNames = new String[] {
        "files",
    };

    @Override
    public final String[] getTags() {
        return this.propertyNames;
    }
}
