/*
 * Shows and edits the hidden volume held by an OrderHandler, keeping the text field in step with
 * it. The spinner ticks change the volume by 1 or 10, and a right-click on the field sets it to 0.
 * Typed text is parsed when editing completes. Each property change from the handler rewrites the
 * field and re-enables or disables the down button.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A Hidden Volume spinner control with a text field and two spinner buttons
 * on it.
 */
public class HiddenVolumeSpinner extends SpinnerWithBigButtons implements PropertyChangeListener
{

	private static String MIN_VOLUME_VALUE = "0";

	private OrderHandler orderHandler;
	private JTextField text;

	public HiddenVolumeSpinner (OrderHandler orderHandler)
	{
		super (true);
		setOrderHandler (orderHandler);

		// add a click listener on the text component for a right-click.
		getTextComponent ().addMouseListener (new MouseAdapter ()
		{
			public void mouseClicked (MouseEvent e)
			{
				if (e.getButton () == MouseEvent.BUTTON3)
				{
					if (HiddenVolumeSpinner.this.orderHandler != null)
					{
						HiddenVolumeSpinner.this.orderHandler.setHiddenVolume (0);
					}
				}
			}
		});

	}

	public void setOrderHandler (OrderHandler newOrderHandler)
	{
		// Detaching from the previous handler first means its later changes no longer rewrite this
		// field.
		if (orderHandler != null)
		{
			orderHandler.removePropertyChangeListener (this);
		}

		orderHandler = newOrderHandler;

		if (orderHandler != null)
		{
			orderHandler.addPropertyChangeListener (this);
			text.setText ("" + orderHandler.getHiddenVolume ());
			repaint ();
		}
	}

	/**
	 * The field is created on the first call and the same instance is returned after that.
	 */
	public JTextComponent getTextComponent ()
	{
		if (text == null)
		{
			text = new JTextField ();
			text.setHorizontalAlignment (JTextField.CENTER);
		}
		return text;
	}

	protected void tickDown ()
	{
		// The text is rebuilt from the handler's value after the set, so it shows whatever the
		// handler stored.
		orderHandler.setHiddenVolume (orderHandler.getHiddenVolume () - 1);
		updateTextComponent (orderHandler.getHiddenVolume ());
	}

	protected void tickDownFast ()
	{
		orderHandler.setHiddenVolume (orderHandler.getHiddenVolume () - 10);
		updateTextComponent (orderHandler.getHiddenVolume ());
	}

	protected void tickUp ()
	{
		orderHandler.setHiddenVolume (orderHandler.getHiddenVolume () + 1);
		updateTextComponent (orderHandler.getHiddenVolume ());
	}

	protected void tickUpFast ()
	{
		orderHandler.setHiddenVolume (orderHandler.getHiddenVolume () + 10);
		updateTextComponent (orderHandler.getHiddenVolume ());
	}

	// Implements the PropertyChangeListener Interface
	public void propertyChange (PropertyChangeEvent evt)
	{
		// Any property change refreshes the field, not only changes to the hidden volume.
		text.setText ("" + orderHandler.getHiddenVolume ());
		setEnableStateOnSpinners ();
	}

	protected void reset ()
	{
		if (text != null)
		{
			text.setText (MIN_VOLUME_VALUE);
		}
	}

	protected void handleEditingCompleted ()
	{
		String s = text.getText ();
		int volume = 0;
		// Empty or blank input counts as 0, and the field is rewritten to "0".
		if (s == null || s.trim ().length () == 0)
		{
			s = MIN_VOLUME_VALUE;
		}

		try
		{
			volume = Integer.parseInt (s.trim ());

			// Negative input is clamped, so "-5" sets the volume to 0 and shows "0"; unparsable
			// text such as "abc" also ends as 0.
			if (volume < 0)
			{
				volume = 0;
				s = MIN_VOLUME_VALUE;
			}
		}
		catch (Exception e)
		{
			// reset the string
			s = MIN_VOLUME_VALUE;
		}

		text.setText (s);

		orderHandler.setHiddenVolume (volume);
	}

	private void setEnableStateOnSpinners ()
	{
		// Down is enabled only while the volume is above 0.
		setDownEnabled (orderHandler.getHiddenVolume () > 0);
	}

	private void updateTextComponent (int value)
	{
		text.setText (String.valueOf (value));

	}
}
