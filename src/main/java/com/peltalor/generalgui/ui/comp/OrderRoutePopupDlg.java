/*
 * Builds a popup of mutually exclusive toggle buttons: a "Default" button at the top and a grid of
 * one button per non-blank route, each sending the caller's listener its route as the action
 * command. Every constructor stores its arguments and then calls buildGui. reset removes the old
 * grid and Default button and builds them again. setDefaultSelection selects a button by its
 * action command.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Dialog for selecting an order route from a list of toggle buttons.
 */
@SuppressWarnings("serial")
public class OrderRoutePopupDlg extends PatsDialog {
	private ActionListener		actionListener;
	/**
	 * Route to preselect while building; null or blank preselects the Default button.
	 */
	private String				selectedOrderRoute;
	private List<String>		orderRouteList;
	private JPanel				buttonPanel;
	private ButtonGroup			buttonGroup;
	/**
	 * The Default button is always at index 0, followed by route buttons in list order; reset
	 * depends on this.
	 */
	private List<AbstractButton>	buttons;

	public OrderRoutePopupDlg(JFrame frame, ActionListener actionListener,
			List<String> orderRouteList) {
		// Passing an empty string as the selected route makes Default the preselected button.
		this(frame, actionListener, "", orderRouteList);
	}

	public OrderRoutePopupDlg(JFrame frame, ActionListener actionListener,
			String selectedOrderRoute, List<String> orderRouteList) {
		super(frame);
		init(actionListener, selectedOrderRoute, orderRouteList);
	}

	public OrderRoutePopupDlg(JDialog dialog, ActionListener actionListener,
			List<String> orderRouteList) {
		this(dialog, actionListener, "", orderRouteList);
	}

	public OrderRoutePopupDlg(JDialog dialog, ActionListener actionListener,
			String selectedOrderRoute, List<String> orderRouteList) {
		super(dialog);
		init(actionListener, selectedOrderRoute, orderRouteList);
	}

	private void init(ActionListener actionListener,
			String selectedOrderRoute, List<String> orderRouteList) {
		this.actionListener = actionListener;
		this.selectedOrderRoute = selectedOrderRoute;
		this.orderRouteList = orderRouteList;
		buildGui();
	}

	public void reset() {
		if (buttonPanel != null) {
			remove(buttonPanel);
		}
		if (buttons != null && !buttons.isEmpty()) {
			// The Default button sits directly in the content pane rather than in buttonPanel, so
			// it needs its own removal or the old one would stay in the pane.
			remove(buttons.get(0));
		}
		buttonPanel = null;
		buildGui();
		pack();
	}

	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Matches on action command, so passing an empty string selects Default; if nothing matches,
	 * the current selection is left as it is.
	 */
	public void setDefaultSelection(String orderRoute) {
		AbstractButton tmpButton = null;
		Iterator iter = buttons.iterator();
		while(iter.hasNext()){
			tmpButton = (AbstractButton)iter.next();
			if (!tmpButton.getActionCommand().equals(orderRoute)){
				continue;
			}
			if (buttonGroup != null) {
				buttonGroup.clearSelection();
			}	
			tmpButton.setSelected(true);
			break;
		}
	}

	protected void init() {
	}

	protected void buildGui() {
		Container c = getContentPane();
		if (orderRouteList == null) {
			return;
		}
		// calculate number of columns & create button panel		
		int count = orderRouteList.size() - 1;
		// Counts one less than the list size: 5 routes give 4, so 2 columns; 4 routes give 3, so 3
		// columns.
		int columns = (count % 2 == 0) ? 2 : 3 ;		
		buttonPanel = new JPanel(new GridLayout(0, columns));		
		buttons = new ArrayList<AbstractButton>(orderRouteList.size() );
		buttonGroup = new ButtonGroup();
		//always add default button
		addDefaultButton(c);
		for (int i = 0; i < orderRouteList.size(); i++) {
			String orderRoute = (String) orderRouteList.get(i);
			JToggleButton tmpButton = new JToggleButton(orderRoute);			
			// Null or blank routes get no button and are left out of the group and the buttons
			// list.
			if (orderRoute != null && orderRoute.trim().length() != 0){
				buttonPanel.add(tmpButton);
				buttonGroup.add(tmpButton);				
				if (selectedOrderRoute != null
						&& selectedOrderRoute.equals(orderRoute)) {
					// Clears any earlier selection in the group, such as Default, before marking
					// the matching route.
					buttonGroup.clearSelection();
					tmpButton.setSelected(true);
				}
				tmpButton.setActionCommand(orderRoute);
				tmpButton.addActionListener(actionListener);
				tmpButton.setFocusable(false);
				buttons.add(tmpButton);
			}			
		}
		c.add(buttonPanel, BorderLayout.CENTER);
	}

	private void addDefaultButton(Container c) {
		JToggleButton tmpButton = new JToggleButton("Default");		
		if (selectedOrderRoute == null || selectedOrderRoute.trim().length() == 0){
			tmpButton.setSelected(true);							
		}
		// Listeners receive an empty action command when Default is chosen.
		tmpButton.setActionCommand("");
		tmpButton.addActionListener(actionListener);
		tmpButton.setFocusable(false);
		c.add(tmpButton, BorderLayout.NORTH);
		buttonGroup.add(tmpButton);
		buttons.add(tmpButton);
	}

}
