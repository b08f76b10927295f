package com.peltalor.eetrader.ui.ticket;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

import javax.swing.DefaultListModel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.api.RFQ;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.RFQMessage;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.comp.ArrowButton;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.HostSession;

/**
 * The RFQ ticket: RFQ in the contract table's menu of a contract opens it; the side the user chose
 * goes to the host as an RFQ of the volume the user chose, which comes back to the RFQ monitors and the message bar.
 */
public class RFQTradeTicketTest {

	/** A left click with the pointer in the middle of the component. */
	private static void press(Component c) throws Exception {
		// A rectangle at 0,0 in the component's own coordinates, so clickWithPointer aims at its
		// middle.
		clickWithPointer(c, new Rectangle(c.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
	}

	@Test
	public void theContractMenuOpensTheTicketThatSendsTheChosenSide() throws Exception {
		ToolsClient client = new ToolsClient(0);
		final Tradable es = ToolsClient.tradable("CME", "ES", "JUN27");
		final DefaultListModel rfqs = SessionContext.getSessionContext().getSession().getRfqMonitor("ticket test");
		final JTable table = ToolsClient.openHotQuotes(es);
		final Rectangle cell = new Rectangle();
		// The cell bounds are read on the event thread.
		onEdt(new Runnable() {
			public void run() {
				cell.setBounds(table.getCellRect(0, 0, false));
			}
		});
		// A right click (button 3) on row 0, column 0 opens the contract's menu.
		clickWithPointer(table, cell, InputEvent.BUTTON3_DOWN_MASK, 1);
		press(waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JMenuItem && "RFQ".equals(((JMenuItem) c).getText());
			}
		}));
		RFQTradeTicket ticket = (RFQTradeTicket) waitForComponent(kind(RFQTradeTicket.class));
		press(find(ticket, new Match() {
			public boolean matches(Component c) {
				// The Sell option is the one checked later as side OFFER.
				return c instanceof JRadioButton && UI.getString("RFQTicketSellOption").equals(((JRadioButton) c).getText());
			}
		}));
		// the volume raised with the ticket's up arrow goes with the RFQ
		final Component up = find(ticket, new Match() {
			public boolean matches(Component c) {
				return c instanceof ArrowButton && ((ArrowButton) c).getDirection() == ArrowButton.UP;
			}
		});
		press(up);
		final JTextField volume = (JTextField) find(find(ticket, kind(LotsSpinnerWithBigButtons.class)), kind(JTextField.class));
		// The volume starts at "0". Waits until the up arrow's raise shows in the field.
		waitFor("a volume", new Condition() {
			public boolean holds() {
				return !"0".equals(volume.getText());
			}
		});
		// The field's value, not the number of presses, is what the RFQ must carry.
		int lots = Integer.parseInt(volume.getText());
		press(ticket.rfqButton);
		waitFor("the RFQ", new Condition() {
			public boolean holds() {
				return rfqs.getSize() > 0;
			}
		});
		// The monitor was taken before the RFQ was sent, so its first element is this RFQ.
		RFQ rfq = (RFQ) rfqs.getElementAt(0);
		assertSame(es, rfq.getTradable());
		assertEquals(RFQ.Side.OFFER, rfq.getSide());
		assertEquals(lots, rfq.getPrice().getVolume());
		// and it shows in the message bar
		assertSame(es, ((RFQMessage) HostSession.lastMessage(RFQMessage.class)).getRfq().getTradable());
		client.host.stop();
	}
}
