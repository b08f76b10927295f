/*
 * Drives the running client, logged in against a local TradingHost, through the settings window's
 * host-log checkbox and checks comms.log by its length alone. First it waits for host traffic to
 * grow the file, unticks the box and presses OK, then requires the length to stay put. Next it
 * ticks the box again with Apply, waits for growth, types 1 into the spinner's field as the
 * maximum size and presses OK. Once MessageLogger reports that maximum, it requires the length to
 * stop again.
 */
package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.command;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.login;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.host.TradingHost;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.logging.LoggingUtils;

/**
 * The settings window's Log screen on the running client: the host log ticked
 * off and OK stops the client writing the host's traffic to comms.log; ticked on
 * again, the log stops at the maximum size typed in.
 */
public class SettingsLogTest {

	@Test
	public void hostLogTurnedOff() throws Exception {
		// Set before the host is created; with a nonzero tick, traffic keeps coming, so a length
		// that stops changing points to the logging, not to a quiet host.
		System.setProperty("host.tickMillis", "100"); // prices come over the host link
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		AppFrame frame = login(host, "fred", "fred123");
		final File comms = new File(LoggingUtils.getInstance().getLogDir(), "comms.log");
		// File.length gives 0 for a file not yet written, so growth from nothing also satisfies
		// the wait below.
		final long start = comms.length();
		waitFor("the host's traffic in comms.log", new Condition() {
			public boolean holds() {
				return comms.length() > start;
			}
		});

		command(frame, "C_SETTINGS");
		JCheckBox hostLog = (JCheckBox) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JCheckBox && ((JCheckBox) c).getText().startsWith(UI.getString("StasLog"));
			}
		});
		clickWithPointer(hostLog, new Rectangle(hostLog.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		final JCheckBox off = hostLog;
		// The pointer click arrives asynchronously; pressing OK before the box shows unticked
		// could apply the ticked state.
		waitFor("Host log unticked", new Condition() {
			public boolean holds() {
				return !off.isSelected();
			}
		});
		click(waitForButton(UI.getString("OK")));
		// The first pause lets writes already under way land before the baseline; over the next
		// 1.5 s a 100 ms tick would give about fifteen more rounds of traffic if logging were
		// still on.
		Thread.sleep(500);
		long size = comms.length();
		Thread.sleep(1500);
		assertEquals(size, comms.length());

		// on again, then a limit below what comms.log holds
		command(frame, "C_SETTINGS");
		hostLog = (JCheckBox) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JCheckBox && ((JCheckBox) c).getText().startsWith(UI.getString("StasLog"));
			}
		});
		clickWithPointer(hostLog, new Rectangle(hostLog.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		final JCheckBox on = hostLog;
		waitFor("Host log ticked", new Condition() {
			public boolean holds() {
				return on.isSelected();
			}
		});
		// Apply rather than OK, so the dialog stays open for the limit field and the OK button
		// found further down.
		click(waitForButton(UI.getString("Apply")));
		final long offSize = comms.length();
		waitFor("the host's traffic in comms.log again", new Condition() {
			public boolean holds() {
				return comms.length() > offSize;
			}
		});
		// Matches a formatted text field that sits inside a JSpinner, that is, the spinner's
		// editor.
		final JFormattedTextField limit = (JFormattedTextField) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JFormattedTextField && SwingUtilities.getAncestorOfClass(JSpinner.class, c) != null;
			}
		});
		clickWithPointer(limit, new Rectangle(limit.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		Robot robot = new Robot();
		// Ctrl+A selects what the field holds, so the typed 1 replaces it instead of being added
		// to it.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_1);
		robot.keyRelease(KeyEvent.VK_1);
		robot.keyPress(KeyEvent.VK_TAB); // on to the next field: the number typed is taken
		robot.keyRelease(KeyEvent.VK_TAB);
		// Integer.valueOf(1).equals(...) stays false while getValue still holds the old value or
		// null.
		waitFor("the limit typed", new Condition() {
			public boolean holds() {
				return Integer.valueOf(1).equals(limit.getValue());
			}
		});
		AbstractButton ok = waitForButton(UI.getString("OK"));
		clickWithPointer(ok, new Rectangle(ok.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		// MessageLogger's maximum is read directly, so the size checks below start only after the
		// limit has taken effect.
		waitFor("the limit applied", new Condition() {
			public boolean holds() {
				return MessageLogger.getMaxLogSize() == 1;
			}
		});
		Thread.sleep(500);
		size = comms.length();
		Thread.sleep(1500);
		assertEquals(size, comms.length());
		host.stop();
	}
}
