package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * This class is the base class for widgets.
 */
public abstract class AbstractWidget extends JPanel {

    /** This constant defines the "exchange selection change" event handling key */
    public static final String EXCHANGE_SELECTION_CHANGE = "EXCHANGE_SELECTION_CHANGE";

    /** This constant defines the "commodity changed" property key */
    public static final String COMMODITY_CHANGED = "COMMODITYCHANGED";

    /** This is a flag that indicates whether the current display is 4K or not */
    public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();
    
   
    
    public enum TradeTicketType{
    	
    	PROMARK,
    	JTRADER
    }
    


    // GUI type list
    protected static List supportedGuiList;


    /**
     * This method checks the specified widget gui type supported or not
     *
     * @param guiType
     * @return boolean
     */
    public static boolean isGuiTypeSupported(WidgetGuiType guiType)
    {
    	
    	return false;
    	
    	
    	
    	
    }


    // local variables
    private List actionListeners = new LinkedList();

    private Map propertyListerns = new HashMap();

    
    /**
     * This method gets the Action command
     * @return String
     */
    abstract public String getActionCommand();


    /**
     * This method gets the title
     * @return String
     */
    abstract public String getTitle();


    /**
     * This method sets the specified widget gui type
     *
     * @param guiType
     */
    abstract public void setGuiType(WidgetGuiType guiType) throws Exception;


    /**
     * This method enables the widget
     * @param flag
     */
    abstract public void setEnabled(boolean flag);


    /**
     * This method sets the editable
     * @param flag
     */
    abstract public void setEditable(boolean flag);


    /**
     * This method gets the focus what means which component is selected
     * @return Component
     */
    abstract public Component getFocusComponent();


    /**
     * This method sets the desktop
     * @param desktop
     */
    abstract public void setDesktop(Desktop desktop);


    /**
     * This method checks the widget is enabled or not
     * @return boolean
     */
    abstract public boolean isEnabled();


    /**
     * This method adds the specified property change listener
     *
     * @param propertyName
     * @param listener
     */
    synchronized public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        List listeners = (List)propertyListerns.get(propertyName);

        if(listeners==null)
        {
            listeners = new ArrayList();
            propertyListerns.put(propertyName, listeners);
        }

        listeners.add(listener);
    }


    /**
     * This method removes the specified property listener
     * @param propertyName
     * @param listener
     */
    synchronized public void removePropertyListener(String propertyName, PropertyChangeListener listener)
    {
        List listeners = (List)propertyListerns.get(propertyName);

        if(listeners==null)
        {
            return;
        }

        listeners.remove(listener);
    }


    /**
     * This method adds the specified action listeners
     * @param actionListener
     */
    synchronized public void addActionListener(ActionListener actionListener)
    {
        if(actionListener==null)
        {
            return;
        }

        actionListeners.add(actionListener);
    }


    /**
     * This method removes the specified action listeners
     * @param actionListener
     */
    synchronized public void removeActionListener(ActionListener actionListener)
    {
        if(actionListener==null)
        {
            return;
        }

        actionListeners.remove(actionListener);
    }


    /**
     * This method notifies the action listeners
     * @param actionCommand
     */
    synchronized protected void notifyActionListeners(String actionCommand)
    {
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
        Iterator iter = actionListeners.iterator();

        while(iter.hasNext())
        {
            ((ActionListener)iter.next()).actionPerformed(ae);
        }
    }


    /**
     * This method fires the widget property change with the old and new value specified
     *
     * @param property
     * @param oldValue
     * @param newValue
     */
    synchronized protected void firePropertyChangeValue(String property, Object oldValue, Object newValue)
    {
        if(oldValue!=newValue)
        {
            List listeners = (List)propertyListerns.get(property);
            PropertyChangeEvent pe = new PropertyChangeEvent(this, property, oldValue, newValue);

            if(listeners!=null)
            {
                Iterator iter = listeners.iterator();

                while(iter.hasNext())
                {
                    ((PropertyChangeListener)iter.next()).propertyChange(pe);
                }
            }
        }
    }
}
