/*
 * Root of the playlist model. It gives every model object the playlist namespace as its key and
 * tells the serializer the name and class of the five top-level element tags.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Base object of the playlist model; describes the top-level playlist properties.
 */
public class DVPObject extends LCCObject {
    public DVPObject() {
        super();
        key = "http://playlist.dv.bridato.com/ns/1.0";
    }

    /**
     * For these tags it fills only name, type and flags, leaving key and namespace as the subclass
     * set them. Any other tag is left untouched, and LCCObject's addProperty is not called.
     */
    @Override
    public void addProperty(String tag, PropertyInfo propertyInfo) {
        if ("playlist".equals(tag)) {
            propertyInfo.name = "playlist";
            propertyInfo.type = "com.bridato.lcc.dv.ext.model.Playlist";
            propertyInfo.flags = 8;
        } else if ("playlistDefinitions".equals(tag)) {
            propertyInfo.name = "playlistDefinitions";
            propertyInfo.type = "com.bridato.lcc.dv.ext.model.PlaylistDefinitions";
            propertyInfo.flags = 8;
        } else if ("playlistDefinition".equals(tag)) {
            propertyInfo.name = "playlistDefinition";
            propertyInfo.type = "com.bridato.lcc.dv.ext.model.PlaylistDefinition";
            propertyInfo.flags = 8;
        } else if ("playlistMemberships".equals(tag)) {
            propertyInfo.name = "playlistMemberships";
            propertyInfo.type = "com.bridato.lcc.dv.ext.model.PlaylistMemberships";
            propertyInfo.flags = 8;
        } else if ("playlistMembership".equals(tag)) {
            propertyInfo.name = "playlistMembership";
            propertyInfo.type = "com.bridato.lcc.dv.ext.model.PlaylistMembership";
            propertyInfo.flags = 8;
        }
    }

}
