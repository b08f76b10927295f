package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.jwt.chart.Axis;
import com.peltalor.generalgui.jwt.chart.ChartException;
import com.peltalor.generalgui.jwt.chart.Plot;
import com.peltalor.generalgui.jwt.chart.PlotModelEvent;
import com.peltalor.generalgui.jwt.chart.PlotModelListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* The container for all the plots that make up the charting component.
* The chart uses a border layout to place the axis and titles in the correct
* positions, and the plots are drawn in the middle.
*
**/

public class JWTChart extends JPanel implements PlotModelListener 
{

	public static final int	MAX_PLOTS = 1;	//don't allow more than 1 plot per chart

	private Vector		plots = new Vector();
	private XAxisPanel	xAxisPanel = null;
	private YAxisPanel	yAxisPanel = null;
	private TitlePanel	titlePanel = null;
	private ChartPanel	chartPanel = null;

	public JWTChart() 
	{
		setLayout(new BorderLayout());
		chartPanel = new ChartPanel();
		xAxisPanel = new XAxisPanel();
		yAxisPanel = new YAxisPanel();
		titlePanel = new TitlePanel();

		add(chartPanel, BorderLayout.CENTER);
	}

	public void addPlot(Plot plot) throws ChartException 
	{
		if (plots.size() >= MAX_PLOTS) 
		{
			throw new ChartException("Maximum number of plots for this chart has been reached (" + MAX_PLOTS + ")");
		}

		plots.addElement(plot);
		titlePanel.updateTitles();

		if (plot.getTitle().length() > 0) 
		{
			add(titlePanel, BorderLayout.NORTH);
		}

		if (plot.getYAxis().isVisible()) 
		{
			add(yAxisPanel, BorderLayout.WEST);
		}

		if (!plot.getXAxis().isVisible()) {
			add(xAxisPanel, BorderLayout.SOUTH);
		}

		//listen for model changes only when the plot has a model
		if (plot.getModel() != null)
		{
			plot.getModel().addPlotModelListener(this);
		}
	}

	public Vector getPlots() 
	{
		return plots;
	}

	public void plotChanged(PlotModelEvent e) 
	{
		repaint();
	}

/* Inner classes ================================================ */

	public class TitlePanel extends JPanel 
	{
		private JLabel label = new JLabel("", JLabel.CENTER);

		public TitlePanel() 
		{
			setOpaque(false);
			label.setOpaque(false);
			updateTitles();
		}

		public void updateTitles() 
		{
			setLayout(new BorderLayout());

			for (int t=0; t<plots.size(); t++) 
			{
				label.setText(((Plot)plots.elementAt(t)).getTitle());
				add(label, BorderLayout.CENTER);
			}
		}
	}

	/**
	* Base panel for the chart axes.
	*/

	public abstract class AxisPanel extends JPanel 
	{	
		protected Vector axis = new Vector();
		protected GridLayout gridLayout = new GridLayout();
	}

	/**
	* The X-axis panel; it draws nothing.
	*/

	public class XAxisPanel extends AxisPanel 
	{
		public XAxisPanel() 
		{
			super();
		}

		public void recalculatePaths() 
		{

		}

		public void paint(Graphics g)
		{
			
		}		
	}

	public class YAxisPanel extends AxisPanel 
	{
		public Dimension getPreferredSize() 
		{
			return new Dimension(50,50);
		}

		public YAxisPanel() 
		{
			super();
		}

		/**
		* Adds an axis to this panel.
		*/

		public void addAxis(Axis a) 
		{
			axis.addElement(a);
		}

		public void paint(Graphics g) 
		{
			for (int t=0; t<plots.size(); t++) 
			{
				Axis a = ((Plot)plots.elementAt(t)).getYAxis();
				a.paintAxis(g, this);
			}
		}
	}

	/**
	* Draws the plots.
	*/

	public class ChartPanel extends JPanel 
	{
		public void paint(Graphics g) 
		{
			Image image = createImage(getWidth(), getHeight());	//create an offscreen image to
			Graphics dbGraphics = image.getGraphics();		//avoid flickering effect

			dbGraphics.setColor(getBackground());
			dbGraphics.fillRect(0, 0, getWidth(), getHeight());

			//now draw each of the plots in the list of plots for this chart.
			for (int t=0; t<plots.size(); t++) {
				try {
					((Plot)plots.elementAt(t)).paintPlot(dbGraphics, this);
				}
				catch (ChartException e) {
					System.out.println("JWTChart.ChartPanel.paint: Unable to draw plot: " + e.getMessage());
					//since the plot couldn't be drawn, removed from chart
					plots.remove(t);
				}
			}

			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);	//paste image into graphics context
		}
		
	}	
}
