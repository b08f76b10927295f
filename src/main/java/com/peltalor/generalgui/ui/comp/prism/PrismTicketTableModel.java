/*
 * Backs a Swing table that shows one row per leg of a Prism strategy, with eight columns whose
 * indexes are the COL constants. Most cells are read live from the strategy's legs. Offset ticks
 * and hot and cold recalc are instead copied into per-leg arrays at construction, and they are the
 * only editable cells. Either constructor fills these arrays, from the strategy's own legs or from
 * an order's per-leg info, and setValueAt writes user edits back into them. The map getters read
 * the edited values back through getValueAt, keyed by each leg's tradable code, and setVolume
 * rescales the two volume columns.
 */
package com.peltalor.generalgui.ui.comp.prism;

import com.peltalor.api.BuySell;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class PrismTicketTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -1L;

    public static final int COLPRINCIPAL = 0;
    public static final int COLNAME = 1;
    public static final int COLBUYSELL = 2;
    public static final int COLVOLRATIO = 3;
    public static final int COLVOLPROTECTION = 4;
    public static final int COLOFFSETTICKS = 5;
    public static final int COLHOTRECALC = 6;
    public static final int COLCOLDRECALC = 7;

    /**
     * Per-leg values indexed like the strategy's legs, where null means no value; principal legs
     * get null in the cases the constructors and setValueAt pick out.
     */
    private Integer[] offsetTicksValues;
    private Integer[] hotRecalcValues;
    private Integer[] coldRecalcValues;

    private static final ResourceBundle bundle = ResourceBundle
	    .getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Logger logger = Logger
	    .getLogger(PrismTicketTableModel.class);

    private static final String[] COL_STRINGS = new String[] {
	"PrismTicketTableColPrincipal", "PrismTicketTableColName",
	"PrismTicketTableColBuySell", "PrismTicketTableColVolRatio",
	"PrismTicketTableColVolProtection", "PrismTicketTableColOffsetTicks",
	"PrismTicketTableColHotRecalc", "PrismTicketTableColColdRecalc" };

    private static final Class[] COL_CLASSES = new Class[] { Boolean.class,
	String.class, String.class, Integer.class, Integer.class, Integer.class,
	Integer.class, Integer.class };

    /**
     * Stays null when a constructor receives null; the row count is then zero and the value arrays
     * stay null.
     */
    private PrismStrategy prismStrategy;
    /**
     * Multiplier for the volume ratio and volume protection columns; it starts at 0, so both
     * columns show zero until setVolume is called.
     */
    private int volume = 0;
    /**
     * Only the strategy constructor sets this; after the order constructor it stays false.
     */
    boolean isMultiPrincipalLeg = false; // set when the strategy has more
					 // than one principal leg
    
    @Override
    public int getRowCount() {
	if (prismStrategy == null)
	    return 0;
	// For example, two principal legs and three shadow legs give five rows.
	return prismStrategy.getPrincipalLegs().size()
		+ prismStrategy.getShadowLegs().size();
    }

    public PrismTicketTableModel(PrismStrategy strategy) {
	prismStrategy = strategy;
	if (prismStrategy != null) {
	    offsetTicksValues = new Integer[prismStrategy
		    .getNumberOfLegs()];
	    hotRecalcValues = new Integer[prismStrategy.getNumberOfLegs()];
	    coldRecalcValues = new Integer[prismStrategy
		    .getNumberOfLegs()];
	    isMultiPrincipalLeg = prismStrategy.getPrincipalLegs().size() > 1;
	    for (int i = 0; i < prismStrategy.getNumberOfLegs(); i++) {
		// With a single principal leg, that leg gets no offset or recalc values; with several
		// principal legs, every leg copies its own leg settings.
		if (prismStrategy.getLeg(i).isPrincipal() && !isMultiPrincipalLeg) {
		    offsetTicksValues[i] = null;
		    hotRecalcValues[i] = null;
		    coldRecalcValues[i] = null;
		} else {
		    offsetTicksValues[i] = prismStrategy.getLeg(i)
			    .getOffsetTicks();
		    hotRecalcValues[i] = prismStrategy.getLeg(i)
			    .getHotZoneRecalc();
		    coldRecalcValues[i] = prismStrategy.getLeg(i)
			    .getColdZoneRecalc();
		}
	    }
	}
    }

    PrismTicketTableModel(PrismOrder order) {
	if (order != null) {
	    prismStrategy = order.getTradable();
	    offsetTicksValues = new Integer[prismStrategy.getNumberOfLegs()];
	    hotRecalcValues = new Integer[prismStrategy.getNumberOfLegs()];
	    coldRecalcValues = new Integer[prismStrategy.getNumberOfLegs()];
	    
	    for (int i = 0; i < prismStrategy.getNumberOfLegs(); i++) {
		PrismStrategyLeg leg = prismStrategy.getLeg(i);
		// Principal legs get null here whatever their number, because this constructor leaves
		// isMultiPrincipalLeg false.
		if (leg.isPrincipal()) {
		    offsetTicksValues[i] = null;
		    hotRecalcValues[i] = null;
		    coldRecalcValues[i] = null;
		} else {
		    PrismOrderInfo info = order.getOrderInfo();
		    // Resolves the leg's tradable from session reference data, so the order info can
		    // return the value it holds for that leg, with the leg's own setting passed as the
		    // second argument.
		    Tradable tradable = SessionContext.getSessionContext()
			    .getSession()
			    .getRefDataManager()
			    .getTradableFromCode(
				    prismStrategy.getLeg(i).getTradableCode());
		    offsetTicksValues[i] = info.getOffsetTicksForLeg(tradable,
			    leg.getOffsetTicks());
		    hotRecalcValues[i] = info.getHotRecalcForLeg(tradable,
			    leg.getHotZoneRecalc());
		    coldRecalcValues[i] = info.getColdRecalcForLeg(tradable,
			    leg.getColdZoneRecalc());
		}
	    }
	}
    }
    
    

    public HashMap<String, Integer> getHotRecalcValues() {
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	// generating a map of legs, and their assigned Hot Recalc values
	for (int i = 0; i < getRowCount(); i++) {
	    // If two legs share a tradable code, the later row's value overwrites the earlier one in
	    // the map.
	    map.put(prismStrategy.getLeg(i).getTradableCode(),
		    (Integer) getValueAt(i, COLHOTRECALC));
	}

	return map;
    }

    public HashMap<String, Integer> getColdRecalcValues() {
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	// generating a map of legs, and their assigned Cold Recalc values
	for (int i = 0; i < getRowCount(); i++) {
	    map.put(prismStrategy.getLeg(i).getTradableCode(),
		    (Integer) getValueAt(i, COLCOLDRECALC));
	}

	return map;
    }

    public Map<String, Integer> getOffsetTicksValues() {
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	// generating a map of legs, and their assigned Offset Ticks values
	for (int i = 0; i < getRowCount(); i++) {
	    map.put(prismStrategy.getLeg(i).getTradableCode(),
		    (Integer) getValueAt(i, COLOFFSETTICKS));
	}

	return map;
    }

    public HashMap<String, Integer> getVolumeProtectionValues() {
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	// generating a map of legs and their assigned Volume Protection values
	for (int i = 0; i < getRowCount(); i++) {
	    // Unlike the other map getters, this reads the leg's raw volume protection rather than the
	    // column value, so it is not scaled by volume.
	    map.put(prismStrategy.getLeg(i).getTradableCode(), prismStrategy
		    .getLeg(i).getVolumeProtection());
	}

	return map;
    }

    /**
     * Resolves each header once, at class load, from the resource bundle.
     */
    private static String[] getColumnNames() {
	String[] colNames = new String[COL_STRINGS.length];
	for (int i = COL_STRINGS.length - 1; i >= 0; i--) {
	    try {
		colNames[i] = bundle.getString(COL_STRINGS[i]);
	    } catch (MissingResourceException mre) {
		// just put the key in to display on the table, but log error
		colNames[i] = COL_STRINGS[i];
		logger.error("Column name string missing for " + COL_STRINGS[i],
			mre);
	    }

	}

	return colNames;
    }

    /**
     * Static initializers run in textual order, so this call must stay below bundle, logger and
     * COL_STRINGS, which it reads.
     */
    private static final String[] COL_NAMES = getColumnNames();

    @Override
    public int getColumnCount() {
	return COL_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
	return (columnIndex >= 0 && columnIndex < getColumnCount()) ? COL_NAMES[columnIndex]
		: "";
    }

    @Override
    public Class getColumnClass(int columnIndex) {
	// Unlike getColumnName, an index outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
	return COL_CLASSES[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
	// Only the offset ticks and the two recalc columns are editable, for any existing leg,
	// principal rows included, though setValueAt stores null for the lone principal leg.
	if (rowIndex < 0 || rowIndex >= prismStrategy.getNumberOfLegs())
	    return false;

	switch (columnIndex) {
	case COLOFFSETTICKS:

	case COLHOTRECALC:

	case COLCOLDRECALC:

	    return true;
	default:
	    return false;
	}
    }

    /**
     * Returns the first leg whose principal column is true, or null when no leg is principal or
     * there are no rows.
     */
    public PrismStrategyLeg getPrincipalLeg() {
	for (int i = 0; i < getRowCount(); i++) {

	    Boolean principal = (Boolean) getValueAt(i, COLPRINCIPAL);

	    if (principal.equals(Boolean.TRUE)) {

		return prismStrategy.getLeg(i);
	    }
	}
	return null;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	// Rows outside the leg range and unknown columns give null.
	if (rowIndex < 0 || rowIndex >= prismStrategy.getNumberOfLegs())
	    return null;

	switch (columnIndex) {
	case COLPRINCIPAL:
	    return prismStrategy.getLeg(rowIndex).isPrincipal();
	case COLNAME:
	    // The name is looked up in session reference data on every call, and an unknown tradable
	    // code shows as null.
	    Tradable tradable = SessionContext.getSessionContext().getSession()
		    .getRefDataManager()
		    .getTradableFromCode(prismStrategy
			    .getLeg(rowIndex).getTradableCode());
	    if (tradable == null)
		return null;

	    return tradable.getFullDisplayName();
	case COLBUYSELL:
	    // Any value other than BUY, null included, shows as SELL.
	    return prismStrategy.getLeg(rowIndex).getBuySell() == BuySell.BUY ? "BUY"
		    : "SELL";
	case COLVOLRATIO: // scale the volume ratio by the current volume
	    // For example, a ratio of 2 at volume 5 shows 10.
	    return prismStrategy.getLeg(rowIndex).getVolumeRatio() * volume;

	case COLVOLPROTECTION: // scale the volume protection by the current
	    // volume
	    return prismStrategy.getLeg(rowIndex).getVolumeProtection() * volume;

	case COLOFFSETTICKS:
	    return offsetTicksValues[rowIndex];

	case COLHOTRECALC:
	    return hotRecalcValues[rowIndex];

	case COLCOLDRECALC:
	    return coldRecalcValues[rowIndex];

	default:
	    return null;
	}
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	if (rowIndex < 0 || rowIndex >= prismStrategy.getNumberOfLegs())
	    return;

	switch (columnIndex) {
	case COLOFFSETTICKS:
	    // An edit on the lone principal leg is discarded and the cell is reset to null.
	    if (getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE &&
		!isMultiPrincipalLeg) {
		offsetTicksValues[rowIndex] = null;
	    } else {
		// Offset ticks accept -10 or more, so -11 is ignored and the old value kept, while -10 is
		// stored; null passes and clears the cell.
		if (!checkBoundaries((Integer) aValue,
			-10, Integer.MAX_VALUE) )
		    break;
		offsetTicksValues[rowIndex] = (Integer) aValue;
	    }
	    break;

	case COLHOTRECALC:

	    if (getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE &&
		!isMultiPrincipalLeg) {
		hotRecalcValues[rowIndex] = null;
	    } else {
		// Recalc values must be at least 1, so 0 is rejected and the old value stays.
		if (!checkBoundaries((Integer) aValue,
			1, Integer.MAX_VALUE))
		    break;
		hotRecalcValues[rowIndex] = (Integer) aValue;
	    }
	    break;

	case COLCOLDRECALC:
	    if (getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE &&
		!isMultiPrincipalLeg) {
		coldRecalcValues[rowIndex] = null;
	    } else {
		if (!checkBoundaries((Integer) aValue,
			1, Integer.MAX_VALUE))
		    break;
		
		coldRecalcValues[rowIndex] = (Integer) aValue;
	    }
	    break;
	}
    }

    /**
     * Checks whether a value entered by the user lies within the given
     * bounds. A null value is always accepted.
     * 
     * @param value
     *            The value entered by the user
     */
    private static boolean checkBoundaries(Integer value, int lowerBound,
	    int upperBound) throws IllegalArgumentException {

	if (value == null)
	    return true; // Allow the user to erase!

	// Both bounds are inclusive.
	if (value < lowerBound)
	    return false;

	return value <= upperBound;
    }

    public void setVolume(int volume) {
	this.volume = volume;
        // Makes the table redraw every cell, so the volume columns show the new multiplier.
        this.fireTableDataChanged();
    }

}
