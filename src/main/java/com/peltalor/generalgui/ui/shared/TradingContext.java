package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionEvent;
import com.peltalor.generalgui.ui.orders.TradeActionListener;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;

import java.util.ArrayList;
import java.util.List;

public class TradingContext
	{
		/**
		 * The handler for the order.
		 */
		private OrderHandler orderHandler;

		/**
		 * The current instrument for which the order will be placed.
		 */
		private Tradable tradable;
		/**
		 * A list of tradables.
		 */
		private ArrayList<Tradable> tradables;
		
		private List<Commodity> commodities;

		private TabbableComponent parentComponent;

		/** Forwards trade actions to the parent order handler if not floating. */
		private OrderHandlerTradeActionListener orderHandlerTradeActionListener;
		
		public enum Purpose
		{
			TRADE, AMEND, BROKER_INTERVENTION
		}
		private Purpose purpose = Purpose.TRADE;
		
		public Purpose getPurpose() {
            return purpose;
        }
		
		public TradingContext(OrderHandler orderHandler, Tradable tradable)
		{
			this(orderHandler, tradable, false);
		}

		public TradingContext(OrderHandler orderHandler, Tradable tradable, boolean floating)
		{
			this( null, orderHandler, tradable, floating);
		}
		
		public TradingContext( TabbableComponent parent, OrderHandler orderHandler, Tradable tradable, boolean floating) {
			if (floating)
			{
				this.orderHandler = orderHandler;
			} else if (orderHandler != null)
			{
				this.orderHandler = orderHandler.getCopy();
				this.orderHandler.setSelectedTradable(tradable); // Make sure selected tradable is set just in case its not.
				// Listen to the parent handler.
				this.orderHandlerTradeActionListener = new OrderHandlerTradeActionListener(orderHandler);
				this.orderHandler.addTradeActionListener(orderHandlerTradeActionListener);
			}
			parentComponent = parent;
			this.tradable = tradable;
		}
		
		public TradingContext(OrderHandler orderHandler, Tradable tradable, boolean floating, Purpose purpose)
		{
			this(orderHandler, tradable, floating);
			this.purpose=purpose;
		}
		
		public TradingContext (ArrayList<Tradable> tradables) {
			this.tradables = tradables;

		}

		public TradingContext(List<Commodity> selection) {
			this.commodities = selection;
		}

		public List<Commodity> getCommodities() {
			return commodities;
		}

		
		public Tradable getTradable()
		{
			return tradable;
		}
		
		public ArrayList<Tradable> getTradables () {
			return tradables;

		}

		public OrderHandler getOrderHandler()
		{
			return orderHandler;
		}

		public TabbableComponent getParentComponent() {
			return parentComponent;
		}

		
		/**
		 * A class used to propagate TradeActionEvents from the OrderHandler that the trading context uses
		 * to the parent OrderHandler it is constructed against.
		 */
		private static class OrderHandlerTradeActionListener implements TradeActionListener {

			/** The parent order handler to forward events to. */
			private final OrderHandler orderHandler;
			
			/** As the two handlers can fire events to each other we need to track if we are 
			 * already processing an event. Otherwise we loop. */ 
			private boolean alreadyDoing;

			public OrderHandlerTradeActionListener(OrderHandler orderHandler) {
				this.orderHandler = orderHandler;
				this.alreadyDoing = false;
			}

			/**
			 * Invoked when a TradeActionListener event occurs.
			 * 
			 * @param event a TradeActionEvent
			 */
			public void tradeActionPerformed(TradeActionEvent event) {
				if (!alreadyDoing) {
					alreadyDoing = true;
					orderHandler.fireTradeActionEvent(event);
					alreadyDoing = false;
				}
			}
					
		} // OrderHandlerTradeActionListener
		
		

	}
