/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): paints a table header with a shaded background. */
package com.peltalor.swingext.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class ColorfulTableHeaderGenerator {

    private ColorfulTableHeaderGenerator() {
    }

    public static void decorate(JTableHeader header) {
        header.setDefaultRenderer(new ShadedHeaderRenderer());
    }

    private static class ShadedHeaderRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        private Color top = Color.white;
        private Color bottom = new Color(200, 210, 230);

        ShadedHeaderRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
            setOpaque(false);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            if (table != null && table.getTableHeader() != null) {
                setFont(table.getTableHeader().getFont());
                setForeground(table.getTableHeader().getForeground());
                Color bg = table.getTableHeader().getBackground();
                if (bg != null) {
                    bottom = bg.darker();
                    top = bg.brighter();
                }
            }
            setBorder(UIManager.getBorder("TableHeader.cellBorder") != null
                    ? UIManager.getBorder("TableHeader.cellBorder") : BorderFactory.createEtchedBorder());
            return this;
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setPaint(new GradientPaint(0, 0, top, 0, getHeight(), bottom));
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
            super.paintComponent(g);
        }
    }
}
