/*
 * A Swing button that sets its own pressed and armed model state from its own mouse events, with a
 * TradeButtonModel built from the release action and the press action set as its action. The
 * constructor stores the starting background so that any change in the GUI settings can fetch the
 * look-and-feel delegate again and restore that colour. setBackground, resize and reshape also
 * fetch the delegate again before passing the call on to the superclass.
 */
package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;

public class FastTradeButton  extends AbstractButton implements MouseInputListener {

	private static final Logger logger = Logger.getLogger(FastTradeButton.class);
	private static final Insets INSETS = new Insets(10, 10, 10, 10);


    /**
	 * Record the initial background so we can reset it if changed
	 */
	private Color bkg;

	public FastTradeButton(Action action, Action actionUp, String text, Color bg) {
    	bkg = bg;
    	setModel(new TradeButtonModel(actionUp));
        setAction(action);
        setText(text);
        addMouseListener(this);
        addMouseMotionListener(this);
        // UIManager.getUI finds the delegate through getUIClassID, so the look-and-feel defaults
        // need an entry for "TradeButtonUI".
        setUI(UIManager.getUI(this));
        setBackground(bg);
        GUISettings.getSettings().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Any settings property change installs a fresh delegate and then reapplies the
				// colour from the constructor, not the current background.
				FastTradeButton.this.setUI(UIManager.getUI(FastTradeButton.this));
				FastTradeButton.this.setBackground(bkg);

			}
        });
        setDoubleBuffered(false);
	}

	/**
	 * This key is the lookup key used by every setUI(UIManager.getUI(this)) call in this class.
	 */
	public String getUIClassID() {
        return "TradeButtonUI";
    }


    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        getModel().setPressed(true);
    }

    public void mouseReleased(MouseEvent e) {
        // On release the button stays armed after being unpressed, so the model treats the release
        // as a completed press.
        getModel().setPressed(false);
        getModel().setArmed(true);
    }

    public void mouseEntered(MouseEvent e) {
        // The button is armed on entry only when the event reports no mouse button, so dragging in
        // with a button held does not arm it.
        if(e.getButton() == MouseEvent.NOBUTTON)
           model.setArmed(true);
    }

    public void mouseExited(MouseEvent e) {
       model.setArmed(false);
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }


	/*
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	@Override
	public void setBackground(Color bg) {
		// The delegate is installed again before the colour is stored, so the new colour paints
		// with a fresh UI.
		setUI(UIManager.getUI(this));
		super.setBackground(bg);
	}


	/*
	 * @see java.awt.Component#resize(int, int)
	 */
	@Deprecated
	public void resize(int width, int height) {
		setUI(UIManager.getUI(this));
		super.resize(width, height);
	}


	/*
	 * @see java.awt.Component#reshape(int, int, int, int)
	 */
	@Deprecated
	public void reshape(int x, int y, int w, int h) {
		setUI(UIManager.getUI(this));
		super.reshape(x, y, w, h);
	}

}
