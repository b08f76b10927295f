/*
 * Seeds the host with two limit orders that share the reference fred-1 over a raw socket session.
 * It then starts the client as the same user and waits until the Status window's table lists two
 * rows. The raw session speaks newline-ended, tab-separated lines and ends with a PING. Replies
 * are read up to the answering PONG before the socket closes and the client logs in. The client
 * side runs through ClientDriver's static helpers.
 */
package com.peltalor.generalgui.ui.orders;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.host.TradingHost;

/**
 * Earlier runs of the client named their orders with the same reference (fred-1 in each run): the status
 * grid of the next run lists both orders the host holds.
 */
public class StatusEarlierRunsTest {

	@Test
	public void listsTheOrdersOfEarlierRunsOfOneReference() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		Socket socket = new Socket("127.0.0.1", host.getPort());
		socket.setSoTimeout(10000);
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		// The same user and password that logIn uses below, so the client logs in as the user
		// whose orders this session placed.
		out.write("LOGIN\tfred\tfred123\t\ttest\n");
		// Same reference, account and contract each time, only the limit price differs: two orders
		// standing for two earlier runs.
		for (String price : new String[] { "6000.00", "5999.00" }) {
			out.write("ORDER\tfred-1\tFRED01\tCME\tES\tDEC26\tBUY\t1\tLIMIT\t" + price + "\n");
		}
		out.write("PING\n");
		out.flush();
		// Discards every reply until PONG; a silent host ends the wait through the 10-second
		// socket timeout.
		while (!in.readLine().equals("PONG")) {
		}
		socket.close();

		startClient();
		logIn(host, false, "fred", "fred123");
		// The Status tool button is polled for, because it only appears once the login has gone
		// through.
		waitFor("the toolbar", new Condition() {
			public boolean holds() {
				return ToolsClient.toolButton(StatusTool.TOOL_NAME) != null;
			}
		});
		click(ToolsClient.toolButton(StatusTool.TOOL_NAME));
		waitFor("both orders in the status grid", new Condition() {
			public boolean holds() {
				// Any JTable inside a StatusWindow counts, and the wait holds only at exactly two
				// rows, one per seeded order.
				JTable table = (JTable) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTable && SwingUtilities.getAncestorOfClass(StatusWindow.class, c) != null;
					}
				});
				return table != null && table.getRowCount() == 2;
			}
		});
		host.stop();
	}
}
