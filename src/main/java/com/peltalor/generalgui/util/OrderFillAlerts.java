/*
 * Listens to a named order-fill monitor list from the session's order manager. For each fill
 * appended while fill alerts are enabled, it opens or refreshes an undecorated, always-on-top
 * dialog for the fill's top-level parent order. A map keeps one dialog per order. A later fill on
 * an order that already has a dialog refreshes its labels and may add the fill to its table. New
 * dialogs are tiled beside the most recently placed or dragged one. Each dialog follows its
 * order's "orderInfo" property and unregisters itself from the map and that listener when
 * disposed.
 */
package com.peltalor.generalgui.util;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.FillsMiniTableModel;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

public class OrderFillAlerts implements ListDataListener
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Icon CLOSE_ICON = (Icon)ImageManager.getLocalizedImageIcon(bundle,"Cancel_image");


	/**
	 * Keyed by top-level order. Entries are added in popup and removed in OrderFillPopup.dispose,
	 * so a closed dialog lets the next fill for that order create a fresh one.
	 */
	private Map<Order,OrderFillPopup> popupMap = new HashMap<Order,OrderFillPopup>();
	private static final Color BUY_BG = GUISettings.getDisplaySettings().getColor(126);
	private static final Color BUY_FG_COLOR = GUISettings.getDisplaySettings().getColor(127);
	private static final Color SELL_BG = GUISettings.getDisplaySettings().getColor(128);
	private static final Color SELL_FG_COLOR = GUISettings.getDisplaySettings().getColor(129);
	private static Font BIGFONT = new Font("Dialog",Font.BOLD,14);
    public static final String COPYRIGHT = "Copyright (c) Northwind Trading Software 2000-2005";
	
	private static Logger logger = Logger.getLogger(OrderFillAlerts.class);
	
	private String username;
	/**
	 * Last dialog created or dragged; popup places each new dialog relative to it, but only while
	 * it is still visible.
	 */
	private OrderFillPopup latest;	
	private DefaultListModel monitor;
	
	public OrderFillAlerts(Session session)
	{		
		// Registration happens here, so intervalAdded sees fills appended to this monitor from now
		// on; fills already in the list are not replayed.
		monitor = session.getOrderManager().getOrderFillMonitor("OrderFillAlertsPopups");
		username = SessionContext.getSessionContext().getUserContext().getUserName();
		monitor.addListDataListener(this);		
	}
	
	/**
	 * 
	 * Popup window asynch displayed when order gets a fill
	 */
	private class OrderFillPopup extends JDialog implements Disposable, PropertyChangeListener 
	{
		/**
		 * Mouse position inside the dialog at press time, subtracted while dragging so the dialog
		 * moves with the grab point instead of snapping its corner to the cursor.
		 */
		private int xOffset, yOffset;
		private JPanel orderInfoPanel;
		private JLabel nameLabel = new JLabel();
		private JLabel workingFillLabel = new JLabel();
		private JLabel orderIdLabel = new JLabel();
		private JLabel accountLabel = new JLabel();
		private PriceLabel avaregePrice = new PriceLabel();
		private JLabel lotsLabel = new JLabel();
		private JLabel orderTypeLabel = new JLabel();
		private JLabel counterPartyLabel = new JLabel();
		private FillsMiniTableModel fillModel;
		private JPanel fillPanel;
		
		private Order order;
		
		private Component getfiller()
		{
			Component c = Box.createRigidArea(new Dimension(0, 5));
			return c;
		}
		public OrderFillPopup(Order order)
		{
			// Must be set before defineFillsPanel and buildInfoPanel run, since both read the
			// order (fill source and buy/sell colours).
			this.order = order;
			JPanel topPanel = new JPanel(new BorderLayout(2,2));
			topPanel.setBorder(BorderFactory.createLineBorder(Color.WHITE,2));
			orderInfoPanel = new JPanel();
			orderInfoPanel.setLayout(new BorderLayout(2,2));
			
			defineFillsPanel();		
			buildInfoPanel(orderInfoPanel);
			topPanel.add(orderInfoPanel,BorderLayout.CENTER);
			topPanel.add(buildButtonPanel(),BorderLayout.SOUTH);
			getContentPane().add(topPanel);
			
			if(order != null)
			{
				// Any later change to the order's orderInfo property re-runs updateLabels through
				// propertyChange.
				order.addPropertyChangeListener("orderInfo",this);
		        updateLabels();
		        // Swing only allows this before the dialog becomes displayable, which first
		        // happens when popup packs or shows it.
		        setUndecorated(true);
		        // With no title bar, these two listeners are what let the user drag the dialog.
		        addMouseListener(new MouseClickAdapter());
		        addMouseMotionListener(new FillMotionListener());				
			}
		}

		private Component buildButtonPanel()
		{
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

			buttonPanel.setBorder(BorderFactory.createEmptyBorder(2,3,2,3));
			JButton detailsButton = new JButton(bundle.getString("FillAlertDetails"));

			detailsButton.addActionListener(new DetailsListener());
			buttonPanel.add(detailsButton);
			// the close button is the last button in the panel
			JButton closeButton = new JButton(bundle.getString("FillAlertClose"),CLOSE_ICON);
			buttonPanel.add(closeButton);
			closeButton.addActionListener(new CloseListener());

			return buttonPanel;
		}

		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
				updateLabels();
		}

		private class MouseClickAdapter extends MouseAdapter 
		{
	        public void mousePressed(MouseEvent e) 
	        {
	            xOffset = e.getX();
	            yOffset = e.getY();
	        }
	    }
		
		private class FillMotionListener extends MouseMotionAdapter
		{
			public void mouseDragged(MouseEvent e) 
			{
				Point pt = e.getPoint();
			    SwingUtilities.convertPointToScreen(pt, (Component)e.getSource());
			    setLocation(pt.x - xOffset, pt.y - yOffset);
	            // A dragged dialog becomes the anchor for tiling the next new dialog.
	            latest = OrderFillPopup.this;
	        }
		}

		private class CloseListener implements ActionListener 
		{
		    public void actionPerformed(ActionEvent e) 
		    {
		        close();
		    }
		}		

		private class DetailsListener implements ActionListener
		{
			private boolean onOff;
			/**
			 * Starts false, so the first click shows the fill table and the second hides it again.
			 */
			public void actionPerformed(ActionEvent e)
			{
				onOff = !onOff;
				showFillTable(onOff);
			}
		}
		
		private void buildInfoPanel(Container cont)
		{
			JPanel upperPanel = new JPanel();
			JPanel lowerPanel = new JPanel();
			upperPanel.setBorder(getBorder(5));
			lowerPanel.setBorder(getBorder(2));

			// set defaults                         
			upperPanel.setBackground(getBuySellBgColor());
			upperPanel.setForeground(getBuySellFgColor());
			workingFillLabel.setFont(BIGFONT);

			buildUpperPanel(upperPanel);                                            
			buildLowerPanel(lowerPanel);

			JPanel myPanel = new JPanel(new BorderLayout(2,2));
			myPanel.add(upperPanel,BorderLayout.CENTER);
			myPanel.add(lowerPanel,BorderLayout.SOUTH);
			cont.add(myPanel,BorderLayout.CENTER);
		}

		private void buildLowerPanel(JPanel lowerPanel)
		{
			lowerPanel.setLayout(new LabelEditLayout(5));
			lowerPanel.add(accountLabel,bundle.getString("FillAccount")); 
			lowerPanel.add(orderIdLabel,bundle.getString("FillOrderID")); 
			lowerPanel.add(lotsLabel,bundle.getString("FillAlertLots")); 
			lowerPanel.add(orderTypeLabel,bundle.getString("FillAlertOrderType"));
			lowerPanel.add(counterPartyLabel,bundle.getString("FillCounterParty"));
		}

		private void buildUpperPanel(JPanel upperPanel)
		{                                                                 
			BoxLayout boxLayout = new BoxLayout(upperPanel, BoxLayout.Y_AXIS);
			upperPanel.setLayout(boxLayout);
			upperPanel.setAlignmentX(0.5f);

			workingFillLabel.setForeground(getBuySellFgColor());
			nameLabel.setForeground(getBuySellFgColor());
			avaregePrice.setForeground(getBuySellFgColor());

			upperPanel.add(workingFillLabel);
			upperPanel.add(getfiller());
			upperPanel.add(nameLabel);
			upperPanel.add(getfiller());

			avaregePrice.setAlignmentX(0.5f);
			nameLabel.setAlignmentX(0.5f);
			workingFillLabel.setAlignmentX(0.5f);

			upperPanel.add(avaregePrice);                                                                 
		}
		
		private Color getBuySellBgColor()
		{
			// With no order or no side this returns null, leaving the panel's default colour.
			if (order!=null && order.getBuySell() !=null)
			{
				return (order.getBuySell() == BuySell.BUY) ? BUY_BG : SELL_BG;  
			}
			else
			{
				return null;
			}
		}

		private Color getBuySellFgColor()
		{
			if (order!=null && order.getBuySell() !=null)
			{
				return (order.getBuySell() == BuySell.BUY) ? BUY_FG_COLOR : SELL_FG_COLOR;
			}
			else
			{
				return null;
			}
		}
		
		private Border getBorder(int emptySpace)
		{
			return BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),BorderFactory.createEmptyBorder(emptySpace,emptySpace,emptySpace,emptySpace));
		}

		/**
		 * Headline is the side word plus filled lots, with " W" and the working lots appended only
		 * when some are still working, e.g. filled 3 and working 2 gives "<bought text> 3 W2",
		 * working 0 gives "<bought text> 3". Any side other than BUY uses the sold text.
		 */
		private void updateLabels()
		{
	        if(order==null) return;
	        
	        OrderInfo orderInfo = order.getOrderInfo();
	        String side = (order.getBuySell() == BuySell.BUY) ? bundle.getString("FillAlertBought"): bundle.getString("FillAlertSold");
	        side = side + " " + orderInfo.getFilledLots();
	        if (orderInfo.getWorkingLots() > 0)
	            side = side + " W" + order.getOrderInfo().getWorkingLots();
			Double averagePrice = order.getOrderInfo().getAveragePrice(true);
			// Get a FractionalPrice if livequote data is in fraction format - else get a String representation
			if (averagePrice!=null)
			{
				// Fractional prices go to the label as a Price object; any other kind is shown as
				// the formatted string from PriceUtils.
				Price average = PriceUtils.getAveragePrice(averagePrice.doubleValue(),order.getTradable(), order.getBuySell());
				if (average instanceof FractionalPrice)
				{
					this.avaregePrice.setPrice(average,0);
				}
				else
				{
    				this.avaregePrice.setPrice(PriceUtils.getFormattedAveragePrice(averagePrice.doubleValue(),order.getTradable(), order.getBuySell()));
				}
			}
			else
			{
				// No average price yet shows a dash.
				this.avaregePrice.setPrice("-");				
			}        
			nameLabel.setText(order.getTradable().getFullDisplayName());
			orderIdLabel.setText(order.getOrderInfo().getPATSId());
			accountLabel.setText(order.getOrderInfo().getTraderAccount().getFullDisplayName());
			workingFillLabel.setText(side);
			lotsLabel.setText("" + orderInfo.getLots());
			orderTypeLabel.setText(order.getOrderType().getShortDisplayName());
			counterPartyLabel.setText(getCounterParty(order));
		}
		
		/**
		 * Only the first fill's counterparty is shown; a null or empty fills list yields an empty
		 * string.
		 */
		private String getCounterParty(Order order)
		{
			String ctrParty = "";
			ListModel fills = order.getFills();
			if (fills !=null && fills.getSize()>0)
			{
				Fill fill = (Fill)fills.getElementAt(0);
				ctrParty = fill.getCounterParty();
			}	    	
			return ctrParty;
		}
		
	    /* (non-Javadoc)
	     * @see com.peltalor.util.Disposable#dispose()
	     */
	    public void dispose()
	    {
			// Removing the entry lets popup build a new dialog for this order on its next fill.
			popupMap.remove(order);
            order.removePropertyChangeListener("orderInfo",this);
			fillModel.dispose();
	        super.dispose();
	    }

	    public void close()
		{
			// Hides before disposing so the window disappears before its resources and listeners
			// are released.
			setVisible(false);
			dispose();
		}
	    
	    /**
	     * If the order has its own fills, the table shows that list directly and follows it.
	     * Otherwise it gets a new DefaultListModel of the child orders' fills, which popup can
	     * later append to. A null order gets an empty model.
	     */
	    private void defineFillsPanel()
	    {
	    	if (order!=null)
	    	{  
		        ListModel ofl = order.getFills();
		        if (ofl !=null && ofl.getSize()>0)
		        {			        
					fillModel = new FillsMiniTableModel(ofl);
		        }
		        else
		        {
					// no fills on the order itself - collect the fills of its child orders
					AbstractList<Order> childOrderList = order.getSubObjects();
					DefaultListModel fills = new DefaultListModel();
					if (childOrderList !=null) 
					{
						for (Order aChildOrderList : childOrderList)
						{
							ListModel fl = aChildOrderList.getFills();
							for (int i=0;i<fl.getSize();i++)					
							{
								Fill f = (Fill)fl.getElementAt(i);
								// contains compares with equals, so a fill reachable through two
								// children is listed once.
								if (!fills.contains(f))
								{
									fills.addElement(fl.getElementAt(i));
								}
							}
						}
					}
					fillModel = new FillsMiniTableModel(fills);
			        
		        }
	    	}
	    	else
	    	{
	    		fillModel = new FillsMiniTableModel(new DefaultListModel());
	    	}
			// The panel is built but not attached; showFillTable adds or removes it on demand.
			fillPanel = new JPanel();
			fillPanel.setOpaque(false);
			JTable fillTable = new JTable();
			fillTable.setModel(fillModel);
			fillTable.setDefaultRenderer(String.class,new BuySellRenderer());        
			fillTable.setDefaultRenderer(Price.class,PriceTableCellRenderer.getSingleLineInstance());        
			JScrollPane spFills = new JScrollPane();
			// Maximum, minimum and preferred sizes are all 130x80, fixing the table's viewport
			// size.
			spFills.setMaximumSize(new Dimension(130,80));
			spFills.setMinimumSize(spFills.getMaximumSize());
			spFills.setPreferredSize(spFills.getMaximumSize());
			spFills.setViewportView(fillTable);
			fillPanel.add(spFills);
	    }
		
		/**
		 * Colours each row by that fill's own side rather than the order's. It is registered only
		 * for String columns, so Price columns keep the price renderer.
		 */
		private class BuySellRenderer extends DefaultTableCellRenderer
		{
	        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	        {
	        	JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	        	label.setHorizontalAlignment(JLabel.RIGHT);
	        	Fill fill = fillModel.getFill(row);
	            Color background = (fill.getBuySell().equals(BuySell.BUY)) ? BUY_BG : SELL_BG;
	            Color foreground = (fill.getBuySell().equals(BuySell.BUY)) ? BUY_FG_COLOR : SELL_FG_COLOR;
	            label.setBackground(background);
	            label.setForeground(foreground);
	            return label;
	        }
		}
		
		/**
		 * The fill panel goes in the SOUTH slot of orderInfoPanel. pack resizes the dialog to fit
		 * whether it was added or removed.
		 */
		private void showFillTable(boolean show)
		{
			if (show)
			{
				orderInfoPanel.add(fillPanel,BorderLayout.SOUTH);
			}
			else
			{
				orderInfoPanel.remove(fillPanel);
			}
			pack();
		}
	}
	    
	/**
	 * Reuses the order's dialog if one exists, otherwise creates, registers, positions and shows a
	 * new one; the dialog is packed in both cases.
	 */
	private void popup(Order order, Fill fill)
	{
		OrderFillPopup orderFillPopup = popupMap.get(order);
		if (orderFillPopup==null)
		{
			Dimension screen = GuiUtils.getScreenSize();
			orderFillPopup = new OrderFillPopup(order);
			popupMap.put(order,orderFillPopup);
			// place the new popup next to the latest visible one, wrapping at the screen edges
			if (latest !=null && latest.isVisible())
			{
				Point location = latest.getLocation();
				Dimension dim = latest.getSize();
				// Example: latest at (900,100), size 200x150, screen 1024x768. x becomes 1100, and
				// 1100+200 > 1024, so x=0 and y=250. 250+150 fits, so the new dialog goes to
				// (0,250). The new dialog's size is not considered.
				location.x = location.x + dim.width;
				// latest now points at the new dialog, so the setLocation below moves it, not the
				// old one.
				latest = orderFillPopup;
				if (location.x + dim.width > screen.width)
				{
					location.x = 0;
					location.y = location.y + dim.height;
				}
				if (location.y + dim.height > screen.height)
				{
					location.y = 0;
				}
				latest.setLocation(location);
			}   
			else
			{
				latest = orderFillPopup;
			}                          
			// Keeps the alert above other windows.
			orderFillPopup.setAlwaysOnTop(true);
			orderFillPopup.setVisible(true);
		}
		else
		{
			orderFillPopup.updateLabels();
			ListModel listModel = orderFillPopup.fillModel.getModel(); 		
			if (listModel instanceof DefaultListModel)
			{
				DefaultListModel dlm = (DefaultListModel)listModel;
				// avoid adding the same fill twice
				if (dlm!=order.getFills() && !dlm.contains(fill))
				{
					dlm.addElement(fill);
				}
			}
		}
		// Packing after either branch lets changed label text or new table rows resize the dialog.
		orderFillPopup.pack();
	}
	
	public void intervalAdded(ListDataEvent e)
	{
        // Settings are read on every event, so turning alerts or filtering on or off takes effect
        // without re-registering.
        if (GUISettings.getGeneralSettings().getDisplayOrderFilledAlerts())
        {
			boolean filter = GUISettings.getGeneralSettings().getFilterOrderFilledAlerts();
			// index0 to index1 inclusive covers every fill inserted by this event.
			for (int i=e.getIndex0();i<=e.getIndex1();i++)
			{
                Fill fill = (Fill)monitor.get(i);
                Order order = fill.getOrder();
                if (order != null)
                {
	                // With filtering on, only orders whose user matches the logged-in user name,
	                // ignoring case, raise an alert.
	                if (!filter || username.equalsIgnoreCase(order.getOrderInfo().getUser()))
				    {
	                    // show the popup for the top-level parent order
	                    while (order.getParentOrder() != null)
	                    {
	                        order = order.getParentOrder();
	                    }

	                    popup(order,fill);
	                }
                }
			}
        }
	}
	
	/**
	 * Removals and content changes in the monitor are ignored; open dialogs stay until the user
	 * closes them.
	 */
	public void intervalRemoved(ListDataEvent e)
	{
	}
	
	public void contentsChanged(ListDataEvent e)
	{
	}
}
