/*
 * Shows a dialog of toggle buttons, one per label/value pair, and reports clicks to a listener
 * supplied by the caller. Each button's text and action command are the pair's first element; a
 * button starts selected when its pair's second element equals the initial selection string. The
 * buttons share a ButtonGroup, so at most one stays selected. buttonMap maps each label to its
 * button so setPair can select one later, and setPairList clears the content and rebuilds it for a
 * new list.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.util.types.Pair;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class PairPopup extends JDialog
{
    private Pair<String, String> selectedPair;
    private List<Pair<String, String>> pairs;
    private ActionListener actionListener;
    /**
     * Keyed by label; if two pairs share a label, the later button replaces the earlier one in the
     * map.
     */
    private Map buttonMap;
    
    /**
     * @param  wnd		Owner window
     * @param  pairs		Pairs of button label and value
     * @param  initialSelection	Value of the pair selected initially
     */
    public PairPopup(Window wnd,
	List<Pair<String, String>> pairs,
	ActionListener actionListener, String initialSelection)
    {
        super(wnd); 
	this.pairs = pairs;
	this.actionListener = actionListener;
	buildGui(initialSelection);
    }

    public boolean isQueryOnExitAllowed()
    {
        return false;
    }

    /**
     * The pair must be non-null. The button is selected by label, but selectedPair is updated only
     * when the current list contains that label.
     */
    public void setPair(Pair pair)
    {
        if(buttonMap == null)
	    return;

        JToggleButton tb = (JToggleButton)buttonMap.get(pair.getFirst());
        if (tb != null)
            tb.setSelected(true);

    	for (Pair p: pairs)
    	{
        	if (p.getFirst().equals(pair.getFirst()))
    		{
                this.selectedPair = pair;
                return;
    		}
    	}
	}
    
    /**
     * Use this method to reset the component's pair list.
     * This component can be reused for different pair lists.
     */
    public void setPairList(List<Pair<String, String>> pairs, String initialSelection)
    {
	// A null list is ignored, and the previous buttons stay.
	if (pairs == null)
	    return;

	if (this.pairs != null)
	    getContentPane().removeAll();

	this.pairs = pairs;
    	// Only the first pair whose value matches is taken; if none matches, the previous
    	// selectedPair is kept.
    	for (Pair p: pairs)
    	{
        	if (((String)p.getSecond()).equals(initialSelection))
    		{
                this.selectedPair = p;
                break;
    		}
    	}

	buildGui(initialSelection);
    }

    protected void buildGui(String initialSelection)
    {
	if(pairs == null)
		return;

        // An even count gives 2 columns and an odd count gives 3, so 5 pairs make rows of 3 and 2,
        // and an empty list gives an empty 2-column panel.
        int columns =  pairs.size()%2 == 0? 2:3;
	JPanel buttonPanel = new JPanel(new GridLayout(0, columns));
	ButtonGroup buttonGroup = new ButtonGroup();
	
	if(buttonMap != null)
	    buttonMap.clear();
	    
	buttonMap = new HashMap();
	
        String buttonString = null;

	for(int i = 0; i < pairs.size(); i++)
        {
	    Pair<String, String> pair = pairs.get(i);
	    buttonString = pair.getFirst();

	    JToggleButton tmpButton = new JToggleButton(buttonString);
	    buttonGroup.add(tmpButton);
	    buttonMap.put(buttonString, tmpButton);
	    
	    // When several pairs share the value, the ButtonGroup leaves the last of them selected.
	    if(pair.getSecond().equals(initialSelection))
		tmpButton.setSelected(true);
	    
	    tmpButton.setActionCommand(buttonString);
	    tmpButton.addActionListener(actionListener);
	    tmpButton.setFocusable(false);

	    buttonPanel.add(tmpButton);
        }

	this.add(buttonPanel, BorderLayout.CENTER);
    }
    
    protected void init() {}
}
