package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.DisplayableObjectComboBox;
import com.peltalor.util.DisplayableObject;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

/**
 * A simple combo box that lets the user choose between a 'Buy' and a 'Sell'
 * value.
 * 
 */
public class BuySellComboBox extends DisplayableObjectComboBox {

  /**
   * The object used internally to indicate a 'Buy' value.
   */
  public static final Object BUY_VALUE;

  /**
   * The object used internally to indicate a 'Sell' value.
   */
  public static final Object SELL_VALUE;

  /**
   * Resource bundle for component resources.
   */
  private static final ResourceBundle bundle = ResourceBundle
      .getBundle("com.peltalor.generalgui.ui.comp.component_resources");

  /**
   * The set of values for this component.
   */
  private static DefaultListModel values;

  // Static block to initialize the set of values to be used.
  static {
    BUY_VALUE = new BuySellObject(bundle.getString("BuyText"));
    SELL_VALUE = new BuySellObject(bundle.getString("SellText"));
    values = new DefaultListModel();
    values.addElement(BUY_VALUE);
    values.addElement(SELL_VALUE);
  }

  /**
   * Default editor width in digits.
   */
  private static final int DEFAULT_EDITOR_WIDTH = 6;

  /**
   * Constructor using the default editor width.
   * 
   * @param wildcardStyle
   *          the wildcard style passed on to the combo box.
   */
  public BuySellComboBox(int wildcardStyle) {
    this(DEFAULT_EDITOR_WIDTH, wildcardStyle);
  }

  /**
   * Constructor
   * 
   * @param width
   *          the width of the editor in digits.
   * @param wildcardStyle
   *          the wildcard style passed on to the combo box.
   */
  public BuySellComboBox(int width, int wildcardStyle) {
    super(values, width, wildcardStyle);
  }

  /**
   * Little inner class ... holder of the names.
   */
  private static class BuySellObject implements DisplayableObject {
    private String name;

    BuySellObject(String name) {
      this.name = name;
    }

    public String getShortDisplayName() {
      return name;
    }

    public String getFullDisplayName() {
      return name;
    }

    public String toString() {
      return name;
    }
  }
}
