package com.peltalor.generalgui.ui.orders;

/**
 * Tag interface indicating that an implementation class may be in a dirty state.
 */
public interface Invalid {
}
