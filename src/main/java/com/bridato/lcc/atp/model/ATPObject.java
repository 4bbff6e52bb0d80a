/*
 * Base for the model types in this package. The constructor sets the inherited key to a namespace
 * string. addProperty fills propertyInfo for the nested properties auth, errors and captcha, each
 * with its model class and flags 8, and leaves it untouched for any other name.
 */
package com.bridato.lcc.atp.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class ATPObject extends LCCObject
{
  public ATPObject()
  {
    this.key = "http://schemas.provider.example/ns/2.0";
  }

  @Override
  public void addProperty(String propertyName, PropertyInfo propertyInfo)
  {
    if ("auth".equals(propertyName)) {
      propertyInfo.name = "auth";
      propertyInfo.type = "com.bridato.lcc.atp.model.Auth";
      propertyInfo.flags = 8;
    }
    else if ("errors".equals(propertyName)) {
      propertyInfo.name = "errors";
      propertyInfo.type = "com.bridato.lcc.atp.model.Errors";
      propertyInfo.flags = 8;
    }
    else if ("captcha".equals(propertyName)) {
      propertyInfo.name = "captcha";
      propertyInfo.type = "com.bridato.lcc.atp.model.Captcha";
      propertyInfo.flags = 8;
    }
  }
}
