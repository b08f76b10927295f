package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSpecification;

import java.util.ResourceBundle;

/**
 * Encapsulates all the setting for the profit lock.
 *
 */
public class ProfitPanel extends AbstractOPPPanel {

    public final static String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");


    private ProtectionSpecification spec;

    public ProfitPanel(ProtectionSpecification in){
        super(in,
                bundle.getString("ProfitName"),
                bundle.getString("ProfitCBName"));
        this.spec = in;
        //set the spinners values
        theSpinner.setMinimumValue(1);
        theSpinner.setValue(spec.getProfitLockIn());
        theCheckBox.setSelected(spec.isProfitLockEnabled());
        theSpinner.setEnabled(spec.isProfitLockEnabled());

    }

    /** Method called by AbstractOPPPanel when this panel's checkbox changes 
     * to keep the spec's values updated.
     * @param newState the new state of the checkbox
     */
    public void checkBoxStateChanged(boolean newState){
        spec.setProfitLockEnabled(newState);
    }

    /** This is called by the AbstractOPPPanel when there is a change to the spinner.
     * @param newValue the new value the spinner has been changed to.
     */
    public void spinnerChanged(int newValue){
        if (spec.isProfitLockEnabled()){ // only set the spec, if the box is checked.
            spec.setProfitLockIn(newValue);
        }
    }



}
