/*
 * Model for one error entry: a message, an optional nested Captcha, a status code, a code string
 * and an snsUid. Only message and code have getters; the rest are reached through getValue.
 * Serialization fills the fields by name through addValue, and addProperty describes each field's
 * name, type and flags. Unknown names fall through to ATPObject and then LCCObject.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends ATPObject
{
  protected String message;
  protected Captcha captcha;
  protected Integer statusCode;
  protected String code;
  protected String snsUid;
  /**
   * Order of names returned by getTags; the same array instance is shared by all Error objects.
   */
  private static final String[] propertyNames = { "message", "captcha", "statusCode", "code", "snsUid" };

  public Error() { this.type = "Error";
    this.key = "http://schemas.provider.example/ns/2.0"; }

  public final String getMessage()
  {
    return this.message;
  }

  public final void setMessage(String message) {
    this.message = message;
  }

  public final void setCaptcha(Captcha captcha) {
    this.captcha = captcha;
  }

  public final void setStatusCode(Integer statusCode) {
    this.statusCode = statusCode;
  }

  public final String getCode()
  {
    return this.code;
  }

  public final void setCode(String code)
  {
    this.code = code;
  }

  public final void setSnsUid(String snsUid)
  {
    this.snsUid = snsUid;
  }

  /**
   * Each branch casts to the field's declared type, so statusCode must arrive as an Integer, not
   * as a numeric string, or a ClassCastException follows.
   */
  @Override
  public final void addValue(String propertyName, Object value) {
    if ("message".equals(propertyName))
      this.message = ((String)value);
    else if ("captcha".equals(propertyName))
      this.captcha = ((Captcha)value);
    else if ("statusCode".equals(propertyName))
      this.statusCode = ((Integer)value);
    else if ("code".equals(propertyName))
      this.code = ((String)value);
    else if ("snsUid".equals(propertyName))
      this.snsUid = ((String)value);
    else
      super.addValue(propertyName, value);
  }

  @Override
  public final Object getValue(String propertyName)
  {
    if ("message".equals(propertyName))
      return this.message;
    if ("captcha".equals(propertyName))
      return this.captcha;
    if ("statusCode".equals(propertyName))
      return this.statusCode;
    if ("code".equals(propertyName))
      return this.code;
    if ("snsUid".equals(propertyName)) {
      return this.snsUid;
    }
    return super.getValue(propertyName);
  }
  @Override
  public final void addProperty(String propertyName, PropertyInfo propertyInfo) {
    // Written first, so these two values are set for every name, including those passed to super.
    propertyInfo.key = "com.bridato.lcc.atp.model.Error";
    propertyInfo.namespace = "http://schemas.provider.example/ns/2.0";

    if ("message".equals(propertyName)) {
      propertyInfo.name = "message";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 8;
    }
    else if ("captcha".equals(propertyName)) {
      propertyInfo.name = "captcha";
      propertyInfo.type = "com.bridato.lcc.atp.model.Captcha";
      propertyInfo.flags = 8;
    }
    else if ("statusCode".equals(propertyName)) {
      propertyInfo.name = "statusCode";
      propertyInfo.type = "java.lang.Integer";
      propertyInfo.flags = 8;
    }
    else if ("code".equals(propertyName)) {
      propertyInfo.name = "code";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 8;
    }
    else if ("snsUid".equals(propertyName)) {
      propertyInfo.name = "snsUid";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 16;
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
