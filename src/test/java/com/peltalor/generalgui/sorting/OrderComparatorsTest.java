package com.peltalor.generalgui.sorting;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableColumn;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.filtering.OrderWorkingOrderFilter;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.util.MappedListModel;

/**
 * The comparators the order tables sort by, over working orders of the host: by price both ways, by side then lots
 * when chained, and the comparator a table column asks for.
 */
public class OrderComparatorsTest {

	private static Order buy1At5, buy3At10, sell2At5;

	@BeforeClass
	public static void placeOrders() throws Exception {
		login();
		Tradable fdax = tradable("EUREX", "FDAX", "MAR27");
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(fdax);
		handler.setSelectedAccount(account("FRED02"));
		buy1At5 = handler.newOrder(BuySell.BUY, fdax, 1, fdax.getPrice(0, false).addTicks(-5), null);
		buy3At10 = handler.newOrder(BuySell.BUY, fdax, 3, fdax.getPrice(0, false).addTicks(-10), null);
		sell2At5 = handler.newOrder(BuySell.SELL, fdax, 2, fdax.getPrice(1, false).addTicks(5), null);
		waitFor("the working orders", new Condition() {
			public boolean holds() {
				for (Order o : new Order[] { buy1At5, buy3At10, sell2At5 }) {
					if (o.getOrderInfo().getOrderState() != OrderInfo.WORKING) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** The three orders in the order the sorted view of the working orders shows them. */
	private static List<Order> sorted(ChainComparator comparator) {
		MappedListModel view = new MappedListModel(session.getOrderManager().getOrders());
		view.setFilter(new OrderWorkingOrderFilter());
		view.setComparator(comparator);
		List<Order> orders = new ArrayList<Order>();
		for (int i = 0; i < view.getSize(); i++) {
			Order o = (Order) view.getElementAt(i);
			if (o == buy1At5 || o == buy3At10 || o == sell2At5) {
				orders.add(o);
			}
		}
		return orders;
	}

	@Test
	public void byPriceAscendingAndDescending() {
		ChainComparator byPrice = new OrderPriceComparator("Price", OrderPriceComparator.USE_PRICE_ONE);
		assertEquals(Arrays.asList(buy3At10, buy1At5, sell2At5), sorted(byPrice));
		byPrice.setSortOrder(2);
		assertEquals(Arrays.asList(sell2At5, buy1At5, buy3At10), sorted(byPrice));
	}

	@Test
	public void bySideThenLotsWhenChained() {
		ChainComparator bySide = new OrderBuySellComparator("BuySell");
		ChainComparator byLots = new OrderLotsComparator("Lots");
		byLots.setSortOrder(2);
		bySide.setNextInChain(byLots);
		List<Order> orders = sorted(bySide);
		// the buys together, the bigger first
		assertEquals(orders.indexOf(buy3At10) + 1, orders.indexOf(buy1At5));
		assertTrue(orders.indexOf(sell2At5) != 1);
	}

	@Test
	public void aTableColumnGetsTheComparatorOfItsColumn() {
		TableColumn lots = new ExtendedTableColumn(new ColumnDefinition("Lots"), DefaultOrderTableModel.LOTS);
		ChainComparator comparator = SortColumnComparatorHandler.getComparatorForColumn(lots);
		assertTrue(comparator instanceof OrderLotsComparator);
		assertEquals(Arrays.asList(buy1At5, sell2At5, buy3At10), sorted(comparator));
	}
}
