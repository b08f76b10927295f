/* Stand-in for the maker's com.peltalor.util library (absent from this source): connects components and buttons to help topics. */
package com.peltalor.util.help;

import java.awt.Component;

import javax.swing.AbstractButton;

public interface HelpManager {

    /** F1 on the component asks for the topic. */
    void enableHelpForComponent(Component component, String helpId);

    void disableHelpForComponent(Component component);

    /** Pressing the button asks for the topic; returns whether help can be shown. */
    boolean enableHelpForButton(AbstractButton button, String helpId);
}
