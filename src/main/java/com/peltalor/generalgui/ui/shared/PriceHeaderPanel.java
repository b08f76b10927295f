/*
 * Shows an implied-prices check box and an account selector in one row, and turns actions on
 * either into bound property changes for other components. A check-box action fires
 * IMPLIED_PRICES, and any other action fires ACCOUNT with the selected account; loading
 * preferences also fires IMPLIED_PRICES.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.PreferenceConfigurable;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A bean that contains comp widgets so that the common data then can be read when buy/sell methods are called.
 * It fires PropertyChangeEvents so that other components can act upon the events.
 * I.e gets repainted when implied prices are set.
 *
 */
public class PriceHeaderPanel extends JPanel implements ActionListener, PreferenceConfigurable {

    /**
     * These are property names for listeners, and ACCOUNT is also the resource key for the account
     * title text.
     */
    public static final String IMPLIED_PRICES = "impliedPrices";
    public static final String ACCOUNT = "AccountText";

    /**
     * This preferences key for the check-box state is kept apart from the property name, even
     * though the two strings match.
     */
    private static final String IMPLIED_PRICES_KEY = "impliedPrices";

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private JCheckBox impliedPrices;
    private AccountSelectionWidget accountSelectionWidget = null;


    public PriceHeaderPanel( boolean useImpliedPrices, OrderHandler orderHandler) {

	setName( "PriceHeaderPanel");
	setLayout( new FlowLayout( FlowLayout.LEFT));

	accountSelectionWidget = new AccountSelectionWidget( bundle.getString( ACCOUNT), orderHandler);
	JLabel accountLabel = new JLabel(accountSelectionWidget.getTitle());
	accountSelectionWidget.addActionListener( this);

	impliedPrices = new JCheckBox( bundle.getString( "ImpliedPrices"), useImpliedPrices);
	impliedPrices.setHorizontalTextPosition( SwingConstants.LEADING);
	impliedPrices.setForeground( accountLabel.getForeground());
	// The check box starts disabled, so the user cannot toggle it until something enables it; its
	// initial state comes from the constructor argument.
	impliedPrices.setEnabled( false);
	impliedPrices.addActionListener( this); 


	add( Box.createHorizontalStrut( 4));
	add( impliedPrices);
	add( Box.createHorizontalGlue());
	add( accountLabel);
	add( Box.createHorizontalStrut( 4));
	add( accountSelectionWidget);
	add( Box.createHorizontalStrut( 4));
    }

    public boolean getImpliedPrices() {
	return impliedPrices.isSelected();
    }

    /**
     * Setting the selection in code fires no ActionEvent, so no IMPLIED_PRICES property change is
     * sent from here.
     */
    public void setImpliedPrices( boolean useImpliedPrices) {
	impliedPrices.setSelected( useImpliedPrices);
    }

    public TraderAccount getDefaultAccount() {
	return accountSelectionWidget.getAccount();
    }

    public void setDefaultAccount( TraderAccount account) {
	accountSelectionWidget.setAccount( account);
    }

    /*
     * @see PreferenceConfigurable#saveState
     */
    public void saveState( Preferences node) {
	node.putBoolean( IMPLIED_PRICES_KEY, impliedPrices.isSelected());
    }

    /*
     * @see PreferenceConfigurable#loadState
     */
    public void loadState( Preferences node) {
	// Falls back to false when the node has no stored value.
	boolean implied = node.getBoolean( IMPLIED_PRICES_KEY, false);
	impliedPrices.setSelected( implied);
	// The old value is always the inverse of the new one, so the event is never dropped as
	// unchanged and listeners refresh after every load.
	firePropertyChange( IMPLIED_PRICES, !implied, implied);
    }

    /*
     * @see ActionListener#actionPerformed
     */
    public void actionPerformed( ActionEvent evt) {
	Object source = evt.getSource();
	if( source == impliedPrices) {
	    boolean isSelected = impliedPrices.isSelected();
	    // The check box has already toggled, so its previous state is the inverse of the current
	    // one.
	    firePropertyChange( IMPLIED_PRICES, !isSelected, isSelected);
	} else if( evt.getActionCommand().equals( evt.getActionCommand())) {
	    // A null old value makes the change always fire, even when the same account is picked
	    // again.
	    firePropertyChange( ACCOUNT, null, accountSelectionWidget.getAccount());
	}
    }


} // PriceHeaderPanel
