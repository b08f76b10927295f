/*
 * A spinner over a SpinnerNumberModel that drops non-digit keystrokes, steps its value with the
 * mouse wheel, and commits the text on each key release while trying to keep the caret where the
 * user left it. The constructor registers the spinner as its own wheel listener and calls
 * updateEditor, and setEditor calls it again so a replacement editor also gets the font,
 * editability and key listener. The getEditor and getModel casts require a NumberEditor and a
 * SpinnerNumberModel.
 */
package com.peltalor.generalgui.util;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.font.FontManager;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Number Spinner that accepts only digit input.
 *
 */
@Deprecated
@SuppressWarnings("serial")
public class NumberSpinner extends JSpinner implements MouseWheelListener, KeyListener{
	
	private Font SMALL_SPINNER_FONT = FontManager.getDefaultFont();

	/**
	 * Stays false unless createNumberSpinner sets it after construction.
	 */
	private boolean isOneDigit;

	private void updateEditor(){
		if(!SessionContext.getSessionContext().isJTrader())
			getEditor().getTextField().setFont(SMALL_SPINNER_FONT);		
		getEditor().getTextField().setFont(SMALL_SPINNER_FONT);
		getEditor().getTextField().setEditable(true);
		getEditor().getTextField().addKeyListener(this);
	}
	
	@Override
	public javax.swing.JSpinner.NumberEditor getEditor() {
		return (javax.swing.JSpinner.NumberEditor)super.getEditor();
	}
	
	@Override
	public SpinnerNumberModel getModel() {
		return (SpinnerNumberModel)super.getModel();
	}
	
	public NumberSpinner(SpinnerModel model) {
		super(model);
		addMouseWheelListener(this);
		updateEditor();
	}

	public static NumberSpinner createNumberSpinner(SpinnerNumberModel spinnerNumberModel, boolean oneDigit) {
		NumberSpinner numberSpinner = new NumberSpinner(spinnerNumberModel);
		numberSpinner.isOneDigit = oneDigit;
		return numberSpinner;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		try{
			if(!isEnabled())
				return;
			// Rolling the wheel up gives a negative rotation and so the next value. At a bound the
			// model returns null, setValue throws IllegalArgumentException, and the catch leaves
			// the value unchanged.
			if (e.getWheelRotation() < 0){
				getModel().setValue(getModel().getNextValue());
			}else{
				getModel().setValue(getModel().getPreviousValue());
			}
		}catch(IllegalArgumentException ex2){
		}
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		//will not get rid of special keys
		if (!Character.isDigit(e.getKeyChar())) {
			e.consume();
		} else if (isOneDigit) {
			// In one-digit mode a typed digit replaces the whole value, for example '7' gives 7,
			// applied only if the minimum is not above it.
			int value = e.getKeyChar() - '0';
			if (((Comparable) getModel().getMinimum()).compareTo(value) <= 0) {
				getModel().setValue(value);
			}
			// Consumed so the character never reaches the text field, which shows the model value
			// instead.
			e.consume();
			if (getEditor().getTextField().getText().trim().length() == 0)
				getModel().setValue(getModel().getMinimum());
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {				
	}

	@Override
	public void keyReleased(KeyEvent e) {
		int caretPositionBeforeCommit = getEditor().getTextField().getCaretPosition();
		String textfieldValueBeforeCommit = getEditor().getTextField().getText();
		Integer typedValue = null;
		try{
		     typedValue = Integer.parseInt(textfieldValueBeforeCommit);
		}
		catch(Exception ex){			
		}
		// Text that already parses to the current value needs no commit, and returning here leaves
		// the caret alone.
		if (typedValue != null && getValue() instanceof Integer && typedValue.intValue() == ((Integer)getValue()).intValue())
			return;
		try {
			commitEdit();
			if (getEditor().getTextField().getText().equals(textfieldValueBeforeCommit)) {
				//no change return to previous caretPosition
				getEditor().getTextField().setCaretPosition(caretPositionBeforeCommit);
			}
			else {
				getEditor().getTextField().setCaretPosition(getEditor().getTextField().getText().length());
			}		
		} catch (ParseException ex) {
			// A blank field falls back to the minimum. Other unparsable text is reverted to the
			// current value.
			if (getEditor().getTextField().getText().trim().length() == 0) {
				setValue(getModel().getMinimum());
			}
			getEditor().getTextField().setValue(getValue());
			getEditor().getTextField().setCaretPosition(getEditor().getTextField().getText().length());
		}
		//value is the same and different number of digit, keep text
		if (typedValue != null && getValue() instanceof Integer && typedValue.intValue() == ((Integer)getValue()).intValue() &&
				textfieldValueBeforeCommit.length() != String.valueOf(typedValue).length()) {
			// With value 5 and text "007", the commit gives 7 and shows "7". The typed "007" and
			// its caret are put back.
			getEditor().getTextField().setText(textfieldValueBeforeCommit);
			getEditor().getTextField().setCaretPosition(caretPositionBeforeCommit);
		}
	}

	@Override
	public void setEditor(JComponent editor) {
		// Reapplies the font, editability and key listener to the new editor.
		super.setEditor(editor);
		updateEditor();
	}
}
