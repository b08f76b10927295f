package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.table.CellOrderType;
import com.peltalor.generalgui.ui.orders.table.CellPriceType;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class TradeActionTableRow {
	private TradeInitiator initiator;
	
	private TradeActionCreator actionType;
	private BuySell buyMode;
	private LotsType numLots;
	private CellPriceType priceType;
	private CellOrderType orderType;
	
	private int rowNumber;
	
	private TableCellEditor customTradeActionEditor = null;
	private TableCellEditor customLotsTypeEditor = null;
	private TableCellEditor customOrderTypeEditor = null;

	public TradeActionTableRow(TradeInitiator initiator, int row) {
		this.initiator = initiator;
		this.rowNumber = row;
		
		init();
	}

	public String getDesc() {
		return initiator.toString();
	}

	public TradeActionCreator getActionType() {
		return actionType;
	}

	public void setActionType(TradeActionCreator type) {
		if (initiator.supportsTradeActionCreator(type)) {
			actionType = type;
		}
	}

	public boolean isActionTypeEditable() {
		return initiator.canChangeTradeAction();
	}

	
	public BuySell getBuyMode() {
		return buyMode;
	}

	public void setBuyMode(BuySell mode) {
		this.buyMode = mode;
	}

	public boolean isBuyModeEditable() {
		return initiator.canChangeBuySell();
	}

	
	public LotsType getNumLots() {
		return numLots;
	}

	public void setNumLots(LotsType lots) {
		if (initiator.supportsLotsType(lots)) {
			this.numLots = lots;
		}
	}


	public CellPriceType getPriceType() {
		return priceType;
	}

	public void setPriceType(CellPriceType price) {
		this.priceType = price;
	}

	public boolean isPriceTypeEditable() {
		return initiator.canChangePriceType();
	}

	public CellOrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(CellOrderType type) {
		if (type == null || initiator.supportsOrderType(type.getId())) {
			this.orderType = type;
		}
	}

	public void commit() {
		initiator.setTradeActionCreator(actionType);
		initiator.setBuySell(buyMode);
		initiator.setLotsType(numLots);
		
		if (priceType != null)
			initiator.setPriceType(priceType.getId());
		else
			initiator.setPriceType(-1);
	
		if (orderType != null)
			initiator.setOrderType(orderType.getId());
		else
			initiator.setOrderType(-1);
	}

	public void resetToDefaults() {
		TradeInitiator.TradeInitiatorDefaults defaults = initiator.getDefaults();
		if (defaults == null) {
			init();
		} else {
			setActionType(defaults.getTradeActionCreator());
			buyMode = defaults.getBuyMode();
			setNumLots(defaults.getLotsType());
			
			int price = defaults.getPriceType();
			if (price == 1) {
				priceType = CellPriceType.OFFER;
			} else if (price == 0) {
				priceType = CellPriceType.BID;
			} else if (price == 5) {
				priceType = CellPriceType.LAST;
			} 
			
			int oType = defaults.getOrderType();
			if (oType == 2) {
				orderType = CellOrderType.LIMIT;
			} else if (oType == 1) {
				orderType = CellOrderType.MARKET;
			} else if (oType == 5) {
				orderType = CellOrderType.STOP;
			} else if (oType == 51) {
				orderType = CellOrderType.GTC;
			} else if (oType == 191) {
				orderType = CellOrderType.STOP_MARKET;
			} 
			
		}
	}

	public void abort() {
		init();
	}

	public TradeInitiator getTradeInititor() {
		return initiator;
	}

	public int getRowNumber() {
		return rowNumber;
	}
	
	private void init() {
		setActionType(initiator.getTradeActionCreator());
		buyMode = initiator.getBuySell(null);
		setNumLots(initiator.getLotsType());
		
		priceType = null;
		int price = initiator.getPriceType();
		if (price == 1) {
			priceType = CellPriceType.OFFER;
		} else if (price == 0) {
			priceType = CellPriceType.BID;
		} else if (price == 5) {
			priceType = CellPriceType.LAST;
		} 
		
		this.orderType = null;
		int oType = initiator.getOrderType();
		if (oType == 2) {
			this.orderType = CellOrderType.LIMIT;
		} else if (oType == 1) {
			this.orderType = CellOrderType.MARKET;
		} else if (oType == 5) {
			this.orderType = CellOrderType.STOP;
		} else if (oType == 51) {
			this.orderType = CellOrderType.GTC;
		} else if (oType == 191) {
			this.orderType = CellOrderType.STOP_MARKET;
		}

		Vector<TradeActionCreator> supportedTradeActionCreators = new Vector<TradeActionCreator>(TradeActionCreator.ALL.length);
		for (TradeActionCreator creator: TradeActionCreator.ALL) {
			if (initiator.supportsTradeActionCreator(creator))
				supportedTradeActionCreators.add(creator);
		}
		
		if (supportedTradeActionCreators.size() < TradeActionCreator.ALL.length) {
			customTradeActionEditor = new DefaultCellEditor(new JComboBox(supportedTradeActionCreators));
		}


		Vector<LotsType> supportedLotsTypes = new Vector<LotsType>(LotsType.values().length);
		for (LotsType lotsType: LotsType.values()) {
			if (initiator.supportsLotsType(lotsType))
				supportedLotsTypes.add(lotsType);
		}
		
		if (supportedLotsTypes.size() < LotsType.values().length) {
			customLotsTypeEditor = new DefaultCellEditor(new JComboBox(supportedLotsTypes));
		}
		
		
		Vector<CellOrderType> supportedOrderTypes = new Vector<CellOrderType>(CellOrderType.getValues().length);
		for (Object obj: CellOrderType.getValues()) {
			CellOrderType orderType = (CellOrderType) obj;
			if (initiator.supportsOrderType(orderType.getId()))
				supportedOrderTypes.add(orderType);
		}
		
		if (supportedOrderTypes.size() < CellOrderType.getValues().length) {
			customOrderTypeEditor = new DefaultCellEditor(new JComboBox(supportedOrderTypes));
		}
		
	}

	public TableCellEditor getCustomTradeActionEditor() {
		return customTradeActionEditor;
	}

	public TableCellEditor getCustomLotsTypeEditor() {
		return customLotsTypeEditor;
	}

	public TableCellEditor getCustomOrderTypeEditor() {
		return customOrderTypeEditor;
	}
	
}
