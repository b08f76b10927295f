package com.peltalor.generalgui.ui.comp;

/**
 * Marker interface identifying components whose fonts are not to be changed.
 */
public interface FontUnchangeableComponent {
}
