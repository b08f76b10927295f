/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): gives a table's header tool tips showing the full name of the column under the mouse. */
package com.peltalor.swingext.table;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ToolTippedHeaderGenerator {

    private ToolTippedHeaderGenerator() {
    }

    public static void execute(JTable table) {
        final JTableHeader header = table.getTableHeader();
        if (header == null) {
            return;
        }
        header.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                TableColumnModel cm = header.getColumnModel();
                int index = cm.getColumnIndexAtX(e.getX());
                Object value = index < 0 ? null : cm.getColumn(index).getHeaderValue();
                header.setToolTipText(value == null ? null : value.toString());
            }
        });
    }
}
