package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * The model for the toolbar. This class is a singleton.
 */
public class ToolBarModel extends DefaultListModel implements PropertyChangeSource
{

  /** logger */
  private static final Logger logger = Logger.getLogger("com.peltalor.eetrader.ui.toolbar.ToolBarModel");

  /** The resource bundle used for tool building */
  private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.toolbar.toolbar");

  /** Bundle for finding localised messages - Used to find the tool names for the JTraderUser menu tools */
  private static final ResourceBundle resbundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  private PropertyChangeSupport propertyChangeSupport;

  // Singleton access code.
  private static ToolBarModel theOneAndOnly = null;

  public static synchronized ToolBarModel getInstance()
  {
    // If init throws, this call returns null, but the instance is already stored, so later calls
    // return it with whatever tools were added before the failure.
    if (theOneAndOnly == null)
    {
      try
      {
        theOneAndOnly = new ToolBarModel();
        theOneAndOnly.init();
      }
      catch (Throwable ex)
      {
        logger.fatal("Could not initialise the toolbar model", ex);
        return null;
      }
    }
    return theOneAndOnly;
  }

  private PropertyChangeSupport getPropertyChangeSupport()
  {
    if(propertyChangeSupport == null)
      propertyChangeSupport = new PropertyChangeSupport(this);
    return propertyChangeSupport;
  }

  /**
   * Sets up a ToolBarModel.
   */
  private ToolBarModel()
  {
    addListDataListener(new ListDataListener(){
      public void intervalAdded(ListDataEvent e){}
      public void intervalRemoved(ListDataEvent e){}
      public void contentsChanged(ListDataEvent e){}
    });

  }

  /**
   * Adds the tools to the ToolbarModel.
   */
  public void init()
          throws ClassNotFoundException, // Thrown When Class Cannot Be Found
          IllegalAccessException,   // Thrown When An Access Permission Issue Occurs
          InstantiationException    // Thrown When There Is An Issue Creating The Instance Of The Class
  {
    String key = "";
    String toolname = "";

    int tbIndex = 1 ;

    try
    {
      logger.info("--------------------- Current state --------------------- ");

      // Keys are read as Tool.0, Tool.1, ... and loading stops at the first missing index, so a
      // gap in the numbering hides every later tool.
      for (int i = 0;; ++i)
      {
        // Get Next Tool Name:
        key = "Tool." + i;
        toolname = null;
        if (bundle.containsKey(key))
        {
          toolname = bundle.getString(key);
        }
        if (toolname == null)
        {
          // Run Out Of Tools
          break;
        }

        Class<?> clazz = null;
        Tool tool;
        try
        {
          // Get The Class For The Tool:
          clazz = Class.forName(toolname.trim());
          // Create The Tool:
          tool = (Tool)clazz.newInstance();
        }
        catch (Exception e)
        {
          // A tool that cannot be loaded or instantiated is skipped, and the loop moves on to the
          // next key.
          logger.error("Unable to load " + toolname);
          loggerDetails(clazz, toolname, key, e);
          continue;
        }
        catch (ExceptionInInitializerError e)
        {
          logger.error("Unable to load " + toolname, e);
          continue;
        }

        if (tool instanceof TradingTool)
        {
          TradingTool ttool = ((TradingTool)tool);
          // A toolbar location of 0 means "not yet placed" and -1 means "kept off the toolbar".
          // Unplaced tools are numbered from 1 in load order, so two unplaced tools get 1 and 2.
          if (ttool.getToolbarLocation() == 0)
          {
            // The pos has not been set yet.
            ttool.setToolbarLocation(tbIndex);
            ++tbIndex;
          }
          // Any menu location other than -1 is reset to 0, so the saved menu position is never
          // kept here.
          if (ttool.getMenuLocation() != -1)
          {
            // Put the tool on the menu in its default location.
            ttool.setMenuLocation(0);
          }
        }
        // Load The Tool Into The Model:
        add(0, tool);
      }
    }
    catch (MissingResourceException e)
    {
      // Catch The getString() errors
      logger.error("ToolBarModel: Tool not found " + toolname + " (key " + key + ")", e);
    }
    catch (ExceptionInInitializerError e)
    {
      // Error Occured When Loading Up Tool:
      logger.error("ToolBarModel: Problem initialising tool " + toolname + " (key " + key + ")", e);
    }
    catch (Exception e)
    {
      logger.error("ToolBarModel: Unexpected error when loading tool " + toolname + " (key " + key + ")", e);
    }

    // determine extension tools stored in the tool preferences
    Preferences toolBarNode = AppFrame.getToolNode();
    try
    {
      // A preference node whose name matches a tool already loaded is skipped. Its class must have
      // a public constructor that takes a String, and it receives the node name.
      for (String nodeName : toolBarNode.childrenNames())
      {
        if (getTool(nodeName) == null)
        {
          Preferences toolNode = toolBarNode.node(nodeName);
          String className = toolNode.get("class", null);
          if (className != null)
          {
            Class clazz = Class.forName(className);
            Constructor ctor = clazz.getConstructor(new Class[] { String.class });
            TradingTool ttool = (TradingTool)ctor.newInstance(new Object[] { nodeName });

            // tbIndex carries on from the bundle tools, so extension tools are numbered after
            // them.
            if (ttool.getToolbarLocation() == 0)
            {
              // The pos has not been set yet.
              ttool.setToolbarLocation(tbIndex);
              ++tbIndex;
            }
            if (ttool.getMenuLocation() != -1)
            {
              // Put the tool on the menu in its default location.
              ttool.setMenuLocation(0);
            }
            // Load The Tool Into The Model:
            add(0, ttool);
          }
        }
      }
    }
    catch (BackingStoreException e)
    {
      // Any of these errors ends the loop, so the remaining preference nodes are not loaded.
      logger.error("Could not load additional tools", e);
    }
    catch (ClassNotFoundException exception)
    {
      logger.error("Could not load additional tools", exception);
    }
    catch (NoSuchMethodException e)
    {
      logger.error("Could not load additional tools", e);
    }
    catch (InvocationTargetException e)
    {
      logger.error("Could not load additional tools", e);
    }
    catch (ExceptionInInitializerError e)
    {
      logger.error("Could not load additional tools", e);
    }
  }

  private void loggerDetails(Class<?> clazz, String toolname, String key, Exception e)
  {
    String ls = System.getProperty("line.separator");
    StringBuffer temp = new StringBuffer(ls);
    try
    {
      temp.append("     ---------------------------------------------------"); temp.append(ls);
      temp.append("     Trying to load: ");  temp.append(toolname); temp.append(ls);
      temp.append("     from the file reference: "); temp.append(key); temp.append(ls);
      temp.append("     Extra Info"); temp.append(ls);
      if(clazz == null)
      {
        temp.append("          Failed to load the class"); temp.append(ls);
      }
      if(toolname == null)
      {
        temp.append("          The toolname is null - ergo cannot load the class."); temp.append(ls);
      }
      if(key == null)
      {
        temp.append("          Cannot find a key in the toolbar.properties."); temp.append(ls);
      }
      if(bundle == null)
      {
        temp.append("          The underlying reference to toolbar.properties is null."); temp.append(ls);
      }

    }
    catch(Exception ex)
    {
      // On this path the original exception is not logged.
      temp.append("     Unable to log extra details"); temp.append(ls);
      temp.append("     ---------------------------------------------------");
      logger.warn(temp.toString());
      return;
    }

    temp.append("     ---------------------------------------------------");
    logger.warn(temp.toString());
    logger.warn("Error message is ",e);
  }

  /**
   * Getter.
   * @return a List containing floatable tools.
   */
  public List getFloatableTools()
  {
    ArrayList<Tool> result = new ArrayList<Tool>();

    for (int i=0; i<getSize(); ++i)
    {
      Tool tool = (Tool) getElementAt(i);
      // Only FloatableTool instances whose isFloatable() is true are returned.
      if (tool instanceof FloatableTool)
      {
        if (tool.isFloatable())
        {
          result.add(tool);
        }
      }
    }
    Collections.sort(result, new ToolComparator(false));
    return result;
  }

  public List getToolBarTools()
  {
    ArrayList<Tool> result = new ArrayList<Tool>();

    for (int i=0; i<getSize(); ++i)
    {
      Tool tool = (Tool) getElementAt(i);

      if(tool.isToolSupported())
      {
        // A floatable TradingTool is left out when its toolbar location is -1. Other floatable
        // tools are always included.
        if (tool instanceof TradingTool && tool.isFloatable())
        {
          if( ((TradingTool) tool).getToolbarLocation() != -1)
          {
            result.add(tool);
          }
        }
        else if (tool.isFloatable())
        {
          result.add(tool);
        }
      }
    }
    Collections.sort(result, new ToolComparator(false));
    return result;
  }

  public List<DockableTradingTool> getDockableTools()
  {
    // No sort is done here, so the result follows the model order.
    ArrayList<DockableTradingTool> result = new ArrayList<DockableTradingTool>();	//order of the items put here will mean that is list is displayed in that order.

    for (int i=0; i<getSize(); ++i)
    {
      Tool tool = (Tool) getElementAt(i);

      if(tool.isToolSupported() && (tool instanceof DockableTradingTool) && tool.isEnabled())
      {
        DockableTradingTool dockTool = (DockableTradingTool)tool;

        if(dockTool.isEmbeddable())
        {
          result.add(dockTool);
        }
      }
    }

    return result;
  }

  /**
   * Getter.
   * @return a List containing menu tools.
   */
  public List getMenuTools()
  {
    ArrayList<Tool> result = new ArrayList<Tool>();

    for (int i=0; i<getSize(); ++i)
    {
      Tool tool = (Tool) getElementAt(i);

      if(tool.isToolSupported())
      {
        if (tool instanceof TradingTool && tool.isFloatable())
        {
          if( ((TradingTool) tool).getMenuLocation() != -1)
          {
            result.add(tool);
          }
        }
      }
    }
    Collections.sort(result, new ToolComparator(true));
    return result;
  }

  /**
   * Getter
   *  This method is created specifically for building up the JTraderUser menu only.
   *  It picks the Dom, Reflector and Charts tools from the ToolBarModel, using the
   *  tool names found in the resource bundle.
   * @return A list containing the DOM, Reflector and Charts tools
   */
  public List getJTraderUserMenuTools()
  {
    ArrayList<Tool> result = new ArrayList<Tool>();

    // loops through the tools in the model
    for(int i = 0; i < getSize(); ++ i)
    {
      Tool tool = (Tool)getElementAt(i);
      // Only the Dom name is matched ignoring case. The Reflector and Charts names must match
      // exactly.
      if((tool.getToolName().equalsIgnoreCase(resbundle.getString("Dom")) ||
              (tool.getToolName().equals(resbundle.getString("Reflector"))) ||
              (tool.getToolName().equals(resbundle.getString("ChartsTitle"))))
              && tool instanceof TradingTool && tool.isFloatable() && ((TradingTool) tool).getMenuLocation() != -1)
      {
        result.add(tool);
      }
    }
    Collections.sort(result, new ToolComparator(true));
    return result;
  }

  public void addPropertyChangeListener(String name, PropertyChangeListener l)
  {
    getPropertyChangeSupport().addPropertyChangeListener(name,l);
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    getPropertyChangeSupport().addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(String name, PropertyChangeListener l)
  {
    getPropertyChangeSupport().removePropertyChangeListener(name, l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    getPropertyChangeSupport().removePropertyChangeListener(l);
  }

  class ToolComparator implements Comparator
  {
    boolean isMenu;
    ToolComparator(boolean menu)
    {
      isMenu = menu;
    }

    public boolean equals(Object obj)
    {
      return false;
    }

    /**
     * Compares by menu location or toolbar location, depending on isMenu. Equal locations are
     * ordered by toString(). A TradingTool compared with a non-trading tool sorts first. A
     * non-trading first argument always compares as 0.
     */
    public int compare(Object o1, Object o2)
    {
      if(o1 instanceof TradingTool)
      {
        if(o2 instanceof TradingTool)
        {
          TradingTool t1 = (TradingTool) o1;
          TradingTool t2 = (TradingTool) o2;

          final int i1 = isMenu?t1.getMenuLocation():t1.getToolbarLocation();
          final int i2 = isMenu?t2.getMenuLocation():t2.getToolbarLocation();

          if (i1 < i2)
          {
            return -1;
          }
          else if( i1 == i2)
          {
            return t1.toString().compareTo(t2.toString());
          }
          else
          {
            return 1;
          }
        }
        else
        {
          return -1;
        }
      }
      else
      {
        return 0;
      }
    }
  }

  public void toolbarChange()
  {
    // The old and new values differ, so PropertyChangeSupport always fires the event. It would
    // drop an event whose two values were equal.
    getPropertyChangeSupport().firePropertyChange(TOOLBAR_CHANGE,0,1);
  }

  public void menuChange()
  {
    getPropertyChangeSupport().firePropertyChange(MENU_CHANGE,0,1);
  }

  public static final String TOOLBAR_CHANGE = "toolbar", MENU_CHANGE = "menu";

  /**
   * Retrieves a tool by its name.
   * @return the tool with the given name, or null if no such tool could be found. */
  public Tool getTool(String string)
  {
    for (int i=0; i<getSize();++i)
    {
      if(getElementAt(i) instanceof Tool)
      {
        Tool t = (Tool) getElementAt(i);
        // Returns the first exact name match. Because of the front insertion in init, that is the
        // most recently added tool with this name.
        if(t.getToolName().equals(string)) return t;
      }
    }
    return null;
  }

  public boolean removeElement(Object obj)
  {
    boolean result = super.removeElement(obj);

    // The toolbar event fires whenever the argument is a TradingTool with a toolbar location other
    // than -1, even if nothing was removed.
    if (obj instanceof TradingTool && ((TradingTool)obj).getToolbarLocation() != -1)
      toolbarChange();

    return result;
  }
}
