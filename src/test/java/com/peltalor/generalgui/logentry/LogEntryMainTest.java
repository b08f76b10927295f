package com.peltalor.generalgui.logentry;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.host.TradingHost;
import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.logging.LoggingUtils;

/**
 * LogEntryMain starts the client and its log-entry frame; after the login, the frame's Start, Stop
 * and Add buttons write START, STOP and COMMENT records into the client's ProMark log (PTA.log).
 */
public class LogEntryMainTest {

	@Test
	public void startStopAndCommentReachTheClientsLog() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		start(new Runnable() {
			public void run() {
				LogEntryMain.main(new String[0]);
			}
		});
		logIn(host, false, "fred", "fred123");

		LogEntryFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof LogEntryFrame && f.isShowing()) {
				frame = (LogEntryFrame) f;
			}
		}
		JTextField name = textField(frame, 0);
		JTextField comment = textField(frame, 1);
		type(name, "run1");
		click(waitForButton("Start"));
		click(waitForButton("Stop"));
		type(comment, "looks fine");
		click(waitForButton("Add"));

		File log = new File(LoggingUtils.getInstance().getLogDir(), "PTA.log");
		assertEquals(Arrays.asList("Start ProMark\u0001", "UserMessage\u0001START:run1", "UserMessage\u0001STOP:run1",
				"UserMessage\u0001COMMENT:looks fine"), records(log));
		host.stop();
	}

	/** The messages of the log's records, as the dingo player reads them. */
	private static List<String> records(File log) throws Exception {
		List<String> result = new ArrayList<String>();
		InputStream in = new FileInputStream(log);
		byte[] buffer = new byte[2000];
		try {
			while (true) {
				DingoLogHeader header = MessageLogger.read(buffer, 0, in);
				result.add(new String(buffer, 0, header.getLen(), "UTF-8"));
			}
		} catch (java.io.EOFException e) {
			return result;
		} finally {
			in.close();
		}
	}
}
