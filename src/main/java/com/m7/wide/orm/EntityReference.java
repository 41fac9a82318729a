/*
 * Describes a property's link to another entity class, with one of four cardinality codes stored
 * as a byte.
 */
package com.m7.wide.orm;

public class EntityReference
{
  public static final int ONE_TO_MANY = 1;
  public static final int MANY_TO_ONE = 2;
  public static final int ONE_TO_ONE = 3;
  public static final int MANY_TO_MANY = 4;

  public EntityReference(String className, int cardinality)
  {
    mReferencedClassName = className;

    // The check runs only when assertions are enabled; otherwise any int is stored, cut to its low
    // byte by the cast.
    assert cardinality == ONE_TO_MANY ||
      cardinality == MANY_TO_ONE ||
      cardinality == ONE_TO_ONE ||
      cardinality == MANY_TO_MANY;
    mCardinality = (byte)cardinality;
  }

  public String getReferencedClassName()
  {
    return mReferencedClassName;
  }

  public int getCardinality()
  {
    return mCardinality;
  }

  private String mReferencedClassName;
  private byte mCardinality;
}
