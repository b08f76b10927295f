package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;

public class ProgressDialog extends PatsDialog
{
	public final static String COPYRIGHT = "Copyright (c) Sample Vendor 2000-2005";

	private ProgressPanel progressPanel;
	
	/**
	 * @param owner the owning frame
	 * @param title the dialog title
	 * @param text the text to display
	 * @param font if not null then the font to use
	 * @throws java.awt.HeadlessException
	 */
	public ProgressDialog(Frame owner, String title, String text, Font font)
			throws HeadlessException
	{
		super(owner, title, true);
		init(text, font);
	}

	/**
	 * @param owner the owning dialog
	 * @param title the dialog title
	 * @param text the text to display
	 * @param font if not null then the font to use
	 * @throws java.awt.HeadlessException
	 */
	public ProgressDialog(Dialog owner, String title, String text, Font font)
			throws HeadlessException
	{
		super(owner, title, true);
		init(text, font);
	}

	/**
	 * Initialiser for the class
	 * @param text the text that is to be displayed on the dialog
	 * @param font if not null then the font to use
	 */
	private void init(String text, Font font)
	{
		progressPanel = new ProgressPanel(text, font);
		progressPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setLayout(new BorderLayout());
		add(progressPanel, "Center");
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		pack();
	}
	
	/**
	 * Set the text in the progress panel
	 * @param text the text to set
	 */
	public void setText(String text)
	{
		progressPanel.setText(text);
	}
}
