package com.peltalor.generalgui.csv.bulkorder;

/**
 * One order of a bulk order file: a row of the csv file, one field per column of
 * {@link BulkOrderMatrix.BULK_ORDER_COLUMN}. The values are kept as the text of the file; an absent
 * column is <code>null</code>.
 */
public class BulkOrder {

	/** Buy or sell (column BUY_SELL) */
	private String buySell;
	/** Number of lots (column LOTS) */
	private String lots;
	/** Order type name (column ORDER_TYPE) */
	private String orderType;
	/** First price (column PRICE1) */
	private String price1;
	/** Second price (column PRICE2) */
	private String price2;
	/** Third price (column PRICE3) */
	private String price3;
	/** Exchange name (column EXCHANGE) */
	private String exchange;
	/** Commodity (column CONTRACT) */
	private String commodity;
	/** Contract date (column MATURITY) */
	private String maturity;
	/** Trader account (column ACCOUNT) */
	private String account;
	/** Good-till date (column GTD) */
	private String gtDate;
	/** Order reference (column REFERENCE) */
	private String reference;
	/** Trigger time (column TRIGGER_TIME) */
	private String triggerTime;
	/** Priority (column PRIORITY) */
	private String priority;

	public String getBuySell() {
		return buySell;
	}

	public void setBuySell(String buySell) {
		this.buySell = buySell;
	}

	public String getLots() {
		return lots;
	}

	public void setLots(String lots) {
		this.lots = lots;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPrice1() {
		return price1;
	}

	public void setPrice1(String price1) {
		this.price1 = price1;
	}

	public String getPrice2() {
		return price2;
	}

	public void setPrice2(String price2) {
		this.price2 = price2;
	}

	public String getPrice3() {
		return price3;
	}

	public void setPrice3(String price3) {
		this.price3 = price3;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getCommodity() {
		return commodity;
	}

	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

	public String getMaturity() {
		return maturity;
	}

	public void setMaturity(String maturity) {
		this.maturity = maturity;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getGtDate() {
		return gtDate;
	}

	public void setGtDate(String gtDate) {
		this.gtDate = gtDate;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(String triggerTime) {
		this.triggerTime = triggerTime;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}
}
