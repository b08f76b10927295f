package com.peltalor.generalgui.ui.comp;

/**
 * Form component whose tab order may be amended by the user.
 */
public interface AmendableComponent {
	public static final int UNSPECIFIED_BY_USER = -1;
	public int getTabOrder();
}
