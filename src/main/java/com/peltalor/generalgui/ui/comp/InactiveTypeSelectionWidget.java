/*
 * Shows a card-layout panel holding two interchangeable editors for an InactiveType: a read-only
 * text field with a "..." button that opens a TypePopup dialog, and a combo box. The visible card
 * follows the general settings' selection mode, where 1 means popup and 2 means pulldown. The mode
 * is read at construction and again on every "General" property change from GUISettings, so
 * dispose must be called to unregister that listener. Calls such as setInactiveType, setEnabled
 * and setEditable go to both cards through widgetList, so the hidden card stays in step with the
 * visible one. A choice in either card passes the type to the OrderHandler and sends
 * INACTIVE_TYPE_SELECTION_ACTION through notifyActionListeners.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.InactiveType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Widget to display various UI components for selecting an
 * InactiveType .
 * The actual component is selected based upon the
 * {@link com.peltalor.generalgui.ui.settings.GUIGeneralSettings#getSelectionMode() selection mode}
 * set in the System Settings GUI.
 * <p>If the specified GUI type ({@link WidgetGuiType},
 * {@link #isGuiTypeSupported(WidgetGuiType)}) is not supported, then
 * an exception is thrown.
 * <p>Supported GUI Types:
 * <ul>
 *   <li>{@link WidgetGuiType#POPUP}</li>
 *   <li>{@link WidgetGuiType#PULLDOWN}</li>
 * </ul>
 *
 **/
public class InactiveTypeSelectionWidget extends AbstractWidget implements PropertyChangeListener {
    /** Action command for component action selection. */
    public static final String INACTIVE_TYPE_SELECTION_ACTION = "INACTIVE_TYPE_SELECTION_ACTION";

    /** Action command for InactiveType change. */
    public static final String INACTIVE_TYPE_SELECTION_CHANGE = "INACTIVE_TYPE_SELECTION_CHANGE";

    /**
     * Receives each chosen type: the pulldown card passes it on every setType call, the popup card
     * only when the user picks from the dialog.
     */
    private OrderHandler orderHandler;
    /**
     * Keeps the constructor's string; setInactiveType does not change it, so showPopup always uses
     * this value as the dialog's initial selection.
     */
    private String type;
    /**
     * Assigned inside InactiveTypePopupComponent.buildGui, so it stays null until the outer
     * buildGui has created the popup card.
     */
    private JButton popupButton;  // only used when popup type

    /**
     * Created in a field initializer, so it already exists when the constructor runs buildGui and
     * the pulldown card adds it to its layout.
     */
    FormComboBox optionsCombo = new FormComboBox() {}; // only used when pulldown type

    /**
     * Filled by buildGui with the popup card first and the pulldown card second; isEnabled depends
     * on that order.
     */
    private List widgetList = new LinkedList();
    private String title;

    private static final Logger logger = Logger.getLogger(InactiveTypeSelectionWidget.class);

    /** ID string to use for popup selection active type. */
    public static final String EXTRA_ORDER_FIELDS_SELECTION_ACTION = "EXTRA_ORDER_FIELDS_SELECTION_ACTION";

    // Supported GUI types, see isGuiTypeSupported and setGuiType
    static {
        // Fixed-size list checked by isGuiTypeSupported, so setGuiType throws for any type other
        // than these two.
        supportedGuiList = Arrays.asList(new WidgetGuiType[] {
            WidgetGuiType.POPUP,
            WidgetGuiType.PULLDOWN
        });
    }

    /**
     * Fetched once; getFocusComponent and updateWidgetType read the selection mode from this
     * object on every call.
     */
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

    /** Creates a new InactiveTypeSelectionWidget with the specified
     * type and title.
     *
     * @param orderHandler the OrderHandler.
     * @param type the initially shown inactive type.
     * @param title if applicable, set the title of the pop-up component.
     */
    public InactiveTypeSelectionWidget(OrderHandler orderHandler,
            String type,
            String title) {
        this.orderHandler = orderHandler;
        this.type = type;
        this.title = title;

        // Must run before updateWidgetType, because setGuiType casts getLayout() to CardLayout and
        // shows a card by a name that buildGui registers.
        buildGui();
        updateWidgetType();

        // Also reaches the pulldown card's setType, which calls orderHandler.setInactiveType, so
        // building the widget passes the initial type to the handler.
        setInactiveType(type);

        // Registered last; dispose removes it, and without that call the settings object keeps a
        // reference to this widget.
        GUISettings.getSettings().addPropertyChangeListener(this);
    }

    /**
     * Refers to {@link #INACTIVE_TYPE_SELECTION_ACTION}.
     */
    public String getActionCommand() {
        return InactiveTypeSelectionWidget.INACTIVE_TYPE_SELECTION_ACTION;
    }

    /** Returns the title of the component.
     * @see #InactiveTypeSelectionWidget
     */
    public String getTitle() {
        return title;
    }

    /** Determines whether the specified gui type is supported.
     * @see #supportedGuiList
     */
    public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetGuiType) {
        return supportedGuiList.contains(widgetGuiType);
    }

    /** Sets the InactiveType shown by the component(s).
     */
    public void setInactiveType(String type) {
        Iterator iter = widgetList.iterator();
        while(iter.hasNext()) {
            // Any string other than REMOTE_INACTIVE.toString() maps to LOCAL_INACTIVE; for example
            // "" or a misspelt value gives the local type.
            InactiveType inactiveType = type.equals(InactiveType.REMOTE_INACTIVE.toString()) ?
                    InactiveType.REMOTE_INACTIVE :
                    InactiveType.LOCAL_INACTIVE;
            ((AbstractInactiveTypeComponent)iter.next()).setType(inactiveType);
        }
    }

    /** Only used by popup component.
     * Makes the popup visible or not.
     *
     * @param visible whether visible or not.
     */
    public void setPopupVisible(boolean visible) {
        Iterator iter = widgetList.iterator();
        while(iter.hasNext()) {
            Object obj = iter.next();
            // Only hides; passing true does nothing, because the dialog opens only through the
            // popup button.
            if (obj instanceof InactiveTypePopupComponent && !visible) {
                ((InactiveTypePopupComponent)obj).hidePopup();
            }
        }
    }

    /**
     * Determines which sub-component widget to view. Supports
     * display of a popup or a pulldown component.
     * @param widgetGuiType the GUI type display form.
     */
    public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
        // The checked Exception is caught and logged by updateWidgetType.
        if (!isGuiTypeSupported(widgetGuiType)) {
            throw new Exception("GUI type not supported");
        }
        CardLayout cl = (CardLayout) getLayout();
        // Card names are the WidgetGuiType toString values used as constraints in buildGui.
        cl.show(this, widgetGuiType.toString());
    }

    /** Enable or disable the component(s).
     */
    public void setEnabled(boolean enabled) {
        Iterator iter = widgetList.iterator();
        while(iter.hasNext()) {
            ((AbstractInactiveTypeComponent)iter.next()).setEnabled(enabled);
        }
    }

    /** Make the component(s) editable or not.
     */
    public void setEditable(boolean editable) {
        Iterator iter = widgetList.iterator();
        while(iter.hasNext()) {
            ((AbstractInactiveTypeComponent)iter.next()).setEditable(editable);
        }
    }

    /** Returns which component to focus for this widget.
     * @return the component that should receive focus, or null
     * if there is no sensible one.
     * @see #requestFocus
     */
    public Component getFocusComponent() {
        // Mode 1 is the popup mode in updateWidgetType; any other value, including ones that leave
        // the card unchanged there, yields the combo box.
        if (generalSettings.getSelectionMode() == 1) {
            return popupButton;
        }
        return optionsCombo;
    }

    public void setDesktop(Desktop desktop) {
        // ignore
    }

    public boolean isEnabled() {
        Iterator iter = widgetList.iterator();
        while(iter.hasNext()) {
            // Returns on the first pass, so the result is the popup card's state because that card
            // is first in widgetList; false only for an empty list.
            return ((AbstractInactiveTypeComponent)iter.next()).isEnabled();
        }
        return false;
    }

    private void buildGui() {
        // CardLayout shows the first card added, the popup card, until setGuiType selects another.
        setLayout(new CardLayout());

        AbstractInactiveTypeComponent fieldPopupComponent = new InactiveTypePopupComponent();
        widgetList.add(fieldPopupComponent);
        add(fieldPopupComponent, WidgetGuiType.POPUP.toString());

        AbstractInactiveTypeComponent fieldPullDownComponent = new InactiveTypePulldownComponent();
        List types = new ArrayList();
        types.add(InactiveType.LOCAL_INACTIVE);
        types.add(InactiveType.REMOTE_INACTIVE);
        // Only the pulldown card gets its types here; the popup card builds its own list each time
        // showPopup opens a dialog.
        fieldPullDownComponent.setTypes(types);
        widgetList.add(fieldPullDownComponent);
        add(fieldPullDownComponent, WidgetGuiType.PULLDOWN.toString());

        setOpaque(false);
    }

    private void updateWidgetType() {
        int mode = generalSettings.getSelectionMode();
        try {
            // A mode other than 1 or 2 leaves the current card showing, which right after
            // construction is the popup card.
            if (mode == 2) {
                setGuiType(WidgetGuiType.PULLDOWN);
            }
            else if (mode == 1) {
                setGuiType(WidgetGuiType.POPUP);
            }
        } catch (Exception ex) {
            logger.error("Unsupported GUI type selected: ", ex);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored, so only changes to the general settings can switch
        // cards.
        if ("General".equals(evt.getPropertyName())) {
            updateWidgetType();
        }
    }

    public void dispose() {
        GUISettings.getSettings().removePropertyChangeListener(this);
    }

    /**
     * Shared contract that lets the outer class loop over widgetList without knowing which card
     * each element is.
     */
    private abstract class AbstractInactiveTypeComponent extends JPanel {
        protected abstract void setType(InactiveType type);
        protected abstract void setTypes(List<InactiveType> types);
        public abstract void setEnabled(boolean enabled);
        public abstract boolean isEnabled();
        public abstract void setEditable(boolean editable);
    }

    /** Embedded component for selection via popup.
     * @see TypePopup
     * It displays a field and a button which brings up a popup.
     */
    private class InactiveTypePopupComponent extends AbstractInactiveTypeComponent {
        private TypePopup popup;
        private JTextField inactiveTypeTextField;

        public InactiveTypePopupComponent() {
            buildGui();
        }

        public void setEnabled(boolean enabled) {
            inactiveTypeTextField.setEnabled(enabled);
            // Writes the outer widget's button field, which this card's buildGui created.
            popupButton.setEnabled(enabled);
        }

        public boolean isEnabled() {
            return inactiveTypeTextField.isEnabled();
        }

        public void setEditable(boolean editable) {
            inactiveTypeTextField.setEditable(editable);
        }

        /**
         * Any type other than LOCAL_INACTIVE is displayed as "Remote Inactive".
         */
        protected void setType(InactiveType type) {
            if (type.equals(InactiveType.LOCAL_INACTIVE)) {
                inactiveTypeTextField.setText("Local Inactive");
            }
            else {
                inactiveTypeTextField.setText("Remote Inactive");
            }
        }

        protected void setTypes(List<InactiveType> types) {
            popup.setTypes(types);
        }

        /**
         * Clearing the reference lets the next button press build a fresh dialog, because
         * showPopup only creates one when popup is null.
         */
        public void hidePopup() {
            if (popup != null) {
                popup.setVisible(false);
                popup.dispose();
                popup = null;
            }
        }

        private void buildGui() {
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0);

            inactiveTypeTextField = new JTextField();
            inactiveTypeTextField.setEditable(false);
            // Shows the raw constructor string at first; the constructor's setInactiveType call
            // then replaces it with a display label.
            inactiveTypeTextField.setText(type);
            add(inactiveTypeTextField, gbc);

            // Second column with weightx 0, so the text field takes all extra width; vertical fill
            // makes the button as tall as the field.
            gbc.gridx++;
            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.weightx = 0;
            popupButton = new JButton("...");
            popupButton.setMargin(GuiUtils.getNoMargin());
            popupButton.setActionCommand(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
            popupButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    showPopup();
                }
            });
            add(popupButton, gbc);

            setOpaque(false);
        }

        private void showPopup() {
            // Stops a second dialog from opening while one is already showing.
            if (popup == null) {
                String initialSelection = type != null ? type : "";

                Window parentFrame = SwingUtilities.getWindowAncestor(this);
                List types = new ArrayList();
                types.add(InactiveType.LOCAL_INACTIVE);
                types.add(InactiveType.REMOTE_INACTIVE);
                popup = new TypePopup((JFrame)parentFrame, types, new PopupActionListener(), initialSelection);
                popup.addWindowListener(new PopupWindowListener());
                // Places the dialog at this card's top-left corner on screen; the card is showing
                // at this point because its button was just pressed.
                popup.setLocation(getLocationOnScreen());
                popup.pack();

                // Uses the constructor's title, which may be null.
                popup.setTitle(title);

                popup.setVisible(true);
            }
        }

        private class PopupActionListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                String typeString = ae.getActionCommand();
                // Only a command equal to LOCAL_INACTIVE.toString() gives the local type; any
                // other command gives REMOTE_INACTIVE.
                InactiveType type = typeString.equals(InactiveType.LOCAL_INACTIVE.toString()) ?
                        InactiveType.LOCAL_INACTIVE
                        : InactiveType.REMOTE_INACTIVE;
                if (type != null) {
                    // Updates only this card's text field; the pulldown card is not changed by a
                    // popup choice.
                    setType(type);

                    orderHandler.setInactiveType(type);
                }
                // Listeners are notified before the dialog is closed below.
                notifyActionListeners(INACTIVE_TYPE_SELECTION_ACTION);
                // Disposing and clearing the reference makes the next button press build a new
                // dialog.
                if (popup != null) {
                    popup.setVisible(false);
                    popup.dispose();
                    popup = null;
                }
            }
        }

        private class PopupWindowListener extends WindowAdapter {
            // Popup closed without a selection
            public void windowClosing(WindowEvent we) {
                if (popup != null) {
                    // Detaches this listener and clears the reference so showPopup can build a
                    // fresh dialog next time.
                    popup.removeWindowListener(this);
                    popup.setVisible(false);
                    popup.dispose();
                    popup = null;
                }
            }
        }
    }

    /** Embedded component for selection via pull-down.
     */
    private class InactiveTypePulldownComponent extends AbstractInactiveTypeComponent implements ActionListener {
        public InactiveTypePulldownComponent() {
            buildGui();
        }

        protected void setType(InactiveType type) {
            // Selecting and passing the type to the handler together means the outer
            // setInactiveType also updates the OrderHandler.
            optionsCombo.setSelectedItem(type);
            orderHandler.setInactiveType(type);
        }

        protected void setTypes(List<InactiveType> types) {
            Iterator it = types.iterator();
            while (it.hasNext()) {
                // Appends without clearing, so the items keep the list's order, LOCAL then REMOTE
                // as buildGui passes them.
                optionsCombo.addItem(it.next());
            }
        }

        public void setEnabled(boolean enabled) {
            optionsCombo.setEnabled(enabled);
        }

        public boolean isEnabled() {
            return optionsCombo.isEnabled();
        }

        public void setEditable(boolean editable) {
            optionsCombo.setEditable(editable);
        }

        private void buildGui() {
            setLayout(new BorderLayout());

            add(optionsCombo, BorderLayout.CENTER);

            optionsCombo.addActionListener(this);

            setOpaque(false);
        }

        public void actionPerformed(ActionEvent ae) {
            // Reads the type from the shared combo box and passes it to setType, which updates the
            // OrderHandler before listeners are notified.
            InactiveType type = (InactiveType)optionsCombo.getSelectedItem();

            setType(type);

            notifyActionListeners(INACTIVE_TYPE_SELECTION_ACTION);
        }
    }
}
