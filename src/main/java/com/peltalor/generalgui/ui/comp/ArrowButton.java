/*
 * Draws an arrow pointing up, down, left or right and reports presses to ArrowButtonListener
 * objects as fast or slow events. Each paint rebuilds two polygons from the current bounds: an
 * outer one, the fast area that counts only in split mode, and an inner one, the slow area. A
 * press picks FAST, SLOW or NONE by hit-testing them and starts a background repeater that keeps
 * posting events to the event queue while held. Release stops it and fires once more if the
 * pointer is still in the pressed area. Split mode is a per-button override or a static default
 * shared through a static PropertyChangeSupport.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

public class ArrowButton extends JComponent implements PropertyChangeListener,  Disposable {

	
	// User facing properties
	public static final boolean DEFAULT_SPLIT_FLAG = false;
	
	/**
	 * Default for every button whose splitMode is null; read from the general GUI settings when
	 * the class loads, then changed only by setDefaultSplit.
	 */
	private static Boolean defaultSplitFlag = GUISettings.getGeneralSettings().isSplitSpinners();
	/**
	 * Holds every constructed button as a listener, so setDefaultSplit repaints all of them; the
	 * flag object is only the event source.
	 */
	private static PropertyChangeSupport changeSupport = new PropertyChangeSupport(defaultSplitFlag);
	/**
	 * Null defers to defaultSplitFlag; true or false overrides it for this button alone.
	 */
	private Boolean splitMode;		
	private static String SPLITCHANGE = "SPLITCHANGEEVENT";							
	private String text;
	private String[] textLines;
	private ArrayList<ArrowButtonListener> listeners = new ArrayList<ArrowButtonListener>();
	private Color selectedColour = Color.GRAY;
	private Color colour = Color.BLACK;
	private int direction;
	private int mode;
	private ArrowRepeater repeater =null;
	
	// Internal properties
	private double outerProportion = 0.2;
	private int gap = 4;
	private Polygon outerPolygon;
	private Polygon innerPolygon;
	
	public final static int FAST=0x1;
	public final static int SLOW=0x2;   
	public final static int NONE=0x0;  
	
	public final static int UP=0x1;    
	public final static int DOWN=0x2;  
	public final static int LEFT=0x3;  
	public final static int RIGHT=0x4;
	
	//GUI
	private Paint buttonpaint;
	private Paint fastbuttonpaint;
	private Paint reversedpaint;
	private Paint fastreversedpaint;
	
	/**
	 * For a 100x100 DOWN button x is {0,20,24,50,76,80,100} and y is {0,50,54,100}. That gives the
	 * outer tip (24,54),(50,100),(76,54) and, when split, the inner trapezoid
	 * (0,0),(20,50),(80,50),(100,0); unsplit, the inner shape is the whole triangle
	 * (0,0),(50,100),(100,0). UP mirrors y so the tip is at the top.
	 */
	private void calulateVerticalPoints() {
		
		Rectangle r = getBounds();
		double w = r.getWidth();
		double h =r.getHeight();
		
		int xWidth = (int) w;
		int xMiddle = (int) (w/2);
		int yHeight = (int) h;
		int yMiddle = (int) (h/2);
		int x1 = (int) (w*outerProportion);
		
		int x[] = {0,x1,x1+gap,xMiddle,xWidth-x1-gap,xWidth-x1,xWidth};
		int y[] = {0,yMiddle,yMiddle+gap,yHeight};
		if (direction==UP) {
			flip(y,yHeight);
		}
		outerPolygon = new Polygon(
			new int[] {
					x[2],x[3],x[4]},
			new int[] {
					y[2],y[3],y[2]},
			3);
		
		if (splitMode==null && defaultSplitFlag || splitMode!=null && splitMode) {
			innerPolygon = new Polygon(
				new int[] {
						x[0],x[1],x[5],x[6]},
				new int[] {
						y[0],y[1],y[1],y[0]},
				4);	
		}
		else {
			innerPolygon = new Polygon(
					new int[] {
							x[0],x[3],x[6]},
					new int[] {
							y[0],y[3],y[0]},
					3);	
		}
	}
	
	/**
	 * For a 100x100 RIGHT button hwratio is 2 and y1 is 20, so x is {0,60,100,52}. The outer
	 * polygon is (0,0),(52,50),(0,100) and the inner one is (0,24),(52,50),(0,76), which lies
	 * inside the outer. LEFT mirrors x, moving the apex to 48 and the base to 100. Split mode does
	 * not change these shapes.
	 */
	private void calulateHorizontalPoints() {
		
		Rectangle r = getBounds();
		double w = r.getWidth();
		double h =r.getHeight();
		
		double hwratio = (2*h/w);
		
		int xWidth = (int) w;
		int yHeight = (int) h;
		int yMiddle = (int) (h/2);
		int y1 = (int) (w*outerProportion);
		
		int y[] = {0,yMiddle,yHeight,yHeight-y1,yMiddle,y1};
		int y2[] = {y1+gap,yMiddle,yHeight-y1-gap};
		int x[] = {0,xWidth-(int) (y1*hwratio),xWidth,xWidth-(int) ((y1+gap)*hwratio)};
		
		if (direction==LEFT) {
			flip(x,xWidth);
		}

		outerPolygon = new Polygon(
				new int[] {
						x[0],x[3],x[0]},
				new int[] {
						y[0],y[1],y[2]},
				3);

		innerPolygon = new Polygon(
				new int[] {
						x[0],x[3],x[0]},
				new int[] {
						y2[0],y2[1],y2[2]},
				3);
	}
	
	public void flip(int[] v, int width) {
		for (int i=0;i<v.length;i++) {
			v[i]=width-v[i];
		}
	}
	public ArrowButton() {
		direction=UP;
		setOpaque(false);
		setFocusable(false);
		addMouseListener(new ArrowMouseListener(this));
		Dimension d = new Dimension(100,100);
		setMinimumSize(d);
		setPreferredSize(d);
		this.changeSupport.addPropertyChangeListener(this);
	}

	public ArrowButton(int direction) {
		this.direction=direction;
		setOpaque(false);
		setFocusable(false);
		addMouseListener(new ArrowMouseListener(this));
		this.changeSupport.addPropertyChangeListener(this);
	}


	/**
	 * Clearing buttonpaint makes the next paint rebuild all four paints from the current width.
	 */
	public void reset(boolean in) {
		
		buttonpaint = null;
		reversedpaint = null;
		repaint();
	}

   
	/**
	 * @see java.awt.Component#setSize(java.awt.Dimension)
	 */
	public void setSize(Dimension d) {
		setSize(d.width,d.height);
	}

    
	/**
	 * @see java.awt.Component#setBounds(int, int, int, int)
	 */
	public void setBounds(int x,int y,int width,int height) {
		// The gradients span half the width, so they are rebuilt whenever the size is set.
		super.setBounds(x,y,width,height);
		setButtonPaint(width);
	}

   
	/**
	 * @see java.awt.Component#setSize(int, int)
	 */
	public void setSize(int x,int y) {
		super.setSize(x,y);
		setButtonPaint(x);
	}

	/**
	 * When enabled, each gradient cycles along x: for width 100 the normal one runs black at 0,
	 * gray at 50 and black again at 100. The reversed one swaps the colours to mark the pressed
	 * area, and the fast pair match the normal pair. When disabled, all four are plain gray.
	 */
	private void setButtonPaint(int width) {
			if(isEnabled()) {
				
				this.buttonpaint = new GradientPaint(0,0,Color.BLACK,width/2,0,Color.GRAY,true);
				this.reversedpaint = new GradientPaint(0,0,Color.GRAY,width/2,0,Color.BLACK,true);
				this.fastbuttonpaint = new GradientPaint(0,0,Color.BLACK,width/2,0,Color.GRAY,true);
				this.fastreversedpaint = new GradientPaint(0,0,Color.GRAY,width/2,0,Color.BLACK,true);
			} else {
				this.buttonpaint = Color.GRAY;
				this.reversedpaint =this.buttonpaint;
				this.fastbuttonpaint = this.buttonpaint;
				this.fastreversedpaint = this.buttonpaint;
			}
	}

	public void paint(Graphics g) {
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		if (direction==UP || direction==DOWN) {
			calulateVerticalPoints();
		} else {
			calulateHorizontalPoints();
		}
		
		Rectangle r = getBounds();
		if(buttonpaint == null)  
			setButtonPaint(r.width);
		
		// The outer polygon is drawn only in split mode and reversed while FAST; the inner one is
		// drawn after it and reversed while SLOW.
		if (splitMode==null && defaultSplitFlag || splitMode!=null && splitMode) {
			if (mode == FAST)
				g2.setPaint(this.fastreversedpaint);
			else
				g2.setPaint(this.fastbuttonpaint);
			g.fillPolygon(outerPolygon);
		}
		if (mode == SLOW)
			g2.setPaint(this.reversedpaint);
		else
			g2.setPaint(this.buttonpaint);
		
		g.fillPolygon(innerPolygon);
		
		if (text != null && text.length() > 0) {
			paintText(g2);
    }
	}
		
	

	/**
	 * Words are stacked bottom up and each is centred: the last word's baseline sits 2 pixels
	 * above the bottom edge, and each earlier word rises by its height plus 2. For "Step Up", "Up"
	 * is lowest. Idle buttons get black text on a light gray box, pressed ones white text.
	 */
	private void paintText(Graphics2D g2) {
		int yOffset = 0;
		for (int i=textLines.length-1;i>=0;i--) {
    	
    	//Get position
    	FontMetrics fm = g2.getFontMetrics();
    	Rectangle2D txtSz = fm.getStringBounds(textLines[i],g2);
    	Rectangle sz = this.getBounds();
    	int x = (int)((sz.width - txtSz.getWidth())/2);
    	int y = (int)(sz.getHeight()-2)-yOffset;
    	yOffset += txtSz.getHeight()+2;
    	// Background box when not pressed
    	Rectangle2D tB = new Rectangle2D.Double(x-2,y-txtSz.getHeight()+3,txtSz.getWidth()+4,txtSz.getHeight()-2);
    	if (mode == NONE) {
    		g2.setPaint(Color.LIGHT_GRAY);
    		g2.fill(tB);
    		g2.setPaint(Color.BLACK);
    		g2.draw(tB);
    	}
    	
    	// Text black if NONE, else white
    	if (mode == NONE)
    		g2.setPaint(Color.BLACK);
    	else
    		g2.setPaint(Color.WHITE);
    	
    	//Paint
    	g2.drawString(textLines[i],x,y);
		}
	}

	/**
	 * Uses the polygons from the last paint. mousePressed tests this before isInSlowArea, so the
	 * fast area wins where both polygons contain the point.
	 */
	boolean isInFastArea(int x, int y) {
		if (splitMode==null && defaultSplitFlag || splitMode!=null && splitMode) {
			return outerPolygon.contains(x,y);
		}
		else
			return false;
	}
	boolean isInSlowArea(int x, int y) {
		return innerPolygon.contains(x,y);
	}
	
	void setMode(int mode) {
		this.mode = mode;
		repaint();
	}
	public synchronized void addArrowButtonListener(ArrowButtonListener l) {
		listeners.add(l);
	}

	public synchronized void removeArrowButtonListener(ArrowButtonListener l) {
		listeners.remove(l);
	}
	
	/**
	 * NONE notifies nobody. Reached on the event thread, from ArrowEventProducer and from
	 * mouseReleased.
	 */
	synchronized void fireEvent(int mode) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			ArrowButtonListener listener = (ArrowButtonListener) i.next();
			if (mode == FAST)
				listener.onFast();
			else if (mode == SLOW)
				listener.onSlow();
		}
	}

	public int getMode() {
		return mode;
	}

	public Color getSelectedColour() {
		return selectedColour;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int i) {
		direction= i;
	}

	public void setSelectedColour(Color selectedColour) {
		this.selectedColour = selectedColour;
	}

	public void setColour(Color colour) {
		this.colour = colour;
	}

	public Color getColour() {
		return colour;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int i) {
		gap = i;
	}
	
	public void setSplit(boolean split) {
		this.splitMode = split;
	}
	
	/**
	 * PropertyChangeSupport skips the event when old and new are equal, so buttons repaint only on
	 * a real change.
	 */
	public static void setDefaultSplit(boolean split) {
		Boolean oldSplitFlag = defaultSplitFlag;
		defaultSplitFlag = split;
		changeSupport.firePropertyChange(SPLITCHANGE,oldSplitFlag,defaultSplitFlag);
	}
	
	public static boolean getDefaultSplit() {
		return defaultSplitFlag;
	}

	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		this.invalidate();
		this.repaint();
	}

	public void stop() {
		if (repeater != null) {
			repeater.stopRepeating();
			this.setMode(NONE);
		}
	}
	
	/**
	 * Unregisters from the static support, which otherwise keeps the button reachable and
	 * repainting on every default split change.
	 */
	public void dispose() {
		this.stop();
		if (changeSupport != null)
			changeSupport.removePropertyChangeListener(this);
	}
	
	
	public String getText() {
		return text;
	}

	/**
	 * Each space-separated word becomes its own line, so text must not be null; an empty string is
	 * never painted.
	 */
	public void setText(String text) {
		this.text = text;
		
		// one line per word
		this.textLines = text.split(" ");
	}

	
	/**
	 * mode records which area the press landed in, so release fires only when the pointer is still
	 * in that same area.
	 */
	class ArrowMouseListener implements MouseListener  {
		ArrowButton btn;
		int mode;
		ArrowMouseListener(ArrowButton b) {
			this.btn = b;
		}
		/**
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) {
		}

		/**
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent e) {
		
		}

		/**
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) {
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			if (!isEnabled())
				return;

			//do repeater

			if (btn.isInFastArea(e.getX(),e.getY())) {
				btn.setMode(FAST);
				mode=FAST;
			} else if (btn.isInSlowArea(e.getX(),e.getY())) {
				btn.setMode(SLOW);
				mode=SLOW;
			} else {
				btn.setMode(NONE);
			}
			// Stopping the old repeater keeps one repeating thread per button. A repeater starts
			// even on a miss, then exits after its first delay because the mode is NONE.
			if (repeater != null) {
				repeater.stopRepeating();
				repeater=null;
			}
			repeater = new ArrowRepeater(btn);
			Thread t = new Thread(repeater,"Arrow Button");
			t.start();
		}

		/**
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			if (ArrowButton.this.repeater != null) {
				ArrowButton.this.repeater.stopRepeating();
				ArrowButton.this.repeater = null;
			}
			if (!isEnabled())
				return;
			
			// A quick click yields exactly one event here; a hold yields the repeated events plus
			// this one.
			if (mode==FAST && btn.isInFastArea(e.getX(),e.getY())) {
				btn.fireEvent(FAST);
			} else if (mode==SLOW && btn.isInSlowArea(e.getX(),e.getY())) {
				btn.fireEvent(SLOW);
			}
			btn.setMode(NONE);
		}
		
	}
	
	/**
	 * Runs on the event thread and reads the mode when it runs, so events still queued after
	 * release find NONE and notify nobody.
	 */
	class ArrowEventProducer implements Runnable {
		ArrowButton btn;
		ArrowEventProducer(ArrowButton btn) {
			this.btn = btn;
		}
		public void run() {
			btn.fireEvent(btn.getMode());
		}
	}
	
	class ArrowRepeater implements Runnable {
		ArrowButton btn;
		private boolean stop = false;
		private ArrowEventProducer eventProducer;
		ArrowRepeater(ArrowButton btn) {
			this.btn = btn;
			eventProducer = new ArrowEventProducer(btn);
		}
		/**
		 * After a 500 ms wait, posts an event every i ms while the mode stays set. i starts at 195
		 * and falls by 5 per event to a floor of 20, reached on the 36th event.
		 */
		public void run() {
			try {
			  Thread.sleep(500);
				int i=200;
				// fire repeatedly while held, speeding up to a 20 ms interval
				while (!stop) {
					if (btn.getMode()==NONE)
						return;
					if (i>20)
						i=i-5;
					EventQueue.invokeLater(eventProducer);
					Thread.sleep(i);
				}
			}
			catch (InterruptedException ie) {
			}
		}
		/**
		 * The loop sees the flag only after its current sleep ends.
		 */
		public void stopRepeating() {
			stop = true;
		}
	}
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.setButtonPaint(this.getBounds().width);
	}
	
}
