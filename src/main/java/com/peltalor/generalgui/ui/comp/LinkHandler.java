/*
 * Turns "name=url" strings into menu actions and opens the chosen URL. It tries the applet context
 * first, then Java Web Start, then two shell commands, and stops at the first one that succeeds.
 * The actions are built once in the constructor. Each getPopupMenu call builds a fresh menu from
 * them. If no launcher works, a message dialog reports the URL.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;

public class LinkHandler {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	private static final JNLPActivator jnlpActivator;
	static {
		// If the activator cannot be built, it stays null, and activateURL skips that step.
		JNLPActivator activator = null;
		try {
			activator = new JNLPActivator();
		} catch (Throwable ignore) {
		}
		jnlpActivator = activator;
	}

	private URLAction[] actions;
	
	public LinkHandler(String[] links) {
		ArrayList list = new ArrayList();
		int count = links.length;
		for (int i = 0;i < count;i++) {
			String link = links[i];
			int index = link.indexOf("=");
			if (index != -1 && index != link.length() -1) {
				String name = link.substring(0, index).trim();
				String urlString = link.substring(index+1).trim();
				try {
					URL url = new URL(urlString);
					list.add(new URLAction(name, url));
				} catch (MalformedURLException ignore) {
				}
			}
		}
		// The array is sized to the accepted entries only, so it may be empty.
		actions = new URLAction[list.size()];
		list.toArray(actions);
	}

	public BasicAction[] getActions() {
		return actions;
	}
	
	public JPopupMenu getPopupMenu() {
		// Returns null when no entry parsed to a valid URL.
		if (actions.length == 0)
			return null;
		JPopupMenu popupMenu = new JPopupMenu();
		for (int i = 0;i < actions.length;i++)
			actions[i].addTo(popupMenu);
		return popupMenu;
	}
	
	private boolean activateURL(URL url) {
		// try Applet service
		AppletContext appletContext = SessionContext.getSessionContext().getAppletContext();
		if (appletContext != null) {
			appletContext.showDocument(url, "_blank");
			return true;
		}
		// try Java Web Start service
		if (jnlpActivator != null && jnlpActivator.activateURL(url))
			return true;
		// try Windows "start"
		try {
			// A started process counts as success, whatever its outcome; an IOException falls
			// through to the next attempt.
			Runtime.getRuntime().exec("start " + url);
			return true;
		} catch (IOException ignoreAndTryNext) {
		}
		// try Windows "cmd"
		try {
			Runtime.getRuntime().exec("cmd /c start " + url);
			return true;
		} catch (IOException ignore) {
		}
		// give up
		return false;
	}
	
	private class URLAction extends BasicAction {

		private URL url;

		URLAction(String name, URL url) {
			super(name, null);
			this.url = url;
		}

		public void actionPerformed(ActionEvent evt) {
			if (!activateURL(url))
				DialogPane.showMessageDialog(null, MessageFormat.format(bundle.getString("LinkFailed"), url));
		}

	}
}
