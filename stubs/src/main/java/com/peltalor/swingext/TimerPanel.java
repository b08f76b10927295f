/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a panel whose timerExpired() is called at a fixed interval while it is on screen. */
package com.peltalor.swingext;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class TimerPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_INTERVAL = 1000;

    /** Whether the screen is a 4K one (panels then use larger sizes). */
    public static final boolean IS_4K_DISPLAY = com.peltalor.util.font.ScreenAdapter.is4kDispaly();

    private final Timer timer;

    public TimerPanel() {
        this(DEFAULT_INTERVAL);
    }

    /**
     * @param interval milliseconds between calls of timerExpired()
     */
    public TimerPanel(int interval) {
        super();
        timer = new Timer(interval, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timerExpired();
            }
        });
        timer.setCoalesce(true);
    }

    public TimerPanel(LayoutManager layout, int interval) {
        this(interval);
        setLayout(layout);
    }

    /** Called on the event thread every interval while the panel is displayable. */
    protected void timerExpired() {
    }

    public void setTimerInterval(int interval) {
        timer.setDelay(interval);
        timer.setInitialDelay(interval);
    }

    public int getTimerInterval() {
        return timer.getDelay();
    }

    public void startTimer() {
        if (!timer.isRunning()) {
            timer.start();
        }
    }

    public void stopTimer() {
        timer.stop();
    }

    public boolean isTimerRunning() {
        return timer.isRunning();
    }

    public void addNotify() {
        super.addNotify();
        startTimer();
    }

    public void removeNotify() {
        stopTimer();
        super.removeNotify();
    }
}
