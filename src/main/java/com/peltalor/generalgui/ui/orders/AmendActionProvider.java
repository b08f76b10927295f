/*
 * Holds one AmendAction in a static field. getAmendAction returns null until setAmendAction is
 * called, and each later call replaces the previous action.
 */
package com.peltalor.generalgui.ui.orders;

public class AmendActionProvider {

	private static AmendAction amendAction;
	public final static String TICKET_ACTION_COMMAND_KEY = "TICKET_ACTION_COMMAND_KEY";

	public static void setAmendAction(AmendAction newAmendAction) {
		amendAction = newAmendAction;
	}

	public static AmendAction getAmendAction() {
		return amendAction;
	}
}
