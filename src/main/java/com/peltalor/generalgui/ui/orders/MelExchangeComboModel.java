package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;

import javax.swing.DefaultComboBoxModel;

/**
 * Exchange combo box model just containing the Mel Exchange.
 */
class MelExchangeComboModel extends DefaultComboBoxModel {
    Exchange theExchange;
    /** Constructor initialises internal exchange object. */
    public MelExchangeComboModel(){
        Session session = 
            SessionContext.getSessionContext().getSession();
        theExchange = session.getMelManager();
        // need to add the element so that selected item is assigned.
        addElement(theExchange);
        session.getRefDataManager().getExchanges();
    }

    
}
