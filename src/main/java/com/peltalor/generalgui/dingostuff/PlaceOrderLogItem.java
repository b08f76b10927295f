package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.DingoPlayItem;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.dingo.dingo;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

public class PlaceOrderLogItem extends ProMarkLogItem
{

	private String tradable;
	private String orderType;
	private int lots;
	private String price;
	private String price2;
	private String reference;
	private String account;
	private String buySell;
	private boolean inactive;
	private String message;
	private Date gtd;
	private static final String TYPE = "Place";
	private Date timeStamp;

	public PlaceOrderLogItem (OrderSpecification orderSpec)
	{
		super(null, null);
		Tradable t = orderSpec.getTradable();
		tradable = t.getCode();
		orderType = orderSpec.getOrderType().getOrderType();
		lots = orderSpec.getLots();
		if (orderSpec.getPrice() != null) {
			price = t.getPriceFormat().format(orderSpec.getPrice());
		}
		if (orderSpec.getPrice2() != null) {
			price2 = t.getPriceFormat().format(orderSpec.getPrice2());
		}
		reference = orderSpec.getReference();
		account = orderSpec.getTraderAccount() != null ? orderSpec.getTraderAccount().getName() : "";
		buySell = orderSpec.getBuySell().toString();
		inactive = orderSpec.isInactive();
		gtd = orderSpec.getGtd();
		
		reCreateMessage();
		createHeader(-1);
	}
	
	public PlaceOrderLogItem (String text, ProMarkPlayer player, long sequence)
	{
		super(null,player);
		this.timeStamp = timeStamp;
		message = text;
		parse();
		createHeader(sequence);
	}

	@Override
	public void load (String message, DingoLogHeader header) throws IOException
	{
		this.timeStamp = header.getTimeStamp();
		this.header = header;
		this.message = message;
		parse();
	}

	@Override
	public @dingo(suppress=true) String getType ()
	{
	    return TYPE;
	}

	@Override
	public MessageLogger.LogMessageTag getLoggerTag ()
	{
		return MessageLogger.LogMessageTag.USER;
	}

	@Override
	protected String getLogString ()
	{
		return message;
	}

	public boolean play ()
	{
        try
        {
            SessionContext.getSessionContext().getSession().getOrderManager().placeOrder(createOrderSpecification());
            
            return true;
        } 
        catch (OrderException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }

	public boolean match (Pattern pattern)
	{
	    return false;
    }

	public Object getObject ()
	{
		return this;
	}
	
	private void parse()
	{
		String[] tagValues = message.split("\u0001");
		for(String tv: tagValues)
		{
			// keep empty values (e.g. "Acc=") so pair[1] always exists
			String[] pair = tv.split("=", -1);
			if(pair[0].equals("BS")){
				buySell = pair[1];
			}
			if(pair[0].equals("CD")){
				tradable = pair[1];
			}
			if(pair[0].equals("OT")){
				orderType = pair[1];
			}
			if(pair[0].equals("LTS")){
				lots = Integer.parseInt(pair[1]);
			}
			if(pair[0].equals("PR")){
				price = pair[1];
			}
			if(pair[0].equals("PR2")){
				price2 = pair[1];
			}
			if(pair[0].equals("REF")){
				reference = pair[1];
			}
			if(pair[0].equals("Acc")){
				account = pair[1];
			}
			if(pair[0].equals("Inactive")){
				inactive = Boolean.parseBoolean(pair[1]);
			}
			if(pair[0].equals("GTD")){
				gtd = new Date(Long.parseLong(pair[1]));
			}
			
		}
	}

	@Override
	public void reCreateMessage()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("BS=").append(buySell).append((char)1);
		sb.append("CD=").append(tradable).append((char)1);
		sb.append("OT=").append(orderType).append((char)1);
		sb.append("LTS=").append(lots).append((char)1);
		if (price != null) {
			sb.append("PR=").append(price).append((char)1);
		}
		if (price2 != null) {
			sb.append("PR2=").append(price2).append((char)1);
		}
		if (reference != null && !reference.isEmpty())sb.append("REF=").append(reference).append((char)1);
		sb.append("Acc=").append(account).append((char)1);
		sb.append("Inactive=").append(inactive).append((char)1);
		if (gtd != null) {
			sb.append("GTD=").append(gtd.getTime()).append((char)1);
		}
		message = sb.toString();
	}

	public DingoPlayItem copy ()
	{
		return new PlaceOrderLogItem(getOriginalMessage(), player,header.getSequence());
	}

	public String getTradable() {
		return tradable;
	}

	public void setTradable(String tradable) {
		this.tradable = tradable;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public int getLots() {
		return lots;
	}

	public void setLots(int lots) {
		this.lots = lots;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice2() {
		return price2;
	}

	public void setPrice2(String price2) {
		this.price2 = price2;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	private OrderSpecification createOrderSpecification() {
		BuySell bs;
		if (buySell.equals(BuySell.BUY.toString())) {
			bs = BuySell.BUY;
		}
		else {
			bs = BuySell.SELL;
		}
		RefDataManager refMgr = SessionContext.getSessionContext().getSession().getRefDataManager();
		Tradable tradable = refMgr.getTradableFromCode(this.tradable);
		Exchange exchange = tradable.getExchange();
		return new OrderSpecification(bs, tradable, refMgr.getTraderAccount(account), exchange
				.getOrderType(orderType), price != null ? tradable.getPriceFormat().getPriceFor(price) : null, price2 != null ? tradable.getPriceFormat().getPriceFor(price2) : null, lots, inactive, 0, gtd,reference);

	}

	public String getBuySell() {
		return buySell;
	}

	public void setBuySell(String buySell) {
		this.buySell = buySell;
	}
	
    static ProMarkLogItemCreator createCreator (final ProMarkPlayer player)
    {
        return new ProMarkLogItemCreator() {

            @Override
            public String getType ()
            {
                return TYPE;
            }

            @Override
            public DingoPlayItem createReceived (long sequence)
            {
                return new PlaceOrderLogItem("", player, sequence);
            }

		@Override
		public String toString() {
			return "Place Order";
		}
	};
    }

}
