package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A FlowLayout utility class that allows a horizontal alignment
 *
 * @see java.awt.FlowLayout
 * */
public class FlowAlignLayout implements LayoutManager {
  /**
   * CENTER serves both axes. hAlign takes LEFT, CENTER or RIGHT and vAlign takes TOP, CENTER or
   * BOTTOM. Any other vAlign value lays the rows out from the top, and any other hAlign value
   * starts them at the left inset.
   */
  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;
  public static final int TOP = 3;
  public static final int BOTTOM = 4;

  protected int hAlign = CENTER;
  protected int vAlign = CENTER;
  protected int hgap = 5;
  protected int vgap = 5;
  /**
   * Wrap width in pixels. 0 turns wrapping off, so every visible component stays on one row.
   */
  protected int prefWidth = 0;
  protected boolean equalHeights = false;


  /** Initializes the alignment to CENTER, CENTER
   * @see #FlowAlignLayout(int,int,int,int) */
  public FlowAlignLayout() {
    this(CENTER, CENTER, 5, 5, false);
  }

  /**
   * Initializes with a horizontal alignment of <I>hAlign</I>
   * @param hAlign One of LEFT, CENTER, RIGHT
   * @see #FlowAlignLayout(int,int,int,int)
   */
  public FlowAlignLayout(int hAlign) {
    this(hAlign, CENTER, 5, 5, false);
  }

  /**
   * Initializes with a horizontal alignment of <I>hAlign</I>
   * @param hAlign One of LEFT, CENTER, RIGHT
   * @param equalHeights True if all components should have the same height
   * @see #FlowAlignLayout(int,int,int,int)
   */
  public FlowAlignLayout(int hAlign, boolean equalHeights) {
    this(hAlign, CENTER, 5, 5, equalHeights);
  }

  /**
   * Initializes with a horizontal gap of <I>hgap</I> and a vertical gap of
   * <I>vgap</I>, and a horizontal alignment of CENTER and vertical alignment of CENTER.
   * @param hgap The horizontal gap (in pixels)
   * @param vgap The vertical gap (in pixels)
   * @see #FlowAlignLayout(int,int,int,int)
   */
  public FlowAlignLayout(int hgap, int vgap) {
    this(CENTER, CENTER, hgap, vgap, false);
  }

  /**
   * Initializes with a horizontal alignment of <I>hAlign</I>, a horizontal gap of
   * <I>hgap</I> and a vertical gap of <I>vgap</I>, and a vertical alignment of CENTER.
   * @param hAlign One of LEFT, CENTER, RIGHT
   * @param hgap The horizontal gap (in pixels)
   * @param vgap The vertical gap (in pixels)
   * @see #FlowAlignLayout(int,int,int,int)
   */
  public FlowAlignLayout(int hAlign, int hgap, int vgap) {
    this(hAlign, CENTER, hgap, vgap, false);
  }

  /**
   * Constructs a new FlowAlignLayout with alignment determined by the parameters
   * and with the horizontal and vertical gap sizes determined by the parameters
   * @param hAlign One of LEFT, CENTER, RIGHT
   * @param vAlign One of TOP, CENTER, BOTTOM
   * @param hgap The horizontal gap (in pixels)
   * @param vgap The vertical gap (in pixels)
   */
  public FlowAlignLayout(int hAlign, int vAlign, int hgap, int vgap) {
    this(hAlign, vAlign, hgap, vgap, false);
  }

  /**
   * Constructs a new FlowAlignLayout with the alignment specified by the parameters and
   * the horizontal and vertical gap sizes determined by the parameters and components set
   * to equal heights (if requested)
   * @param hAlign One of LEFT, CENTER, RIGHT
   * @param vAlign One of TOP, CENTER, BOTTOM
   * @param hgap The horizontal gap (in pixels)
   * @param vgap The vertical gap (in pixels)
   * @param equalHeights True if all components should have the same height
   */
  public FlowAlignLayout(int hAlign, int vAlign, int hgap, int vgap, boolean equalHeights) {
    this.hAlign = hAlign;
    this.vAlign = vAlign;
    this.hgap = hgap;
    this.vgap = vgap;
    this.equalHeights = equalHeights;
  }

  /**
   * Sets the horizontal gap (in pixels)
   * @param value The new horizontal gap (in pixels)
   */
  public void setHgap(int value) {
    hgap = value;
  }

  /**
   * Gets the current horizontal gap (in pixels) used by this object
   * @return The current horizontal gap (in pixels) used by this object
   */
  public int getHgap() {
    return hgap;
  }

  /**
   * Sets the vertical gap (in pixels)
   * @param value The new vertical gap (in pixels)
   */
  public void setVgap(int value) {
    vgap = value;
  }

  /**
   * Gets the current vertical gap (in pixels) used by this object
   * @return The current vertical gap (in pixels) used by this object
   */
  public int getVgap() {
    return vgap;
  }

  /**
   * Sets the horizontal alignment
   * @param value One of LEFT, CENTER, RIGHT
   */
  public void setHorizontalAlignment(int value) {
    hAlign = value;
  }

  /**
   * Gets the current horizontal alignment
   * @return The current horizontal alignment (One of LEFT, CENTER, RIGHT)
   */
  public int getHorizontalAlignment() {
    return hAlign;
  }

  /**
   * Sets the vertical alignment
   * @param value One of TOP, CENTER, BOTTOM
   */
  public void setVerticalAlignment(int value) {
    vAlign = value;
  }

  /**
   * Gets the current vertical alignment
   * @return The current vertical alignment (One of TOP, CENTER, BOTTOM)
   */
  public int getVerticalAlignment() {
    return vAlign;
  }

  /** Lays out the child components in the container */
  public void layoutContainer(Container container) {
    Component[] components = container.getComponents();
    Insets insets = container.getInsets();
    // The block width comes from preferredLayoutSize rather than from the container width. Both
    // methods must apply the same wrap rule, or the rows placed here will not match the reported
    // size.
    Dimension size = new Dimension(preferredLayoutSize(container).width, container.getHeight());
    size.width -= insets.left+insets.right;
    size.height -= insets.top+insets.bottom;
    int x = insets.left;
    // CENTER centres the block in the whole container width. Example: container width 300,
    // preferred width 200 and insets of 10 per side give size.width 180 and x = 60.
    if (hAlign == CENTER) x = (container.getWidth()-size.width)/2;
    else if (hAlign == RIGHT) x = container.getWidth()-insets.right-size.width;
    int h = 0;
    Dimension[] sizes = new Dimension[components.length];
    int[] rows = new int[components.length];
    // A row index never exceeds the number of components, so this length always suffices.
    int[] rowHeights = new int[components.length+1];
    int row = 0;
    // A row's running width counts hgap on both outer edges plus hgap between neighbours.
    int width = hgap*2;
    boolean any = false;
    for (int i=0,s=components.length;i<s;i++) {
      Component component = components[i];
      if (component.isVisible()) {
        sizes[i] = component.getPreferredSize();
        // A new row starts only when the current row already holds a component. A component wider
        // than prefWidth therefore still gets a row to itself.
        if (any && prefWidth != 0 && width+sizes[i].width > prefWidth) {
          row++;
          width = hgap*2+sizes[i].width;
          any = false;
        } else {
          width += sizes[i].width+(any?hgap:0);
          any = true;
        }
        rows[i] = row;
        rowHeights[row] = Math.max(rowHeights[row],sizes[i].height);
      }
    }
    // Block height is the row heights plus vgap between rows. Example: rows of 20 and 30 with vgap
    // 5 give -5 + 25 + 35 = 55. With nothing visible it comes to 0.
    int total = -vgap;
    for (int r=0;r<=row;r++) total += rowHeights[r]+vgap;
    int startX = x;
    int rowY = 0;
    int current = 0;
    x += hgap;
    for (int i=0,s=components.length;i<s;i++) {
      Component component = components[i];
      if (component.isVisible()) {
        Dimension d = sizes[i];
        // Row indexes only grow with the component index, so a change of row means the previous
        // row is finished.
        if (rows[i] != current) {
          rowY += rowHeights[current]+vgap;
          current = rows[i];
          x = startX+hgap;
        }
        // With equalHeights, every component is stretched to the height of its row's tallest
        // component.
        h = equalHeights ? rowHeights[current] : d.height;
        int y = insets.top+vgap+rowY;
        // BOTTOM ends the block vgap above the inner bottom and bottom-aligns each component
        // within its row. CENTER centres the block, and each component within its row. Example:
        // inner height 100, total 55, row height 20, h 20 and rowY 0 give y = 22 + insets.top.
        if (vAlign == BOTTOM) y = size.height-vgap-total+insets.top+rowY+rowHeights[current]-h;
        else if (vAlign == CENTER) y = (size.height-total+rowHeights[current]-h)/2+rowY+insets.top;
        component.setBounds(x,y,d.width,h);
        x += d.width+hgap;
      }
    }
  }

  /** Returns the minimum dimensions needed to layout the components contained in the
   * specified target container.
   * @param container The container
   * @return The minimum dimensions needed (width,height)
   */
  public Dimension minimumLayoutSize(Container container) {
    // Ignores prefWidth and measures a single row of minimum sizes. Example: widths 40 and 60 with
    // hgap 5 give 10 + 40 + 5 + 60 = 115, plus insets.
    Dimension size = new Dimension(hgap*2,0);
    Component[] components = container.getComponents();
    boolean any = false;
    for (int i=0,s=components.length;i<s;i++) {
      Component component = components[i];
      if (component.isVisible()) {
        Dimension cSize = component.getMinimumSize();
        size.width += cSize.width+(any?hgap:0);
        any = true;
        size.height = Math.max(size.height,cSize.height);
      }
    }
    Insets insets = container.getInsets();
    size.width += insets.left+insets.right;
    size.height += vgap*2+insets.top+insets.bottom;
    return size;
  }

  /** Returns the preferred dimensions needed to layout the components contained in the
   * specified target container.
   * @param container The container
   * @return The preferred dimensions needed (width,height)
   */
  public Dimension preferredLayoutSize(Container container) {
    Dimension size = new Dimension(hgap*2,0);
    Component[] components = container.getComponents();
    int width = hgap*2;
    int height = 0;
    int count = 0;
    boolean any = false;
    for (int i=0,s=components.length;i<s;i++) {
      Component component = components[i];
      if (component.isVisible()) {
        count++;
        Dimension cSize = component.getPreferredSize();
        // Same wrap rule as layoutContainer. The finished row's width and height are banked before
        // the new row starts.
        if (any && prefWidth != 0 && width+cSize.width > prefWidth) {
          size.width = Math.max(size.width,width);
          size.height += height+vgap;
          any = false;
          width = hgap*2+cSize.width;
          height = 0;
        } else {
          width += cSize.width+(any?hgap:0);
          any = true;
        }
        // Runs after the if-else, so the component that opens a new row counts toward that row's
        // height.
        height = Math.max(height,cSize.height);
      }
    }
    // With no visible component, the size is just 2*hgap wide and 2*vgap tall, plus insets.
    if (count > 0) {
      size.width = Math.max(size.width,width);
      size.height += height;
    }
    Insets insets = container.getInsets();
    size.width += insets.left+insets.right;
    size.height += vgap*2+insets.top+insets.bottom;
    return size;
  }

  /**
   * No per-component state is kept; every method reads the container's components afresh.
   */
  public void addLayoutComponent(String name, Component component) { }
  public void removeLayoutComponent(Component component) { }

  /**
   * Sets the maximum width to wrap the components
   * @param value Large values make the layout appear on a single row. Smaller values result in wrapping the components.
   */
  public void setPreferredWidth(int value) {
    prefWidth = value;
  }

  /**
   * Gets the maximum width / wrap width
   * @return The maximum width
   */
  public int getPreferredWidth() {
    return prefWidth;
  }

  /**
   * Forces components within the same row to have the same height
   * @param value True if all components on the same row are to be the same height
   */
  public void setEqualHeights(boolean value) {
    equalHeights = value;
  }

  /**
   * Returns if all components should have the same height
   * @return True if all components on the same row are the same height
   */
  public boolean isEqualHeights() {
    return equalHeights;
  }

  public String toString() {
    return "FlowAlignLayout: hAlign="+hAlign+", vAlign="+vAlign+", hgap="+hgap+
      ", vgap="+vgap+", prefWidth="+prefWidth+", equalHeights="+equalHeights;
  }
}
