/*
 * Shows a dialog with one toggle button per inactive type, grouped so only one stays selected, and
 * forwards each click to the caller's listener with the button label as action command. setType
 * selects a button by that label and records the matching type.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.InactiveType;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class TypePopup extends JDialog {
	private InactiveType type;
	private List<InactiveType> types;
	private ActionListener actionListener;
	private Map buttonMap;
	
	/**
	 * Fields are assigned before buildGui, which reads them; a null list leaves buttonMap null, so
	 * setType does nothing.
	 */
	public TypePopup(JFrame frame, List<InactiveType> types, ActionListener actionListener, String initialSelection){
		super(frame);
        this.types = types;
        this.actionListener = actionListener;
        buildGui(initialSelection);
	}
	
	public void setType(String type){
		if (buttonMap ==	null)
			return;
		JToggleButton tb = (JToggleButton) buttonMap.get(type);
		if (tb != null)
			tb.setSelected(true);
		for (InactiveType s : types){
			if (type.equals(s.toString())){
				this.type = s;
				return;
			}
		}
	}
	
	/**
	 * Only stores the list; the buttons change only when buildGui runs again.
	 */
	public void setTypes(List<InactiveType> types){
		this.types = types;
	}
	
    protected void buildGui(String initialSelection) {
         
         if (types == null)
        	 return;

        // Even counts use 2 columns and odd counts use 3, so 3 types fill one row of 3 and 4 types
        // fill two rows of 2.
        int columns = types.size() % 2 == 0 ? 2 : 3;
        JPanel buttonPanel = new JPanel(new GridLayout(0,columns));
        ButtonGroup buttonGroup = new ButtonGroup();

        if (buttonMap != null) {
        	buttonMap.clear();
        }
        buttonMap = new HashMap();

        for (int i=0; i<types.size(); ++i) {
            InactiveType type = types.get(i);
            // Any type other than LOCAL_INACTIVE gets the remote label.
            String typeString = type.equals(InactiveType.LOCAL_INACTIVE) ? "Local Inactive" : "Remote Inactive";
            JToggleButton tmpButton = new JToggleButton(typeString);
            buttonGroup.add(tmpButton);
            // Types with the same label share one key, so the later button replaces the earlier
            // one.
            buttonMap.put(typeString, tmpButton);

            if( typeString.equals( initialSelection) ) {
                tmpButton.setSelected(true);
            }

            tmpButton.setActionCommand( typeString );
            tmpButton.addActionListener(actionListener);
            tmpButton.setFocusable(false);
            buttonPanel.add(tmpButton);
        }

        add(buttonPanel, BorderLayout.CENTER);
    }

    protected void init() {
    }
}
