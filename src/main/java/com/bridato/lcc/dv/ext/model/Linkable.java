/*
 * Base for model objects that carry links. Each "link" value is appended to a Vector, and the
 * serializer is told that the tag is a Vector of Link items.
 */
package com.bridato.lcc.dv.ext.model;

import java.util.Vector;

/**
 * A resource that can have links.
 */
public class Linkable extends DVPObject {
  private static final String [] PROPERTY_NAMES =
    {"link"};
 
 /**
  * Created in the constructor, so getValue("link") returns an empty Vector, never null, before any
  * link arrives.
  */
 protected Vector links;
 
  public Linkable() {
    super();
    links = new Vector();
    type = "Linkable";
    key = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void addValue(java.lang.String tag, java.lang.Object o) {
    // Values accumulate: two "link" values give a Vector of two in arrival order. The object is
    // not checked to be a Link.
    if ("link".equals(tag)) {
      links.addElement(o);
    } else {
      super.addValue(tag, o);
    }
  }
  @Override
  public java.lang.Object getValue(java.lang.String tag) {
    if ("link".equals(tag)) {
      // Returns the live Vector, so changes made through it show up in this object.
      return links;
    } else {
      return super.getValue(tag);
    }
  }
  @Override
  public void addProperty(java.lang.String tag,
                          com.bridato.serialization.PropertyInfo propertyInfo) {
    propertyInfo.key = "com.bridato.lcc.dv.ext.model.Linkable";
    propertyInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";
     
    if ("link".equals(tag)) {
      propertyInfo.name = "link";
      propertyInfo.type = "java.util.Vector";
      propertyInfo.itemType = "com.bridato.lcc.dv.ext.model.Link";
      propertyInfo.flags = 8;
    } else {
      super.addProperty(tag, propertyInfo);
    }

  }

  @Override
  public java.lang.String[] getTags() {
    return PROPERTY_NAMES;
  }
}
