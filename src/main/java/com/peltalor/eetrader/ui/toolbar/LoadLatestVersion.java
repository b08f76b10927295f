package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.util.SystemPropertyReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * This class is to check whether the new version available and load latest
 * version if required.
 * 
 */
public final class LoadLatestVersion {

	private static final String HTTP_PROTOCOL = "http";
	private static final String JNLP_EXTENTION = ".jnlp";

	private static Logger logger = Logger.getLogger(LoadLatestVersion.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final LoadLatestVersion INSTANCE = new LoadLatestVersion();
	private static final String YES = "Yes";
	private static final String NO = "No";

	/**
	 * Static accessor
	 * 
	 * @return
	 */
	public static LoadLatestVersion getInstance() {
		return INSTANCE;
	}

	/**
	 * Private Constructor
	 */
	private LoadLatestVersion() {
	}

	/**
	 * Blocks on a modal prompt. An empty new version does nothing. When the upgrade is forced, any
	 * answer other than Yes exits the application.
	 */
	public void load(JFrame parent) {
		final String newVersion = Branding.getNewVersion();
		// if Latest version available...
		if (newVersion.trim().length() > 0) {
			final Boolean forceUpgrade = Branding.isForceUpgrade();

			// Get Confirmation option pane
			JOptionPane optionPane = getOptionPane(forceUpgrade, newVersion, parent);

			// What was the output of the user
			Object selection = optionPane.getValue();
			if (selection instanceof String && YES.equalsIgnoreCase((String) selection)) {
				// if Yes then perform action
				performAction(newVersion);
			} else if (forceUpgrade) {
				System.exit(0);
			}
		}

	}

	/**
	 * Get confirmation dialog options based on force upgrade value to load the
	 * latest version
	 * 
	 * @param forceUpgrade
	 * @param newVersion
	 * @param parent
	 * @return
	 */
	private JOptionPane getOptionPane(boolean forceUpgrade, String newVersion, JFrame parent) {

		String[] options = new String[] { YES, NO };
		String message;
		if (forceUpgrade) {
			message = MessageFormat.format(bundle.getString("ForceUpgradeMessage"), newVersion);
		} else {
			message = MessageFormat.format(bundle.getString("UpgradeMessage"), newVersion);
		}

		JOptionPane optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				options);

		JDialog dialog = optionPane.createDialog(parent, bundle.getString("UpgradeTitle"));
		dialog.setModal(true);
		dialog.setAlwaysOnTop(true);
		// The close button does nothing, so the user has to pick Yes or No.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		dialog.setIconImage(Branding.getFrameIcon().getImage());
		// The dialog is modal, so setVisible returns only after a choice. getValue is read after
		// that.
		dialog.setVisible(true);

		return optionPane;
	}

	/**
	 * On Yes action, To open new version jnlp file.
	 * 
	 * @param newVersion
	 */
	private void performAction(String newVersion) {
		try {
			String fileUrl = getJnlpFileUrl(newVersion);
			// A failed URL build gives an empty string, which fails this check and is logged
			// instead of launched.
			if (fileUrl.startsWith(HTTP_PROTOCOL) && fileUrl.endsWith(JNLP_EXTENTION)) {
				Runtime.getRuntime().exec(new String[] { "javaws", new URL(fileUrl).toString() });
				// The application exits only after exec has started javaws. An IOException is
				// logged and the application keeps running.
				System.exit(0);
			} else {
				logger.error("New Version JNLP url creation Failed : " + fileUrl);
			}

		} catch (MalformedURLException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Obtain the Code base from JNLP service.
	 * 
	 * @return
	 */
	private String getCodeBase() {
		// Stays empty when JNLP services are unavailable.
		String strCodeBase = "";
		BasicService basicService;
		try {
			basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			if (basicService != null) { // JNLP is enabled...
				URL codeBase = basicService.getCodeBase();
				if (codeBase == null) { // fall back to the codebase JNLP property
					strCodeBase = SystemPropertyReader.getJNLPProperty("codebase", "");
				} else {
					strCodeBase = codeBase.toString();
				}
			}
		} catch (UnavailableServiceException e) {
			// no code base at all
		}

		return strCodeBase;
	}

	/**
	 * To generate new version jnlp file url from the existing jnlp file url.
	 * 
	 * @param newVersion
	 * @return
	 */
	private String getJnlpFileUrl(String newVersion) {
		String codeBase = getCodeBase();
		StringBuilder sb = new StringBuilder();
		String[] arrCodeBase = codeBase.split("/");
		if (arrCodeBase.length > 3) {
			// Replacing the existing jnlp version with new version
			arrCodeBase[3] = newVersion;

			for (String s : arrCodeBase) {
				sb.append(s).append("/");
			}
			String fileName = getJnlpFileName();
			sb.append(fileName);
		}
		String value = sb.toString();
		logger.warn("New Code base url is " + value);
		return value;
	}

	/**
	 * To get JNLP file name without version.
	 * 
	 * @return
	 */
	private String getJnlpFileName() {
		String cachedJnlpFileName = getFileName();
		// A backslash is checked first, then a slash, so both local paths and URLs give a bare
		// file name.
		int index = cachedJnlpFileName.lastIndexOf("\\");
		if (index == -1) {
			index = cachedJnlpFileName.lastIndexOf("/");
		}
		if (index > 0) {
			cachedJnlpFileName = cachedJnlpFileName.substring(index + 1);
		}
		// Drops a trailing "-digits" before ".jnlp", so "app-42.jnlp" becomes "app.jnlp".
		return cachedJnlpFileName.replaceAll("-([0-9]+).jnlp", ".jnlp");
	}

	/**
	 * Get the filename as it used to be known to JWS.
	 */
	private String getFileName() {
		// If run from the desktop, jnlpx.origFilenameArg contains the original name
		String cachedJnlpFileName = System.getProperty("jnlpx.origFilenameArg", "");
		// Falls back through the properties in order. The result may be "" or a value from
		// FileName without a .jnlp ending.
		if (!cachedJnlpFileName.endsWith(".jnlp")) {
			// Otherwise, try the application href
			cachedJnlpFileName = System.getProperty("jnlp.application.href", "");
		}
		if (!cachedJnlpFileName.endsWith(".jnlp")) {
			cachedJnlpFileName = System.getProperty("FileName", "");
		}
		return cachedJnlpFileName;
	}

}
