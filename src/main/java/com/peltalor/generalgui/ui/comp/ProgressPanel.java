/*
 * Shows a waiting message beside a localized wait image, with a progress bar below it that stays
 * hidden until setIndeterminate(true) is called. The setters pass range, value and model straight
 * to that bar, and text or visibility changes invalidate the panel so its layout is redone.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressPanel extends JPanel
{
	public final static String COPYRIGHT = "Copyright (c) Sample Vendor 2000-2005";

	/** Resource bundle resources */
	private static final ResourceBundle bundle = ResourceBundle
	.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Loaded once per class from the shared bundle and reused as the label icon for every panel.
	 */
	private static Image WAIT_IMAGE = ImageManager.getLocalizedImage(bundle, "Wait_image");	
	private JLabel textLabel;
	private JProgressBar progressBar = new JProgressBar();

	public ProgressPanel(String text)
	{
		this(text, null);
	}

	public ProgressPanel(String text, Font font) 
	{
		textLabel = new JLabel(text, new ImageIcon(WAIT_IMAGE), SwingConstants.LEFT);
		if (font != null)
		{
			textLabel.setFont(font);
		}
		setLayout(new BorderLayout());
		add(textLabel, "Center");
		// Hidden at first so the panel shows only the message.
		progressBar.setVisible(false);
		add(progressBar, "South");
	}
	
	public void setIndeterminate(boolean value)
	{
		// Shows the bar for true and hides it for false.
		progressBar.setVisible(value);
		this.invalidate();
	}
	
	public void setMaximum(int n)
	{
		progressBar.setMaximum(n);
	}
	
	public void setMinimum(int n)
	{
		progressBar.setMinimum(n);
	}
	
	public void setValue(int n)
	{
		progressBar.setValue(n);
	}
	
	public void setModel(BoundedRangeModel model)
	{
		progressBar.setModel(model);
	}

	public void setText(String text)
	{
		textLabel.setText(text);
		this.invalidate();
	}
}
