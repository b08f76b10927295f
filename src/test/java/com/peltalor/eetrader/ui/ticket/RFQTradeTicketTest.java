package com.peltalor.eetrader.ui.ticket;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;

import org.junit.Test;

import com.peltalor.api.RFQ;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.RFQMessage;

/**
 * The RFQ ticket: the side the user chose goes to the host as an RFQ, which comes back to the RFQ
 * monitors and the message bar.
 */
public class RFQTradeTicketTest {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton b = button(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void theTicketSendsAnRfqOfTheChosenSide() throws Exception {
		login();
		MessagePoster.initialize();
		final Tradable es = tradable("CME", "ES", "JUN27");
		final DefaultListModel rfqs = session.getRfqMonitor("ticket test");
		final RFQTradeTicket[] ticket = new RFQTradeTicket[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				ticket[0] = new RFQTradeTicket();
				ticket[0].addTradable(es);
				ticket[0].orderHandler.setSelectedAccount(account("FRED02"));
				button(ticket[0], bundle.getString("RFQTicketSellOption")).doClick();
				assertTrue(ticket[0].rfqButton.isEnabled());
				ticket[0].rfqButton.doClick();
			}
		});
		waitFor("the RFQ", new Condition() {
			public boolean holds() {
				return rfqs.getSize() > 0;
			}
		});
		RFQ rfq = (RFQ) rfqs.getElementAt(0);
		assertSame(es, rfq.getTradable());
		assertEquals(RFQ.Side.OFFER, rfq.getSide());
		// the ticket offers no contract (tradable) option: its RFQs are indicative, without a volume
		assertEquals(RFQ.Type.INDICATIVE, rfq.getType());
		assertEquals(0, rfq.getPrice().getVolume());
		// and it shows in the message bar
		assertSame(es, ((RFQMessage) lastMessage(RFQMessage.class)).getRfq().getTradable());
	}
}
