/* Stand-in for the maker's com.peltalor.util library (absent from this source): Oracle Help is a host program that is not here, so this manager opens nothing: it binds F1 and help buttons and logs what is asked for. */
package com.peltalor.util.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class OracleHelpManager implements HelpManager {

    private static final Logger logger = Logger.getLogger(OracleHelpManager.class);

    private static final String HELP_ACTION = "com.peltalor.util.help.showHelp";

    private final URL helpSet;

    /** Button to the listener that asks for its topic. */
    private final Map<AbstractButton, ActionListener> buttons = new WeakHashMap<AbstractButton, ActionListener>();

    public OracleHelpManager(URL helpSet, Icon icon) {
        this.helpSet = helpSet;
        logger.info("Help set " + (helpSet == null ? "not found" : helpSet) + "; no help viewer in this installation");
    }

    /** The help set as a class path resource or, failing that, a file. */
    public OracleHelpManager(String helpSetFile, Icon icon) {
        this(locate(helpSetFile), icon);
    }

    private static URL locate(String helpSetFile) {
        if (helpSetFile == null) {
            return null;
        }
        String resource = helpSetFile.startsWith("/") ? helpSetFile.substring(1) : helpSetFile;
        ClassLoader loader = OracleHelpManager.class.getClassLoader();
        URL url = loader == null ? null : loader.getResource(resource);
        if (url == null) {
            File f = new File(helpSetFile);
            if (f.isFile()) {
                try {
                    url = f.toURI().toURL();
                } catch (MalformedURLException e) {
                    url = null;
                }
            }
        }
        return url;
    }

    /** Whether a help set was found. */
    private boolean isHelpAvailable() {
        return helpSet != null;
    }

    public void enableHelpForComponent(Component component, final String helpId) {
        if (component == null) {
            return;
        }
        if (component instanceof JComponent) {
            JComponent c = (JComponent) component;
            c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), HELP_ACTION);
            c.getActionMap().put(HELP_ACTION, new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    showHelp(helpId);
                }
            });
        }
    }

    public void disableHelpForComponent(Component component) {
        if (component == null) {
            return;
        }
        if (component instanceof JComponent) {
            JComponent c = (JComponent) component;
            c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            c.getActionMap().remove(HELP_ACTION);
        }
    }

    public boolean enableHelpForButton(AbstractButton button, final String helpId) {
        if (button == null) {
            return false;
        }
        synchronized (buttons) {
            ActionListener old = buttons.remove(button);
            if (old != null) {
                button.removeActionListener(old);
            }
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showHelp(helpId);
                }
            };
            button.addActionListener(listener);
            buttons.put(button, listener);
        }
        return isHelpAvailable();
    }

    /** Opens nothing (there is no viewer); logs the topic asked for. */
    public void showHelp(String helpId) {
        logger.info("Help asked for topic " + helpId + (helpSet == null ? " (no help set)" : " in " + helpSet));
    }
}
