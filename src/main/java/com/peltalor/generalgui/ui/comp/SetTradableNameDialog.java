package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.util.ConfigurableDisplayableObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  A dialog box for editing the full names and short display names of instruments.
 * 
 * <p>
 * 
 */
public class SetTradableNameDialog extends PatsDialog implements ActionListener, DocumentListener
{

    /** The resource bundle for localised strings */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); //$NON-NLS-1$

    public static final String TRADABLE_EDITOR_TITLE_RESOURCE_NAME = "TradableNameEditorTitle"; //$NON-NLS-1$
    public static final String TRADABLE_SHORTNAME_RESOURCE_NAME = "TradableNameEditorShortName"; //$NON-NLS-1$
    public static final String TRADABLE_FULLNAME_RESOURCE_NAME = "TradableNameEditorFullName"; //$NON-NLS-1$

    public static final String TRADABLE_EDITOR_OK_RESOURCE_NAME = "OK"; //$NON-NLS-1$
    public static final String TRADABLE_EDITOR_CANCEL_RESOURCE_NAME = "Cancel"; //$NON-NLS-1$
    public static final String TRADABLE_EDITOR_RESET_RESOURCE_NAME = "ResetText"; //$NON-NLS-1$

    /**
     *  Keep a reference to the ConfigurableDisplayableObject instance.
     */
    ConfigurableDisplayableObject displayable;

    /**
     *  Keep references to the two fields to manage them.
     */
    JTextField fullName;
    JTextField shortName;

    /**
     *  Use the resource bundle for the internationalised button Strings.
     */
    JButton okButton = new JButton(bundle.getString(TRADABLE_EDITOR_OK_RESOURCE_NAME));
    JButton cancelButton = new JButton(bundle.getString(TRADABLE_EDITOR_CANCEL_RESOURCE_NAME));
    JButton resetButton = new JButton(bundle.getString(TRADABLE_EDITOR_RESET_RESOURCE_NAME));

    /**
     *  The constructor just builds the GUI and packs it.
     */
    public SetTradableNameDialog(ConfigurableDisplayableObject t)
    {
        displayable = t;
        buildGUI();
        pack();
    }

    /**
     *  Build the GUI components and set the Dialog up.
     */
    private void buildGUI()
    {
        setTitle(bundle.getString(TRADABLE_EDITOR_TITLE_RESOURCE_NAME));
        setIconImage(Branding.getFrameIcon().getImage());

        fullName = new JTextField(displayable.getFullDisplayName());
        shortName = new JTextField(displayable.getShortDisplayName());

        fullName.getDocument().addDocumentListener(this);
        shortName.getDocument().addDocumentListener(this);

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        JPanel editPanel = new JPanel(new LabelEditLayout());

        pane.add(editPanel, BorderLayout.CENTER);
        editPanel.add(fullName, bundle.getString(TRADABLE_FULLNAME_RESOURCE_NAME));
        editPanel.add(shortName, bundle.getString(TRADABLE_SHORTNAME_RESOURCE_NAME));

        JPanel buttonsPanel = new JPanel(new FlowLayout());
        buttonsPanel.add(resetButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(okButton);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        resetButton.addActionListener(this);

        pane.add(buttonsPanel, BorderLayout.SOUTH);
    }

    /**
     *  Do the appropriate action depending on which button was pressed and close the window.
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        if (actionEvent.getSource() == okButton)
        {
            if (!displayable.getFullDisplayName().equals(fullName.getText()))
                displayable.setFullDisplayName(fullName.getText());
            if (!displayable.getShortDisplayName().equals(shortName.getText()))
                displayable.setShortDisplayName(shortName.getText());
            setVisible(false);
        }
        else if (actionEvent.getSource() == cancelButton)
        {
            setVisible(false);
        }
        else if (actionEvent.getSource() == resetButton)
        {
            displayable.setShortDisplayName(null);
            displayable.setFullDisplayName(null);
            setVisible(false);
        }
        else
        {
            validateTexts();
        }
    }

    /**
     *  The OK button is enabled only if both texts are non-null and not blank.
     */
    private void validateTexts()
    {
        String fName = fullName.getText();
        String sName = shortName.getText();

        if (fName != null && fName.trim().length() > 0 && sName != null && sName.trim().length() > 0)
        {
            okButton.setEnabled(true);
        }
        else
        {
            okButton.setEnabled(false);
        }
    }

    public void insertUpdate(DocumentEvent documentEvent)
    {
        validateTexts();
    }

    public void removeUpdate(DocumentEvent documentEvent)
    {
        validateTexts();
    }

    public void changedUpdate(DocumentEvent documentEvent)
    {
        validateTexts();
    }

}
