package com.peltalor.generalgui.ui.comp;

/**
 * FontManaged is implemented by components that report their minimum and maximum
 * font sizes and whether they manage the fonts of their child components.
 */
public interface FontManaged
{
    public int getMinimumFontSize();
    public int getMaximumFontSize();
    /**
     * True means the component itself handles its children's fonts.
     */
    public boolean managesChildFonts();
}
