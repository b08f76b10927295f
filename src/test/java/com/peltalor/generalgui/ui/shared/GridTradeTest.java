package com.peltalor.generalgui.ui.shared;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.orders.DirectTradeAction;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

/**
 * Hit and take on the contract table's grid in the running client: a click on the offer buys at the offer after
 * the confirmation and the host fills it; a click on the bid sells; with no lots the click is refused with its
 * message.
 */
public class GridTradeTest {

	/**
	 * Clicks row 0 of the column whose header is the text for this key. The click is queued on the
	 * event thread, so a confirmation it opens does not block the test thread.
	 */
	private static void clickCell(final JTable table, final String header) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				int c = 0;
				// If no header matches, getColumn throws on the event thread, and the waitFor that
				// follows times out.
				while (!UI.getString(header).equals(table.getColumnModel().getColumn(c).getHeaderValue())) {
					c++;
				}
				Rectangle r = table.getCellRect(0, c, false);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	@Test
	public void takeTheOfferThenHitTheBid() throws Exception {
		ToolsClient client = new ToolsClient(0);
		final Tradable es = ToolsClient.tradable("CME", "ES", "DEC26");
		final JTable table = ToolsClient.openHotQuotes(es);
		final AbstractTradableGrid grid = (AbstractTradableGrid) SwingUtilities.getAncestorOfClass(AbstractTradableGrid.class, table);
		final TraderAccount account = grid.getOrderHandler().getSelectedAccount();
		// Positions are kept per account, so the account is needed to read the fills.
		assertNotNull(account);

		// no lots: refused with its message
		clickCell(table, "HQColOffer");
		waitFor("the refusal", new Condition() {
			public boolean holds() {
				ListModel messages = MessageHandler.getMessageHandler().getMessages();
				for (int i = 0; i < messages.getSize(); i++) {
					if (String.valueOf(((Message) messages.getElementAt(i)).getMessageText()).contains(DirectTradeAction.ZERO_LOTS)) {
						return true;
					}
				}
				return false;
			}
		});

		onEdt(new Runnable() {
			public void run() {
				// Lots are set on the event thread, as the order handler is UI state.
				grid.getOrderHandler().setLots(2);
			}
		});
		clickCell(table, "HQColOffer");
		// The confirmation has to be answered before the order goes to the host.
		click(waitForButton("Yes"));
		waitFor("bought 2", new Condition() {
			public boolean holds() {
				return es.getTraderPosition(account).getBoughtLots() == 2;
			}
		});
		clickCell(table, "HQColBid");
		click(waitForButton("Yes"));
		waitFor("sold 2", new Condition() {
			public boolean holds() {
				// Sold lots are counted apart from bought lots, so after both clicks the position
				// shows 2 of each.
				return es.getTraderPosition(account).getSoldLots() == 2;
			}
		});
		client.host.stop();
	}
}
