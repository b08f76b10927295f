/*
 * Lets the user pick one commodity of an exchange, either in a read-only text field with a "..."
 * button that opens a CommoditySelection dialog or in a combo box. A CardLayout switches between
 * the two views according to the general settings' selection mode. The outer object owns the
 * shared state: exchange, filtered commodity list, optional extra list, current and previous
 * commodity, and the text field, button and combo. Both inner views read and write that state
 * directly. A choice in either view goes through setCommodity, which updates both views and
 * reports old and new commodity under "COMMODITYCHANGED". Listeners registered in the constructor
 * are removed again by dispose.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.util.Disposable;
import com.peltalor.util.OrderedListModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

public class CommoditySelectionWidget extends AbstractWidget implements PropertyChangeListener, Disposable, WithAnyChoiceWidgetI
{
	/**
	 * Limits isGuiTypeSupported to the two cards that buildGui creates.
	 */
	static
	{
		supportedGuiList = Arrays.asList(WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN);
	}

	public static final String COMMODITY_SELECTION_ACTION = "COMMODITY_SELECTION_ACTION";
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	private static final Logger logger = Logger.getLogger(CommoditySelectionWidget.class);
	/**
	 * Commodities of selectedExchange that have at least one tradable, possibly merged with
	 * additionalCommodityList by setExchange; null until an exchange is known.
	 */
	private ListModel commodityList;
	/**
	 * Extra entries from addChoice; searched by getCommodityForSelection and merged into
	 * commodityList on the next exchange change.
	 */
	private ListModel additionalCommodityList;
	/**
	 * Previous selection, sent as the old value in "COMMODITYCHANGED" events.
	 */
	private Commodity oldCommodity;
	private Commodity commodity;
	private Exchange selectedExchange;
	private final OrderHandler orderHandler;
	private final String title;
	/**
	 * Holds the popup component first and the pulldown second; setPopupVisible and isEnabled rely
	 * on that order.
	 */
	private final List<AbstractCommodityComponent> widgetList = new LinkedList<AbstractCommodityComponent>();
	
	/**
	 * The text field, button and combo are created by the popup component's buildGui and shared by
	 * both views.
	 */
	private JTextField commodityTextField;
	private JButton popupButton;
	private FormComboBox commodityCombo;

	public CommoditySelectionWidget(final Exchange exchange, String title)
	{
		this(null, exchange, title);
	}
	
	/**
	 * orderHandler may be null, in which case nothing is registered with it. The commodity list
	 * must be set before buildGui because the pulldown fills its combo from it while being built.
	 */
	public CommoditySelectionWidget(final OrderHandler orderHandler, final Exchange exchange, String title)
	{
		this.orderHandler = orderHandler;
		selectedExchange = exchange;
		if (exchange != null)
		{
			commodityList = getTradableCommodities(exchange.getCommodities());
		}
		this.title = title;
		if (orderHandler != null)
		{
			orderHandler.addPropertyChangeListener(this);
		}
		buildGui();
		// We control the GUI type: set initially from selection mode, updated when changed
		updateWidgetType();
		
		// A "General" settings change switches the visible card; dispose removes this listener
		// again.
		GUISettings.getSettings().addPropertyChangeListener(this);
	}

	public Commodity getCommodity()
	{
		return commodity;
	}
	
	private void buildGui()
	{
		// The popup must be built first: its buildGui creates commodityCombo, which the pulldown
		// component adds and fills in its own constructor.
		setLayout(new CardLayout());
		AbstractCommodityComponent commodityComponent = new CommodityPopupComponent();
		widgetList.add(commodityComponent);
		add(commodityComponent, WidgetGuiType.POPUP.toString());

		commodityComponent = new CommodityPulldownComponent();
		widgetList.add(commodityComponent);
		add(commodityComponent, WidgetGuiType.PULLDOWN.toString());
		
		setOpaque(false);
	}
	
	// only the commodities of the exchange that have tradables are offered,
	// so we can't just use the commodity list from the exchange.
	private ListModel getTradableCommodities(final ListModel commodityList)
	{
		// Keeps only commodities with at least one tradable; a null model yields an empty list
		// rather than null.
		final Vector<Commodity> tradbleCommoditiesVector = new Vector<Commodity>();
		if (commodityList != null)
		{
			for (int i = 0; i < commodityList.getSize(); i++)
			{
				Commodity commodity = (Commodity) commodityList.getElementAt(i);
				if (commodity.getTradables().getSize() > 0)
				{
					tradbleCommoditiesVector.add(commodity);
				}
			}
		}
		final ListModel tradbleCommodities = new OrderedListModel(tradbleCommoditiesVector);
		return tradbleCommodities;
	}

	/**
	 * The field is set before the views are updated, so the pulldown's combo listener finds its
	 * item equal to commodity and does not call back here.
	 */
	public void setCommodity(final Commodity commodity)
	{
		oldCommodity = this.commodity;
		this.commodity = commodity;
		Iterator iter = widgetList.iterator();
		while (iter.hasNext())
		{
			((AbstractCommodityComponent) iter.next()).setCommodity(commodity);			
		}
		firePropertyChangeValue("COMMODITYCHANGED", oldCommodity, commodity);
	}
	
	public void setCommodity(final String commodity)
	{
		final Commodity tmpCommodity = getCommodityForSelection(commodity);
		setCommodity(tmpCommodity);
	}
	
	/**
	 * Matches by short display name, first in commodityList, then in additionalCommodityList, and
	 * returns the first hit; null input, no list or no match gives null.
	 */
	private Commodity getCommodityForSelection(String commoditySelection)
	{
		if ((commoditySelection == null) || (commodityList == null))
		{
			return null;
		}
		for (int i = 0; i < commodityList.getSize(); i++)
		{
			Commodity commodity = (Commodity) commodityList.getElementAt(i);
			if (commodity.getShortDisplayName().equals(commoditySelection))
			{
				return commodity;
			}
		}
		
		if((additionalCommodityList != null) && (additionalCommodityList.getSize() > 0))
		{
			for(int i = 0; i<additionalCommodityList.getSize(); i++)
			{
				Commodity additionalCommodity = (Commodity) additionalCommodityList.getElementAt(i);
				if (additionalCommodity.getShortDisplayName().equals(commoditySelection))
				{
					return additionalCommodity;
				}
			}
		}
		return null;
	}

	/**
	 * Any mode other than 1 returns the combo.
	 */
	public Component getFocusComponent()
	{
		// selection mode 1 is the popup mode
		if (generalSettings.getSelectionMode() == 1)
		{
			return popupButton;
		}
		else
		{
			return commodityCombo;
		}
	}

	/**
	 * A null exchange or the one already selected is ignored, so the current commodity survives.
	 * Otherwise the selection resets to the first list entry, skipping EMPTY_COMMODITY when
	 * another entry exists: [EMPTY_COMMODITY, Gold, Oil] yields Gold, while [EMPTY_COMMODITY]
	 * alone keeps the placeholder.
	 */
	public void setExchange(final Exchange exchange)
	{
		if ((exchange != null) && (selectedExchange != exchange))
		{
			selectedExchange = exchange;
			oldCommodity = this.commodity;
			commodity = null;
			commodityList = getTradableCommodities(exchange.getCommodities());
			
			if ((additionalCommodityList != null) && (additionalCommodityList.getSize() > 0) )
			{
				commodityList = AnyChoiceUtil.addToModel(additionalCommodityList, commodityList);
			}
			
			if ((commodityList != null) && (commodityList.getSize() > 0))
			{
				commodity = (Commodity) commodityList.getElementAt(0);	
				if ((commodity == AnyChoiceUtil.EMPTY_COMMODITY) && (commodityList.getSize() > 1))
				{
					commodity = (Commodity) commodityList.getElementAt(1);
				}
			}
			
			// The components run after commodityList and commodity are updated, because the
			// pulldown rebuilds its items from them and both report oldCommodity and the new
			// commodity.
			for (AbstractCommodityComponent component : widgetList)
			{
				component.setExchange(exchange);	
			}

		}
	}

	/**
	 * "General" comes from the settings listener and "EXCHANGE_SELECTION_CHANGE" from the order
	 * handler; the new value of the latter must be an Exchange.
	 */
	public void propertyChange(final PropertyChangeEvent evt)
	{
		if ("General".equals(evt.getPropertyName()))
		{
			updateWidgetType();
		}
		if(evt.getPropertyName().equals("EXCHANGE_SELECTION_CHANGE"))
		{
			setExchange((Exchange) evt.getNewValue());
		}
	}
	
	/**
	 * Other mode values leave the visible card unchanged; an unsupported type is logged, not
	 * thrown.
	 */
	private void updateWidgetType()
	{
		// selection mode 2 is the pulldown mode, 1 the popup mode
		int mode = generalSettings.getSelectionMode();
		try
		{
			if (mode == 2)
			{
				setGuiType(WidgetGuiType.PULLDOWN);
			}
			else if (mode == 1)
			{
				setGuiType(WidgetGuiType.POPUP);
			}
		}
		catch (Exception ex)
		{
			logger.error("Unsupported GUI type selected: ", ex);
		}
	}

	public String getActionCommand()
	{
		return COMMODITY_SELECTION_ACTION;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Acts only in popup mode; the first list entry is the popup component because buildGui adds
	 * it first.
	 */
	public void setPopupVisible(Window parent, Point location, boolean v)
	{
		AbstractCommodityComponent c = (AbstractCommodityComponent) widgetList.get(0);
		if (c instanceof CommodityPopupComponent && generalSettings.getSelectionMode() == 1)
		{
			c.setPopupVisible(parent, location, v);
		}
	}
	
	/**
	 * The card name is the type's toString, matching the names used in buildGui.
	 */
	public void setGuiType(final WidgetGuiType widgetGuiType) throws Exception
	{
		if (isGuiTypeSupported(widgetGuiType) == false)
		{
			throw new Exception("GUI type not supported");
		}
		((CardLayout)getLayout()).show(this, widgetGuiType.toString());
	}

	public void setEnabled(final boolean enabled)
	{
		for (AbstractCommodityComponent component:widgetList)
		{
			component.setEnabled(enabled);
		}
	}
	
	public void setEditable(final boolean editable)
	{
		for (AbstractCommodityComponent component:widgetList)
		{
			component.setEditable(editable);
		}
	}

	public void setDesktop(Desktop desktop)
	{
		
	}
	
	/**
	 * Reflects only the popup component's text field state.
	 */
	public boolean isEnabled()
	{
		Iterator iterator = widgetList.iterator();
		if(iterator.hasNext())
		{
			AbstractCommodityComponent component = (AbstractCommodityComponent) iterator.next();
			return component.isEnabled();
		}else
		{
			return false;
		}
	}
	
	public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetGuiType)
	{
		return supportedGuiList.contains(widgetGuiType);
	}
	
	/**
	 * Mirrors the constructor's registrations, so the widget stops receiving settings and order
	 * handler events once discarded.
	 */
	public void dispose()
	{
		GUISettings.getSettings().removePropertyChangeListener(this);
		removePropertyListener("EXCHANGE_SELECTION_CHANGE", this);
		if (orderHandler != null)
		{
			orderHandler.removePropertyChangeListener(this);
		}
	}
	
	private abstract class AbstractCommodityComponent extends JPanel
	{
		public abstract void setCommodity(final Commodity commodity);
		public abstract void setExchange(final Exchange exchange);
		public abstract void setEnabled(final boolean enabled);
		public abstract boolean isEnabled();
		public abstract void setEditable(final boolean editable);
		public abstract void setPopupVisible(Window parent, Point location, boolean v);
	}
	
	/**
	 * The "..." button opens a CommoditySelection dialog whose choice comes back through
	 * PopupActionListener. tradableDlg is non-null only while a dialog is open.
	 */
	private class CommodityPopupComponent extends AbstractCommodityComponent
	{
		private CommodityPopup tradableDlg;
		
		public CommodityPopupComponent()
		{
			buildGui();
		}
		
		public void setEnabled(final boolean enabled)
		{
			commodityTextField.setEnabled(enabled);
			popupButton.setEnabled(enabled);
		}
		
		public boolean isEnabled()
		{
			return commodityTextField.isEnabled();
		}
		
		public void setEditable(final boolean editable)
		{
			commodityTextField.setEditable(editable);
		}
		
		public void setPopupVisible(Window parent, Point location, boolean v)
		{
			if (v)
			{
				showPopup(parent, location);
			}
			else
			{
				hidePopup();
			}
		}
		
		public void setCommodity(final Commodity commodity)
		{
			if (commodity == null)
			{
				commodityTextField.setText("");
				return;
			}
			commodityTextField.setText(commodity.getShortDisplayName());
		}

		/**
		 * Shows the commodity that the outer setExchange already chose, which is null when the new
		 * exchange has no tradable commodities.
		 */
		public void setExchange(final Exchange exchange)
		{
			commodityTextField.setText("");
			if (CommoditySelectionWidget.this.commodity != null)
			{
				commodityTextField.setText(CommoditySelectionWidget.this.commodity.getShortDisplayName());
			}
			firePropertyChangeValue("COMMODITYCHANGED", oldCommodity, CommoditySelectionWidget.this.commodity);
		}
		
		private void buildGui()
		{
			commodityCombo = new FormComboBox();
			setLayout(new GridBagLayout());
			// The text field sits in column 1 and stretches horizontally; the button goes to
			// column 2 with no weight, so it keeps its size.
			GridBagConstraints gbc = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			commodityTextField = new JTextField(10)
			{
				// Moves the caret to the start so a long name shows its beginning rather than its
				// end.
				public void setText(final String t)
				{
					super.setText(t);
					setCaretPosition(0);
				}
				
				// The tooltip shows the full text, which may be cut off in the ten-column field.
				public String getToolTipText()
				{
					return super.getText();
				}
			};
			commodityTextField.setEditable(false);
			// Registration is needed because a tooltip supplied only by overriding getToolTipText
			// is otherwise not shown.
			ToolTipManager.sharedInstance().registerComponent(commodityTextField);
			if (commodity != null)
			{
				commodityTextField.setText(commodity.getShortDisplayName());
			}
			add(commodityTextField, gbc);

			gbc.gridx++;
			gbc.weightx = 0.0;
			popupButton = new JButton("..."); 
			popupButton.setMargin(GuiUtils.getNoMargin());
			popupButton.setActionCommand(COMMODITY_SELECTION_ACTION);
			popupButton.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent ae)
				{
					// Null arguments make showPopup use the enclosing window and this panel's
					// screen position.
					showPopup(null, null);
				}
			});
			add(popupButton, gbc);

			gbc.gridx = 0;
			gbc.weightx = 0.0;
			gbc.insets = new Insets(0, 0, 0, 1);
			setOpaque(false);
		}
		
		/**
		 * Does nothing without a usable exchange or with an empty list. It also does nothing while
		 * a dialog is already open, so repeated clicks do not stack dialogs.
		 */
		private void showPopup(Window parent, Point location)
		{
			// show the popup only if the commodity list is not empty
            if (selectedExchange == null || selectedExchange == AnyChoiceUtil.EMPTY_EXCHANGE || (commodityList == null) || (commodityList.getSize() == 0))
            {
                return;
            }

            if (tradableDlg == null)
            {
            	// The dialog is owned by the given window or, failing that, by this panel's window
            	// ancestor.
            	if (parent == null)
            		parent = SwingUtilities.getWindowAncestor(this);
            	if (parent instanceof JDialog)
            	{
            		tradableDlg = new CommodityPopup((JDialog)parent, commodity, commodityList, new PopupActionListener());
            	}
            	else if (parent instanceof JFrame)
            	{
            		tradableDlg = new CommodityPopup((JFrame)parent, commodity, commodityList, new PopupActionListener());
            	}

            	tradableDlg.addWindowListener(new PopupWindowListener());
			    tradableDlg.setLocation(location == null ? getLocationOnScreen() : location);
                tradableDlg.pack();
                tradableDlg.setTitle(title);
                tradableDlg.setVisible(true);
            }
		}
		
		/**
		 * Dropping the reference lets the next showPopup build a fresh dialog.
		 */
		private void hidePopup()
		{
			if (tradableDlg != null)
			{
				tradableDlg.setVisible(false);
				tradableDlg = null;
			}
		}
		
		private class PopupActionListener implements ActionListener
		{
			public void actionPerformed(final ActionEvent ae)
			{
				// The action command is matched against short display names. An unknown name
				// leaves the selection unchanged, but the dialog still closes and action listeners
				// are still notified.
				Commodity tmpCommodity = getCommodityForSelection(ae.getActionCommand());
				if (tmpCommodity != null)
				{
					oldCommodity = commodity;
					CommoditySelectionWidget.this.setCommodity(tmpCommodity);
					commodityTextField.setText(tmpCommodity.getShortDisplayName());
				}
				if (tradableDlg != null)
				{
					tradableDlg.setVisible(false);
					// dispose raises windowClosed, where PopupWindowListener clears tradableDlg so
					// the next click opens a new dialog.
					tradableDlg.dispose();
				}
				notifyActionListeners(COMMODITY_SELECTION_ACTION);
                firePropertyChangeValue("COMMODITYCHANGED", oldCommodity, commodity);
			}
		}
		
		/**
		 * windowClosing covers the user closing the dialog from its frame, and windowClosed covers
		 * dispose from elsewhere. Either way the listener is detached and the reference cleared.
		 */
		private class PopupWindowListener extends WindowAdapter
		{
			public void windowClosing(final WindowEvent e)
			{
				if (tradableDlg != null)
				{
					tradableDlg.dispose();
					tradableDlg.removeWindowListener(this);
					tradableDlg = null;
				}
			}
			
			public void windowStateChanged(final WindowEvent e)
			{
				super.windowStateChanged(e);
			}
			
			public void windowClosed(final WindowEvent we)
			{
				if (tradableDlg != null)
				{
					tradableDlg.dispose();
					tradableDlg.removeWindowListener(this);
					tradableDlg = null;
				}
			}
		}
	}

	/**
	 * Listens to its own combo and turns a user choice into a widget-wide selection.
	 */
	private class CommodityPulldownComponent extends AbstractCommodityComponent implements ActionListener
	{
		public CommodityPulldownComponent()
		{
			buildGui();
		}
		
		/**
		 * Selecting an item fires the combo's action event; actionPerformed then finds it equal to
		 * commodity and stops.
		 */
		public void setCommodity(final Commodity commodity)
		{
			if (commodity == null)
			{
				commodityCombo.setSelectedItem(null);
				return;
			}
			commodityCombo.setSelectedItem(commodity);
		}
		
		/**
		 * Runs after the outer setExchange has updated commodityList and commodity.
		 */
		public void setExchange(final Exchange exchange)
		{
			addItems();
			firePropertyChangeValue("COMMODITYCHANGED", oldCommodity, CommoditySelectionWidget.this.commodity);
		}
		
		public void setEnabled(final boolean enabled)
		{
			commodityCombo.setEnabled(enabled);
		}
		
		public boolean isEnabled()
		{
			return commodityCombo.isEnabled();
		}
		
		public void setEditable(final boolean editable)
		{
			commodityCombo.setEditable(editable);
		}
		
		/**
		 * Shows or hides the combo itself rather than its dropdown list.
		 */
		public void setPopupVisible(Window parent, Point location, boolean v)
		{
			commodityCombo.setVisible(v);
		}
		
		/**
		 * The listener is detached while items are replaced, so transient selection changes do not
		 * overwrite commodity. After reattaching, a known commodity is reselected without effect.
		 * With no commodity, selecting index 0 fires actionPerformed and makes the first item the
		 * commodity; during construction this sets the initial selection.
		 */
		public void addItems()
		{
			commodityCombo.removeActionListener(this);
			commodityCombo.removeAllItems();
			for (int i = 0; ((commodityList != null) && (i < commodityList.getSize())); i++)
			{
				commodityCombo.addItem((Commodity) commodityList.getElementAt(i));
			}
			commodityCombo.addActionListener(this);
			if (commodity != null)
			{
				commodityCombo.setSelectedItem(commodity);
			}
			else if (commodityCombo.getModel().getSize() > 0)
			{
				commodityCombo.setSelectedIndex(0);
			}
		}
		
		/**
		 * Must run after the popup component has created commodityCombo.
		 */
		private void buildGui()
		{
			setLayout(new BorderLayout());
			add(commodityCombo, BorderLayout.CENTER);
			addItems();
			setOpaque(false);
		}

		/**
		 * The tooltip follows every selection, but the commodity changes only when the item
		 * differs from the current one, which avoids a loop with setCommodity.
		 */
		public void actionPerformed(final ActionEvent ae)
		{
			final Commodity selectedComm = (Commodity)commodityCombo.getSelectedItem();
			if (selectedComm != null)
			{
				commodityCombo.setToolTipText(selectedComm.getShortDisplayName()); 
			}
			if ((selectedComm != null) && (selectedComm != commodity))
			{
				oldCommodity = commodity;
				CommoditySelectionWidget.this.setCommodity((Commodity)commodityCombo.getSelectedItem());
				notifyActionListeners(COMMODITY_SELECTION_ACTION);
				firePropertyChangeValue("COMMODITYCHANGED", oldCommodity, commodity);
			}
		};
	}

	/**
	 * Null or blank texts are ignored, keeping the current tooltip.
	 */
	public void setToolTipText(final String fieldText, final String popupButtonText)
	{
		if ((fieldText != null) && (!fieldText.trim().equals("")))
			commodityTextField.setToolTipText(fieldText);
		if ((popupButtonText != null) && (!popupButtonText.trim().equals("")))
			popupButton.setToolTipText(popupButtonText);
	}

	
	/**
	 * Replaces any earlier extra list. Its entries are selectable by name at once but appear in
	 * commodityList only after the next change to a different exchange.
	 */
	public void addChoice(Choice choice) 
	{
		additionalCommodityList = AnyChoiceUtil.addAnyChoiceCommodity(choice);
	}

	/**
	 * True only when the view is enabled and a commodity is chosen.
	 */
	public boolean isChoiceSelected() 
	{
		if (isEnabled() && getCommodity() != null)
			return true;
		return false;
	}

}
