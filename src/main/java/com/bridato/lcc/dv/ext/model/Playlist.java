/*
 * Model for a playlist reply: ordered valid elements, invalid elements, two Integer counts, and
 * links from Linkable. Each "playlistElement" or "invalidPlaylistElement" value is appended to its
 * own Vector in arrival order, and each count is replaced by every new value. addProperty declares
 * the two lists as Vectors of PlaylistElement and InvalidPlaylistElement.
 */
package com.bridato.lcc.dv.ext.model;

import java.util.Vector;

/**
 * An ordered sequence of playlist elements, with its counts and any invalid elements.
 */
public class Playlist extends Linkable {
  
  /**
   * Property tag names
   */
  private static final String [] PROPERTY_NAMES =
    { "playlistElement", "invalidPlaylistElement", "totalCount", "pathCount", "link" }; 
 protected Integer totalCount;
 protected Integer pathCount;
 /**
  * Both Vectors are created in the constructor, so they are empty, not null, before any element is
  * added.
  */
 protected Vector playlistElements;
 protected Vector invalidPlaylistElements;
 
  public Playlist() {
    super();
    playlistElements = new Vector();
    invalidPlaylistElements = new Vector();
    type = "Playlist";
    key = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public final void addValue(java.lang.String tag, java.lang.Object o) {
    // The tags are singular while the fields are plural; each tag value adds one element, so three
    // playlistElement values give a Vector of size three.
    if ("playlistElement".equals(tag)) {
      playlistElements.addElement(o);
    } else if ("invalidPlaylistElement".equals(tag)) {
      invalidPlaylistElements.addElement(o);
    } else if ("totalCount".equals(tag)) {
      // A second totalCount value replaces the first; a value that is not an Integer makes the
      // cast throw.
      totalCount = (java.lang.Integer) o;
    } else if ("pathCount".equals(tag)) {
      pathCount = (java.lang.Integer) o;
    } else {
      super.addValue(tag, o);
    }
  }
  @Override
  public final java.lang.Object getValue(java.lang.String tag) {
    if ("playlistElement".equals(tag)) {
      // The live Vector is returned, not a copy, so a caller that changes it changes this
      // playlist.
      return playlistElements;
    } else if ("invalidPlaylistElement".equals(tag)) {
      return invalidPlaylistElements;
    } else if ("totalCount".equals(tag)) {
      return totalCount;
    } else if ("pathCount".equals(tag)) {
      return pathCount;
    } else {
      return super.getValue(tag);
    }
  }
  @Override
  public final void addProperty(java.lang.String tag,
                          com.bridato.serialization.PropertyInfo propertyInfo) {
    propertyInfo.key = "com.bridato.lcc.dv.ext.model.Playlist";
    propertyInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";
     
    if ("playlistElement".equals(tag)) {
      propertyInfo.name = "playlistElement";
      propertyInfo.type = "java.util.Vector";
      propertyInfo.itemType = "com.bridato.lcc.dv.ext.model.PlaylistElement";
      propertyInfo.flags = 8;
    } else if ("invalidPlaylistElement".equals(tag)) {
      propertyInfo.name = "invalidPlaylistElement";
      propertyInfo.type = "java.util.Vector";
      propertyInfo.itemType = "com.bridato.lcc.dv.ext.model.InvalidPlaylistElement";
      propertyInfo.flags = 8;
    } else if ("totalCount".equals(tag)) {
      propertyInfo.name = "totalCount";
      propertyInfo.type = "java.lang.Integer";
      propertyInfo.flags = 16;
    } else /* pathCount */if ("pathCount".equals(tag)) {
      propertyInfo.name = "pathCount";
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
