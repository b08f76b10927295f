/*
 * Swaps the real internal frame for a bordered, transparent ghost panel on the drag layer during a
 * drag or resize, then gives the frame the ghost's final bounds and shows it again. The begin and
 * end calls add the ghost to layeredPane and remove it again, so setLayeredPane must be called
 * before any drag. All frame and ghost bounds go through adjustBounds, which clamps them to
 * desktopArea when one is set; a null area means no clamping. Icons are placed in rows from the
 * bottom-left of the area upward.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

//Desktop manager that drags and resizes a ghost outline panel instead of the frame
//and keeps frames inside the desktop area.

class TradingWindowDesktopManager extends DefaultDesktopManager {
  private static final Color BORDER_COLOR = Color.black;
  private static final int BORDER_THICKNESS = 2;
  private JLayeredPane layeredPane;
  private Rectangle desktopArea;
  private JPanel ghostPanel = new JPanel();
  private Cursor oldCursor;

  public TradingWindowDesktopManager() {
    ghostPanel.setOpaque(false);
    ghostPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR, BORDER_THICKNESS));
  }
  
  /**
   * Acts only when the area really changes. Each frame's current bounds are passed through
   * setBoundsForFrame again so they are clamped to the new area. Maximized frames are stretched to
   * fill it.
   */
  public void setDesktopBounds(Rectangle rect, ArrayList frames) {
    if ((desktopArea == null && rect != null) ||
        (desktopArea != null && !desktopArea.equals(rect))) {
      //Desktop area changed
      desktopArea = rect;
      //Move/resize all windows to fit desktop
      Iterator iter = frames.iterator();
      while (iter.hasNext()) {
        JInternalFrame frame = (JInternalFrame)iter.next();
        rect = frame.getBounds();
        if (frame.isMaximum() && desktopArea != null) {
          setBoundsForFrame(frame, desktopArea.x, desktopArea.y, desktopArea.width, desktopArea.height);
        } else {
          setBoundsForFrame(frame, rect.x, rect.y, rect.width, rect.height);
        }
      }
    }  
  }
  
  public void setLayeredPane(JLayeredPane layeredPane) {
    this.layeredPane = layeredPane;
  }
  
  public void placeFrame(JInternalFrame frame) {
    Dimension d = frame.getSize();
    if (desktopArea != null) {
      // Puts the frame at the bottom-left of the area. For example, area (10,20,400,300) and frame
      // height 100 give location (10,220). A frame taller than the area is placed at the area's
      // top.
      frame.setLocation(desktopArea.x, desktopArea.y + Math.max(0, desktopArea.height - d.height));
    }
  }

  public void beginDraggingFrame(JComponent comp) {
    Rectangle r = comp.getBounds();
    ghostPanel.setBounds(r);
    comp.setVisible(false);
    layeredPane.add(ghostPanel);
    layeredPane.setLayer(ghostPanel, JLayeredPane.DRAG_LAYER.intValue());
    layeredPane.setVisible(true);
  }
  
  public void dragFrame(JComponent comp, int x, int y) {
    Dimension d = ghostPanel.getSize();
    setBoundsForFrame(ghostPanel, x, y, d.width, d.height);
  }

  public void endDraggingFrame(JComponent comp) {
    Rectangle r = ghostPanel.getBounds();
    layeredPane.remove(ghostPanel);
    comp.setBounds(r);
    comp.setVisible(true);
  }
  
  public void beginResizingFrame(JComponent comp, int direction) {
    // The cursor is saved before super sets the resize cursor, so endResizingFrame can restore it
    // on the ghost.
    oldCursor = comp.getCursor();
    super.beginResizingFrame(comp, direction);
    Cursor cursor = comp.getCursor();
    Rectangle r = comp.getBounds();
    ghostPanel.setBounds(r);
    comp.setVisible(false);
    layeredPane.add(ghostPanel);
    layeredPane.setLayer(ghostPanel, JLayeredPane.DRAG_LAYER.intValue());
    ghostPanel.setVisible(true);
    ghostPanel.setCursor(cursor);
  }

  public void resizeFrame(JComponent comp, int x, int y, int width, int height) {
    //Some components do not have minimal size set (in terms of getMinimumSize). So the ghost
    //window vae be as big as it's content, but then original "frame" shrank on orginal size
    //which is greater than contained component. So if minimal size is set, do no resize
    //below this.
    Dimension minSize = ghostPanel.getMinimumSize();
    // Sizes smaller than the ghost panel's minimum size are raised to that minimum.
    if (width < minSize.width) {
      width = minSize.width;
    }
    if (height < minSize.height) {
      height = minSize.height;
    }
    setBoundsForFrame(ghostPanel, x, y, width, height);
  }
  
  public void endResizingFrame(JComponent comp) {
    Rectangle r = ghostPanel.getBounds();
    ghostPanel.setCursor(oldCursor);
    layeredPane.remove(ghostPanel);
    comp.setBounds(r);
    comp.setVisible(true);
  }
  
  public void maximizeFrame(JInternalFrame frame) {
    super.maximizeFrame(frame);
    if (desktopArea != null) {
      //Super method does not respect desktop area, propagate it
      setBoundsForFrame(frame, desktopArea.x, desktopArea.y, desktopArea.width, desktopArea.height);
    }
  }
  
  protected Rectangle getBoundsForIconOf(JInternalFrame frame) {
    JInternalFrame.JDesktopIcon icon = frame.getDesktopIcon();
    Dimension prefSize = icon.getPreferredSize();
    Container c = frame.getParent();

    if (c == null) {
      return desktopArea != null ? new Rectangle(desktopArea.x, desktopArea.y, prefSize.width, prefSize.height) :
                                   new Rectangle(0, 0, prefSize.width, prefSize.height);
    }
    
    // Searches from the bottom-left corner for a free icon-sized slot. It moves right by the width
    // of the last icon checked, and moves one row up when the slot passes the parent width.
    Rectangle parentBounds = desktopArea == null ? c.getBounds() : desktopArea;
    Component[] components = c.getComponents();
    Rectangle availableRectangle = null;
    JInternalFrame.JDesktopIcon currentIcon = null;
    int x = parentBounds.x;
    int y = parentBounds.y + parentBounds.height - prefSize.height;
    int w = prefSize.width, h = prefSize.height;
    boolean found = false;

    while (!found) {
      availableRectangle = new Rectangle(x, y, w, h);
      found = true;

      for (int i = 0; i < components.length; i++) {
        if (components[i] instanceof JInternalFrame) {
          currentIcon = ((JInternalFrame)components[i]).getDesktopIcon();
        } else if (components[i] instanceof JInternalFrame.JDesktopIcon) {
          currentIcon = (JInternalFrame.JDesktopIcon)components[i];
        } else {
          continue;
        }

        // Skip the icon of the frame itself.
        if (!currentIcon.equals(icon)) {
          if (availableRectangle.intersects(currentIcon.getBounds())) {
            found = false;
            break;
          }
        }
      }

      // No frame or icon was found among the children, so the first slot is free.
      if (currentIcon == null) {
        return(availableRectangle);
      }

      x += currentIcon.getBounds().width;

      if ((x + w) > (parentBounds.width)) {
        x = 0;
        y -= h;
      }
    }

    return availableRectangle;
  }
  
  public void setBoundsForFrame(JComponent frame, int x, int y, int width, int height) {
    Rectangle rect = adjustBounds(x, y, width, height);
    super.setBoundsForFrame(frame, rect.x, rect.y, rect.width, rect.height);
  }
  
  Rectangle adjustBounds(int x, int y, int width, int height) {
    // Example with area (0,0,500,400): a request of (450,10,100,50) reaches the right edge, so x
    // becomes 400. With width 600, x would be -100, so x is set to 0 and width is cut to 500.
    if (desktopArea != null) {
      if (x < desktopArea.x) {
        x = desktopArea.x; //Left side
      }
      if (y < desktopArea.y) {
        y = desktopArea.y; //Up side
      }
      if (x + width >= desktopArea.x + desktopArea.width) { 
        x = desktopArea.x + desktopArea.width - width; //Right side
        if (x < desktopArea.x) {
          x = desktopArea.x;
          width = desktopArea.x + desktopArea.width - x;
        }
      }
      if (y + height >= desktopArea.y + desktopArea.height) {
        y = desktopArea.y + desktopArea.height - height; //Down side
        if (y < desktopArea.y) {
          y = desktopArea.y;
          height = desktopArea.y + desktopArea.height - y;
        }
      }
    }
    return new Rectangle(x, y, width, height);
  }
  

}
