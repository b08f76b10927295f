/*
 * Per-day choice behind a date button: select it and query its state.
 */
package com.peltalor.generalgui.ui.comp.lme;

interface ListSelection {

	void select();

	boolean isSelectable();

	boolean isComplete();

	boolean objectNeedsToBeCreated();
}
