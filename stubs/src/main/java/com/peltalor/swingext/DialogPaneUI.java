/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): the look of a DialogPane: builds its buttons (standard ones with icons, actions, components), asks the pane before an approving button closes it, and moves the mouse over a chosen button and back. */
package com.peltalor.swingext;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import org.apache.log4j.Logger;

public class DialogPaneUI extends BasicOptionPaneUI {

    private static final Logger logger = Logger.getLogger(DialogPaneUI.class);

    private final List<JComponent> buttonComponents = new ArrayList<JComponent>();

    /** The option each button stands for, in the order of buttonComponents. */
    private final List<Object> buttonOptions = new ArrayList<Object>();

    /** Where the mouse was before it was moved over a button; null if it was not moved. */
    private Point savedMouseLocation;

    /** @return the button components shown by the pane, in order */
    public JComponent[] getButtonComponents() {
        return buttonComponents.toArray(new JComponent[buttonComponents.size()]);
    }

    /** The standard buttons for the option type when the pane has no options of its own. */
    protected Object[] getButtons() {
        if (optionPane == null) {
            return null;
        }
        Object[] options = optionPane.getOptions();
        if (options != null) {
            return options;
        }
        switch (optionPane.getOptionType()) {
        case JOptionPane.YES_NO_OPTION:
            return new Object[] {DialogPane.YES_BUTTON, DialogPane.NO_BUTTON};
        case JOptionPane.YES_NO_CANCEL_OPTION:
            return new Object[] {DialogPane.YES_BUTTON, DialogPane.NO_BUTTON, DialogPane.CANCEL_BUTTON};
        case JOptionPane.OK_CANCEL_OPTION:
            return new Object[] {DialogPane.OK_BUTTON, DialogPane.CANCEL_BUTTON};
        default:
            return new Object[] {DialogPane.OK_BUTTON};
        }
    }

    protected int getInitialValueIndex() {
        if (optionPane == null) {
            return -1;
        }
        Object[] buttons = getButtons();
        Object initial = optionPane.getInitialValue();
        if (buttons != null && initial != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] == initial) {
                    return i;
                }
            }
        }
        return 0;
    }

    protected void addButtonComponents(Container container, Object[] buttons, int initialIndex) {
        buttonComponents.clear();
        buttonOptions.clear();
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            final Object option = buttons[i];
            JComponent comp;
            if (option instanceof JComponent) {
                comp = (JComponent) option;
            } else if (option instanceof Action) {
                // an action button does its work and leaves the dialog open
                comp = new JButton((Action) option);
            } else {
                JButton button;
                if (option instanceof DialogPane.DialogButton) {
                    DialogPane.DialogButton db = (DialogPane.DialogButton) option;
                    button = new JButton(db.getText(), db.getIcon());
                    if (db.getMnemonic() != 0) {
                        button.setMnemonic(db.getMnemonic());
                    }
                } else if (option instanceof Icon) {
                    button = new JButton((Icon) option);
                } else {
                    button = new JButton(String.valueOf(option));
                }
                button.setName("DialogPane.button");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        optionChosen(option);
                    }
                });
                comp = button;
            }
            container.add(comp);
            buttonComponents.add(comp);
            buttonOptions.add(option);
            if (i == initialIndex) {
                initialFocusComponent = comp;
                if (comp instanceof JButton) {
                    final JButton defaultButton = (JButton) comp;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (defaultButton.getRootPane() != null) {
                                defaultButton.getRootPane().setDefaultButton(defaultButton);
                            }
                        }
                    });
                }
            }
        }
    }

    /** Sets the pane's value for the chosen option, after the pane approved it for approving buttons. */
    protected void optionChosen(Object option) {
        if (optionPane == null) {
            return;
        }
        boolean approving = !(option instanceof DialogPane.DialogButton) || ((DialogPane.DialogButton) option).isApproving();
        if (approving && optionPane instanceof DialogPane && ((DialogPane) optionPane).actionApproved() != 0) {
            return;
        }
        if (optionPane.getOptions() == null && option instanceof DialogPane.DialogButton) {
            optionPane.setValue(Integer.valueOf(((DialogPane.DialogButton) option).getOptionValue()));
        } else {
            optionPane.setValue(option);
        }
    }

    /** Moves the mouse over the button standing for the option, or to the centre of the pane for CENTER_MOUSE. */
    void moveMouseTo(Object target) {
        Component where = null;
        if (target == DialogPane.CENTER_MOUSE) {
            where = optionPane;
        } else {
            int index = buttonOptions.indexOf(target);
            if (index >= 0) {
                where = buttonComponents.get(index);
            }
        }
        if (where == null || !where.isShowing()) {
            return;
        }
        try {
            PointerInfo pointer = MouseInfo.getPointerInfo();
            Point p = where.getLocationOnScreen();
            Robot robot = new Robot();
            savedMouseLocation = pointer == null ? null : pointer.getLocation();
            robot.mouseMove(p.x + where.getWidth() / 2, p.y + where.getHeight() / 2);
        } catch (AWTException e) {
            logger.debug("Cannot move the mouse", e);
        } catch (RuntimeException e) {
            logger.debug("Cannot move the mouse", e);
        }
    }

    /** Moves the mouse back to where it was before the pane moved it. */
    public void restoreMouseLocation() {
        if (savedMouseLocation == null) {
            return;
        }
        try {
            new Robot().mouseMove(savedMouseLocation.x, savedMouseLocation.y);
        } catch (AWTException e) {
            logger.debug("Cannot move the mouse", e);
        } catch (RuntimeException e) {
            logger.debug("Cannot move the mouse", e);
        }
        savedMouseLocation = null;
    }

    /** @return the button made for the option, or null */
    public AbstractButton getButtonFor(Object option) {
        int index = buttonOptions.indexOf(option);
        if (index >= 0 && buttonComponents.get(index) instanceof AbstractButton) {
            return (AbstractButton) buttonComponents.get(index);
        }
        return null;
    }
}
