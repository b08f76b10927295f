/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): makes a table commit a cell edit when the table loses the focus and start editing when a key is typed. */
package com.peltalor.swingext.table;

import javax.swing.JTable;

public class StrongCellEditingGenerator {

    private StrongCellEditingGenerator() {
    }

    public static void decorate(JTable table) {
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setSurrendersFocusOnKeystroke(true);
        table.putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);
    }
}
