/*
 * Predicate deciding which tradables a filtered tree view keeps.
 */
package com.peltalor.api.model;

import com.peltalor.api.Tradable;

public abstract interface TradableFilter
{
  public abstract boolean accepts(Tradable tradable);
}
