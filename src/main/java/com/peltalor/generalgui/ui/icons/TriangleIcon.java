/*
 * Draws an equilateral triangle, filled and optionally outlined, centered inside a 2*scale box and
 * rotated by an orientation. init turns the requested size into the stored scale, enlarging it by
 * half when ScreenAdapter reports a 4k display, and rebuilds the path from the shared template.
 * The constructors and setOrientation all go through init, and paintIcon only reads its result.
 */
package com.peltalor.generalgui.ui.icons;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.peltalor.generalgui.ui.Direction;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class TriangleIcon implements Icon
{
	double scale=SCALE;
	public static final double SCALE = 3;
	
	Color fillColor = Color.black;
	Color strokeColor;
	
	// Direction value for the path rotation
    int orientation = SwingConstants.EAST;

	public TriangleIcon(double scale, int orientation) { this(Color.black, scale, orientation); }

	public TriangleIcon(Color c, double scale, int orientation)
	{
		init(c, scale, orientation);
	}

	public TriangleIcon setFillColor(Color fillColor)
	{
		this.fillColor = fillColor;
		return this;
	}

	public TriangleIcon setOrientation(int orientation)
	{
		// init applies the 4k factor again, so pass the unscaled size
		double baseScale = ScreenAdapter.is4kDispaly() ? scale / 1.5 : scale;
		// Passing fillColor keeps the current fill, because init overwrites the fill with its
		// color argument. For example, on 4k a stored scale of 4.5 becomes 3 here, and init scales
		// it back to 4.5.
		return init(fillColor, baseScale, orientation);
	}

	public void setStrokeColor(Color strokeColor)
	{
		this.strokeColor = strokeColor;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2d = (Graphics2D)g;
		int xLoc = (int)(x+scale), yLoc = (int)(y+scale);
		g2d.translate(xLoc,yLoc);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setColor(fillColor);
		g2d.fill(path);
		
		if(strokeColor != null)
		{
			g2d.setColor(strokeColor);
			g2d.draw(path);
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		g2d.translate(-xLoc,-yLoc);
	}
	
	/**
	 * On 4k the default scale 3 becomes 4.5, so width and height are (int)9 = 9.
	 */
	public int getIconWidth() { return (int)(2*scale); }
	
	public int getIconHeight() { return (int)(2*scale); }
	
	public TriangleIcon(int orientation) { this(Color.black, SCALE, orientation); }
	
	private TriangleIcon init(Color c, double scale, int orientation)
	{
		fillColor = c;
		// The factor is stored in the field, so getIconWidth, paintIcon and the path all use the
		// enlarged size.
		this.scale = ScreenAdapter.is4kDispaly() ? scale * 1.5 : scale;
		this.orientation = orientation;
		
		path = new GeneralPath(pathTemplate);
		path.transform(AffineTransform.getScaleInstance(this.scale,this.scale));
		path.transform(AffineTransform.getRotateInstance(Direction.getDirection(orientation)));
		
		return this;
	}
	
	GeneralPath path;
	static GeneralPath pathTemplate;
	static
	{
		// Vertices lie on the unit circle at 0, 120 and 240 degrees, so before rotation the first
		// one points along +x. Scaled by 3 and shifted by 3, they fall at (6,3) and about
		// (1.5,0.4) and (1.5,5.6).
		double phi = 2d*PI/3d;
		double psy = 2d*phi;
		double cosPhi = cos(phi);
		double sinPhi = sin(phi);
		double cosPsy = cos(psy);
		double sinPsy = sin(psy);

		float x1 = 1f;
		float y1 = 0f;
		
		float x2 = (float)cosPhi;
		float y2 = (float)sinPhi;
		
		float x3 = (float)cosPsy;
		float y3 = (float)sinPsy;

		pathTemplate = new GeneralPath();
		pathTemplate.moveTo(x1, y1);
		pathTemplate.lineTo(x2, y2);
		pathTemplate.lineTo(x3, y3);
		pathTemplate.closePath();
	}
}
