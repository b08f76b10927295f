package com.peltalor.generalgui.ui.shared.dock;

/**
 * The location to dock the HandledJDesktopFrame to.
 */
public enum DockType {
  TOP,
  BOTTOM,
  LEFT,
  RIGHT;

  private DockType() {
  }
}
