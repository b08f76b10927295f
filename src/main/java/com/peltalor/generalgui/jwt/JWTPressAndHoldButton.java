package com.peltalor.generalgui.jwt;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * This button allows the user to press it, if they *release* before the set interval
 * an actionPerformed(...) will be fired, if the button is held for a set amount of time
 * (i.e. it was pressed but the user didn't *release* until a set interval had passed)
 * the button will switch to 'selected' and its background color is changed to a
 * pre-defined color.  Relisting to the actionPerformed(..) event, will yield nothing.
 * When the 'selected' button is pressed, an actionPerformed(..) event will be sent
 * from this button.
 */
public class JWTPressAndHoldButton extends JToggleButton {
    private final static int DEFAULT_INTERVAL = 2000;

    private long pressTime = 0l;
    private int holdInterval = DEFAULT_INTERVAL;
    private Color holdColor = Color.green;
    /**
     * Captured at field initialisation. Later calls to setBackground replace it.
     */
    private Color baseColor = getBackground();
    /**
     * isSelected reports this flag, which can differ from the button model's selected state.
     */
    private boolean selected = false;
    

    public JWTPressAndHoldButton() {
        super("Go Robin!");
        addMouseListener(new ButtonMouseListener());
    }
    
    public JWTPressAndHoldButton(String label) {
        this(label, DEFAULT_INTERVAL);
    }



    /**
     * Construct a new JPressAndHoldButton, whilst setting the hold interval.
     */
    public JWTPressAndHoldButton(String label, int interval) {
        super(label);
        setHoldInterval(interval);
        addMouseListener(new ButtonMouseListener());
    }

    /**
     * Construct a new JPressAndHoldButton using an action.
     */
    public JWTPressAndHoldButton(AbstractAction action) {
        super(action);
        addMouseListener(new ButtonMouseListener());
    }

    /**
     * Sets the period of time in milliseconds that defines a 'press-and-hold'.
     */
    public void setHoldInterval(int hi) {
        // Milliseconds. It is read when the next press starts, so a timer already running keeps
        // the old interval.
        holdInterval = hi;
    }

    /**
     * Sets the color to use when the button is in the 'selected' state.
     */
    public void setHoldColor(Color col) {
        holdColor = col;
    }

    /**
     * Sets the base color for this button (i.e. the color the button
     * reverts to when not in the the selected state.
     */
    public void setBackground(Color col) {
        baseColor = col;
        super.setBackground(col);
    }

    /** Determines if the button is on or off. */
    public boolean isSelected() {
        return selected;
    }

    /** Determines if the button is on or off. */
    public void setSelected(boolean b) {
        selected = b;
        super.setSelected(b);

        if (!selected) {
            setBackground(baseColor);
        }
    }

    public class PressTimer implements ActionListener {
        private long startTime = 0l;

        public PressTimer(long time) {
            startTime = time;
        }

        public void actionPerformed(ActionEvent e) {
            // Each release, exit or new press changes pressTime. Only the timer started by the
            // current, still-held press finds a match, and older timers do nothing.
            if(pressTime == startTime) {
                // button was held for the specified period of time..
                JWTPressAndHoldButton.super.setBackground(holdColor);
                selected = true;
            }
        }
    }

    /**
     * Listens for presses and releases and adujsts members variables
     * setup the API calls correctly.
     */
    public class ButtonMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if(isSelected()) {
                // press has made me be NOT selected!
                selected = false;
            }

            // Wall-clock milliseconds. Each press starts its own timer tagged with this value.
            pressTime = (new Date()).getTime();
            PressTimer pressTimer = new PressTimer(pressTime);
            Timer timer = new Timer(holdInterval, pressTimer);
            // One-shot Swing timer: it fires once, on the event dispatch thread, after
            // holdInterval milliseconds.
            timer.setRepeats(false);
            timer.start();
        }

        /**
         * When released before the hold interval has passed, returns the
         * button to its resting state.
         */
        public void mouseReleased(MouseEvent e) {
            // released before the hold interval?
            if ((new Date()).getTime() < (pressTime + holdInterval)) {
                // NOT a hold, should mark me as don't care!
                setSelected(false);
                setBackground(baseColor);
                selected = false;
            }

            // Zeroing pressTime means a timer still pending for this press does nothing.
            pressTime = 0l;
        }

        public void mouseExited(MouseEvent e) {
            // Leaving the button before the interval ends cancels the hold.
            pressTime = 0l;
        }
    }


    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel("com.peltalor.generalgui.plaf.pats.PatLookAndFeel");
        } catch (Exception e) {
            System.out.println("Unable to load Acme Look & Feel: " + e.toString());
        }

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(new JWTPressAndHoldButton("Last Price"));

        frame.setContentPane(panel);
        frame.setSize(200, 200);
        frame.setVisible(true);
    }
}
