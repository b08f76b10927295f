package com.peltalor.generalgui.dingostuff;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ClientDriver;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.dingo.DingoApp;
import com.peltalor.util.dingo.MessageLogger;

/**
 * Dingo, started with -p as its README command does, replays a ProMark log that the client
 * recorded (PTA.log: Start ProMark, OPENWIN of a HotQuotes window on ES DEC26, Place of a buy
 * of 3 at 6010.00) against a host of its own: the window opens again and the order works at the host;
 * and what the client places is recorded in the form the player reads. Started without -p, its window
 * lists the log's records.
 */
public class MainTest {

	@Test
	public void replaysTheClientsLogWithoutGui() throws Exception {
		File dir = ClientDriver.ownSettings("dingo");
		File load = new File(dir, "load");
		load.mkdirs();
		InputStream in = MainTest.class.getResourceAsStream("PTA.log");
		Files.copy(in, new File(load, "PTA.log").toPath());
		in.close();
		System.setProperty("host.tickMillis", "0");
		System.setProperty("dingo.loadDirectory", load.getPath());

		Main.main(new String[] { "-p" });

		List<String> windows = new ArrayList<String>();
		for (Iterator i = DesktopController.getInstance().getActiveDesktop().getWindows(); i.hasNext();) {
			windows.add(i.next().getClass().getSimpleName());
		}
		assertEquals(1, windows.size());
		assertTrue(windows.toString(), windows.get(0).contains("HotQuotes"));

		ListModel orders = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
		assertEquals(1, orders.getSize());
		Order order = (Order) orders.getElementAt(0);
		assertEquals("CME|ES|DEC26", order.getTradable().getCode());
		assertEquals(3, order.getOrderInfo().getLots());
		assertEquals("6010.00", order.getOrderInfo().getPrice().getStringValue());
		for (int i = 0; i < 100 && order.getOrderInfo().getOrderState() != OrderInfo.WORKING; i++) {
			Thread.sleep(50);
		}
		assertEquals(OrderInfo.WORKING, order.getOrderInfo().getOrderState());

		// an order the replayed client places is recorded as a Place record that the player reads back
		File again = new File(dir, "again");
		again.mkdirs();
		final OutputStream log = new FileOutputStream(new File(again, "PTA.log"));
		SessionContext.getSessionContext().setMessageLogger(new MessageLogger(log, "promark"));
		final Session session = SessionContext.getSessionContext().getSession();
		final Tradable tradable = order.getTradable();
		final Date gtd = new Date(1798675200000L);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					DefaultOrderHandler handler = new DefaultOrderHandler();
					handler.setGoodTillDate(gtd);
					handler.newOrder(BuySell.SELL, tradable, session.getRefDataManager().getTraderAccount("FRED01"),
							2, tradable.getPriceFormat().getPriceFor("6020.00"), null, 0, false, 0, false, null);
				} catch (OrderException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		log.close();
		ProMarkPlayer player = new ProMarkPlayer(session, null);
		assertTrue(player.setLoadDirectory(again));
		PlaceOrderLogItem place = (PlaceOrderLogItem) player.getLogItem(Integer.MAX_VALUE);
		assertEquals("CME|ES|DEC26 Sell 2 6020.00 FRED01", place.getTradable() + " " + place.getBuySell() + " "
				+ place.getLots() + " " + place.getPrice() + " " + place.getAccount());
		place.reCreateMessage(); // rebuilt from what was read, the record keeps the order's good-till date
		assertTrue(place.getOriginalMessage(), place.getOriginalMessage().contains("GTD=" + gtd.getTime()));

		// started without -p, the window lists the log's records; Start ProMark has no properties to show
		StringWriter warnings = new StringWriter();
		Logger.getLogger(DingoApp.class).addAppender(new WriterAppender(new SimpleLayout(), warnings));
		Main.main(new String[0]);
		waitFor("the dingo window", new Condition() {
			public boolean holds() {
				return find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JFrame && "Dingo".equals(((JFrame) c).getTitle());
					}
				}) != null;
			}
		});
		final JList list = (JList) find(new Match() {
			public boolean matches(Component c) {
				return c instanceof JList && SwingUtilities.getWindowAncestor(c) instanceof JFrame
						&& "Dingo".equals(((JFrame) SwingUtilities.getWindowAncestor(c)).getTitle());
			}
		});
		final List<String> shown = new ArrayList<String>();
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					shown.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list,
							list.getModel().getElementAt(i), i, false, false)).getText());
				}
				list.setSelectedIndex(0);
			}
		});
		assertEquals(Arrays.asList("Start ProMark", "OPENWIN TA=FRED01 CD=CME|ES|DEC26 TOOL=HotQuotes PURPOSE=TRADE",
				"Place BS=Buy CD=CME|ES|DEC26 OT=LIMIT LTS=3 PR=6010.00 Acc=FRED01 Inactive=false"), shown);
		assertFalse(warnings.toString(), warnings.toString().contains("WARN"));

		// Enable/disable greys out the selected item, which Play all then skips
		AbstractButton toggle = waitForButton("Enable/disable");
		clickWithPointer(toggle, new Rectangle(toggle.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		final boolean[] enabled = new boolean[1];
		waitFor("the item greyed", new Condition() {
			public boolean holds() throws Exception {
				onEdt(new Runnable() {
					public void run() {
						enabled[0] = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0),
								0, false, false).isEnabled();
					}
				});
				return !enabled[0];
			}
		});

		// the status line names the item played, however long its record
		onEdt(new Runnable() {
			public void run() {
				list.setSelectedIndex(2);
			}
		});
		AbstractButton play = waitForButton("Play selected");
		clickWithPointer(play, new Rectangle(play.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		JLabel status = (JLabel) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("Played Place");
			}
		});
		assertFalse(status.getVisibleRect().isEmpty());
	}
}
