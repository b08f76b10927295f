package com.peltalor.generalgui.csv.bulkorder;

public class BulkOrderMatrix {

	// Enum make and holds the bulk order matrix columns and their indexes
	public enum BULK_ORDER_COLUMN {
		BUY_SELL(0), LOTS(1), ORDER_TYPE(2), PRICE1(3), PRICE2(4), PRICE3(5), EXCHANGE(6), CONTRACT(
				7), MATURITY(8), ACCOUNT(9), GTD(10), REFERENCE(11), TRIGGER_TIME(12), PRIORITY(13);

		private int index;

		private BULK_ORDER_COLUMN(int index) {

			this.index = index;
		}

		public int getIndex() {

			return this.index;
		}
	}
}
