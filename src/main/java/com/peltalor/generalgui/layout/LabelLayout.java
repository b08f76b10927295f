package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Multiple Column layout manager suitable for a label-control layout.  The layout manager
 * is initially created with a pixel-spacing of 2 pixels from the left and right edges.  The labels
 * and components default to a left alignment, but can be centered or right aligned using the
 * setHorizontalAlignment method.  Columns are created if all of the controls are too
 * tall to fit in the container.<br><br>
 * If more than a single column is needed, each column will be pixel-aligned to allow for aesthetically
 * pleasing layout.
 * <br><br>
 * The parent container should use an empty border and insets.  (EtchedBorder for debugging purposes)
 *
 */
public final class LabelLayout implements LayoutManager {
  /**
   * Values only need to be distinct within one axis. RIGHT and TOP are both 2 and CENTER serves
   * both, because hAlign and vAlign are switched on separately.
   */
  public static final int LEFT = 0;
  public static final int RIGHT = 2;
  public static final int CENTER = 1;
  public static final int TOP = 2;
  public static final int BOTTOM = 3;
  public static final int SPREAD = 4;

  protected int hGap = 2, vGap = 2;
  protected int hSpacing = 2, vSpacing = 2;
  protected int hAlign = LEFT;
  /**
   * SPREAD shares the free height equally above, between and below the label-control pairs.
   */
  protected int vAlign = SPREAD;

  /**
   * Constructs a LabelLayout with pixel spacing on the left and right edge of 2 pixels
   * and the vertical alignment set to SPREAD and alignments set to left for labels and controls
   */
  public LabelLayout() {
    this(2,2,2,2,LEFT,SPREAD);
  }

  /**
   * Constructs a LabelLayout with pixel gaps in between components at hGap horizontally
   * and vGap vertically
   * @param hGap Pixels of horizontal distance between components (2 by default)
   * @param vGap Pixels of vertical distance between components (2 by default)
   */
  public LabelLayout(int hGap, int vGap) {
    this(hGap,vGap,2,2,LEFT,SPREAD);
  }

  /**
   * Constructs a LabelLayout with pixel gaps set to the specified  parameters.
   * @param hGap Pixels of horizontal distance between components (2 by default)
   * @param vGap Pixels of vertical distance between components (2 by default)
   * @param hSpacing Pixels between the edge of the parent container and the nearest components
   * @param vSpacing Pixels between the edge of the parent container and its border (2 by default)
   */
  public LabelLayout(int hGap, int vGap, int hSpacing, int vSpacing) {
    this(hGap,vGap,hSpacing,vSpacing,LEFT,SPREAD);
  }

  /**
   * Constructs a LabelLayout with pixel gaps set to the specified  parameters
   * alignments set to the specified parameters.
   * @param hGap Pixels of horizontal distance between components (2 by default)
   * @param vGap Pixels of vertical distance between components (2 by default)
   * @param hSpacing Pixels between the edge of the parent container and the nearest components
   * @param vSpacing Pixels between the edge of the parent container and its border (2 by default)
   * @param hAlign Horizontal alignment for name-control pairs (one of LEFT, CENTER, RIGHT)
   * @param vAlign Vertical alignment for name-control pairs (one of TOP, CENTER, BOTTOM, SPREAD)
   */
  public LabelLayout(int hGap, int vGap, int hSpacing, int vSpacing, int hAlign, int vAlign) {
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

  public void addLayoutComponent(String name, Component component) { }
  public void removeLayoutComponent(Component component) { }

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
   * @param value The alignment specified by one of the following constants: TOP=2, CENTER=1, BOTTOM=3, SPREAD=4
   */
  public void setVerticalAlignment(int value) {
    vAlign = value;
  }

  /**
   * Gets the vertical alignment for components
   * @return The alignment specified by one of the following constants: TOP=2, CENTER=1, BOTTOM=3, SPREAD=4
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
    // Visible components are paired in order: even positions are labels and odd positions are
    // their controls. Hiding only one member of a pair shifts every later label onto the wrong
    // control.
    List components = getVisibleComponents(parent);
    // A trailing unpaired component is dropped and never gets bounds. With fewer than one pair,
    // nothing is laid out.
    int count = (components.size()/2)*2;
    if ( count < 2) return;
    Dimension[] sizes = new Dimension[count];
    int[] h = new int[count];
    for (int i=0;i<count;i++) {
      sizes[i] = ((Component)components.get(i)).getPreferredSize();
    }
    int first = 0,y = sy,cols = 0;
    int[] col = new int[count/2];
    for (int i=0;i<count-1;i+=2) {
      // The pair height is stored at the label's index and is the taller of the two sizes.
      h[i] = Math.max(sizes[i].height,sizes[i+1].height);
      // A pair that would cross the bottom limit opens a new column. The first pair never moves,
      // so column 0 is never empty.
      if (i > first && y+h[i] > height) {
        cols++;
        y = sy;
      }
      col[i/2] = cols;
      y += h[i]+vGap;
    }
    // Turns the last column index into a column count.
    cols++;
    int[] lw = new int[cols];
    int[] cw = new int[cols];
    int[] th = new int[cols];
    int[] cnt = new int[cols];
    for (int i=0;i<cols;i++) {
      lw[i] = cw[i] = th[i] = cnt[i] = 0;
    }
    for (int i=0;i<count-1;i+=2) {
      // record all column widths, etc
      int c = col[i/2];
      lw[c] = Math.max(lw[c],sizes[i].width);
      cw[c] = Math.max(cw[c],sizes[i+1].width);
      cnt[c]++;
      th[c] += h[i];
      // SPREAD leaves the gaps out of th because its spacing is derived from the leftover height.
      if (i > 0 && vAlign != SPREAD) th[c] += vGap;
    }
    // Total width is each column's label width, hGap and control width, plus 2*hGap between
    // columns. Example: two columns with lw 50 and 40, cw 100 and 80, and hGap 2 give 4 + 152 +
    // 122 = 278.
    int tw = (cols-1)*hGap*2;
    for (int i=0;i<cols;i++) {
      tw = tw+lw[i]+hGap+cw[i];
    }
    int x = 0;
    // An unknown hAlign leaves x at 0.
    switch (hAlign) {
      case LEFT:
        x = insets.left+hSpacing;
        break;
      case CENTER:
        x = (size.width-tw)/2;
        break;
      case RIGHT:
        x = size.width-insets.right-hSpacing-tw;
        break;
    }
    int last = -1,yg = vGap;
    for (int i=0;i<count-1;i++) {
      int c = col[i/2];
      if (c != last) { // new column
        last = c;
        // Steps past the previous column: hGap inside the pair plus 2*hGap between columns,
        // matching tw.
        if (c > 0) x += lw[c-1]+cw[c-1]+hGap*3;
        switch (vAlign) {
          case BOTTOM:
            y = height-th[c];
            break;
          case CENTER:
            y = sy+(height-sy-th[c])/2;
            yg = vGap;
            break;
          case TOP:
            y = sy;
            break;
          case SPREAD:
            // Integer division, so leftover pixels collect at the bottom. Example: a free height
            // of 200 with th 140 and two pairs gives yg 20.
            yg = (height-sy-th[c])/(cnt[c]+1);
            y = sy+yg;
            break;
        }
      }
      // center the pair vertically within the row
      int hp = h[i];
      // Labels are right-aligned so they end at the control column. Controls start hGap to the
      // right of it.
      int yp = y+(hp-sizes[i].height)/2;
      ((Component)components.get(i)).setBounds(x+lw[c]-sizes[i].width,yp,sizes[i].width,sizes[i].height);
      // Moves to the control. Together with the loop's own i++, each pass handles exactly one
      // pair.
      i++;
      yp = y+(hp-sizes[i].height)/2;
      ((Component)components.get(i)).setBounds(x+lw[c]+hGap,yp,sizes[i].width,sizes[i].height);
      y += hp+yg;
    }
  }

  /**
   * Keeps container order, which determines the label-control pairing.
   */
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
    // Measures all pairs as one column of preferred sizes. Extra columns opened by layoutContainer
    // are not counted.
    int lWidth = 0,cWidth = 0,height=0;
    int count = components.size()/2;
    for (int i=0;i<count*2;) {
      Dimension size = ((Component)components.get(i++)).getPreferredSize();
      lWidth = Math.max(size.width,lWidth);
      int h = size.height;
      size = ((Component)components.get(i++)).getPreferredSize();
      cWidth = Math.max(size.width,cWidth);
      height += Math.max(h,size.height);
    }
    // Example: hSpacing 2, lWidth 50, hGap 2, cWidth 100 and no insets give width 156.
    int width = hSpacing*2+lWidth+hGap+cWidth+insets.left+insets.right;
    height = vSpacing*2+height+(count-1)*vGap+insets.top+insets.bottom;
    return new Dimension(width,height);
  }

  /**
   * Returns the minimum size
   */
  public Dimension preferredLayoutSize(Container parent) {
    return minimumLayoutSize(parent);
  }
}
