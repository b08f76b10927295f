/*
 * Two callbacks, each told whether an order exists above or below.
 */
package com.peltalor.api.model;

public abstract interface FarOrderListener
{
  public abstract void hasOrderAbove(boolean hasOrder);
  
  public abstract void hasOrderBelow(boolean hasOrder);
}
