/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): the definition of a grid: its columns and what the user may do with them; it can be read from a settings string. */
package com.peltalor.swingext.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

public class GridDefinition {

    private final String name;
    private final List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    private boolean userCanSort = true;
    private boolean userCanReorderColumns = true;
    private boolean userCanResizeColumns = true;

    public GridDefinition(String name) {
        this.name = name;
    }

    /** @return a definition showing every column of the model under its model name */
    public static GridDefinition createDefault(String name, TableModel model) {
        GridDefinition def = new GridDefinition(name);
        if (model != null) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                def.addColumnDefinition(new ColumnDefinition(model.getColumnName(i)));
            }
        }
        return def;
    }

    /**
     * Reads a definition from its settings string: options and columns separated by ';'.
     * An option is key=value (sort, reorder, resize: true/false). A column is
     * modelColumnName[,header[,width[,alignment[,rendererClass[,visible]]]]], where alignment is
     * LEFT, CENTER, RIGHT, LEADING or TRAILING and visible true or false.
     *
     * @return the definition, or null for a null or empty string
     */
    public static GridDefinition parse(String name, String spec) {
        if (spec == null || spec.trim().length() == 0) {
            return null;
        }
        GridDefinition def = new GridDefinition(name);
        for (String part : spec.split(";")) {
            part = part.trim();
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq > 0 && part.indexOf(',') < 0) {
                String key = part.substring(0, eq).trim();
                boolean value = Boolean.valueOf(part.substring(eq + 1).trim()).booleanValue();
                if ("sort".equalsIgnoreCase(key)) {
                    def.setUserCanSort(value);
                } else if ("reorder".equalsIgnoreCase(key)) {
                    def.setUserCanReorderColumns(value);
                } else if ("resize".equalsIgnoreCase(key)) {
                    def.setUserCanResizeColumns(value);
                }
                continue;
            }
            String[] f = part.split(",", -1);
            ColumnDefinition c = new ColumnDefinition(f[0].trim());
            if (f.length > 1 && f[1].trim().length() > 0) {
                c.setHeaderName(f[1].trim());
            }
            if (f.length > 2 && f[2].trim().length() > 0) {
                try {
                    c.setPreferredWidth(Integer.parseInt(f[2].trim()));
                } catch (NumberFormatException e) {
                    // keep the default width
                }
            }
            if (f.length > 3 && f[3].trim().length() > 0) {
                c.setAlignment(alignmentFor(f[3].trim()));
            }
            if (f.length > 4 && f[4].trim().length() > 0) {
                c.setRendererClassName(f[4].trim());
            }
            if (f.length > 5 && f[5].trim().length() > 0) {
                c.setVisible(Boolean.valueOf(f[5].trim()).booleanValue());
            }
            def.addColumnDefinition(c);
        }
        return def;
    }

    private static int alignmentFor(String s) {
        if ("LEFT".equalsIgnoreCase(s)) {
            return SwingConstants.LEFT;
        }
        if ("CENTER".equalsIgnoreCase(s) || "CENTRE".equalsIgnoreCase(s)) {
            return SwingConstants.CENTER;
        }
        if ("RIGHT".equalsIgnoreCase(s)) {
            return SwingConstants.RIGHT;
        }
        if ("TRAILING".equalsIgnoreCase(s)) {
            return SwingConstants.TRAILING;
        }
        if ("LEADING".equalsIgnoreCase(s)) {
            return SwingConstants.LEADING;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return SwingConstants.LEADING;
        }
    }

    public String getName() {
        return name;
    }

    public void addColumnDefinition(ColumnDefinition c) {
        columns.add(c);
    }

    public List<ColumnDefinition> getColumnDefinitions() {
        return Collections.unmodifiableList(columns);
    }

    public boolean getUserCanSort() {
        return userCanSort;
    }

    public void setUserCanSort(boolean userCanSort) {
        this.userCanSort = userCanSort;
    }

    public boolean getUserCanReorderColumns() {
        return userCanReorderColumns;
    }

    public void setUserCanReorderColumns(boolean userCanReorderColumns) {
        this.userCanReorderColumns = userCanReorderColumns;
    }

    public boolean getUserCanResizeColumns() {
        return userCanResizeColumns;
    }

    public void setUserCanResizeColumns(boolean userCanResizeColumns) {
        this.userCanResizeColumns = userCanResizeColumns;
    }

    public String toString() {
        return "GridDefinition[" + name + "," + columns.size() + " columns]";
    }
}
