package com.peltalor.generalgui.ui.orders.protectionpanels;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.IntSpinner;
import com.peltalor.generalgui.ui.orders.OrderHandlerProtectionOrderInterface;

/**
 * The order protection dialog: the profit and loss the user ticks and sets reach the order handler on OK only.
 */
public class OrderProtectPrefDialogTest {

	private static Tradable es;

	@BeforeClass
	public static void logIn() throws Exception {
		login();
		es = tradable("CME", "ES", "DEC26");
	}

	private static class Handler implements OrderHandlerProtectionOrderInterface {
		ProtectionSpecification spec = new ProtectionSpecification();
		List<ProtectionSpecification> set = new ArrayList<ProtectionSpecification>();

		public ProtectionSpecification getProtecionSpec() {
			return spec;
		}

		public void setProtecionSpec(ProtectionSpecification pSpec) {
			set.add(pSpec);
		}
	}

	private static void collect(Component c, List<Component> all) {
		all.add(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, all);
			}
		}
	}

	/** In the dialog that shows next: ticks the profit and the loss box, sets their ticks, presses the button. */
	private static void fillIn(final int profit, final int loss, final String button) {
		new Thread() {
			public void run() {
				try {
					final JDialog[] dialog = new JDialog[1];
					waitFor("the dialog", new Condition() {
						public boolean holds() {
							for (Window w : Window.getWindows()) {
								if (w instanceof JDialog && w.isShowing()) {
									dialog[0] = (JDialog) w;
								}
							}
							return dialog[0] != null;
						}
					});
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							List<Component> all = new ArrayList<Component>();
							collect(dialog[0], all);
							List<IntSpinner> spinners = new ArrayList<IntSpinner>();
							for (Component c : all) {
								if (c instanceof JCheckBox) {
									((JCheckBox) c).doClick();
								} else if (c instanceof IntSpinner) {
									spinners.add((IntSpinner) c);
								}
							}
							spinners.get(0).setValue(profit);
							spinners.get(1).setValue(loss);
							for (Component c : all) {
								if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) {
									((AbstractButton) c).doClick();
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Test
	public void okSetsTheProfitAndLossTheUserChose() {
		Handler handler = new Handler();
		fillIn(8, 5, "OK");
		new OrderProtectPrefDialog(handler, es).showDialog(null, "Protection", null);
		assertEquals(1, handler.set.size());
		ProtectionSpecification chosen = handler.set.get(0);
		assertTrue(chosen.isProfitLockEnabled());
		assertTrue(chosen.isLossLockEnabled());
		assertEquals(8, chosen.getProfitLockIn());
		assertEquals(5, chosen.getLossLockIn());
		assertFalse("the handler's own specification is left as it was", handler.spec.isProfitLockEnabled());
	}

	@Test
	public void cancelSetsNothing() {
		Handler handler = new Handler();
		fillIn(8, 5, "Cancel");
		new OrderProtectPrefDialog(handler, es).showDialog(null, "Protection", null);
		assertTrue(handler.set.isEmpty());
	}
}
