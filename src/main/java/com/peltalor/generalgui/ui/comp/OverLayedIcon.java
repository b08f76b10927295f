/*
 * Draws a background icon with an optional name label, choosing one of three painting modes.
 * paintIcon picks the mode from the iconAndText flag and the display check. With text, the icon is
 * centred in a box that has been widened and heightened, and the bold name is centred under it. On
 * a 4K display without text, only the centred icon is drawn. Otherwise the icon is drawn at its
 * own size, and when textOnLargeIcon is set a translucent strip with up to 8 characters of the
 * name is laid over its bottom edge. The reported size is always the background size plus
 * mode-dependent extensions.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class OverLayedIcon implements Icon {
    private static final Logger logger = Logger.getLogger(OverLayedIcon.class); 

    private Icon bkgIcon;
    private String name;
    private int height;	
    private int width;
    private boolean iconAndText;
    private boolean textOnLargeIcon = false;

    /**
     * Evaluated once when the class loads, so every constant below is fixed for the life of the
     * process.
     */
    public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();
    public static final Font SMALL_MENU_FONT = FontManager.getDefaultFont().deriveFont(11F);
    public static final Font DEFAULT_FONT   = IS_4K_DISPLAY? FontManager.getDefaultFont(): SMALL_MENU_FONT;

    public static final int EXTENDED_HEIGHT_WITH_TXT = IS_4K_DISPLAY? 55: 18;
    public static final int EXTENDED_WIDTH_WITH_TXT  = IS_4K_DISPLAY? 85: 16;
    public static final int EXTENDED_HEIGHT_NO_TXT   =  IS_4K_DISPLAY? 40: 0;
    public static final int EXTENDED_WIDTH_NO_TXT    = IS_4K_DISPLAY? 70: 0;

    public static final int TXT_TO_TOP_GAP = IS_4K_DISPLAY? 90: 50;
    public static final int ICON_TO_TOP_GAP_WITH_TXT = IS_4K_DISPLAY? 10: 0;
    public static final int ICON_TO_TOP_GAP_NO_TXT = IS_4K_DISPLAY? 20: 0;

    public OverLayedIcon(LocalImageIcon bkg, String name) {
        this.bkgIcon = bkg;
        // A null background is replaced by a cancel icon, so the size reads below and every later
        // paint call have an icon to use.
        if (bkgIcon == null) bkgIcon = ImageManager.getLocalizedCancelIcon();

        this.height = bkgIcon.getIconHeight();
        this.width  = bkgIcon.getIconWidth();

        this.name   = name;
    }

    public void paintIcon (Component c, Graphics g, int x, int y) {
        if (iconAndText) paintIconAndText(c, g, x, y);
        else if (IS_4K_DISPLAY) paintIconOnlyFor4kDisplay(c, g, x, y);
        else paintIconOnly(c, g, x, y);
    }

    public void paintIconAndText(Component c, Graphics g, int x, int y) {
        //setting the icon ...
        bkgIcon.paintIcon(c, g, x + (getIconWidth() - width)/2, y + ICON_TO_TOP_GAP_WITH_TXT);

        //loading name...
        String txt = name.trim();
    
        g.setFont(DEFAULT_FONT.deriveFont(Font.BOLD));
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D txtBounds = fm.getStringBounds(txt, g);
        // The baseline is the fixed TXT_TO_TOP_GAP (50, or 90 on 4K) rather than an offset from y.
        g.drawString(txt, x + (int)((getIconWidth() - txtBounds.getWidth())/ 2), TXT_TO_TOP_GAP);
    }

    public void paintIconOnly(Component c, Graphics g, int x, int y) {
       bkgIcon.paintIcon(c, g, x, y);

       FontMetrics fm = g.getFontMetrics();
       String txt = name;
       // Keeps only the first 8 characters, so "Spreadsheet" becomes "Spreadsh".
       if (txt.length() > 8) txt = txt.substring(0, 8);

       Rectangle2D txtBounds = fm.getStringBounds(txt, g);
       g.setFont(DEFAULT_FONT.deriveFont(Font.BOLD)); 
       // All later drawing goes through a copy, so the transform, composite and hints do not leak
       // into the caller's Graphics; the copy is released at the end.
       Graphics2D g2 = (Graphics2D)g.create();

       Composite oldComp = g2.getComposite();      
       g2.setRenderingHint( 
                   RenderingHints.KEY_ANTIALIASING, 
                   RenderingHints.VALUE_ANTIALIAS_ON );
       g2.setColor(Color.WHITE);
       AlphaComposite comp = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP);
       AffineTransform trans = new AffineTransform();
       // Moves the origin so the strip's top edge sits one text-height above the bottom of the
       // icon area.
       trans.translate(x, y + getIconHeight() - txtBounds.getHeight());
       g2.transform(trans);

       // The gradient cycles from white to light gray every half text-height.
       g2.setPaint(new GradientPaint(0, 0, Color.WHITE, 0, (float)(txtBounds.getHeight()/2), Color.LIGHT_GRAY, true));
       // SRC_ATOP at 0.6 alpha paints the strip only over pixels already drawn, at 60% opacity.
       g2.setComposite( comp.derive(0.6F));
       if (textOnLargeIcon) {
          g2.fillRect(0, 0, (int)txtBounds.getWidth() + 4, (int)txtBounds.getHeight());
          g2.setColor(Color.BLACK);
          // The original composite is restored so the text is drawn opaque rather than blended.
          g2.setComposite(oldComp);
          // The 2-pixel left inset matches the 4 extra pixels added to the strip width; the
          // baseline is raised by the descent so letters with descenders stay inside the strip.
          g2.drawString(txt, 2, (int)txtBounds.getHeight() - fm.getDescent());
       }
       g2.dispose();
    }

    public void paintIconOnlyFor4kDisplay(Component c, Graphics g, int x, int y) {
       // On 4K with no text, the width grows by 70, so the icon is shifted 35 right and 20 down.
       bkgIcon.paintIcon(c, g, x + (getIconWidth() - width)/2, y + ICON_TO_TOP_GAP_NO_TXT);   
    }

    public int getIconWidth() {
        if (iconAndText) return width + EXTENDED_WIDTH_WITH_TXT;
        else return width + EXTENDED_WIDTH_NO_TXT;
    }

    public int getIconHeight() {
        if (iconAndText) return height + EXTENDED_HEIGHT_WITH_TXT;
        else return height + EXTENDED_HEIGHT_NO_TXT;
    }

    public boolean isIconAndText() {
       return iconAndText;
    }
	
    public void setIconAndText(boolean iconAndText) {
       this.iconAndText = iconAndText;
    }

    public void setTextOnLargeIcon(boolean textOnLargeIcon) {
       this.textOnLargeIcon = textOnLargeIcon;
    }

    public Icon getIcon() {
       return bkgIcon;
    }
}
