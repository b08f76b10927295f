/*
 * Manages internal popup frames that logically belong to this desktop pane but are physically
 * placed on the palette layer of a root pane container's layered pane. Each frame stores its
 * group, key, saved location and iconified state as client properties. A frame is visible only
 * when its group is the selected group, compared by identity. When the root changes, frames are
 * detached from the old layered pane with their locations saved relative to a reference component,
 * then reattached to the new one. The desktop manager adjusts and places frames within bounds
 * given relative to that component.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class TradingWindowDesktopPane extends JDesktopPane {
  private static final String GROUP_PROPERTY = "PaneGroupProperty";
  private static final String LOCATION_PROPERTY = "PaneLocationProperty"; 
  private static final String ICON_PROPERTY = "PaneIconProperty";
  private static final String KEY_PROPERTY = "PaneKeyProperty";
  private static final int FRAMES_LAYER = JLayeredPane.PALETTE_LAYER;
  private ArrayList frames = new ArrayList();
  private TradingWindowDesktopManager manager = new TradingWindowDesktopManager();
  private RootPaneContainer root;
  private Object selectedGroup;
  private Component comp;
  private Rectangle desktopBounds;
  
  TradingWindowDesktopPane() {
    super();
    // The superclass setter is called directly because this class overrides setDesktopManager to
    // do nothing.
    super.setDesktopManager(manager);
    setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
  }
  
  /**
   * Empty, so any later call leaves the manager installed by the constructor in place.
   */
  public void setDesktopManager(DesktopManager manager) {
    
  }
  
  public void addPopup(java.awt.Component comp, String title, Object key, Object group) {
    // The frame's parent is the root's layered pane, not this pane, so getDesktopPane is
    // overridden to return this pane and its manager.
    JInternalFrame frame = new JInternalFrame(title, true, true, true, true) {
      public JDesktopPane getDesktopPane() {
        return TradingWindowDesktopPane.this;
      }
      
      public void setBounds(int x, int y, int width, int height) {
        // Every bounds change, including those from dragging and pack, first passes through the
        // manager's adjustBounds.
        Rectangle rect = manager.adjustBounds(x, y, width, height);
        super.setBounds(rect.x, rect.y, rect.width, rect.height);
      }
    };
    
    frame.addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosed(InternalFrameEvent evt) {
        // Dropping the closed frame keeps getCount and isPopupActive limited to open frames; the
        // listener then removes itself.
        frames.remove(frame);
        frame.removeInternalFrameListener(this);
      }
    });
    
    frame.getContentPane().add(comp);
    frame.pack();
    // The group is passed as the constraint, so this call goes to addImpl, which rejects a null
    // group.
    add(frame, group);
    frame.putClientProperty(KEY_PROPERTY, key);
    
    frames.add(frame);
    manager.placeFrame(frame);
  }
  
  public boolean isPopupActive(Object key) {
    Iterator iter = frames.iterator();
    while (iter.hasNext()) {
      JInternalFrame f = (JInternalFrame)iter.next();
      // A match on any frame with an equal key is enough, so duplicate keys still return true.
      if (key.equals(f.getClientProperty(KEY_PROPERTY))) {
        return true;
      }
    }
    
    return false;
  }
  
  public int getCount() {
    return frames.size();
  }
  
  public void setRootPaneContainer(RootPaneContainer root) {
    // Compared by identity, so setting the same root again does nothing. Frames leave the old root
    // before the field changes because removeInternalFrames reads it.
    if (root != this.root) {
      if (this.root != null) {
        removeInternalFrames();
      }
      this.root = root;
      manager.setLayeredPane(root == null ? null : root.getLayeredPane());
      assignDesktopBounds();
      if (root != null) {
        addInternalFrames();
      }
    }
  }
  
  public void setDesktopBounds(Component comp, Rectangle rect) {
    //Rect is relative to comp; it is converted to the layered pane when a root is present
    this.comp = comp;
    this.desktopBounds = rect;
    // Without a root the rectangle is only stored; setRootPaneContainer applies it later.
    if (root != null) {
      assignDesktopBounds();
    }
  }
  
  public void setSelectedGroup(Object group) {
    // Without a root only the selection is recorded; addInternalFrames applies it when a root
    // arrives.
    if (root != null && group != selectedGroup) {
      Iterator iter = frames.iterator();
      while (iter.hasNext()) {
        JInternalFrame frame = (JInternalFrame)iter.next();
        Object frameGroup = frame.getClientProperty(GROUP_PROPERTY);
        frame.setVisible(group == frameGroup);
        if (frame.isIcon()) {
          // The desktop icon is a separate component, so its visibility must be set as well.
          frame.getDesktopIcon().setVisible(group == frameGroup);
        }
      }
    }
    selectedGroup = group;
  }
  
  protected void addImpl(Component comp, Object constraints, int index) {
    if (constraints == null || !(comp instanceof JInternalFrame)) {
      throw new IllegalArgumentException("Illegal addImpl call");
    }
    
    ((JInternalFrame)comp).putClientProperty(GROUP_PROPERTY, constraints);
    // A new frame stays hidden unless a root exists and its group is the non-null selected group.
    comp.setVisible((root != null) && (selectedGroup != null) && (constraints == selectedGroup));
    if (root != null) {
      root.getLayeredPane().add(comp, FRAMES_LAYER);
    }
  }
  
  private void addInternalFrames() {
    JLayeredPane layeredPane = root.getLayeredPane();
    Iterator iter = frames.iterator();
    while (iter.hasNext()) {
      JInternalFrame frame = (JInternalFrame)iter.next();
      layeredPane.add(frame, FRAMES_LAYER);
      Point location = (Point)frame.getClientProperty(LOCATION_PROPERTY);
      if (location != null) {
        // The saved point is relative to comp and is converted into the new layered pane's
        // coordinates.
        location = SwingUtilities.convertPoint(comp, location, layeredPane);
        frame.setLocation(location);
      }
      Object frameGroup = frame.getClientProperty(GROUP_PROPERTY);
      frame.setVisible(selectedGroup == frameGroup);
      // Iconifying happens only after the frame is back in a layered pane.
      if (frame.getClientProperty(ICON_PROPERTY) == Boolean.TRUE) {
        try {
          frame.setIcon(true);
        } catch (PropertyVetoException e) {
          //This is cannot happen now
        }
      }
    }
  }
  
  private void removeInternalFrames() {
    JLayeredPane layeredPane = root.getLayeredPane();
    Iterator iter = frames.iterator();
    while (iter.hasNext()) {
      JInternalFrame frame = (JInternalFrame)iter.next();
      Point location = frame.getLocation();
      // Saving the location relative to comp lets the frame keep its place when moved to another
      // root.
      location = SwingUtilities.convertPoint(layeredPane, location, comp);
      frame.putClientProperty(LOCATION_PROPERTY, location);
      layeredPane.remove(frame);
      // The iconified state is recorded before de-iconifying, which would otherwise lose it.
      frame.putClientProperty(ICON_PROPERTY, frame.isIcon() ? Boolean.TRUE : Boolean.FALSE);
      if (frame.isIcon()) {
        try {
          frame.setIcon(false); //De-iconify while detached; iconified again in addInternalFrames
        } catch (PropertyVetoException e) {
          //cannot happen now
        }
      }
    }
  }
  
  private void assignDesktopBounds() {
    // The component, the rectangle and a root are all needed to convert the bounds into
    // layered-pane coordinates.
    if (comp != null && desktopBounds != null && root != null) {
      manager.setDesktopBounds(SwingUtilities.convertRectangle(comp, desktopBounds, root.getLayeredPane()), frames);
    }
  }


}
