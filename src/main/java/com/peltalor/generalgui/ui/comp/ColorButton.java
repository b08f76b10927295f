/*
 * JButton whose constructors all end in the (text, icon) constructor, which installs a
 * ColorButtonUI delegate for this button.
 */
package com.peltalor.generalgui.ui.comp;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button painted by ColorButtonUI.
 * 
 */

public class ColorButton extends JButton {

  public ColorButton() {
    this(null, null);
  }

  public ColorButton(Icon icon) {
    this(null, icon);
  }

  public ColorButton(String text) {
    this(text, null);
  }

  public ColorButton(Action a) {
    // Chaining to this() installs the UI first; the action then sets the button's text and icon.
    this();
    setAction(a);
  }

  public ColorButton(String text, Icon icon) {
    super(text, icon);
    setUI(ColorButtonUI.createUI(this));
  }
}
