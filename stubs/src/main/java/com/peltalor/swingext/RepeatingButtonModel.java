/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a button model that keeps firing action events while the button is held down. */
package com.peltalor.swingext;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultButtonModel;
import javax.swing.Timer;

public class RepeatingButtonModel extends DefaultButtonModel {

    private static final long serialVersionUID = 1L;

    private final Timer timer;

    public RepeatingButtonModel() {
        this(400, 80);
    }

    /**
     * @param initialDelay milliseconds before the first repeat
     * @param repeatDelay milliseconds between repeats
     */
    public RepeatingButtonModel(int initialDelay, int repeatDelay) {
        timer = new Timer(repeatDelay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isArmed() && isPressed() && isEnabled()) {
                    fireActionPerformed(new ActionEvent(RepeatingButtonModel.this, ActionEvent.ACTION_PERFORMED,
                            getActionCommand(), EventQueue.getMostRecentEventTime(), 0));
                } else {
                    timer().stop();
                }
            }
        });
        timer.setInitialDelay(initialDelay);
    }

    private Timer timer() {
        return timer;
    }

    public void setPressed(boolean b) {
        super.setPressed(b);
        if (b && isArmed() && isEnabled()) {
            // a click fires once on release (as usual); held down, the timer repeats the action
            timer.restart();
        } else {
            timer.stop();
        }
    }

    public void setArmed(boolean b) {
        super.setArmed(b);
        if (!b) {
            timer.stop();
        }
    }
}
