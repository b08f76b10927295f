/*
 * Builds and runs the login form: labels go in column 0 and input fields in column 1 of a
 * GridBagLayout, with an image row above. The user name and environment are seeded from
 * preferences, and the password policy is read from the system preferences node. The panel listens
 * to the document of every text field, so each insertion or removal rechecks the password-change
 * state and the demo license and asks the LoginHandler to refresh the login action. The password
 * field's helper shows or hides the new/confirm password rows, which isComplete then checks
 * against the policy. commitSettings writes the user name and chosen environment back, and the
 * first INITIALIZATION_DONE bus event re-applies the environment selection once.
 */
package com.peltalor.login;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.EditorHelper;
import com.peltalor.swingext.FormPasswordField;
import com.peltalor.swingext.FormTextField;
import com.peltalor.util.CapsLockControl;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.help.HelpProvider;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for containing the form components for the login UI.
 *
 */
class LoginDetailsPanel extends JPanel implements DocumentListener,
		HelpProvider {

	/**
	 * Read from the user node first, then the system node; commitSettings writes it only to the
	 * user node.
	 */
	private static final String USER_NAME_SETTING = "userName";

	private static final String ENVIRONMENT_SETTING = "environment";

	/**
	 * These three system-node keys set the policy applied by isValidPassword; when they are
	 * missing, the constructor defaults to a length of 6 with letters and digits required.
	 */
	private static final String MIN_PWD_LENGTH = "minPwdLength";

	private static final String PWD_REQUIRES_ALPHA = "pwdRequiresAlpha";

	private static final String PWD_REQUIRES_NUMERIC = "pwdRequiresNumeric";

	private static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Only labels built after this call use the reloaded bundle; initGUI reads label text once, at
	 * construction.
	 */
	public static void reloadBundle() {
		bundle = ResourceBundle
				.getBundle("com.peltalor.generalgui.ui.ui_resources");
	}

	protected LoginHandler loginHandler;
	protected Preferences userLoginNode;
	protected Preferences systemLoginNode;

	protected FormTextField userNameField;
	protected FormPasswordField passwordField;
	protected FormPasswordField newPasswordField;
	protected FormTextField otpField;
	protected JLabel newPasswordLabel;
	protected FormPasswordField confirmPasswordField;
	protected JLabel confirmPasswordLabel;
	protected JTextField licenseField;
	protected JLabel licenseLabel;
	protected EditorHelper passwordHelper;
	protected JComboBox configurations;

	protected int minPwdLength;
	protected boolean pwdRequiresAlpha;
	protected boolean pwdRequiresNumeric;
	/**
	 * Recomputed by setPasswordHideState after each document edit, and passed to the password
	 * helper's setHelperEnabled.
	 */
	protected boolean canHidePasswordChangeFields = true;
	/**
	 * Controls both whether the OTP row is shown and whether isComplete requires a non-blank OTP.
	 */
	protected boolean canShowOTPFields = false;

	LoginDetailsPanel(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
		userLoginNode = Config.getLoginNode();
		systemLoginNode = Config.getSystemNode().node("login");
		minPwdLength = systemLoginNode.getInt(MIN_PWD_LENGTH, 6);
		pwdRequiresAlpha = systemLoginNode.getBoolean(PWD_REQUIRES_ALPHA, true);
		pwdRequiresNumeric = systemLoginNode.getBoolean(PWD_REQUIRES_NUMERIC,
				true);
		// Must be set before initGUI, which uses it to show or hide the OTP row.
		canShowOTPFields = Branding.isOTPEnabled();
		initGUI();
		// The listener removes itself on its first event, so shakeDefaults runs once.
		Bus.getAccessor().addListener("INITIALIZATION_DONE",
				new Bus.Listener() {
					public void grab(Object key, Object value) {
						Bus.getAccessor().removeListener(this);
						shakeDefaults();
					}
				});
	}

	/**
	 * Clearing and restoring the selection makes the combo box fire its action listener, so
	 * loginHandler.setEnvironment is called again with the current item. It first receives null
	 * for the cleared state.
	 */
	private void shakeDefaults() {
		if (configurations != null) {
			Object selected = configurations.getSelectedItem();
			configurations.setSelectedItem(null);
			configurations.setSelectedItem(selected);
		}
	}

	public String getUserName() {
		return userNameField.getText().trim();
	}

	public String getPassword() {
		// The password is trimmed, so leading and trailing spaces never reach the handler.
		return new String(passwordField.getPassword()).trim();
	}

	public String getNewPassword() {
		return new String(newPasswordField.getPassword()).trim();
	}

	
	public String getOTP(){
		return new String(otpField.getText().trim());
	}
	
	public boolean getReportsRequired() {
		return false;
	}

	/**
	 * Rows 2 to 7 hold one label and one field each. Labels are added first down column 0, then
	 * gridy is reset to 2 for the fields in column 1. Blank JComponent fillers with weighty 1 take
	 * the spare height.
	 */
	protected void initGUI() {
		JPanel imagePanel = loginHandler.createImagePanel();

		setBorder(BorderFactory.createEmptyBorder(8, 4, 4, 4));
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;

		// image panel across the top
		JPanel panel = new JPanel();
		panel.add(imagePanel);
		c.gridwidth = 2;
		c.weightx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(panel, c);

		c.gridwidth = 1;
		// create 'push-down' space
		c.gridy++;
		c.weighty = 1;
		c.weightx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		// JComponent is abstract, so an empty anonymous subclass serves as an invisible spacer.
		add(new JComponent() {
		}, c);

		c.weightx = 0;
		c.gridx = 1;
		add(new JComponent() {
		}, c);

		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(3, 3, 3, 3);
		JLabel label = new JLabel(bundle.getString("UserName"), SwingConstants.RIGHT);
		add(label, c);

		c.gridy++;
		label = new JLabel(bundle.getString("Password"), SwingConstants.RIGHT);
		JPanel p = new JPanel(new BorderLayout()); // need inner panel so it doesn't grow unecessarily
		p.add(new CapsLockControl(), BorderLayout.WEST);
		p.add(label, BorderLayout.EAST);
		add(p, c);

		c.gridy++;
		JLabel otp = new JLabel(bundle.getString("OTP"), SwingConstants.RIGHT);
		otp.setVisible(canShowOTPFields);
		add(otp, c);

		c.gridy++;
		newPasswordLabel = new JLabel(bundle.getString("NewPassword"),
				SwingConstants.RIGHT);
		newPasswordLabel.setVisible(false);
		add(newPasswordLabel, c);

		c.gridy++;
		confirmPasswordLabel = new JLabel(bundle.getString("ConfirmPassword"),
				SwingConstants.RIGHT);
		confirmPasswordLabel.setVisible(false);
		add(confirmPasswordLabel, c);

		c.gridy++;
		licenseLabel = new JLabel(bundle.getString("License"),
				SwingConstants.RIGHT);
		// The license row is shown only in demo mode once the demo has expired.
		licenseLabel.setVisible(Config.isDemo()
				&& DemoContext.INSTANCE.isExpired());
		
		add(licenseLabel, c);
		
		c.gridy++;

		c.gridx = 1;
		
		// Back to row 2, so each field lines up with the label added for the same row.
		c.gridy = 2;
		c.weightx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;

		userNameField = new FormTextField();
		if (Utils.getAllowsBoldFonts()) {
			userNameField.setFont(userNameField.getFont().deriveFont(Font.BOLD));
		}
		add(userNameField, c);

		c.gridy++;
		passwordField = new FormPasswordField();
		passwordField.setFont(userNameField.getFont());
		// The helper does not edit a value: it toggles the new/confirm password rows and then
		// calls helperComplete(null).
		passwordHelper = new EditorHelper(passwordField) {
			protected void showHelper(Object value) {
				showNewPasswordComponents(!newPasswordField.isVisible());
				helperComplete(null);
			}
		};
		add(passwordHelper, c);

		c.gridy++;
		otpField = new FormTextField();
		if (Utils.getAllowsBoldFonts()) {
			otpField.setFont(userNameField.getFont().deriveFont(Font.BOLD));
		}
		otpField.setVisible(canShowOTPFields);
		add(otpField, c);
		
		c.gridy++;
		newPasswordField = new FormPasswordField();
		newPasswordField.setVisible(false);
		newPasswordField.setFont(userNameField.getFont());
		add(newPasswordField, c);

		c.gridy++;
		confirmPasswordField = new FormPasswordField();
		confirmPasswordField.setVisible(false);
		confirmPasswordField.setFont(userNameField.getFont());
		add(confirmPasswordField, c);

		c.gridy++;
		licenseField = new JTextField();
		// A popup with a single paste item is opened by the platform's popup trigger on the
		// license field.
		licenseField.addMouseListener(new LicenceFieldMouseHandler(createPopupMenu()));
		licenseField.setVisible(Config.isDemo()
				&& DemoContext.INSTANCE.isExpired());
		licenseField.setFont(userNameField.getFont());
		add(licenseField, c);

		c.gridy++;
		// The combo box exists only for preconfigured handlers; otherwise configurations stays
		// null, which shakeDefaults and enableComponents check.
		if (loginHandler.isPreConfigured()) {
			configurations = new JComboBox();
			DefaultComboBoxModel m = new DefaultComboBoxModel(
					loginHandler.getLoginConfigurations());

			// The user-defined entry is added unless the JNLP property is exactly "false",
			// ignoring case; a missing property still adds it.
			if (!"false".equalsIgnoreCase(SystemPropertyReader
					.getJNLPProperty("userDefinedEnvironment"))) {
				m.addElement(bundle.getString("UserDefined"));
			}
			configurations.setModel(m);
			configurations.setFont(userNameField.getFont());
			configurations.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Choosing the user-defined string, or any item that is not a
					// StartupParamsContainer, passes null as the environment.
					Object s = m.getSelectedItem();
					if (s instanceof LoginHandler.StartupParamsContainer) {
						loginHandler
								.setEnvironment((LoginHandler.StartupParamsContainer) s);
					} else {
						loginHandler.setEnvironment(null);
					}
				}
			});
			add(configurations, c);
			// The environment label goes in column 0 of the same row as the combo box.
			c.gridx--;
			add(new JLabel(bundle.getString("Environment"), SwingConstants.RIGHT), c);
		}

		// The demo user name set here is not overwritten, because loadPreferences skips the saved
		// user name in demo mode.
		if (DemoContext.INSTANCE.isDemo()) {
			userNameField.setText("DEMO");
			passwordField.setText("DEMO");
		}
		
		// create 'push-down' space
		c.gridx = 0;
		c.weighty = 1;
		c.weightx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		add(new JComponent() {
		}, c);

		c.gridx = 1;
		c.weightx = 0;
		add(new JComponent() {
		}, c);

		// Listeners are added after the demo prefill but before loadPreferences. A saved user name
		// therefore triggers insertUpdate and a handler refresh, while the demo text does not.
		userNameField.getDocument().addDocumentListener(this);
		passwordField.getDocument().addDocumentListener(this);
		newPasswordField.getDocument().addDocumentListener(this);
		confirmPasswordField.getDocument().addDocumentListener(this);
		otpField.getDocument().addDocumentListener(this);
		licenseField.getDocument().addDocumentListener(this);

		loadPreferences();
	}
	
	private JPopupMenu createPopupMenu() {
		// A JMenuItem's action command defaults to its text, so the "paste" check below matches
		// this item.
		JMenuItem miPaste = new JMenuItem("paste");
		JPopupMenu popup = new JPopupMenu();
		popup.add(miPaste);
		miPaste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				if (cmd.equals("paste")) {
					licenseField.paste();
				}

			}
		});
		return popup;
	}

	/**
	 * The popup is checked on both press and release because platforms differ on which event is
	 * the popup trigger.
	 */
	private class LicenceFieldMouseHandler extends MouseAdapter {
		
		private JPopupMenu popupMenu;
		
		public LicenceFieldMouseHandler(JPopupMenu popup) {
			this.popupMenu = popup;
		}

		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * The user node overrides the system node for the user name. A stored environment name selects
	 * a matching entry; a missing or empty one selects the first entry, which fires the combo's
	 * listener.
	 */
	void loadPreferences() {
		String userName = userLoginNode.get(USER_NAME_SETTING, null);
		if (userName == null) {
			userName = systemLoginNode.get(USER_NAME_SETTING, null);
		}
		
		if (userName != null && !DemoContext.INSTANCE.isDemo()) {
			userNameField.setText(userName);
		}
		
		if (loginHandler.isPreConfigured()) {
			String s = systemLoginNode.get(ENVIRONMENT_SETTING, null);
			if (s != null && s.length() > 0) {
				setSelectedComboItemFromString(configurations, s);
			} else {
				configurations.setSelectedIndex(0);
			}
		}
	}

	private void setSelectedComboItemFromString(final JComboBox combo,
			final String text) {
		Runnable r = new Runnable() {
			public void run() {
				// Scans from the last entry down, so among case-insensitive duplicates the last
				// one wins; if nothing matches, the selection is cleared to -1.
				for (int i = combo.getModel().getSize(); --i >= 0;) {
					Object o = combo.getModel().getElementAt(i);
					if (text.equalsIgnoreCase(o.toString())) {
						combo.setSelectedIndex(i);
						return;
					}
				}
				combo.setSelectedIndex(-1);
			}
		};
		postpone(r);
	}

	/**
	 * The selection is deferred until events already queued on the event thread have been
	 * processed.
	 */
	private void postpone(Runnable r) {
		EventQueue.invokeLater(r);
	}

	public boolean isComplete() {
		String userName = userNameField.getText();
		String otp = otpField.getText();
		// Run before the early returns, so the new-password fields get their colors and tooltips
		// on every call.
		boolean passwordsOK = checkNewPasswordFieldsValid();
		
		// A blank user name is marked in the unacceptable color. A blank OTP, when OTP is enabled,
		// fails without any color change.
		if (userName != null && userName.trim().equals("")) {
			userNameField.setBackground(LoginHandler.UNACCEPTABLE_COLOR);
			return false;
		}
		
		if (canShowOTPFields && otp != null && otp.trim().equals("")) {
			return false;
		}
	
		// The password field's background is used as the normal color to undo earlier marking.
		userNameField.setBackground(passwordField.getBackground());
		if (canShowOTPFields) {
			otpField.setBackground(passwordField.getBackground());	
		}
		return passwordsOK;
	}

	/**
	 * Only the user name, password, password helper, environment and OTP controls are toggled.
	 */
	public void enableComponents(boolean cond) {
		userNameField.setEditable(cond);
		passwordField.setEditable(cond);
		passwordHelper.setEnabled(cond);
		if (configurations != null) {
			configurations.setEnabled(cond);
		}
		if (canShowOTPFields) {
			otpField.setEditable(cond);
		}
	}

	public Component getInitialFocusComponent() {
		String name = userNameField.getText();
		// Focus starts on the password field when a user name is already filled in, for example
		// from preferences.
		return (name != null && !name.trim().equals("")) ? passwordField : userNameField;
	}

	public void commitSettings() {
		String systemUserName = systemLoginNode.get(USER_NAME_SETTING, null);
		String userName = getUserName();
		// The user name is stored per user only when it differs from the system default or no
		// default exists; if it matches, any earlier user-node value is left as it was.
		if ((systemUserName == null) || !userName.equals(systemUserName)) {
			userLoginNode.put(USER_NAME_SETTING, userName);
		} 

		userLoginNode.putBoolean("reportsRequired", getReportsRequired());
		if (loginHandler.isPreConfigured()) {
			if (configurations.getSelectedItem() != null) {
				// Saved via toString, which loadPreferences matches case-insensitively against the
				// entries.
				systemLoginNode.put(ENVIRONMENT_SETTING, configurations.getSelectedItem().toString());
			}
		}
	}

	// DocumentListener methods
	public void insertUpdate(DocumentEvent evt) {
		setPasswordHideState();
		validateDemoLicense();
		loginHandler.setInfoMessage();
		loginHandler.updateLoginActionState();

	}

	/**
	 * Only non-blank license text is checked. The boolean from validateLicense sets the license
	 * row's visibility, so the row hides once that call returns false.
	 */
	private void validateDemoLicense() {
		if (DemoContext.INSTANCE.isDemo()) {
			String license = licenseField.getText();
			if (license != null && license.trim().length() > 0) {
				boolean expired = DemoContext.INSTANCE
						.validateLicense(license.trim());
				licenseField.setVisible(expired);
				licenseLabel.setVisible(expired);
			}
		}
	}

	/**
	 * Unlike insertUpdate, this does not call setInfoMessage.
	 */
	public void removeUpdate(DocumentEvent evt) {
		validateDemoLicense();
		loginHandler.updateLoginActionState();
		setPasswordHideState();
	}

	public void changedUpdate(DocumentEvent evt) {
	}

	/**
	 * The helper stays enabled while the change fields are hidden, or are shown but both empty.
	 * Typing in either one disables it, so the rows cannot be hidden with text in them.
	 */
	protected void setPasswordHideState() {
		if (!newPasswordField.isVisible()) {
			canHidePasswordChangeFields = true;
		} else {
			canHidePasswordChangeFields = (newPasswordField.getPassword().length == 0 && confirmPasswordField
					.getPassword().length == 0);
		}
		passwordHelper.setHelperEnabled(canHidePasswordChangeFields);
	}

	protected boolean isDemoPassword() {
		boolean isDemoPassword = false;
		String password = getPassword();
		// Compares the trimmed password with the demo context's password.
		if ((DemoContext.INSTANCE.getDemoPassword()).equals(password)) {
			isDemoPassword = true;
		}
		return isDemoPassword;
	}

	/**
	 * The visibility of all four components changes only when it differs, so the dialog is resized
	 * only on a real change.
	 */
	protected void showNewPasswordComponents(boolean cond) {
		if (cond != newPasswordField.isVisible()) {
			newPasswordField.setVisible(cond);
			newPasswordLabel.setVisible(cond);
			confirmPasswordField.setVisible(cond);
			confirmPasswordLabel.setVisible(cond);
			loginHandler.resizeDialog();
		}
	}

	/**
	 * Always true while the change fields are hidden. Otherwise both checks run and both fields
	 * are marked, so one call can flag policy and mismatch errors together.
	 */
	protected boolean checkNewPasswordFieldsValid() {
		boolean result = true;
		if (newPasswordField.isVisible()) {
			String newPwd = new String(newPasswordField.getPassword());
			String confirmPwd = new String(confirmPasswordField.getPassword());
			if (!isValidPassword(newPwd)) {
				newPasswordField.setBackground(LoginHandler.UNACCEPTABLE_COLOR);
				newPasswordField
						.setToolTipText("password must be at least 6 characters and contain at least one digit");
				result = false;
			} else {
				newPasswordField.setBackground(passwordField.getBackground());
				newPasswordField.setToolTipText(null);
			}
			if (!newPwd.equals(confirmPwd)) {
				confirmPasswordField
						.setBackground(LoginHandler.UNACCEPTABLE_COLOR);
				confirmPasswordField
						.setToolTipText("password must be correctly re-entered");
				result = false;
			} else {
				confirmPasswordField.setBackground(passwordField
						.getBackground());
				confirmPasswordField.setToolTipText(null);
			}
		}
		return result;
	}

	/**
	 * With the defaults (6, letters and digits required), "abc12" fails on length, "abcdef" fails
	 * for lack of a digit, and "abc123" passes; surrounding spaces are trimmed before the checks.
	 */
	protected boolean isValidPassword(String password) {
		password = password.trim();
		int length = password.length();
		if (length >= minPwdLength && (!pwdRequiresAlpha || Utils.containsAlpha(password)) 
				&& (!pwdRequiresNumeric || Utils.containsNumeric(password))) {
			return true;
		} else {
			return false;
		}
	}

	public String getHelpId() {
		return "Login.MainPanel";
	}

}
