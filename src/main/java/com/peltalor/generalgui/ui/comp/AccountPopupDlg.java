/*
 * Shows a popup dialog of toggle buttons, one per account in the session's account-group combo box
 * model, plus an optional green "no account" button at the top. All the buttons share one
 * ButtonGroup, so at most one is selected. Clicks go straight to the caller's ActionListener, and
 * each account button's action command is its text. An inner listener watches the group context: a
 * new default account re-selects the matching button, and a changed account set calls reset, which
 * removes the old components and rebuilds them.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AccountPopupDlg extends PatsDialog implements Disposable{

	private ActionListener actionListener;
	private TraderAccount traderAccount;
	private List<AbstractButton> buttons;
	private String nullSelectionName;
	private JToggleButton nullButton;
	private JPanel buttonPanel;
	private ButtonGroup buttonGroup;
	private AccountChangListener accountChangeListener;
	private TraderAccountGroupContext accountGroupContext;
	private Component parentComponent;
	private ComboBoxModel selectableAccounts;
	

	public AccountPopupDlg(JDialog d, Component parentComponent, TraderAccount traderAccount, ActionListener actionListener, String nullSelectionName) {
		super(d);
		init(parentComponent,traderAccount,actionListener,nullSelectionName);
	}

	public AccountPopupDlg(JFrame f, Component parentComponent, TraderAccount traderAccount, ActionListener actionListener, String nullSelectionName) {
		super(f);
		init(parentComponent,traderAccount,actionListener,nullSelectionName);
	}

	/**
	 * Fields must be stored before buildGui runs, because building reads parentComponent,
	 * nullSelectionName and actionListener.
	 */
	private void init(Component parentComponent, TraderAccount traderAccount, ActionListener actionListener, String nullSelectionName){
		this.traderAccount = traderAccount;
		this.actionListener = actionListener;
		this.nullSelectionName = nullSelectionName;
		this.parentComponent = parentComponent;
		buildGui();
	}

	/**
	 * Each call creates a new AccountChangListener, which registers itself on the context, so a
	 * rebuild must first dispose of the previous listener, as reset does.
	 */
	protected void buildGui() {
		accountGroupContext = SessionContext.getSessionContext().getTraderAccountGroupContext(parentComponent);
		selectableAccounts = accountGroupContext.getComboBoxModel(null);
		accountChangeListener = new AccountChangListener(selectableAccounts);
		
		buttons = new ArrayList<AbstractButton>(selectableAccounts.getSize());
		buttonGroup = new ButtonGroup();
		JToggleButton tmpButton = null;
		String buttonString = null;
		TraderAccount ta = null;

		if (nullSelectionName != null) {
			nullButton = new JToggleButton(nullSelectionName);
			nullButton.setBackground(Color.GREEN.brighter());
			buttonGroup.add(nullButton);
			nullButton.addActionListener(actionListener);
			add(nullButton, BorderLayout.NORTH);
		}

		int numOfAccounts = selectableAccounts.getSize();
		// A single account gets one column; any other count, including zero, gets two.
		int numOfCols = (numOfAccounts == 1) ? 1 : 2;
		buttonPanel = new JPanel(new GridLayout(0, numOfCols));
		for (int i=0; i<numOfAccounts; i++) {
			ta = (TraderAccount) selectableAccounts.getElementAt(i);
			buttonString = ta.toString();
			tmpButton = new JToggleButton(buttonString);
			if (!ta.isTradable()) {
				tmpButton.setForeground(Color.RED);
			}
			buttonGroup.add(tmpButton);
			buttons.add(tmpButton);
			tmpButton.setActionCommand(tmpButton.getText());
			tmpButton.addActionListener(actionListener);
			tmpButton.setFocusable(false);
			buttonPanel.add(tmpButton);
		}
		if (numOfCols > 1) {
			// pad the grid so the last row is complete
			if (numOfAccounts % 2 != 0) {
				JToggleButton emptyButton = new JToggleButton();
				emptyButton.setEnabled(false);
				buttonPanel.add(emptyButton);
			}
		}
		// Row height comes from the last account button built; with no accounts it is 0.
		int rowPrefHeight = tmpButton != null ? tmpButton.getPreferredSize().height : 0;
		// Row count is numOfAccounts/2+1, so 5 accounts give 3 and 4 accounts also give 3.
		this.add(buildScrollPane(buttonPanel, numOfAccounts/2+1, rowPrefHeight), BorderLayout.CENTER);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Unregisters from the group context after the window itself is disposed.
		if (accountChangeListener != null)
			accountChangeListener.dispose();
	}

	public void reset() {
		if (accountChangeListener != null)
			accountChangeListener.dispose();
		if (buttonPanel != null) {
			// The panel sits inside the scroll pane made by buildScrollPane, so that pane is found
			// as its ancestor and removed whole.
			Component scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, buttonPanel);
			if (scrollPane != null)
				remove(scrollPane);
		}
		if (nullButton != null)
			remove(nullButton);
		// Cleared so buildGui starts from fresh collections; pack then resizes the dialog to the
		// new content.
		buttons = null;
		buttonGroup = null;
		buttonPanel = null;
		buildGui();
		pack();
	}
	
	/**
	 * Clears the current selection first. A null account selects the null button when there is
	 * one. Otherwise the first button whose text equals the account's toString is selected, and if
	 * none matches, nothing stays selected.
	 */
	public void setDefaultAccount(TraderAccount account){
		if (buttonGroup != null)
			buttonGroup.clearSelection();
		if (account==null){
			if (nullButton != null && nullSelectionName!=null)
				nullButton.setSelected(true);
			return;
		}
		String accountId = account.toString();
		AbstractButton tmpButton = null;
		Iterator iter = buttons.iterator();
		while (iter.hasNext()){
			tmpButton = (AbstractButton) iter.next();
			if (tmpButton.getText().equals(accountId)){
				tmpButton.setSelected(true);
				return;
			}
		}
	}

	private JScrollPane buildScrollPane (Component view, int numOfRows, int rowPrefHeight) {
		JScrollPane scrp = new JScrollPane (buttonPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Height starts from the scroll pane's own preferred size.
		int height = scrp.getPreferredSize().height;
		// limit the visible height to 15 rows
		if (numOfRows > 15) height = rowPrefHeight * 15;
		// The width is increased by the look-and-feel scroll bar width, leaving room for a
		// vertical bar.
		scrp.setPreferredSize(new Dimension(scrp.getPreferredSize().width + UIManager.getInt("ScrollBar.width"), height));
		scrp.setWheelScrollingEnabled(true);
		return scrp;
	}
	
	/**
	 * Ties the dialog to the group context, which drives both selection updates and rebuilds.
	 */
	private class AccountChangListener implements PropertyChangeListener, ListDataListener, Disposable{
		
		/**
		 * Registers only for the two property names handled in propertyChange.
		 */
		AccountChangListener(ListModel model){
			accountGroupContext.addPropertyChangeListener("SELECTED_DEFAULT_TRADER_ACCOUNT", this);
			accountGroupContext.addPropertyChangeListener("SELECTED_TRADER_ACCOUNTS_CHANGED", this);			
		}
		

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("SELECTED_DEFAULT_TRADER_ACCOUNT")){
				setDefaultAccount(accountGroupContext.getSelectedDefaultTraderAccount());
			}
			else if (evt.getPropertyName().equals("SELECTED_TRADER_ACCOUNTS_CHANGED")){
				reset();
			}
		}

		/**
		 * Any change to the list's data hides the dialog; intervalRemoved and contentsChanged do
		 * the same.
		 */
		public void intervalAdded(ListDataEvent e) {
			AccountPopupDlg.this.setVisible(false);
			
		}

		public void intervalRemoved(ListDataEvent e) {
			AccountPopupDlg.this.setVisible(false);
			
		}

		public void contentsChanged(ListDataEvent e) {
			AccountPopupDlg.this.setVisible(false);
		}

		/**
		 * Unregisters both properties, then selects the context's current default account on the
		 * buttons that still exist.
		 */
		public void dispose() {
			accountGroupContext.removePropertyChangeListener("SELECTED_DEFAULT_TRADER_ACCOUNT", this);
			accountGroupContext.removePropertyChangeListener("SELECTED_TRADER_ACCOUNTS_CHANGED", this);			
			setDefaultAccount(accountGroupContext.getSelectedDefaultTraderAccount());
		}
		
	}
}
