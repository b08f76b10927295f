/*
 * Reads the product's branding from a resource bundle that is loaded on first lookup; values are
 * trimmed, and each missing key falls back to a default. The typed getters all build on get().
 * Booleans are false unless the text is "true" in any case. Unparsable numbers and colours fall
 * back to a default. Images resolve as class resources, and links are split on "|". Calling load()
 * again rereads the bundle.
 */
package com.peltalor.generalgui.branding;

import java.awt.Color;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import com.peltalor.swingext.LocalImageIcon;

/**
 * The branding of the product: its name, images, colours, links and the few
 * switches that a brand sets, read from the branding bundle.
 */
public class Branding {

	private static final Logger logger = Logger.getLogger(Branding.class);

	private static final String BUNDLE = "com.peltalor.generalgui.branding.branding";

	/**
	 * Null until the first load() or get(); both are synchronized on the class.
	 */
	private static ResourceBundle bundle;

	private Branding() {
	}

	/**
	 * (Re)loads the branding bundle.
	 */
	public static synchronized void load() {
		// Clearing the cache first makes a reload read the files again instead of returning the
		// cached bundle.
		ResourceBundle.clearCache();
		bundle = ResourceBundle.getBundle(BUNDLE);
	}

	private static synchronized String get(String key, String defaultValue) {
		if (bundle == null) {
			load();
		}
		try {
			// Surrounding spaces are dropped, so " true " is read as "true".
			return bundle.getString(key).trim();
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	private static boolean getBoolean(String key) {
		// A missing key reads as "false", and any text but "true" in some case also gives false.
		return Boolean.valueOf(get(key, "false")).booleanValue();
	}

	public static int getIntProperty(String key, int defaultValue) {
		try {
			// Unparsable text such as "12px" is logged and gives the default.
			return Integer.parseInt(get(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			logger.warn("branding " + key + " is not a number");
			return defaultValue;
		}
	}

	private static LocalImageIcon getImage(String key) {
		String name = get(key, null);
		// A missing key skips the lookup. An unknown image gives an empty icon rather than null,
		// so callers need no null check.
		URL url = name == null ? null : Branding.class.getResource(name);
		if (url == null) {
			logger.warn("branding image " + key + " not found: " + name);
			return new LocalImageIcon();
		}
		return new LocalImageIcon(url);
	}

	public static String getProductName() {
		return get("productName", "");
	}

	public static LocalImageIcon getFrameIcon() {
		return getImage("frameIcon");
	}

	public static LocalImageIcon getLogoImage() {
		return getImage("logoImage");
	}

	public static LocalImageIcon getJTraderLogoImage() {
		return getImage("jtraderLogoImage");
	}

	public static LocalImageIcon getBackgroundImage() {
		return getImage("backgroundImage");
	}

	public static Color getMainScreenForeground() {
		try {
			// Accepts forms such as "#1A2B3C" or "0x1A2B3C"; other text gives black, the same as
			// the default.
			return Color.decode(get("mainScreenForeground", "#000000"));
		} catch (NumberFormatException e) {
			return Color.black;
		}
	}

	/**
	 * @return the links offered on the login window and in the help menu
	 */
	public static String[] getLinks() {
		String links = get("links", "");
		// Spaces around each "|" are swallowed, so "a | b|c" gives ["a","b","c"]. An empty value
		// gives an empty array instead of the [""] that split would return.
		return links.length() == 0 ? new String[0] : links.split("\\s*\\|\\s*");
	}

	public static String getFeedBackLink() {
		return get("feedBackLink", "");
	}

	/**
	 * @return the version that the brand asks to upgrade to, empty when there is none
	 */
	public static String getNewVersion() {
		return get("newVersion", "");
	}

	public static Boolean isForceUpgrade() {
		return Boolean.valueOf(getBoolean("forceUpgrade"));
	}

	public static boolean isOTPEnabled() {
		return getBoolean("otpEnabled");
	}

	public static boolean isTradingProStyleEnabled() {
		return getBoolean("tradingProStyle");
	}
}
