/*
 * Shows a read-only version panel with four label/value rows: product version, build number, build
 * JVM and the JVM now running. The labels come from a UI resource bundle and the values from a
 * system resource bundle and the runtime. The constructor stores the login handler and three
 * preference nodes from Config, then builds the rows. The panel also supplies a fixed help id.
 */
package com.peltalor.login;

import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.config.Config;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;

class AboutPanel extends JPanel implements ActionListener, HelpProvider {
    /**
     * Must stay above the constants that read from it, because static initializers run in textual
     * order. A missing key throws MissingResourceException during class initialization.
     */
    private static ResourceBundle systemBundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.system");

    public static final String VERSION_STRING = systemBundle
            .getString("com.peltalor.generalgui.system.version");

    public static final String BUILD_STRING = systemBundle
            .getString("com.peltalor.generalgui.system.buildnumber");

    public static final String BUILD_JVM_STRING = systemBundle
            .getString("com.peltalor.generalgui.system.buildJVM");

    public static final String RUNTIME_JVM_STRING = System
            .getProperty("java.version");

    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Only affects labels built after the call, since initGUI copies the strings into JLabels
     * once.
     */
    public static void reloadBundle() {
        bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    }  

    protected Preferences userSettingsNode;

    protected Preferences systemSettingsNode;

    protected Preferences userLoginNode;

    protected LoginHandler loginHandler;

    AboutPanel(LoginHandler loginHandler) {
        super();

        this.loginHandler = loginHandler;

        userSettingsNode = Config.getUserNode();
        systemSettingsNode = Config.getSystemNode();
        userLoginNode = Config.getLoginNode();

        // Runs last, after the handler and preference nodes are set.
        initGUI();
    }

    protected void initGUI() {
        JPanel version = new JPanel();
        // Each add pairs the value label with a localized caption passed as the constraint, which
        // LabelEditLayout uses as the row's label text.
        version.setLayout(new LabelEditLayout());

        String label = bundle.getString("Version");
        version.add(new JLabel(VERSION_STRING), label);

        label = bundle.getString("Build");
        version.add(new JLabel(BUILD_STRING), label);

        label = bundle.getString("BuildJVM");
        version.add(new JLabel(BUILD_JVM_STRING), label);

        label = bundle.getString("RuntimeJVM");
        version.add(new JLabel(RUNTIME_JVM_STRING), label);

        add(version, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e) {
    }

    public String getHelpId() {
        return "Login.AboutPanel";
    }
}
