package com.peltalor.login;

/**
 * The languages offered on the advanced tab, in the order of its combo box.
 */
public enum Language {
	ENGLISH("en"), SIMPLIFIED_CHINESE("zh_CN"), TRADITIONAL_CHINESE("zh_TW"), JAPANESE("ja_JP");

	private final String localeStr;

	private Language(String localeStr) {
		this.localeStr = localeStr;
	}

	/**
	 * @return the id of the language of the locale, English when it has none
	 */
	public static int getIdByLocaleStr(String localeStr) {
		for (Language language : values()) {
			if (localeStr != null && localeStr.startsWith(language.localeStr)) {
				return language.ordinal();
			}
		}
		return ENGLISH.ordinal();
	}

	public static String getLocaleStrById(int id) {
		if (id < 0 || id >= values().length) {
			return ENGLISH.localeStr;
		}
		return values()[id].localeStr;
	}
}
