/*
 * Presents a list of position adjustments as an eight-column table: ids, bought and sold lots,
 * price, two timestamps and the order route. Each cell is read from the underlying ListModel on
 * request, so the table shows whatever that list holds at that moment.
 */
package com.peltalor.api.model;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Price;
import com.peltalor.util.AbstractListTableModel;

import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ListModel;

public class FillTableModel
  extends AbstractListTableModel
{
  /**
   * These indices match the positions in COLUMN_NAMES and columnClasses and the cases in
   * getValueAt.
   */
  public static final int FILL_ID_COLUMN = 0;
  public static final int FILL_ORDER_ID_COLUMN = 1;
  public static final int FILL_BOUGHT_LOTS_COLUMN = 2;
  public static final int FILL_SOLD_LOTS_COLUMN = 3;
  public static final int FILL_PRICE_COLUMN = 4;
  public static final int FILL_HOST_RECVD_TIME_COLUMN = 5;
  public static final int FILL_FILLED_TIME_COLUMN = 6;
  public static final int FILL_ORDER_ROUTE_COLUMN = 7;
  /**
   * getColumnName returns these names as they stand.
   */
  public static final String[] COLUMN_NAMES = { "FillId", "OrderId", "FillBoughtLots", "FillSoldLots", "FillPrice", "DateHostReceived", "DateFilled", "OrderRoute" };
  
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
  
  private static final Class<?>[] columnClasses = { String.class, String.class, String.class, String.class, Price.class, Date.class, Date.class, String.class };
  
  public FillTableModel(ListModel fills)
  {
    super(fills);
  }
  
  public PositionAdjustment getPositionAdjustment(int rowIndex)
  {
    // Row index maps one to one to the list element. An element that isn't a PositionAdjustment
    // fails the cast.
    return (PositionAdjustment)getModel().getElementAt(rowIndex);
  }
  
  public int getColumnCount()
  {
    return COLUMN_NAMES.length;
  }
  
  public String getColumnName(int columnIndex)
  {
    return COLUMN_NAMES[columnIndex];
  }
  
  public Class<?> getColumnClass(int columnIndex)
  {
    return columnClasses[columnIndex];
  }
  
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    PositionAdjustment adjustment = getPositionAdjustment(rowIndex);
    switch (columnIndex)
    {
    case 0: 
      return adjustment.getId();
    case 1: 
      Order order = adjustment.getOrder();
      // An adjustment without an order shows an empty id rather than null.
      return order == null ? "" : order.getOrderInfo().getPATSId();
    case 2: 
      // Zero lots yield null, which leaves the cell blank instead of showing 0. For example, a
      // pure sale shows its sold lots and an empty bought column.
      if (adjustment.getBoughtLots() == 0) {
        return null;
      }
      return Integer.valueOf(adjustment.getBoughtLots());
    case 3: 
      if (adjustment.getSoldLots() == 0) {
        return null;
      }
      return Integer.valueOf(adjustment.getSoldLots());
    case 4: 
      return adjustment.getPrice();
    case 5: 
      return adjustment.getTimeHostReceived();
    case 6: 
      return adjustment.getTimestamp();
    case 7: 
      Order tempOrder = adjustment.getOrder();
      // Unlike the order id column, a missing order gives null here.
      return tempOrder == null ? null : tempOrder.getOrderInfo().getOrderRoute();
    }
    // Reached for any index outside 0 to 7.
    throw new IllegalArgumentException("Illegal column index: " + columnIndex);
  }
  
  private String getLots(PositionAdjustment adjustment)
  {
    String lotsText = "";
    if ((adjustment instanceof Fill))
    {
      Fill fill = (Fill)adjustment;
      lotsText = fill.getBuySell().getShortLetter() + " " + fill.getLots();
    }
    else
    {
      String divider = "";
      int bought = adjustment.getBoughtLots();
      int sold = adjustment.getSoldLots();
      if (bought != 0)
      {
        lotsText = BuySell.BUY.getShortLetter() + " " + bought;
        divider = " / ";
      }
      if (sold != 0) {
        lotsText = lotsText + divider + BuySell.SELL.getShortLetter() + " " + sold;
      }
    }
    if (lotsText.isEmpty()) {
      lotsText = "0";
    }
    return lotsText;
  }
}
