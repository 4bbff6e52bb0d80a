/*
 * Holds the state of one job as uid, status, error and result, which are filled and read through
 * the same tag-name protocol as the other model classes, with link handled by Linkable. The
 * dispatch methods are final, so no subclass can extend the tag set. The typed getters give direct
 * access to the four fields.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Job extends Linkable {

    protected String uid;

    protected String status;

    /**
     * Error is this package's model class (addProperty names com.bridato.lcc.dv.model.Error), which
     * shadows java.lang.Error here.
     */
    protected Error error;

    protected JobResult result;

    public Job (){
        this.type = "Job";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    public final String getUid() {
        return this.uid;
    }

    public final String getStatus() {
        return this.status;
    }

    public final Error getError() {
        return this.error;
    }

    public final JobResult getResult() {
        return this.result;
    }

    /**
     * Any name that does not match here, including null, falls through to Linkable. The casts
     * throw ClassCastException when the value is of another type. A second call for the same tag
     * replaces the earlier value.
     */
    @Override
    public final void addValue(final String name, final Object value) {
        if ("uid".equals(name)){
            this.uid = (String) value;
        }
        else if ("status".equals(name)){
            this.status = (String) value;
        }
        else if ("error".equals(name)){
            this.error = (Error) value;
        }
        else if ("result".equals(name)){
            this.result = (JobResult) value;
        }
        else {
            super.addValue(name, value);
        }
    }

    @Override
    public final Object getValue(final String name) {
        if ("uid".equals(name)){
            return this.uid;
        }
        else if ("status".equals(name)){
            return this.status;
        }
        else if ("error".equals(name)){
            return this.error;
        }
        else if ("result".equals(name)){
            return this.result;
        }
        else {
            return super.getValue(name);
        }
    }

    /**
     * key and namespace are set before the name is dispatched, so each of the four tags here
     * reports this class, and each gets flags 8.
     */
    @Override
    public final void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.Job";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("uid".equals(name)){
            info.name = "uid";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("status".equals(name)){
            info.name = "status";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("error".equals(name)){
            info.name = "error";
            info.type = "com.bridato.lcc.dv.model.Error";
            info.flags = 8;
        }
        else if ("result".equals(name)){
            info.name = "result";
            info.type = "com.bridato.lcc.dv.model.JobResult";
            info.flags = 8;
        }
        else {
            super.addProperty(name, info);
        }
    }


    /**
     * This class's own tags come first, then link from Linkable, in the same order the dispatch
     * methods check them.
     */
    private static final String[] propertyNames = new String[] {
        "uid",
        "status",
        "error",
        "result",
        "link",
    };

    /**
     * Returns the same static array on every call, so writing into it affects every Job.
     */
    @Override
    public final String[] getTags() {
        return this.propertyNames;
    }
}
