/* Stand-in for the maker's com.peltalor.util library (absent from this source): a small indicator that shows when Caps Lock is on. */
package com.peltalor.util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.Timer;

public class CapsLockControl extends JLabel {

    private static final long serialVersionUID = 1L;

    private static final int POLL_INTERVAL = 500;

    private final Timer timer;

    public CapsLockControl() {
        super("CAPS");
        setForeground(Color.RED);
        setToolTipText("Caps Lock is on");
        timer = new Timer(POLL_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        update();
    }

    public void addNotify() {
        super.addNotify();
        timer.start();
        update();
    }

    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    /** Whether Caps Lock is on; false where the platform cannot tell. */
    public static boolean isCapsLockOn() {
        try {
            return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        } catch (UnsupportedOperationException e) {
            // also a HeadlessException: no keyboard to ask
            return false;
        }
    }

    private void update() {
        boolean on = isCapsLockOn();
        if (on != isVisible()) {
            setVisible(on);
        }
    }
}
