/*
 * A panel shows a read-only text field that subclasses create and fill, and the mouse entering it
 * pops up a larger spinner centered over the field. buildGui assembles the field, popup and
 * spinner by calling the subclass hooks in a fixed order. LotsMagnifier shows the popup and starts
 * a repeating timer that closes it once the pointer leaves its screen bounds. When the field's
 * window lacks focus, a click listener on the popup focuses that window and re-shows the popup.
 * dispose hides the popup and drops every reference.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/**
 * The <code>MagnifyingSpinner</code> is an abstract component which is used for
 * setting values that can be incremented/decremented.
 * 
 * The <code>MagnifyingSpinner</code> consists of a <code>JTextField</code>
 * together with a {@link SpinnerWithBigButtons} which pops up when the mouse is
 * over the <code>JTextField</code>.
 * 
 * While the popup is shown the mouse position is tracked and the popup is
 * closed once the mouse leaves it; hidePopup() is used in every case to close
 * the popup.
 */
@SuppressWarnings("serial")
public abstract class MagnifyingSpinner extends JPanel implements Disposable {
	protected JTextField lotsField = null;

	protected SpinnerWithBigButtons magnSpinner = null;

	protected JPanel magnLotsContainer = null;

	private NonFocusedPopupMouseListener nonFocusedPopupMouseListener = new NonFocusedPopupMouseListener();

	protected JPopupMenu magnPopup = null;

	protected void buildGui() {
		setLayout(new BorderLayout());
		lotsField = createTextField();
		add(lotsField, BorderLayout.CENTER);
		lotsField.addMouseListener(new LotsMagnifier());
		setFieldValue();
		Dimension dim = lotsField.getPreferredSize();
		lotsField.setMaximumSize(dim);
		lotsField.setEditable(false);
		magnPopup = new JPopupMenu();
		magnPopup.addMouseListener(new LotsMagnifierDispose());
		magnLotsContainer = new JPanel(new BorderLayout());
		// The hook must assign magnSpinner, because the next line adds it to the container.
		createSpinnerWithBigButtons();
		magnLotsContainer.add(magnSpinner, BorderLayout.CENTER);
		magnPopup.add(magnLotsContainer);
		// Runs last, so subclasses can rely on the field, spinner and popup already existing.
		initPopup();
		setPreferredSize(new Dimension(80, 20));
	}

	/**
	 * The popup is hidden before the fields are nulled, since hidePopup dereferences both
	 * magnSpinner and magnPopup.
	 */
	public void dispose() {
		if (magnSpinner != null) {
			magnSpinner.dispose();
		}
		if (magnPopup != null) {
			hidePopup();
			magnPopup.removeAll();
			magnPopup = null;
		}
		lotsField = null;
		magnSpinner = null;
		magnLotsContainer = null;
		nonFocusedPopupMouseListener = null;
	}

	protected abstract void setFieldValue();

	protected abstract void createSpinnerWithBigButtons();

	protected abstract JTextField createTextField();

	/**
	 * specific MagnifyingSpinner initializations
	 */
	protected abstract void initPopup();

	private class LotsMagnifier extends MouseAdapter {
		Timer timer;

		public void mouseEntered(MouseEvent e) {
			maybeShowPopup();
		}

		/**
		 * The container is sized to the larger of spinner and field plus 4 per side, then offset
		 * to center it. For example, an 80x20 field with a 60x30 spinner gives 84x34, shown at x
		 * (80-84)/2-2 = -4 and y (20-34)/2-3 = -10.
		 */
		private void maybeShowPopup() {
			int dimWidth = lotsField.getWidth();
			int dimHeight = lotsField.getHeight();
			Dimension dimSpinner = magnSpinner.getPreferredSize();
			dimSpinner = new Dimension(Math.max(dimSpinner.width, dimWidth) + 4,
					Math.max(dimSpinner.height, dimHeight) + 4);
			magnLotsContainer.setPreferredSize(dimSpinner);
			if (isEnabled()) {
				// While disabled, a repeated call skips this whole block, because the block is
				// guarded by isEnabled.
				setEnabled(false);
				Point p = lotsField.getLocationOnScreen();
				Window focusedWindow = SwingUtilities
						.windowForComponent(lotsField);
				if (magnPopup.isShowing()) {
					hidePopup();
				}
				if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.getFocusedWindow() == focusedWindow) {
					magnPopup.show(lotsField,
							(dimWidth - dimSpinner.width) / 2 - 2,
							(dimHeight - dimSpinner.height) / 2 - 3);
					magnSpinner.getTextComponent().setFont(
							GUISettings.getGeneralSettings()
									.getFontFromSettings());
					magnSpinner.getTextComponent().requestFocus();
				} else {
					magnPopup.show(null,
							p.x + (dimWidth - dimSpinner.width) / 2 - 2, p.y
									+ (dimHeight - dimSpinner.height) / 2 - 3);
					magnPopup.setInvoker(lotsField);
					magnPopup.setLightWeightPopupEnabled(true);
					GuiUtils.addHierarchyMouseInputListener(magnPopup,
							nonFocusedPopupMouseListener);
				}
				magnPopup.repaint();
				setEnabled(true);
				startTimer();
			}
		}

		private void startTimer() {
			if (timer != null) {
				timer.stop();
			}
			// Any earlier timer is stopped first, so only one checker polls at a time.
			timer = new Timer(500, new MouseInPopupChecker());
			timer.setRepeats(true);
			timer.start();
		}

		private class MouseInPopupChecker implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				if (magnPopup != null && magnPopup.isVisible()) {
					Point mousepos = MouseInfo.getPointerInfo().getLocation();
					Rectangle r = magnPopup.getBounds();
					Point popupPos = magnPopup.getLocationOnScreen();
					// getBounds is relative to the popup's parent, so its origin is replaced with
					// the screen location to compare it with the pointer's screen position.
					r.x = popupPos.x;
					r.y = popupPos.y;
					if (!r.contains(mousepos)) {
						hidePopup();
						LotsMagnifier.this.timer.stop();
					}
				} else {
					// The timer also stops once the popup has been hidden or disposed.
					LotsMagnifier.this.timer.stop();
				}
			}
		}
	}

	/**
	 * Used by the timer, the popup's exit listener, the click listener and dispose. It requires
	 * magnSpinner and magnPopup to be non-null.
	 */
	public void hidePopup() {
		magnSpinner.stop();
		magnPopup.setVisible(false);
		GuiUtils.removeHierarchyMouseInputListener(magnPopup,
				nonFocusedPopupMouseListener);
	}

	private class LotsMagnifierDispose extends MouseAdapter {
		public void mouseExited(MouseEvent e) {
			hidePopup();
		}
	}

	private class NonFocusedPopupMouseListener extends MouseInputAdapter {
		public void mouseClicked(final MouseEvent e) {
			// The event is consumed so that a second listener in the popup hierarchy does not run
			// this again for the same click.
			if (!e.isConsumed()) {
				setEnabled(false);
				e.consume();
				hidePopup();
				// Deferred so the window focus request and re-show run after the current event has
				// been handled. The geometry matches maybeShowPopup's focused-window branch.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Window w = SwingUtilities
								.windowForComponent(lotsField);
						w.requestFocus();
						Dimension dim = lotsField.getSize();
						Dimension dimSpinner = magnSpinner.getPreferredSize();
						dimSpinner = new Dimension(Math.max(dimSpinner.width,
								dim.width) + 4, Math.max(dimSpinner.height,
								dim.height) + 4);
						magnPopup.show(lotsField,
								(dim.width - dimSpinner.width) / 2 - 2,
								(dim.height - dimSpinner.height) / 2 - 3);
						magnSpinner.getTextComponent().requestFocus();
						setEnabled(true);
					}
				});
			}
		}
	}
}
