package com.peltalor.generalgui.ui.comp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Paints a button in its own background colour, whatever the look and feel: a rounded shaded
 * face in the background colour (shading reversed while pressed, brighter under the mouse), with
 * the text and icon on top. A button whose content area is not filled shows no face.
 */
public class ColorButtonUI extends BasicButtonUI {

  private static final int ARC = 8;

  public static ButtonUI createUI(JComponent c) {
    return new ColorButtonUI();
  }

  protected void installDefaults(AbstractButton b) {
    super.installDefaults(b);
    b.setOpaque(false);
    b.setRolloverEnabled(true);
  }

  public void update(Graphics g, JComponent c) {
    AbstractButton b = (AbstractButton) c;
    if (b.isContentAreaFilled()) {
      paintFace(g, b);
    }
    paint(g, c);
  }

  private void paintFace(Graphics g, AbstractButton b) {
    ButtonModel model = b.getModel();
    Color base = b.getBackground() == null ? Color.LIGHT_GRAY : b.getBackground();
    if (!b.isEnabled()) {
      base = Color.LIGHT_GRAY;
    } else if (model.isRollover() && !model.isPressed()) {
      base = base.brighter();
    }
    Color light = blend(base, Color.WHITE);
    boolean down = model.isArmed() && model.isPressed();
    int w = b.getWidth();
    int h = b.getHeight();
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setPaint(down ? new GradientPaint(0, 0, base, 0, h, light)
                       : new GradientPaint(0, 0, light, 0, h, base));
      g2.fillRoundRect(0, 0, w - 1, h - 1, ARC, ARC);
      g2.setColor(base.darker());
      g2.drawRoundRect(0, 0, w - 1, h - 1, ARC, ARC);
    } finally {
      g2.dispose();
    }
  }

  private static Color blend(Color c1, Color c2) {
    return new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2,
        (c1.getBlue() + c2.getBlue()) / 2);
  }
}
