/*
 * Supplies serialization metadata for the alternate namespace's properties. The constructor sets
 * key to that namespace URI, and addProperty fills a caller-supplied PropertyInfo with the name,
 * Java type and flags for seven known tag names.
 */
package com.bridato.lcc.dv.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class ALTObject extends LCCObject {
    public ALTObject(){
            key = "http://alternate.bridato.com/ns/1.0";
        }
     /**
      * Each match sets name, type and flags 16 and returns. Key and namespace are not set here and
      * no superclass call is made, so an unknown name leaves propInfo exactly as passed in. For
      * example, "bitrate" yields type java.lang.Double while "size" yields java.lang.Long.
      */
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        if ("width".equals(name)) {
            propInfo.name = "width";
            propInfo.type = "java.lang.Integer";
            propInfo.flags = 16;
            return;
        }
        if ("height".equals(name)) {
            propInfo.name = "height";
            propInfo.type = "java.lang.Integer";
            propInfo.flags = 16;
            return;
        }
        if ("bitrate".equals(name)) {
            propInfo.name = "bitrate";
            propInfo.type = "java.lang.Double";
            propInfo.flags = 16;
            return;
        }
        if ("quality".equals(name)) {
            propInfo.name = "quality";
            propInfo.type = "java.lang.Integer";
            propInfo.flags = 16;
            return;
        }
        if ("imageFormat".equals(name)) {
            propInfo.name = "imageFormat";
            propInfo.type = "java.lang.String";
            propInfo.flags = 16;
            return;
        }
        if ("mimeType".equals(name)) {
            propInfo.name = "mimeType";
            propInfo.type = "java.lang.String";
            propInfo.flags = 16;
            return;
        }
        if ("size".equals(name)) {
            propInfo.name = "size";
            propInfo.type = "java.lang.Long";
            propInfo.flags = 16;
            return;
        }
    }
}
