/*
 * Draws a square outline, or a filled square, centered inside a 2*scale box. The constructor
 * builds a scaled and rotated copy of the shared static template once, and paintIcon moves the
 * graphics origin to the box center, fills and strokes that path, then moves it back.
 */
package com.peltalor.generalgui.ui.icons;

import com.peltalor.generalgui.ui.Direction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class Square implements Icon
{
	double scale=SCALE;
	public static final double SCALE = 3;
	
	Color fillColor = Color.black;
	Color strokeColor;
	
	// Direction value for the path rotation
    int orientation = SwingConstants.EAST;

	public Square setFillColor(Color fillColor)
	{
		this.fillColor = fillColor;
		return this;
	}

	public Square setStrokeColor(Color strokeColor)
	{
		this.strokeColor = strokeColor;
		return this;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2d = (Graphics2D)g;
		// The path is centered on 0,0, so shifting by scale puts its center in the middle of the
		// box; the int cast drops any fractional part of scale.
		int xLoc = (int)(x+scale), yLoc = (int)(y+scale);
		g2d.translate(xLoc,yLoc);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		if(fillColor != null)
		{
			g2d.setColor(fillColor);
			g2d.fill(path);
		}
		
		if(strokeColor != null)
		{
			g2d.setColor(strokeColor);
			g2d.draw(path);
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		// Undoing the translation leaves the caller's Graphics origin where it was for whatever
		// paints next.
		g2d.translate(-xLoc,-yLoc);
	}
	
	public int getIconWidth() { return (int)(2*scale); }
	public int getIconHeight() { return (int)(2*scale); }
	
	// Default Constructor with 3 units size
	public Square(int orientation) { this(Color.black, SCALE, orientation); }
	
	// Constructor with specified size
	public Square(double scale, int orientation) { this(Color.black, scale, orientation); }

	// Constructor with specified color, size, and orientation
	public Square(Color c, double scale, int orientation)
	{
		strokeColor = c;
		// Unlike the field default, constructed squares start with no fill, so only the outline is
		// painted until setFillColor is called.
		fillColor = null;
		this.scale = scale;
		this.orientation = orientation;
		
		path = new GeneralPath(pathTemplate);
		path.transform(AffineTransform.getScaleInstance(scale,scale));
		// Rotation turns about the origin after scaling, so the square stays centered whatever
		// angle Direction.getDirection returns.
		path.transform(AffineTransform.getRotateInstance(Direction.getDirection(orientation)));
	}
	
	GeneralPath path;
	static GeneralPath pathTemplate;
	static
	{
		// Corners sit at plus or minus two thirds; with scale 3 they land at 2 and -2, which is 1
		// to 5 after the paint offset, inside the 6-pixel box.
		float Qx = -0.6666667f;
		float Qy = 0.6666667f;
		float Rx = 0.6666667f;
		float Ry = 0.6666667f;
		float Sx = 0.6666667f;
		float Sy = -0.6666667f;
		float Tx = -0.6666667f;
		float Ty = -0.6666667f;

		pathTemplate = new GeneralPath();
		pathTemplate.moveTo(Qx, Qy);
		pathTemplate.lineTo(Rx, Ry);
		pathTemplate.lineTo(Sx, Sy);
		pathTemplate.lineTo(Tx, Ty);
		pathTemplate.lineTo(Qx, Qy);
		pathTemplate.closePath();
	}
}
