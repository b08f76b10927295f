/*
 * Keeps a choice among the speculative/hedge types NONE, HEDGE and SPECULATIVE, and shows it in
 * one of two interchangeable faces stacked in a CardLayout: a read-only text field with a "..."
 * button that opens a popup window, or a combo box. Both faces are kept in widgetList and every
 * setter fans out to each of them, so switching faces never loses the current value. The general
 * settings' selection mode picks the visible face, now and again whenever a "General" settings
 * change arrives. A choice made in either face writes the shared type string, fires a
 * SPECULATIVE_HEDGE_CHANGE property change and notifies action listeners; dispose should be called
 * to stop the settings listening.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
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

public class SpeculativeHedgeSelectionWidget
	extends AbstractWidget implements PropertyChangeListener
{

    public static final String SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION = "SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION";
    /**
     * Stored by the constructor; nothing else in this class reads it.
     */
    private OrderHandler orderHandler;
    /**
     * Current type as the string form of a SpeculativeHedgeType; each face's setType writes it
     * back through the outer instance.
     */
    private String type;
    /**
     * Holds exactly two faces, popup first and pulldown second, added in that order by buildGui;
     * isEnabled relies on that order.
     */
    private List widgetList = new LinkedList();
    private String title;
    private JButton popupButton;
    /**
     * Shared between the outer class and the pulldown face, so getFocusComponent can return it
     * directly.
     */
    FormComboBox optionsCombo = new FormComboBox()
    {
    	// Keeps the preferred width but pins the height to 20 pixels so the combo fits the row.
    	public Dimension getPreferredSize()
        {
            return new Dimension(super.getPreferredSize().width, 20);
        }
    };

    private static final Logger logger = Logger.getLogger(SpeculativeHedgeSelectionWidget.class);

    /** Action command for a button click to open the extra order fields popup. */
    public static final String EXTRA_ORDER_FIELDS_SELECTION_ACTION = "EXTRA_ORDER_FIELDS_SELECTION_ACTION";

    /** Configuration changes monitored by this class. Specifies whether the popup or pulldown is used. */
    private static final GUIGeneralSettings generalSettings;

    /**
     * Fills supportedGuiList, used by isGuiTypeSupported, with the only two faces this widget
     * builds.
     */
    static
    {
         supportedGuiList = Arrays.asList(new WidgetGuiType[] {WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN});
         generalSettings = GUISettings.getGeneralSettings();
    }

    public SpeculativeHedgeSelectionWidget(OrderHandler orderHandler, String type, String title)
    {
        this.orderHandler = orderHandler;
        this.type = type;
        this.title = title;

        // Faces must be built before the face is chosen and the type is applied, since both steps
        // walk widgetList; type must be non-null here because setSpeculativeHedgeType calls equals
        // on it.
        buildGui();
        updateWidgetType();
        setSpeculativeHedgeType(type);

        // Registered last, after the widget is fully built; removed again only by dispose.
        GUISettings.getSettings().addPropertyChangeListener(this);
    }

    public String getActionCommand()
    {
        return SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION;
    }

    public String getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Maps the string to a constant by comparing with each constant's toString, so "HEDGE" gives
     * HEDGE if that is its string form, and any unmatched text gives NONE. It is applied to both
     * faces, so the change event fires once per face.
     */
    public void setSpeculativeHedgeType(String type)
    {
        Iterator iter = widgetList.iterator();
        SpeculativeHedgeType shType = null;
        while (iter.hasNext())
        {
        	if (type.equals(SpeculativeHedgeType.HEDGE.toString()))
        	{
        		shType = SpeculativeHedgeType.HEDGE;
        	}
        	else if (type.equals(SpeculativeHedgeType.SPECULATIVE.toString()))
        	{
        		shType = SpeculativeHedgeType.SPECULATIVE;
        	}
        	else
        	{
        		shType = SpeculativeHedgeType.NONE;
        	}
            ((AbstractSpeculativeHedgeTypeComponent) iter.next()).setType(shType);
        }
    }

    /**
     * Only hiding is acted on: with visible false the popup face closes its window, and with true
     * nothing happens; the loop stops at the first popup face.
     */
    public void setPopupVisible(boolean visible)
    {
        Iterator iter = widgetList.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof SpeculativeHedgeTypePopupComponent)
            {
                if (!visible)
                {
                    ((SpeculativeHedgeTypePopupComponent) obj).hidePopup();
                    break;
                }
            }
        }
    }

    /**
     * Rejects types outside supportedGuiList, then flips the card whose name is the type's
     * toString, matching the names given in buildGui.
     */
    public void setGuiType(WidgetGuiType widgetGuiType) throws Exception
    {
        if (!isGuiTypeSupported(widgetGuiType))
        {
            throw new Exception("GUI type not supported");
        }
        CardLayout cardLayout = (CardLayout) getLayout();
        cardLayout.show(this, widgetGuiType.toString());
    }

    public void setEnabled(boolean enabled)
    {
        Iterator iter = widgetList.iterator();
        while (iter.hasNext())
        {
            ((AbstractSpeculativeHedgeTypeComponent) iter.next()).setEnabled(enabled);
        }
    }

    public void setEditable(boolean editable)
    {
        Iterator iter = widgetList.iterator();
        while (iter.hasNext())
        {
            ((AbstractSpeculativeHedgeTypeComponent) iter.next()).setEditable(editable);
        }
    }
    /**
     * Selection mode 1 gives the popup face's button; every other mode, including ones
     * updateWidgetType ignores, gives the combo box.
     */
    public Component getFocusComponent()
    {
        if(generalSettings.getSelectionMode() == 1)
        {
                return(popupButton);
        }
        else
        {
                return(optionsCombo);
        }
    }
    public void setDesktop(Desktop desktop)
    {
    }

    /**
     * Both faces get the same setEnabled calls, so reading the popup face alone reflects the whole
     * widget; with an empty list it returns false.
     */
    public boolean isEnabled()
    {
        // Just retrieve the enabled state from the first component in
        // the list.
        Iterator iter = widgetList.iterator();
        if (iter.hasNext())
        {
            return ((AbstractSpeculativeHedgeTypeComponent) iter.next()).isEnabled();
        }

        return false;
    }

    /* Private methods */

    private void buildGui()
    {
        // Card names are the WidgetGuiType strings so setGuiType can show a card by name; the
        // first card added, the popup face, is the one shown until another is chosen.
        setLayout(new CardLayout());
        AbstractSpeculativeHedgeTypeComponent fieldPopupComponent = new SpeculativeHedgeTypePopupComponent();
        widgetList.add(fieldPopupComponent);
        add(fieldPopupComponent, WidgetGuiType.POPUP.toString());
        // Only the pulldown gets its item list here; the popup face gets its list each time
        // showPopup builds a new popup.
        AbstractSpeculativeHedgeTypeComponent fieldPullDownComponent = new SpeculativeHedgeTypePulldownComponent();
        List types = new ArrayList();
        types.add(SpeculativeHedgeType.NONE);
        types.add(SpeculativeHedgeType.HEDGE);
        types.add(SpeculativeHedgeType.SPECULATIVE);
        fieldPullDownComponent.setTypes(types);
        widgetList.add(fieldPullDownComponent);
        add(fieldPullDownComponent, WidgetGuiType.PULLDOWN.toString());

        setOpaque(false);
    }

    /**
     * This method uses the selection mode setting from the GUI settings to determine whether the pulldown or
     * popup components should be shown.
     */
    private void updateWidgetType()
    {
        // Mode 2 shows the pulldown and mode 1 the popup; any other value leaves the card that is
        // showing unchanged.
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
            logger.error("Unsupported GUI type selected: ", ex); //$NON-NLS-1$
        }
    }
    /**
     * This listener deals with any changes to the GUI settings which will cause the GUI pulldown buttons to change
     * between pulldowns and popup buttons.
     * @param evt The property change event.
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Any change to the "General" group triggers a re-read of the selection mode, even if some
        // other general setting changed.
        if ("General".equals(evt.getPropertyName()))
        {
        	updateWidgetType();
        }
    }
    /**
     * Stops listening to changes of the GUI settings.
     */
    public void dispose()
    {
        GUISettings.getSettings().removePropertyChangeListener(this);
    }

    /**
     * Common contract for the two faces so the outer widget can treat them alike through
     * widgetList.
     */
    private abstract class AbstractSpeculativeHedgeTypeComponent
        extends JPanel
    {

        protected abstract void setType(SpeculativeHedgeType type);

        protected abstract void setTypes(List<SpeculativeHedgeType> types);

        public abstract void setEnabled(boolean enabled);

        public abstract boolean isEnabled();

        public abstract void setEditable(boolean editable);

    }

    /**
     * Static, so it reads supportedGuiList as filled by the static initializer.
     */
    public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetGuiType)
    {
        return supportedGuiList.contains(widgetGuiType);
    }

    /**
     * Face made of a read-only text field and a "..." button; the popup window exists only while
     * open and is null otherwise.
     */
    private class SpeculativeHedgeTypePopupComponent
        extends AbstractSpeculativeHedgeTypeComponent
    {

        private SpeculativeHedgeTypePopup popup;
        private JTextField speculativeHedgeTypeTextField;

        public SpeculativeHedgeTypePopupComponent()
        {
            super();
            buildGui();
        }

        public void setEnabled(boolean enabled)
        {
            speculativeHedgeTypeTextField.setEnabled(enabled);
            // popupButton is the outer field, assigned when this face is built.
            popupButton.setEnabled(enabled);
        }

        /**
         * Safe to call when no popup is open; after this, showPopup will build a fresh one.
         */
        public void hidePopup()
        {
            if (popup != null)
            {
                popup.setVisible(false);
                popup.dispose();
                popup = null;
            }
        }

        public boolean isEnabled()
        {
            return speculativeHedgeTypeTextField.isEnabled();
        }

        public void setEditable(boolean editable)
        {
            speculativeHedgeTypeTextField.setEditable(editable);
        }

        /**
         * Writes the shared type string, shows the constant's string form in the text field, then
         * fires a property change with "" as old value, so listeners see a change even if the type
         * is unchanged.
         */
        protected void setType(SpeculativeHedgeType type)
        {
            SpeculativeHedgeSelectionWidget.this.type = type.toString();
            speculativeHedgeTypeTextField.setText((type.equals(SpeculativeHedgeType.HEDGE))?SpeculativeHedgeType.HEDGE.toString():
            	(type.equals(SpeculativeHedgeType.SPECULATIVE))?SpeculativeHedgeType.SPECULATIVE.toString():SpeculativeHedgeType.NONE.toString());
            SpeculativeHedgeSelectionWidget.this.firePropertyChange("SPECULATIVE_HEDGE_CHANGE", "", type);
        }

        protected void setTypes(List<SpeculativeHedgeType> types)
        {
            popup.setTypes(types);
        }

        /**
         * Text field stretches horizontally with weight 1.0; the button sits to its right with no
         * horizontal weight, so only the field grows.
         */
        private void buildGui()
        {
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
            // text
            speculativeHedgeTypeTextField = new JTextField();
            speculativeHedgeTypeTextField.setEditable(false);
            // Shows the type string already stored by the outer constructor.
            speculativeHedgeTypeTextField.setText(type);
            add(speculativeHedgeTypeTextField, gbc);
            // button
            gbc.gridx++;
            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.weightx = 0.0;
            popupButton = new JButton("...");
            popupButton.setMargin(GuiUtils.getNoMargin());
            popupButton.setActionCommand(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
            popupButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    showPopup();
                }
            });
            add(popupButton, gbc);

            setOpaque(false);
        }

        /**
         * Does nothing while a popup is open, so repeated clicks never stack a second window.
         */
        private void showPopup()
        {
            if (popup == null)
            {
                // Preselects the current type, or "" if none is set yet.
                String initialSelection = (type != null) ? type : "";

                Window parentFrame = SwingUtilities.getWindowAncestor(this);
                List types = new ArrayList();
                types.add(SpeculativeHedgeType.NONE);
                types.add(SpeculativeHedgeType.HEDGE);
                types.add(SpeculativeHedgeType.SPECULATIVE);
                // The window ancestor must be a JFrame, or this cast throws.
                popup = new SpeculativeHedgeTypePopup((JFrame) parentFrame, 
                		types, new PopupActionListener(), initialSelection);
                popup.addWindowListener(new PopupWindowListener());
                // Placed at this face's top-left corner on screen, then packed to its preferred
                // size before it appears.
                popup.setLocation(getLocationOnScreen());
                popup.pack();
                popup.setTitle(title);
                popup.setVisible(true);
            }
        }

        /**
         * This class listens to the actions which are performed by the popup and updates the underlying data
         * model and the UI.
         * 
         * 
         */
        private class PopupActionListener
            implements ActionListener
        {
            public void actionPerformed(ActionEvent ae)
            {
                // The popup reports the choice as its action command; text that matches neither
                // HEDGE nor SPECULATIVE maps to NONE.
                String typeString = ae.getActionCommand();
                SpeculativeHedgeType type = (typeString.equals(SpeculativeHedgeType.HEDGE.toString()))?SpeculativeHedgeType.HEDGE:
                	(typeString.equals(SpeculativeHedgeType.SPECULATIVE.toString()))?SpeculativeHedgeType.SPECULATIVE:SpeculativeHedgeType.NONE;
                
                if (type != null)
                {
                    setType(type);
                }
                // Listeners are told of the selection after the type and text have been updated.
                notifyActionListeners(SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION);
                // When the selection changes the old popup is made
                // invisible.
                if (popup != null)
                {
                    // Each selection closes and drops the popup, so the next click builds a new
                    // one preselected with the new type.
                    popup.setVisible(false);
                    popup.dispose();
                    popup = null;
                }
            }
        }

        /**
         * Listens to the popup being closed.
         * 
         * 
         */
        private class PopupWindowListener
            extends WindowAdapter
        {
            /**
             * Removing itself first means this listener is not left attached to a disposed window;
             * the field is then cleared so showPopup can open a new popup.
             */
            public void windowClosing(WindowEvent we)
            {
                if (popup != null)
                {
                    popup.removeWindowListener(this);
                    popup.setVisible(false);
                    popup.dispose();
                    popup = null;
                }
            }
        }

    }

    /**
     * This widget is the pulldown component in the speculative hedge type selection widget.
     * 
     * 
     */
    private class SpeculativeHedgeTypePulldownComponent
            extends AbstractSpeculativeHedgeTypeComponent
            implements ActionListener
    {

        /**
         * Face showing the types in the shared optionsCombo.
         */
        public SpeculativeHedgeTypePulldownComponent()
        {
            super();
            buildGui();
        }

        protected void setType(SpeculativeHedgeType type)
        {
            SpeculativeHedgeSelectionWidget.this.type = type.toString();
            // setSelectedItem can fire the combo's action event, so actionPerformed below may run
            // and notify listeners again.
            optionsCombo.setSelectedItem(type);
            SpeculativeHedgeSelectionWidget.this.firePropertyChange("SPECULATIVE_HEDGE_CHANGE", "", type);
        }

        /**
         * Appends items in list order; called once by buildGui with NONE, HEDGE, SPECULATIVE, so
         * calling it again would add duplicates.
         */
        protected void setTypes(List<SpeculativeHedgeType> types)
        {
            Iterator iter = types.iterator();
            SpeculativeHedgeType type;
            while (iter.hasNext())
            {
                type = (SpeculativeHedgeType) iter.next();
                optionsCombo.addItem(type);
            }
        }

        public void setEnabled(boolean enabled)
        {
            optionsCombo.setEnabled(enabled);
        }

        public boolean isEnabled()
        {
            return optionsCombo.isEnabled();
        }

        public void setEditable(boolean editable)
        {
            optionsCombo.setEditable(editable);
        }

        private void buildGui()
        {
            setLayout(new BorderLayout());
            add(optionsCombo, BorderLayout.CENTER);
            // This face listens to the combo, so user selections reach setType through
            // actionPerformed.
            optionsCombo.addActionListener(this);

            setOpaque(false);
        }

        /**
         * Takes the selected constant straight from the combo, stores it and fires the change via
         * setType, then notifies action listeners.
         */
        public void actionPerformed(ActionEvent ae)
        {
            SpeculativeHedgeType type = (SpeculativeHedgeType) optionsCombo.getSelectedItem();
            setType(type);
            notifyActionListeners(SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION);
        }

    }

}
