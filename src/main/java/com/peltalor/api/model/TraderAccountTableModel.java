package com.peltalor.api.model;

import com.peltalor.api.TraderAccount;
import com.peltalor.util.AbstractListTableModel;

import java.util.ResourceBundle;

import javax.swing.ListModel;

/**
 * Table model representing a list of trader accounts.
 */
public class TraderAccountTableModel extends AbstractListTableModel {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
    private final static String TRADABLE_STRING = bundle.getString("Tradable");
    private final static String NOT_TRADABLE_STRING = bundle.getString("NotTradable");
    
    private static final String columnNames[] = { "Name", "BackOfficeID", "Tradable", "TradableBoolean" };
    public static final Class columnClasses[] = { String.class, String.class, String.class, Boolean.class };

    public TraderAccountTableModel() {
        super();
    }

    public TraderAccountTableModel(final ListModel model) {
        super(model);
    }

    public TraderAccount getTraderAccount(final int rowIndex) {
    	return (TraderAccount)getModel().getElementAt(rowIndex);

    }

    /**
     * Gets the column count.
     * @return the column count.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Gets the column name.
     * @param columnIndex the column index.
     * @return the column name.
     * @throws ArrayIndexOutOfBoundsException if <CODE>columnIndex</CODE> is out of bounds.
     */
    public String getColumnName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Gets the column class.
     * @param columnIndex the column index.
     * @return the column class.
     * @throws ArrayIndexOutOfBoundsException if <CODE>columnIndex</CODE> is out of bounds.
     */
    public Class getColumnClass(final int columnIndex) {
        return columnClasses[columnIndex];
    }

    /**
     * Gets the value at the <CODE>rowIndex</CODE> and <CODE>columnIndex</CODE>.
     * @param rowIndex the row index.
     * @param columnIndex the column index.
     * @return the value at the <CODE>rowIndex</CODE> and <CODE>columnIndex</CODE>.
     * @throws IllegalArgumentException if <CODE>columnIndex</CODE> is invalid.
     * @throws ArrayIndexOutOfBoundsException if <CODE>rowIndex</CODE> is out of bounds.
     * @throws ClassCastException if trader account is not a <CODE>TraderAccount</CODE>.
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final TraderAccount account = (TraderAccount)getModel().getElementAt(rowIndex);

        switch (columnIndex) {
	        case 0 : 
	            return account.getFullDisplayName();
	        case 1 : 
	            return account.getBackOfficeID();
	        case 2 : 
	            return account.isTradable() ? TRADABLE_STRING : NOT_TRADABLE_STRING;
	        case 3 : 
	            return account.isTradable() ? Boolean.TRUE : Boolean.FALSE;
	        default :
	            throw new IllegalArgumentException("Illegal column index: " + columnIndex);
        }

    }
}
