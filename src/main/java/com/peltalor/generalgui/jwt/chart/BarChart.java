package com.peltalor.generalgui.jwt.chart;

import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class BarChart extends StaticAxisPlot implements SwingConstants {
	protected static final Font VALUE_TITLE_FONT = FontManager.getDefaultFont().deriveFont(Font.BOLD);

	protected Rectangle2D.Double bar = new Rectangle2D.Double();
	private int  orientation = VERTICAL;
	private boolean valueTitleVisible = true;
	protected Paint foreground = Color.blue;
	protected Paint background = Color.white;

	public BarChart() {
		this(null,null,null);
	}

	public BarChart(PlotModel model) {
		this(model, null, null);
	}

	public BarChart(PlotModel model, XAxis xAxis, YAxis yAxis) {
		setModel(model);
		setXAxis(xAxis);
		setYAxis(yAxis);
	}

	public void setBackground(Paint p) {
		background = p;
	}

	public void setForeground(Paint p) {
		foreground = p;
	}

	public boolean isValueTitleVisible() {
		return valueTitleVisible;
	}

	public void setValueTitleVisible(boolean vis) {
		valueTitleVisible = vis;
	}

	/**
	 * Bar chart only shows the first data point in the model, painting the bar
	 * corresponding to that in the background paint, and painting the value of
	 * that point over the bar.
	 * @throws ChartException if either axis is not set
	 */
	public void paintPlot(Graphics g, JComponent c) throws ChartException {
		if ((getXAxis() == null) || (getYAxis() == null)) {
			throw new ChartException("One or both axis uninitialised (" + getTitle() + ")");
		}

		int cWidth = c.getWidth();
		int cHeight = c.getHeight();
		Color compColor = g.getColor();

		int value = ((Integer)getModel().getPoint(0)).intValue();

		// Find correct position
		double x = cWidth * 0.1;
		double axisRange = yAxis.getMax() - yAxis.getMin();
		double perc = (value - getYAxis().getMin()) / axisRange;
		double y = (cHeight * (1 - perc));
		double width = (cWidth * 0.8);
		double height = (cHeight * perc);

		Graphics2D g2 = (Graphics2D)g;

		// Restrict bars from going off the bottom of the screen
		if (y + height >= cHeight) {
			height = cHeight - y - 1;
		}

		// Paint the bar
		bar.setRect(x, y, width, height);
		g2.setPaint(background);
		g2.fill(bar);

		// Draw the value title, getting the font metrics and changing the value
		// text color if out of bounds
		drawValueTitle(g2, compColor, value, cWidth, cHeight, x, y, width);
	}


	protected void drawValueTitle(Graphics2D g2, Color compColor, int value,
		int cWidth, int cHeight, double x, double y, double width) {
		if (isValueTitleVisible()) {
			String valueTitle = new StringBuffer().append(value).append(unitSymbol).toString();
			if (valueTitle.length() > 0) {
				FontMetrics fm = g2.getFontMetrics(VALUE_TITLE_FONT);
				int titleLength = fm.stringWidth(valueTitle);
				int titleHeight = fm.getHeight();

				// Keep the value title within bounds, pushing it down/up if needed
				int titleYPos = 0;
				if (value > yAxis.getMax()) {
					titleYPos = titleHeight + 5;
				} else if (y + titleHeight > cHeight - titleHeight - 5) {
					titleYPos = cHeight - titleHeight - 5;
				} else {
					titleYPos = ((int)y + titleHeight);
				}
				// Changing color: red when out of the axis range
				if (!(value < yAxis.getMin()) && !(value > yAxis.getMax())) {
					g2.setColor(Color.black);
				} else {
					g2.setColor(Color.red);
				}
				if (titleYPos < titleHeight) titleYPos = titleHeight;

				g2.setPaint(foreground);
				g2.setFont(VALUE_TITLE_FONT);
				g2.drawString(valueTitle, (int)(x + (width - titleLength) / 2), titleYPos);
			}
		}
	}
}
