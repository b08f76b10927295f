/*
 * Shows trader accounts in an editable combo box with strict completion, and selects the account
 * whose full display name equals the typed text. A replacement text document runs that lookup
 * after every insertion while autoCommit is true. A configurable label stands for no account. The
 * field starts with the model's selected item, or with its first entry when nothing is selected.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.TraderAccount;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.util.DisplayableObjectComboBoxModel;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class AccountComboBox extends FormComboBox {

    private static Logger logger = Logger.getLogger(AccountComboBox.class);
	public static final int DEFAULT_FIELD_WIDTH = 12;
	private String nameOfNullSelection;
	private boolean autoCommit = true;

	public AccountComboBox(ComboBoxModel comboBoxModel)
	{	
		this(comboBoxModel, DEFAULT_FIELD_WIDTH, 0, null);
	}

	public AccountComboBox(ComboBoxModel comboBoxModel, String nameOfNullSelection)
	{	
		this(comboBoxModel, DEFAULT_FIELD_WIDTH, 0, nameOfNullSelection);
	}
	
	public AccountComboBox(ComboBoxModel comboBoxModel, int widthInCharacters, int style, String nameOfNullSelection)
	{
		// A style of 0 uses the model directly; any other style wraps it in a
		// DisplayableObjectComboBoxModel with that style.
		super(style == 0? comboBoxModel : new DisplayableObjectComboBoxModel(comboBoxModel, style), widthInCharacters);
		setAllowsVariablePopupWidth(true);
		setPopupRenderer(getRenderer());
		setEditable(true);
		setCompletionEnabled(true);
		setStrictCompletionEnabled(true);
		this.nameOfNullSelection = nameOfNullSelection;
		final JTextField textField = (JTextField)getEditor().getEditorComponent();
		
		// Insert auto completion handling.
		textField.setDocument(new PlainDocument(){
            public void insertString(int offs, String strIn, AttributeSet as) throws BadLocationException {
                super.insertString(offs, strIn, as);
                // Reads the whole field text after the insertion, not just the inserted piece, so
                // typing the last character of a name completes the match.
                String str = textField.getText();
                if (isAutoCommit() && str != null && str.length() > 0) {
                    TraderAccount value = getAccount(str);
                    // Keeps the current selection when the text matches no account or matches the
                    // account already selected, so partial text does not clear it.
                    if (value != getSelectedItem() && value != null)
                        setSelectedItem(value);
                }
            }
        });
		
		// With no selected item the first element is shown; an empty model leaves the field blank.
		Object value = comboBoxModel.getSelectedItem();
		if (value == null && comboBoxModel.getSize() > 0)
			value = comboBoxModel.getElementAt(0);
		
 		textField.setText(value != null? value.toString() : "");
	}
	
	/**
	 * @see javax.swing.JComponent#getMaximumSize()
	 */
	public Dimension getMaximumSize() {
	    return getPreferredSize();
	}	
	
	/**
	 * Finds the account in the model whose full display name matches the given name.
	 */
	public TraderAccount getAccount(String acctName) {
		
		// acctName must be non-null. When nameOfNullSelection is null this test never succeeds, so
		// no typed label maps to no account.
		if (acctName.equals(nameOfNullSelection)) {
			return null;
		}
		
        for (int ix=0; ix<getModel().getSize(); ix++) {
            Object obj = getModel().getElementAt(ix);
            if (obj instanceof TraderAccount) {
                TraderAccount account = (TraderAccount) obj;
                // Needs an exact, case-sensitive match. The first matching account in model order
                // wins, and entries that are not accounts are skipped.
                if (acctName.equals(account.getFullDisplayName()))
                    return account;
            }
        }

        return null;
    }
	
	public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }	
}
