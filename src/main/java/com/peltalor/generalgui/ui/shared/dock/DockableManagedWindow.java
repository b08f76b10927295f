package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Point;

/**
 * Interface to implement by adding which will allow a JPanel, or JInternalFrame to implement
 * docking.  This gives us a common docking interface for reuse across all aspects of EETrader GUI
 */
public interface DockableManagedWindow extends ManagedWindow {

  /**
   * Method called when docking window to the location
   * indicated.
   *
   * @param targetParentWindow
   */
  void dock(ManagedWindow targetParentWindow);

  /**
   * Method called to undock the window from the place it
   * was docked to.
   */
  void undock(Point p);

  /**
   * Returns true is the window is currently pinned to the target parent
   */
  boolean isPinned();

  /**
   * This method allows a DockableManagedWindow to alter its visual behaviour based on the components
   * that it is normally connected to
   */
  void dock(TimerPanel tp);
}
