/*
 * Model object for a link: a rel string and the link's element text, stored and read by tag, with
 * any other tag passed to DVPObject. Linkable declares its link items as this type.
 */
package com.bridato.lcc.dv.ext.model;

/**
 * A link is a reference to another object.
 */
public class Link extends DVPObject {
  private static final String [] PROPERTY_NAMES =
    {"rel", "elementText"};
 
 protected String rel;
 protected String elementText;
 
  public Link() {
    super();
    type = "Link";
    key = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public final void addValue(java.lang.String tag, java.lang.Object o) {
    // Both values are cast to String, so a value of any other type throws ClassCastException.
    if ("rel".equals(tag)) {
      rel = (java.lang.String) o;
    } else if ("elementText".equals(tag)) {
      elementText = (java.lang.String) o;
    } else {
      super.addValue(tag, o);
    }
  }
  @Override
  public final java.lang.Object getValue(java.lang.String tag) {
    if ("rel".equals(tag)) {
      return rel;
    } else if ("elementText".equals(tag)) {
      return elementText;
    } else {
      return super.getValue(tag);
    }
  }
  @Override
  public final void addProperty(java.lang.String tag,
                          com.bridato.serialization.PropertyInfo propertyInfo) {
    // Set before the tag test, so a tag handled by DVPObject still gets this key and the playlist
    // namespace.
    propertyInfo.key = "com.bridato.lcc.dv.ext.model.Link";
    propertyInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";
     
    if ("rel".equals(tag)) {
      propertyInfo.name = "rel";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 16;
    } else if ("elementText".equals(tag)) {
      propertyInfo.name = "elementText";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 32;
    } else {
      super.addProperty(tag, propertyInfo);
    }

  }

  @Override
  public final java.lang.String[] getTags() {
    return PROPERTY_NAMES;
  }
}
