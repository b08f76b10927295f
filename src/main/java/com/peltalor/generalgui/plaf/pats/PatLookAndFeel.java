/*
 * Metal-based look and feel that, apart from fixed name, ID and description strings, only changes
 * which UI classes Swing creates for fifteen component types. Swing loads each class by name and
 * calls its static createUI.
 */
package com.peltalor.generalgui.plaf.pats;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Pat's custom LnF
 */
public class PatLookAndFeel extends MetalLookAndFeel {

	public String getName() {
		return "PAT Systems";
	}

	public String getID() {
		return "PATS";
	}

	public String getDescription() {
		return "PAT Systems custom L&F";
	}

	public boolean isNativeLookAndFeel() {
		return false;
	}

	public boolean isSupportedLookAndFeel() {
		// Reports support on every platform, so installing it never fails for that reason.
		return true;
	}

	protected void initClassDefaults(UIDefaults table) {
		// Metal's defaults are loaded first, so the entries below override only these keys and
		// every other component keeps its Metal UI.
		super.initClassDefaults(table);
		// The prefix must match this package, or the class names can't be loaded.
		String p = "com.peltalor.generalgui.plaf.pats.";
		Object[] classes = {
			"ButtonUI", p + "PatButtonUI",
            "MenuUI", p + "PatMenuUI",
            "MenuBarUI", p + "PatMenuBarUI",
            "MenuItemUI", p + "PatMenuItemUI",
            "CheckBoxMenuItemUI", p + "PatCheckBoxMenuItemUI",
            "RadioButtonMenuItemUI", p + "PatRadioButtonMenuItemUI",
            "TextFieldUI", p + "PatTextFieldUI",
			"FormattedTextFieldUI", p + "PatFormattedTextFieldUI",
			"TextAreaUI", p + "PatTextAreaUI",
			"PasswordFieldUI", p + "PatPasswordFieldUI",
			"EditorPaneUI", p + "PatEditorPaneUI",
			"TextPaneUI", p + "PatTextPaneUI",
            "ScrollBarUI", p + "PatScrollBarUI",
            "InternalFrameUI", p + "PatInternalFrameUI",
            "ToolBarUI", p + "PatToolBarUI"
		}; // classes
		table.putDefaults(classes);
	} // initClassDefaults

	protected void initSystemColorDefaults(UIDefaults table) {
		super.initSystemColorDefaults(table);
	} // initSystemColorDefaults()

	protected void initComponentDefaults(UIDefaults table) {
		super.initComponentDefaults(table);
	} // initComponentDefaults()

}
