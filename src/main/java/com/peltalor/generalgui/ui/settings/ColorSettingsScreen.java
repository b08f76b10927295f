package com.peltalor.generalgui.ui.settings;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ColorPanel;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.table.ColorCellRenderer;
import com.peltalor.swingext.table.TableUtilities;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class ColorSettingsScreen extends SettingsScreen {
	private static final java.util.ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private TradingTool tool;

	public ColorSettingsScreen(TradingTool tool) {
		this.tool = tool;
		setLayout(new BorderLayout());
		setName(bundle.getString("SettingsColours"));
		ColorsPanel p = new ColorsPanel(tool);
		add(p, BorderLayout.CENTER);
		super.registerPanel(p);
	}

	@Override
	public void init() {
	}

	private static final Font tableFont = FontManager.getDefaultFont().deriveFont(Font.BOLD);

	class ColorsPanel extends SettingsPanel implements ItemListener, ListSelectionListener, TableModelListener,
			PropertyChangeListener {

		private static final int COLOR_ROWS_HINT = 8; // initial preferred
														// number of rows
		private static final int MAXIMUM_TIME = 60; // maximum delay for price
													// change color flash

		private JTable colorTable;
		private ColorSettingsTableModel colorModel;
		private ColorPanel colorPanel;
		private JSpinner priceChangeTimeSpinner;
		private ResetColorsToDefaultsAction resetToDefaultsAction;
		private ResetColorAction resetAction;
		private ModifyColorAction modifyAction;
		private boolean tradingToolSpecific;

		ColorsPanel(TradingTool tool) {
			colorModel = new ColorSettingsTableModel(tool);
			tradingToolSpecific = true;
			init();
		}

		ColorsPanel() {
			colorModel = new ColorSettingsTableModel();
			init();
		}

		private void init() {
			resetAction = new ResetColorAction();
			modifyAction = new ModifyColorAction();
			resetToDefaultsAction = new ResetColorsToDefaultsAction();

			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3),
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							bundle.getString("ColorsBorderTitle"))));

			colorModel.addTableModelListener(this);
			colorTable = new JTable(colorModel);
			colorTable.setRowSelectionAllowed(true);
			colorTable.setColumnSelectionAllowed(false);
			colorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			colorTable.getSelectionModel().addListSelectionListener(this);
			colorTable.setFont(tableFont);
			TableColumn colorColumn = colorTable.getColumnModel().getColumn(2);
			colorColumn.setCellRenderer(new ColorCellRenderer());
			TableUtilities.resizeColumns(colorTable, true);

			// hide the category column if this is trading tool specific
			if (tradingToolSpecific) {
				colorTable.getColumnModel().moveColumn(0, 3);
				colorTable.getColumnModel().removeColumn(colorTable.getColumnModel().getColumn(3));
			}

			// ensure all the rows are a decent height and choose our preferred
			// number of rows
			int rowHeight = colorTable.getFontMetrics(tableFont).getHeight();
			colorTable.setRowHeight(rowHeight);
			Dimension d = colorTable.getPreferredSize();
			d.height = COLOR_ROWS_HINT * rowHeight;
			d.width += 32;
			colorTable.setPreferredScrollableViewportSize(d); // ensure a decent
																// chunk of
																// table
																// appears

			JPanel chooserPanel = new JPanel(new BorderLayout());
			colorPanel = new ColorPanel(1);
			colorPanel.addPropertyChangeListener("selectedColor", this);

			JPanel buttonsPanel = new JPanel();
			GuiUtils.setMargins(buttonsPanel, new Insets(2, 2, 2, 2));
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
			buttonsPanel.putClientProperty("DisplayActionIconProperty", Boolean.TRUE);
			buttonsPanel.putClientProperty("DisplayActionTextProperty", Boolean.TRUE);
			buttonsPanel.add(Box.createVerticalGlue());
			modifyAction.addTo(buttonsPanel);
			buttonsPanel.add(Box.createVerticalStrut(4));
			buttonsPanel.add(Box.createVerticalGlue());

			chooserPanel.add(buttonsPanel, BorderLayout.WEST);
			chooserPanel.add(colorPanel, BorderLayout.CENTER);

			// setup the spinner for duration of the price change color flash
			priceChangeTimeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, MAXIMUM_TIME, 1)); // value,
																									// minimum,
																									// maximum, step
			priceChangeTimeSpinner.setFont(displaySettings.getDefaultFont());

			// put everything into place
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.gridheight = 1;
			c.insets = new Insets(3, 3, 3, 3);
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;

			add(new JScrollPane(colorTable), c);

			c.gridx = 2;
			c.gridwidth = 1;
			c.weightx = 0.0;
			add(chooserPanel, c);

			if (tool == null) {
				c.gridy++;
				c.gridx = 0;
				c.weightx = 1.0;

				add(new JLabel(bundle.getString("PriceChangeColorTime"), SwingConstants.RIGHT), c);

				c.gridx++;
				c.weightx = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;

				add(priceChangeTimeSpinner, c);

				c.gridx++;
				resetToDefaultsAction.addTo(this, c);
			}

			updateActionStates();
		}

		public void load() {
			colorModel.abort();
			priceChangeTimeSpinner.setValue(Utils.internInt(displaySettings.getPriceChangeColorTime()));
			updateActionStates();
		}

		public void commit() {
			colorModel.commit();
			Integer value = (Integer) priceChangeTimeSpinner.getValue();
			if (tool == null) {
				// change color time only relates to the whole GUI
				displaySettings.setPriceChangeColorTime(value.intValue());
			}
			updateActionStates();
		}

		public void abort() {
			colorModel.abort();
			updateActionStates();
		}

		public void resetToDefaults(boolean globalReset) {
			colorModel.revertToDefaults();
			priceChangeTimeSpinner.setValue(Utils.internInt(displaySettings.getDefaultPriceChangeColorTime()));
			updateActionStates();
		}

		private Color getSelectedColor() {
			int index = colorTable.getSelectedRow();
			return (index == -1) ? null : colorModel.getColor(index);
		}

		private void updateActionStates() {
			resetAction.update();
			modifyAction.update();
			resetToDefaultsAction.update();
		}

		public void itemStateChanged(ItemEvent evt) {

		}

		public void valueChanged(ListSelectionEvent evt) {
			colorPanel.setSelectedColor(getSelectedColor());
			updateActionStates();
		}

		public void propertyChange(PropertyChangeEvent evt) {

			updateActionStates();
		}

		public void tableChanged(TableModelEvent evt) {

			updateActionStates();
		}

		private class ResetColorAction extends BasicAction {

			ResetColorAction() {
				putValue(SHORT_DESCRIPTION, bundle.getString("ResetColorText"));
				putValue(SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle, "ResetColor_image"));
			}

			public void actionPerformed(ActionEvent evt) {
				int index = colorTable.getSelectedRow();
				if (index != -1 && colorModel.isModifiedColor(index)) {
					colorModel.revertColor(index);
					setEnabled(false);
				}
			}

			public void update() {
				int index = colorTable.getSelectedRow();
				setEnabled(index != -1 && !colorModel.isModifiedColor(index));
			}

		} // ResetColorAction

		private class ResetColorsToDefaultsAction extends BasicAction {

			ResetColorsToDefaultsAction() {
				putValue(NAME, bundle.getString("ResetColorsToDefaultsName"));
				putValue(SHORT_DESCRIPTION, bundle.getString("ResetColorsToDefaultsText"));
			}

			public void actionPerformed(ActionEvent evt) {
				// ask for confirmation before resetting all colors
				int res = DialogPane.showConfirmDialog((Component) evt.getSource(), bundle.getString("ColorResetConfirm"),
						bundle.getString("ColorResetTitle"), 2);
				if (res == 0) {
					colorModel.revertToDefaults();
				}
			}

			public void update() {
				setEnabled(colorModel.hasNonDefaultColor());
			}

		} // ResetColorsToDefaultsAction

		private class ModifyColorAction extends BasicAction {

			ModifyColorAction() {
				putValue(SHORT_DESCRIPTION, bundle.getString("ModifyColorText"));
				putValue(SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle, "ModifyColor_image"));
			}

			public void actionPerformed(ActionEvent evt) {
				int index = colorTable.getSelectedRow();
				Color selectedColor = colorPanel.getSelectedColor();
				if (index != -1 && selectedColor != null) {
					colorModel.setColor(index, selectedColor);
					setEnabled(false);
				}
			}

			public void update() {
				int index = colorTable.getSelectedRow();
				setEnabled(index != -1 && colorPanel.getSelectedColor() != null);
			}

		} // ModifyColorAction

	} // ColorsPanel
}
