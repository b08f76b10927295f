package com.peltalor.generalgui.ui.synthtemplates;

import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.fontchooser.FontChooser;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;
import com.peltalor.swingext.table.StrongCellEditingGenerator;
import com.peltalor.swingext.table.TableColumnModelMemento;
import com.peltalor.swingext.table.ToolTippedHeaderGenerator;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/**
 * Base window for editing strategy templates. The upper table lists the templates, and the lower
 * table shows the legs of the selected one. Tradables dropped on the lower table become legs of
 * the selected template. Subclasses supply the models, names, icon and registration.
 */
public abstract class TemplateManagerWindow extends JWTWindowPane implements DropTargetListener,
		PropertyChangeListener, ComponentWhichCanHaveItsTradablesUpdated, TableModelListener {

	public static final String COPYRIGHT
			= "Copyright (c) Acme Widgets Co 2000-2006";

	private static final long serialVersionUID = -1;

	// PREFERENCES constants
	private static final String KEY_FONT_NAME = "fontName";

	private static final String KEY_FONT_SIZE = "fontSize";

	private static final String KEY_FONT_STYLE = "fontStyle";

	private static final String KEY_STRATEGY_TABLE_COLS = "STRATEGY_TABLE_COLUMNS";

	private static final String KEY_STRATEGY_TABLE_WIDTHS = "STRATEGY_TABLE_WIDTHS";

	private static final String KEY_LEG_TABLE_COLS = "LEG_TABLE_COLUMNS";

	private static final String KEY_LEG_TABLE_WIDTHS = "LEG_TABLE_WIDTHS";

	private static final ResourceBundle bundle
			= ResourceBundle.getBundle(
			"com.peltalor.generalgui.ui.ui_resources");

	private static final Logger logger = Logger.getLogger(TemplateManagerWindow.class);

	private StrategyTable strategyTable;

	private JScrollPane legScrollPane;

	private LegTable legTable;

	private Map<String, BasicAction> guiControlActionMap;

	// action keys
	private static final String ACTION_STRATEGY_CONTROL_ADD
			= "StrategyControlAdd";

	private static final String ACTION_STRATEGY_CONTROL_COPY
			= "StrategyControlCopy";

	private static final String ACTION_STRATEGY_CONTROL_DELETE
			= "StrategyControlDelete";

	private static final String ACTION_FONT
			= "StrategyControlFont";

	private static final String ACTION_LEG_CONTROL_DELETE
			= "LegControlDelete";

	private static final String ACTION_SAVE
			= "TemplateManagerControlSave";

	private static final String ACTION_CANCEL
			= "TemplateManagerControlCancel";

	private StrategyTemplate currentTemplate;

	/**
	 * Creates a template manager window.
	 */
	public TemplateManagerWindow() {

		// The abstract getters run here, during superclass construction, so subclass
		// implementations must not rely on the subclass's own instance fields. Actions are created
		// before buildGUI because the toolbars and the leg selection listener look them up in the
		// map.
		Icon ic = ImageManager.getImageIcon(
				TemplateManagerWindow.class, getIcon());
		setWindowIcon(ic);
		setWindowName(getTitle());

		// create the actions
		createGuiControlActions();

		// lay out the main window
		buildGUI();

		// accept tradables dropped onto the leg table
		new DropTarget(legScrollPane, DnDConstants.ACTION_MOVE, this);
		// The table is also a drop target, not only its scroll pane, so drops on the rows and on
		// the empty area below them both reach drop().
		new DropTarget(legTable, DnDConstants.ACTION_MOVE, this);

		// table selection listeners
		strategyTable.getSelectionModel()
				.addListSelectionListener(getStrategyTableSelectionListener());
		// Model changes drive the enabled state of Save and Cancel through tableChanged.
		getStrategyTableModel().addTableModelListener(this);
		legTable.getSelectionModel()
				.addListSelectionListener(getLegTableSelectionListener());
		// Leg table property changes mark the selected template as modified; see propertyChange.
		legTable.addPropertyChangeListener(this);
		StrongCellEditingGenerator.decorate(strategyTable);

		// column header painter
		ColorfulTableHeaderGenerator.decorate(strategyTable.getTableHeader());
		ColorfulTableHeaderGenerator.decorate(legTable.getTableHeader());

		// only one instance of this window
		setSingleton(true);

		// Registration comes last so the tool only sees a fully built window.
		registerWithTemplateManagerTool();
	}

	/**
	 * This should return the model for this strategy.
	 */
	protected abstract AbstractStrategyTableModel getStrategyTableModel();

	/**
	 * Should return the table model for the legs table.
	 */
	protected abstract AbstractLegTableModel getLegTableModel();

	/**
	 * So we can use the correct name for the strategy in the GUI.
	 */
	protected abstract String getStrategyName();

	/**
	 * Returns the title of the template window.
	 */
	protected abstract String getTitle();

	/**
	 * Returns the icon for this window.
	 */
	protected abstract String getIcon();

	/**
	 * Register with the template manager tool.
	 */
	protected abstract void registerWithTemplateManagerTool();

	private void buildGUI() {

		// create the tables
		legTable = new LegTable(getLegTableModel());
		strategyTable = new StrategyTable(getStrategyTableModel());

		// double click on a header sorts by that column, toggling the order on repeat
		strategyTable.getTableHeader().addMouseListener(new MouseAdapter() {
			// -1 matches no column, so the first double-click never flips the direction and sorts
			// with false.
			private int lastColumn = -1;

			private boolean isAscending = false;

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() != 2) {
					return;
				}

				int col = strategyTable.columnAtPoint(e.getPoint());
				// Only a repeated double-click on the same column flips the order. Moving to
				// another column keeps the last direction.
				if (col == lastColumn) {
					isAscending = !isAscending;
				}
				AbstractStrategyTableModel tbl
						= (AbstractStrategyTableModel) strategyTable.getModel();
				tbl.sortColumn(col, isAscending);
				lastColumn = col;
			}
		});

		ToolTippedHeaderGenerator.execute(strategyTable);
		ToolTippedHeaderGenerator.execute(legTable);

		// make the scroll panes
		JScrollPane strategyScrollPane = new JScrollPane(
				strategyTable, ScrollPaneConstants.
				VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.
						HORIZONTAL_SCROLLBAR_AS_NEEDED);
		legScrollPane = new JScrollPane(legTable,
				ScrollPaneConstants.
						VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.
						HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// make some toolbars
		JComponent strategyToolbar = createToolbar(
				new String[]{
				ACTION_STRATEGY_CONTROL_ADD,
				ACTION_STRATEGY_CONTROL_COPY,
				ACTION_STRATEGY_CONTROL_DELETE},
				new String[]{ACTION_FONT});
		JComponent legToolbar = createToolbar(
				new String[]{ACTION_LEG_CONTROL_DELETE},
				null);
		JComponent lowerMainToolbar = createToolbar(
				new String[]{ACTION_SAVE, ACTION_CANCEL},
				null);

		// shove the strategy scrollpane and toolbar in a panel
		JPanel strategyPanel = new JPanel(new BorderLayout());
		strategyPanel.setBorder(BorderFactory.createTitledBorder(getStrategyName()));
		strategyPanel.add(strategyScrollPane, BorderLayout.CENTER);
		strategyPanel.add(strategyToolbar, BorderLayout.NORTH);

		// and the legs too
		JPanel legPanel = new JPanel(new BorderLayout());
		legPanel.setBorder(BorderFactory.
				createTitledBorder(
				bundle.getString("TemplateManager_LegBorderTitle")));
		legPanel.add(legScrollPane, BorderLayout.CENTER);
		legPanel.add(legToolbar, BorderLayout.SOUTH);

		// these two components will be in a sash pane to allow resizing
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, strategyPanel, legPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setResizeWeight(0.5);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(lowerMainToolbar, BorderLayout.SOUTH);
	}

	/**
	 * Builds a bar with buttons for the left actions and the right actions. A null array or a null
	 * entry is skipped. GridLayout(1, 0) puts every button in one row and gives them equal widths.
	 */
	private JComponent createToolbar(String[] leftActionStrings,
			String[] rightActionStrings) {
		JPanel toolbar = new JPanel(new BorderLayout());
		JPanel leftToolbarGrid = new JPanel(new GridLayout(1, 0));
		JButton tmpButton;

		for (int i = 0;
				leftActionStrings != null && i < leftActionStrings.length; i++) {

			if (leftActionStrings[i] != null) {
				tmpButton = new JButton(getGuiControlAction(leftActionStrings[i]));
				leftToolbarGrid.add(tmpButton);
			}
		}
		toolbar.add(leftToolbarGrid, BorderLayout.WEST);

		JPanel rightToolbarGrid = new JPanel(
				new GridLayout(1, 0));
		for (int i = 0;
				rightActionStrings != null && i < rightActionStrings.length; i++) {
			if (rightActionStrings[i] != null) {
				tmpButton = new JButton(
						getGuiControlAction(rightActionStrings[i]));

				// Only the font button gets rollover styling.
				if (rightActionStrings[i].equals(ACTION_FONT)) {
					ButtonUtils.configureRolloverButton(tmpButton, tmpButton.getIcon());
				}

				rightToolbarGrid.add(tmpButton);
			}
		}
		toolbar.add(rightToolbarGrid, BorderLayout.EAST);
		toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 2));
		return toolbar;
	}

	private void createGuiControlActions() {
		guiControlActionMap = new HashMap<String, BasicAction>();

		guiControlActionMap.put(ACTION_STRATEGY_CONTROL_ADD,
				createNewStrategyAction());
		guiControlActionMap.put(ACTION_STRATEGY_CONTROL_COPY,
				createCopyStrategyAction());
		guiControlActionMap.put(ACTION_STRATEGY_CONTROL_DELETE,
				createDeleteStrategyAction());
		guiControlActionMap.put(ACTION_FONT,
				createFontStrategyAction());
		guiControlActionMap.put(ACTION_LEG_CONTROL_DELETE,
				createDeleteLegAction());
		guiControlActionMap.put(ACTION_SAVE,
				createTemplateManagerSaveAction());
		guiControlActionMap.put(ACTION_CANCEL,
				createTemplateManagerCancelAction());
	}

	/**
	 * Returns null for a key that was never registered in createGuiControlActions.
	 */
	private BasicAction getGuiControlAction(String actionString) {
		return guiControlActionMap.get(actionString);
	}

	private BasicAction createNewStrategyAction() {

		return new BasicAction(bundle.getString(
				"TemplateManager_StrategyControlAdd"),
				bundle.getString("TemplateManager_StrategyControlAddLong"),
				ImageManager.getImageIcon(TemplateManagerWindow.class,
						bundle.getString("TemplateManager_StrategyControlAddImage")),
				bundle.getString("TemplateManager_StrategyControlAddTip")) {
			private static final long serialVersionUID = -1;

			@Override
			public void actionPerformed(ActionEvent ae) {

				// insert a new template at the end of the table
				getStrategyTableModel().insertNewStrategyTemplate(strategyTable.getRowCount());

				// Deferred so the table has processed the model's insert event and the new row
				// exists before it is selected and edited.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						// Locate the first column of the new (last) row.
						int column = strategyTable.convertColumnIndexToView(0);
						// The template was inserted at index getRowCount() before the insert, so
						// after it the new row is the last one.
						int row = strategyTable.getRowCount() - 1;
						Object cellValue = strategyTable.getValueAt(row, column);

						// Now we stop any existing edit going before we start.
						TableCellEditor cellEditor = strategyTable.getCellEditor();
						// A running edit is stopped first so its value is committed rather than
						// lost when editCellAt moves to the new cell.
						if (cellEditor != null) {
							cellEditor.stopCellEditing();
						}

						// Select the new cell.
						strategyTable.getSelectionModel().setSelectionInterval(row, row);
						strategyTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);

						// Now we definitely make sure the Table is in its edit mode
						strategyTable.editCellAt(row, column);

						// now we select the current value; the editor component is expected
						// to be a text field
						cellEditor = strategyTable.getCellEditor();
						Component tableCellEditorComponent = cellEditor.getTableCellEditorComponent(
								strategyTable, cellValue, true, row, column);
						// This cast throws ClassCastException if the first column's editor is not
						// a JTextField.
						JTextField txt = (JTextField) tableCellEditorComponent;
						txt.selectAll();
						txt.requestFocus();
					}
				});
			}
		};
	}

	private BasicAction createCopyStrategyAction() {
		BasicAction ba = new BasicAction(bundle.getString("TemplateManager_StrategyControlCopy"),
				bundle.getString("TemplateManager_StrategyControlCopyLong"),
				ImageManager.getImageIcon(TemplateManagerWindow.class,
						bundle.getString("TemplateManager_StrategyControlCopyImage")),
				bundle.getString("TemplateManager_StrategyControlCopyTip")) {
			private static final long serialVersionUID = -1;

			@Override
			public void actionPerformed(ActionEvent ae) {

				// Need to let the model decide if this is ok or not.
				getStrategyTableModel().copyStrategyTemplate(strategyTable.getSelectedRow());
			}
		};
		// Copy and delete start disabled. updateButtonStatus enables them once a template is
		// selected.
		ba.setEnabled(false);
		return ba;
	}

	private BasicAction createFontStrategyAction() {
		BasicAction ba = new BasicAction(bundle.getString("FontsActionLabel"),
				bundle.getString("FontsMessage"), ProMarkGrid.
				FONT_ACTION_ICON,
				bundle.getString("FontsToolTip")) {
			private static final long serialVersionUID = -1;

			@Override
			public void actionPerformed(ActionEvent ae) {

				// Prompt the user with the current font
				Font f = FontChooser.show(
						TemplateManagerWindow.this, strategyTable.getFont());

				if (f != null) {
					strategyTable.setFont(f);
					// Row height is the font size plus 4 pixels, for example 16 for a 12 point
					// font. Both tables always share the same font.
					strategyTable.setRowHeight(f.getSize() + 4);
					legTable.setFont(f);
					legTable.setRowHeight(f.getSize() + 4);
				}
			}
		};
		ba.setEnabled(true);
		return ba;
	}

	private BasicAction createDeleteStrategyAction() {
		BasicAction ba = new BasicAction(bundle.
				getString("TemplateManager_StrategyControlDelete"),
				bundle.getString("TemplateManager_StrategyControlDeleteLong"),
				ImageManager.getImageIcon(TemplateManagerWindow.class,
						bundle.getString("TemplateManager_StrategyControlDeleteImage")),
				bundle.getString("TemplateManager_StrategyControlDeleteTip")) {
			private static final long serialVersionUID = -1;

			@Override
			public void actionPerformed(ActionEvent ae) {
				if (currentTemplate == null || !currentTemplate.isRemovable()) {
					setText("Can not delete the Strategy.", 3);
				} else {
					getStrategyTableModel().removeStrategyTemplate(strategyTable.getSelectedRow());
				}
			}
		};
		ba.setEnabled(false);
		return ba;
	}

	private BasicAction createDeleteLegAction() {
		BasicAction ba = new BasicAction(bundle.
				getString("TemplateManager_LegControlDelete"),
				bundle.getString("TemplateManager_LegControlDeleteLong"),
				ImageManager.getImageIcon(TemplateManagerWindow.class,
						bundle.getString("TemplateManager_LegControlDeleteImage")),
				bundle.getString("TemplateManager_LegControlDeleteTip")) {
			private static final long serialVersionUID = -1;

			@Override
			public void actionPerformed(ActionEvent ae) {
				if (currentTemplate == null || currentTemplate.isRestricted()) {
					setText("Can not delete the Leg.", 3);
				} else {
					// Get the selected rows in ascending order
					int[] rows = legTable.getSelectedRows();
					// The model always receives the leg indices in ascending order, whatever order
					// the selection was made in.
					Arrays.sort(rows);

					// Pass rows and the selected strategy row to the model
					getStrategyTableModel().deleteTradablesOfStrategy(
							strategyTable.getSelectedRow(), rows);
				}
			}
		};
		ba.setEnabled(false);
		return ba;
	}

	private BasicAction createTemplateManagerSaveAction() {
		BasicAction ba = new BasicAction(bundle.
				getString("TemplateManagerControlSave"),
				bundle.getString("TemplateManagerControlSaveLong"),
				ImageManager.getImageIcon(TemplateManagerWindow.class,
						bundle.getString("TemplateManagerControlSaveImage")),
				bundle.getString("TemplateManagerControlSaveTip")) {
			private static final long serialVersionUID = -1;

			@Override
			public void actionPerformed(ActionEvent ae) {
				// With nothing modified, the button does nothing at all.
				List list = getStrategyTableModel().getModifiedStrategies();
				if (list.isEmpty()) {
					return;
				}

				// See if any of the strategies are in error
				List validList = new ArrayList();
				// Only the first error message is kept. It is shown only when no template at all
				// is valid.
				String error = null;
				for (int i = 0; i < list.size(); i++) {
					StrategyTemplate pt = (StrategyTemplate) list.get(i);
					// A null error state marks a template as valid. Invalid templates stay unsaved
					// and remain modified.
					if (pt.getErrorState() == null) {
						validList.add(list.get(i));
					} else if (error == null) {
						error = pt.getErrorState();
					}
				}

				if (validList.size() == 0) {
					if (error == null) {
						setText("No Valid Template to save", 3);
					} else {
						setText(error, 3);
					}
				} else {
					// The dialog shows both counts, for example 5 modified and 3 valid. The counts
					// are passed as strings, so MessageFormat applies no number grouping to them.
					String message = MessageFormat.format(
							bundle.getString("TemplateManagerCheckOnSave"),
							String.valueOf(list.size()),
							String.valueOf(validList.size()));
					String title = bundle.getString("TemplateManagerCheckOnSaveTitle");
					int option = JOptionPane.showConfirmDialog(null, message, title,
							JOptionPane.OK_CANCEL_OPTION);
					if (option == JOptionPane.OK_OPTION) {
						for (Object template : validList) {
							boolean result = getStrategyTableModel().saveStrategy((StrategyTemplate) template);
							// Every failed save repeats the same message. Saving continues with
							// the remaining templates.
							if (!result) {
								setText("Cannot save strategy ", 3);
							}
						}
					}
				}
			}
		};
		ba.setEnabled(false);
		return ba;
	}

	private BasicAction createTemplateManagerCancelAction() {
		BasicAction ba = new BasicAction(bundle.
				getString("TemplateManagerControlCancel"),
				bundle.getString("TemplateManagerControlCancelLong"),
				ImageManager.getImageIcon(TemplateManagerWindow.class,
						bundle.getString("TemplateManagerControlCancelImage")),
				MessageFormat.format(
				bundle.getString("TemplateManagerControlCancelTip"),
				getStrategyName())) {
			private static final long serialVersionUID = -1;

			@Override
			public void actionPerformed(ActionEvent ae) {
				List list = getStrategyTableModel().getModifiedStrategies();
				// Confirmation is asked only when something would be lost. Otherwise the model is
				// reloaded right away.
				if (!list.isEmpty()) {
					int option = JOptionPane.showConfirmDialog(null,
							MessageFormat.format(
							bundle.getString("TemplateManagerDiscardText"),
							list.size()),
							bundle.getString("TemplateManagerDiscardChanges"),
							JOptionPane.OK_CANCEL_OPTION);

					if (option != JOptionPane.OK_OPTION) {
						return;
					}
				}

				// The selection is cleared before reinitializing, so the selection listener resets
				// currentTemplate and the buttons while the old rows still exist.
				strategyTable.getSelectionModel().clearSelection();

				// reinitialize the model, discarding the changes
				getStrategyTableModel().initialize();
				strategyTable.revalidate();
				strategyTable.repaint();
			}
		};
		ba.setEnabled(false);
		return ba;
	}

	/**
	 * Capture closing of our window. Overridden because all closes are not
	 * the same. Strategy templates have to be given special treatment.
	 */
	@Override
	public void windowClosing(WindowEvent evt) {

		// If we have modified strategy templates that have not been saved
		// yet, we need to prompt the user whether or not to save their changes.
		List list = getStrategyTableModel().getModifiedStrategies();
		if (!list.isEmpty()) {
			int option = JOptionPane.showConfirmDialog(null,
					MessageFormat.format(
					bundle.getString("TemplateManagerSaveText"),
					list.size()),
					bundle.getString("TemplateManagerSaveChanges"),
					JOptionPane.YES_NO_CANCEL_OPTION);

			// save...
			if (option == JOptionPane.YES_OPTION) {
				for (Object listItem : list) {
					StrategyTemplate pt = (StrategyTemplate) listItem;
					// Invalid templates are not saved; their error is shown instead.
					if (pt.getErrorState() == null) {
						if (!getStrategyTableModel().saveStrategy(pt)) {
							// there was a problem and the item did
							// not get saved.
							setText("Cannot save strategy", 3);
						}
					} else {
						setText(pt.getErrorState(), 3);
					}
				}

				// If there are some invalid strategies left, we do not want
				// to close the window.
				if (getStrategyTableModel().getModifiedStrategies().size() > 0) {
					// An invalid or failed template is still reported as modified, so the window
					// stays open.
					return;
				}
			} // don't save...
			else if (option == JOptionPane.NO_OPTION) {
				strategyTable.getSelectionModel().clearSelection();

				// Discard the changes.
				getStrategyTableModel().initialize();
			} // cancel ...
			else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				return;
			}

			// This is reached after a successful save or after discarding. Any other dialog result
			// has already returned.
			close(false);
		} // No unsaved changes so let the super handle it.
		else {
			super.windowClosing(evt);
		}
	}

	private ListSelectionListener getLegTableSelectionListener() {
		return new ListSelectionListener() {

			// The action is fetched once, when the listener is created, so the action map must
			// already be filled by then.
			BasicAction deleteAction = getGuiControlAction(ACTION_LEG_CONTROL_DELETE);

			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					return;
				}

				ListSelectionModel lsm = (ListSelectionModel) lse.getSource();

				// With several legs selected, only the lowest selected row decides whether delete
				// is enabled.
				int selectedRow = lsm.getMinSelectionIndex();

				// Enable delete only if the selected leg can be deleted and a
				// template is selected.
				if (selectedRow < 0) {
					deleteAction.setEnabled(false);
				} else {
					deleteAction.setEnabled(getLegTableModel().canDelete(selectedRow)
							&& currentTemplate != null);
				}
			}
		};
	}

	/**
	 * Update the button status according to the current selected row.
	 */
	public void updateButtonStatus() {
		BasicAction copyAction
				= getGuiControlAction(ACTION_STRATEGY_CONTROL_COPY);
		BasicAction delAction
				= getGuiControlAction(ACTION_STRATEGY_CONTROL_DELETE);

		// When the current template is not selected,
		// disable copy and delete action
		copyAction.setEnabled(currentTemplate != null);
		// Copy needs only a selected template. Delete also requires the template to be removable.
		delAction.setEnabled(currentTemplate != null && currentTemplate.isRemovable());
	}

	private ListSelectionListener getStrategyTableSelectionListener() {
		return new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent lse) {

				if (lse.getValueIsAdjusting()) {
					return;
				}

				ListSelectionModel lsm = (ListSelectionModel) lse.getSource();

				int selectedRow = lsm.getMinSelectionIndex();

				// Remember the selected strategy, so we know where dropped
				// tradables will end up. Can be null also.
				if (selectedRow == -1) {
					currentTemplate = null;
				} else {
					// currentTemplate is set before updateButtonStatus, which reads it.
					currentTemplate = getStrategyTableModel().getStrategyTemplate(selectedRow);
				}

				updateButtonStatus();

				// Cancel any edit in progress on the leg table.
				if (legTable.isEditing()) {
					// The edit is cancelled before the legs are swapped, so a pending value is not
					// written into the newly selected strategy's legs. When nothing is selected,
					// setTradablesOfStrategy receives -1.
					legTable.editingCanceled(null);
				}

				// Set the tradables for the new strategy
				getStrategyTableModel().setTradablesOfStrategy(strategyTable.getSelectedRow());
			}
		};
	}

	// This is fired when a drag enters a drop target
	public void dragEnter(DropTargetDragEvent dtde) {

		// Acceptance is decided once, on entry. dragOver does not re-check it, and a rejection
		// message is shown through canAcceptTradables.
		if (dtde.getTransferable() != null && isDropAcceptable(dtde.getTransferable())) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	// Intentionally do nothing here.
	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void drop(DropTargetDropEvent dtde) {
		Transferable transferable = dtde.getTransferable();
		// The drop must be accepted before getTransferData can be called.
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);

		List tradables;
		try {
			// Get the tradables.
			tradables = (List) transferable.
					getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
		} catch (Exception ex) {
			logger.debug("DnD on Leg Table failed: ", ex);
			return;
		}

		// Tradables are added in comparator order rather than in the order they were dragged.
		Collections.sort(tradables, new TradableComparator());
		Tradable t;
		for (Object o : tradables) {
			t = (Tradable) o;
			// Each tradable is checked again on its own and may be refused individually.
			// dropComplete still reports true.
			addTradable(t);
		}

		dtde.dropComplete(true);
	}

	/**
	 * Checks whether the dragged data holds tradables that the current
	 * template can take.
	 */
	private boolean isDropAcceptable(Transferable transferable) {
		if (transferable != null && transferable.
				isDataFlavorSupported(TradableListTransferable.PATS_TRADABLE_FLAVOUR)) {
			// Data that is not an ArrayList throws ClassCastException inside the try block, which
			// returns false.
			ArrayList tradables;
			try {
				// Get the tradables.
				tradables = (ArrayList) transferable.
						getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
			} catch (Exception ex) {
				logger.error("Drop on leg table failed: ", ex);
				return false;
			}
			// This check runs during dragEnter, so its messages appear while the user is still
			// dragging.
			return canAcceptTradables(tradables);
		}

		return false;
	}

	/**
	 * Method by which all attempts to drop tradables on the leg table pass through.
	 */
	private <T extends Tradable> boolean canAcceptTradables(List<T> tradables) {

		// If this strategy is not currently selected (or there is no selection)
		// we do not allow to drop trandables on it.
		if (currentTemplate == null) {
			// Dropping needs a selected template that is not restricted. Each refusal shows a
			// message naming the strategy.
			setText(MessageFormat.format(
					bundle.getString("TemplateManager_CantDropNoSelectedTemplate"),
					getStrategyName()),
					3);
			return false;
		} else if (currentTemplate.isRestricted()) {
			setText(MessageFormat.format(
					bundle.getString("TemplateManager_CantDropRestrictTemplate"),
					getStrategyName()),
					3);
			return false;
		}

		// Will ask the model if these tradables can be added to the given strategy.
		String errorMessage = getStrategyTableModel().
				canAddTradables(strategyTable.getSelectedRow(), tradables);
		// The model returns null when the tradables may be added, or otherwise the message to
		// show.
		if (errorMessage != null) {
			setText(errorMessage, 3);
			return false;
		}

		// no reasons to refuse to allow a drop here.
		return true;
	}

	public void propertyChange(PropertyChangeEvent pce) {

		// A leg table property change (other than ancestor) with no new value
		// marks the selected strategy as modified.
		if (pce.getSource() instanceof LegTable) {
			// "ancestor" fires when the table is added to or removed from a container, which is
			// not an edit.
			if (pce.getPropertyName().equals("ancestor")) {
				return;
			}

			// JTable fires "tableCellEditor" with a null new value when an edit stops or is
			// cancelled. That change, or any other property set to null, marks the selected
			// strategy as modified.
			if (pce.getNewValue() == null) {
				AbstractStrategyTableModel strategyTableModel
						= (AbstractStrategyTableModel) strategyTable.getModel();
				int selectedRow = strategyTable.getSelectedRow();
				if (selectedRow != -1) {
					strategyTableModel.tradableModified(selectedRow);
				}
			}
		}
	}

	/**
	 * This allows us to track changes made to the table model and make
	 * the appropriate interface adjustments.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getSource() instanceof AbstractStrategyTableModel) {

			// The enabled state of these actions depends on whether or not
			// any templates have changed.
			boolean modified = !getStrategyTableModel().getModifiedStrategies().isEmpty();

			// Save and Cancel are enabled only while at least one template is modified.
			getGuiControlAction(ACTION_SAVE).setEnabled(modified);
			getGuiControlAction(ACTION_CANCEL).setEnabled(modified);
		}
	}

	/**
	 * Adds a tradable to the selected strategy.
	 */
	public void addTradable(Tradable tradable) {

		// check that the tradable can be accepted
		if (!canAcceptTradables(Arrays.asList(new Tradable[]{tradable}))) {
			// A single tradable goes through the same checks as a dropped list.
			return;
		}

		// Allow the model to decide how to deal with the added tradables.
		getStrategyTableModel().addTradableToStrategy(strategyTable.getSelectedRow(), tradable);
	}

	/**
	 * The model decides where the leg goes, so insertIndex has no effect.
	 */
	public void addTradable(Tradable tradable, int insertIndex) {

		// The insert index is ignored.
		addTradable(tradable);
	}

	public void addTradables(ArrayList<Tradable> listOfTradables) {

		// first validate the list
		if (!canAcceptTradables(listOfTradables)) {
			return;
		}
		// The list is checked as a whole and then each tradable again, so a tradable can still be
		// refused after the list check passes.
		for (Tradable tradable : listOfTradables) {
			addTradable(tradable);
		}
	}

	/**
	 * Save the font settings, column order and column widths
	 */
	@Override
	protected void saveContent(Preferences node) throws BackingStoreException {
		// Values are stored as space-separated integers with a trailing space. For example,
		// columns are stored as "2 0 1 " and widths as "75 120 60 ".
		super.saveContent(node);
		node.put(KEY_FONT_NAME, strategyTable.getFont().getName());
		node.putInt(KEY_FONT_SIZE, strategyTable.getFont().getSize());
		node.putInt(KEY_FONT_STYLE, strategyTable.getFont().getStyle());

		// Strategy table
		TableColumnModelMemento strategyMemento
				= TableColumnModelMemento.getMemento(strategyTable);
		StringBuffer strategyColumnsBuffer = new StringBuffer();
		for (int i = 0; i < strategyMemento.columns.length; i++) {
			strategyColumnsBuffer.append(strategyMemento.columns[i]).append(" ");
		}
		node.put(KEY_STRATEGY_TABLE_COLS, strategyColumnsBuffer.toString());
		StringBuffer strategyWidthsBuffer = new StringBuffer();
		// Loops bound by columns.length, so widths must hold at least as many entries as columns.
		for (int i = 0; i < strategyMemento.columns.length; i++) {
			strategyWidthsBuffer.append(strategyMemento.widths[i]).append(" ");
		}
		node.put(KEY_STRATEGY_TABLE_WIDTHS, strategyWidthsBuffer.toString());

		// Leg table
		TableColumnModelMemento legMemento = TableColumnModelMemento.getMemento(legTable);
		StringBuffer legColumnsBuffer = new StringBuffer();
		for (int i = 0; i < legMemento.columns.length; i++) {
			legColumnsBuffer.append(legMemento.columns[i]).append(" ");
		}
		node.put(KEY_LEG_TABLE_COLS, legColumnsBuffer.toString());
		StringBuffer legWidthsBuffer = new StringBuffer();
		for (int i = 0; i < legMemento.columns.length; i++) {
			legWidthsBuffer.append(legMemento.widths[i]).append(" ");
		}
		node.put(KEY_LEG_TABLE_WIDTHS, legWidthsBuffer.toString());
	}

	/**
	 * Apply the settings
	 */
	@Override
	protected void loadContent(Preferences node) throws BackingStoreException {
		// The stored font keys are read but their values are discarded. The default font is always
		// applied instead.
		super.loadContent(node);

		//
		// Set the fonts; the stored font is read but the default font is applied
		//
		node.get(KEY_FONT_NAME, "Dialog");
		node.getInt(KEY_FONT_SIZE, 12);
		node.getInt(KEY_FONT_STYLE, Font.PLAIN);
		Font f = FontManager.getDefaultFont();

		strategyTable.setFont(f);
		strategyTable.setRowHeight(f.getSize() + 4);
		legTable.setFont(f);
		legTable.setRowHeight(f.getSize() + 4);

		//
		// Strategy table
		//
		StringTokenizer strategyColumnTokens
				= new StringTokenizer(node.get(KEY_STRATEGY_TABLE_COLS, ""));
		StringTokenizer strategyWidthTokens
				= new StringTokenizer(node.get(KEY_STRATEGY_TABLE_WIDTHS, ""));
		// A missing key gives an empty string, zero tokens and empty arrays. A widths entry with
		// fewer tokens than columns throws NoSuchElementException, and a non-numeric token throws
		// NumberFormatException.
		int length = strategyColumnTokens.countTokens();
		int[] columns = new int[length];
		int[] widths = new int[length];
		for (int i = 0; i < length; i++) {
			columns[i] = Integer.parseInt(strategyColumnTokens.nextToken());
			widths[i] = Integer.parseInt(strategyWidthTokens.nextToken());
		}
		TableColumnModelMemento strategyMemento = new TableColumnModelMemento(columns, widths);
		TableColumnModelMemento.setMemento(strategyTable, strategyMemento);

		//
		// Leg table
		//
		StringTokenizer legColumnTokens = new StringTokenizer(node.get(KEY_LEG_TABLE_COLS, ""));
		StringTokenizer legWidthTokens = new StringTokenizer(node.get(KEY_LEG_TABLE_WIDTHS, ""));
		// The same token rules as the strategy table apply to the leg table.
		int legCount = legColumnTokens.countTokens();
		int[] legColumns = new int[legCount];
		int[] legWidths = new int[legCount];
		for (int i = 0; i < legCount; i++) {
			legColumns[i] = Integer.parseInt(legColumnTokens.nextToken());
			legWidths[i] = Integer.parseInt(legWidthTokens.nextToken());
		}
		TableColumnModelMemento legMemento = new TableColumnModelMemento(legColumns, legWidths);
		TableColumnModelMemento.setMemento(legTable, legMemento);
	}
}
