/*
 * Builds the trade-initiator page of the settings dialog: a screen that holds one panel showing
 * the tool's trade initiators in an editable table. Each constructor calls the init overload
 * matching its argument's static type, which creates a TradeInitiatorPanel, adds it and passes it
 * to registerPanel. The panel fills its table once, at construction. Its commit, abort and reset
 * calls go straight to that table.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GridBagUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class TradeInitiatorSettingsScreen extends SettingsScreen {

	/**
	 * Both constructors do the same work and take the screen name from the "SettingsInitiators"
	 * bundle key.
	 */
	public TradeInitiatorSettingsScreen(DesktopTradingTool tool) {

		super(new BorderLayout());

		init(tool);

		setName(bundle.getString("SettingsInitiators"));
	}
	
	public TradeInitiatorSettingsScreen(TradingTool tool) {

		super(new BorderLayout());

		init(tool);

		setName(bundle.getString("SettingsInitiators"));
	}
	/**
	 * add with no constraint places the panel in the BorderLayout centre, so it fills the screen.
	 */
	void init(DesktopTradingTool tool) {

		TradeInitiatorPanel tiPanel = new TradeInitiatorPanel(tool);
			
		add(tiPanel);
		
		registerPanel(tiPanel);
	}
	
	void init(TradingTool tool) {

		TradeInitiatorPanel tiPanel = new TradeInitiatorPanel(tool);
			
		add(tiPanel);
		
		registerPanel(tiPanel);
	}

	/**
	 * Does nothing; the panel is already built by the constructor's init call.
	 */
	public void init() {
	}

	class TradeInitiatorPanel extends SettingsPanel {

		TradeActionsTable table  = null;
		
		public TradeInitiatorPanel(TradingTool tool) {

			super();
			
			buildGUI(tool);

			setName(bundle.getString("SettingsInitiators"));
		}

		/**
		 * Unlike the TradingTool constructor, this one leaves the panel's name unset.
		 */
		public TradeInitiatorPanel(DesktopTradingTool tool) {
			
			super();
			
			buildGUI(tool);
		}

		private void buildGUI(TradingTool tool) {
			
			// With no initiators the panel stays empty and table stays null, which the settings
			// methods below check for.
			if(tool.getTradeInitiators() != null) {
				
				table = new TradeActionsTable(tool.getTradeInitiators());
				AbstractTableModel tableModel = (AbstractTableModel)table.getModel();
				JScrollPane sc = table.formatTable(table,
														 tableModel);
				
				GridBagLayout gbl = new GridBagLayout();
				SettingsPanel tiPanel = this;
				
				tiPanel.setLayout(gbl);
				
				GridBagConstraints gbc = 
					GridBagUtils.createMarginConstraints(new Insets(10, 10, 2, 10));
			    // A weighty of 1.0 gives the scroll pane all the extra vertical space.
			    gbc.weighty = 1.0;
			    
			    gbl.setConstraints(sc, gbc);
			    
			    tiPanel.add(sc);
			    
			    gbc.gridy++;
			    gbc.weighty = 0;
			    gbc.insets = new Insets(2, 2, 2, 2);
			}
		}
		private void buildGUI(DesktopTradingTool tool) {
			
			if(tool.getTradeInitiators() != null) {
				
				table = new TradeActionsTable(tool.getTradeInitiators());
				AbstractTableModel tableModel = (AbstractTableModel)table.getModel();
				JScrollPane sc = table.formatTable(table,
														 tableModel);
				
				GridBagLayout gbl = new GridBagLayout();
				SettingsPanel tiPanel = this;
				
				tiPanel.setLayout(gbl);
				
				GridBagConstraints gbc = 
					GridBagUtils.createMarginConstraints(new Insets(10, 10, 2, 10));
			    gbc.weighty = 1.0;
			    
			    gbl.setConstraints(sc, gbc);
			    
			    tiPanel.add(sc);
			}
		}
		/**
		 * Does nothing, because the table's data comes from the tool only at construction.
		 */
		public void load() {
		}

		public void commit() {

			// no table is built when the tool has no trade initiators
			if(table != null) {
				table.commit();
			}
		}

		public void abort() {

			if(table != null) {
				table.abort();
			}
		}

		/**
		 * globalReset is ignored, so the table resets the same way in both cases.
		 */
		public void resetToDefaults(boolean globalReset) {

			if(table != null) {
				table.resetToDefaults();
			}
		}
	}
}
