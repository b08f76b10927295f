package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.HotQuotesFrame;
import com.peltalor.generalgui.ui.contracttable.HotQuotesTool;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.host.TradingHost;

/**
 * The client logged in as fred against a stand-in host of its own, with its
 * toolbar showing: the start of the tool tests.
 */
public class ToolsClient {

	public final TradingHost host;

	/**
	 * The tick interval goes into the system property before the host is built. The constructor
	 * returns only once the Selector button shows, so callers can click tools at once.
	 */
	public ToolsClient(long tickMillis) throws Exception {
		System.setProperty("host.tickMillis", String.valueOf(tickMillis));
		host = new TradingHost(0, 0, null);
		host.start();
		startClient();
		logIn(host, false, "fred", "fred123");
		waitFor("the toolbar", new Condition() {
			public boolean holds() {
				// A null from toolButton is taken as the button not yet showing.
				return toolButton("Selector") != null;
			}
		});
	}

	/** The toolbar button of the tool of this name (e.g. "Selector"). */
	public static TradingToolButton toolButton(String toolName) {
		// The button is found by its tooltip, which must equal the tool's tooltip exactly.
		final String tip = ToolBarModel.getInstance().getTool(toolName).getTooltip();
		return (TradingToolButton) find(new Match() {
			public boolean matches(Component c) {
				return c instanceof TradingToolButton && tip.equals(((TradingToolButton) c).getToolTipText());
			}
		});
	}

	/** Opens the contract table from its toolbar button and puts the tradables in it: its grid's table, a row each. */
	public static JTable openHotQuotes(final Tradable... tradables) throws Exception {
		click(toolButton(HotQuotesTool.TOOL_NAME));
		// The one-element array lets the anonymous Condition hand the found table out, since
		// captured locals must be final.
		final JTable[] found = new JTable[1];
		waitFor("the contract table", new Condition() {
			public boolean holds() {
				found[0] = (JTable) find(new Match() {
					public boolean matches(Component c) {
						// Both ancestors are required, so a grid table in another tool's window is
						// not taken.
						return c instanceof JTable && SwingUtilities.getAncestorOfClass(AbstractTradableGrid.class, c) != null
								&& SwingUtilities.getAncestorOfClass(HotQuotesFrame.class, c) != null;
					}
				});
				return found[0] != null;
			}
		});
		final JTable table = found[0];
		onEdt(new Runnable() {
			public void run() {
				((HotQuotesFrame) SwingUtilities.getAncestorOfClass(HotQuotesFrame.class, table))
						.addTradables(new ArrayList<Tradable>(Arrays.asList(tradables)));
			}
		});
		waitFor("a row a tradable", new Condition() {
			public boolean holds() {
				// Holds only when the row count equals the number of tradables exactly.
				return table.getRowCount() == tradables.length;
			}
		});
		return table;
	}

	/** The tradable of the host's reference data as the client holds it, e.g. ("CME", "ES", "DEC26"). */
	public static Tradable tradable(String exchange, String commodity, String contract) {
		javax.swing.ListModel tradables = SessionContext.getSessionContext().getSession().getRefDataManager()
				.getExchange(exchange).getCommodity(commodity).getTradables();
		for (int i = 0; i < tradables.getSize(); i++) {
			Tradable t = (Tradable) tradables.getElementAt(i);
			// Matches on getDate alone, and the first match wins. An unknown contract throws
			// IllegalArgumentException naming all three parts.
			if (contract.equals(t.getDate())) {
				return t;
			}
		}
		throw new IllegalArgumentException(exchange + " " + commodity + " " + contract);
	}

	/**
	 * Another trader (anna) buys at the market on the host: the contract trades at its offer.
	 */
	public void annaBuys(String exchange, String commodity, String contract, int lots) throws Exception {
		Socket socket = new Socket("127.0.0.1", host.getPort());
		try {
			// A 10 s read timeout makes a silent host end readLine with SocketTimeoutException
			// instead of hanging.
			socket.setSoTimeout(10000);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Fields are tab-separated and the line ends in a newline. The empty field before
			// "test" is sent as it stands.
			out.write("LOGIN\tanna\tanna123\t\ttest\n");
			out.flush();
			String line;
			// Lines up to REFDATA_END are skipped. At end of stream readLine returns null, which
			// throws NullPointerException here.
			while (!(line = in.readLine()).startsWith("REFDATA_END")) {
				if (line.startsWith("LOGIN_FAILED")) {
					throw new IllegalStateException(line);
				}
			}
			out.write("ORDER\tt1\tANNA01\t" + exchange + "\t" + commodity + "\t" + contract + "\tBUY\t" + lots
					+ "\tMARKET\t\n");
			out.flush();
			// A REJECTED state also ends the wait, without an error, so the caller sees no fill
			// and no failure.
			while (!((line = in.readLine()).startsWith("ORDER_STATE") && (line.contains("FILLED") || line.contains("REJECTED")))) {
			}
			out.write("LOGOUT\n");
			out.flush();
		} finally {
			// The socket is closed on every path, exceptions included.
			socket.close();
		}
	}
}
