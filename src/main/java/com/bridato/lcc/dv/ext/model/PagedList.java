/*
 * Linkable with paging figures: start and total are Integer values set and read by tag, and links
 * pass to Linkable.
 */
package com.bridato.lcc.dv.ext.model;

/**
 * A resource that can have paged links.
 */
public class PagedList extends Linkable {
  /**
   * "link" is handled by Linkable through the super calls.
   */
  private static final String [] PROPERTY_NAMES =
    {"start", "total", "link"};
 
 /**
  * Both stay null until a value arrives, so readers must handle a missing start or total.
  */
 protected Integer start;
 protected Integer total;
 
  public PagedList() {
    super();
    type = "PagedList";
    key = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public final void addValue(java.lang.String tag, java.lang.Object o) {
    if ("start".equals(tag)) {
      // The value must already be an Integer; a String such as "10" makes the cast throw.
      start = (java.lang.Integer) o;
    } else if ("total".equals(tag)) {
      total = (java.lang.Integer) o;
    } else {
      super.addValue(tag, o);
    }
  }
  @Override
  public final java.lang.Object getValue(java.lang.String tag) {
    if ("start".equals(tag)) {
      return start;
    } else if ("total".equals(tag)) {
      return total;
    } else {
      return super.getValue(tag);
    }
  }
  @Override
  public final void addProperty(java.lang.String tag,
                          com.bridato.serialization.PropertyInfo propertyInfo) {
    // Set first, but for "link" the call falls through to Linkable, which overwrites key with its
    // own class name.
    propertyInfo.key = "com.bridato.lcc.dv.ext.model.PagedList";
    propertyInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";
     
    if ("start".equals(tag)) {
      propertyInfo.name = "start";
      propertyInfo.type = "java.lang.Integer";
      propertyInfo.flags = 16;
    } else if ("total".equals(tag)) {
      propertyInfo.name = "total";
      propertyInfo.type = "java.lang.Integer";
      propertyInfo.flags = 16;
    } else {
      super.addProperty(tag, propertyInfo);
    }

  }

  @Override
  public final java.lang.String[] getTags() {
    return PROPERTY_NAMES;
  }
}
