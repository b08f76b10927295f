/*
 * A Swing widget that lets the user pick one of three position filters, whose labels come from the
 * resource bundle. It shows either a read-only text field with a button that opens a popup dialog,
 * or a combo box, and a CardLayout switches between the two according to the general settings'
 * selection mode. Both cards build and share the outer fields filterTextField, popupButton and
 * filterCombobox. setSelectedFilter keeps selectedFilter, the order handler and both cards in
 * step. Listeners get POSITION_FILTER_SELECTION_ACTION after a user choice. The component listens
 * to the order handler and to GUI settings until dispose removes both listeners.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class PositionFilteringComponent extends AbstractWidget implements PropertyChangeListener, Disposable, AmendableComponent {
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    public static final String POSITION_FILTER_SELECTION_ACTION = "POSITION_FILTER_SELECTION_ACTION";
    /**
     * Fetched once when the class loads and shared by all instances; every read of the selection
     * mode goes through this object.
     */
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    
    private static final Logger logger = Logger.getLogger(PositionFilteringComponent.class);
    /**
     * Column counts for the JTextField and FormComboBox constructors, not pixels.
     */
    private static final int DEFAULT_COMBO_BOX_WIDTH = 5;
    private static final int DEFAULT_POP_UP_VERTICAL_WIDTH = 2;
    private static final int DEFAULT_POP_UP_HORIZONTAL_WIDTH = 5;
    private Boolean verticalMode = false;
    
    private String title;
    /**
     * Holds the popup card at index 0 and the pulldown card at index 1; setPopupVisible and
     * isEnabled depend on that order, which buildGui sets.
     */
    private List<AbstractFilterComponent> widgetList  = new LinkedList<AbstractFilterComponent>();
    private OrderHandler orderHandler;
    private JTextField filterTextField;
    /**
     * Stays null until setToolTipText is called; buildGui runs earlier, so the field's first
     * tooltip is its own text.
     */
    private String toolTipText = null;
    private JButton popupButton;
    private FormComboBox filterCombobox = null;
    private String selectedFilter;
    
    /**
     * Filled lazily by getPositionFilters; the same list instance feeds both the combo box items
     * and the popup dialog.
     */
    List<String> positionFilters = new LinkedList<String>();

    /**
     * Only used while building the cards; afterwards it refers to the pulldown card.
     */
    AbstractFilterComponent filterComponent;
    
    static { // Initialize the list of supported GUI types
        // Limits isGuiTypeSupported, and so setGuiType, to the popup and pulldown cards.
        supportedGuiList = Arrays.asList(new WidgetGuiType[] {WidgetGuiType.POPUP,
                                                              WidgetGuiType.PULLDOWN});
    }
    
    public PositionFilteringComponent(String title, OrderHandler orderHandler){
        // Delegates with vertical set to false, so the popup button sits to the right of the text
        // field.
        this(title, orderHandler, false);
    }
    
    public PositionFilteringComponent(String title, OrderHandler orderHandler, boolean vertical) {
        verticalMode = vertical;
        // A null handler falls back to DefaultOrderHandler, so no later call has to check
        // orderHandler for null.
        if (orderHandler == null)
            this.orderHandler = new DefaultOrderHandler();
        else
            this.orderHandler = orderHandler;
        selectedFilter = this.orderHandler.getSelectedPositionFilter();
        
        this.orderHandler.addPropertyChangeListener(this);
        this.title = title;
        
        // The cards must exist before updateWidgetType, because setGuiType shows a card by name
        // and the card constructors create the shared fields.
        buildGui();
        updateWidgetType();
        GUISettings.getSettings().addPropertyChangeListener(this);
        
    }
    
    private void buildGui() {
        // Card names are the enum's toString values, so setGuiType can show a card straight from a
        // WidgetGuiType.
        setLayout(new CardLayout());
        
        // Added first, so CardLayout shows the popup card until a mode selects otherwise.
        filterComponent = new FilterPopupComponent();
        widgetList.add(filterComponent);
        add(filterComponent, WidgetGuiType.POPUP.toString());
        
        filterComponent = new PositionFilterPulldownComponent();
        widgetList.add(filterComponent);
        add(filterComponent, WidgetGuiType.PULLDOWN.toString());
        
        setOpaque(false);
    }
    
    @Override
    public Component getFocusComponent() {
    	// Mode 1 focuses the popup button; any other mode, including 2, focuses the combo box.
    	if (generalSettings.getSelectionMode() == 1)
    		return popupButton;
    	else
    		return filterCombobox;
    }
    
    public String getSelectedFilter() {
        return selectedFilter;
    }
    
    public void setAllAsSelectedFilter() {
        setSelectedFilter(bundle.getString("PositionAllParentheses"));
    }
    
    public void setSelectedFilter(String selectedFilter) {
        // Normalising null to an empty string means the order handler and the cards never receive
        // null.
        selectedFilter = (selectedFilter == null) ? "" : selectedFilter;
        // The field is set before the cards are updated, so the combo box's action listener, which
        // compares against selectedFilter, already sees the new value.
        this.selectedFilter = selectedFilter;
        orderHandler.setSelectedPositionFilter(selectedFilter);
        // Both cards are updated, not just the visible one, so switching mode later shows the
        // current selection.
        for(AbstractFilterComponent widget : widgetList)
            widget.setFilter(selectedFilter);
    }
    
    /**
     * Receives events from both the order handler and the GUI settings, because the constructor
     * registers this object with each.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if ("General".equals(evt.getPropertyName()))
            updateWidgetType();
        
        if ("DeactivatedSelectedOrders".equals(evt.getPropertyName()))
        	setPopupVisible(null, null, false);
    }
    
    private void updateWidgetType() {
        
        // Mode 2 selects the pulldown card and mode 1 the popup card; any other value leaves the
        // visible card unchanged.
        int mode = generalSettings.getSelectionMode();
        try {
            if (mode == 2)
                setGuiType(WidgetGuiType.PULLDOWN);
            else if (mode == 1)
                setGuiType(WidgetGuiType.POPUP);
        } catch (Exception ex) {
            // setGuiType throws only for unsupported types; the error is logged and the current
            // card stays shown.
            logger.error("Unsupported GUI type selected: ", ex);
        }
        
    }
    
    public boolean isIntraday() {
        boolean isIntraday = false;
        String selectedFilter = getSelectedFilter();
        // Case-insensitive match against the bundle label; an empty or null selection gives false.
        if(bundle.getString("PositionIntraday").equalsIgnoreCase(selectedFilter))
            isIntraday = true;
        return isIntraday;
    }
    
    public boolean isSODPosition() {
        boolean isSODPosition = false;
        String selectedFilter = getSelectedFilter();
        // Same case-insensitive test as isIntraday, against the other bundle label.
        if(bundle.getString("PositionSODPosition").equalsIgnoreCase(selectedFilter))
            isSODPosition = true;
        return isSODPosition;
    }
    
    private List<String> getPositionFilters() {
        // Filled only while empty, so repeated calls return the same three entries in this order:
        // all, the PositionSODPosition label, intraday.
        if (positionFilters.size() <= 0) {
            positionFilters.add(bundle.getString("PositionAllParentheses"));
            positionFilters.add(bundle.getString("PositionSODPosition"));
            positionFilters.add(bundle.getString("PositionIntraday"));
        }
        return(positionFilters);
    }
    
    public String getActionCommand() {
        return POSITION_FILTER_SELECTION_ACTION;
    }
    
    public String getTitle() {
        return title;
    }
    
    /**
     * Shows the card for the given gui type.
     * 
     * @param widgetGuiType a WidgetGuiType enum
     */
    public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
        // Guards CardLayout.show, which silently ignores an unknown name; here an unsupported type
        // becomes an exception instead.
        if (!isGuiTypeSupported(widgetGuiType))
            throw new Exception("GUI type not supported");
        
        ((CardLayout) getLayout()).show(this, widgetGuiType.toString());
    }
    
    /**
     * Forwards to both cards, so the hidden card takes on the same state when the mode switches.
     */
    public void setEnabled(boolean enabled) {
        for (Iterator<AbstractFilterComponent> iter = widgetList.iterator(); iter.hasNext(); )
            iter.next().setEnabled(enabled);
    }
    
    public void setEditable(boolean editable) {
        for (Iterator<AbstractFilterComponent> iter = widgetList.iterator(); iter.hasNext(); )
            iter.next().setEditable(editable);
    }

    @Override
    public void setDesktop(Desktop desktop) {

    }

    /**
     * Returns on the first iteration, so the result is the popup card's text-field state; false
     * only if no cards exist.
     */
    public boolean isEnabled() {
        for (Iterator<AbstractFilterComponent> iter = widgetList.iterator(); iter.hasNext(); )
            return iter.next().isEnabled();
        
        return false;
    }
    
    /**
     * Method to check before Gui initialization whether this gui type is supported by this widget.
     *
     * @param widgetGuiType
     * @return a boolean indicating whether the type is supported
     */
    public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetGuiType) {
        return supportedGuiList.contains(widgetGuiType);
    }
    
    public int getTabOrder() {
    	return -1;
    }
    
    /**
     * Each card maps these operations onto the shared outer Swing fields.
     */
    private abstract class AbstractFilterComponent extends JPanel {
        public abstract void setEnabled(boolean enabled);
        public abstract boolean isEnabled();
        public abstract void setEditable(boolean editable);
        public abstract void setFilter(String filter);
        public abstract void setPopupVisible(ManagedWindow managedWindow, Point location, boolean visible);
    }

    public void setPopupVisible(ManagedWindow parent, Point location, boolean v) {
        // Only the popup card at index 0 is addressed, and only in mode 1; in pulldown mode the
        // call does nothing, so a "DeactivatedSelectedOrders" event leaves the combo box alone.
        AbstractFilterComponent c = widgetList.get(0);
        if (c instanceof FilterPopupComponent && generalSettings.getSelectionMode() == 1)
        	c.setPopupVisible(parent, location, v);
    }
    
    /**
     * Class removes PropertyChangelisteners that it has installed in the constructor.
     */
    public void dispose() {
    	orderHandler.removePropertyChangeListener(this);
    	GUISettings.getSettings().removePropertyChangeListener(this);
    }

    public class FilterPopupComponent extends AbstractFilterComponent implements Disposable{
    	
        private Desktop desktop;
        private PositionFilterPopupDlg filterPopupDlg;
        
        public FilterPopupComponent() {
            super();
            buildGui();
        }
        
        @Override
        public void setEnabled(boolean enabled) {
            // Enables or disables the text field and the popup button together; isEnabled reports
            // only the field.
            filterTextField.setEnabled(enabled);
            popupButton.setEnabled(enabled);
        }
        
        @Override
        public boolean isEnabled() {
            return filterTextField.isEnabled();
        }
        
        @Override
        public void setEditable(boolean editable) {
            filterTextField.setEditable(editable);
        }

        @Override
        public void setFilter(String filter) {
            if (filter == null)
                filter = "";
            
            // The selection is trimmed for display; selectedFilter itself keeps the untrimmed
            // value.
            filterTextField.setText(filter.trim());
        }
        
        private void buildGui() {
            setLayout(new GridBagLayout());
            // Cell (0,0) with weightx 1, so the text field takes up the extra horizontal space.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
            
            if (verticalMode)  
                filterTextField = new JTextField(DEFAULT_POP_UP_VERTICAL_WIDTH);
            else 
                filterTextField = new JTextField(DEFAULT_POP_UP_HORIZONTAL_WIDTH);
            // Read-only, so the text changes only through setFilter or the initial value below.
            filterTextField.setEditable(false);
            filterTextField.getDocument().addDocumentListener(
                    new DocumentListener() {
                        public void removeUpdate(DocumentEvent e) {
                        }
                        public void insertUpdate(DocumentEvent e) {
                        }
                        public void changedUpdate(DocumentEvent e) {
                        }
                    });
            
            // Shows the order handler's current selection at build time; when it is null the field
            // starts empty with no tooltip.
            String filter = orderHandler.getSelectedPositionFilter();
            if (filter != null) {
                filterTextField.setText(filter);
                if (toolTipText == null)
                    filterTextField.setToolTipText(filterTextField.getText());
                else
                    filterTextField.setToolTipText(toolTipText);
            }
            
            add(filterTextField, gbc);
            
            int defaultVal=1;
            // Vertical mode puts a small 10x12 button on the row below; otherwise a "..." button
            // goes in the next column, filling vertically.
            if (PositionFilteringComponent.this.verticalMode) { //next row
            	popupButton = new JButton();
            	gbc.gridy  = gbc.gridy + defaultVal;
            	gbc.fill = GridBagConstraints.HORIZONTAL;
            	popupButton.setMargin(new Insets(2,2,2,2));
            	popupButton.setPreferredSize(new Dimension(10, 12));
            }
            else { //next column
            	popupButton = new JButton("...");
            	gbc.gridx = gbc.gridx + defaultVal;
            	gbc.fill = GridBagConstraints.VERTICAL;
            }
            // Zero weight keeps the button at its preferred width while the field stretches.
            gbc.weightx=0;
            popupButton.setMargin(GuiUtils.getNoMargin());
            popupButton.setActionCommand(POSITION_FILTER_SELECTION_ACTION);
            popupButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // Called with no parent or location, so showPopup finds the owner from
                            // this panel's own window.
                            showPopup(null, null);
                        }
                    });
            // make the button focusable and show it as rolled over while it has focus
            popupButton.setFocusable(true);
            popupButton.setBorderPainted(true);
            popupButton.setFocusPainted(true);
            
            popupButton.setRolloverEnabled(true);
            // Mirrors keyboard focus as rollover, so a focused button looks highlighted.
            popupButton.addFocusListener(new FocusListener(){
				@Override
				public void focusGained(FocusEvent e) {
					popupButton.getModel().setRollover(true);
				}

				@Override
				public void focusLost(FocusEvent e) {
					popupButton.getModel().setRollover(false);
				}       	
            });
            
            add(popupButton, gbc);
            
            setOpaque(false);
            
        }
        
        /**
         * Creates the dialog only when none exists, owned by the window of the given parent when
         * it is a Component and otherwise by this panel's window. Only JDialog and JFrame owners
         * produce a dialog; any other window leaves filterPopupDlg null and nothing is shown.
         */
        private void showPopup(ManagedWindow parent, Point location) {
            if (filterPopupDlg == null) {
                java.util.List<String> filterList = getPositionFilters();
                Window parentFrame;
                if (parent != null && (parent instanceof Component))
                	parentFrame = SwingUtilities.getWindowAncestor((Component)parent);
                else
                	parentFrame = SwingUtilities.getWindowAncestor(this);
                if (parentFrame instanceof JDialog)
                    filterPopupDlg = new PositionFilterPopupDlg((JDialog) parentFrame, new PopupActionListener(), selectedFilter, filterList);
                else if (parentFrame instanceof JFrame)
                    filterPopupDlg = new PositionFilterPopupDlg((JFrame) parentFrame, new PopupActionListener(), selectedFilter, filterList);
                
                if(filterPopupDlg!=null)	{
                	filterPopupDlg.addWindowListener(new PopupWindowListener());
                	// getLocationOnScreen throws when the component is not showing, so the passed
                	// location is used in that case.
                	if (isShowing())
                		filterPopupDlg.setLocation(getLocationOnScreen());
                	else
                		filterPopupDlg.setLocation(location);
	                
	                // Packed before it is shown, so the dialog is sized to its filter list.
	                filterPopupDlg.pack();
	                filterPopupDlg.setTitle(title);
	                filterPopupDlg.setVisible(true);
                }
            } else {
            	// An existing dialog is only moved and reset; it is not made visible again here.
            	if (isShowing())
            		filterPopupDlg.setLocation(getLocationOnScreen());
            	else
            		filterPopupDlg.setLocation(location);
            	filterPopupDlg.reset();
            }
        }

        public void setPopupVisible(ManagedWindow managedWindow, Point location, boolean visible) {
        	if (visible) {
        		showPopup(managedWindow, location);
        	} else {
        		hidePopup();
        	}
        }
        
        private void hidePopup() {
        	if(filterPopupDlg != null) {
            	filterPopupDlg.setVisible(false);
            	// Clearing the reference makes the next showPopup build a fresh dialog with the
            	// current selection.
            	filterPopupDlg = null;
        	}
        }
        public void dispose() {
        	if(filterPopupDlg != null)
            	filterPopupDlg.dispose();
            
            // Cleared even when no dialog existed, so a later showPopup always starts from
            // scratch.
            filterPopupDlg = null;
        }
        
        private class PopupActionListener implements ActionListener{
            
            public void actionPerformed(ActionEvent ae) {
                
                // The dialog reports the chosen filter label as the event's action command.
                String tmpSelectedFilter = ae.getActionCommand();
                // Updates the state and the cards first, so listeners notified next read the new
                // selection from getSelectedFilter.
                setSelectedFilter(tmpSelectedFilter);
                notifyActionListeners(POSITION_FILTER_SELECTION_ACTION);
                // The dialog is closed and dropped after each choice, so the next click rebuilds
                // it with the new selection.
                if( filterPopupDlg != null) {
                	filterPopupDlg.setVisible(false);
                	filterPopupDlg.dispose();
                	filterPopupDlg = null;
                }
            }
            
            
        }
        
        /**
         * Both windowClosing and windowClosed clear the dialog; the null check turns whichever
         * event comes second into a no-op.
         */
        private class PopupWindowListener extends WindowAdapter {
            
            public void windowClosing(WindowEvent e) {
            	
            	if(filterPopupDlg!=null){
                	filterPopupDlg.dispose();
                	// Detaching keeps this listener from acting on the dialog after the reference
                	// is gone.
                	filterPopupDlg.removeWindowListener(this);
                    filterPopupDlg = null;
                }
            }
            
            public void windowClosed(WindowEvent we) {
            	
            	if(filterPopupDlg!=null) {
                	filterPopupDlg.dispose();
                	filterPopupDlg.removeWindowListener(this);
                    filterPopupDlg = null;
                }
            }
            
        }
    }
    
    private class PositionFilterPulldownComponent extends AbstractFilterComponent implements ActionListener {
        
        ComboBoxModel cbm = null;
        
        public PositionFilterPulldownComponent() {
            super();
            buildGui();
        }
        
        public void setEnabled(boolean enabled) {
            // Both cards use the single combo box held by the outer class.
            PositionFilteringComponent.this.filterCombobox.setEnabled(enabled);
        }
        
        public boolean isEnabled() {
            return PositionFilteringComponent.this.filterCombobox.isEnabled();
        }
        
        public void setEditable(boolean editable) {
            filterCombobox.setEditable(editable);
        }

        public void setFilter(String filter) {
            if (filter == null)
                filter = "";
            PositionFilteringComponent.this.filterCombobox.setSelectedItem(filter.trim());
        }
        
        private void buildGui() {
            // The combo box is created once with the filter list as its items and
            // DEFAULT_COMBO_BOX_WIDTH columns.
            if (filterCombobox == null)
                filterCombobox =
                    new FormComboBox(PositionFilteringComponent.this.getPositionFilters().toArray(), DEFAULT_COMBO_BOX_WIDTH);
            
            setLayout(new BorderLayout());
            // Placing it WEST in a BorderLayout keeps the combo box at its preferred width instead
            // of stretching.
            add(filterCombobox, BorderLayout.WEST);
            
            String filter = orderHandler.getSelectedPositionFilter();
            // The initial selection is set before the action listener is registered, so
            // construction fires no selection notification.
            if (filter != null)
                filterCombobox.setSelectedItem(filter.trim());
            
            // Registering this card as listener makes user selections in the combo box reach
            // actionPerformed.
            filterCombobox.addActionListener(this);
            
            setOpaque(false);
        }
        
        public void actionPerformed(ActionEvent ae) {
            // Reacts only when the combo box's item differs from selectedFilter, so setFilter
            // pushing the current selection back into the combo box does not notify again.
            if (selectedFilter != filterCombobox.getSelectedItem()) {
                setSelectedFilter((String) filterCombobox.getSelectedItem());
                notifyActionListeners(POSITION_FILTER_SELECTION_ACTION);
            }
        }

        public void setPopupVisible(ManagedWindow managedWindow, Point location, boolean visible) {
            // Opens or closes the combo box's own drop-down list; the managed window and location
            // are not used.
            filterCombobox.setPopupVisible(visible);
        }
    }   
    
    /**
     * A null or blank argument leaves that tooltip unchanged; the field text is always stored in
     * toolTipText.
     */
    public void setToolTipText(String fieldText, String popupButtonText) {
    	toolTipText = fieldText;
    	if (fieldText!= null && !fieldText.trim().equals(""))
    		filterTextField.setToolTipText(toolTipText);
    	if (popupButtonText!= null && !popupButtonText.trim().equals(""))
    		popupButton.setToolTipText(popupButtonText);
    	
    }
}
