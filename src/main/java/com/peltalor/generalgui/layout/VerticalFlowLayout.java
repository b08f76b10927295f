package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Multiple column vertical flow layout manager suitable for listing on components sequentially in
 * columns.  The layout manager is initially created with a pixel-spacing of 2 pixels from the left and right edges.
 * Columns are created when the controls are taller than the container.<br><br>
 * If more than a single column is needed, each column will be pixel-aligned to allow for aesthetically
 * pleasing layout.
 * <br><br>
 * The parent container should use an empty border and insets.  (EtchedBorder for debugging purposes)
 *
 */
public class VerticalFlowLayout implements LayoutManager {
  /**
   * Any vAlign other than SPREAD, BOTTOM or CENTER lays columns out from the top. Any hAlign other
   * than RIGHT or CENTER aligns left.
   */
  public static final int LEFT = 0;
  public static final int RIGHT = 2;
  public static final int CENTER = 1;
  public static final int TOP = 3;
  public static final int BOTTOM = 4;
  public static final int SPREAD = 5;

  protected int hGap = 2, vGap = 2;
  protected int hSpacing = 2, vSpacing = 2;
  protected int hAlign = LEFT;
  protected int vAlign = SPREAD;
  /**
   * Wrap height used only by minimumLayoutSize, where 0 turns wrapping off. layoutContainer wraps
   * by the container's actual height.
   */
  protected int prefHeight = 0;
  protected boolean forceWidth = false;

  /**
   * Constructs a VerticalFlowLayout with pixel spacing on the left and right edge of 2 pixels
   * and the vertical alignment set to SPREAD and control alignment left
   */
  public VerticalFlowLayout() {
    this(2,2,2,2,LEFT,SPREAD);
  }

  /**
   * Constructs a VerticalFlowLayout with pixel gaps in between components at hGap horizontally
   * and vGap vertically
   * @param hGap Pixels of horizontal distance between components (2 by default)
   * @param vGap Pixels of vertical distance between components (2 by default)
   */
  public VerticalFlowLayout(int hGap, int vGap, int hSpacing, int vSpacing) {
    this(hGap,vGap,hSpacing,vSpacing,LEFT,SPREAD);
  }

  /**
   * Constructs a VerticalFlowLayout with pixel gaps set to the specified  parameters.
   * @param hGap Pixels of horizontal distance between components (2 by default)
   * @param vGap Pixels of vertical distance between components (2 by default)
   * @param hSpacing Pixels between the edge of the parent container and the nearest components
   * @param vSpacing Pixels between the edge of the parent container and its border (2 by default)
   * @param hAlign Horizontal alignment for controls (one of LEFT--default, CENTER, RIGHT)
   * @param vAlign Vertical alignment for controls (one of TOP, CENTER, BOTTOM, SPREAD--default)
   */
  public VerticalFlowLayout(int hGap, int vGap, int hSpacing, int vSpacing, int hAlign, int vAlign) {
    this.hGap = hGap;
    this.vGap = vGap;
    this.hSpacing = hSpacing;
    this.vSpacing = vSpacing;
    this.hAlign = hAlign;
    this.vAlign = vAlign;
  }

  /** Sets the horizontal gap (in pixels). */
  public void setHGap(int value) {
    hGap = value;
  }

  /** Returns the horizontal gap. */
  public int getHGap() {
    return hGap;
  }

  /** Sets the vertical gap. */
  public void setVGap(int value) {
    vGap = value;
  }

  /** Returns the vertical gap. */
  public int getVGap() {
    return vGap;
  }

  /** Sets the horizontal spacing (in pixels). */
  public void setHSpacing(int value) {
    hSpacing = value;
  }

  /** Returns the horizontal spacing. */
  public int getHSpacing() {
    return hSpacing;
  }

  /** Sets the vertical spacing */
  public void setVSpacing(int value) {
    vSpacing = value;
  }

  /** Returns the vertical spacing */
  public int getVSpacing() {
    return vSpacing;
  }

  public void addLayoutComponent(String name, Component comp) { }
  public void removeLayoutComponent(Component comp) { }

  /**
   * Sets the horizontal alignment for components
   * @param value The alignment specified by one of the following constants: LEFT=0, CENTER=1, RIGHT=2
   */
  public void setHorizontalAlignment(int value) {
    hAlign = value;
  }

  /**
   * Gets the horizontal alignment for components
   * @return The alignment specified by one of the following constants: LEFT=0, CENTER=1, RIGHT=2
   */
  public int getHorizontalAlignment() {
    return hAlign;
  }

  /**
   * Sets the vertical alignment for components
   * @param value The alignment specified by one of the following constants: TOP=3, CENTER=1, BOTTOM=4, SPREAD=5
   */
  public void setVerticalAlignment(int value) {
    vAlign = value;
  }

  /**
   * Gets the vertical alignment for components
   * @return The alignment specified by one of the following constants: TOP=3, CENTER=1, BOTTOM=4, SPREAD=5
   */
  public int getVerticalAlignment() {
    return vAlign;
  }

  /**
   * Performs the layout for the parent
   */
  public void layoutContainer(Container parent) {
    Dimension size = parent.getSize();
    Insets insets = parent.getInsets();
    int sy = insets.top+vSpacing;
    int height = size.height-insets.bottom-vSpacing;
    // Right edge of the usable area. With forceWidth, each component's width is set to this value
    // minus hSpacing.
    int width = size.width-insets.right-hSpacing;
    List components = getVisibleComponents(parent);
    int count = components.size();
    Dimension[] sizes = new Dimension[count];
    int[] cols = new int[count];
    int col=0,last=0,y=sy;
    for (int i=0;i<count;i++) {
      sizes[i] = ((Component)components.get(i)).getPreferredSize();
      if (forceWidth) sizes[i].width = width-hSpacing;
      // A component that would cross the bottom limit opens a new column. The first component of a
      // column never moves, so no column is empty.
      if (i > last && y+sizes[i].height > height) { // new column
        last = i;
        col++;
        y = sy;
      }
      y = y+sizes[i].height+vGap;
      cols[i] = col;
    }
    // col holds the last column index here, hence col+1 entries.
    int[] widths = new int[col+1]; // allocate the width array
    for (int i=0;i<count;i++) {
      int column = cols[i];
      widths[column] = Math.max(widths[column],sizes[i].width);
    }
    col = 0;
    y=sy;
    int h = 0,first = 0;
    int x = insets.left+hSpacing;
    // Runs one step past the end so the last column is flushed when i == count.
    for (int i=0;i<=count;i++) {
      // i == count is tested first so cols[i] is never read past the end. An empty container
      // therefore returns with nothing laid out.
      if ((i == count) || (cols[i] != col)) {
        int n = i-first;
        y = sy;
        double py = y;
        double vg = vGap;
        // SPREAD keeps the spacing as a double so rounding does not pile up; each position is
        // truncated to int only when set. Example: a free height of 100, column height 70 and two
        // components give vg 10.0, so tops fall at sy+10 and at sy+20 plus the first height.
        if (vAlign == SPREAD) {
          vg = (double)(height-sy-h)/(n+1);
          py += vg;
        } else if (vAlign == BOTTOM) {
          // BOTTOM and CENTER place the column's heights plus vGap between its n components.
          py = height-(h+vGap*(n-1));
        } else if (vAlign == CENTER) {
          py = sy+(height-sy-(h+vGap*(n-1)))/2;
        }
        for (int j=first;j<i;j++) {
          int sx = x;
          // Alignment is relative to the widest component in the column.
          if (hAlign == RIGHT) sx += widths[col]-sizes[j].width;
          else if (hAlign == CENTER) sx += (widths[col]-sizes[j].width)/2;
          ((Component)components.get(j)).setBounds(sx,(int)py,sizes[j].width,sizes[j].height);
          py += sizes[j].height+vg;
        }
        if (i == count) return;
        h = 0;
        first = i;
        // The next column starts after this column's widest component plus hGap.
        x += widths[col] + hGap;
        col++;
      }
      // Added after the flush, so a column's first component is counted in the new h.
      h += sizes[i].height;
    }
  }

  protected List getVisibleComponents(Container parent) {
    Component[] components = parent.getComponents();
    List result = new ArrayList(components.length);
    for (int i=0;i<components.length;i++) {
      Component component = components[i];
      if (component.isVisible()) result.add(component);
    }
    return result;
  }

  /**
   * Returns the minimum size for the container
   */
  public Dimension minimumLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    List components = getVisibleComponents(parent);
    // Wraps by prefHeight, with each column's height starting at 2*vSpacing, and column widths add
    // up with hGap between them. Example: prefHeight 100, vSpacing 2, vGap 2 and heights 40, 40,
    // 40 give columns of 86 and 44, so height 86 plus insets.
    Dimension size = new Dimension(0,vSpacing*2);
    int width=0, height = vSpacing * 2;
    int count = components.size();
    boolean any = false;
    for (int i=0;i<count;i++) {
      Dimension cSize = ((Component)components.get(i)).getPreferredSize();
      if (any && prefHeight != 0 && height+cSize.height > prefHeight) {
        size.height = Math.max(size.height,height);
        size.width += width+hGap;
        width = 0;
        any = false;
        height = vSpacing*2+cSize.height;
      } else {
        height += cSize.height+(any?vGap:0);
        any = true;
      }
      width = Math.max(cSize.width,width);
    }
    // With no components, the size is 2*hSpacing by 2*vSpacing plus insets.
    if (count > 0) {
      size.height = Math.max(size.height,height);
      size.width += width;
    }
    size.width += hSpacing*2+insets.left+insets.right;
    size.height += insets.top+insets.bottom;
    return new Dimension(size.width,size.height);
  }

  /**
   * Returns the minimum size
   */
  public Dimension preferredLayoutSize(Container parent) {
    return minimumLayoutSize(parent);
  }

  /**
   * Sets the maximum height to wrap the components
   * @param value Large values make the layout appear in a single column. Smaller values result in wrapping the components.
   */
  public void setPreferredHeight(int value) {
    prefHeight = value;
  }

  /**
   * Gets the maximum height / wrap height
   * @return The maximum height
   */
  public int getPreferredHeight() {
    return prefHeight;
  }

  /**
   * Returns true if the components should be forced to fill the container's width
   */
  public boolean isForceWidth() {
    return forceWidth;
  }

  /**
   * Set to true to force the components to fill the container's width
   */
  public void setForceWidth(boolean value) {
    forceWidth = value;
  }
}
