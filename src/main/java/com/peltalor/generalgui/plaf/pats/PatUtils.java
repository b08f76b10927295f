package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A few utility methods that are useful other classes
 *  
 */
public class PatUtils {

	/**
	 * This is the default shade colour
	 */
	private final static Color SHADE_COLOUR = Color.lightGray;

	/**
	 * This is the button hilight colour (top and bottom)
	 */
	public static final Color BUTTON_HILIGHT_COL = Color.white; 

	/**
	 * This is the button base colour
	 */
	public static final Color BUTTON_BASE_COL = SHADE_COLOUR;
    
	/**
	 * This is the text hilight colour (right and left)
	 */
	public static final Color TEXT_HILIGHT_COL = SHADE_COLOUR;

	
	public static void paintButtonBackground(Graphics g, JComponent jc, boolean buttonDown) {
		Color col;
		if(jc.getBackground() != null) {
			col = jc.getBackground();
		} else {
			col = PatUtils.BUTTON_BASE_COL;
		}
		paintButtonBackground(g, jc, buttonDown, col);
	}

	public static void paintButtonBackground(Graphics g, JComponent jc, boolean buttonDown, Color baseCol) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle r = jc.getBounds();
		GradientPaint gp;
		if(buttonDown) {
			gp = new GradientPaint(0, 0, BUTTON_HILIGHT_COL, 0, r.height, baseCol, true);
		} else {
			gp = new GradientPaint(0, 0, baseCol, 0, r.height, BUTTON_HILIGHT_COL, true);
		}
		g2.setPaint(gp);
		g2.fillRect(0, 0, r.width, r.height);
	}

	
	public static void paintTextHilight(Graphics g, JComponent jc, float where) {
		// Paint
		Graphics2D g2 = (Graphics2D) g;
		GradientPaint gp = new GradientPaint(0, 0, TEXT_HILIGHT_COL, (int)(jc.getHeight()*where), (int)(jc.getHeight()*0.5), jc.getBackground(), false);
		g2.setPaint(gp);
		g.fillRect(0, 0, jc.getWidth(), jc.getHeight());
	}	
}
