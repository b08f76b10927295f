package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A simple class to hold a question mark icon. This is meant to simply be referenced when a new
 * dialog is created with a help button in the toolbar of the dialog.
 */
public class HelpButton extends JButton {
	private static final long serialVersionUID = 6362195919979310601L;

	private static final String ICON_URL = "/com/peltalor/generalgui/images/question.png";
	private static final Icon ICON = ImageManager.getImageIcon(GuiUtils.loadURL(ICON_URL));

	/**
	 * Create a new HelpButton whose icon is the same no matter where it is used, so there is no
	 * image created with every dialog
	 */
	public HelpButton() {
		super.setIcon(ICON);
		super.setDisabledIcon(ICON);
		super.setMargin(new Insets(0, 0, 0, 0));
		super.setOpaque(false);
	}
}
