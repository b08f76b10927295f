/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a table cell renderer painting an icon and text with the column's alignment, extra insets, and text cut off ("...") on a chosen side. */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ExtendedCellRenderer extends JComponent implements TableCellRenderer, SwingConstants {

    private static final long serialVersionUID = 1L;

    private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private static final String ELLIPSIS = "...";

    /** The horizontal alignment of the cell (SwingConstants LEFT, CENTER, RIGHT, LEADING, TRAILING). */
    protected int alignment = LEADING;

    /** Whether the table is laid out left to right (for LEADING and TRAILING). */
    protected boolean isLeftToRight = true;

    /** Scratch size used while painting. */
    protected Dimension dim = new Dimension();

    /** Extra space inside the cell, on top of the border. */
    protected Insets insets = new Insets(0, 2, 0, 2);

    /** The icon painted before the text, or null. */
    protected Icon icon;

    /** The table the cell is being rendered for. */
    protected JTable table;

    /** Colours used for unselected cells instead of the table's (null for the table's). */
    protected Color unselectedForeground;
    protected Color unselectedBackground;

    private String text;
    private int iconIndent;
    private int truncateEdge = TRAILING;

    public ExtendedCellRenderer() {
        setOpaque(true);
        setBorder(NO_FOCUS_BORDER);
    }

    public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        table = tbl;
        isLeftToRight = tbl == null || tbl.getComponentOrientation().isLeftToRight();
        alignment = getDefaultAlignment();
        if (tbl != null && column >= 0 && column < tbl.getColumnModel().getColumnCount()) {
            TableColumn col = tbl.getColumnModel().getColumn(column);
            if (col instanceof ExtendedTableColumn) {
                alignment = ((ExtendedTableColumn) col).getAlignment();
            }
        }
        truncateEdge = TRAILING;
        icon = null;
        iconIndent = 0;
        text = null;
        setToolTipText(null);
        setAttributes(tbl, value, isSelected, hasFocus, row, column);
        setValue(value);
        return this;
    }

    /** Sets the font, colours and border of the cell. */
    protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (tbl == null) {
            return;
        }
        setFont(tbl.getFont());
        if (isSelected) {
            setForeground(tbl.getSelectionForeground());
            setBackground(tbl.getSelectionBackground());
        } else {
            setForeground(unselectedForeground != null ? unselectedForeground : tbl.getForeground());
            setBackground(unselectedBackground != null ? unselectedBackground : tbl.getBackground());
        }
        Border focus = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null;
        setBorder(focus != null ? focus : NO_FOCUS_BORDER);
    }

    /** Shows the value: its text by default. */
    protected void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }

    /** @return the alignment of cells of columns that do not set one */
    protected int getDefaultAlignment() {
        return LEADING;
    }

    public void setUnselectedForeground(Color c) {
        unselectedForeground = c;
    }

    public void setUnselectedBackground(Color c) {
        unselectedBackground = c;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /** Sets the icon, painted the given number of pixels in from the cell's leading edge. */
    public void setIcon(Icon icon, int indent) {
        this.icon = icon;
        this.iconIndent = Math.max(0, indent);
    }

    public Icon getIcon() {
        return icon;
    }

    public int getIconIndent() {
        return iconIndent;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }

    /** Sets the side (LEADING/LEFT or TRAILING/RIGHT) where text that does not fit is cut off. */
    public void setTruncateEdge(int edge) {
        this.truncateEdge = edge;
    }

    public int getTruncateEdge() {
        return truncateEdge;
    }

    public void setExtraInsets(Insets insets) {
        this.insets = insets != null ? (Insets) insets.clone() : new Insets(0, 0, 0, 0);
    }

    public Insets getExtraInsets() {
        return insets;
    }

    private int resolve(int align) {
        if (align == LEADING) {
            return isLeftToRight ? LEFT : RIGHT;
        }
        if (align == TRAILING) {
            return isLeftToRight ? RIGHT : LEFT;
        }
        return align;
    }

    public Dimension getPreferredSize() {
        Insets b = getInsets();
        int w = b.left + b.right + insets.left + insets.right + iconIndent;
        int h = b.top + b.bottom + insets.top + insets.bottom;
        FontMetrics fm = getFont() != null ? getFontMetrics(getFont()) : null;
        int textH = fm != null ? fm.getHeight() : 0;
        if (icon != null) {
            w += icon.getIconWidth() + (text != null && text.length() > 0 ? 4 : 0);
            textH = Math.max(textH, icon.getIconHeight());
        }
        if (text != null && fm != null) {
            w += fm.stringWidth(text);
        }
        return new Dimension(w, h + textH);
    }

    protected void paintComponent(Graphics g) {
        dim = getSize(dim);
        if (isOpaque() && getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, dim.width, dim.height);
        }
        Insets b = getInsets();
        Rectangle area = new Rectangle(b.left + insets.left, b.top + insets.top,
                dim.width - b.left - b.right - insets.left - insets.right,
                dim.height - b.top - b.bottom - insets.top - insets.bottom);
        int align = resolve(alignment);
        FontMetrics fm = g.getFontMetrics(getFont());
        String shown = text == null ? "" : text;
        int iconW = icon == null ? 0 : icon.getIconWidth() + (shown.length() > 0 ? 4 : 0);
        int room = Math.max(0, area.width - iconW - iconIndent);
        shown = clip(shown, fm, room);
        int contentW = iconIndent + iconW + fm.stringWidth(shown);
        int x;
        if (align == CENTER) {
            x = area.x + (area.width - contentW) / 2;
        } else if (align == RIGHT) {
            x = area.x + area.width - contentW;
        } else {
            x = area.x;
        }
        x += iconIndent;
        if (icon != null) {
            icon.paintIcon(this, g, x, area.y + (area.height - icon.getIconHeight()) / 2);
            x += iconW;
        }
        if (shown.length() > 0) {
            g.setColor(getForeground());
            g.setFont(getFont());
            int y = area.y + (area.height - fm.getHeight()) / 2 + fm.getAscent();
            g.drawString(shown, x, y);
        }
    }

    /** Cuts the text to fit the room, putting "..." on the truncate edge. */
    private String clip(String s, FontMetrics fm, int room) {
        if (fm.stringWidth(s) <= room) {
            return s;
        }
        int ellipsis = fm.stringWidth(ELLIPSIS);
        boolean cutLeading = resolve(truncateEdge) == (isLeftToRight ? LEFT : RIGHT);
        if (cutLeading) {
            for (int i = 1; i < s.length(); i++) {
                String part = s.substring(i);
                if (fm.stringWidth(part) + ellipsis <= room) {
                    return ELLIPSIS + part;
                }
            }
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                String part = s.substring(0, i);
                if (fm.stringWidth(part) + ellipsis <= room) {
                    return part + ELLIPSIS;
                }
            }
        }
        return "";
    }

    // a renderer is only painted: skip the work a component in a hierarchy would do

    public void invalidate() {
    }

    public void validate() {
    }

    public void revalidate() {
    }

    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void repaint(Rectangle r) {
    }

    public void repaint() {
    }
}
