/*
 * Builds each tab's real content only when the tab is first selected, and keeps exactly one real
 * component in the pane at a time. tabList and the pane trade places per index: while a tab is
 * selected, the pane holds its real component and tabList holds its placeholder; otherwise the
 * pane holds the placeholder and tabList holds the class name or the built component. loadState
 * records the names of saved child nodes, and each component's state is restored the first time a
 * component with that name is shown. Popups go to a lazily created TradingWindowDesktopPane,
 * grouped by tab index.
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.CompUtils;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;

import org.apache.log4j.Logger;

public class TradingTabbedPane extends JTabbedPane implements Disposable, PreferenceConfigurable {
  private static Logger logger = Logger.getLogger(TradingTabbedPane.class);
  /**
   * For each index: a class name until the tab is first built, then the real component while
   * hidden, or the placeholder while that tab is selected.
   */
  private ArrayList /*Component or class name*/ tabList = new ArrayList();
  /**
   * Names of child preference nodes not yet restored; null until loadState runs.
   */
  private HashMap savedSettings;
  private Preferences node;
  private int lastSelectedIndex = -1;
  private TradingWindowDesktopPane desktopPane;
  private RootPaneContainer rootPaneContainer;
  
  public TradingTabbedPane() {
    super();
    setName("TradingTabbedPane");
  }
  
  public void addTab(String title, Icon icon, String className, String tip) {
    tabList.add(className);
    // The override forces the placeholder to stay hidden, so JTabbedPane cannot show it on a
    // selection change.
    JComponent dummy = new JComponent() {
      public void setVisible(boolean cond) {
        super.setVisible(false);
      }
    };
    dummy.setVisible(false);
    super.addTab(title, icon, dummy, tip);
  }
  
  /**
   * Switching tabs swaps the old tab's real component back into tabList and puts its placeholder
   * in the pane. The new tab is then built if needed, restored, and swapped in.
   */
  public void setSelectedIndex(int index) {
    if (index != lastSelectedIndex) {
      //Change tab! We need to switch dummy with real component,
      //or instantiate new component.
      if (lastSelectedIndex != -1) {
        //Remove component and put there dummy
        Component comp = getComponentAt(lastSelectedIndex);
        JComponent dummyComp = (JComponent)tabList.get(lastSelectedIndex);
        tabList.set(lastSelectedIndex, comp);
        setComponentAt(lastSelectedIndex, dummyComp);
      }
      
      //Process new tab.
      Object o = index == -1 ? null : tabList.get(index);
      // A String means the tab has never been shown, so its class is created once here and given
      // the pane's current font.
      if (o instanceof String) {
        //Class name, create object instance.

        try {
          Class clazz = Class.forName((String)o);
          JComponent comp = (JComponent)clazz.newInstance(); //All tabs _must_ be JComponents, not other Components.
          CompUtils.applyFont(comp, getFont());
          o = comp;
        } catch (Throwable t) {
          logger.error(t);
          o = new JComponent() {  //Dont' leave start up page, put there useless, but fake panel!
          };
        } 
      }
      
      if (o instanceof JComponent) {
        //Set real state to this component
        JComponent comp = (JComponent)o;
        try {
          String name = comp.getName();
          // A component is restored only once: its name is removed from savedSettings afterwards,
          // so later selections keep its live state.
          if (name != null && 
              savedSettings != null &&
              node != null &&
              savedSettings.get(name) != null){
            //This object has been saved and we are waiting it to be restored.
            //We found it, restore it and remove from items to wait.
            if (node.nodeExists(name)) {
              Preferences compNode = node.node(name); 
              if (comp instanceof PreferenceConfigurable) {
                //Special preferences loading. 
                ((PreferenceConfigurable)comp).loadState(compNode); 
              }
              //Standard restoring - bind preferences
              Utils.loadState(comp, compNode);
            }
            savedSettings.remove(name);
          }
        } catch (BackingStoreException bse) {
          //Cannot load this component
        }

        // Stores the placeholder that was in the pane so the next switch can put it back.
        tabList.set(index, getComponentAt(index));
        setComponentAt(index, comp);
        // Fonts set while this component was hidden were left as a client property by setFont and
        // are applied only now.
        Font font = (Font)comp.getClientProperty("DelayedFont");
        if (font != null) {
          comp.putClientProperty("DelayedFont", null);
          CompUtils.applyFont(comp, font);
        }
      }
      lastSelectedIndex = index;
    }
    
    // Called even when the index is unchanged, so the desktop pane's group and bounds are always
    // refreshed.
    super.setSelectedIndex(index);
    if (desktopPane != null) {
      // Popup groups are keyed by tab index, so only the selected tab's group is selected.
      Object group = index == -1 ? null : Utils.internInt(index);
      desktopPane.setSelectedGroup(group);
      if (index != -1) {
        Component comp = getComponentAt(index);
        if (comp instanceof PopupHost) {
          desktopPane.setDesktopBounds(comp, ((PopupHost)comp).getPopupHostArea());
        }
      }
    }
  }

  public void setFont(Font font) {
    super.setFont(font);
    // tabList is null while the JTabbedPane constructor runs and after dispose, so both cases are
    // guarded here.
    if (tabList != null) {
      int index = getSelectedIndex();
      int count = tabList.size();
      for (int i = 0; i < count; i++) {
        // The selected tab's tabList entry is its placeholder, and class-name entries get the font
        // when they are built.
        if (i != index) {
          Object o = tabList.get(i);
          if (o instanceof JComponent) {
            //This is not shown, won't change immediatelly due fonts chaining (it slowing down)
            ((JComponent)o).putClientProperty("DelayedFont", font);
          }
        }
      }
    }

  }
  
  public void setRootPaneContainer(RootPaneContainer cont) {
    this.rootPaneContainer = cont;
    if (desktopPane != null) {
      desktopPane.setRootPaneContainer(cont);
    }
  }
  
  public void addPopup(java.awt.Component comp, String title, Object key) {
    int selectedIndex = getSelectedIndex();
    Component host = getComponentAt(selectedIndex);
    if (host instanceof PopupHost) {
      //Our centre for popups is the trading desktop pane
      getTradingDesktopPane().addPopup(comp, title, key, Utils.internInt(selectedIndex));
    } else {
      throw new IllegalArgumentException("Component does not implement PopupHost!");
    }
  }
  
  /**
   * Returns false without creating the desktop pane when no popup has been added yet.
   */
  public boolean isPopupActive(Object key) {
    return desktopPane != null && getTradingDesktopPane().isPopupActive(key); 
  }
  
  /**
   * Created on first use, with the root pane container and the current tab's popup area already
   * set.
   */
  private TradingWindowDesktopPane getTradingDesktopPane() {
    if (desktopPane == null) {
      desktopPane = new TradingWindowDesktopPane();
      desktopPane.setRootPaneContainer(rootPaneContainer);
      int selectedIndex = getSelectedIndex();
      Component host = getComponentAt(selectedIndex);
      if (host instanceof PopupHost) {
        desktopPane.setDesktopBounds(host, ((PopupHost)host).getPopupHostArea());
      }
      desktopPane.setSelectedGroup(Utils.internInt(selectedIndex));
    }
    return desktopPane;
  }
  
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    if (desktopPane != null) {
      // Re-lays out the children so getPopupHostArea reports bounds for the new size.
      invalidate();
      validate();
      int selectedIndex = getSelectedIndex();
      Component host = getComponentAt(selectedIndex);
      if (host instanceof PopupHost) {
        desktopPane.setDesktopBounds(host, ((PopupHost)host).getPopupHostArea());
      }
    }
  }
  
  public void saveState(Preferences node) throws BackingStoreException {
    int index = getSelectedIndex();
    node.putInt("selectedTab", index);
    int count = tabList.size();
    for (int i = 0; i < count; i++) {
      {
        // For the selected tab, tabList holds only the placeholder, so the real component is taken
        // from the pane. Tabs never shown are still class names and save nothing.
        Object o = i == index ? getComponentAt(i) : tabList.get(i);
        if (o instanceof JComponent) {
          String name = ((JComponent)o).getName();
          if (o instanceof PreferenceConfigurable) {
            //Special preferences saving. 
            ((PreferenceConfigurable)o).saveState(node.node(name)); 
          }
          Utils.saveState((JComponent)o, node.node(name));
        }
      }
    }
    
    if (savedSettings != null) {
      //Not-restored items
      Iterator iter = savedSettings.keySet().iterator();
      while (iter.hasNext()) {
        String name = (String)iter.next();
        savedSettings.get(name);
      }
    }
  }
  
  public void loadState(Preferences node) throws BackingStoreException {
    this.node = node;
    int index = node.getInt("selectedTab", 0);
    // An out-of-range stored index falls back to the first tab. For example, a stored 5 with 3
    // tabs gives 0, and any value with no tabs gives -1.
    if (index < -1 || index >= getTabCount()) {
      index = getTabCount() > 0 ? 0 : -1;
    }
    
    savedSettings = new HashMap();
    String childs[] = node.childrenNames();
    for (int i = 0; i < childs.length; i++) {
      String name = childs[i];
      savedSettings.put(name, name);
    }
    // Deselecting first makes the next call treat the same index as a change, so the shown
    // component goes through the restore step.
    if (index != -1 && index == lastSelectedIndex) {
      setSelectedIndex(-1);
    }
    setSelectedIndex(index);
  }

  public void dispose() {
    // The selected component sits in the pane, not in tabList, so it is disposed separately.
    Component selected = getSelectedComponent();
    if (selected instanceof Disposable) {
      ((Disposable)selected).dispose();
    }
    Iterator iter = tabList.iterator();
    while (iter.hasNext()) {
      Object o = iter.next();
      if (o instanceof Disposable) {
        Disposable disp = (Disposable)o;
        disp.dispose();
      }
    }
    tabList.clear();
    tabList = null;
  }

}
