/*
 * Describes one property of an entity: its name, owning entity, optional reference to another
 * entity class, image URL, errors and mapped flag. A new property starts out mapped because the
 * constructor sets IS_MAPPED_FLAG. setMapped changes only that bit.
 */
package com.m7.wide.orm;

import java.net.URL;

public class EntityProperty
{
  public EntityProperty(String name)
  {
    mName = name;
    mFlags = IS_MAPPED_FLAG;
  }

  public String getName()
  {
    return mName;
  }

  public Entity getEntity()
  {
    return mEntity;
  }

  /**
   * This is protected so that Entity.addProperty, in the same package, can set the owner when the
   * property is added.
   */
  protected void setEntity(Entity entity)
  {
    mEntity = entity;
  }

  public void setReference(EntityReference reference)
  {
    mReference = reference;
  }

  public EntityReference getReference()
  {
    return mReference;
  }

  public boolean isMapped()
  {
    return (mFlags & IS_MAPPED_FLAG) != 0;
  }

  public void setMapped(boolean isMapped)
  {
    if (isMapped)
    {
      mFlags |= IS_MAPPED_FLAG;
    }

    else
    {
      mFlags &= ~IS_MAPPED_FLAG;
    }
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
  private EntityReference mReference;
  private URL mImageUrl;
  private String[] mErrors;
  private byte mFlags;
  private final static byte IS_MAPPED_FLAG = 0x01;
}
