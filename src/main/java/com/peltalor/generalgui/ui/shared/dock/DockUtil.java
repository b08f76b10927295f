/*
 * Finds which dock-area-owning window on a desktop contains a given point, testing each window's
 * size as placed at its window location.
 */
package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Static helper methods for docking DockableManagedWindows.
 */
public class DockUtil {

  public static DockAreaOwner getDockAreaOwnerAtScreenPoint(Point p, Desktop desktop) {
    ManagedWindow[] windows = desktop.getWindowArray();
    for (ManagedWindow w : windows) {
      if (w instanceof DockAreaOwner) {
        Rectangle r = w.getWindowBounds();
        Point parentLoc = w.getWindowLocation();
        // Keeps the bounds' width and height but moves the origin to getWindowLocation, so the
        // test uses that location and not the bounds' own origin.
        r.x = parentLoc.x;
        r.y = parentLoc.y;
        if (r.contains(p)) {
          return (DockAreaOwner) w;
        }
      }
    }
    // The first match in getWindowArray order wins; null means no owner contains the point.
    return null;
  }

}
