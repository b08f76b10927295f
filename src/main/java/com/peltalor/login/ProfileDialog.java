/*
 * Builds a toolkit-modal, non-resizable dialog that places a caller-supplied component above an
 * OK/Cancel button panel and shows it straight from the constructor. Because the dialog is modal,
 * the final setVisible(true) blocks, so constructing a ProfileDialog returns only after the user
 * closes it.
 */
package com.peltalor.login;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

class ProfileDialog extends PatsDialog {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Icon OK_ICON = ImageManager.getLocalizedOKIcon();
    private static final Icon CANCEL_ICON = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");

    ProfileDialog(Component profilesLoginPanel, String title) {
        // A null owner with toolkit modality blocks input to every other window of the
        // application's toolkit while open.
        super(null, Dialog.ModalityType.TOOLKIT_MODAL);
        setTitle(title);
        setModal(true);
        setLocationRelativeTo(null);
        setResizable(false);
        setIconImage(Branding.getFrameIcon().getImage());
        buildGUI(profilesLoginPanel);
    }

    private void buildGUI(Component profilesLoginPanel) {
        setLayout(new BorderLayout());
        JPanel dialogPanel = new JPanel(new BorderLayout());
        add(dialogPanel, BorderLayout.CENTER);
        dialogPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        dialogPanel.add(profilesLoginPanel, BorderLayout.CENTER);
        dialogPanel.add(getButtonPanel(OK_ICON, CANCEL_ICON), BorderLayout.SOUTH);
        // Packing before showing sizes the dialog to the panel's preferred size plus the 15-pixel
        // margins on each side.
        pack();
        setVisible(true);
    }
}
