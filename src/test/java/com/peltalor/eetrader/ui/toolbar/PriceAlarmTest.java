/*
 * Logs in against a locally started host and sets a low price alarm on the first CME ES tradable
 * through the selector's context menu. It then drives the market down and waits for the alarm text
 * in two places. The alarm window is found by the spinner it contains. Its first check box and its
 * OK button are then looked up inside that same window, so the limit, the enable step and the
 * confirmation all act on one dialog. messageBarText is shared with other tests that read the tool
 * bar's message bar.
 */
package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.login;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.shot;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessageBar;
import com.peltalor.generalgui.ui.comp.PriceAlarmLimitWindow;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.host.TradingHost;

/**
 * A price alarm set from a tradable's context menu raises its message in the
 * message bar and the alerts popup when the host's price falls below the limit.
 */
public class PriceAlarmTest {

	/** The text the message bar of the tool bar shows. */
	static String messageBarText() {
		// Walks every frame. The first showing JFrame whose root pane holds a label inside a
		// MessageBar supplies the text, so with several frames up only one of them is read.
		for (java.awt.Frame f : java.awt.Frame.getFrames()) {
			if (f.isShowing() && f instanceof javax.swing.JFrame) {
				JLabel label = (JLabel) find(((javax.swing.JFrame) f).getRootPane(), new Match() {
					public boolean matches(Component c) {
						return c instanceof JLabel && SwingUtilities.getAncestorOfClass(MessageBar.class, c) != null;
					}
				});
				if (label != null) {
					// String.valueOf turns a null label text into "null" rather than null, so
					// callers can call startsWith without a null check.
					return String.valueOf(label.getText());
				}
			}
		}
		// Returning an empty string when no bar is showing makes every startsWith check fail, so a
		// waitFor simply polls again.
		return "";
	}

	@Test
	public void lowAlarmRaisedWhenThePriceCrossesIt() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		login(host, "fred", "fred123");
		final Session session = SessionContext.getSessionContext().getSession();
		final Tradable es = (Tradable) session.getRefDataManager().getExchange("CME").getCommodity("ES").getTradables().getElementAt(0);

		// the selector's context menu on the tradable
		final TradableContextMenu menu = new TradableContextMenu();
		List<Tradable> items = new ArrayList<Tradable>();
		items.add(es);
		menu.setItems(items);
		// The menu items are matched by their localized text and clicked on the event thread. The
		// alarm window only opens as a result of that click.
		onEdt(new Runnable() {
			public void run() {
				for (Component c : menu.getComponents()) {
					if (c instanceof JMenuItem && UI.getString("SelectorPriceAlerts").equals(((JMenuItem) c).getText())) {
						((JMenuItem) c).doClick();
					}
				}
			}
		});
		// Waits for the spinner inside a PriceAlarmLimitWindow; its first spinner is taken as the
		// low limit.
		final PriceSpinnerWithBigButtons low = (PriceSpinnerWithBigButtons) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof PriceSpinnerWithBigButtons && SwingUtilities.getAncestorOfClass(PriceAlarmLimitWindow.class, c) != null;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				low.setValue(es.getPriceFor("6012.50")); // the bid is 6012.25
			}
		});
		// find returns the first JCheckBox in the alarm window; the low limit stays inactive until
		// it is ticked.
		click((JCheckBox) find(SwingUtilities.getWindowAncestor(low), new Match() {
			public boolean matches(Component c) {
				return c instanceof JCheckBox; // the first: low enabled
			}
		}));
		shot("price-alarm");
		click((AbstractButton) find(SwingUtilities.getWindowAncestor(low), new Match() {
			public boolean matches(Component c) {
				return c instanceof AbstractButton && UI.getString("OK").equals(((AbstractButton) c).getText());
			}
		}));

		// sells at the market trade at the bid, below the limit
		final String expected = es.getFullDisplayName() + " Price LOW";
		waitFor("the alarm in the message bar", new Condition() {
			// Each poll places another one-lot market sell and then sleeps 300 ms before reading
			// the bar. Several sells may therefore go in before the alarm shows; a sell filled at
			// the 6012.25 bid lies below the 6012.50 limit.
			public boolean holds() throws Exception {
				session.getOrderManager().placeOrder(new OrderSpecification(BuySell.SELL, es, session.getRefDataManager().getDefaultTraderAccount(),
						es.getExchange().getOrderType("MARKET"), null, null, 1, false, 0, null, null));
				Thread.sleep(300);
				return messageBarText().startsWith(expected);
			}
		});
		waitFor("the alerts popup", new Condition() {
			public boolean holds() {
				for (java.awt.Frame f : java.awt.Frame.getFrames()) {
					// Only showing frames titled "Alerts(" count, and only if one of their labels
					// contains the same text the message bar showed.
					if (f.isShowing() && f.getTitle().startsWith("Alerts(") && find(f, new Match() {
						public boolean matches(Component c) {
							return c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(expected);
						}
					}) != null) {
						return true;
					}
				}
				return false;
			}
		});
		shot("price-alarm-raised");
		host.stop();
	}
}
