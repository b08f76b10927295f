package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

import javax.swing.JTable;

/**
 * Base renderer for cells that combine a price and its volume, delegating to
 * a price renderer and a volume renderer.
 *
 * @see com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer
 */
public abstract class MultiPriceRenderer extends AbstractCompoundObjectTableCellRenderer {

    /**
     * Set the attributes of the two individual components, passing on the price
     * aspects of the compound object to the {@code priceRenderer} and the
     * volume aspects to the {@code volumeRenderer}.
     *
     * @param volumeRenderer The volume renderer to be set
     * @param priceRenderer  The price renderer to be set
     * @param price          Price information to be used for the price renderer
     * @param tbl            The corresponding table to the values
     * @param value          The underlying value for the cell. This is unused for this implementation
     * @param isPriceSelected     If {@code true}, selected colors will be used
     * @param isVolumeSelected     If {@code true}, selected colors will be used
     * @param hasPriceFocus   If {@code true}, focus colors will be used
     * @param hasVolumeFocus   If {@code true}, focus colors will be used
     * @param row            Table cell row
     * @param column         Table cell column
     */
    protected void setComponentAttributes(final VolumeRenderer volumeRenderer,
                                          final PriceTableCellRenderer priceRenderer,
                                          final Price price,
                                          final JTable tbl, final Object value,
                                          final boolean isPriceSelected,
                                          final boolean isVolumeSelected,
                                          final boolean hasPriceFocus,
                                          final boolean hasVolumeFocus,
                                          final int row, final int column) {
        priceRenderer.setAttributes(tbl, price, isPriceSelected, hasPriceFocus, row, column);
        volumeRenderer.setAttributes(tbl, price, isVolumeSelected, hasVolumeFocus, row, column);
    }

    protected void setPrice(final Price price, VolumeRenderer volRenderer, PriceTableCellRenderer priceRenderer) {
        priceRenderer.setValue(price);
        volRenderer.setValue(price);
    }
}
