package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.Price;
import com.peltalor.util.AbstractListTableModel;

import java.util.ResourceBundle;

import javax.swing.ListModel;

/** 
 * Simple TableModel which is constructed by passing the filledOrders ListModel of 
 * an Order object to the detailed constructor. It displays each Fill in filledOrders
 * in a row in the table with columns: Lots and Price.
 */
public class FillsMiniTableModel extends AbstractListTableModel {
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle(
    		"com.peltalor.api.model.model_resources");
	private static final ResourceBundle resourceBundle = ResourceBundle
		.getBundle("com.peltalor.api.api_resources");
    
    /** Column index for the lots  (BuySell plus Lots) field */
    public static final int LOTS = 0;
    /** Column index for the price field */
    public static final int PRICE = 1;

    public static final String[] COL_NAMES = {"Lots", "Price"};
    
    public static final Class[] COL_CLASSES = {String.class, Price.class};
                
    /** Constructor taking the ListModel of Fills to display.
     * @param filledOrders The ListModel containing the Fills */
    public FillsMiniTableModel(ListModel filledOrders) {
        super(filledOrders);
    }
    
    
    /** 
     * This is called whenever the list is updated <br>We take the development 
     * decision to do nothing.  
     * @param source The new list which has just been added
     */
    protected void entryAdded(Object source){
    }
    
    /** 
     * This is called whenever the list is updated <br>We take the development 
     * decision to do nothing.
     * @param source The new list which has just been removed
     */
    protected void entryRemoved(Object source){        
    }            
    
    /** Convenience reporting method which returns the Fill for 
     * the given row of this table model.
     * @param row The row index 
     * @returns The relevant Fill
     */
    public Fill getFill(int row) {
        return (Fill)getModel().getElementAt(row);
    }           
    
    /** 
     * @return The number of columns
     * @see #COL_NAMES
     */                     
    public int getColumnCount() {
        return COL_NAMES.length;
    }
    
    /** Returns String representing header (e.g. Lots, Price...) */
    public String getColumnName(int columnIndex){
        return COL_NAMES[columnIndex];
    }
    
    /** Returns the Class representing this column */
    public Class getColumnClass(int columnIndex) {
        return COL_CLASSES[columnIndex];
    }
    
    /** @return false */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    
    /** Reports the value for the LOTS or PRICE column */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Fill item = getFill(rowIndex);
        
        if (item == null) {
            return null;
        }
        
        switch (columnIndex) {
            case LOTS :
                BuySell s = item.getBuySell();
                String buySell = "";
                
                if (s != null) {
                    buySell = item.getBuySell().equals(BuySell.BUY) ? resourceBundle.getString("buyShort")
                    	: resourceBundle.getString("sellShort");
                }
                
                return buySell + new Integer(item.getLots());
            case PRICE:
                return item.getPrice();
            default:
                return null;                
        }
    }                  
    
    
}
