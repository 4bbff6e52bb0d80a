/*
 * Model for a token: creation and expiry dates, an expired flag and an element text string, with
 * setters only. Serialization reads and writes them by name through getValue and addValue, and
 * getTags lists the four names in that order. addProperty gives created, expires and expired flags
 * 16 and elementText flags 32, which sets it apart from the other three.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class Token extends ATPObject
{
  /**
   * Left null until a setter or addValue assigns it.
   */
  protected Date created;
  protected Date expires;
  protected Boolean expired;
  protected String elementText;
  private static final String[] propertyNames = { "created", "expires", "expired", "elementText" };

  public Token() { this.type = "Token";
    this.key = "http://schemas.provider.example/ns/2.0"; }

  public final void setCreated(Date created)
  {
    this.created = created;
  }

  public final void setExpires(Date expires) {
    this.expires = expires;
  }

  public final void setExpired(Boolean expired) {
    this.expired = expired;
  }

  public final void setElementText(String elementText) {
    this.elementText = elementText;
  }

  /**
   * Casts follow each field's type, so "created" and "expires" need Date objects and "expired" a
   * Boolean; anything else throws ClassCastException.
   */
  @Override
  public final void addValue(String propertyName, Object value) {
    if ("created".equals(propertyName))
      this.created = ((Date)value);
    else if ("expires".equals(propertyName))
      this.expires = ((Date)value);
    else if ("expired".equals(propertyName))
      this.expired = ((Boolean)value);
    else if ("elementText".equals(propertyName))
      this.elementText = ((String)value);
    else
      super.addValue(propertyName, value);
  }

  /**
   * An unmatched name goes to the superclass rather than returning null here.
   */
  @Override
  public final Object getValue(String propertyName)
  {
    if ("created".equals(propertyName))
      return this.created;
    if ("expires".equals(propertyName))
      return this.expires;
    if ("expired".equals(propertyName))
      return this.expired;
    if ("elementText".equals(propertyName)) {
      return this.elementText;
    }
    return super.getValue(propertyName);
  }
  @Override
  public final void addProperty(String propertyName, PropertyInfo propertyInfo) {
    // Key and namespace are filled before the name check, so they are set for every name passed
    // in.
    propertyInfo.key = "com.bridato.lcc.atp.model.Token";
    propertyInfo.namespace = "http://schemas.provider.example/ns/2.0";

    if ("created".equals(propertyName)) {
      propertyInfo.name = "created";
      propertyInfo.type = "java.util.Date";
      propertyInfo.flags = 16;
    }
    else if ("expires".equals(propertyName)) {
      propertyInfo.name = "expires";
      propertyInfo.type = "java.util.Date";
      propertyInfo.flags = 16;
    }
    else if ("expired".equals(propertyName)) {
      propertyInfo.name = "expired";
      propertyInfo.type = "java.lang.Boolean";
      propertyInfo.flags = 16;
    }
    else if ("elementText".equals(propertyName)) {
      propertyInfo.name = "elementText";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 32;
    }
    else {
      super.addProperty(propertyName, propertyInfo);
    }
  }
  /**
   * Returns the shared static array itself, not a copy.
   */
  @Override
  public final String[] getTags() {
    return propertyNames;
  }
}
