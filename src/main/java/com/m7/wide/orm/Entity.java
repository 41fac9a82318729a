/*
 * Models a mapped entity class: its properties and queries, the document URL, error messages, and
 * a type-based flag kept as a bit in mFlags. Adding a property or query sets that item's
 * back-reference to this entity. Items added straight to the returned live lists get no owner.
 */
package com.m7.wide.orm;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Entity
{
  public Entity(String className)
  {
    mClassName = className;
  }

  public String getClassName()
  {
    return mClassName;
  }

  public List getProperties()
  {
    return mProperties;
  }

  public void addProperty(EntityProperty property)
  {
    property.setEntity(this);
    mProperties.add(property);
  }

  public List getQueries()
  {
    return mQueries;
  }

  public void addQuery(EntityQuery query)
  {
    query.setEntity(this);
    mQueries.add(query);
  }

  public URL getDocumentUrl()
  {
    return mDocUrl;
  }

  public void setDocumentUrl(URL url)
  {
    mDocUrl = url;
  }

  public String[] getErrors()
  {
    return mErrors;
  }

  public void setErrors(String[] errors)
  {
    mErrors = errors;
  }

  public boolean isTypeBased()
  {
    // Only bit 1 of mFlags is used, and it marks the entity as type-based.
    return (mFlags & TYPE_BASED) != 0;
  }

  public void setTypeBased(boolean b)
  {
    if (b)
    {
      mFlags |= TYPE_BASED;
    }

    else
    {
      mFlags &= ~TYPE_BASED;
    }
  }

  private URL mDocUrl;
  private String mClassName;
  private List mProperties = new ArrayList();
  private List mQueries = new ArrayList();
  private String[] mErrors;
  private byte mFlags;
  private static int TYPE_BASED = 1;
}
