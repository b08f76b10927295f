/*
 * A settings screen built from two panels side by side: check boxes that switch four named logs on
 * or off, and a spinner for the maximum log size. Each panel follows the SettingsPanel cycle. load
 * copies state out of MessageLogger's static map and size, commit writes it back, abort reloads,
 * and resetToDefaults changes only the controls. The log panel also runs a 5-second Swing timer
 * that relabels each check box with its logger's current size and turns it red once that logger
 * reports its limit reached. The ids "promark", "priceFeed", "stas" and "japi" must agree across
 * load, commit and updateCheckBoxes.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.dingo.LogLevel;
import com.peltalor.util.dingo.MessageLogger;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class LogSettingsScreen extends SettingsScreen {

	private static final Logger logger = Logger.getLogger(LogSettingsScreen.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Used both by load, for ids missing from the logger map, and by resetToDefaults; only the
	 * price log starts disabled.
	 */
	private static final boolean DEFAULT_LOG_ENABLED_STATE_PROMARK = true;
	private static final boolean DEFAULT_LOG_ENABLED_STATE_PRICES = false;
	private static final boolean DEFAULT_LOG_ENABLED_STATE_STAS = true;
	private static final boolean DEFAULT_LOG_ENABLED_STATE_JAPI = true;

	public LogSettingsScreen() {
		SpringLayout layout = new SpringLayout();
		this.setLayout(layout);
		LogScreen logScreen = new LogScreen();
		add(logScreen);
		LogSizeScreen logSizeScreen = new LogSizeScreen();
		add(logSizeScreen);
		// Pins the size panel's west edge 5 pixels right of the log panel's east edge; the log
		// panel has no constraints, so it sits at the origin, and without this line the two panels
		// would overlap there.
		layout.putConstraint(SpringLayout.WEST, logSizeScreen, 5,
				SpringLayout.EAST, logScreen);
		registerPanel(logScreen);
		registerPanel(logSizeScreen);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.generalgui.ui.settings.SettingsScreen#init()
	 */
	@Override
	public void init() {

	}

	private class LogScreen extends SettingsPanel {

		private final String PROMARK_LOGNAME = bundle.getString("PromarkLog");
		private final String PRICE_LOGNAME = bundle.getString("PriceLog");
		private final String STAS_LOGNAME = bundle.getString("StasLog");
		private final String JAPI_LOGNAME = bundle.getString("JapiLog");
		private JCheckBox promarkLogging = new JCheckBox(PROMARK_LOGNAME);
		private JCheckBox pricesLogging = new JCheckBox(PRICE_LOGNAME);
		private JCheckBox stasLogging = new JCheckBox(STAS_LOGNAME);
		private JCheckBox japiLogging = new JCheckBox(JAPI_LOGNAME);
		/**
		 * Level 1 means enabled and 0 disabled. These same instances go into MessageLogger's map
		 * on every commit, so a later commit changes objects that are already stored there.
		 */
		private LogLevel promarkLog = new LogLevel("promark", 1);
		private LogLevel priceLog = new LogLevel("priceFeed", 1);
		private LogLevel stasLog = new LogLevel("stas", 1);
		private LogLevel japiLog = new LogLevel("japi", 1);

		LogScreen() {

			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Logs")),
					BorderFactory.createEmptyBorder(0, 0, 0, 0)));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// Fires every 5000 ms on the Swing event thread and keeps running after the
			// constructor returns, so labels track log growth while the screen is open.
			Timer timer = new Timer(5000, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					updateCheckBoxes();

				}
			});
			timer.start();
			add(promarkLogging);
			add(pricesLogging);
			add(stasLogging);
			add(japiLogging);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.generalgui.ui.settings.SettingsPanel#load()
		 */
		@Override
		public void load() {
			final Collection<LogLevel> logs = MessageLogger.getLogs().values();
			// Defaults are applied first so that any id absent from the map keeps its default. For
			// example, a map holding only "stas" at level 0 leaves promark and japi checked,
			// prices unchecked and stas unchecked.
			this.promarkLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PROMARK);
			this.pricesLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PRICES);
			this.stasLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_STAS);
			this.japiLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_JAPI);

			for (final LogLevel logLevel : logs) {
				if (logLevel.id.equals("priceFeed")) {
					// Any level other than 1 counts as disabled.
					this.pricesLogging.setSelected(logLevel.level == 1);
				} else if (logLevel.id.equals("stas")) {
					this.stasLogging.setSelected(logLevel.level == 1);
				} else if (logLevel.id.equals("promark")) {
					this.promarkLogging.setSelected(logLevel.level == 1);
				} else if (logLevel.id.equals("japi")) {
					this.japiLogging.setSelected(logLevel.level == 1);
				}
			}

			// Refreshes the labels at once instead of waiting up to 5 seconds for the timer.
			updateCheckBoxes();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.generalgui.ui.settings.SettingsPanel#commit()
		 */
		@Override
		public void commit() {
			final Map<String, LogLevel> logMap = MessageLogger.getLogs();
			// Clearing first drops any other ids, so after commit the map holds exactly these four
			// entries.
			logMap.clear();
			this.promarkLog.level = this.promarkLogging.isSelected() ? 1 : 0;
			this.priceLog.level = this.pricesLogging.isSelected() ? 1 : 0;
			this.stasLog.level = this.stasLogging.isSelected() ? 1 : 0;
			this.japiLog.level = this.japiLogging.isSelected() ? 1 : 0;
			logMap.put("promark", this.promarkLog);
			logMap.put("priceFeed", this.priceLog);
			logMap.put("stas", this.stasLog);
			logMap.put("japi", this.japiLog);
			updateCheckBoxes();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.generalgui.ui.settings.SettingsPanel#abort()
		 */
		@Override
		public void abort() {
			// Abort discards unsaved edits by reading the stored state back into the boxes.
			load();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.peltalor.generalgui.ui.settings.SettingsPanel#resetToDefaults(
		 * boolean)
		 */
		@Override
		public void resetToDefaults(boolean globalReset) {
			// Only the check boxes change; MessageLogger is untouched until commit.
			this.promarkLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PROMARK);
			this.pricesLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PRICES);
			this.stasLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_STAS);
			this.japiLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_JAPI);

		}

		private void updateCheckBoxes() {
			// When a logger is missing from the map, its check box keeps its previous text and
			// colour.
			final Map<String, MessageLogger> loggers = MessageLogger.getLoggers();

			MessageLogger logger = loggers.get("priceFeed");
			if (logger != null) {
				// The label shows the log name followed by the logger's size, for example the
				// price log name plus " (120)".
				this.pricesLogging.setText(PRICE_LOGNAME + " (" + logger.getLogSize() + ")");
				if (logger.isLimitReached()) {
					this.pricesLogging.setForeground(Color.RED);
				} else {
					this.pricesLogging.setForeground(Color.BLACK);
				}
			}

			logger = loggers.get("stas");
			if (logger != null) {
				this.stasLogging.setText(STAS_LOGNAME + " (" + logger.getLogSize() + ")");
				if (logger.isLimitReached()) {
					this.stasLogging.setForeground(Color.RED);
				} else {
					this.stasLogging.setForeground(Color.BLACK);
				}
			}

			logger = loggers.get("promark");
			if (logger != null) {
				this.promarkLogging.setText(PROMARK_LOGNAME + " (" + logger.getLogSize() + ")");
				if (logger.isLimitReached()) {
					this.promarkLogging.setForeground(Color.RED);
				} else {
					this.promarkLogging.setForeground(Color.BLACK);
				}
			}

			logger = loggers.get("japi");
			if (logger != null) {
				this.japiLogging.setText(JAPI_LOGNAME + " (" + logger.getLogSize() + ")");
				if (logger.isLimitReached()) {
					this.japiLogging.setForeground(Color.RED);
				} else {
					this.japiLogging.setForeground(Color.BLACK);
				}
			}
		}

	}

	private class LogSizeScreen extends SettingsPanel {

		private JSpinner sizeSpinner;
		private SpinnerNumberModel model;

		LogSizeScreen() {

			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("LogFileLimit")),
					BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			JPanel sizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
			sizePanel.add(new JLabel(bundle.getString("LogSizeMax")));
			// Starts at 500, allows 0 to 9999 in steps of 1; 500 is also the value resetToDefaults
			// restores.
			this.model = new SpinnerNumberModel(500, 0, 9999, 1);
			this.sizeSpinner = new JSpinner(this.model);
			sizePanel.add(this.sizeSpinner);
			final JFormattedTextField textField = ((JSpinner.NumberEditor) this.sizeSpinner.getEditor()).getTextField();
			textField.setColumns(3);
			textField.setHorizontalAlignment(SwingConstants.LEFT);
			((DefaultFormatter) textField.getFormatter()).setAllowsInvalid(false);
			// Caps the spinner at its preferred size so layouts that honour maximum size don't
			// stretch it.
			this.sizeSpinner.setMaximumSize(this.sizeSpinner.getPreferredSize());

			add(sizePanel);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.generalgui.ui.settings.SettingsPanel#abort()
		 */
		@Override
		public void abort() {
			load();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.generalgui.ui.settings.SettingsPanel#commit()
		 */
		@Override
		public void commit() {
			// The spinner value takes effect for all loggers only on commit.
			MessageLogger.setMaxLogSize(this.model.getNumber().intValue());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.generalgui.ui.settings.SettingsPanel#load()
		 */
		@Override
		public void load() {
			this.sizeSpinner.setValue(MessageLogger.getMaxLogSize());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.peltalor.generalgui.ui.settings.SettingsPanel#resetToDefaults
		 * (boolean)
		 */
		@Override
		public void resetToDefaults(boolean globalReset) {
			this.sizeSpinner.setValue(500);
		}
	}
}
