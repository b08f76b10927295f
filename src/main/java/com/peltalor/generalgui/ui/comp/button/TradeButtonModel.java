package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Timer;

/**
 * The model of the trade buttons. With the trading setting "action on press" the button's action
 * is performed as soon as the button is pressed, otherwise (as usual) when the armed button is
 * released. The "up" action, if any, is performed each time the button is released after a press.
 * For a short time after the action the model reports {@link #isDuringAction()} so that the
 * button can show that it traded.
 */
public class TradeButtonModel extends DefaultButtonModel {

	/** How long (ms) the button shows that its action was performed. */
	private static final int ACTION_FEEDBACK_MILLIS = 250;

	private final Action actionUp;
	private boolean duringAction;
	private final Timer feedbackTimer;

	/**
	 * @param actionUp the action performed when the button is released, may be null
	 */
	public TradeButtonModel(Action actionUp) {
		this.actionUp = actionUp;
		feedbackTimer = new Timer(ACTION_FEEDBACK_MILLIS, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				duringAction = false;
				fireStateChanged();
			}
		});
		feedbackTimer.setRepeats(false);
	}

	/**
	 * @return whether the button's action was performed just now
	 */
	public boolean isDuringAction() {
		return duringAction;
	}

	public void setPressed(boolean b) {
		if (isPressed() == b || !isEnabled()) {
			return;
		}
		if (!GUISettings.getTradingSettings().isActionOnPress()) {
			boolean fires = !b && isArmed();
			super.setPressed(b);
			if (fires) {
				startFeedback();
			}
			if (!b) {
				performActionUp();
			}
			return;
		}

		// action on press: trade on the way down, never on the way up
		if (b) {
			stateMask |= PRESSED;
			fireStateChanged();
			if (isArmed()) {
				startFeedback();
				int modifiers = 0;
				AWTEvent current = EventQueue.getCurrentEvent();
				if (current instanceof InputEvent) {
					modifiers = ((InputEvent) current).getModifiers();
				} else if (current instanceof ActionEvent) {
					modifiers = ((ActionEvent) current).getModifiers();
				}
				fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(),
						EventQueue.getMostRecentEventTime(), modifiers));
			}
		} else {
			stateMask &= ~PRESSED;
			fireStateChanged();
			performActionUp();
		}
	}

	private void startFeedback() {
		duringAction = true;
		fireStateChanged();
		feedbackTimer.restart();
	}

	private void performActionUp() {
		if (actionUp != null && actionUp.isEnabled()) {
			actionUp.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					(String) actionUp.getValue(Action.ACTION_COMMAND_KEY)));
		}
	}
}
