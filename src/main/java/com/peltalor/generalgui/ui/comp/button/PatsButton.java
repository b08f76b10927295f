package com.peltalor.generalgui.ui.comp.button;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button that has rollover effects added.
 */

public class PatsButton extends JButton {


    public PatsButton(Action action, Action actionUp, String text, Color bg) {
    	super();
    	setModel(new TradeButtonModel(actionUp));
        setAction(action);
        setText(text);
        setUI(new TradeButtonUI(this));
        setBackground(bg);
        setRolloverEnabled(true);

	}

	/**
	 * Patsify a button, i.e. add rollover effects by giving it a trade button model and UI.
	 * @param b the button to patsify
	 * @param actionUp the action handed to the button model
	 */
    public static void patsifyButton(AbstractButton b, Action actionUp) {
    	b.setModel(new TradeButtonModel(actionUp));
    	b.setUI(new TradeButtonUI(b));
    }

    /*
     * Don't change the button's enabled state when the button is pressed.
     * @see javax.swing.AbstractButton#setEnabled(boolean)
     */
    public void setEnabled(boolean b) {
    	if(!getModel().isPressed()) {
    		super.setEnabled(b);
    	}
    }

}
