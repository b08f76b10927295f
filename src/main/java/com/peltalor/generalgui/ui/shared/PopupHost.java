/*
 * Declares a contract for components that report their popup host area as an AWT Rectangle.
 */
package com.peltalor.generalgui.ui.shared;

import java.awt.Rectangle;

public interface PopupHost {
    public Rectangle getPopupHostArea();
}
