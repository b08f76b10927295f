package com.peltalor.generalgui.dingostuff;

/**
 * The text of a user's information message, as logged and replayed.
 */
public class InfoMessage {

	private String text;

	public InfoMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
