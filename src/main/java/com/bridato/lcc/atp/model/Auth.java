/*
 * Model for an authentication result: a user uid, an msisdn and a nested Token, with setters only.
 * The serialization layer reads and writes the fields by name through addValue, getValue and
 * addProperty, and getTags lists the three names. Any other name is passed to the superclass.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

public class Auth extends ATPObject
{
  protected String userUid;
  protected String msisdn;
  protected Token token;
  /**
   * getTags returns this shared static array itself, so a caller that changes an element changes
   * it for every Auth.
   */
  private static final String[] propertyNames = { "userUid", "msisdn", "token" };

  public Auth()
  {
    this.type = "Auth";
    this.key = "http://schemas.provider.example/ns/2.0";
  }

  public final void setUserUid(String userUid) {
    this.userUid = userUid;
  }

  public final void setMsisdn(String msisdn) {
    this.msisdn = msisdn;
  }

  public final void setToken(Token token) {
    this.token = token;
  }

  /**
   * The value is cast to the field's type, so passing, say, an Integer for "msisdn" throws
   * ClassCastException.
   */
  @Override
  public final void addValue(String propertyName, Object value) {
    if ("userUid".equals(propertyName))
      this.userUid = ((String)value);
    else if ("msisdn".equals(propertyName))
      this.msisdn = ((String)value);
    else if ("token".equals(propertyName))
      this.token = ((Token)value);
    else
      super.addValue(propertyName, value);
  }

  @Override
  public final Object getValue(String propertyName) {
    if ("userUid".equals(propertyName))
      return this.userUid;
    if ("msisdn".equals(propertyName))
      return this.msisdn;
    if ("token".equals(propertyName)) {
      return this.token;
    }
    return super.getValue(propertyName);
  }
  @Override
  public final void addProperty(String propertyName, PropertyInfo propertyInfo) {
    // Key and namespace are set before the name check, so they stay set even when the name falls
    // through to the superclass.
    propertyInfo.key = "com.bridato.lcc.atp.model.Auth";
    propertyInfo.namespace = "http://schemas.provider.example/ns/2.0";

    if ("userUid".equals(propertyName)) {
      propertyInfo.name = "userUid";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 8;
    }
    else if ("msisdn".equals(propertyName)) {
      propertyInfo.name = "msisdn";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 8;
    }
    else if ("token".equals(propertyName)) {
      propertyInfo.name = "token";
      propertyInfo.type = "com.bridato.lcc.atp.model.Token";
      propertyInfo.flags = 8;
    }
    else {
      super.addProperty(propertyName, propertyInfo);
    }
  }
  @Override
  public final String[] getTags() {
    return propertyNames;
  }
}
