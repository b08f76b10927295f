/*
 * Provides the search controls for the selector tree. The non-popup form shows exchange, commodity
 * and contract-date widgets with Search and Clear buttons; the popup form shows only a Clear
 * button. Every panel of the same SelectorType shares one SearchModel through a static map, so
 * selections made in one panel reach the others. Search fires a SEARCH_CONTENTS property change
 * carrying the three trimmed values, and Clear becoming disabled fires CLEAR_CONTENTS. Model
 * listeners are detached in removeNotify and reattached in addNotify, which also resyncs the
 * widgets from the model.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.generalgui.ui.comp.search.AbstractSearchWidget;
import com.peltalor.generalgui.ui.comp.search.JCommodity;
import com.peltalor.generalgui.ui.comp.search.JContractDate;
import com.peltalor.generalgui.ui.comp.search.JExchange;
import com.peltalor.generalgui.ui.comp.search.SearchModel;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel.SelectorType;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.types.Pair;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectorSearchPanel extends JPanel {

    /**
     * Property names that this panel fires for its own listeners; CLEAR_CONTENTS carries
     * SelectorTreeModel.EMPTY_STRING_ARRAY as the new value.
     */
    public final static String SEARCH_CONTENTS = "searchContents";
    public final static String CLEAR_CONTENTS = "clearContents";
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private JExchange exchangeWidget;
    private JCommodity commodityWidget;
    private JContractDate contractDateWidget;

    protected JLabel lbExchange = new JLabel(bundle.getString("ExchangeText"));
    protected JLabel lbCommodity = new JLabel(bundle.getString("CommodityText"));
    protected JLabel lbContractDate = new JLabel(bundle.getString("ContractDateSelection") + ":");

    private SearchAction searchAction = new SearchAction();
    private ClearAction clearAction = new ClearAction();

    private JButton searchButton = new JButton(searchAction);
    private JButton clearButton = new JButton(clearAction);

    private EnableButtonListener enableButtonListener = new EnableButtonListener();

    /**
     * Static, so it is shared by every panel in the process. Entries are created on demand and
     * never removed here.
     */
    private static Map<Pair<String, SelectorType>, SearchModel> searchMap = new HashMap<Pair<String, SelectorType>, SearchModel>();

    private SearchModel searchModel;
    private final String EMPTY_STRING = "";

    private boolean isPopupSelector = true;
    /**
     * Set by removeNotify so that addNotify reattaches listeners only after a removal. The first
     * addNotify after construction skips this because buildGUI has already attached them.
     */
    private boolean modelListenersRemoved = false;

   /**
    * Create a new <code>SelectorSearchPanel</code>.
    */
    public SelectorSearchPanel(boolean isPopupSelector, SelectorType selectorType) {
        super(new BorderLayout(3, 3));
        this.isPopupSelector = isPopupSelector;
        // The model must be obtained before buildGUI, because the widgets and listeners are built
        // on it.
        searchModel = getSearchModel(selectorType);
        buildGUI();
    }

    /**
     * Looks up the model under a key made of the type's string form and the type itself. A miss
     * creates and stores a new model, so later calls with an equal key return that same instance.
     */
    public static SearchModel getSearchModel(SelectorType selectorType){
        Pair<String, SelectorType> key = new Pair(selectorType.toString(), selectorType);
        SearchModel  searchModel = searchMap.get(key);
        if(searchModel == null) {
            searchModel = new SearchModel();
            searchMap.put(key, searchModel);
        }
        return searchModel;
    }

   /**
    * Build the UI
    */
    private void buildGUI() {
        if (!isPopupSelector) {
            exchangeWidget = new JExchange(searchModel);
            commodityWidget = new JCommodity(searchModel);
            contractDateWidget = new JContractDate(searchModel);

            // Shows the shared model's current selections, which another panel of the same type
            // may have set.
            exchangeWidget.setSelectedItem(searchModel.getExchange());
            commodityWidget.setSelectedItem(searchModel.getCommodity());
            contractDateWidget.setSelectedItem(searchModel.getContractDate());

            // Create the component label panel
            JPanel componentLabelPanel = new JPanel(new GridLayout(3, 1, 5, 5));
            // Labels and widgets sit in parallel three-row grids, so each label lines up with its
            // widget.
            componentLabelPanel.add(lbExchange);
            componentLabelPanel.add(lbCommodity);
            componentLabelPanel.add(lbContractDate);

            // Create the component panel
            JPanel componentPanel = new JPanel(new GridLayout(3, 1, 5, 5));
            componentPanel.add(exchangeWidget);
            componentPanel.add(commodityWidget);
            componentPanel.add(contractDateWidget);

            add(componentLabelPanel, BorderLayout.WEST);
            add(componentPanel, BorderLayout.CENTER);
            // Set border and alignment
            setBorderAndAlignment();
            // Wires the widgets to each other and to the model; this runs only in the non-popup
            // form, where the widgets exist.
            addListeners();
            JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
            // The blank first row keeps the two buttons level with the commodity and contract-date
            // rows.
            buttonPanel.add(new JLabel());
            buttonPanel.add(searchButton);
            buttonPanel.add(clearButton);
            add(buttonPanel, BorderLayout.EAST);
        }
        else {
            // In popup form the three widgets stay null. addNotify and removeNotify check
            // isPopupSelector before using them.
            JPanel buttonPanel = new JPanel(new GridLayout(1, 1, 5, 5));
            buttonPanel.add(clearButton);
            add(buttonPanel, BorderLayout.WEST);
        }
        // Set the button margins
        setButtonMargins();
        // Add button listeners
        addButtonChangePropertyListeners();
        // ClearAction starts disabled, so enabling it here fires nothing. Leaving it disabled
        // causes no transition either, so CLEAR_CONTENTS is not fired.
        enableClearAction(searchModel.isSearchEnable());

    }

    /**
     * These names must match the events SearchModel fires. The commodity event is spelled
     * "commodityUpdate", unlike the other two.
     */
    private void addButtonChangePropertyListeners() {
        searchModel.addPropertyChangeListener("exchangeUpdated", enableButtonListener);
        searchModel.addPropertyChangeListener("commodityUpdate", enableButtonListener);
        searchModel.addPropertyChangeListener("contractDateUpdated", enableButtonListener);
    }

    /**
     * Goes through ClearAction.setEnabled, so a change from enabled to disabled fires
     * CLEAR_CONTENTS.
     */
    public void enableClearAction(boolean enable) {
        clearAction.setEnabled(enable);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The shared model may have changed while this panel was detached, so the widgets are
        // resynced before their listeners are added back.
        if (modelListenersRemoved) {
            modelListenersRemoved = false;
            if (!isPopupSelector) {
                exchangeWidget.setSelectedItem(searchModel.getExchange());
                commodityWidget.setSelectedItem(searchModel.getCommodity());
                contractDateWidget.setSelectedItem(searchModel.getContractDate());
                searchModel.addPropertyChangeListener("exchangeUpdated", exchangeWidget);
                searchModel.addPropertyChangeListener("commodityUpdate", commodityWidget);
                searchModel.addPropertyChangeListener("contractDateUpdated", contractDateWidget);
            }
            addButtonChangePropertyListeners();
            boolean enable = searchModel.isSearchEnable();
            searchAction.setEnabled(enable);
            clearAction.setEnabled(enable);
        }
    }

    @Override
    public void removeNotify() {
        searchModel.removePropertyChangeListener("exchangeUpdated", enableButtonListener);
        searchModel.removePropertyChangeListener("commodityUpdate", enableButtonListener);
        searchModel.removePropertyChangeListener("contractDateUpdated", enableButtonListener);
        if (!isPopupSelector) {
            searchModel.removePropertyChangeListener("exchangeUpdated", exchangeWidget);
            searchModel.removePropertyChangeListener("commodityUpdate", commodityWidget);
            searchModel.removePropertyChangeListener("contractDateUpdated", contractDateWidget);
        }
        modelListenersRemoved = true;
        super.removeNotify();
    }

   /**
    * Set the borders of the components
    */
    private void setBorderAndAlignment() {
        lbExchange.setBorder(
            BorderFactory.createEmptyBorder(0, 5, 5, 5));
        lbCommodity.setBorder(
            BorderFactory.createEmptyBorder(0, 5, 5, 5));
        lbContractDate.setBorder(
            BorderFactory.createEmptyBorder(0, 5, 5, 5));

                lbExchange.setHorizontalAlignment(JLabel.RIGHT);
                lbCommodity.setHorizontalAlignment(JLabel.RIGHT);
                lbContractDate.setHorizontalAlignment(JLabel.RIGHT);
    }

   /**
    * Remove the button margins
    */
    private void setButtonMargins() {
        searchButton.setMargin(new Insets(0, 0, 0, 0));
        clearButton.setMargin(new Insets(0, 0, 0, 0));
    }

    private void addListeners() {
        // Forms a cascade. Exchange changes notify the commodity and contract-date widgets, and
        // commodity changes notify the contract-date widget.
        exchangeWidget.addPropertyChangeListener("EXCHANGE_SELECTION_CHANGE", commodityWidget);
        exchangeWidget.addPropertyChangeListener("EXCHANGE_SELECTION_CHANGE", contractDateWidget);
        commodityWidget.addPropertyChangeListener("COMMODITYCHANGED", contractDateWidget);
        searchModel.addPropertyChangeListener("exchangeUpdated", exchangeWidget);
        searchModel.addPropertyChangeListener("commodityUpdate", commodityWidget);
        searchModel.addPropertyChangeListener("contractDateUpdated", contractDateWidget);
    }

   /*
    * Inner classes
    */
    private class SearchAction extends BasicAction {
        /**
         * Starts disabled until EnableButtonListener finds the model ready to search.
         */
        SearchAction() {
            putValue(Action.NAME, bundle.getString("Search"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Values are in fixed order: exchange, commodity, contract date. A fresh empty array
            // as the old value never equals the new one, so the event is always fired.
            String[] arraySearch = new String[3];
            arraySearch[0] = getSelectedValue(exchangeWidget);
            arraySearch[1] = getSelectedValue(commodityWidget);
            arraySearch[2] = getSelectedValue(contractDateWidget);
            SelectorSearchPanel.this.firePropertyChange(SelectorSearchPanel.SEARCH_CONTENTS, new String[0], arraySearch);
        }

        /**
         * Assumes the editor item is a String. A null or blank value becomes the empty string, and
         * any other value is returned trimmed.
         */
        private String getSelectedValue(AbstractSearchWidget widget){
            String selectedValue = (String) widget.getFormEditorItem();
            if(selectedValue == null || selectedValue.trim().length() == 0)
                selectedValue = EMPTY_STRING;
            return selectedValue.trim();
        }
    }

    private class ClearAction extends BasicAction {
        ClearAction() {
            putValue(Action.NAME, bundle.getString("Clear"));
            setEnabled(false);
        }

        /**
         * Fires CLEAR_CONTENTS only on a change from enabled to disabled, so repeated disables
         * notify once.
         */
        public void setEnabled(boolean newValue) {
            boolean oldValue = isEnabled();
            super.setEnabled(newValue);
            if ((oldValue != newValue) && (newValue == false)) {
                SelectorSearchPanel.this.firePropertyChange(SelectorSearchPanel.CLEAR_CONTENTS, new String[0], SelectorTreeModel.EMPTY_STRING_ARRAY);
            }
        }

        public void actionPerformed(ActionEvent e) {
            // Clears the model rather than the widgets. The widgets and EnableButtonListener react
            // through their model listeners, and if isSearchEnable then reports false, Clear
            // disables itself.
            searchModel.setContractDate(EMPTY_STRING);
            searchModel.setCommodity(EMPTY_STRING);
            searchModel.setExchange(EMPTY_STRING);
        }
    }

    private class EnableButtonListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            // The check is case-insensitive, although the listener is only registered for these
            // three exact names.
            if ("exchangeUpdated".equalsIgnoreCase(propertyName) || "commodityUpdate".equalsIgnoreCase(propertyName) || "contractDateUpdated".equalsIgnoreCase(propertyName)) {
                boolean enable = searchModel.isSearchEnable();
                searchAction.setEnabled(enable);
                clearAction.setEnabled(enable);
            }
        }

    }
}
