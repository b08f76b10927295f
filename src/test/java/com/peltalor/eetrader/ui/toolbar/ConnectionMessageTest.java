package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.login;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.shot;

import org.junit.Test;

import com.peltalor.host.TradingHost;

/**
 * The message bar of the tool bar shows the lost connection when the host goes
 * away, and keeps showing it (a stateful message) after the usual few seconds;
 * with no price feed chosen, the host back on its port turns it into the regained message.
 */
public class ConnectionMessageTest {

	@Test
	public void lostConnectionShownInTheMessageBar() throws Exception {
		System.setProperty("host.tickMillis", "0");
		// With ports 0, the ports are read back later with getPort and getPricePort.
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		login(host, "fred", "fred123");
		host.stop();
		String lost = UI.getString("LOST_CONNECTION");
		// Only the text before the {0} placeholder is compared, as the filled-in part varies.
		final String prefix = lost.substring(0, lost.indexOf("{0}"));
		waitFor("the lost connection in the message bar", new Condition() {
			public boolean holds() {
				return PriceAlarmTest.messageBarText().startsWith(prefix);
			}
		});
		// Passes the time a plain message is shown, so a message still there afterwards is the
		// stateful one.
		Thread.sleep(3500); // longer than a plain message is shown
		shot("connection-lost");
		waitFor("the lost connection still shown", new Condition() {
			public boolean holds() {
				return PriceAlarmTest.messageBarText().startsWith(prefix);
			}
		});
		// A new host on the same ports, so the client's reconnect finds it.
		TradingHost again = new TradingHost(host.getPort(), host.getPricePort(), null);
		again.start();
		String regained = UI.getString("CONNECTION_WAS_LOST_SHORT");
		// The text up to the first placeholder of any kind.
		final String regainedPrefix = regained.substring(0, regained.indexOf("{"));
		waitFor("the regained connection in the message bar", new Condition() {
			public boolean holds() {
				return PriceAlarmTest.messageBarText().startsWith(regainedPrefix);
			}
		});
		again.stop();
	}
}
