/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a table model whose rows may be blank separator lines with an editable title, drawn across the whole grid. */
package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

public interface GridModel extends TableModel {

    /** @return whether the model row is a blank (separator) line */
    boolean isBlankLine(int rowIndex);

    /** @return the title shown on a blank line */
    String getBlankLineTitle(int rowIndex);

    void setBlankLineTitle(int rowIndex, String text);
}
