package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.branding.Branding;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Log the following events.
 * 
 * 1) Mouse click on an area of the screen.
 * 2) KeyStroke
 * 
 */
public class GlobalEventsLogger {
    
    private static final GlobalEventsLogger INSTANCE = new GlobalEventsLogger();
    private static final Logger logger = Logger.getLogger(GlobalEventsLogger.class);
    
    private static final boolean LOGEVENT = true;
    private static final String MOUSE_CLICK = "Mouse clicked on";
    private static final String SELECTION_CHANGED = "Selection Changed";
    private static final String NAME = "Name";
    private static final String TEXT = "Text";
    private static final String TOOLTIP = "ToolTip";
    private static final String CLASSNAME = "ClassName";
    
    private static final String DIALOG = "Dialog";
    
    public static final GlobalEventsLogger getInstance() {
      return INSTANCE;
    }
    
    
    public void logEvent(Component c, String text) {
        logMessage(getParentFrameTitle(c), "", text);
    }
    
    public void logAWTEvent(final AWTEvent event) {
        
            if(event instanceof MouseEvent) {
                mouseEventHandler(event);
            } 

            else if(event instanceof FocusEvent) {
               // focus events are not logged
            }
            else if(event instanceof KeyEvent) {
                keyPressEventHandler(event);
            }
    }

    private void keyPressEventHandler(final AWTEvent event) { 
        
        if(!(event instanceof KeyEvent)) {
            return;
        }
        
        if(event.getID() == KeyEvent.KEY_PRESSED) {

            KeyStroke ks = KeyStroke.getKeyStrokeForEvent((KeyEvent)event);

            String ft = getFrameTitle(event); 
            if(!Branding.getProductName().equals(ft)){
                logMessage(ft, "", "KeyStroke=" + ks);
            }
        }
    }
    
    
    private void mouseEventHandler(final AWTEvent event) {
        
        if(!(event instanceof MouseEvent)) {
            return;
        }
        MouseEvent me = (MouseEvent)event;

        if(me.getID() == MouseEvent.MOUSE_RELEASED && me.getButton() == MouseEvent.BUTTON1 && event.getSource() instanceof Component) {

            logEventsAtMouseLocation(me,((Component)event.getSource()));
        }

    }
    
   
    private void logMessage(String frame, String componentName, String appendText) {

        String c = componentName == null ? "" : componentName; 
        String m = frame + " " + c + " " + appendText;
        logger.info(m);
    }
    

    private String getFrameTitle(AWTEvent event) { 
        
        if (event.getSource() instanceof Component) {
            if(event.getSource() instanceof JDialog) {
                return "[" + DIALOG + " - " + ((JDialog)event.getSource()).getTitle() + "]";
            }
            else {
                return getParentFrameTitle(event);
            }
        }
        return "";
    }
    

    private String getParentFrameTitle(AWTEvent event) {
        
        if (event.getSource() instanceof Component) {
            Component p = (Component) event.getSource();
            return getParentFrameTitle(p);
           
        }
        return "";
    }

    private String getParentFrameTitle(Component p) {

        if(p == null) {
            return "";
        }
        
        Component c = p;
        
       
        while((p = p.getParent()) != null) {
            
            if(p instanceof Frame) {
                c = p;
                continue;
            }
            else if(p instanceof JDialog) {
                return ((JDialog)p).getTitle() + " " + DIALOG + ": ";
               
            }

            
        }
        if(c != null) {

            if(c instanceof Frame) {
                return ((Frame) c).getTitle();
            }
        }
        
        return "";
               
    }


    //logs the component found at the mouse location
    private void logEventsAtMouseLocation(MouseEvent e, Component comp) {
        
        StringBuilder sb = new StringBuilder();
        
        if(e != null) {
            
            Point p = e.getPoint();
            Component c1 = ((Container)comp).findComponentAt(p.x, p.y);

            if(c1 instanceof AbstractButton) {

                AbstractButton b = (AbstractButton) c1;
                
                if(b.getText() != null) {
                    sb.append(c1.getClass().getSimpleName()).append(TEXT).append(" = '").append(b.getText()).append("' ");
                }
                
                if(c1 instanceof JCheckBox) {
                    JCheckBox cb = (JCheckBox) c1;
                    if(cb.getText() != null) {
                        sb.append(" ").append(SELECTION_CHANGED).append(" ");
                    }
                }

            }
            if (c1 instanceof JComponent) {

                JComponent c = (JComponent) c1;
                
                if(c.getName() != null) {
                    sb.append(NAME).append(" = ").append(c.getName()).append("' ");
                }
                
                if(c.getToolTipText() != null) {
                    sb.append(TOOLTIP).append(" = ").append("'").append(c.getToolTipText()).append("'");
                }
            }
            
            if(c1 != null) {
                if(sb.length() == 0) {
                    sb.append(c1.getClass().getSimpleName());
                }
                sb.append(" (").append(CLASSNAME).append(" = ").append(c1.getClass().getName()).append(") ");
            }
            
            logMessage(getParentFrameTitle(c1), " [ " +MOUSE_CLICK+ ": " + sb.toString() + "]", "");
            
        }
    }


}
