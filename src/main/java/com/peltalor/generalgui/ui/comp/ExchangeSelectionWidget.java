/*
 * Lets the user pick one exchange from the session's reference data, shown either as a read-only
 * text field with a button that opens a popup or as a combo box. Both views sit in a CardLayout
 * and are kept in step: setExchange and setExchangeList push to each entry of widgetList, and the
 * card shown follows the general settings' selection mode, rechecked when a "General" settings
 * property changes. Every list passes through ExchangeFilter, which hides synthetic exchanges
 * unless allowed and enabled by a session feature, and separates FX/IFX exchanges from the rest. A
 * selection made in either view updates the shared exchange field, notifies action listeners and
 * fires EXCHANGE_SELECTION_CHANGE; dispose detaches the widget from the settings listeners.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.util.Disposable;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

/**
 * This class implements a GUI component for exchange selection. The presentation is chosen via the
 * setGuiType(widgetGuiType) method.
 * 
 * Always make sure that the selected setGuiType() method is supported with isGuiTypeSupported(widgetGuiType). The
 * reason is because it would raise an Exception if it is not supported.
 */
public class ExchangeSelectionWidget extends AbstractWidget implements PropertyChangeListener, Disposable,
        WithAnyChoiceWidgetI {
    /**
     * Action command shared by the popup button, getActionCommand and every notifyActionListeners
     * call made on a user selection.
     */
    public static final String EXCHANGE_SELECTION_ACTION = "EXCHANGE_SELECTION_ACTION";

    /**
     * Fetched once when the class loads; the selection mode is read from it on each call, so mode
     * changes are seen without refetching.
     */
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    private static final Logger logger = Logger.getLogger(ExchangeSelectionWidget.class);
    /**
     * Filtered model read by both views and by the lookup by name; each replacement made by
     * setExchangeList gets exchangeFilter attached.
     */
    private MappedListModel exchangeList;
    /**
     * Current selection, shared by the outer class and both inner views, which assign it directly
     * when the user picks an entry.
     */
    private Exchange exchange;
    /**
     * Previous selection, kept only so setExchange can report old and new values in its change
     * event.
     */
    private Exchange oldExchange;
    private boolean LMESelected;

    /**
     * Created by the popup view's buildGui; used by getFocusComponent in selection mode 1 and
     * toggled by the popup view's setEnabled.
     */
    private JButton popupButton;
    /**
     * Field initializers run before the constructor body, so the combo already exists when the
     * pulldown view's buildGui adds it.
     */
    FormComboBox exchangeCombo = new FormComboBox();
    private String title;
    /**
     * Captured at construction; supplies the exchange reference data and the feature checks made
     * by ExchangeFilter.
     */
    private Session session = SessionContext.getSessionContext().getSession();
    /**
     * Holds the two views in the order popup, then pulldown; the broadcast methods walk it, and
     * isEnabled reports from its first entry.
     */
    private List widgetList = new LinkedList();
    /**
     * One filter instance reads the flags below on every call, so the values the constructors set
     * before init apply to the first list.
     */
    private ExchangeFilter exchangeFilter = new ExchangeFilter();
    private boolean disableSyntheticExchanges = false;
    private boolean enableFXExchangeOnly = false;

    static {
        // Fills the inherited supportedGuiList, so only POPUP and PULLDOWN pass isGuiTypeSupported
        // and setGuiType.
        supportedGuiList = Arrays.asList(new WidgetGuiType[] { WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN });
    }

    /**
     * Constructor for synthetic exchange selection
     * 
     * @param title -
     *            the title to use for popup
     * @param disableSyntheticExchanges -
     *            set to true to disable synthetic exchange selection
     * @throws Exception
     */
    public ExchangeSelectionWidget(String title, boolean disableSyntheticExchanges) throws Exception {
        this(title, disableSyntheticExchanges, false);
    }

    /**
     * The flags are stored before init because init filters the list and builds the views, and
     * both consult the filter.
     */
    public ExchangeSelectionWidget(String title, boolean disableSyntheticExchanges, boolean isLME) throws Exception {
        this.disableSyntheticExchanges = disableSyntheticExchanges;
        LMESelected = isLME;
        init(title);
    }

    /**
     * Synthetic exchanges are always hidden here; with enableFXExchangeOnly true only FX/IFX
     * exchanges pass, with false only non-FX ones do.
     */
    public ExchangeSelectionWidget(boolean enableFXExchangeOnly, String title) throws Exception {
        disableSyntheticExchanges = true; // always set to true for FX.
        LMESelected = false;
        this.enableFXExchangeOnly = enableFXExchangeOnly;
        init(title);
    }

    /**
     * Order matters: the list must exist before buildGui, whose pulldown view copies it into the
     * combo, and the cards must be added before updateWidgetType shows one by name.
     */
    private void init(String title) {
        // Wraps the session's exchanges in a model that can carry a filter.
        exchangeList = new MappedListModel(session.getRefDataManager().getExchanges());
        exchangeList.setFilter(exchangeFilter);
        this.title = title;
        buildGui();
        updateWidgetType();
        // listen for GUI settings changes
        GUISettings.getSettings().addPropertyChangeListener(this);
    }

    /**
     * Synthetic exchanges stay allowed, subject to the feature checks in ExchangeFilter, and the
     * LME flag is false.
     */
    public ExchangeSelectionWidget(String title) throws Exception {
        this(title, false);
    }

    /**
     * Selects the exchange in the exchange list with the requested index.
     * 
     * @param index
     *            - the index of the exchange to select.
     */
    public void setSelectedIndex(int index) {
        // Only the upper bound is checked: with three entries, index 3 or above does nothing,
        // while 0 to 2 goes through setExchange and fires a change event.
        if (exchangeList != null && exchangeList.getSize() > index) {
            setExchange((Exchange) exchangeList.getElementAt(index));
        }
    }

    /**
     * Each card is named by its WidgetGuiType string, which is how setGuiType later finds it.
     */
    private void buildGui() {
        setLayout(new CardLayout());

        AbstractExchangeComponent exchangeComponent;

        exchangeComponent = new ExchangePopupComponent();
        widgetList.add(exchangeComponent);
        add(exchangeComponent, WidgetGuiType.POPUP.toString());

        exchangeComponent = new ExchangePulldownComponent();
        widgetList.add(exchangeComponent);
        add(exchangeComponent, WidgetGuiType.PULLDOWN.toString());

        setOpaque(false);
    }

    /**
     * Retrieves the selected exchange object.
     * 
     * @return - the selected exchange or null if none.
     */
    public Exchange getExchange() {
        return exchange;
    }

    /**
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#getFocusComponent()
     */
    @Override
    public Component getFocusComponent() {
        // Selection mode 1 gives focus to the popup button; every other mode gives it to the
        // combo.
        if (generalSettings.getSelectionMode() == 1) {
            return popupButton;
        } else {
            return exchangeCombo;
        }
    }

    /**
     * Sets the requested exchange to selected.
     * 
     * @param exchange
     *            - the exchange to set.
     */
    public void setExchange(Exchange exchange) {
        // Records the previous value, pushes the new one to both views, then fires the change
        // event; a view may blank its display when the filter rejects the exchange, but this field
        // still holds it.
        oldExchange = this.exchange;
        this.exchange = exchange;
        Iterator iter = widgetList.iterator();
        while (iter.hasNext()) {
            ((AbstractExchangeComponent) iter.next()).setExchange(exchange);
        }
        firePropertyChangeValue("EXCHANGE_SELECTION_CHANGE", oldExchange, exchange);
    }

    /**
     * Sets the requested exchange to selected.
     * 
     * @param exchange
     *            - the exchange to set.
     */
    public void setExchange(String exchange) {
        // Looks up by short display name; with no match this passes null, which clears both views.
        Exchange tmpExchange = getExchangeForSelection(exchange);

        setExchange(tmpExchange);
    }

    /**
     * Sets the exchanges in the list of exchanges.
     * 
     * @param exchangeList
     *            - the list of exchanges.
     */
    public void setExchangeList(ListModel exchangeList) {
        // A null list is ignored and the current list stays in place.
        if (exchangeList == null)
            return;
        // A plain ListModel is wrapped so that the filter can be attached.
        if (!(exchangeList instanceof MappedListModel)) {
            this.exchangeList = new MappedListModel(exchangeList);
        } else {
            this.exchangeList = (MappedListModel) exchangeList;
        }
        this.exchangeList.setFilter(exchangeFilter);

        // Each view is rebuilt with the current selection, so it stays selected after the swap
        // where the filter accepts it.
        Iterator iter = widgetList.iterator();
        while (iter.hasNext()) {
            ((AbstractExchangeComponent) iter.next()).setExchangeList(this.exchangeList, exchange);
        }
    }

    /**
     * Retrieves the exchange object matching the exchange selection string.
     * 
     * @param exchangeSelection -
     *            the selection from the combo box (short display name)
     * @return Exchange - the exchange matching the exchange selection or null if none.
     */
    private Exchange getExchangeForSelection(String exchangeSelection) {
        // Linear search returning the first entry whose short display name equals the text; null
        // text, no list or no match give null.
        if (exchangeSelection == null || exchangeList == null) {
            return null;
        }
        for (int i = 0; i < exchangeList.getSize(); i++) {
            Exchange ex = (Exchange) exchangeList.getElementAt(i);
            if (ex.getShortDisplayName().equals(exchangeSelection)) {
                return ex;
            }
        }
        return null;
    }

    /**
     * This method is called when a monitored GUI setting is changed.
     * 
     * @param evt -
     *            the property change event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the "General" settings property triggers a re-check of the presentation.
        if ("General".equals(evt.getPropertyName()) == true) {
            updateWidgetType();
        }
    }

    private void updateWidgetType() {
        // Mode 2 shows the pulldown card and mode 1 the popup card; any other value leaves the
        // current card as it is. A failure is logged rather than thrown, so construction still
        // completes.
        int mode = generalSettings.getSelectionMode();
        try {
            if (mode == 2) {
                setGuiType(WidgetGuiType.PULLDOWN);
            } else if (mode == 1) {
                setGuiType(WidgetGuiType.POPUP);
            }
        } catch (Exception ex) {
            logger.error("Unsupported GUI type selected: ", ex);
        }
    }

    /**
     * @return - the action command for this component.
     */
    @Override
    public String getActionCommand() {
        return EXCHANGE_SELECTION_ACTION;
    }

    /**
     * @return - the title used by the component.
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * @see com.peltalor.generalgui.ui.comp.WidgetI#setGuiType(WidgetGuiType)
     */
    @Override
    public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
        // Types outside supportedGuiList throw; otherwise the card named by the type's string is
        // brought to front.
        if (isGuiTypeSupported(widgetGuiType) == false) {
            throw new Exception("GUI type not supported");
        }
        ((CardLayout) getLayout()).show(this, widgetGuiType.toString());
    }

    /**
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Forwards to both views instead of calling the superclass, so the outer panel's own
        // enabled flag is left alone.
        Iterator iter = widgetList.iterator();
        while (iter.hasNext()) {
            ((AbstractExchangeComponent) iter.next()).setEnabled(enabled);
        }
    }

    /**
     * @see com.peltalor.generalgui.ui.comp.WidgetI#setEditable(boolean)
     */
    @Override
    public void setEditable(boolean editable) {
        Iterator iter = widgetList.iterator();
        while (iter.hasNext()) {
            ((AbstractExchangeComponent) iter.next()).setEditable(editable);
        }
    }

    /**
     * @see com.peltalor.generalgui.ui.comp.WidgetI#setDesktop(com.peltalor.swingext.desktop.Desktop)
     */
    @Override
    public void setDesktop(Desktop desktop) {
    }

    /**
     * @see java.awt.Component#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        // The loop returns on its first pass, so the result is the popup view's state, that view
        // being added first; an empty list gives false.
        Iterator iter = widgetList.iterator();
        while (iter.hasNext()) {
            return ((AbstractExchangeComponent) iter.next()).isEnabled();
        }
        return false;
    }

    /**
     * @see com.peltalor.generalgui.ui.comp.WidgetI#isGuiTypeSupported(com.peltalor.generalgui.ui.comp.WidgetGuiType)
     */
    public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetGuiType) {
        // Static and synchronized, and reads only the static supported list, so it can be checked
        // before any widget exists.
        return supportedGuiList.contains(widgetGuiType);
    }

    /**
     * Cleans up resources used by the Exchange Selection Widget by removing property change listeners.
     */
    @Override
    public void dispose() {
        // Removes the listener added in init; without this the settings object keeps a reference
        // to the widget and keeps calling it.
        GUISettings.getSettings().removePropertyChangeListener(this);
    }

    /**
     * The base abstract class for different GUI implementations of the exchange selection widget.
     */
    private abstract class AbstractExchangeComponent extends JPanel {
        /**
         * Contract each view implements so the outer widget can broadcast list, selection, enabled
         * and editable changes to both alike.
         */
        public abstract void setExchangeList(ListModel exchangeList, Exchange exchange);

        protected abstract void setExchange(Exchange exchange);

        /**
         * @see javax.swing.JComponent#setEnabled(boolean)
         */
        @Override
        public abstract void setEnabled(boolean enabled);

        /**
         * @see javax.swing.JComponent#isEnabled()
         */
        @Override
        public abstract boolean isEnabled();

        /**
         * @see com.peltalor.generalgui.ui.comp.WidgetI#setEditable(boolean)
         */
        public abstract void setEditable(boolean editable);
    }

    /**
     * The implementation class of the exchange selection widget for popup windows.
     */
    private class ExchangePopupComponent extends AbstractExchangeComponent {

        private Desktop desktop;
        private ExchangePopup exchangePopup;
        private JTextField exchangeTextField;

        public ExchangePopupComponent() {
            super();

            // Builds the field and the button at once; the popup window itself is created only
            // when first opened.
            buildGui();
        }

        /**
         * @see javax.swing.JComponent#setEnabled(boolean)
         */
        @Override
        public void setEnabled(boolean enabled) {
            // The button is the outer class's field, so enabling here also affects what
            // getFocusComponent returns.
            exchangeTextField.setEnabled(enabled);
            popupButton.setEnabled(enabled);
        }

        /**
         * @see javax.swing.JComponent#isEnabled()
         */
        @Override
        public boolean isEnabled() {
            return exchangeTextField.isEnabled();
        }

        /**
         * @see com.peltalor.generalgui.ui.comp.WidgetI#setEditable(boolean)
         */
        @Override
        public void setEditable(boolean editable) {
            exchangeTextField.setEditable(editable);
        }

        @Override
        protected void setExchange(Exchange exchange) {
            // A null or filtered-out exchange clears the text and any button selection in an open
            // popup; the popup is null whenever it is not open.
            if (exchange == null || !exchangeFilter.accepts(exchange)) {
                exchangeTextField.setText("");
                if (exchangePopup != null) {
                    exchangePopup.clearButtonSelection();
                }
            } else {
                if (exchangePopup != null) {
                    exchangePopup.setExchange(exchange);
                }
                exchangeTextField.setText(exchange.getShortDisplayName());
            }
        }

        @Override
        public void setExchangeList(ListModel exchangeList, Exchange exchange) {
            if (exchangePopup != null) {
                exchangePopup.setExchangeList(exchangeList, exchange);
            }
        }

        /**
         * Builds the GUI component.
         */
        private void buildGui() {
            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

            // Moving the caret to 0 after each setText keeps the start of a long name visible, and
            // the tooltip always repeats the full current text.
            exchangeTextField = new JTextField(10) {
                @Override
                public void setText(String t) {
                    super.setText(t);
                    setCaretPosition(0);
                }

                @Override
                public String getToolTipText() {
                    return super.getText();
                }
            };
            exchangeTextField.setEditable(false);
            // Registration is needed because the tooltip comes from the override rather than
            // setToolTipText, which would register it by itself.
            ToolTipManager.sharedInstance().registerComponent(exchangeTextField);

            // Shows any exchange already held when the view is built.
            if (exchange != null) {
                exchangeTextField.setText(exchange.getShortDisplayName());
            }
            add(exchangeTextField, gbc);
            // Second column: the button stretches vertically only and takes no extra width.
            gbc.gridx++;
            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.weightx = 0.0;

            popupButton = new JButton("...");
            popupButton.setMargin(GuiUtils.getNoMargin());
            popupButton.setActionCommand(ExchangeSelectionWidget.EXCHANGE_SELECTION_ACTION);
            popupButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Passing null for both makes showPopup find the enclosing window and place
                    // the popup at this component's screen position.
                    showPopup(null, null);
                }
            });

            add(popupButton, gbc);

            setOpaque(false);
        }

        /**
         * Shows the exchange popup for selection of exchange.
         */
        private void showPopup(Window parent, Point location) {
            // The popup is created lazily and reused while open; the window listener clears the
            // field on close, so the next call builds a fresh one with the current list and
            // selection.
            if (exchangePopup == null) {
                if (parent == null) {
                    parent = SwingUtilities.getWindowAncestor(ExchangePopupComponent.this);
                }
                // Only a JDialog or JFrame ancestor is handled as the popup's owner.
                if (parent instanceof JDialog) {
                    exchangePopup = new ExchangePopup((JDialog) parent, exchange, exchangeList, new PopupActionListener());
                } else if (parent instanceof JFrame) {
                    exchangePopup = new ExchangePopup((JFrame) parent, exchange, exchangeList, new PopupActionListener());
                }
                exchangePopup.addWindowListener(new PopupWindowListener());
                // getLocationOnScreen needs the component to be showing, which holds when the
                // button is clicked.
                exchangePopup.setLocation((location == null) ? getLocationOnScreen() : location);
                exchangePopup.pack();
                exchangePopup.setTitle(title);
            }
            exchangePopup.setVisible(true);
        }

        /**
         * The action listener for action event from the exchange popup window.
         */
        private class PopupActionListener implements ActionListener {
            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The action command is taken as a short display name; a name not found leaves the
                // selection unchanged, though the popup still closes and listeners are still
                // notified.
                Exchange oldExchange = exchange;
                Exchange tmpExchange = getExchangeForSelection(ae.getActionCommand());

                if (tmpExchange != null) {
                    exchange = tmpExchange;
                    exchangeTextField.setText(exchange.toString());
                }

                // Disposing the window leads to windowClosed, which clears the field so a later
                // click builds a new popup.
                if (exchangePopup != null) {
                    exchangePopup.setVisible(false);
                    exchangePopup.dispose();
                }
                notifyActionListeners(EXCHANGE_SELECTION_ACTION);
                firePropertyChangeValue("EXCHANGE_SELECTION_CHANGE", oldExchange, exchange);
                // Calling the outer setExchange pushes the choice to the pulldown view as well, so
                // both cards show the same exchange.
                ExchangeSelectionWidget.this.setExchange(exchange);
            }
        }

        /**
         * The window listener for the exchange popup window closing.
         */
        private class PopupWindowListener extends WindowAdapter {
            /**
             * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
             */
            @Override
            public void windowClosed(WindowEvent we) {
                // The null check lets repeated close events pass without effect.
                if (exchangePopup != null) {
                    exchangePopup.removeWindowListener(this);
                    exchangePopup = null;
                }
            }
        }
    }

    /**
     * The implementation class of the Exchange selection widget using a pulldown list.
     */
    private class ExchangePulldownComponent extends AbstractExchangeComponent implements ActionListener {

        /**
         * Constructor to create the default ExchangePulldownComponent
         */
        public ExchangePulldownComponent() {
            super();

            buildGui();
        }

        @Override
        protected void setExchange(Exchange exchange) {
            // For null the combo is cleared; the next check then does nothing, because the filter
            // rejects null.
            if (exchange == null) {
                exchangeCombo.setSelectedItem(null);
            }
            // A non-null exchange the filter rejects leaves whatever the combo showed before.
            if (exchangeList != null && exchangeList.getSize() > 0 && exchangeFilter.accepts(exchange)) {
                exchangeCombo.setSelectedItem(exchange);
            }
        }

        @Override
        public void setExchangeList(ListModel exchangeList, Exchange exchange) {
            // A null list leaves the combo as it is; otherwise every element of the given list is
            // copied into the combo, in order.
            if (exchangeList == null)
                return;
            exchangeCombo.removeAllItems();
            for (int i = 0; i < exchangeList.getSize(); i++) {
                exchangeCombo.addItem(exchangeList.getElementAt(i));
            }
            exchangeCombo.addActionListener(this);

            // Clearing first means a rejected or null exchange ends with nothing selected rather
            // than the first item.
            exchangeCombo.setSelectedItem(null);
            if (exchangeList.getSize() > 0 && exchangeFilter.accepts(exchange)) {
                exchangeCombo.setSelectedItem(exchange);
            }
        }

        /**
         * @see javax.swing.JComponent#setEnabled(boolean)
         */
        @Override
        public void setEnabled(boolean enabled) {
            exchangeCombo.setEnabled(enabled);
        }

        /**
         * @see javax.swing.JComponent#isEnabled()
         */
        @Override
        public boolean isEnabled() {
            return exchangeCombo.isEnabled();
        }

        /**
         * @see com.peltalor.generalgui.ui.comp.WidgetI#setEditable(boolean)
         */
        @Override
        public void setEditable(boolean editable) {
            exchangeCombo.setEditable(editable);
        }

        /**
         * Creates the exchange pulldown GUI.
         */
        private void buildGui() {
            // Relies on init having filled exchangeList before buildGui, so the combo starts
            // populated.
            setLayout(new BorderLayout());
            add(exchangeCombo, BorderLayout.CENTER);
            setExchangeList(exchangeList, exchange);
            setOpaque(false);
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // only interested if an Exchange object is selected.
            if (!(exchangeCombo.getSelectedItem() instanceof Exchange)) {
                // A cleared or non-Exchange selection produces no tooltip, event or state change.
                return;
            }

            // The tooltip shows the full display name, while the combo lists the entries
            // themselves.
            Exchange tmpExchange = (Exchange) exchangeCombo.getSelectedItem();
            if (tmpExchange != null) {
                exchangeCombo.setToolTipText(tmpExchange.getFullDisplayName());
            }
            // Reference comparison: when the outer setExchange selects the same object in the
            // combo and this listener runs again, nothing repeats, which keeps the events from
            // looping.
            if (exchange != (Exchange) exchangeCombo.getSelectedItem()) {
                Exchange oldExchange = exchange;
                exchange = (Exchange) exchangeCombo.getSelectedItem();
                notifyActionListeners(EXCHANGE_SELECTION_ACTION);
                firePropertyChangeValue("EXCHANGE_SELECTION_CHANGE", oldExchange, exchange);
                ExchangeSelectionWidget.this.setExchange(exchange);
            }
        }
    }

    @Override
    public void addChoice(Choice choice) {
        // The list with the any choice replaces the current one through setExchangeList, so both
        // views and the filter are updated together.
        setExchangeList(AnyChoiceUtil.addAnyChoiceExchange(exchangeList, choice));

        // select the just added any choice
        setSelectedIndex(0);
    }

    @Override
    public boolean isChoiceSelected() {
        // True only when the first view is enabled and an exchange is held; a held exchange the
        // filter hides still counts.
        Exchange ex = getExchange();

        if (isEnabled() && ex != null) {
            return true;
        }
        return false;
    }

    /**
     * Decides which exchanges either view may show; flags are read on every call, so the filter
     * follows the widget's current settings.
     */
    private class ExchangeFilter implements Filter {
        @Override
        public boolean accepts(Object obj) {

            // Null is always rejected. A synthetic exchange passes only when synthetic exchanges
            // are allowed and it is of type BEP with feature 22 supported, or of type PRISM with
            // feature 4 supported.
            boolean accepts = (obj != null);
            if (obj instanceof SyntheticExchange) {
                accepts = false;
                if (!disableSyntheticExchanges) {
                    SyntheticExchange synExchange = (SyntheticExchange) obj;
                    if (synExchange.getSyntheticExchangeType() == SyntheticExchange.SyntheticExchangeType.BEP
                            && session.isFeatureSupported(22)) {
                        accepts = true;
                    } else if (synExchange.getSyntheticExchangeType() == SyntheticExchange.SyntheticExchangeType.PRISM
                            && session.isFeatureSupported(4)) {
                        accepts = true;
                    }
                }
            }
            // when enableFXExchangeOnly is set only FX and IFX exchanges are accepted,
            // otherwise FX and IFX exchanges are rejected.
            if (obj instanceof Exchange) {
                // Combined with AND, so an earlier rejection stands: an FX exchange is rejected
                // when enableFXExchangeOnly is false, and a non-FX one when it is true.
                Exchange exchage = (Exchange) obj;
                boolean isFXExchange = isFXExchange(exchage);
                if (enableFXExchangeOnly) {
                    accepts = accepts && isFXExchange;
                } else {
                    accepts = accepts && !isFXExchange;
                }
            }
            return accepts;
        }

        /**
         * @param exchage
         *            - the exchange to check.
         * @return true if the exchange behaves as FX or IFX.
         */
        private boolean isFXExchange(Exchange exchage) {
            // True when the behaviour is IFX or FX; every other behaviour, including null, gives
            // false.
            boolean isFXExchange = false;
            Exchange.ExchangeBehaviour exchnageBehaviour = exchage.getExchangeBehaviour();
            if (exchnageBehaviour == Exchange.ExchangeBehaviour.IFX
                    || exchnageBehaviour == Exchange.ExchangeBehaviour.FX) {
                isFXExchange = true;
            }
            return isFXExchange;
        }
    }
}
