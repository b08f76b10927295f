package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Commodity;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Order;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Tradable;

import java.awt.Color;

/**
 * General class to have common logic to override the colors set by a previous method.
 * The colors are only changed when a rule applies; otherwise the old values are kept.
 */
public class ObjectStatusColorRuleHelper {


    /**
     * Sets the colors for a Tradable object.
     * If the object is expired it is shown greyed out; if its commodity is inactive the colors are dimmed.
     *
     * @param tradable    the object to set the colors for
     * @param currentVals the 2 element array containing foreground and background colors.
     */
    public void overrideColors(final Tradable tradable, final Color[] currentVals) {

        if (tradable != null) {
            final Commodity cm = tradable.getCommodity();
            if (cm != null) {
                overrideColors(tradable.getExpiryStatus(), !cm.isActive(), currentVals);
            }
        }
    }

    /**
     * Sets the colors for a Order object.
     * If the order is expired it is shown greyed out; if it is otherwise not valid the colors are dimmed.
     *
     * @param order       the object to set the colors for
     * @param currentVals the 2 element array containing foreground and background colors.
     */
    public void overrideColors(final Order order, final Color[] currentVals) {

        if (order != null) {
            final boolean inactive = order.getExpiryStatus() != ExpiryStatus.VALID;
            overrideColors(order.getExpiryStatus(), inactive, currentVals);
        }
    }

    /**
     * Sets the colors for a PositionAdjustment object.
     * If the pad is expired it is shown greyed out.
     * If the pad represents a Fill then check for short position and set the background of the row to
     * be light red, and retained fills get a light gray background.
     *
     * @param pad         the object to set the colors for
     * @param currentVals the 2 element array containing foreground and background colors.
     */
    public void overrideColors(final PositionAdjustment pad, final Color[] currentVals) {

        if (pad != null) {
            overrideColors(pad.getExpiryStatus(), false, currentVals);
            //check for short
            if (pad instanceof Fill) {
                final Fill fill = (Fill) pad;
                if (fill.getLots() < 0) {
                    // means short position
                    // set color to a light red
                    currentVals[1] = new Color(255, 200, 150);
                    currentVals[0] = Color.BLACK;
                }

                // Also if the fill has been retained show as LIGHT_GRAY background
                if (fill.getFillType() == FillType.RETAINED) {
                    currentVals[1] = Color.LIGHT_GRAY;
                    currentVals[0] = Color.BLACK;
                }
            }
        }
    }

    /**
     * Sets the foreground and background colors depending on the status of the object.
     * Expired or purged objects get a light gray background; inactive ones get dimmed colors.
     *
     * @param expiryStatus the status of the object
     * @param inactive     true if the object is inactive
     * @param currentVals  the 2 element array containing foreground and background colors.
     */
    private void overrideColors(final ExpiryStatus expiryStatus, final boolean inactive, final Color[] currentVals) {
        if (expiryStatus != null) {
            if (expiryStatus == ExpiryStatus.EXPIRED || expiryStatus == ExpiryStatus.PURGED) {
                currentVals[1] = Color.LIGHT_GRAY;
                currentVals[0] = Color.BLACK;
            } else {
                if (inactive) {
                    if (currentVals[1] == null) currentVals[1] = Color.WHITE;
                    if (currentVals[0] == null) currentVals[0] = Color.BLACK;
                    currentVals[1] = currentVals[1].darker();
                    currentVals[0] = currentVals[0].brighter();
                }
            }
        }
    }

}
