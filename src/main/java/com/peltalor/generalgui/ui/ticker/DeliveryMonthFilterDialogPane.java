package com.peltalor.generalgui.ui.ticker;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * DeliveryMonthFilterDialogPane - is a dialog pane for setting Delivery Month filters.
 * 
 */
public class DeliveryMonthFilterDialogPane extends DialogPane
{
	private List<DeliveryMonthFilterData> dmFilterDataList; 
	private Action applyAction;
	
	/**
	 * Constructor storing the delivery month filter data and apply action.
	 * Creates the dialog pane layout.
	 * 
	 * @param dmFilterDataList A list of delivery month filter data.
	 * @param applyAction The action for applying a filter to a commodity.
	 */
	public DeliveryMonthFilterDialogPane (List<DeliveryMonthFilterData> dmFilterDataList, Action applyAction)
	{
		this.dmFilterDataList = dmFilterDataList;
		this.applyAction = applyAction;	
	    initPane();
	}
	
	/**
	 * Delegates to the superclass.
	 * 
	 * @param value the value to set.
	 */
	public void setValue(Object value)
	{
	   super.setValue(value);	
	}
	
	/**
	 * Creates the layout for the DialogPane.
	 */
	private void initPane()
	{
		JPanel dmPanel = new JPanel(new GridLayout(0,3));
			
		for (final DeliveryMonthFilterData dmfData : dmFilterDataList)
		{
			final JCheckBox item = new JCheckBox(dmfData.getDeliveryMonth().getShortDisplayName(), dmfData.isFiltered());
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dmfData.setFiltered(item.isSelected());
				}
			});
			
			dmPanel.add(item);
		}
		
		JPanel mPanel = new JPanel(new BorderLayout());
		mPanel.add(dmPanel, BorderLayout.NORTH);
		
		JScrollPane jscr = new JScrollPane(mPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jscr.setPreferredSize(new Dimension(225, 200));
		setMessage (jscr);
	
		setOptions (new Object[] {OK_BUTTON, new ApplyAction(), CANCEL_BUTTON});
		setDisplayLocation(4);
	}
	
	private class ApplyAction extends BasicAction
	{
		ApplyAction ()
		{
			super(GuiUtils.getResourceBundle().getString("Apply"), null, ImageManager.getLocalizedApplyIcon());

	        putValue(MNEMONIC_KEY, GuiUtils.getResourceBundle().getString("ApplyMnemonic") );
		}
		
		public void actionPerformed(ActionEvent evt)
		{
			if (applyAction != null)
				applyAction.actionPerformed(evt);
		}
	}
}
