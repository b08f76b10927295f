/*
 * Shows a tradable's most recent prices as a three-column table of index, price and volume. Price
 * events reach priceChange, which filters them with relevantChange and passes them to the shared
 * creator to fill a list model bounded by capacity. Rows are not refreshed per event; a daemon
 * timer fires a full data-changed event once a second. setTradable moves the listener and timer
 * from the old tradable to the new one.
 */
package com.peltalor.api.model;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.util.LastPriceModelCreator;
import com.peltalor.util.DaemonThreadFactory;

import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

public class LastPriceTableModel
    extends PriceSetTableModel
{
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
    private DefaultListModel prices;
    ScheduledExecutorService timer = null;
    private int capacity = 20;
    
    public LastPriceTableModel(Tradable newTradable)
    {
      super(0, 30);
      tradable = newTradable;
      if (newTradable != null) {
        prices = LastPriceModelCreator.getInstance().createLastPricesModel(newTradable);
        newTradable.addPriceListener(this);
      }
      createTimer();
    }
    
    /**
     * The delegated constructor registers the listener and starts the timer before capacity is
     * set, so until the next line capacity is still 20.
     */
    public LastPriceTableModel(Tradable newTradable, int maxPrices)
    {
      this(newTradable);
      capacity = maxPrices;
    }
    
    /**
     * Appends the row number to the bundle text, so row 2 gives that text followed by "2".
     */
    protected String getPriceDescription(int row)
    {
      StringBuffer description = new StringBuffer(bundle.getString("LastPriceDescription"));
      description.append(row);
      return description.toString();
    }
    
    protected boolean relevantChange(PriceEvent priceEvent)
    {
      // Only events whose change mask has bit 0x20 set pass.
      return (priceEvent.getChanges() & 0x20) != 0L;
    }
    
    public int getRowCount()
    {
      if (prices == null) {
        return 0;
      }
      return prices.getSize();
    }
    
    public Object getValueAt(int row, int column)
    {
      Price rowPrice = null;
      switch (column)
      {
      case 0: 
        // Column 0 is the row index as text, e.g. row 3 gives "3".
        return "" + row;
      case 1: 
        return prices == null ? null : prices.getElementAt(row);
      case 2: 
        if (prices == null) {
          return null;
        }
        rowPrice = (Price)prices.getElementAt(row);
        if (rowPrice == null) {
          return null;
        }
        // Column 2 boxes the price's volume; an empty slot yields null rather than failing.
        return new Integer(rowPrice.getVolume());
      }
      throw new IllegalArgumentException("Illegal column index: " + column);
    }
    
    public void setTradable(Tradable newTradable)
    {
      setTradable(newTradable, capacity);
    }
    
    public void setTradable(Tradable newTradable, int maxPrices)
    {
      // Capacity is stored even when the tradable is unchanged, but the existing model is kept.
      capacity = maxPrices;
      if (newTradable != tradable)
      {
        if (tradable != null) {
          tradable.removePriceListener(this);
        }
        tradable = newTradable;
        // Cancelling before the null check means a null tradable leaves no timer running.
        cancelTimer();
        if (newTradable == null)
        {
          prices = null;
        }
        else
        {
          prices = LastPriceModelCreator.getInstance().createLastPricesModel(newTradable);
          createTimer();
          newTradable.addPriceListener(this);
        }
        fireTableDataChanged();
      }
    }
    
    private void cancelTimer()
    {
      if (timer != null)
      {
        timer.shutdownNow();
        timer = null;
      }
    }
    
    private void createTimer()
    {
      // Refreshes the table once a second on the event dispatch thread
      if (timer == null) {
        timer = DaemonThreadFactory.newTimer(new UpdateTable(), "Timer - LastPriceTableModel", 0L, 1000L);
      }
    }
    
    public void priceChange(PriceEvent priceEvent)
    {
      // The table is not notified here; the timer's next tick shows the new rows.
      if ((prices != null) && (relevantChange(priceEvent))) {
        LastPriceModelCreator.getInstance().populateLastTradedPrice(prices, priceEvent, capacity);
      }
    }
    
    private class UpdateTable
        implements Runnable
    {
      private UpdateTable()
      {
      }
      
      public void run()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            fireTableDataChanged();
          }
        });
      }
    }
}
