/*
 * Shows and edits one clip size of an OrderHandler in a spinner, where the minspinn flag, fixed at
 * construction, picks the minimum clip size or the clip size for every read and write. Buttons
 * step the handler's value by 1 or 10, typed text is parsed when editing completes, and handler
 * property changes refresh the field. The field is created lazily by getTextComponent, so that
 * call must come before any method that writes text.
 */
package com.peltalor.eetrader.ui.ticket.iceberg;

import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class ClipSpinner extends SpinnerWithBigButtons implements PropertyChangeListener{
	
	private OrderHandler orderHandler; 
	private JTextField text;
	/**
	 * True targets the minimum clip size, false the clip size.
	 */
	private boolean minspinn;
	
	public ClipSpinner(OrderHandler orderHandler, boolean minspinn) {
		super(true);
		this.orderHandler = orderHandler;
		// Registers now, though text stays null until getTextComponent runs.
		orderHandler.addPropertyChangeListener(this);
		this.minspinn = minspinn;
	}
	
	private void updateTextComponent(int value)
	{
		text.setText(String.valueOf(value));
	}
	
	public void setValue(int value){
		if (minspinn) {
			orderHandler.setMinClipSize(value);
			// Shows the value read back from the handler rather than the argument, so the field
			// reflects whatever the handler stored.
			updateTextComponent(orderHandler.getMinClipSize());
		} else {
			orderHandler.setClipSize(value);
			updateTextComponent(orderHandler.getClipSize());
		}
	}
	
	/**
	 * Steps from the handler's current value, not the field's text, so unsaved typing is dropped;
	 * e.g. clip 5 becomes 4.
	 */
	protected void tickDown(){
		if (minspinn) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip - 1);
			updateTextComponent(orderHandler.getMinClipSize());
		} else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip - 1);
			updateTextComponent(orderHandler.getClipSize());
		}
	}
	
	protected void tickUp(){
		if (minspinn) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip + 1);
			updateTextComponent(orderHandler.getMinClipSize());
		} else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip + 1);
			updateTextComponent(orderHandler.getClipSize());
		}
	}
	
	/**
	 * Same pattern as tickUp with a step of 10, e.g. 5 becomes 15.
	 */
	protected void tickUpFast(){
		if (minspinn) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip + 10);
			updateTextComponent(orderHandler.getMinClipSize());
		} else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip + 10);
			updateTextComponent(orderHandler.getClipSize());
		}
	}

	protected void tickDownFast(){
		if (minspinn) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip - 10);
			updateTextComponent(orderHandler.getMinClipSize());
		} else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip - 10);
			updateTextComponent(orderHandler.getClipSize());
		}
	}

	protected void reset(){}

	public JTextComponent getTextComponent() {
		if (text == null){
			text = new JTextField();
			text.setHorizontalAlignment(JTextField.CENTER);
		}
		return text;
	}
	
	protected void handleEditingCompleted() {
		int size;
		try {
			String s = text.getText();
			// Empty text becomes "0", which the clamp below lifts to 1.
			if (s == null || s.length() == 0){
				s = "0";
			}
			size = Integer.parseInt(s.trim());

			// Values below 1 are clamped to 1 and the field is corrected, e.g. "-3" stores 1.
			if (size<1){
				size = 1;
				text.setText(String.valueOf(size));
			}
			if (minspinn) {
				orderHandler.setMinClipSize(size);
			} else {
				orderHandler.setClipSize(size);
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
	 * Ignores which property changed and always reloads the tracked value.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (minspinn) {
			text.setText(""+orderHandler.getMinClipSize());
		} else {
			text.setText(""+orderHandler.getClipSize());
		}
	}

	public void setOrderHandler(OrderHandler orderHandler) {
		// Unregisters from the old handler first so its changes no longer overwrite this field.
		this.orderHandler.removePropertyChangeListener(this);
		this.orderHandler = orderHandler;
		orderHandler.addPropertyChangeListener(this);
		if (minspinn) {
			text.setText(""+orderHandler.getMinClipSize());
		} else {
			text.setText(""+orderHandler.getClipSize());
		}
		repaint();
	}

}
