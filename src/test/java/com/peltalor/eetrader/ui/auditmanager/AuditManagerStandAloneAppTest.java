/*
 * Writes two audit lines through the client's audit writer, copies the encrypted file into a new
 * folder, then starts the standalone audit reader and drives its Swing components directly. Typing
 * the folder path must list that one file in the combo box and show both lines decrypted. Posting
 * "Login" to the filter field must then leave only the login line. Components are found by type
 * and depth-first position, and each check polls in 50 ms steps rather than asserting at once.
 */
package com.peltalor.eetrader.ui.auditmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ClientDriver;
import com.peltalor.util.audit.AuditWriter;
import com.peltalor.util.logging.LoggingUtils;

/**
 * The audit reader, started as its README command does, lists the encrypted audit files of the
 * folder typed in, shows the newest decrypted, and its filter keeps only the lines that hold the text.
 */
public class AuditManagerStandAloneAppTest {

	@Test
	public void listsDecryptsAndFilters() throws Exception {
		File dir = ClientDriver.ownSettings("audit");
		// an audit file as the client writes it, then copied: the reader decrypts it from the file
		AuditWriter.push("[Version] 4.2.0");
		AuditWriter.push("[Login] fred");
		// The stream is closed before the log folder is searched so that the file copied below
		// holds both pushed lines.
		AuditWriter.closeEncryptOutputStream();
		File written = null;
		// When several .audit files exist, the last one listed wins, and listFiles guarantees no
		// order.
		for (File f : new File(LoggingUtils.getInstance().getLogDir()).listFiles()) {
			if (f.getName().endsWith(".audit")) {
				written = f;
			}
		}
		File folder = new File(dir, "copy");
		folder.mkdirs();
		Files.copy(written.toPath(), new File(folder, written.getName()).toPath());
		// ISO-8859-1 maps every byte to one char, so any bytes decode and the check shows the
		// plain line is not stored as is.
		assertFalse(new String(Files.readAllBytes(written.toPath()), "ISO-8859-1").contains("[Login] fred"));

		AuditManagerStandAloneApp.main(new String[0]);
		final Frame frame = waitForFrame();
		// The folder field is the first JTextField in depth-first order; the filter at index 1 is
		// the second.
		final JTextField folderField = (JTextField) find(frame, JTextField.class, 0);
		final String path = folder.getAbsolutePath();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				folderField.setText(path);
			}
		});
		final JComboBox files = (JComboBox) waitFor(frame, JComboBox.class);
		final JTextArea text = (JTextArea) find(frame, JTextArea.class, 0);
		assertEquals(1, files.getItemCount());
		// The combo lists the name without ".audit", so appending it must give back the copied
		// file's name.
		assertEquals(written.getName(), files.getItemAt(0) + ".audit");
		waitForText(text, "[Login] fred");
		assertTrue(text.getText(), text.getText().contains("[Version] 4.2.0"));

		final JTextField filter = (JTextField) find(frame, JTextField.class, 1);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				filter.setText("Login");
				filter.postActionEvent();
			}
		});
		// Waits at most 100 × 50 ms = 5 s for the unfiltered line to go; the asserts below print
		// the text if it stayed.
		for (int i = 0; i < 100 && text.getText().contains("Version"); i++) {
			Thread.sleep(50);
		}
		assertFalse(text.getText(), text.getText().contains("[Version]"));
		assertTrue(text.getText(), text.getText().contains("[Login] fred"));
		frame.dispose();
	}

	/**
	 * Tries 200 times, 50 ms apart (about 10 s), before failing.
	 */
	private static Frame waitForFrame() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing()) {
					return f;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no frame");
	}

	private static Component waitFor(Container root, Class<?> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			Component c = find(root, type, 0);
			if (c != null) {
				return c;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static void waitForText(JTextArea text, String part) throws Exception {
		for (int i = 0; i < 200 && !text.getText().contains(part); i++) {
			Thread.sleep(50);
		}
		assertTrue(text.getText(), text.getText().contains(part));
	}

	/** The n-th component of the type, in depth-first order. */
	private static Component find(Container root, Class<?> type, int n) {
		int[] count = { n };
		return find(root, type, count);
	}

	private static Component find(Container root, Class<?> type, int[] count) {
		for (Component c : root.getComponents()) {
			// The shared counter drops only on a type match, so n = 1 skips the first match and
			// returns the second; a matching container is returned before its children are
			// searched.
			if (type.isInstance(c) && count[0]-- == 0) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, type, count);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
