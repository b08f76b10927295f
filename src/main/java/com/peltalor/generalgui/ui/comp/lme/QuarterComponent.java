/*
 * Draws a round period picker made of four quarter wedges, two half wedges and a small centre disc
 * for the whole period, and lets the mouse hover over and pick among them. setPeriods supplies the
 * available periods, and nothing is painted or selectable until it has been called. Mouse moves
 * and presses go through getArea, which maps a point to a Period. setMouseHooverArea and
 * setSelectedArea then keep only available periods and repaint. getShape turns a Period into the
 * geometry used for filling and outlining.
 */
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import javax.swing.JComponent;

/** 
 * Circle split into quarters and halves, with a centre circle for the whole period.
 */
class QuarterComponent extends JComponent {
	
	private static String PERIOD;
	
	/**
	 * Chooses between the complete and incomplete selection colours from PromptSelector, and is
	 * set through setComplete.
	 */
	private boolean isComplete = true;
	
	enum Period {
		NONE,
		FIRST_QUARTER,
		SECOND_QUARTER,
		THIRD_QUARTER,
		FORTH_QUARTER,
		FIRST_HALF,
		SECOND_HALF,
		WHOLE };
		
	private Set<Period> availablePeriods;
	/**
	 * This is the filled period. It is null until setPeriods and NONE afterwards when nothing is
	 * chosen; getShape returns null for both, so no fill is drawn.
	 */
	private Period selectedArea;
	/**
	 * Outlined period under the pointer; it becomes NONE when the area is unavailable or the
	 * pointer leaves.
	 */
	private Period mouseArea;
	private String year;

	public QuarterComponent() {
		setUp();
	}

	/**
	 * Clears the selection without firing a property change. Only the last two digits of the year
	 * are kept, so 2024 becomes "24" and 2005 becomes "5".
	 */
	void setPeriods(Set<Period> availablePeriods, int year) {
		this.year = Integer.toString(year % 100);
		this.availablePeriods = availablePeriods;
		selectedArea = Period.NONE;
		repaint();
	}
	
	private void setUp() {
		setPreferredSize(new Dimension(100, 100));
		setVisible(true);
		addMouseMotionListener(new HooverListener());
		addMouseListener(new ClickListener());
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (availablePeriods == null) {
			return;
		}
		
		Rectangle r = getBounds();
		Graphics2D g2 = (Graphics2D)g;
		// The font comes from the parent, so the component must sit in a container when it is
		// painted.
		g2.setFont(getParent().getFont());
		
		// The selection fill goes first so the hover outline, wedge outlines, centre disc and
		// labels are drawn over it.
		painSelectedArea(g2, r);
		paintMouseSelection(g2, r);

		for (Period p : availablePeriods) {
			Shape shape = getShape(p, r);
			if (shape != null) {
				g2.draw(shape);
			}
		}
		if (availablePeriods.contains(Period.WHOLE)) {
			// This fixed 20-pixel disc matches the hit area getArea uses for WHOLE.
			Ellipse2D innerCircle = new Ellipse2D.Double(r.getWidth()/2 - 10, r.getHeight()/2 -10, 20, 20);
			g2.setPaint(Color.ORANGE);
			g2.fill(innerCircle);
		
			g2.setPaint(getForeground());
			g2.draw(innerCircle);
		}
		paintQuarterLabels(g2, r);
		paintQuarterLabels(g2, r);
	}

	private void painSelectedArea(Graphics2D g2, Rectangle r) {
		g2.setPaint(isComplete ? PromptSelector.COMPLETE_SELECTION_COLOR : PromptSelector.INCOMPLETE_SELECTION_COLOR);
		Shape shape = getShape(selectedArea, r);
		if ( shape != null ) {
			g2.fill(shape);
		}
	}

	/**
	 * Centres each label in its quadrant at a quarter of the width and height from the edges. Half
	 * the "Q4" text size is subtracted from x and added to y because drawString positions the
	 * baseline; in a 100-pixel square, Q1 is centred near (75, 25).
	 */
	private void paintQuarterLabels(Graphics2D g2, Rectangle r) {
		g2.setColor(Color.BLACK);

		double distX = r.getWidth() / 4;
		double distY = r.getHeight() / 4;
		
		g2.getFont();
		FontMetrics fm = g2.getFontMetrics();
		
		
		Rectangle2D textBounds = fm.getStringBounds("Q4", g2);
		double xAdjust = textBounds.getWidth()/2;
		double yAdjust = textBounds.getHeight()/2;
		g2.drawString("Q1", (int)(3*distX - xAdjust), (int)(distY + yAdjust));
		g2.drawString("Q2", (int)(3*distX - xAdjust), (int)(3*distY + yAdjust));
		g2.drawString("Q3", (int)(distX - xAdjust), (int)(3*distY + yAdjust));
		g2.drawString("Q4", (int)(distX - xAdjust), (int)(distY + yAdjust));
	}

	private void paintMouseSelection(Graphics2D g2, Rectangle r) {
		Stroke s = g2.getStroke();
		g2.setStroke(new BasicStroke(2));
		g2.setColor(Color.BLACK);
		
		Shape shape = getShape(mouseArea, r);
		if ( shape != null ) {
			g2.draw(shape);
		}
		// Restores the earlier stroke so the wedge outlines drawn afterwards keep their normal
		// width.
		g2.setStroke(s);
	}

	/**
	 * Arc2D counts degrees anticlockwise from three o'clock. That makes 0 to 90 the top right, -90
	 * to 0 the bottom right, 180 to 270 the bottom left and 90 to 180 the top left, with the
	 * halves being the right and left sides. Sizes are reduced by one so outlines stay inside the
	 * component.
	 */
	private static Shape getShape(Period mouseArea, Rectangle r) {
		if ( mouseArea == Period.WHOLE   ) {
			return new Ellipse2D.Double(0, 0, r.width - 1, r.height - 1);
		} else if ( mouseArea == Period.FIRST_HALF   ) {
			return new Arc2D.Double(0, 0, r.width - 1, r.height - 1, -90.0, 180.0, Arc2D.PIE);
		} else if ( mouseArea == Period.SECOND_HALF   ) {
			return new Arc2D.Double(0, 0, r.width - 1, r.height - 1, 90.0, 180.0, Arc2D.PIE);
		} else if ( mouseArea == Period.FIRST_QUARTER   ) {
			return new Arc2D.Double(0, 0, r.width - 1, r.height - 1, 0.0, 90.0, Arc2D.PIE);
		} else if ( mouseArea == Period.SECOND_QUARTER   ) {
			return new Arc2D.Double(0, 0, r.width - 1, r.height - 1, -90.0, 90.0, Arc2D.PIE);
		} else if ( mouseArea == Period.THIRD_QUARTER  ) {
			return new Arc2D.Double(0, 0, r.width - 1, r.height - 1, 180.0, 90.0, Arc2D.PIE);
		} else if ( mouseArea == Period.FORTH_QUARTER   ) {
			return new Arc2D.Double(0, 0, r.width - 1, r.height - 1, 90.0, 90.0, Arc2D.PIE);
		} else if ( mouseArea == Period.WHOLE ) {
			Ellipse2D innerCircle = new Ellipse2D.Double(r.getWidth()/2 - 10, r.getHeight()/2 -10, 20, 20);
			return innerCircle;
		}
		return null;
	}
	private class HooverListener implements MouseMotionListener {

		public void mouseDragged(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
			Point p = e.getPoint();
			setMouseHooverArea(getArea(p));
		}
	}

	/**
	 * The centre disc is tested first, then a 20-pixel band across the middle picks a half by
	 * side, and otherwise the quadrant decides. In a 100x100 component, (80, 55) lies in the
	 * 40-to-60 band and right of 50, which gives FIRST_HALF, while (80, 20) gives FIRST_QUARTER.
	 */
	private Period getArea(Point p) {
		Rectangle bounds = getBounds();
		Ellipse2D innerCircle = new Ellipse2D.Double(bounds.getWidth()/2 - 10, bounds.getHeight()/2 -10, 20, 20);

		if (innerCircle.contains(p)) {
			return Period.WHOLE;
		}

		if ( p.y > (bounds.height/2 - 10) && p.y < (bounds.height/2 +10)) {
			if (p.x > bounds.width/2) {
				return Period.FIRST_HALF;
			} else {
				return Period.SECOND_HALF;
			}
		} else if ( p.x > bounds.width /2 && p.y < bounds.height/2 ) {
			return Period.FIRST_QUARTER;
		} else if ( p.x > bounds.width /2 && p.y > bounds.height/2 ) {
			return Period.SECOND_QUARTER;
		} else if ( p.x < bounds.width /2 && p.y > bounds.height/2 ) {
			return Period.THIRD_QUARTER;
		} else if ( p.x < bounds.width /2 && p.y < bounds.height/2 ) {
			return Period.FORTH_QUARTER;
		}
	
		return Period.NONE;
	}

	private class ClickListener implements MouseListener {

		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			// A press, not a click, selects the area and fires a property change if that area is
			// available and new.
			setSelectedArea(getArea(e.getPoint()), true);
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
			setMouseHooverArea(Period.NONE);
		}
	}
	
	public void setSelectedArea(Period area, boolean fireUpdates) {
		if (availablePeriods == null) {
			return;
		}
		
		// Repeats and unavailable areas are ignored, but NONE is accepted so the selection can be
		// cleared.
		if (area != selectedArea && ( availablePeriods.contains(area) || area == Period.NONE ) ) {
			Period old = selectedArea;
			selectedArea = area;
			if ( fireUpdates ) {
				firePropertyChange(PERIOD, old, selectedArea);
			}
			repaint();
		}
	}

	public Period getSelectedPeriod() {
		return selectedArea;
	}

	/**
	 * An unavailable area falls back to NONE, so hovering only outlines periods that can be
	 * selected.
	 */
	private void setMouseHooverArea(Period area) {
		if (availablePeriods != null && availablePeriods.contains(area) ) {
			mouseArea = area;
		} else {
			mouseArea = Period.NONE;
		}
		repaint();
	}

	/**
	 * sets whether the selection is painted in the complete or the incomplete colour.
	 * 
	 * @param complete
	 */
	public void setComplete(boolean complete) {
		isComplete = complete;
		repaint();
	}
}
