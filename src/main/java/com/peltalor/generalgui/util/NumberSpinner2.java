/*
 * Numeric spinner that filters typed characters to digits, a leading minus and, for the float
 * type, one locale decimal separator, and commits the edited text on Enter or when the editor
 * loses focus. A commit checks the whole text with the same character rule, parses it through the
 * editor's formatter, clamps it to the model bounds and writes it back before commitEdit. The text
 * of each successful commit is kept, so Escape or a failed commit can put it back.
 */
package com.peltalor.generalgui.util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

@SuppressWarnings("serial")
public class NumberSpinner2 extends JSpinner implements FocusListener, MouseWheelListener, KeyListener{
	
	public enum SpinnerType{
		ST_INTEGER,
		ST_FLOAT,
		ST_FRACTIONAL
	}
	
	/**
	 * Text of the last successful commit; restore writes it back and normalize falls back to it.
	 */
	private String lastCommitted;
	private SpinnerType type;

	/**
	 * Run from both the constructor and setEditor, so a replacement editor's text field also gets
	 * this spinner's key and focus listeners.
	 */
	private void setupEditor(){
		getEditor().getTextField().setEditable(true);
		getEditor().getTextField().addKeyListener(this);
		getEditor().getTextField().addFocusListener(this);
	}
	
	private boolean isFloat()  {
		return type == SpinnerType.ST_FLOAT;		
	}
	
	private boolean isDigit(String text, char newChar) {
		// Tab and backspace arrive in keyTyped as chars equal to these key codes (9 and 8), so
		// they are let through.
		if (Character.isDigit(newChar) || newChar == KeyEvent.VK_TAB || newChar == KeyEvent.VK_BACK_SPACE) {
			return true;
		}
		else if (newChar == '-') {
			if (text.isEmpty())
				return true;
		}		
		else if (isFloat()) {
			DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance();
			DecimalFormatSymbols decimalFormatSymbols = format.getDecimalFormatSymbols();
			char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
			
			if (newChar == decimalSeparator && !text.contains(String.valueOf(decimalSeparator))) {
				return true;
			}
		}
		return false;
	}
	
	private void restore() {
		getEditor().getTextField().setText(lastCommitted);
	}
	
	private void save () {
		lastCommitted = getEditor().getTextField().getText();
	}
	
	private void submit() {
		String text = getEditor().getTextField().getText();
		// Text that fails validation stays in the field; nothing is committed or restored.
		if (validate(text)) {
			try {
				getEditor().getTextField().setText(normalize(text));
				commitEdit();
				save();
				getEditor().getTextField().selectAll();
			} catch (Exception e1) {
				restore();
			}
		}
	}
	
	/**
	 * Replays the text through isDigit with a growing prefix: for ST_FLOAT with '.', "-1.5"
	 * passes, "1-2" fails at the minus and "1.2.3" at the second separator.
	 */
	protected boolean validate(String text) {
		if (text == null || text.isEmpty())
			return false;
		
		String passed = "";
		for (char c : text.toCharArray()) {
			if (isDigit(passed, c) == false)
				return false;
			passed += c;
		}		
		return true;
	}
	
	/**
	 * With bounds 0..10, "25" parses, is clamped to the maximum and comes back as "10". Without a
	 * formatter, or on a parse error, the last committed text is returned.
	 */
	protected String normalize(String text) {
		JFormattedTextField.AbstractFormatter formatter = getEditor().getTextField().getFormatter();
		if (formatter != null) {
			try {
				Object value = formatter.stringToValue(text);
				if (value != null) {
					if (((Comparable) getModel().getMinimum()).compareTo(value) > 0) 
						value = getModel().getMinimum();
					if (((Comparable) getModel().getMaximum()).compareTo(value) < 0) 
						value = getModel().getMaximum();
				}
				return formatter.valueToString(value);
			} catch (ParseException e) {
			}
		}
		return lastCommitted;
	}

	@Override
	public javax.swing.JSpinner.NumberEditor getEditor() {
		return (javax.swing.JSpinner.NumberEditor)super.getEditor();
	}
	
	@Override
	public SpinnerNumberModel getModel() {
		return (SpinnerNumberModel)super.getModel();
	}
	
	public NumberSpinner2(SpinnerType type, SpinnerModel model) {
		super(model);

		this.type = type;
		
		addMouseWheelListener(this);
		setupEditor();
	}

	public static NumberSpinner2 create(SpinnerType type, SpinnerNumberModel model, Font font) {
		NumberSpinner2 numberSpinner = new NumberSpinner2(type, (SpinnerNumberModel) model);
		if (font != null)
			numberSpinner.getEditor().getTextField().setFont(font);

		numberSpinner.setPreferredSize(new Dimension(90, 20));
			
		return numberSpinner;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if(!isEnabled())
			return;
		
		try {
			// Negative rotation steps up. At a bound the next or previous value is null, setValue
			// rejects it and the swallowed exception leaves the value unchanged.
			if (e.getWheelRotation() < 0)
				getModel().setValue(getModel().getNextValue());
			else
				getModel().setValue(getModel().getPreviousValue());
		} catch(Exception ex) {
		}
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		String currentText = getEditor().getTextField().getText();
		if (isDigit(currentText, e.getKeyChar()) == false)
			e.consume();
	}

	@Override
	public void keyPressed(KeyEvent e) {				
	}

	@Override
	public void keyReleased(KeyEvent e) {
		switch(e.getKeyCode()) {
		  case KeyEvent.VK_ENTER:
			  submit();
			  break;
		  // Escape resets only the text; the model value is untouched.
		  case KeyEvent.VK_ESCAPE:
			  restore();
			  break;
		  default:
			  break;
		}
	}

	@Override
	public void setEditor(JComponent editor) {
		super.setEditor(editor);
		setupEditor();
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		submit();
	}
}
