package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The widget has two swing components, pop-up and combo.
 * Which one is shown depends on the configured selection mode.
 */
public class OrderRouteSelectionWidget extends AbstractWidget implements ActionListener, PropertyChangeListener, Disposable {
	/** Order route text box field. */
	private JTextField orderRouteTextField;
	/** Current broker order route selected by the user */
	private String selectedBrokerOrderRoute = "";

	/** Button that pops up the order route dialog. */
	private JButton popupButton;
	/** Order route combo box. */
	private FormComboBox orderRouteCombo;
	/**
	 * Property change name
	 */
	private static final String ORDER_ROUTE_CHANGED = "selectedBrokerOrderRoute";
	/** Copyright */
	public static final String COPYRIGHT = "Copyright (c) Sample Software Co. 2000-2005";
	public static final String ORDERROUTE_SELECTION_ACTION = "ORDERROUTE_SELECTION_ACTION"; //$NON-NLS-1$;
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	private static final Logger logger = Logger.getLogger(OrderRouteSelectionWidget.class);
	
	
	
	private String title;
	
	private OrderHandler orderHandler;
	/**
	 * Amend of the account.
	 */
	private boolean isAmend=false;

	private List<AbstractOrderRouteComponent> widgetList = new LinkedList<AbstractOrderRouteComponent>();
	
	
	static {
		// setGuiType rejects any type not in this list with an exception.
		supportedGuiList = Arrays.asList(new WidgetGuiType[]{WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN});	
	}

	public OrderRouteSelectionWidget(String title, OrderHandler orderHandler) {
		super();
		this.title = title;
		this.orderHandler = orderHandler;
		// The cards must exist before updateWidgetType tries to show one, and before any listener
		// can fire.
		buildGui();
		updateWidgetType();
		GUISettings.getSettings().addPropertyChangeListener(this);
		this.orderHandler.addPropertyChangeListener(this);
	}

	public List<AbstractOrderRouteComponent> getWidgetList() {
		return widgetList;
	}
	
	public AbstractOrderRouteComponent getPullDownComponent() {
		// Index 1 is the pull-down because buildGui adds the popup first; setPopupVisible likewise
		// relies on index 0 being the popup.
		if (widgetList.size() > 1) {
			return widgetList.get(1);
		}
		return null;
	}
	/**
	 * Set the selectedBroker Order route.
	 * @param selectedBrokerOrderRoute New broker order route.
	 *
	 */
	public void setSelectedBrokerOrderRoute(String selectedBrokerOrderRoute) {
		if (selectedBrokerOrderRoute == null)
			selectedBrokerOrderRoute = "";
		// The case-insensitive check also stops a feedback loop: pushing the value into the combo
		// re-enters the combo's actionPerformed, which calls back here with an equal value and so
		// does nothing. A route differing only in case is never stored, sent to the account or
		// shown.
		if(! selectedBrokerOrderRoute.equalsIgnoreCase(this.selectedBrokerOrderRoute)) { 
			this.selectedBrokerOrderRoute = selectedBrokerOrderRoute;
			// Requires a selected account; callers reach here only after a route was chosen for
			// it.
			this.orderHandler.getSelectedAccount().setSelectedBrokerOrderRoute(selectedBrokerOrderRoute);
			// and update all
			for (AbstractOrderRouteComponent widget : widgetList)
				widget.setOrderRoute(selectedBrokerOrderRoute);
		}
	}

	/**
	 * Builds the GUI: a card layout holding the pop-up and the pull-down component.
	 */
	private void buildGui() {
		setLayout(new CardLayout());
		AbstractOrderRouteComponent orderRouteComponent = new OrderRoutePopupComponent();
		widgetList.add(orderRouteComponent);
		// Card names must match the WidgetGuiType string passed to CardLayout.show in setGuiType.
		add(orderRouteComponent, WidgetGuiType.POPUP.toString());
		orderRouteComponent = new OrderRoutePulldownComponent();
		widgetList.add(orderRouteComponent);
		add(orderRouteComponent, WidgetGuiType.PULLDOWN.toString());
		setOpaque(false);
	}

	/**
	 * Is amend?
	 * @return TRUE if amend
	 */
	public boolean isAmend() {
		return isAmend;
	}

	/**
	 * Set the amend?
	 * @param isAmend TRUE if amend
	 */
	public void setIsAmend(boolean isAmend) {
		this.isAmend = isAmend;
	}

	/**
	 * Shows the widget and updates its components if the selected account has broker order routes,
	 * hides it otherwise.
	 */
	public void updateModel() {
		if(checkDisplayable()) {
			super.setVisible(true);
			for (AbstractOrderRouteComponent component : widgetList)
				component.updateModel();
		} else {
			super.setVisible(false);
		}
	}
	
	public void setVisible(boolean isVisible) {
		// A request to show is ignored while the selected account has no broker order routes.
		super.setVisible(isVisible && checkDisplayable());
	}
	
	/**
	 * Gets the focus component for initial focus.
	 * @return Returns the popup button in popup mode, otherwise the combo box
	 */
	public Component getFocusComponent() {
		// selection mode 1 = popup
		if (generalSettings.getSelectionMode() == 1)
			return popupButton;
		// Every mode other than 1 focuses the combo.
		return orderRouteCombo;
	}

	/**
	 * Listens to property changes, updates widget type if needed. 
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// This listener also receives order handler events; only a change of the "General"
		// settings switches the card.
		if ("General".equals(evt.getPropertyName()))
			updateWidgetType();
	}

	/**
	 * Update widget type based on the widget type from the configuration. 
	 */
	private void updateWidgetType() {
		// Modes other than 1 and 2 leave the current card. CardLayout starts on the first card
		// added, the popup.
		int mode = generalSettings.getSelectionMode();
		try {
			// selection mode 2 = drop-down list, 1 = popup
			if (mode == 2)
				setGuiType(WidgetGuiType.PULLDOWN);
			else if (mode == 1)
				setGuiType(WidgetGuiType.POPUP);
		}
		catch (Exception ex) {
			// Both modes map to supported types, so this only logs if the supported list changes.
			logger.error("Unsupported GUI type selected: ", ex);
		}
	}

	/**
	 * @see com.peltalor.generalgui.ui.comp.AbstractWidget#getActionCommand()
	 */
	public String getActionCommand() {
		return ORDERROUTE_SELECTION_ACTION;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Shows or hides the order route popup, only in popup selection mode.
	 */
	public void setPopupVisible(Window parent, Point location, boolean v) {
		AbstractOrderRouteComponent c = widgetList.get(0);
		if (c instanceof OrderRoutePopupComponent && (generalSettings.getSelectionMode() == 1)) {
			c.setPopupVisible(parent, location, v);			
		}
	}
	/**
	 * @see com.peltalor.generalgui.ui.comp.AbstractWidget#setGuiType(WidgetGuiType)
	 */
	public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
		if (!isGuiTypeSupported(widgetGuiType))
			throw new Exception("GUI type not supported");
		((CardLayout)getLayout()).show(this, widgetGuiType.toString());
	}

	/**
	 * @see com.peltalor.generalgui.ui.comp.AbstractWidget#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		for (AbstractOrderRouteComponent aWidgetList : widgetList) {
			aWidgetList.setEnabled(enabled);
		}
	}

	/**
	 * @see com.peltalor.generalgui.ui.comp.AbstractWidget#setEditable(boolean)
	 */
	public void setEditable(boolean editable) {
		for (AbstractOrderRouteComponent aWidgetList : widgetList) {
			aWidgetList.setEditable(editable);
		}
	}

	/**
	 * Does nothing.
	 * @see com.peltalor.generalgui.ui.comp.AbstractWidget#setDesktop(com.peltalor.swingext.desktop.Desktop)
	 */
	public void setDesktop(Desktop desktop) {
	}

	/**
	 * @see com.peltalor.generalgui.ui.comp.AbstractWidget#isEnabled()
	 */
	public boolean isEnabled() {
		// The first component, the popup, decides the result; the method returns false only when
		// the list is empty.
		for (AbstractOrderRouteComponent aWidgetList : widgetList) {
			return aWidgetList.isEnabled();
		}
		return false;
	}

	/**
	 * Checks whether the given GUI type is supported.
	 */
	public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetGuiType) {
		return supportedGuiList.contains(widgetGuiType);
	}

	/**
	 * @see com.peltalor.util.Disposable#dispose()
	 */
	public void dispose() {
		GUISettings.getSettings().removePropertyChangeListener(this);
	}
	
	/**
	 * Listens to the Account btn.
	 * 
	 * @param e ActionEvent
	 */
	public void actionPerformed(final ActionEvent e) {
		if (e.getActionCommand().equals("ACCOUNT_SELECTION_ACTION")) {
			// The field is cleared directly, bypassing the setter, so neither the account nor the
			// action listeners see this reset; updateModel then shows the empty value.
			selectedBrokerOrderRoute = "";
			updateModel();
		}
	}

	/**
	 * The widget is only displayed if the selected account has broker order routes.
	 */
	private boolean checkDisplayable() {
		// A null account counts as having no routes, so the widget stays hidden.
		return orderHandler.getSelectedAccount() != null && orderHandler.getSelectedAccount().hasBorkerOrderRoutes();
	}

	private abstract class AbstractOrderRouteComponent extends JPanel {
		public abstract void setOrderRoute(String orderRoute);
		public abstract void setEnabled(boolean enabled);
		public abstract boolean isEnabled();
		public abstract void setEditable(boolean editable);
		public abstract void updateModel();
		public abstract void setPopupVisible(Window parent, Point location, boolean v);
	}
	
	/**
	 * A broker order route selection widget.
	 * 
	 * This consists of a text box capable of displaying the selected order route, and
	 * a dialog window after clicking on the dots. From this dialog, the user can select
	 * the order route.
	 *
	 */
	private class OrderRoutePopupComponent extends AbstractOrderRouteComponent {
		
		private OrderRoutePopupDlg orderRouteDlg;
		
		public OrderRoutePopupComponent() {
			super();
			buildGui();
		}
		
		public void setEnabled(boolean enabled) {
			// These fields belong to the outer widget, so exactly one popup component may exist.
			orderRouteTextField.setEnabled(enabled);
			popupButton.setEnabled(enabled);
		}

		public boolean isEnabled() {
			return orderRouteTextField.isEnabled();
		}
		
		public void setEditable(boolean editable) {
			orderRouteTextField.setEditable(editable);
		}

		public void setPopupVisible(Window parent, Point location, boolean v) {
			if (v)
				showPopup(parent, location);
			else
				hidePopup();
		}
		/**
		 * Sets the order route on text box.
		 * 
		 * @param orderRoute broker order route
		 */
		public void setOrderRoute(String orderRoute) {
			if (orderRoute == null)
				orderRoute = "";
			orderRouteTextField.setText(orderRoute.trim());
		}

		  /**
         * This method is called from within the <code>Component</code> constructor
         * to initialize the form.
         * 
         * 
         */
        private void buildGui() {
        	setLayout(new GridBagLayout());
    		GridBagConstraints gbc = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                    , new Insets(0, 0, 0, 0), 0, 0);

    		orderRouteTextField = new JTextField(10);
    		orderRouteTextField.setEditable(false);
    		
    		// the text is set later on the event dispatch thread
    		EventQueue.invokeLater(new Runnable() {
    			public void run() {
    				// Reads the field when the task runs, not when it is queued, so a route set in
    				// between is the one shown.
    				orderRouteTextField.setText(selectedBrokerOrderRoute);
    			}
    		});
    		
    		add(orderRouteTextField, gbc);

    		popupButton = new JButton("..."); //$NON-NLS-1$
    		gbc.gridx++;
    		// The button fills only vertically with no extra width, so it matches the field's
    		// height while the field takes the spare width.
    		gbc.fill = GridBagConstraints.VERTICAL;
    		gbc.weightx = 0.0;
    		popupButton.setMargin(GuiUtils.getNoMargin());
    		popupButton.setActionCommand(ORDERROUTE_SELECTION_ACTION);
    		popupButton.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ae) {
					showPopup(null, null);
    			}
    		});
    		popupButton.setFocusable(true);

    		popupButton.setBorderPainted(true);
    		popupButton.setFocusPainted(true);
    		popupButton.setRolloverEnabled(true);
    		popupButton.addFocusListener(new FocusListener() {
    			public void focusGained(FocusEvent e) {
    				// The rollover mirrors keyboard focus so a focused button looks highlighted.
    				popupButton.getModel().setRollover(true);    					
    			}
    			public void focusLost(FocusEvent e) {
    				popupButton.getModel().setRollover(false);    					
    			}
    		});
    		
    		add(popupButton, gbc);

    		setOpaque(false);
        }
        
        /**
         * This method pops the order route selection panel. The configured broker order route list is
         * popped into a dialog before user order route selection is made.
         */
        private void showPopup(Window parent, Point location) {
    		// The dialog is built once and reused. Its route list and initial route are taken when
    		// it is created, so a selected account must exist here.
    		if (orderRouteDlg == null) {
    			TraderAccount traderAccount = orderHandler.getSelectedAccount();
    			List<String> orderRouteList = traderAccount.getBrokerOrderRoutesList();
    			Window parentFrame;
    			if (parent != null && (parent instanceof Component)) {
    				parentFrame = SwingUtilities.getWindowAncestor(parent);
    				if (parentFrame == null)
    					parentFrame = parent;
    			} else {
    				parentFrame = SwingUtilities.getWindowAncestor(this);
    			}
    			// Only a JDialog or JFrame owner gets a dialog; under any other window nothing is
    			// shown.
    			if (parentFrame instanceof JDialog)
    				orderRouteDlg = new OrderRoutePopupDlg((JDialog)parentFrame, new PopupActionListener(), selectedBrokerOrderRoute, orderRouteList);
    			else if (parentFrame instanceof JFrame)
    				orderRouteDlg = new OrderRoutePopupDlg((JFrame)parentFrame, new PopupActionListener(), selectedBrokerOrderRoute, orderRouteList);

    			if (orderRouteDlg!= null) {
    				orderRouteDlg.addWindowListener(new PopupWindowListener());
					// With no explicit location this component must be on screen, otherwise
					// getLocationOnScreen throws IllegalComponentStateException.
					orderRouteDlg.setLocation(location != null ? location : getLocationOnScreen());
    				orderRouteDlg.setTitle(title);
    				orderRouteDlg.pack();
    				orderRouteDlg.setVisible(true);
    			}
    		} else {
				// An existing dialog is only moved and reset.
				if (isShowing()) {
        			orderRouteDlg.setLocation(getLocationOnScreen());
				} else
					orderRouteDlg.setLocation(location);
    			orderRouteDlg.reset();
    		}
        }
        
		/**
		 * Update the model with the latest info from Account.
		 */
		public void updateModel() {
			setEnabled(true);
			// Amend always leaves the controls disabled, whatever state they had before.
			if (isAmend()) {
				setEnabled(false);
			}
			orderRouteTextField.setText(selectedBrokerOrderRoute);
			// Dropping the dialog makes the next showPopup rebuild it with the current account's
			// route list.
			orderRouteDlg = null;
		}
        
        /**
         * Hide the popup.
         *
         */
        private void hidePopup() {
    		if (orderRouteDlg != null) {
    			orderRouteDlg.setVisible(false);
    			orderRouteDlg = null;
    		}
        }

		/**
		 * Listens on broker order route selection done button, when user closes the broker order route list dialog.
		 * 
		 **/
		private class PopupActionListener implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				String tmpOrderRoute  = ae.getActionCommand();
				setSelectedBrokerOrderRoute(tmpOrderRoute);
				notifyActionListeners(ORDERROUTE_SELECTION_ACTION);
				if (orderRouteDlg != null) {
					orderRouteDlg.setVisible(false);
					// The dialog is disposed and forgotten so that the next popup is built fresh.
					orderRouteDlg.dispose();
    				orderRouteDlg = null;
				}
				
			}
		}
		private class PopupWindowListener extends WindowAdapter {
			/**
			 * This listener method is invoked when you close the order route dialog window.
			 * This window is instantiated during the first pop up of the dialog and deleted when user 
			 * exits the broker order route dialog. A check is made to see if such an unused dialog object
			 * exists.
			 */
			public void windowClosing(WindowEvent e) {
				// windowClosing and windowClosed may both arrive; the null check makes the second
				// one do nothing.
				if (orderRouteDlg != null) {
    				orderRouteDlg.dispose();
    				orderRouteDlg.removeWindowListener(this);
    				orderRouteDlg = null;
				}
			}

			public void windowStateChanged(WindowEvent e) {
				super.windowStateChanged(e);
			}

			/**
			 * This listener method is invoked when the order route dialog window is closed.
			 */
			public void windowClosed(WindowEvent we) {
				if (orderRouteDlg != null) {
    				orderRouteDlg.dispose();
    				orderRouteDlg.removeWindowListener(this);
    				orderRouteDlg = null;
				}
			}
		}
	}

	/**
	 * A broker order route selection widget.
	 * 
	 */
	private class OrderRoutePulldownComponent extends AbstractOrderRouteComponent implements ActionListener {
		
		public OrderRoutePulldownComponent() {
			super();
			buildGui();
		}
		
		/**
		 * Sets the order route on combo box.
		 * 
		 * @param orderRoute order route
		 */
		public void setOrderRoute(String orderRoute) {
			if (orderRoute == null)
				orderRoute = "";
			// On a non-editable combo, a value not in the model leaves the current selection as it
			// was, so an empty or unknown route may not clear the display.
			orderRouteCombo.setSelectedItem(orderRoute.trim());
		}

		public void setEnabled(boolean enabled) {
			orderRouteCombo.setEnabled(enabled);
		}
		
		public boolean isEnabled() {
			return orderRouteCombo.isEnabled();
		}
		
		public void setEditable(boolean editable) {
			orderRouteCombo.setEditable(editable);
		}

		public void setPopupVisible(Window parent, Point location, boolean v) {
			// This shows or hides the whole combo, not its drop-down list; the outer
			// setPopupVisible only ever calls the popup component.
			orderRouteCombo.setVisible(v);
		}
		
		/**
		 * Update the model with the latest info from Account.
		 */
		public void updateModel() {
			setEnabled(true);
			if (isAmend()) {
				setEnabled(false);
			}
			List<String> brokerOrderRoutes = orderHandler.getSelectedAccount().getBrokerOrderRoutesList();
			DefaultComboBoxModel defComboModel = new DefaultComboBoxModel();
			// A single route gives an empty combo, the same rule as in buildGui; the list is only
			// offered when there is more than one route to choose from.
			if (brokerOrderRoutes.size() > 1) {
				defComboModel = new DefaultComboBoxModel(brokerOrderRoutes.toArray());
			}
			// Setting the model and then the selection can fire this component's actionPerformed.
			orderRouteCombo.setModel(defComboModel);		
			orderRouteCombo.setSelectedItem(selectedBrokerOrderRoute);
		}
		
		  /**
         * This method is called from within the <code>Component</code> constructor
         * to initialize the form.
         * 
         * 
         */
        private void buildGui() {
    		if(orderHandler.getSelectedAccount() != null ) {
    			List<String> brokerOrderRouteList = orderHandler.getSelectedAccount().getBrokerOrderRoutesList();
    			// The combo gets items only for more than one route. With no account or at most
    			// one route it starts empty until updateModel runs.
    			if (brokerOrderRouteList.size() > 1) {
    				orderRouteCombo = new FormComboBox(brokerOrderRouteList.toArray());
    			}
    		}
    		if(orderRouteCombo == null ) {
    			orderRouteCombo = new FormComboBox();
    		}
    		setLayout(new BorderLayout());
    		add(orderRouteCombo, BorderLayout.CENTER);
    		// The listener is added after the combo is filled, so building it fires no selection
    		// event.
    		orderRouteCombo.addActionListener(this);

    		setOpaque(false);
        }
        
		/**
		 * Will be only called on the combo selection change, notifies the listeners. 
		 * If there is any chage in order route.
		 */
		public void actionPerformed(ActionEvent ae) {
			// setSelectedBrokerOrderRoute is called before the listeners are notified, so they
			// read the new route.
			if (selectedBrokerOrderRoute != orderRouteCombo.getSelectedItem()) {
				setSelectedBrokerOrderRoute((String)orderRouteCombo.getSelectedItem());
				notifyActionListeners(ORDERROUTE_SELECTION_ACTION);
			}
		}
	}

	public void setToolTipText(String fieldText, String popupButtonText) {
		// A null or blank text leaves the existing tooltip in place.
		if (fieldText != null && fieldText.trim().length() > 0)
			orderRouteTextField.setToolTipText(fieldText);
		if (popupButtonText != null && popupButtonText.trim().length() > 0)
			popupButton.setToolTipText(popupButtonText);
	}

}
