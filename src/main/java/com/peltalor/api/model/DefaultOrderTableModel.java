/*
 * Presents orders as table rows and links each row entry to expiry notices on the Bus. getValueAt
 * maps each column index to a field of the row's order or its order info.
 * registerTableRowEntryListeners makes one listener per row entry and records it in this model's
 * list and in the static list shared by all models. It then subscribes that listener to
 * ExpiryDelegate notices, and the listener clears its entry when the notified value is the entry's
 * object. tableRowEntryRemoved and dispose undo the registration in all three places, which keeps
 * the lists and the Bus in step.
 */
package com.peltalor.api.model;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Utils;
import com.peltalor.util.compound.CompoundObject;
import com.peltalor.util.interconnect.Bus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

/**
 *	Default implementation for a table model for orders
 */
public class DefaultOrderTableModel extends AbstractTradingTableModel {
	/**
	 * Loaded once when the class is initialised; if the bundle cannot be found, getBundle throws
	 * MissingResourceException and the class fails to load.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");

    /**
     * Set only by the two-argument constructor; it stays null when the one-argument constructor is
     * used.
     */
    private OrderHandler orderHandler;

    /**
     * Created lazily on the first registration, so it is null until then; the removal and dispose
     * paths both check for that.
     */
    private List<TableRowEntryExpirationListener> modelListeners;

    //   static declarations and definitions
    public static final List<TableRowEntryExpirationListener> listeners = new ArrayList<TableRowEntryExpirationListener>();


    /**
     * Indices 0 to 22 and 28 to 31 match the positions of the same-named entries in COLUMN_INFOS.
     * Positions 23 to 27 have no constant here, so getValueAt reaches its default branch and
     * returns null for them.
     */
    public final static int ORDER_ID = 0;
	public final static int STATUS = 1;
	public final static int CHECKED = 2;
	public final static int EXCHANGE = 3;
	public final static int COMMODITY = 4;
	public final static int DATE = 5;
	public final static int BUY_SELL = 6;
	public final static int TYPE = 7;
	public final static int LOTS = 8;
	public final static int PRICE = 9;
	public final static int PRICE2 = 10;
	public final static int FILL_WORK = 11;
	public final static int FILLED = 12;
	public final static int NUM_FILLS = 13;
	public final static int AVG_PRICE = 14;
	public final static int CANCEL = 15;
	public final static int ACCOUNT = 16;
	public final static int USER_ID = 17;
	public final static int SEQUENCE = 18;
	public static final int GTD = 19;

	public static final int BACKEND_STATUS = 20;
	public static final int SHORT_ORDER_ID = 21;
	public static final int REFERENCE = 22;
	/**
	 * Jumps from 22 to 28 because positions 23 to 27 hold the five broker desk columns.
	 */
	public static final int PRIORITY = 28;
	public static final int TRIGGER_DATE = 29;
	public static final int TRIGGER_TIME = 30;

	public final static int EXCHANGE_ORDER_ID = 41;
	public final static int BIG_REFERENCE = 31;
	

	/**
	 *  Constructor
	 */
	public DefaultOrderTableModel(ListModel listModel, OrderHandler orderHandler) {
		// COLUMN_INFOS is a static field, so it is initialised before any constructor runs even
		// though it appears later in the source.
		super(listModel, COLUMN_INFOS, false);
        this.orderHandler = orderHandler;
	}

	/**
	 * The position of each entry is the index the column constants refer to, so reordering entries
	 * changes which value getValueAt returns for a column; each entry gives a column name and the
	 * class of its values.
	 */
	public final static ColumnInfo COLUMN_INFOS[] = {
		new ColumnInfo("OrderID", String.class, null, null),
		new ColumnInfo("Status", String.class, null, null),
		new ColumnInfo("Checked", Boolean.class, null, null),
		new ColumnInfo("Exchange", String.class, null, null),
		new ColumnInfo("Commodity", String.class, null, null),
		new ColumnInfo("Date", String.class, null, null),
		new ColumnInfo("BuySell", String.class, null, null),
		new ColumnInfo("Type", String.class, null, null),
		new ColumnInfo("Lots", Integer.class, null, null),
		new ColumnInfo("Price", Price.class, null, null),
		new ColumnInfo("Price2", Price.class, null, null),
		new ColumnInfo("FillWork", String.class, null, null),
		new ColumnInfo("Filled", Integer.class, null, null),
		new ColumnInfo("NumFills", Integer.class, null, null),
		new ColumnInfo("AvgPrice", Price.class, null, null),
		new ColumnInfo("Cancel", String.class, null, null),
		new ColumnInfo("Account", String.class, null, null),
		new ColumnInfo("UserID", String.class, null, null),
		new ColumnInfo("Sequence", String.class, null, null),		
		new ColumnInfo("GTD", Date.class, null, null),
		new ColumnInfo("BackendStatus", String.class, null, null),
		new ColumnInfo("ShortOrderID", String.class, null, null),
		new ColumnInfo("Reference", String.class, null, null),		
		new ColumnInfo("BrokerDeskFieldOne", String.class, null, null),
		new ColumnInfo("BrokerDeskFieldTwo", String.class, null, null),		
		new ColumnInfo("BrokerDeskFieldThree", String.class, null, null),		
		new ColumnInfo("BrokerDeskFieldFour", String.class, null, null),			
		new ColumnInfo("BrokerDeskFieldFive", String.class, null, null),	
		new ColumnInfo("Priority", String.class, null, null),
		new ColumnInfo("TriggerDate", Date.class, null, null),
		new ColumnInfo("TriggerTime", Date.class, null, null),
		new ColumnInfo("BigReference", String.class, null, null),
	};
	
	/**
	 * Constructor
	 */
	public DefaultOrderTableModel(ListModel listModel) {
		// Leaves orderHandler null.
		super(listModel, COLUMN_INFOS, false);
	}
	
	/**
	 *  Gets unique name for object
	 */
	public String getUniqueName(Object obj) {
		// String.valueOf gives the text "null" for a null object instead of throwing.
		return String.valueOf(obj);
	}
	
	/**
	 *  Gets order obj at row
	 */
	public Order getOrder(int row)
	{
		// Null passes through the cast unchanged, but a compound object that is not an Order
		// throws ClassCastException.
		return ((Order) getCompoundObject(row));
	}

    /**
     *  Called when a new entry is added to the table model
     */
    protected void entryAdded(Object entry) {}

	/**
	 * Called when a row entry for a newly added object has been created.
	 */
	protected void tableRowEntryAdded(TableRowEntry newEntry) {}

	/**
	 * Called when a row entry is removed from the model
	 */
	protected void tableRowEntryRemoved(TableRowEntry entryToBeRemoved) {
		// Nothing has been registered yet, so there is nothing to detach.
		if (modelListeners == null) {
			return;
		}
		// The explicit iterator lets it.remove() drop matches during the walk, where calling
		// modelListeners.remove would throw ConcurrentModificationException. Matching is by
		// identity of the row entry, so every listener registered for that entry is removed.
		for (Iterator<TableRowEntryExpirationListener> it = modelListeners.iterator(); it.hasNext();) {
			TableRowEntryExpirationListener listener = it.next();
			if (listener.newEntry == entryToBeRemoved) {
				it.remove();
				listeners.remove(listener);
				Bus.getTypedAccessor().removeListener(listener);
			}
		}
	}
	
	/**
	 *  Called when a new entry is released from the table model
	 */
	protected void entryRemoved(Object entry) {}
	
	/**
	 *  Gets value at cell
	 */
	public Object getValueAt(int row, int col)
	{
		Order order = getOrder(row);
		// A row without an order gives an empty cell in every column.
		if(order == null) {
			return null;
		}
		
		OrderInfo info = order.getOrderInfo();
		
		switch(col) {
			case ORDER_ID:
				return info.getPATSId();
				
			case STATUS:
				return info.getShortDescription();
				
			case CHECKED:
				return null;

			case EXCHANGE: {
				// An order without a tradable shows an empty string here, while the commodity and
				// date columns show null.
				if(order.getTradable() != null) {
					return order.getTradable().getExchange().getFullDisplayName();
				} else {
					return "";
				}
			}
			
		case COMMODITY: {
			Tradable tradable = order.getTradable();
			
			if (tradable != null) {
                // A tradable without a commodity gives null rather than an empty string.
                return tradable.hasCommodity() ? tradable.getCommodity().getShortDisplayName() : null;
            } else {
            	return null;
            }
            
		}
			
			case DATE: {
				return order.getTradable() != null ? order.getTradable().getShortDisplayName() : null;
			}
			
			case BUY_SELL:
				return order.getBuySell().toString();

			case TYPE:
				return order.getOrderType().getShortDisplayName();
				
			case LOTS:
				return Utils.internInt(info.getLots());

			case PRICE:
				return info.getPrice();
				
			case PRICE2:
				return info.getPrice2();
				
			case FILL_WORK:
				// Gives filled lots, then lots still working. For example, 10 lots with 3 filled
				// gives "3/7".
				return info.getFilledLots() + "/" + (info.getLots() - info.getFilledLots());
				
			case FILLED:
				return Utils.internInt(info.getFilledLots());
				
			case AVG_PRICE:
				return info.getAveragePrice(true);

			case CANCEL:
				return new Boolean(info.canCancel());
				
			case ACCOUNT:
				return info.getTraderAccount();

			case USER_ID:
				return info.getUser();

			case SEQUENCE:
				return new Long(info.getSequence());

			case GTD:
				return info.getGTD();

			case BACKEND_STATUS:
				return info.getBackendDescription();
				
			case SHORT_ORDER_ID:
				return info.getShortId();

			case REFERENCE:
				return info.getReference();
				
			case PRIORITY:
				 return info.getSyomsPriority();
				 
			case TRIGGER_DATE:
				return  info.getSyomsTriggerTime();   
				
			case TRIGGER_TIME:		
				return info.getSyomsTriggerTime();

			case BIG_REFERENCE:
				 return info.getBigReference();
			
		default:
			return null;
		}
	}

	/**
	 *  Drills down 
	 */
	protected int drillDown(int row) {
		// Returns 0 for every row.
		return 0;
	}
	
	/**
	 *  Establishes if the object is still valid
	 */
	protected boolean isObjectStillValid(CompoundObject obj) {
		// Returns true only when obj is Expirable and its status is PURGED; null or a
		// non-Expirable object gives false.
		return obj instanceof Expirable
				&& ((Expirable) obj).getExpiryStatus() == ExpiryStatus.PURGED;
	}

	/**
	 * Register the listeners that will be used to clear this row entry when the listened object is destroyed.
	 *
	 * @param newEntry the object you need to register the listeners on.
	 */
    protected void registerTableRowEntryListeners(TableRowEntry newEntry) {
        // Each call adds a new listener, so registering the same entry twice subscribes two
        // listeners; tableRowEntryRemoved later removes both.
        TableRowEntryExpirationListener listener = new TableRowEntryExpirationListener(newEntry);
        listeners.add(listener);
        if (modelListeners == null) {
            modelListeners = new ArrayList<TableRowEntryExpirationListener>();
        }
        modelListeners.add(listener);
        // The listener is subscribed only to notices keyed by ExpiryDelegate.class.
        Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);
	}

	/**
	 *  Override that clears all the listeners of this model prior to executing the cleanup in the super
	 */
	public void dispose() {
		if (modelListeners != null) {
			// The static list is shared by all models, so only this model's own listeners are
			// taken out of it.
			for (TableRowEntryExpirationListener listener :modelListeners) {
	            Bus.getTypedAccessor().removeListener(listener);
	            listeners.remove(listener);
			}
			// Cleared after the loop, because removing elements inside the for-each would throw
			// ConcurrentModificationException.
			modelListeners.clear();
		}
		super.dispose();
	}

    /**
     * Listener that actually clears a table row entry.
     */
    private static class TableRowEntryExpirationListener implements Bus.Listener {
        private final TableRowEntry newEntry;

        public TableRowEntryExpirationListener(TableRowEntry newEntry) {
            this.newEntry = newEntry;
        }

        public void grab(Object key, Object value) {
            // Compares by identity, so an equal but distinct object does not clear the entry.
            if (newEntry.getObject() == value) {
                newEntry.clear();
            }
        }
    }
}
