/*
 * Dockable, help-enabled window that hosts an AuditComponent showing the audit files in the
 * application's logging directory. It sets its title from the resource bundle and uses a fixed
 * size. It cannot be restored.
 */
package com.peltalor.eetrader.ui.auditmanager;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.util.logging.LoggingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ResourceBundle;

public class AuditWindowPane extends HelpEnabledWindowPane {

	private static final long serialVersionUID = 665300502568468861L;
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.auditmanager.auditmanager");
	/**
	 * On 4K displays each dimension is doubled, so 600x400 becomes 1200x800.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 800) : new Dimension(600, 400);

	public AuditWindowPane() {
		super();
		setLayout(new BorderLayout());
		setWindowName(bundle.getString("AuditFrameTitle"));
		super.setWindowVisible(true);
		super.setWindowSize(WINDOW_SIZE);
		super.setRestorable(false);
		LocalImageIcon frameIcon = Branding.getFrameIcon();
		setWindowIcon(frameIcon);
        // AuditComponent throws IllegalArgumentException if the logging directory does not exist.
        File dir = new File(LoggingUtils.getInstance().getLogDir());
		add(new AuditComponent(dir));
	}
	
	protected void init() {
	}

	/**
	 * Key used to look up this window's help page.
	 */
	public String getHelpId() {
		return "AuditWindow";
	}
}
