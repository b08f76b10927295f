package com.peltalor.generalgui.ui.context;

import com.peltalor.api.Session;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.DelegatedComboBoxModel;
import com.peltalor.util.DisplayableObjectComboBoxModel;
import com.peltalor.util.PropertyChangeSupportEx;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

/**
 * A <code>TraderAccountGroupContext</code> holds the selected <code>TraderAccount</code>(s)
 * for a <code>TraderAccountGroup</code>.
 */
public class TraderAccountGroupContext extends PropertyChangeSupportEx {

    DelegatedComboBoxModel model;

    public static final String SELECTED_DEFAULT_TRADER_ACCOUNT = "SELECTED_DEFAULT_TRADER_ACCOUNT";
    public static final String SELECTED_TRADER_ACCOUNTS_CHANGED = "SELECTED_TRADER_ACCOUNTS_CHANGED";
    
    /**
     * Starts with all trader accounts of the session, with the session's
     * default trader account selected.
     */
    TraderAccountGroupContext() {
        SessionContext context = SessionContext.getSessionContext();
        Session session = context.getSession();
        model = new DelegatedComboBoxModel(session.getRefDataManager().getTraderAccounts());
        model.setSelectedItem(session.getRefDataManager().getDefaultTraderAccount());
    }


    /**
     * Calling this method will cause a <code>PropertyChangeEvent</code> to be
     * fired for property <code>SELECTED_TRADER_ACCOUNTS_CHANGED</code>
     * with an old value of <code>false</code> and a new value of
     * <code>true</code>.
     */
    public void setTraderAccounts(ListModel selectedAccountsListModel, TraderAccount groupDefaultAccount) {
        model.setModel(selectedAccountsListModel);
        setSelectedDefaultTraderAccount(groupDefaultAccount);
        final boolean oldValue = false;
        final boolean newValue = true;
        firePropertyChange(SELECTED_TRADER_ACCOUNTS_CHANGED, oldValue, newValue);
    }

    public void setTraderAccounts(ListModel selectedAccountsListModel) {
    	  model.setModel(selectedAccountsListModel);    	
    }
    /**
     * Sets the argument as the selected default 
     * <code>TraderAccount</code>.
     */
    public void setSelectedDefaultTraderAccount(TraderAccount groupDefaultAccount) {
        model.setSelectedItem(groupDefaultAccount);
    }


    /**
     * Calling this method will cause a <code>PropertyChangeEvent</code> to be
     * fired for property <code>SELECTED_DEFAULT_TRADER_ACCOUNT</code> with 
     * an old value of <code>null</code> and a new value corresponding to
     * the selected default account.
     */
    public void alterActiveScreens() {
        firePropertyChange(SELECTED_DEFAULT_TRADER_ACCOUNT, null, model.getSelectedItem());
    }


    /**
     * @param nameOfNullSelection A String which will be displayed
     * when this returned model's selected item is null.
     * @return A <code>ComboBoxModel</code> which renders all selected accounts
     */
    public ComboBoxModel getComboBoxModel(String nameOfNullSelection) {
        DisplayableObjectComboBoxModel comboBoxModel = new DisplayableObjectComboBoxModel(model, nameOfNullSelection);
        comboBoxModel.setSelectedItem(model.getSelectedItem());
        return comboBoxModel;
    }


    public TraderAccount getSelectedDefaultTraderAccount() {
        return (TraderAccount)model.getSelectedItem();
    }
    
	/**
	 *@param account The <code>TraderAccount</code> set as a default in a screen cannot just be a selected
	 * default <code>TraderAccount</code> i.e. the screen may not be part of the <code>TraderAccountGroup</code>
	 * that is being used. This method retrieves an account from the Selected Traderaccount List and returns a
	 * default account otherwise.
	 * @return <code>TraderAccount</code>
	 */
	public TraderAccount getContextAccount(TraderAccount account){
		ComboBoxModel selectedAccounts = getComboBoxModel(null);
		for(int i=0 ; i<selectedAccounts.getSize(); i++){
			TraderAccount tmpAccount =  (TraderAccount)selectedAccounts.getElementAt(i);
			if(tmpAccount.equals(account)){
				return account ;
			}
		}
		return this.getSelectedDefaultTraderAccount() ;
		}
}
