/*
 * Model for a captcha challenge, holding a token string and an image string with setters only.
 * Serialization sets and reads both by name through addValue and getValue. addProperty describes
 * each as a String with flags 8, getTags lists the two names, and unknown names go to the
 * superclass.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

public class Captcha extends ATPObject
{
  protected String captchaToken;
  protected String captchaImage;
  /**
   * Returned as is by getTags, so every instance shares it.
   */
  private static final String[] propertyNames = { "captchaToken", "captchaImage" };

  public Captcha() { this.type = "Captcha";
    this.key = "http://schemas.provider.example/ns/2.0"; }

  public final void setCaptchaToken(String captchaToken)
  {
    this.captchaToken = captchaToken;
  }

  public final void setCaptchaImage(String captchaImage) {
    this.captchaImage = captchaImage;
  }

  /**
   * Both fields are cast to String; a value of another type throws ClassCastException.
   */
  @Override
  public final void addValue(String propertyName, Object value) {
    if ("captchaToken".equals(propertyName))
      this.captchaToken = ((String)value);
    else if ("captchaImage".equals(propertyName))
      this.captchaImage = ((String)value);
    else
      super.addValue(propertyName, value);
  }

  @Override
  public final Object getValue(String propertyName)
  {
    if ("captchaToken".equals(propertyName))
      return this.captchaToken;
    if ("captchaImage".equals(propertyName)) {
      return this.captchaImage;
    }
    return super.getValue(propertyName);
  }
  @Override
  public final void addProperty(String propertyName, PropertyInfo propertyInfo) {
    // Set before dispatching on the name, so a name handled by the superclass, such as "auth",
    // still carries this class's key and namespace.
    propertyInfo.key = "com.bridato.lcc.atp.model.Captcha";
    propertyInfo.namespace = "http://schemas.provider.example/ns/2.0";

    if ("captchaToken".equals(propertyName)) {
      propertyInfo.name = "captchaToken";
      propertyInfo.type = "java.lang.String";
      propertyInfo.flags = 8;
    }
    else if ("captchaImage".equals(propertyName)) {
      propertyInfo.name = "captchaImage";
      propertyInfo.type = "java.lang.String";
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
