/*
 * Serves as the base for the model types in this namespace: it sets the namespace key on
 * construction and maps known element names to the model class to build for them. addProperty
 * fills the given PropertyInfo for eleven names, each pointing at a class in this package, and
 * leaves it untouched for any other name. Each model subclass passes tags it does not handle
 * itself on to this method.
 */
package com.bridato.lcc.cs.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class CSObject extends LCCObject {

public CSObject() {
      // Subclass constructors call super() first and then assign this same value again.
      key = "http://cloud.share.bridato.com/ns/1.0";
  
}

@Override
public void addProperty(String propertyName, PropertyInfo info) {
      // Matching is exact and case-sensitive through equals; an unknown or null name matches no
      // branch, so info keeps whatever it already held.
      if ("share".equals(propertyName)) {
    info.name = "share";
    info.type = "com.bridato.lcc.cs.model.Share";
    info.flags = 8;
} else if ("shares".equals(propertyName)) {
    info.name = "shares";
    info.type = "com.bridato.lcc.cs.model.Shares";
    info.flags = 8;
} else if ("shareIndex".equals(propertyName)) {
    info.name = "shareIndex";
    info.type = "com.bridato.lcc.cs.model.ShareIndex";
    info.flags = 8;
} else if ("shareIndexes".equals(propertyName)) {
    info.name = "shareIndexes";
    info.type = "com.bridato.lcc.cs.model.ShareIndexes";
    info.flags = 8;
} else if ("errors".equals(propertyName)) {
    info.name = "errors";
    info.type = "com.bridato.lcc.cs.model.Errors";
    info.flags = 8;
} else if ("resources".equals(propertyName)) {
    info.name = "resources";
    info.type = "com.bridato.lcc.cs.model.Resources";
    info.flags = 8;
} else if ("members".equals(propertyName)) {
    info.name = "members";
    info.type = "com.bridato.lcc.cs.model.Members";
    info.flags = 8;
} else if ("count".equals(propertyName)) {
    info.name = "count";
    info.type = "com.bridato.lcc.cs.model.Count";
    info.flags = 8;
} else if ("notification".equals(propertyName)) {
    info.name = "notification";
    info.type = "com.bridato.lcc.cs.model.Notification";
    info.flags = 8;
} else if ("shareAuth".equals(propertyName)) {
    info.name = "shareAuth";
    info.type = "com.bridato.lcc.cs.model.ShareAuth";
    info.flags = 8;
} else if ("event".equals(propertyName)) {
    info.name = "event";
    info.type = "com.bridato.lcc.cs.model.Event";
    info.flags = 8;
}}

}
