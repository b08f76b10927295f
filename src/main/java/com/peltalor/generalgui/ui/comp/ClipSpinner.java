package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * An instance of the SpinnerWithBigButtons component which enables the user to
 * update the clip size for the OrderHandler parent.
 * 
 */
public class ClipSpinner extends SpinnerWithBigButtons implements
    PropertyChangeListener {

  /**
   * The OrderHandler parent.
   */
  private OrderHandler orderHandler;

  /**
   * A reference to the text field which allows the user to type in a clip size.
   */
  private JTextField text;

  private boolean minspinn;

  /**
   * Sole Constructor. Instantiates the component and ensures that the clip size
   * information is kept in synch with the OrderHandler.
   * 
   * @param orderHandler
   *          the OrderHandler to be maintained.
   * @param isMinSpinn
   *          set to <code>true</code> if the spinner is maintaining the
   *          minimum clip size for the order/position.
   */
  public ClipSpinner(final OrderHandler orderHandler, final boolean isMinSpinn) {
    super(true);
    minspinn = isMinSpinn;
    setOrderHandler(orderHandler);
  }

  /**
   * Updates the value shown in the text field.
   * 
   * @param newValue
   *          the new value.
   */
  private void updateTextComponent(final int newValue) {
    text.setText(String.valueOf(newValue));
  }

  /**
   * Sets the clip size for the maintained OrderHandler and updates the
   * displayed value (in case the set value is inappropriate for the
   * OrderHandler the actual clip size is shown).
   * 
   * @param newValue
   *          the new clip size for the OrderHandler.
   */
  public void setValue(final int newValue) {
    if (minspinn) {
      orderHandler.setMinClipSize(newValue);
      updateTextComponent(orderHandler.getMinClipSize());
    } else {
      orderHandler.setClipSize(newValue);
      updateTextComponent(orderHandler.getClipSize());
    }
  }

  /**
   * Called when the user clicks the down arrow on the slower spinner
   * component. Causes the clip size for the underlying order handler to be
   * decreased by 1 unit.
   */
  protected void tickDown() {
    if (minspinn) {
      final int newValue = orderHandler.getMinClipSize();
      orderHandler.setMinClipSize(newValue - 1);
      updateTextComponent(orderHandler.getMinClipSize());
    } else {
      final int newValue = orderHandler.getClipSize();
      orderHandler.setClipSize(newValue - 1);
      updateTextComponent(orderHandler.getClipSize());
    }
  }

  /**
   * Called when the user clicks the up arrow on the slower spinner component.
   * Causes the clip size for the underlying order handler to be increased by 1
   * unit.
   */
  protected void tickUp() {
    if (minspinn) {
      final int newValue = orderHandler.getMinClipSize();
      orderHandler.setMinClipSize(newValue + 1);
      updateTextComponent(orderHandler.getMinClipSize());
    } else {
      final int newValue = orderHandler.getClipSize();
      orderHandler.setClipSize(newValue + 1);
      updateTextComponent(orderHandler.getClipSize());
    }
  }

  /**
   * Called when the user clicks the up arrow on the faster spinner component.
   * Causes the clip size for the underlying order handler to be increased by 10
   * units.
   */
  protected void tickUpFast() {
    if (minspinn) {
      final int newValue = orderHandler.getMinClipSize();
      orderHandler.setMinClipSize(newValue + 10);
      updateTextComponent(orderHandler.getMinClipSize());
    } else {
      final int newValue = orderHandler.getClipSize();
      orderHandler.setClipSize(newValue + 10);
      updateTextComponent(orderHandler.getClipSize());
    }
  }

  /**
   * Called when the user clicks the down arrow on the faster spinner component.
   * Causes the clip size for the underlying order handler to be decreased by 10
   * units.
   */
  protected void tickDownFast() {
    if (minspinn) {
      final int newValue = orderHandler.getMinClipSize();
      orderHandler.setMinClipSize(newValue - 10);
      updateTextComponent(orderHandler.getMinClipSize());
    } else {
      final int newValue = orderHandler.getClipSize();
      orderHandler.setClipSize(newValue - 10);
      updateTextComponent(orderHandler.getClipSize());
    }
  }

  /**
   * Called when the user presses the reset button. The clip size spinner does
   * not use this to perform any useful function.
   */
  protected void reset() {
  }

  /**
   * Returns the text field which enables the user to enter a clip size manually
   * into the underlying OrderHandler.
   * 
   * @return EditorField for the underlying OrderHandler.
   */
  public JTextComponent getTextComponent() {
    if (text == null) {
      text = new JTextField();
      text.setHorizontalAlignment(SwingConstants.CENTER);
    }
    return text;
  }

  /**
   * Called when the user manually sets the clip value for the OrderHandler. The
   * user might set a value less than 1, or input text rather than a number, in
   * these cases the clip value is altered to be 1 unit. Otherwise, the clip
   * size for the OrderHandler is updated.
   */
  protected void handleEditingCompleted() {
    try {
      String s = text.getText();
      if (s == null || s.length() == 0) {
        s = "0";
      }
      int newValue = Integer.parseInt(s.trim());
      if (newValue < 1) {
        newValue = 1;
        text.setText(String.valueOf(newValue));
      }
      if (minspinn) {
        orderHandler.setMinClipSize(newValue);
      } else {
        orderHandler.setClipSize(newValue);
      }
    } catch (NumberFormatException nfe) {
      if (minspinn) {
        orderHandler.setMinClipSize(1);
      } else {
        orderHandler.setClipSize(1);
      }

    }
  }

  /**
   * Called when the clip size for the underlying OrderHandler has been changed.
   * The component updates the value shown to the user.
   * 
   * @param evt
   *          the PropertyChangeEvent created by the OrderHandler.
   */
  public void propertyChange(final PropertyChangeEvent evt) {
    if (minspinn) {
      text.setText("" + orderHandler.getMinClipSize());
    } else {
      text.setText("" + orderHandler.getClipSize());
    }
  }

  /**
   * Sets a new OrderHandler for the component.
   * 
   * @param newOrderHandler
   *          the new OrderHandler to be maintained.
   */
  public void setOrderHandler(final OrderHandler newOrderHandler) {
    if (orderHandler != null) {
      orderHandler.removePropertyChangeListener("clipsize", this);
    }
    orderHandler = newOrderHandler;
    if (orderHandler != null) {
      orderHandler.addPropertyChangeListener("clipsize", this);
      if (minspinn) {
        text.setText("" + orderHandler.getMinClipSize());
      } else {
        text.setText("" + orderHandler.getClipSize());
      }
      repaint();
    }
  }
}
