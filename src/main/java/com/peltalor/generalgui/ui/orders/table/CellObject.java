package com.peltalor.generalgui.ui.orders.table;

/**
 * Base of the enumerated values shown in table cells (order types, price types...): an id and the
 * localised name shown for it. Two cell objects are equal when they are of the same class and have
 * the same id.
 */
public abstract class CellObject {

    /** The id of the value (e.g. the order type id). */
    protected int id;

    /** The name shown in the cell. */
    protected String name;

    /**
     * @return the id of the value
     */
    public int getId() {
        return id;
    }

    /**
     * @return the name shown for the value
     */
    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return ((CellObject) obj).id == id;
    }

    public int hashCode() {
        return getClass().hashCode() * 31 + id;
    }
}
