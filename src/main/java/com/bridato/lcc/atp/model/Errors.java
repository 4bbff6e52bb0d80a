/*
 * Wraps a list of Error entries. Each "error" value the serializer passes to addValue is appended
 * to the Vector, so repeated elements accumulate in arrival order instead of replacing one
 * another. getValue and getErrors both return that live Vector. addProperty declares it as a
 * Vector whose items are Error.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends ATPObject
{
  protected Vector errors;
  private static final String[] propertyNames = { "error" };

  /**
   * The Vector is created here so addValue can append from the first call.
   */
  public Errors() { this.errors = new Vector();
    this.type = "Errors";
    this.key = "http://schemas.provider.example/ns/2.0"; }

  public final Vector getErrors()
  {
    return this.errors;
  }

  @Override
  public final void addValue(String propertyName, Object value) {
    if ("error".equals(propertyName))
      this.errors.addElement(value);
    else
      super.addValue(propertyName, value);
  }

  @Override
  public final Object getValue(String propertyName)
  {
    // Returns the list object itself, so changes made by the caller show up in this instance.
    if ("error".equals(propertyName))
      return this.errors;
    return super.getValue(propertyName);
  }
  @Override
  public final void addProperty(String propertyName, PropertyInfo propertyInfo) {
    propertyInfo.key = "com.bridato.lcc.atp.model.Errors";
    propertyInfo.namespace = "http://schemas.provider.example/ns/2.0";

    if ("error".equals(propertyName)) {
      propertyInfo.name = "error";
      propertyInfo.type = "java.util.Vector";
      propertyInfo.itemType = "com.bridato.lcc.atp.model.Error";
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
