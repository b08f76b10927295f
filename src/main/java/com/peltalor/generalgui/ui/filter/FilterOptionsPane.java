/*
 * Shows a non-modal dialog with one checkbox per action, where each checkbox mirrors the boolean
 * value of a BasicAction. Ticking a box writes its state into the action. The reset button clears
 * every action and then re-reads the boxes from the actions. Closing the dialog with Ok or the
 * window's close button re-enables the launching component and calls the grid's filterPopupEvent.
 * The checkBoxes list and checkBoxPanel are shared by the build, rebuild and sync methods, and
 * every action must be a BasicAction because each one is cast.
 */
package com.peltalor.generalgui.ui.filter;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.Grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

/**
 * Dialog box for checkbox filter selection.
 */
public class FilterOptionsPane extends JDialog
{
	private static final long serialVersionUID = -4879848914827251700L;

	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

	/**
	 * @param g the <tt>Grid</tt> which will be filtered by this
	 * popup dialog
	 * @param parent the enclosing frame for the dialog
	 * @param actions an array of actions that will be shown
	 * on separate checkboxes.
	 * @param clearAction the action which will be fired
	 * to clear all settings.
	 */
	public FilterOptionsPane(final Grid g, Frame parent, Action[] actions, Action clearAction, String title, final JComponent launchingComponent)
	{
		super(parent, title, false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The title-bar close does the same as Ok: it re-enables the launcher and notifies the
		// grid, and DISPOSE_ON_CLOSE then disposes the dialog.
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent we) { launchingComponent.setEnabled(true); g.filterPopupEvent(); } });
		setLocationRelativeTo(g);
		
		// GridLayout with zero columns fixes the rows and adds columns as needed, so 12 actions in
		// 5 rows give 3 columns and 101 actions give 10 rows; width is left to the horizontal
		// scrollbar.
		int rows = actions.length <= 100 ? 5 : 10;
		checkBoxPanel = new JPanel(new GridLayout(rows, 0));
		JScrollPane scrollPane = new JScrollPane(checkBoxPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		JPanel border = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton okButton = new JButton("Ok", ImageManager.getLocalizedOKIcon());
			okButton.addActionListener(new ActionListener()
				{ public void actionPerformed(ActionEvent e) { setVisible(false); launchingComponent.setEnabled(true); g.filterPopupEvent(); dispose(); } });
			// Built from clearAction, so clearAction fires alongside the listener added below.
			JButton resetButton = new JButton(clearAction);
			
		buttons.add(okButton);
		buttons.add(resetButton);

		resetButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Every action is set to false before the boxes are re-synced, so the boxes show
				// the cleared state.
				for(JCheckBox c : checkBoxes)
				{
					BasicAction action = (BasicAction)c.getAction();
					action.setBooleanValue(false);
				}
				
				setCheckBoxStatuses();
				g.repaint();
			}
		});
		
		checkBoxPanel.setBorder( BorderFactory.createCompoundBorder(
				  BorderFactory.createEmptyBorder(10,10,10,10),
				  BorderFactory.createBevelBorder(BevelBorder.RAISED)));
		
		updatePanelComponents(actions);
		
		getContentPane().add(border);
		border.add(scrollPane,    BorderLayout.CENTER);
		border.add(buttons,  BorderLayout.SOUTH);
		pack();
		// After the first pack, width becomes twice the button row and height grows by 20 pixels,
		// and the second pack applies this size.
		setPreferredSize(new Dimension((int)buttons.getPreferredSize().getWidth() * 2, (int)getPreferredSize().getHeight() + 20));
		pack();
		
		setCheckBoxStatuses();
		
		// The dialog is non-modal, so this call returns and the constructor ends.
		setVisible(true);
	}

	private ArrayList<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
	private JPanel checkBoxPanel = null;
	
	/**
	 * Replaces all checkboxes with new ones for the given actions, while a null array leaves the
	 * dialog unchanged.
	 */
	protected void updateActions(Action[] actions)
	{
		if(actions == null) return;
		
		checkBoxPanel.removeAll();
		checkBoxes.clear();
		
		updatePanelComponents(actions);
		pack();
	}
	
	private void updatePanelComponents(Action[] actions)
	{
		for(Action a : actions)
		{
			JCheckBox c = new JCheckBox(a);
				// Each click copies the box's selection into its action, so actions stay the
				// source of truth.
				c.addActionListener(new ActionListener()
					{ public void actionPerformed(ActionEvent e) { JCheckBox c = (JCheckBox)e.getSource(); BasicAction ba = (BasicAction)c.getAction(); ba.setBooleanValue(c.isSelected()); } });
			checkBoxes.add(c);
			
			checkBoxPanel.add(c);
		}
	
		checkBoxPanel.revalidate();
		checkBoxPanel.repaint();
	}
	
	private void setCheckBoxStatuses()
	{
		// The sync is queued on the event-dispatch thread and runs after the current event,
		// setting each box from its action's current value.
		SwingUtilities.invokeLater(new Runnable()
									{ public void run()
										{
											for(JCheckBox c : checkBoxes)
											{
												BasicAction action = (BasicAction)c.getAction();
												c.setSelected(action.getBooleanValue());
											}
										}
									});
	}
}
