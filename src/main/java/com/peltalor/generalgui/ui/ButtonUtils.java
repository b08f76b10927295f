package com.peltalor.generalgui.ui;

import com.peltalor.generalgui.ui.icons.ToolBarIcon;
import com.peltalor.swingext.ImageManager;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class ButtonUtils {

	/**
	 * Prepares a button by removing the borders and setting the background to transparent.
	 */
	public static AbstractButton prepareButton ( final AbstractButton button ) {
		button.setBorderPainted(false);
		button.setOpaque(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);

		button.setBackground ( null );
		button.setForeground ( null );
		button.setBorder ( null );
        button.setRolloverSelectedIcon(null);
        button.setDisabledIcon(null);
        button.setDisabledSelectedIcon(null);
		return button;
	}

	/**
	 * Sets the pressed icon.
	 */
	public static AbstractButton setPressedIcon ( final AbstractButton button, final Icon icon  ) {
		button.setPressedIcon ( icon );
		return button;
	}

	/**
	 * Sets the rollover icon.
	 */
	public static AbstractButton setRolloverIcon ( final AbstractButton button, final Icon icon  ) {
		button.setRolloverIcon ( icon );
		return button;
	}

	/**
	 * Sets the normal icon.
	 */
	public static AbstractButton setReleasedIcon (final AbstractButton button, final Icon icon  ) {
		button.setIcon ( icon );
		return button;
	}

	/**
	 * Configures a button so that it looks like a button in a toolbar. Used for any
	 * kind of button that might look better in a toolbar.
	 *
	 * @param button The button to configure. Should be a new button.
	 * @param innerIcon The icon to be used
	 *
	 * @return The button, for fluid referencing.
	 */
	public static AbstractButton configureRolloverButton( final AbstractButton button, final Icon innerIcon ) {
		return configureRolloverButton(button,innerIcon,24,null);
	}

	/**
	 * Configures a button so that it looks like a button in a toolbar. Used for any
	 * kind of button that might look better in a toolbar.
	 *
	 * @param button The button to configure. Should be a new button.
	 * @param innerIcon The icon to be used
	 *
	 * @return The button, for fluid referencing.
	 */
	public static AbstractButton configureRolloverButton( final AbstractButton button, final Icon innerIcon, final int squareDim,
			final Dimension fixedSize) {

		if( innerIcon != null  ) {
			final Icon pressed = new ToolBarIcon ( innerIcon, false, true );
			final Icon rollover = new ToolBarIcon ( innerIcon, true, false );
			final Icon released = new ToolBarIcon ( innerIcon, false, false );

			setReleasedIcon( button, released );
			setRolloverIcon( button, rollover );
			setPressedIcon( button, pressed );
			button.setSelectedIcon(pressed);
		}

		prepareButton( button );
		button.setBorder(null);

		if ( squareDim == 0 && fixedSize == null ) {
			return button;
		}
		final int buttonSize = squareDim > 0 ? squareDim : 22;

		return button;
	}

	/**
	 * Create a NEW button wrapper. A button that looks and behaves like a button in a toolbar.
	 *
	 * @param action The action for it to use. Should be a new action
	 * @return The button, for fluid referencing.
	 */
	public static AbstractButton createNewButton ( final Action action ) {
		final AbstractButton button = new NewButton( action );
		button.setAlignmentY(Component.CENTER_ALIGNMENT);
		return configureRolloverButton( button, button.getIcon() );
	}

	/**
	 * New button that uses the icon from the action.
	 */
	public static class NewButton extends JButton {
		private Icon iconEnabled;
		private Icon iconDisabled;

		public NewButton( final Action action ) {
			super(action);
			setOpaque( false );
		}


		/**
			Enables (or disables) the button.  For disabling, it shows a disabled
			version of the icon.
		 */
		@Override
		public void setEnabled(final boolean enable) {
			super.setEnabled(enable);
			if ( iconEnabled == null ) {
				iconEnabled = this.getIcon();
			}
			if ( iconDisabled == null && iconEnabled != null ) {
				iconDisabled = ImageManager.createDisabledIcon(iconEnabled);
			}
			if ( enable  ) {
				if ( iconEnabled != null ) {
					setIcon(iconEnabled);
					configureRolloverButton(this, iconEnabled );
				}
			} else {
				if ( iconDisabled != null ) {
					setIcon(iconDisabled);
				}
			}
		}
	}

	public static AbstractButton createNewToggleButton ( final Action action ) {
		final AbstractButton button = new JToggleButton( action );
		button.setAlignmentY(Component.CENTER_ALIGNMENT);
		return configureRolloverButton( button, button.getIcon() );
	}

}
