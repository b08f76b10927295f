/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a Grid for the GUI: fonts scaled between a minimum and maximum size with the row height, a font action, mouse clicks turned into grid click events, and the font saved with the grid's state. */
package com.peltalor.swingext.guigrid;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;

public class GUIGrid extends Grid implements MouseListener, MouseMotionListener {

    private static final long serialVersionUID = 1L;

    /** Icon of the font action of grids. */
    public static final Icon FONT_ACTION_ICON = ImageManager.getLocalizedImageIcon(GuiUtils.getResourceBundle(),
            "Font_image");

    public static final String SET_FONT_ACTION = "SetFontAction";

    private int minimumFontSize;
    private int maximumFontSize;
    private boolean usingDefaultFont;

    public GUIGrid() {
        this(null, null, null);
    }

    public GUIGrid(GridDefinition gridDefinition, TableModel tableModel) {
        this(gridDefinition, tableModel, null);
    }

    /**
     * @param gridDefinition the columns (null: the definition named by the grid's settings, or every model column)
     * @param tableModel the rows
     * @param font the font, or null for the default font
     */
    public GUIGrid(GridDefinition gridDefinition, TableModel tableModel, Font font) {
        super(gridDefinition, tableModel);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        table.getTableHeader().addMouseListener(this);
        minimumFontSize = getDefaultMinimumFontSize();
        maximumFontSize = getDefaultMaximumFontSize();
        if (font != null) {
            setFont(font);
        } else {
            usingDefaultFont = true;
        }
        putAction(SET_FONT_ACTION, new SetFontAction());
    }

    /** Takes the definition from the grid's settings when the grid is named and was given none. */
    public void setName(String name) {
        super.setName(name);
        if (name != null && getGridDefinition() == null && getModel() != null) {
            String spec = getDefaultGridDefinitionsSettions(name);
            GridDefinition def = GridDefinition.parse(name, spec);
            if (def != null) {
                setGridDefinition(def);
            }
        }
    }

    // ------------------------------------------------------------------ hooks for the application's settings

    /** @return the settings string of the named grid definition, or null (see GridDefinition.parse) */
    public String getDefaultGridDefinitionsSettions(String gridDefsName) {
        return null;
    }

    public Font getDefaultFont() {
        Font f = new JLabel().getFont();
        return f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    public Font getDefaultFontFromSettings() {
        return getDefaultFont();
    }

    public int getDefaultMinimumFontSize() {
        return 8;
    }

    public int getDefaultMaximumFontSize() {
        return Math.max(getDefaultMinimumFontSize(), getDefaultFont().getSize());
    }

    // ------------------------------------------------------------------ fonts

    public int getMinimumFontSize() {
        return minimumFontSize;
    }

    public int getMaximumFontSize() {
        return maximumFontSize;
    }

    /** Sets the range the font size is kept in; the font takes the largest size that fits the rows. */
    public void setFontSizes(int minimum, int maximum) {
        minimumFontSize = Math.max(1, Math.min(minimum, maximum));
        maximumFontSize = Math.max(minimumFontSize, maximum);
        Font f = getFont();
        if (f != null) {
            applyFontSize(f);
        }
    }

    /** Takes the font's name and style; its size stays within the minimum and maximum sizes. */
    public void setFontNameAndStyle(Font font) {
        if (font == null) {
            return;
        }
        Font current = getFont();
        float size = current != null ? current.getSize2D() : font.getSize2D();
        usingDefaultFont = false;
        applyFontSize(new Font(font.getName(), font.getStyle(), Math.round(size)));
    }

    /** A font of another name or style than the default font is the grid's own: it no longer uses the default font. */
    public void setFont(Font font) {
        Font d = usingDefaultFont && font != null ? getDefaultFontFromSettings() : null;
        if (d != null && (!font.getName().equals(d.getName()) || font.getStyle() != d.getStyle())) {
            usingDefaultFont = false;
        }
        super.setFont(font);
    }

    private void applyFontSize(Font f) {
        int size = Math.max(minimumFontSize, Math.min(maximumFontSize, f.getSize()));
        if (isCellHeightResizingEnabled()) {
            // the font follows the row height
            int fit = fontSizeForRowHeight(f, getRowHeight());
            size = Math.max(minimumFontSize, Math.min(maximumFontSize, fit));
        }
        super.setFont(f.deriveFont((float) size));
    }

    private int fontSizeForRowHeight(Font font, int rowHeight) {
        int size = maximumFontSize;
        while (size > minimumFontSize && getFontMetrics(font.deriveFont((float) size)).getHeight() + 4 > rowHeight) {
            size--;
        }
        return size;
    }

    protected void rowHeightChanged(int height) {
        Font f = getFont();
        if (f != null) {
            int size = fontSizeForRowHeight(f, height);
            if (size != f.getSize()) {
                int rowHeight = getRowHeight();
                super.setFont(f.deriveFont((float) size));
                setRowHeight(rowHeight);
            }
        }
    }

    /** @return true: the grid gives its table and header their fonts itself */
    public boolean managesChildFonts() {
        return true;
    }

    public boolean isUsingDefaultFont() {
        return usingDefaultFont;
    }

    public void setUsingDefaultFont(boolean usingDefaultFont) {
        this.usingDefaultFont = usingDefaultFont;
        if (usingDefaultFont) {
            applyFontSize(getDefaultFontFromSettings());
        }
    }

    // ------------------------------------------------------------------ mouse

    public void mouseClicked(MouseEvent evt) {
        if (evt.getComponent() != table) {
            return;
        }
        int row = table.rowAtPoint(evt.getPoint());
        int column = table.columnAtPoint(evt.getPoint());
        if (row < 0 || column < 0 || isRowResizing()) {
            return;
        }
        if (evt.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(evt)) {
            fireGridEvent(createGridEvent(GridEvent.CELL_DOUBLE_CLICKED, row, column, evt));
        } else if (SwingUtilities.isRightMouseButton(evt)) {
            fireGridEvent(createGridEvent(GridEvent.CELL_RIGHT_CLICKED, row, column, evt));
        } else if (SwingUtilities.isLeftMouseButton(evt)) {
            fireGridEvent(createGridEvent(GridEvent.CELL_CLICKED, row, column, evt));
        }
    }

    public void mousePressed(MouseEvent evt) {
        if (evt.getComponent() == table && !table.hasFocus()) {
            table.requestFocusInWindow();
        }
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mouseDragged(MouseEvent evt) {
    }

    public void mouseMoved(MouseEvent evt) {
    }

    // ------------------------------------------------------------------ state

    public void saveState(Preferences node) throws BackingStoreException {
        super.saveState(node);
        Font f = getFont();
        if (f != null) {
            node.put("fontName", f.getName());
            node.putInt("fontStyle", f.getStyle());
            node.putInt("fontSize", f.getSize());
        }
        node.putInt("minFontSize", minimumFontSize);
        node.putInt("maxFontSize", maximumFontSize);
        node.putBoolean("defaultFont", usingDefaultFont);
    }

    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node);
        minimumFontSize = node.getInt("minFontSize", minimumFontSize);
        maximumFontSize = node.getInt("maxFontSize", maximumFontSize);
        usingDefaultFont = node.getBoolean("defaultFont", usingDefaultFont);
        Font f = usingDefaultFont ? getDefaultFontFromSettings() : null;
        String name = node.get("fontName", null);
        if (f == null && name != null) {
            f = new Font(name, node.getInt("fontStyle", Font.PLAIN), node.getInt("fontSize", maximumFontSize));
        }
        if (f != null) {
            int rowHeight = getRowHeight();
            applyFontSize(f);
            if (isCellHeightResizingEnabled()) {
                setRowHeight(rowHeight);
            }
        }
    }

    /** Opens the font dialog of the grid. */
    private class SetFontAction extends BasicAction {
        private static final long serialVersionUID = 1L;

        SetFontAction() {
            super(GuiUtils.getResourceBundle().getString("FontAction"), null, FONT_ACTION_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            FontDialogPane.displayDialog(GUIGrid.this);
        }
    }
}
