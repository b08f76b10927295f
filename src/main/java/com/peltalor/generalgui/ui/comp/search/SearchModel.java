/*
 * Holds three search criteria (exchange, commodity and contract date) and notifies listeners when
 * any of them changes. Each setter records the old value, stores the new one, then fires an event
 * under that criterion's constant name. The listener support object is created only when the first
 * listener is added, so changes made before any registration notify no one. isSearchEnable derives
 * its answer from the current values alone.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SearchModel implements PropertyChangeSource {
	
	/**
	 * Property names that listeners registered by name must match; use these constants rather than
	 * literal strings.
	 */
	public static final String EXCHANGE_UPDATED = "exchangeUpdated";
	public static final String COMMODITY_UPDATED = "commodityUpdate";
	public static final String CONTRACT_DATE_UPDATED = "contractDateUpdated";

    /**
     * Stays null until the first add call, which is why remove and fire check it before use.
     */
    private PropertyChangeSupport support;
    private String exchange;
    private String commodity;
    private String contractDate;
    
    public String getExchange() {
		return exchange;
	}
    
	public void setExchange(String exchange) {
		String oldExchange = this.exchange;
		this.exchange = exchange;
		// PropertyChangeSupport drops the event when old and new values are equal and non-null, so
		// setting the same string twice notifies only once.
		firePropertyChange(EXCHANGE_UPDATED, oldExchange, this.exchange);
	}
	
    public String getCommodity() {
		return commodity;
	}
	public void setCommodity(String commodity) {
		String oldCommodity = this.commodity;
		this.commodity = commodity;
		firePropertyChange(COMMODITY_UPDATED, oldCommodity, this.commodity); 
	}
	
	public String getContractDate() {
		return contractDate;
	}
	public void setContractDate(String contractDate) {
		String oldContractDate = this.contractDate;
		this.contractDate = contractDate;
		firePropertyChange(CONTRACT_DATE_UPDATED, oldContractDate, this.contractDate); 
	}
	
	// Search is enabled when at least one criterion is non-blank
	public boolean isSearchEnable(){
		// Blank means null or whitespace only after trim; e.g. exchange "  " and commodity "X"
		// give false, then true, so the result is true.
		String newValue = getExchange();
		boolean enable = newValue != null && newValue.trim().length() > 0;
		newValue = getCommodity();
		enable = enable || (newValue != null && newValue.trim().length() > 0);
		newValue = getContractDate();
		enable = enable || (newValue != null && newValue.trim().length() > 0);
		return enable ;
	}

     public void addPropertyChangeListener(PropertyChangeListener l) {
    	 if (support == null) {support = new PropertyChangeSupport(this);}
    	 support.addPropertyChangeListener(l);
     }

     public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    	 if (support == null) {support = new PropertyChangeSupport(this);}
    	 support.addPropertyChangeListener(name, l);
     }

     public void removePropertyChangeListener(PropertyChangeListener l) {
    	 if (support != null) {
    		 support.removePropertyChangeListener(l);
    	 }	
     }

     public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    	 if (support != null) {
    		 support.removePropertyChangeListener(name, l);
    	 }
     }

     /**
      * Does nothing until a listener has been added; being protected lets subclasses fire their
      * own named properties through the same support.
      */
     protected void firePropertyChange(String propertyName, Object oldObject, Object newObject) {
    	 if (support != null) {
    		 support.firePropertyChange(propertyName, oldObject, newObject);
    	 }
     }


}
