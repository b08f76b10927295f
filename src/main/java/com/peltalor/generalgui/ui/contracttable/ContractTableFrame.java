package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

/**
 * General abstract class for a contract (tradable) table frame.
 *
 */
public abstract class ContractTableFrame extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated, ComponentWhichCanHaveItsCommodityUpdated,
        PropertyChangeListener, Disposable, DockAreaOwner {
	/** The on off tabbed pane */
	protected TabbableComponent onOffTabbedPane;
	   
	private static final int MIN_EMBEDDED_WINDOW_HEIGHT = 100;
    private static final int MIN_EMBEDDED_WINDOW_WIDTH = 650;

    /**
     * The resource bundle.
     */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    /** put restriction on tradable type, null for no restriction */
    private Tradable.Type allowedContractType = null;

    /**
     * Constructor.
     */
    public ContractTableFrame() {
        createGUI();
    }
    
    /**
     * Constructor.
     */
    public ContractTableFrame(Tradable.Type contractType) {
        // createGUI runs inside this() before the restriction is assigned, so no type restriction
        // applies while the GUI is being built.
        this();
        allowedContractType = contractType;
    }
    
    /**
 	 * @param tradable
 	 * @return true if the tradable is shown on the current contract table panel inside this frame
 	 */
 	@Override
 	protected boolean isTradableShownOnScreen(Tradable tradable) {
 		ContractTablePanel p = getCurrentContractTablePanel();
 		// Reports false when no contract table panel is active.
 		return p != null && p.isTradableShownOnScreen(tradable);
 	}

    /**
     * Default implementation.
     * Shows the filter dialog of the current contract table panel.
     */
    public void showFilter() {
    	ContractTablePanel contractTablePanel = getCurrentContractTablePanel();
    	if (contractTablePanel != null) {
    		contractTablePanel.getFilter().showFilterDialog(this);
    	}
    }

    /**
     * Constructor.
     *
     * @param tradables The list of tradables to display.
     */
    public ContractTableFrame(ArrayList<Tradable> tradables) {
        // This constructor leaves the type restriction null, so every tradable is accepted.
        createGUI();
        addTradables(tradables);
    }

    /**
     * Create the GUI.
     *
     * @return boolean
     */
    protected abstract boolean createGUI();

    /**
     * Resize the window.
     * if necessary to within particular dimension parameters.
     * @return Dimension
     */
    public Dimension checkWindowSize() {

        // Stays null when the size already meets both minimums, so callers get null to mean no
        // resize is needed.
        Dimension newDim = null;
        // If the height is less than the minimum required.
        if ((int)getWindowSize().getHeight() < MIN_EMBEDDED_WINDOW_HEIGHT) {
            newDim = new
                     Dimension((int)getWindowSize().getWidth(),
                               MIN_EMBEDDED_WINDOW_HEIGHT);
        }
        // Check if the width is less than the minimum required.
        if ((int)getWindowSize().getWidth() < MIN_EMBEDDED_WINDOW_WIDTH) {
            if (newDim == null) {
                newDim = new Dimension(MIN_EMBEDDED_WINDOW_WIDTH,
                                       (int)getWindowSize().getHeight());
            }
            else {
                newDim.width = MIN_EMBEDDED_WINDOW_WIDTH;
            }
        }
        // Return the possibly adjusted window size.
        return newDim;
    }

    /**
     * Default implementation.
     *
     * @return the tradable selected in the order handler
     */
    public Tradable getSelectedTradable() {
        return getOrderHandler().getSelectedTradable();
    }

    /**
     * Override from JWTWindowPane. Perform any extra initialisation.
     * Subclasses can use this to do postRealisation stuff if extra processing is needed.
     */
    public void init() {
        //Do nothing by default.
    }

    /**
     * Get rid of the GUI.
     */
    public void closed() {
        super.closed();
        removeAll();
    }

    /**
     * Override from JWTWindowPane. Perform any extra processing.
     * Subclasses can use this to do extra processing after realisation.
     */
    public void postRealisation() {
          //Do nothing by default.
    }

    /**
     * Add tradables to the frame.
     *
     * @param listOfTradables The list of tradables to add.
     */
    public void addTradables(ArrayList<Tradable> listOfTradables) {
        if (listOfTradables != null && listOfTradables.isEmpty() == false) {
        	// Only the current tab receives tradables, and only if it accepts them; otherwise the
        	// call is silently dropped.
        	TabComponentHolder tab = onOffTabbedPane.getCurrentTab(); 
        	if (tab instanceof ComponentWhichCanHaveItsTradablesUpdated) {
        		ComponentWhichCanHaveItsTradablesUpdated hqPanel = (ComponentWhichCanHaveItsTradablesUpdated)tab;
        		ArrayList<Tradable> validatedTradables = new ArrayList<Tradable>(listOfTradables);
        		// check for contract type matched with Tabbed pane contract type allowed
        		if (allowedContractType != null) {
	                // Loops over the original list while removing from the copy, so removal cannot
	                // disturb the iteration. Null entries are kept, and each rejected tradable
	                // posts its own warning.
	                for (Tradable trb : listOfTradables) {
	                	if (trb != null && trb.getType() != allowedContractType) {
	                		validatedTradables.remove(trb);
	                		MessagePoster.userMessage(trb.getFullDisplayName() + "(" + getWindowName() + "): " + bundle.getString("NotStrategy"),
                                Message.MessageSeverity.WARN, this);
	                	}
	                }
        		}
        		// This can be an empty list if every tradable was rejected by type.
        		hqPanel.addTradables(validatedTradables);
        	}
        }
    }

    /**
     * Add a tradable.
     *
     * @param tradable The tradable.
     */
    public void addTradable(Tradable tradable) {
        ArrayList<Tradable> list = new ArrayList<Tradable>(1);
        list.add(tradable);
        addTradables(list);
    }

	@Override
	public void addTradable(Tradable tradable, int insertIndex) {
		// The insert index is ignored, and the tradable goes through the same type check as any
		// other.
		addTradable(tradable);
	}

    /**
     * Handle property changes.
     *
     * @param propertyChangeEvent PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Default method does nothing.
    }

    public void dispose() {
        // Do nothing by default.
    }

    /**
     * Get the contract table panel for the currently selected tab.
     * @return the contract table panel for the currently selected tab or null if none active.
     */
    private ContractTablePanel getCurrentContractTablePanel() {
    	if (onOffTabbedPane != null) {
    		TabComponentHolder tab = onOffTabbedPane.getCurrentTab(); 
            // Returns null when there is no tabbed pane, no current tab, or the tab does not hold
            // a contract table panel.
            if (tab != null && tab.getComponent() instanceof ContractTablePanel) {
                return (ContractTablePanel)tab.getComponent();
            }
        }
        return null;
    }

    /**
     * Override by subclasses.  
     * @param includeFloatingTradable whether a floating tradable is taken into account
     * 
     * @return  - basic implementation returns the trading context of the current contract table panel.
     * 
     */
    public Object getSelectedObject(boolean includeFloatingTradable) {
        // This returns the current panel's trading context, or null when no panel is active.
        return getTradingContext(null, includeFloatingTradable);
    }
    
    public void addCommodities(List<Commodity> commodities) {
    		for (int i=0; i<commodities.size();i++) {
    			Commodity commodity = commodities.get(i);
    			ListModel tradables = commodity.getTradables();
    			ArrayList<Tradable> tradableList = new ArrayList();
    			for (int j=0; j<tradables.getSize(); j++) {
    				Tradable tradable = (Tradable) tradables.getElementAt(j);
    				tradableList.add(tradable);    				
    			}    			
    			// Each commodity is added in a separate call, so type warnings are posted per
    			// commodity, and commodities with no tradables add nothing.
    			this.addTradables(tradableList);
    		}
    	}
	
	public Rectangle getDockArea(DockType type) {
		Rectangle r = getBounds();
		Point p = getLocationOnScreen();
		r.x = p.x;
		if (type==DockType.BOTTOM) {
			// The dock area is a 200-pixel strip along the bottom edge of the window in screen
			// coordinates; for example, y=100 and height=600 give a strip from y=500 with height
			// 200.
			r.y = r.height + p.y - 200;
			r.height = 200; 
		} else {
			// Any type other than BOTTOM gets the strip along the top edge.
			r.y = p.y;
			r.height = 200;
		}		
		return r;
	}
    
	@Override
	public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
		// The managed window is docked to this frame before the tabbed pane records it; the tab
		// name is ignored and null is passed on.
		mw.dock(this);
		onOffTabbedPane.dock(null, type, mw);
		revalidate();
		return true;		
	}

	@Override
	public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {
		// The tab name is ignored here as well, matching dock.
		onOffTabbedPane.undock(null, mw, removeInteraction);
		revalidate();
	}
	
	
	@Override
	public TradingContext getTradingContext(String tabName, boolean includeFloatingTradable) {
		ContractTablePanel p = getCurrentContractTablePanel();
		// The tab name is ignored; only the currently selected panel is consulted.
		return p != null ? p.getTradingContext(null, includeFloatingTradable) : null;
	}
	
	@Override
	public void setNumber(int number) {
		ContractTablePanel hqp = getCurrentContractTablePanel();
		if (hqp!=null) {
			hqp.setNumber(number);
		}
	}

}
