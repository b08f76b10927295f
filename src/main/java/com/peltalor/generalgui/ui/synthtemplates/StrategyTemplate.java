/*
 * Declares what a strategy template reports: whether it is restricted or removable, and its error
 * state.
 */
package com.peltalor.generalgui.ui.synthtemplates;

public interface StrategyTemplate {

  public boolean isRestricted();

  public boolean isRemovable();

  /**
   * A non-null result stops the save and is shown to the user as an alert.
   */
  public String getErrorState();

}
