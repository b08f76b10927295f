/*
 * Starts a host and a client, then chooses a language on the login window's fourth tab with key
 * presses from a Robot. It then waits until the location box shows the JDK's Japanese country
 * name. It also waits until the price feed tab still has the PDD feed selected and shows the
 * expected link icon. The tabs are looked up again inside each condition, because the window is
 * rebuilt after the language changes.
 */
package com.peltalor.login;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.Test;

import com.peltalor.api.pdd.PDDFactory;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.host.TradingHost;
import com.peltalor.util.LocationProvider;

/**
 * The language chosen on the login window's Advanced tab rebuilds the window in that language,
 * keeping the price feed chosen.
 */
public class LanguageTest {

	@Test
	public void languageChosenWithTheKeyboard() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		startClient();
		fillLogin(host, true, "fred", "fred123");
		final JTabbedPane tabs = waitForLoginTabs();
		// The language box is told apart from the other combo boxes on that tab by its four items.
		final JComboBox languages = (JComboBox) find(selectTab(tabs, 3), new Match() {
			public boolean matches(Component c) {
				return c instanceof JComboBox && ((JComboBox) c).getItemCount() == 4;
			}
		});
		// the keyboard: Tab to the language box (the pointer misses the window when its peer puts it at (0, 0)), J
		Robot robot = new Robot();
		// Tab moves focus one component at a time until the language box owns it. The assertion
		// stops the loop after 40 presses instead of letting it run forever.
		for (int presses = 0; KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != languages; presses++) {
			assertTrue("the language box reached with Tab", presses < 40);
			robot.keyPress(KeyEvent.VK_TAB);
			robot.keyRelease(KeyEvent.VK_TAB);
			// Waiting for the robot's events and pausing lets focus settle before the focus owner
			// is read again.
			robot.waitForIdle();
			Thread.sleep(200);
		}
		// A JComboBox with focus selects the next item whose text starts with the typed letter.
		robot.keyPress(KeyEvent.VK_J); // Japanese
		robot.keyRelease(KeyEvent.VK_J);

		waitFor("the trader location named in Japanese", new Condition() {
			public boolean holds() throws Exception {
				Component location = find(selectTab(waitForLoginTabs(), 3), new Match() {
					public boolean matches(Component c) {
						return c instanceof JComboBox
								&& ((JComboBox) c).getSelectedItem() instanceof LocationProvider.CodeItem;
					}
				});
				LocationProvider.CodeItem item = location == null ? null
						: (LocationProvider.CodeItem) ((JComboBox) location).getSelectedItem();
				// Matches only when the item's text equals Locale's Japanese name for the country
				// of the item's code.
				return item != null && item.toString().equals(
						new Locale("", item.getCode()).getDisplayCountry(Locale.JAPAN));
			}
		});
		// the price feed chosen stays, with its server
		waitFor("the PDD price feed's light green", new Condition() {
			public boolean holds() throws Exception {
				JTabbedPane tabs = waitForLoginTabs();
				JComboBox feeds = (JComboBox) find(selectTab(tabs, 2), kind(JComboBox.class));
				// The icon is compared by identity with entry 3 of linkImages.
				return feeds.getSelectedItem() instanceof PDDFactory && tabs.getIconAt(2) == LinkStatusPanel.linkImages[3];
			}
		});
		host.stop();
	}
}
