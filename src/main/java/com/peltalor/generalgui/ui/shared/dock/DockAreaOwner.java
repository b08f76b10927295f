package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.generalgui.ui.shared.TradingContext;

/**
 * Interface by adding to an object you allow that object to accept items that are docked on.
 * The name refers to public Area at the object, this does not have to visible, but will need to be accounted for
 * when performing hit tests.
 */
public interface DockAreaOwner {

  /**
   * Method the framework supplies to allow DockHandlers to dock themselves with a DockAreaOwner
   * This will need to handle the transfer into the targetParent and the repaint
   *
   * @param name           Name of dock area.  This can be null if not needed
   * @param dockType       the edge to dock on
   * @param dockableWindow The window to dock
   * @return true if the docking was a success.
   */
  boolean dock(String name, DockType dockType, DockableManagedWindow dockableWindow);

  /**
   * Method that allows DockableManagedWindows to undock themselves from a DockAreaOwner.
   */
  void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction);

  /**
   * Returns the TradingContext for the named area.
   */
  TradingContext getTradingContext(String name, boolean tradingDockable);
}
