/*
 * Gives every model class the shared namespace key and describes the top-level properties content,
 * contents and errors. Subclasses call addProperty through super for keys they do not know, so
 * these three names resolve from any model object.
 */
package com.bridato.lcc.osg.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Base class of the OSG model; describes the top-level content, contents and errors elements.
 */
public class OSGObject extends LCCObject
{
    public OSGObject()
    {
        this.key = "http://osg.bridato.com/ns/1.0";
    }

    @Override
    public void addProperty(String key, PropertyInfo pi)
    {
        // Each branch returns at once. A key matching none of them leaves pi unchanged and does
        // not reach LCCObject.addProperty.
        if ("content".equals(key))
        {
            pi.name = "content";
            pi.type = "com.bridato.lcc.osg.model.Content";
            pi.flags = 8;
            return;
        }
        else if ("contents".equals(key))
        {
            pi.name = "contents";
            pi.type = "com.bridato.lcc.osg.model.Contents";
            pi.flags = 8;
            return;
        }
        else if ("errors".equals(key))
        {
            pi.name = "errors";
            pi.type = "com.bridato.lcc.osg.model.Errors";
            pi.flags = 8;
            return;
        }
    }
}
