/*
 * Shows one extra order field either as a read-only text field with a "..." button that opens a
 * PairPopup dialog, or as a combo box of the field's possible values. A CardLayout switches
 * between these two cards according to the general settings' selection mode. Both cards share the
 * outer combo box, text field and button. Each selection path looks up the chosen Pair, replaces
 * field with the result of getFieldFor, copies the choice into the other card's control and
 * notifies action listeners with EXTRA_ORDER_FIELDS_SELECTION_ACTION. The widget registers with
 * GUISettings when built, re-checks the mode on each "General" property change, and is
 * unregistered by dispose.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.util.types.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExtraOrderFieldSelectionWidget extends AbstractWidget implements PropertyChangeListener
{
    /**
     * Replaced through getFieldFor on each selection, so getValue and later lookups reflect the
     * most recent choice.
     */
    private ExtraOrderField field;
    /**
     * Holds the popup card first and the pulldown card second, in the order buildGui adds them;
     * isEnabled depends on that order.
     */
    private java.util.List<AbstractExtraOrderFieldComponent> widgetList;
    private String title;

    private static final Logger logger = Logger.getLogger(ExtraOrderFieldSelectionWidget.class);
    
    public static final String EXTRA_ORDER_FIELDS_SELECTION_ACTION =  "EXTRA_ORDER_FIELDS_SELECTION_ACTION";
    
    /**
     * Created by the popup card's buildGui, so it is null until that runs.
     */
    private JButton popupButton; 
    /**
     * Shared by both cards: the pulldown card displays it, and the popup path sets its selection
     * to keep the cards in step.
     */
    private JComboBox optionsCombo;
    /**
     * Shared by both cards: the popup card displays it, and the pulldown handler writes the chosen
     * display name into it.
     */
    private final JTextField extraOrderFieldTextField;
    
    public ExtraOrderFieldSelectionWidget(ExtraOrderField field, String title) {
	super();
	this.field = field;
	this.title = title;
	widgetList = new LinkedList<AbstractExtraOrderFieldComponent>();
	// The combo box and text field must exist before buildGui, because the inner cards'
	// constructors add and configure them.
	optionsCombo = new JComboBox();
	extraOrderFieldTextField = new JTextField();
	buildGui();
	// Runs after buildGui so the cards that setGuiType shows by name are already in the
	// CardLayout.
	updateWidgetType();
	// Stays registered until dispose is called.
	GUISettings.getSettings().addPropertyChangeListener(this);
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#getFocusComponent()
     */
    @Override
    public Component getFocusComponent() {
	int mode = generalSettings.getSelectionMode();
	// 2 = pulldown (combo) selection, 1 = popup (dialog) selection
	if (mode == 2) {
	    return optionsCombo;
	} else if (mode == 1) {
	    return popupButton;
	}
	
	// Any mode other than 1 or 2 has no focus target.
	return null;
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#getActionCommand()
     */
    @Override
    public String getActionCommand() {
	return EXTRA_ORDER_FIELDS_SELECTION_ACTION;
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#getTitle()
     */
    @Override
    public String getTitle() {
	return title;
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#setGuiType(com.peltalor.generalgui.ui.comp.WidgetGuiType)
     */
    @Override
    public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
	// Card names are the enum's toString values used in buildGui, so only supported types map to
	// an existing card.
	if (! isGuiTypeSupported(widgetGuiType)) {
	    throw new Exception("GUI type not supported");
	}
	
	((CardLayout) getLayout()).show(this, widgetGuiType.toString());
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
	// Applies to both cards so the hidden card already matches when the mode switches.
	for (AbstractExtraOrderFieldComponent widget : widgetList) {
    	        widget.setEnabled(enabled);
	}
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#setEditable(boolean)
     */
    @Override
    public void setEditable(boolean editable) {
	for (AbstractExtraOrderFieldComponent widget : widgetList) {
                widget.setEditable(editable);
	}

    }

    public void setDesktop(Desktop desktop) {
	// no op
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.AbstractWidget#isEnabled()
     */
    public boolean isEnabled() {
	// Returns on the first iteration, giving the popup card's state (its text field); with an
	// empty list it returns false.
	for (AbstractExtraOrderFieldComponent widget : widgetList) {
	    return widget.isEnabled();
	}
	return false;
    }

    /**
     * Linear search on the display name (first element); the first match wins, and null means no
     * possible value has that name.
     */
    private Pair<String, String> getPairForSelection(String displayName) {
	for (Pair<String, String> possibility : field.getPossibleValues()) {
	    if (possibility.getFirst().equals(displayName)) {
		return possibility;
	    }
	}
	return null;
    }

    private void buildGui() {
	// Each card is added under its WidgetGuiType string so setGuiType can show it by name.
	setLayout(new CardLayout());

	AbstractExtraOrderFieldComponent fieldPopupComponent = new ExtraOrderFieldPopupComponent();	
	widgetList.add(fieldPopupComponent);
	add(fieldPopupComponent, WidgetGuiType.POPUP.toString());
	
	AbstractExtraOrderFieldComponent fieldPullDownComponent = new ExtraOrderFieldPulldownComponent();	
	widgetList.add(fieldPullDownComponent);
	add(fieldPullDownComponent, WidgetGuiType.PULLDOWN.toString());
	
	setOpaque(false);
    }
    
    private void updateWidgetType() {
	int mode = generalSettings.getSelectionMode();

	try
	    {
		// Mode 2 shows the combo card and mode 1 the popup card; any other value leaves the
		// current card showing.
		if (mode == 2) {
		    setGuiType(WidgetGuiType.PULLDOWN);
		} else if (mode == 1) {
		    setGuiType(WidgetGuiType.POPUP);
		}
	    } catch (Exception ex) {
		// setGuiType throws only for unsupported types; the failure is logged and the visible card
		// is unchanged.
		logger.error("Unsupported GUI type selected: ", ex);
	    }	
    }
    
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    
    static {
	// Lists both card types so isGuiTypeSupported accepts POPUP and PULLDOWN.
	supportedGuiList = Arrays.asList(WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN);
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
	// Only "General" changes are handled, since the selection mode is read from the general
	// settings.
	if ("General".equals(evt.getPropertyName())) {
	    updateWidgetType();
	}
    }

    public void dispose() {
	// Without this call GUISettings keeps a reference to this widget and keeps calling
	// propertyChange.
	GUISettings.getSettings().removePropertyChangeListener(this);
    }

    public String getValue() {
	// Reads from the current field, which selections replace, so it reports the last chosen value.
	return field.getValue();
    }

    private abstract class AbstractExtraOrderFieldComponent extends JPanel {
	public abstract void setOptions(java.util.List<Pair<String, String>> valuesList, String initialValue);
	protected abstract void setPair(Pair<String, String> secondPair);

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	public abstract void setEnabled(boolean enabled);
	public abstract boolean isEnabled();
	public abstract void setEditable(boolean editable);
    }
    /**
     * Checks supportedGuiList, which the static initializer above fills.
     */
    public synchronized static boolean isGuiTypeSupported (WidgetGuiType widgetGuiType) {
	return supportedGuiList.contains(widgetGuiType);
    }
    private class ExtraOrderFieldPopupComponent extends AbstractExtraOrderFieldComponent
    {
        private PairPopup extraOrderFieldPopup;
        
        public ExtraOrderFieldPopupComponent() {
    	super();
    	buildGui();
        }


        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setEnabled(boolean)
        */
        @Override
        public void setEnabled(boolean enabled) {
    	        // Enables or disables the text field and the button together.
    	        extraOrderFieldTextField.setEnabled(enabled);
    	        
    	        popupButton.setEnabled(enabled);
        }


        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#isEnabled()
        */
        public boolean isEnabled() {
    	        return extraOrderFieldTextField.isEnabled();
        }
        
        
        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setEditable(boolean)
        */
        public void setEditable(boolean editable) {
    	        // Only the text field is affected; the button keeps its state.
    	        extraOrderFieldTextField.setEditable(editable);
        }


        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setOptions(java.util.List, java.lang.String)
        */
        @Override
        public void setOptions(java.util.List<Pair<String, String>> pairList, String value) {
    	    extraOrderFieldPopup.setPairList(pairList, value);
        }


        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setPair(com.peltalor.util.types.Pair)
        */
        @Override
        protected void setPair(Pair<String, String> pair) {
    	    // Shows the display name (first), not the stored value.
    	    extraOrderFieldTextField.setText(pair.getFirst());
        }


        private void buildGui() {
    	setLayout(new GridBagLayout());
    	// Column 0: the text field takes all extra width (weightx 1, horizontal fill).
    	GridBagConstraints gbc = new  GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
    					       GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0);
    
    	// Read-only, because values are chosen through the popup; it starts with the field's
    	// display value.
    	extraOrderFieldTextField.setEditable(false);
    
    	extraOrderFieldTextField.setText(field.getDisplayValue());

    	      add(extraOrderFieldTextField, gbc);
    
    	      // Reuses gbc for column 1, which gets no extra width and fills vertically so the
    	      // button matches the text field's height.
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
    	      
    	      popupButton.setFocusable(true);
    	      popupButton.setBorderPainted(true);
    	      popupButton.setFocusPainted(true);
    	      popupButton.setRolloverEnabled(true);
    	      
    	      // Ties rollover to focus so keyboard focus on the button looks like mouse hover.
    	      popupButton.addFocusListener(new FocusListener() {
    
    		              public void focusGained(FocusEvent e) {
    	    		              popupButton.getModel().setRollover(true);
    		              }
    
    		              public void focusLost(FocusEvent e) {
    	    		              popupButton.getModel().setRollover(false);
    		              }
    	    
    	      });
    
    	      add(popupButton, gbc);
    	      
    	      setOpaque(false);
        }
    
        private void showPopup() {
    	
    	// Opens a dialog only when none is open; both close paths reset the reference to null, so
    	// the next click builds a fresh dialog.
    	if (extraOrderFieldPopup == null) {
    	              String initialSelection;
    	              // Falls back to the field's default when no value has been set.
    	              initialSelection = field.getValue() == null ? field.getDefault() : field.getValue();
    	              
    	              Window parentFrame = SwingUtilities.getWindowAncestor(this);
    	              extraOrderFieldPopup = new PairPopup(parentFrame, field.getPossibleValues(),
    		                                        new PopupActionListener(), initialSelection);
    	              extraOrderFieldPopup.addWindowListener(new PopupWindowListener());
    	              // Places the dialog's top-left corner at this component's position on
    	              // screen.
    	              extraOrderFieldPopup.setLocation(getLocationOnScreen());
    	              extraOrderFieldPopup.pack();
    	              extraOrderFieldPopup.setTitle(title);
    	              extraOrderFieldPopup.setVisible(true);
    			        
    	}
        }
        
        private class PopupActionListener implements ActionListener
        {
    	/* (non-Javadoc)
    	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    	 */
    	public void actionPerformed(ActionEvent ae) {
        	        // The popup's action command carries the chosen display name, which is mapped
        	        // back to its Pair.
        	        Pair<String, String> pair = getPairForSelection(ae.getActionCommand());
        
        	        // For a known name: show it, switch field to the matching value, and select
        	        // the same Pair in the combo so the pulldown card agrees.
        	        if (pair != null) { 
        		        extraOrderFieldTextField.setText(pair.getFirst());
        		        field = field.getFieldFor(pair.getSecond());
        		        
        		        optionsCombo.setSelectedItem(pair);
        	        }
        	
        	        // Listeners are notified even when no Pair matched the name.
        	        notifyActionListeners(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
        	
        	
        	        // Closes and drops the dialog so showPopup creates a new one on the next
        	        // click.
        	        if (extraOrderFieldPopup != null) {
        		        extraOrderFieldPopup.setVisible(false);
        		        extraOrderFieldPopup.dispose();
        		        extraOrderFieldPopup = null;
        	        }
    	}
        }

        private class PopupWindowListener extends WindowAdapter
        {
    	/* (non-Javadoc)
    	 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
    	 */
    	public void windowClosing(WindowEvent we) {    
        	        // Removes itself before disposing the dialog, then clears the reference so the
        	        // button can open a new dialog.
        	        if (extraOrderFieldPopup != null) {
        		        extraOrderFieldPopup.removeWindowListener(this);
        		        extraOrderFieldPopup.setVisible(false);
        		        extraOrderFieldPopup.dispose();
        		        extraOrderFieldPopup = null;
        		        
        	        }
    	}
        }
    }

    private class ExtraOrderFieldPulldownComponent extends AbstractExtraOrderFieldComponent implements ActionListener
    {
        
        public ExtraOrderFieldPulldownComponent() {
    	super();
    	buildGui();
        }

        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setOptions(java.util.List, java.lang.String)
        */
        public void setOptions(java.util.List<Pair<String, String>> pairList, String initialSelection) {
    	        // A null or empty list returns early and leaves the current items and selection
    	        // unchanged.
    	        if (pairList == null || pairList.size() == 0) {
    		        // add no options
    		        return;
    	        }
    
    	        optionsCombo.removeAllItems();
    	        for (Pair<String, String> pair : pairList) {
    		        optionsCombo.addItem(pair);
    	        }
    
    	        // Matches initialSelection against the stored value (second), unlike the other
    	        // lookups, which match the display name; for pairs (A,a) and (B,b), "b" selects
    	        // (B,b).
    	        Pair selectiedPair = null;
    	        for (Pair pair : pairList) {
    		        if (pair.getSecond().equals(initialSelection)) {
    		                selectiedPair = pair;
    		                break;
    		        }
    	        }
    
    	        if (selectiedPair != null) {	
    		        optionsCombo.setSelectedItem(selectiedPair);
    	        } else {
    		        // No match, including a null initialSelection, clears the selection.
    		        optionsCombo.setSelectedIndex(-1);
    	        }
        }

        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setPair(com.peltalor.util.types.Pair)
        */
        @Override
        protected void setPair(Pair<String, String> pair) {
    	// Selects the Pair in the shared combo, which the popup path also writes to.
    	optionsCombo.setSelectedItem(pair);
        }

        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setEnabled(boolean)
        */
        @Override
        public void setEnabled(boolean enabled) {
    	        optionsCombo.setEnabled(enabled);
        }
        
        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#isEnabled()
        */
        @Override
        public boolean isEnabled() {
    	        return optionsCombo.isEnabled();
        }

        /* (non-Javadoc)
        * @see com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget.AbstractExtraOrderFieldComponent#setEditable(boolean)
        */
        @Override
        public void setEditable(boolean editable) {
    	        optionsCombo.setEditable(editable);	
        }

        private void buildGui() {
    	        setLayout(new BorderLayout());
    	        add(optionsCombo, BorderLayout.CENTER);
    	        // Fills the combo before adding the listener, so the initial selection does not
    	        // reach actionPerformed, replace field or notify listeners.
    	        setOptions(field.getPossibleValues(), field.getValue());
    	        optionsCombo.addActionListener(this);
    
    	        setOpaque(false);
        }

        /* (non-Javadoc)
        * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
        */
        public void actionPerformed(ActionEvent ae) {
    	        // Matches the selection to the possible values by display name; each match
    	        // reassigns field, so with duplicate names the last one wins, and the shared text
    	        // field is updated for the popup card.
    	        Pair pair  = (Pair) optionsCombo.getSelectedItem();
    	        for (Pair<String, String> p : field.getPossibleValues()) {
    		        if (p.getFirst().equals(pair.getFirst())) {
    		                field = field.getFieldFor(p.getSecond());
    		                extraOrderFieldTextField.setText(p.getFirst());
    		        }
    	        }
    	        // Runs for every combo action event, including selections set in code, such as the
    	        // one made by the popup listener.
    	        notifyActionListeners(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
        }
    }
}
