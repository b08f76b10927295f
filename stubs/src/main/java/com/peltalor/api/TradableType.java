/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a type of tradable of one commodity (e.g. the futures of a commodity). Equal when type and commodity are. */
package com.peltalor.api;

import javax.swing.ListModel;

public class TradableType {

    private final Tradable.Type type;
    private final Commodity commodity;

    public TradableType(Tradable.Type type, Commodity commodity) {
        this.type = type;
        this.commodity = commodity;
    }

    public Tradable.Type getType() {
        return type;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    /** The name of the type, e.g. "Future". */
    public String getName() {
        return ApiResources.getString("TradableType." + type.name());
    }

    /** The plural name of the type, e.g. "Futures". */
    public String getPluralName() {
        return ApiResources.getString("TradableTypePlural." + type.name());
    }

    /** The tradables of this type of the commodity. */
    public ListModel getTradables() {
        return commodity.getTradables(type);
    }

    public boolean equals(Object o) {
        if (!(o instanceof TradableType)) {
            return false;
        }
        TradableType t = (TradableType) o;
        return t.type == type && (t.commodity == null ? commodity == null : t.commodity.equals(commodity));
    }

    public int hashCode() {
        return type.hashCode() * 31 + (commodity == null ? 0 : commodity.hashCode());
    }

    public String toString() {
        return getPluralName();
    }
}
