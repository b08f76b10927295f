package com.peltalor.generalgui.ui.comp.lme;

import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * A component that lets the user select one of the three price directions -
 * B, C, Lvl.
 * 
 */
public class PriceDirectionComponent extends JComponent {

	/**
	 * Shows or hides the price direction buttons.
	 * 
	 * @param carry
	 *            true shows the buttons, false hides them.
	 */
	public void setCarry(boolean carry) {
		if (carry) {
			cardLayout.first(this);
		} else {
			cardLayout.last(this);
		}
	}

	/**
	 * Represents the price direction of LME prices.
	 */
	public enum PriceDirection {
		B, C, LEVEL
	};

	// controls
	private CardLayout cardLayout;
	private JRadioButton bButton;
	private JRadioButton cButton;
	private JRadioButton lvlButton;

	// state
	private PriceDirection selectedPrice = PriceDirection.C;

	public PriceDirectionComponent() {
		init();
	}

	/**
	 * Register a new ActionListener.
	 * 
	 * @param al
	 *            ActionListener to be added to listenerList
	 */
	public void addActionListener(ActionListener al) {
		listenerList.add(ActionListener.class, al);
	}

	/**
	 * Unregister an existing ActionListener.
	 * 
	 * @param al
	 *            ActionListener to be removed from listenerList
	 */
	public void removeActionListener(ActionListener al) {
		listenerList.remove(ActionListener.class, al);
	}

	/**
	 * Return all registered ActionListeners.
	 * 
	 * @return an array of all of the listeners which were added to this
	 *         PriceDirectionComponent
	 */
	public ActionListener[] getActionListeners() {
		return listenerList.getListeners(ActionListener.class);
	}

	/**
	 * Returns the selected price.
	 * 
	 * @return PriceDirection Selected price.
	 */
	public PriceDirection getSelectedPriceDirection() {
		return selectedPrice;
	}

	/**
	 * Sets the selected price.
	 * 
	 * @param pd
	 *            Selected price to set.
	 */
	public void setSelectedPriceDirection(PriceDirection pd) {

		if (selectedPrice != pd) {
			selectedPrice = pd;

			if (pd == PriceDirection.B) {
				bButton.setSelected(true);
			} else if (pd == PriceDirection.LEVEL) {
				lvlButton.setSelected(true);
			} else if (pd == PriceDirection.C) {
				cButton.setSelected(true);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on
	 * this event type. The event instance is created using the
	 * parameters passed into the fire method.
	 * 
	 * @see javax.swing.event.EventListenerList
	 */
	protected void fireActionPerfomed(ActionEvent e) {
		// determine price direction
		JRadioButton b = (JRadioButton) e.getSource();

		if (b == bButton) {
			selectedPrice = PriceDirection.B;
		} else if (b == lvlButton) {
			selectedPrice = PriceDirection.LEVEL;
		} else {
			selectedPrice = PriceDirection.C;
		}

		// Guaranteed to return a non-null array
		ActionListener[] al = listenerList.getListeners(ActionListener.class);
		if (al != null) {
			// notify the listeners first to last
			ActionEvent ae = new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
			for (int i = 0; i < al.length; i++) {
				al[i].actionPerformed(ae);
			}
		}
	}

	/**
	 * Creates the price direction buttons and the card layout that shows or
	 * hides them.
	 */
	private void init() {

		// instantiate action
		PriceDirectionAction ac = new PriceDirectionAction();

		// instantiate the buttons
		bButton = this.createPriceDirectionButton(ac, "B");

		cButton = this.createPriceDirectionButton(ac, "C");
		cButton.setSelected(true);
		cButton.isSelected();

		lvlButton = this.createPriceDirectionButton(ac, "Lvl");

		// instantiate button group, i.e. add all price direction buttons to a
		// ButtonGroup
		ButtonGroup bcButtonGroup = new ButtonGroup();
		bcButtonGroup.add(cButton);
		bcButtonGroup.add(lvlButton);
		bcButtonGroup.add(bButton);
		 
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(1, 3, 1, 0));
		controlPanel.add(cButton);
		controlPanel.add(lvlButton);
		controlPanel.add(bButton);

		
		// make card layout
		JPanel emptyPanel = new JPanel();

		cardLayout = new CardLayout();
		this.setLayout(cardLayout);
		add(controlPanel, "control");
		add(emptyPanel, "empty");

	}

	/**
	 * Creates a button corresponding with the passed in action.
	 */
	private JRadioButton createPriceDirectionButton(Action action, String text) {

		JRadioButton radioButton = new JRadioButton(action);
		radioButton.setText(text);
		radioButton.setMargin(new Insets(0, 0, 0, 0));
		radioButton.setBorder(UIManager.getBorder("Button.border"));
		radioButton.setBorderPainted(true);
		radioButton.setFocusPainted(false);
		return radioButton;
	}

	/**
	 * Generic action for response on any one of the price direction buttons
	 * 
	 */
	class PriceDirectionAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			fireActionPerfomed(e);
		}
	}
}
