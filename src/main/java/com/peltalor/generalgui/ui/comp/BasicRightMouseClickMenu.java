/*
 * Popup menu bound to an OrderHandler. The constructor registers the menu as a property change
 * listener on the handler, and dispose removes that registration. Callers must call dispose when
 * discarding the menu, or the handler keeps a reference to it and keeps notifying it. setEnabled
 * passes the enabled state on to the three action fields.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;

public class BasicRightMouseClickMenu extends JPopupMenu implements Disposable,
    PropertyChangeListener {

  static public final String COPYRIGHT =
      "Copyright (c) Sample Trading Co 2000-2005";
  private OrderHandler orderHandler;
  private int type = 0;
  private BasicAction alterTheProtection;

  /**
   * The handler must be non-null, since it is used immediately to register this menu as a
   * listener.
   */
  public BasicRightMouseClickMenu(OrderHandler h, int type) {
    super("Hold");
    this.type = type;
    orderHandler = h;
    orderHandler.addPropertyChangeListener(this);
    buildGui();
  }

  private BasicAction positionProtectionAction = null;
  private BasicAction orderProtectionAction = null;

  private void buildGui() {
  }

  public void dispose() {
    orderHandler.removePropertyChangeListener(this);
  }

  public void propertyChange(PropertyChangeEvent pce) {
  }

  /**
   * Each action that is still null is skipped, so this is safe to call before any actions are
   * created.
   */
  public void setEnabled(boolean s) {
    super.setEnabled(s);
    if (alterTheProtection != null)
      alterTheProtection.setEnabled(s);
    if (positionProtectionAction != null)
      positionProtectionAction.setEnabled(s);
    if (orderProtectionAction != null)
      orderProtectionAction.setEnabled(s);
  }
}
