/*
 * Holds a named query of an entity along with its errors and image URL. The owner is set by
 * Entity.addQuery through the protected setEntity.
 */
package com.m7.wide.orm;

import java.net.URL;

/**
 * Represents an entity query.
 */
public class EntityQuery
{
  public EntityQuery(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }

  public Entity getEntity()
  {
    return mEntity;
  }

  protected void setEntity(Entity entity)
  {
    mEntity = entity;
  }

  public String[] getErrors()
  {
    return mErrors;
  }

  public void setErrors(String[] errors)
  {
    mErrors = errors;
  }

  public void setImageUrl(URL url)
  {
    mImageUrl = url;
  }

  public URL getImageUrl()
  {
    return mImageUrl;
  }

  private String mName;
  private Entity mEntity;
  private URL mImageUrl;
  private String[] mErrors;
}
