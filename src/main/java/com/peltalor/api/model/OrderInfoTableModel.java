/*
 * Shows an order's history as table rows, one per OrderInfo, with a summary, the state, the
 * remaining balance, the account and the time. The constructor records the order's buy/sell letter
 * and, for orders with sub-orders, a letter per sub-order keyed by PATS id. getValueAt uses these
 * letters to prefix each history summary.
 */
package com.peltalor.api.model;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.AbstractListTableModel;
import com.peltalor.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

public class OrderInfoTableModel
  extends AbstractListTableModel
{
  public static final int ORDERINFO_HISTORY_COLUMN = 0;
  public static final int ORDERINFO_STATE_COLUMN = 1;
  public static final int ORDERINFO_BALANCE_COLUMN = 2;
  public static final int ORDERINFO_ACCOUNT_COLUMN = 3;
  public static final int ORDERINFO_HOST_RECVD_TIME = 4;
  public static final int ORDERINFO_PRICE_COLUMN = 5;
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
  /**
   * Fetched once when the class loads and consulted on every summary for how prices are formatted.
   */
  private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
  private static final String[] columnNames = { "History", "Status", "Balance", "Account", "Time" };
  
  private static final Class<?>[] columnClasses = { String.class, String.class, Integer.class, TraderAccount.class, Date.class };
  
  private String buySell;
  
  private String price;
  
  private HashMap<String, String> buySellMap = new HashMap<String, String>();
  
  public OrderInfoTableModel(Order order) {
    super(order.getOrderHistory());
    // A missing buy/sell side is shown as "-".
    buySell = order.getBuySell() != null ? order.getBuySell().getShortLetter() : "-";
    // Sub-orders keep their own buy/sell letter, keyed by their PATS id
    if (order.getSubObjectCount() > 0) {
      String subBuySell;
      for (Order subOrder : order.getSubObjects()) {
        subBuySell = subOrder.getBuySell() != null ? subOrder.getBuySell().getShortLetter() : "-";
        buySellMap.put(subOrder.getOrderInfo().getPATSId(), subBuySell);
      }
    }
  }
  
  public OrderInfo getOrderInfo(int rowIndex)
  {
    return (OrderInfo)getModel().getElementAt(rowIndex);
  }
  
  public int getColumnCount()
  {
    return columnNames.length;
  }
  
  public String getColumnName(int columnIndex)
  {
    return columnNames[columnIndex];
  }
  
  public Class<?> getColumnClass(int columnIndex)
  {
    return columnClasses[columnIndex];
  }
  
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    OrderInfo orderInfo = getOrderInfo(rowIndex);
    switch (columnIndex)
    {
    case 0: 
      price = null;
      // A row without a price shows "0" in the summary.
      price = (orderInfo.getPrice() != null ? orderInfo.getPrice().getStringValue(displaySettings.getFractionalPricesRequired(), displaySettings.getLCDFractionalPricesRequired()) : "0");
      // Looks up the row's own sub-order letter first. When the PATS id isn't in the map, it falls
      // back to the parent order's letter.
      String rowBuySell = buySellMap.get(orderInfo.getPATSId());
      if (rowBuySell == null) {
        rowBuySell = buySell;
      }
      // Joins letter, lots, a colon and the price. For example, letter "-" with 5 lots gives "-5:
      // " followed by the price text.
      return rowBuySell + orderInfo.getLots() + ": " + price;
    case 1: 
      return orderInfo.getStateDescription();
    case 2: 
      // Balance is lots minus filled lots, so 10 lots with 4 filled gives 6. Zero lots gives 0
      // directly.
      return Utils.internInt(orderInfo.getLots() == 0 ? 0 : orderInfo.getLots() - orderInfo.getFilledLots());
    case 3: 
      return orderInfo.getTraderAccount();
    case 4: 
      return orderInfo.getTime();
    case 5: 
      return orderInfo.getPrice();
    }
    throw new IllegalArgumentException("Illegal column index: " + columnIndex);
  }
}
