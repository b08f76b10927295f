/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): base of the application's dialogs: an OK/Cancel button panel that records whether the dialog was committed, Escape to cancel. */
package com.peltalor.swingext.desktop;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import com.peltalor.swingext.GuiUtils;

public class PatsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean committed;

    public PatsDialog() {
        super();
        installEscape();
    }

    public PatsDialog(Frame owner) {
        super(owner);
        installEscape();
    }

    public PatsDialog(Dialog owner) {
        super(owner);
        installEscape();
    }

    public PatsDialog(Frame owner, boolean modal) {
        super(owner, modal);
        installEscape();
    }

    public PatsDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        installEscape();
    }

    public PatsDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        installEscape();
    }

    public PatsDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        installEscape();
    }

    public PatsDialog(Window owner, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
        installEscape();
    }

    /** Hook for subclasses that set up their content in one place; the dialog itself does not call it. */
    protected void init() {
    }

    /** Escape cancels the dialog. */
    private void installEscape() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "PatsDialog.cancel");
        getRootPane().getActionMap().put("PatsDialog.cancel", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                finish(false);
            }
        });
    }

    /**
     * Makes a panel with OK and Cancel buttons: OK commits and closes the dialog, Cancel closes it.
     */
    public JPanel getButtonPanel(Icon okIcon, Icon cancelIcon) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(GuiUtils.getResourceBundle().getString("OK"), okIcon);
        JButton cancel = new JButton(GuiUtils.getResourceBundle().getString("Cancel"), cancelIcon);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isCommitAllowed()) {
                    finish(true);
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finish(false);
            }
        });
        panel.add(ok);
        panel.add(cancel);
        getRootPane().setDefaultButton(ok);
        return panel;
    }

    /** @return whether OK may close the dialog now (subclasses check their fields here) */
    protected boolean isCommitAllowed() {
        return true;
    }

    private void finish(boolean commit) {
        committed = commit;
        setVisible(false);
        dispose();
    }

    /** @return whether the dialog was closed with OK */
    public boolean wasCommitted() {
        return committed;
    }

    /** Shows the dialog; committed is cleared first. */
    public void setVisible(boolean visible) {
        if (visible) {
            committed = false;
        }
        super.setVisible(visible);
    }
}
