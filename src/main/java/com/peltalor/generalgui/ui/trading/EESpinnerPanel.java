package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.ArrowButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class EESpinnerPanel extends JPanel {
	JPanel spinnerPanel = new JPanel();

	ArrowButton upButton = new ArrowButton(1);

	SpinnerField spinnerField;

	ArrowButton downButton = new ArrowButton(2);

	BorderLayout borderLayout2 = new BorderLayout();

	BorderLayout borderLayout1 = new BorderLayout();

	JLabel nameLabel = new JLabel();

	private boolean enabled = true;

	boolean allowZero = false;

	protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * @param allowZero
	 *            The allowZero to set.
	 */
	public void setAllowZero(boolean allowZero) {
		this.allowZero = allowZero;
	}

	@Override
	public void setEnabled(boolean b) {
		enabled = b;
		downButton.setEnabled(enabled);
		upButton.setEnabled(enabled);
		spinnerField.setEnabled(enabled);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	protected abstract SpinnerField createSpinnerField();

	protected void init() throws Exception {
		setOpaque(false);
		this.setLayout(borderLayout1);
		this.removeAll();
		spinnerField = createSpinnerField();
		upButton.addArrowButtonListener(new OnUp(this));
		upButton.setPreferredSize(new Dimension(70, 40));
		spinnerField.setFont(new Font("Dialog", 1, 24));
		downButton.addArrowButtonListener(new OnDown(this));
		downButton.setPreferredSize(new Dimension(70, 40));
		spinnerPanel.setLayout(borderLayout2);
		spinnerPanel.setOpaque(false);
		nameLabel.setFont(new Font("Dialog", 1, 16));
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setText("Price");
		this.add(spinnerPanel, BorderLayout.CENTER);
		spinnerPanel.add(downButton, BorderLayout.SOUTH);
		spinnerPanel.add(spinnerField, BorderLayout.CENTER);
		spinnerPanel.add(upButton, BorderLayout.NORTH);

		this.add(nameLabel, BorderLayout.NORTH);
		upButton.setFocusable(false);
		downButton.setFocusable(false);
	}

	/**
	 * @return Returns the spinnerField.
	 */
	public SpinnerField getSpinnerField() {
		return spinnerField;
	}

	/**
	 * Sets the text of the name label
	 */
	@Override
	public void setName(String name) {
		nameLabel.setText(name);
	}

	/**
	 * up by one
	 */
	public abstract void tickUp();

	/**
	 * up by a larger step
	 */
	public abstract void tickUpFast();

	/**
	 * down by one
	 */
	public abstract void tickDown();

	/**
	 * down by a larger step
	 */
	public abstract void tickDownFast();

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		// we need to do this check as the call is made on the constructor of
		// the super class before this class has been initialised
		if (spinnerField == null) {
			spinnerField = createSpinnerField();
		}
		if (pcl != null) {
			propertyChangeSupport.addPropertyChangeListener(pcl);
			spinnerField.addPropertyChangeListener(pcl);
		}
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		if (pcl != null) {
			propertyChangeSupport.removePropertyChangeListener(pcl);
			spinnerField.removePropertyChangeListener(pcl);
		}
	}

	/**
	 * Sets the background color for the spinner field component
	 * 
	 * @param bgColor
	 */
	public void setFieldBackground(Color bgColor) {
		spinnerField.setFieldBackground(bgColor);

	}

}
