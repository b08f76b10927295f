/*
 * Abstract table of a fixed window of price levels from one tradable, with a description, the
 * price and its volume on each row. Row r reads the tradable's price at startIndex + r. Subclasses
 * supply the descriptions and can narrow which price events trigger a refresh. The model registers
 * itself as a price listener on its current tradable, moves that registration when the tradable
 * changes, and fires a full data change each time.
 */
package com.peltalor.api.model;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public abstract class PriceSetTableModel
  extends AbstractTableModel
  implements PriceListener
{
  public static final int DESCRIPTION_COLUMN = 0;
  protected static final int PRICE_COLUMN = 1;
  protected static final int VOLUME_COLUMN = 2;
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
  private static final String PRICE_HEADING = bundle.getString("PriceHeading");
  private static final String VOLUME_HEADING = bundle.getString("VolumeHeading");
  /**
   * startIndex is the first price index shown; count is the fixed number of rows.
   */
  protected int startIndex;
  protected int count;
  protected Tradable tradable;
  
  public PriceSetTableModel(int firstIndex, int rows)
  {
    this(null, firstIndex, rows);
  }
  
  public PriceSetTableModel(Tradable newTradable, int firstIndex, int rows)
  {
    startIndex = firstIndex;
    count = rows;
    // The field is still null at this point, so a non-null tradable gets this model registered as
    // its listener here.
    setTradable(newTradable);
  }
  
  public void setTradable(Tradable newTradable)
  {
    // Setting the same tradable again does nothing: no listener changes and no event.
    if (newTradable != tradable)
    {
      if (tradable != null) {
        tradable.removePriceListener(this);
      }
      tradable = newTradable;
      if (newTradable != null) {
        newTradable.addPriceListener(this);
      }
      // Fired on every real change, including a change to null, so the table redraws with empty
      // price cells.
      fireTableDataChanged();
    }
  }
  
  public Tradable getTradable()
  {
    return tradable;
  }
  
  public Class<?> getColumnClass(int column)
  {
    Class columnClass = null;
    switch (column)
    {
    case 0: 
      columnClass = String.class;
      break;
    case 1: 
      columnClass = Price.class;
      break;
    case 2: 
      columnClass = Integer.class;
      break;
    default: 
      throw new IllegalArgumentException("Illegal column index: " + column);
    }
    return columnClass;
  }
  
  public String getColumnName(int column)
  {
    String heading = null;
    switch (column)
    {
    case 0: 
      heading = "";
      break;
    case 1: 
      heading = PRICE_HEADING;
      break;
    case 2: 
      heading = VOLUME_HEADING;
      break;
    default: 
      throw new IllegalArgumentException("Illegal column index: " + column);
    }
    
    return heading;
  }
  
  public int getRowCount()
  {
    // The row count stays at count even without a tradable, and those rows then show null prices
    // and volumes.
    return count;
  }
  
  public int getColumnCount()
  {
    return 3;
  }
  
  public Object getValueAt(int row, int column)
  {
    Object value = null;
    switch (column)
    {
    case 0: 
      value = getPriceDescription(row);
      break;
    case 1: 
      // Row 2 with startIndex 5 reads price index 7.
      value = tradable == null ? null : tradable.getPrice(startIndex + row, false);
      break;
    case 2: 
      if (tradable == null)
      {
        value = null;
      }
      else
      {
        Price rowPrice = tradable.getPrice(startIndex + row, false);
        // No price at that index gives a null volume instead of an error.
        if (rowPrice == null) {
          value = null;
        } else {
          value = new Integer(rowPrice.getVolume());
        }
      }
      break;
    default: 
      throw new IllegalArgumentException("Illegal column index: " + column);
    }
    
    return value;
  }
  
  protected abstract String getPriceDescription(int row);
  
  /**
   * By default every price event counts as relevant; subclasses override this to filter.
   */
  protected boolean relevantChange(PriceEvent priceEvent)
  {
    return true;
  }
  
  public void priceChange(PriceEvent priceEvent)
  {
    if (relevantChange(priceEvent)) {
      // Refreshes the whole table, since any visible level may have changed.
      fireTableDataChanged();
    }
  }
}
