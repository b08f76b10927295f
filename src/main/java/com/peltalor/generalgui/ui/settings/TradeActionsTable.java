/*
 * Shows and edits per-initiator trade action settings in a Swing table, with one row per
 * TradeInitiator wrapped in a TradeActionTableRow held by the inner model. Edits flow from the
 * cell editors through setValueAt into those row objects, and commit, abort and resetToDefaults
 * pass the same call to every row in order. A cell's editor comes from its row when the row
 * supplies one, otherwise from the combo-box editors registered per column class. formatTable puts
 * the table in a scroll pane and moves the first column into a separate row-header table that
 * shares the same model.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.table.CellOrderType;
import com.peltalor.generalgui.ui.orders.table.CellPriceType;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TradeActionsTable extends JTable {

	private static final long serialVersionUID = -1551051714091131234L;
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Evaluated once when the class loads, so the font, row height and column widths below keep
	 * the sizing chosen then for every table instance.
	 */
	private static boolean is4kDisplay = ScreenAdapter.is4kDispaly();
	private static final Font TABLE_FONT = is4kDisplay ?
			FontManager.getDefaultFont() : FontManager.getDefaultFont().deriveFont(16f);
	private static final int ROW_HEIGHT = is4kDisplay ? 40 : 20;
	private static final int tableColumnWidhth = is4kDisplay ? 250 : 100;
	private static final int tableHeaderColumnWidhth = is4kDisplay ? 330 : 230;
	
	private static final int TI_NAME_COL 		= 0;
	private static final int ACTION_NAME_COL 	= 1;
	private static final int BUY_SELL_COL  		= 2;
	private static final int LOTS_COL 			= 3;
	private static final int PRICE_COL 			= 4;
	private static final int ORDER_TYPE_COL 	= 5;
	/**
	 * Sizes COLUMN_NAMES and is what getColumnCount reports, so it must match the six column index
	 * constants above.
	 */
	private static int NUM_COLS 				= 6;
	private static String COLUMN_NAMES[]		= new String[NUM_COLS];
	private TradeActionsTableModel 		 tableModel 	= null;

	static {

		// The first header is a fixed string; the rest come from the resource bundle, and a
		// missing key fails class initialisation with a MissingResourceException.
		COLUMN_NAMES[TI_NAME_COL] 	   = "Trade Initiator Type";
		COLUMN_NAMES[ACTION_NAME_COL]  = bundle.getString("TradeActionCol");
		COLUMN_NAMES[BUY_SELL_COL] 	   = bundle.getString("BuyModeCol");
		COLUMN_NAMES[LOTS_COL] 		   = bundle.getString("LotsCol");
		COLUMN_NAMES[PRICE_COL] 	   = bundle.getString("PriceCol");
		COLUMN_NAMES[ORDER_TYPE_COL]   = bundle.getString("OrderTypeCol");
	}

	/**
	 * The model is created and installed before loadData, because loadData hands the row Vector to
	 * tableModel.setData; the editors are registered last.
	 */
	public TradeActionsTable(TradeInitiator[] initiators) {

		super();

		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);

		tableModel = new TradeActionsTableModel();
		setModel( tableModel);
		loadData( initiators );
		initEditors();
	}

	/**
	 * The view column is converted to a model index before asking the model, so a per-row editor
	 * still applies after columns are moved. A null answer falls back to the default editor that
	 * JTable picks from getColumnClass.
	 */
	public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {

		if(tableModel.getCustomCellEditor(row, convertColumnIndexToModel(column)) == null) {

			return super.getCellEditor(row, column);

		} else {

			return tableModel.getCustomCellEditor(row, convertColumnIndexToModel(column));
		}
	}

	private void loadData(TradeInitiator[] tradeinitiators) {

		Vector tableData = new Vector();

		for(int i=0 ; i<tradeinitiators.length ; i++) {

			TradeInitiator ti = tradeinitiators[i];

			// Each row is given its array index, so rows keep the order of the initiators array.
			TradeActionTableRow tr = new TradeActionTableRow(ti, i);
			tableData.addElement(tr);
		}

		tableModel.setData(tableData);
	}

	/**
	 * JTable chooses these editors by the class that getColumnClass returns for each column. The
	 * action choices depend on the session's isJTrader flag at the time the table is built.
	 */
	private void initEditors() {

		setDefaultEditor(TradeActionCreator.class,
						 new DefaultCellEditor(new JComboBox(SessionContext.getSessionContext().isJTrader() ?
								 TradeActionCreator.JT_ALL : TradeActionCreator.ALL)));

		setDefaultEditor(BuySell.class,
						 new DefaultCellEditor(new JComboBox(BuySell.getValues())));

		setDefaultEditor(LotsType.class,
						 new DefaultCellEditor(new JComboBox(LotsType.values())));

		setDefaultEditor(CellPriceType.class,
				new DefaultCellEditor(new JComboBox(CellPriceType.getValues())));

		setDefaultEditor(CellOrderType.class,
				new DefaultCellEditor(new JComboBox(CellOrderType.getValues())));
		
	}

	/**
	 * Delegates to each row in table order and leaves any editor that is still open untouched.
	 */
	public void commit() {

		Vector data = tableModel.getData();

		for(int t=0 ; t<data.size() ; t++) {

			TradeActionTableRow row = (TradeActionTableRow)data.elementAt(t);
			row.commit();
		}
	}

	public void abort() {

		// The active edit is cancelled first, so its pending value is dropped instead of being
		// written back through setValueAt after the rows are restored.
		TableCellEditor editor = getCellEditor();

		if(editor != null) {

			editor.cancelCellEditing();
		}

		Vector data = tableModel.getData();

		for(int i=0 ; i<data.size() ; i++) {

			TradeActionTableRow tradeActionTableRow = (TradeActionTableRow)data.elementAt(i);
			tradeActionTableRow.abort();
		}
	}

	public void resetToDefaults() {

		TableCellEditor editor = getCellEditor();

		if(editor != null) {

			editor.cancelCellEditing();
		}

		Vector data = tableModel.getData();

		for(int i=0 ; i<data.size() ; i++) {

			TradeActionTableRow tradeActionTableRow = (TradeActionTableRow)data.elementAt(i);
			tradeActionTableRow.resetToDefaults();
		}

		// Every row may have changed, so the whole table is told to redraw.
		tableModel.fireTableDataChanged();
	}

	/**
	 * The given table and model are used as passed, not this instance's own, and the row header is
	 * a second JTable built on the same model so both stay row-aligned.
	 */
	public JScrollPane formatTable(JTable table, AbstractTableModel model) {

		JScrollPane scrollPane = new JScrollPane();

		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setViewportView( table );

		JTable tableRowHeader = new JTable( model );
		tableRowHeader.setRowSelectionAllowed(false);

		// set header and row height
		table.setFont(TABLE_FONT);
		// The row header gets the same font and row height as the main table, because different
		// heights would put its rows out of line with the data rows.
		table.setRowHeight(ROW_HEIGHT);

		tableRowHeader.setFont(TABLE_FONT);
		tableRowHeader.setRowHeight(ROW_HEIGHT);

		// set column size
		TableColumnModel cm = table.getColumnModel();

		DefaultTableColumnModel dcm = new DefaultTableColumnModel();

		// Widths are set on every column, including the first, before that first column is moved
		// out.
		for(int t=0; t<table.getColumnCount(); t++) {

			TableColumn tc = cm.getColumn(t);
			tc.setPreferredWidth( tableColumnWidhth );
		}

		// View index 0 is the initiator name column only while the columns are in their original
		// order. Removing it from the main table's column model hides it there but leaves the
		// model data unchanged.
		TableColumn tc = cm.getColumn( 0 );
		dcm.addColumn( tc );
		cm.removeColumn( tc );

		// The width is the fixed header width, and the height is read from the table's current
		// preferred size before the new column model is set.
		tableRowHeader.setPreferredSize( new Dimension( tableHeaderColumnWidhth, (int)tableRowHeader.getPreferredSize().getHeight()));
		tableRowHeader.setColumnModel(dcm);

		JViewport viewport = new JViewport();

		viewport.setBackground(Color.white);
		viewport.setView( tableRowHeader );
		viewport.setPreferredSize( tableRowHeader.getPreferredSize() );

		scrollPane.setRowHeaderView( viewport );

		// set column renderer
		table.setDefaultRenderer(Object.class, new TiTableCellRenderer(false));
		// Registered for Object.class, so these renderers cover every column whose class has no
		// more specific default renderer. Only the main table's cells are centred.
		tableRowHeader.setDefaultRenderer(Object.class, new TiTableCellRenderer(true));

		return scrollPane;
	}

	private static final Color SELECTED_COLOR = new Color(200, 200, 255);
	private static final Color BASE_COL 	  = Color.white;
	private static final Color ALT_COLOR 	  = new Color(240, 240, 240);

	/**
	 * One label is reused for every cell it paints and is reconfigured on each call.
	 */
	public class TiTableCellRenderer extends JLabel implements TableCellRenderer {

		public TiTableCellRenderer(boolean isRowHeader) {

			super();
			setOpaque(true);

			if(!isRowHeader) {
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			setFont(TABLE_FONT);
		}

		public java.awt.Component getTableCellRendererComponent(JTable table,
																Object value,
																boolean isSelected,
																boolean hasFocus,
																int row,
																int col) {

			// Selection wins over striping. Otherwise rows 0, 2, 4 get the grey ALT_COLOR and rows
			// 1, 3, 5 get white.
			if(isSelected) {
				setBackground(SELECTED_COLOR);
				setForeground(Color.black);

			} else if((row%2) == 0) {
				setBackground(ALT_COLOR);
				setForeground(Color.black);

			} else {

				setBackground(BASE_COL);
				setForeground(Color.black);
			}

			if(value == null) {
				setText("");

			} else {
				setText(value.toString());
			}

			return this;
		}
	}

	/**
	 * Backed by a Vector of TradeActionTableRow, and the model row index equals the position in
	 * that Vector.
	 */
	public class TradeActionsTableModel extends AbstractTableModel {

		private Vector dataList = new Vector();

		public TradeActionsTableModel() {
		}

		public void setData(Vector data) {
			// Stores the given Vector itself, and getData returns that same object, so the table's
			// row loops act on the rows the model shows.
			dataList = data;
		}

		public Vector getData() {
			return dataList;
		}

		public boolean isCellEditable(int row, int col) {

			TradeActionTableRow r = (TradeActionTableRow)dataList.elementAt(row);

			TradeInitiator initiator = r.getTradeInititor();

			// The name column is never editable. The action, buy/sell and price columns ask the
			// row, while lots and order type ask the initiator.
			if(col == TI_NAME_COL) {

				return false;

			} else if (col == ACTION_NAME_COL) {

				return r.isActionTypeEditable();

			} else if (col == BUY_SELL_COL) {

				return r.isBuyModeEditable();

			} else if (col == PRICE_COL) {

				return r.isPriceTypeEditable();

			} else if (col == LOTS_COL) {

				return initiator.canChangeLotsType();

            } else if (col == ORDER_TYPE_COL) {

                return initiator.canChangeOrderType();

			} else {

				// Reached only for a column index outside the six defined columns.
				return true;
			}
		}

		/**
		 * Only the action, lots and order type columns can have a per-row editor; null tells
		 * getCellEditor to use the class default.
		 */
		public TableCellEditor getCustomCellEditor(int row, int col) {

			if(col == ACTION_NAME_COL) {

				TradeActionTableRow r = (TradeActionTableRow)dataList.elementAt(row);
				return r.getCustomTradeActionEditor();

			} else if (col == LOTS_COL) {

				TradeActionTableRow r = (TradeActionTableRow)dataList.elementAt(row);
				return r.getCustomLotsTypeEditor();

            } else if (col == ORDER_TYPE_COL) {

                TradeActionTableRow r = (TradeActionTableRow)dataList.elementAt(row);
                return r.getCustomOrderTypeEditor();

			} else {

				return null;
			}
		}

		public void setValueAt(Object value, int row, int col) {

			TradeActionTableRow r = (TradeActionTableRow)dataList.elementAt(row);

			switch(col) {

				case ACTION_NAME_COL:

					r.setActionType((TradeActionCreator)value);
					break;

				case BUY_SELL_COL:

					BuySell buySell = (BuySell)value;

					// Acts only when the side actually changes. Example: setting a BUY row to SELL
					// makes its linked initiator's row BUY, and that change goes straight to the
					// row object and does not pass back through this method.
					if(r.getBuyMode( ) != buySell) {

						r.setBuyMode( buySell );

						TradeInitiator initiator = r.getTradeInititor();

						TradeInitiator other = initiator.getBuySellLinked();

						if(other != null) {

							// Matches by object identity and returns null when the linked
							// initiator has no row in this table.
							TradeActionTableRow linkedTableRow = findRow( other );

							linkedTableRow.setBuyMode(buySell == BuySell.SELL ?
										   BuySell.BUY : BuySell.SELL);


							// Fires an update for the linked row's buy/sell cell, using that row's
							// getRowNumber() minus one as the model row index.
							fireTableCellUpdated(linkedTableRow.getRowNumber()-1,
												 BUY_SELL_COL);
						}
					}
					break;

				case PRICE_COL:

					r.setPriceType((CellPriceType)value);
					break;

				case LOTS_COL:

					r.setNumLots((LotsType)value);
					break;

                case ORDER_TYPE_COL:

                    r.setOrderType((CellOrderType)value);
                    break;
			}
		}

		public Object getValueAt(int row, int col) {

			TradeActionTableRow r = (TradeActionTableRow)dataList.elementAt(row);

			Object returnVal = null;

			switch(col) {

				case TI_NAME_COL:

					returnVal = r.getDesc();
					break;

				case ACTION_NAME_COL:

					returnVal = r.getActionType();
					break;

				case BUY_SELL_COL:

					returnVal = r.getBuyMode();
					break;

				case PRICE_COL:

					returnVal = r.getPriceType();
					break;

				case LOTS_COL:

					returnVal = r.getNumLots();
					break;

                case ORDER_TYPE_COL:

                    returnVal = r.getOrderType();
                    break;

				default:

					// Unknown columns show this placeholder instead of failing.
					returnVal = "No Data";
					break;
			}

			return returnVal;
		}

		public int getColumnCount() {
			return NUM_COLS;
		}

		public int getRowCount() {

			return dataList.size();
		}

		public String getColumnName(int col) {
			// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
			return COLUMN_NAMES[col];
		}

		/**
		 * Linear scan over all rows, returning the first match.
		 */
		private TradeActionTableRow findRow(TradeInitiator initiator) {

			for(int i=0 ; i<dataList.size() ; i++) {

				TradeActionTableRow row = (TradeActionTableRow)dataList.get(i);

				if(row.getTradeInititor() == initiator) {
					return row;
				}
			}

			return null;
		}

		/**
		 * These classes decide which editor from initEditors JTable uses. The name column and any
		 * other index report String.class.
		 */
		public Class getColumnClass(int col) {

			if(col==ACTION_NAME_COL) {

			  return TradeActionCreator.class;

			} else if(col==BUY_SELL_COL) {

			  return BuySell.class;

			} else if(col==LOTS_COL) {

			  return LotsType.class;
			  
			} else if (col==PRICE_COL) {
				
				return CellPriceType.class;
			} else if (col==ORDER_TYPE_COL) {
				
				return CellOrderType.class;

			} 
			
			else {
				return String.class;
			}
		}
	}
}
