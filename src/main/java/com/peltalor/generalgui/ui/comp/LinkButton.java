/*
 * A popup button, labelled from the resource bundle, whose menu lists the branding links. The link
 * handler, the link flag and the text colour are set up once in a static initializer and shared by
 * every instance. The constructor then takes its menu from that shared handler.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.PopupButton;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.plaf.metal.MetalComboBoxIcon;

public class LinkButton extends PopupButton {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	private static LinkHandler linkHandler;
	private static boolean hasLinks;
	private static Color fgColor;
	static {
		try {
			String[] links = Branding.getLinks();
			if (links != null && links.length > 0) {
				hasLinks = true;
				linkHandler = new LinkHandler(links);
			}
			fgColor = new JLabel().getForeground();
			// Rebuilding from the RGB parts gives a plain Color rather than the look and feel's
			// UIResource instance, so a later look-and-feel update does not replace it.
			fgColor = new Color(fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue());
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Whether the static block found any links.
	 * Convenience for disabling menu items.
	 */
	public static boolean hasLinks() {
		return hasLinks;
	}
	
	public LinkButton() {
		setText(bundle.getString("LinksText"));
		setIcon(new MetalComboBoxIcon());
		setPopupComponent(linkHandler.getPopupMenu());
		setPopupPlacement(3);
		setForeground(fgColor);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
	}
}
