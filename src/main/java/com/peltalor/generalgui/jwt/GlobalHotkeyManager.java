package com.peltalor.generalgui.jwt;

import com.peltalor.util.SystemPropertyReader;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/** 
* When the flexibleF1 property is true (default is false), F1 is allowed as an accelerator key;
* otherwise it is reserved.
*
* This class is used to perform 2 tasks:
* 1. Store a map of keystrokes to actions, which is used to reserve keystrokes to specific tasks.
* 2. All of the mouse and key events are dispatched through this so that keystrokes bound to
* an action are consumed instead of propagating further.
*
*/
public class GlobalHotkeyManager extends EventQueue {

    private static final Logger logger = Logger.getLogger(GlobalHotkeyManager.class);

    private static final boolean DEBUG = false;
    
    private static final Set<KeyStroke> RESERVED_KEYS = new HashSet<KeyStroke>();
    private static final Set<KeyStroke> ALLOWED_SINGLE_KEYS;

    private static final GlobalHotkeyManager instance;

    private final GlobalEventsLogger globalEventsLogger = GlobalEventsLogger.getInstance();
    private final InputMap keyStrokes = new InputMap();
    private final ActionMap actions = new ActionMap();
    private boolean enabled = true;
    private boolean ignoreOneMouseUpEvent;

    
    static {


        //ESC
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        
        //Alt + F4
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_DOWN_MASK));

        //Ctrl + A - H - X - C - V
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));

        
        ALLOWED_SINGLE_KEYS = new HashSet<KeyStroke>();

        //F2 - F12
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));

        //Plus
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0));

        //Minus, equals and keypad + / -
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0));

        instance = new GlobalHotkeyManager();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);

    }


    private GlobalHotkeyManager()
    {
        boolean isFlexibleF1 = false;
        String propertyF1Allowed = SystemPropertyReader.getJNLPProperty("flexibleF1");
        if(propertyF1Allowed != null) {
            if(propertyF1Allowed.equalsIgnoreCase("True"))
                isFlexibleF1 = true;
        }	
        
        if(isFlexibleF1)
            ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        else
            RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }


    public static GlobalHotkeyManager getInstance() {
        return instance;
    }

    public InputMap getInputMap() {
        return keyStrokes;
    }

    public ActionMap getActionMap() {
        return actions;
    }

    /**
     * Dispatches a synthetic button-1 drag event to the specified component on the event thread.
     * @param c
     * @param x The mouse event x location
     * @param y The mouse event y location
     */
    public void forceMouseGrab(final Component c, final int x, final int y) {
        invokeLater(new Runnable() {
            @Override
            public void run() {
                MouseEvent ev = new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 0, false);
                dispatchEvent(ev);
            }
        });
    }

    /**
     * Keystrokes bound to an enabled action are consumed here; all other events are dispatched normally.
     */
    @Override
    protected void dispatchEvent(AWTEvent event) {

        try {
            globalEventsLogger.logAWTEvent(event);
            
            if (event instanceof KeyEvent && enabled) {
                KeyStroke ks = KeyStroke.getKeyStrokeForEvent((KeyEvent) event);

                String actionKey = (String) keyStrokes.get(ks);
                if (actionKey != null) {
                    Action action = actions.get(actionKey);
                    if (action != null && action.isEnabled()) {
                        action.actionPerformed(new ActionEvent(event.getSource(), event.getID(), actionKey, ((KeyEvent) event).getModifiers()));
                        return;
                    }
                }
            }

           
            super.dispatchEvent(event);
        }
        catch(Throwable t) {
            logger.error("Error on event thread.", t);
        }
    }

    public boolean isKeyStrokeInUse(KeyStroke ks) {
        return isReserved(ks) || keyStrokes.get(ks) != null;
    }

    public boolean isReserved(KeyStroke ks) {

        // For actions that need to be reserved
        if (RESERVED_KEYS.contains(ks))
            return true;
        // For actions that need to be specifically allowed
        if (ALLOWED_SINGLE_KEYS.contains(ks))
            return false;
        else // Once any non-specifically allowed keys are checked and there are still no modifiers, block the keystroke
            return ks.getModifiers() == 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void remove(KeyStroke ks) {
        Object o = keyStrokes.get(ks);
        keyStrokes.remove(ks);
        actions.remove(o);
    }

    public void ignoreMouseUp() {
        this.ignoreOneMouseUpEvent = true;
    }
        

}
