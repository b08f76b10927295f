/*
 * Builds a small Swing form for entering bar-chart and Y-axis settings and, on Make Graph, draws a
 * one-bar chart from them in a new window. The constructor puts two attribute panels side by side
 * above a button row, and both buttons share one ButtonActionListener that routes by action
 * command to doGraph or doExit. doGraph reads the text fields at click time and builds a YAxis, a
 * fixed 0 to 100 XAxis and a BarChart over a fresh TestPlotModel, then adds the chart to a
 * JWTChart. TestPlotModel runs its own thread that replaces its single value each second and fires
 * a model event, which JWTChart answers with a repaint.
 */
package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.jwt.chart.AbstractPlotModel;
import com.peltalor.generalgui.jwt.chart.BarChart;
import com.peltalor.generalgui.jwt.chart.ChartException;
import com.peltalor.generalgui.jwt.chart.XAxis;
import com.peltalor.generalgui.jwt.chart.YAxis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChartTest extends JPanel {
    private JCheckBox chartValueVisible = new JCheckBox("Value Visible");
    private JTextField chartUnitSymbol = new JTextField("%");
    private JTextField chartTitle = new JTextField("Test");
    private JTextField yaxisHeading = new JTextField("Axis Heading");
    private JTextField yaxisMin = new JTextField("0");
    private JTextField yaxisMax = new JTextField("100");
    private JTextField yaxisMinorTick = new JTextField("10");
    private JTextField yaxisMajorTick = new JTextField("20");
    private JCheckBox yaxisVisible = new JCheckBox("Axis visible");
    /**
     * One listener instance is shared by both buttons; it tells them apart only by the command
     * string each button is given in createButtonPanel.
     */
    private ButtonActionListener bal = new ButtonActionListener();
    
    public class TestPlotModel extends AbstractPlotModel {
	    /**
	     * Starts at 80, so the bar has a height before the first one-second tick.
	     */
	    private Integer value = new Integer(80);
	    	    	
	    public TestPlotModel() {
	        //picks a new random value every second so the chart repaints
	        Thread th = new Thread(new Runnable() {
	            public void run()  {
	                while(true) {
	                    // An interrupted sleep only prints a message, and the loop goes on to pick
	                    // a new value anyway.
	                    try { Thread.sleep(1000); } catch(Exception e) {
	                        System.out.println("Insomnia alert");
	                    }
	                    // Math.random() is below 1, and the cast truncates, so values run from 0
	                    // to 99; for example, 57.93 becomes 57.
	                    double d = Math.random()*100;
	                    int i = (int)d;
	                    value = new Integer(i);
	                    // Notifies listeners such as JWTChart, whose plotChanged repaints the
	                    // chart with the new value.
	                    firePlotModelEvent();
	                }
	            }
	        });
	        th.start();
	    }
	    /**
	     * With a count of 1 the chart asks only for index 0, and getPoint returns the same value
	     * for any index.
	     */
	    public int getPointCount() { return 1; }
	    public Object getPoint(int index) {
	        return value;
	    }
	}
	
	public class ButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String s = e.getActionCommand();
			// Commands other than GRAPH and EXIT are ignored.
			if (s.equals("GRAPH"))
				doGraph();
			else if (s.equals("EXIT"))
				doExit();
		} }			

	public ChartTest() {
		JPanel attributePanel = new JPanel(new GridLayout(1,2));
		attributePanel.add(createBarChartAttributePanel());
		attributePanel.add(createYAxisAttributePanel());
		setLayout(new BorderLayout());
		add(attributePanel, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}
	
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton b = new JButton("Make Graph");
		b.setActionCommand("GRAPH");
		b.addActionListener(bal);
		panel.add(b);
		b = new JButton("Exit");
		b.setActionCommand("EXIT");
		b.addActionListener(bal);
		panel.add(b);
		return panel;
	}
	
	private JPanel createYAxisAttributePanel() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel(gbl);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "YAxis"));
		gbc = GridBagUtils.createDefaultConstriaints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("Axis heading"), gbc);
		gbc.gridy++;
		panel.add(new JLabel("Min"), gbc);
		gbc.gridy++;
		panel.add(new JLabel("Max"), gbc);
		gbc.gridy++;
		panel.add(new JLabel("Major Tick"), gbc);
		gbc.gridy++;
		panel.add(new JLabel("Minor Tick"), gbc);
		gbc.gridy++;
		// Giving the last row the vertical weight pushes the spare height below it, so the rows
		// stay packed at the top.
		gbc.weighty = 1;
		panel.add(yaxisVisible, gbc);
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		// Column 1 takes all the extra width, so the text fields get the space left over by the
		// labels.
		gbc.weightx = 1;
		panel.add(yaxisHeading, gbc);
		gbc.gridy++;
		panel.add(yaxisMin, gbc);
		gbc.gridy++;
		panel.add(yaxisMax, gbc);
		gbc.gridy++;
		panel.add(yaxisMajorTick, gbc);
		gbc.gridy++;
		panel.add(yaxisMinorTick, gbc);
		return panel;
	}
	
	private JPanel createBarChartAttributePanel() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel(gbl);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Bar Chart"));
		gbc = GridBagUtils.createDefaultConstriaints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("Bar chart title"), gbc);
		gbc.gridy++;
		panel.add(new JLabel("Unit symbol"), gbc);
		gbc.gridy++;
		gbc.weighty = 1;
		panel.add(chartValueVisible, gbc);
		gbc.gridx ++;
		gbc.gridy = 0;
		gbc.weighty = 0;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(chartTitle, gbc);
		gbc.gridy ++;
		panel.add(chartUnitSymbol, gbc);
		return panel;
	}
	
	private void doExit() {
		// Ends the whole JVM, which also stops every sampler thread started by TestPlotModel.
		System.exit(0);
	}
	
	private void doGraph() {
		JWTChart chart = new JWTChart();
		// Each click builds a new model, and with it a new sampler thread.
		TestPlotModel plotModel = new TestPlotModel();
		try {
			// Text that is not a number makes Float.valueOf throw NumberFormatException; the
			// generic catch below prints it, and no chart window opens.
			YAxis yAxis = new YAxis(Float.valueOf(yaxisMin.getText()).floatValue(),
			        Float.valueOf(yaxisMax.getText()).floatValue());
			// The minor tick text is passed first and the major tick text second.
			yAxis.setTicks(Float.valueOf(yaxisMinorTick.getText()), Float.valueOf(yaxisMajorTick.getText()));
			yAxis.setTitle(yaxisHeading.getText());
			yAxis.setVisible(yaxisVisible.isSelected());
			BarChart bChart = new BarChart(plotModel,
			        new XAxis(0f, 100f),
			        yAxis);
			bChart.setBackground(Color.cyan);
			bChart.setTitle(chartTitle.getText());
			bChart.setUnitSymbol(chartUnitSymbol.getText());
			bChart.setValueTitleVisible(chartValueVisible.isSelected());
			// The chart is new and holds no plots, so the one-plot limit in JWTChart.addPlot is
			// not reached here.
			chart.addPlot(bChart);
		} catch (ChartException e) {
			System.out.println("Unable to create plot: " + e.getMessage());
			return;
		}
		catch (Exception ex)
		{
		    System.out.println("Error: " + ex.getMessage());
		    return;
		}
		// This window keeps JFrame's default close action, which hides it, while the main window
		// set up in main exits the program.
		JFrame frame = new JFrame();
		frame.setSize(50, 400);
		JPanel chartPanel = new JPanel(new BorderLayout());
		chartPanel.add(chart, BorderLayout.CENTER);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(chartPanel, BorderLayout.CENTER);
		frame.setVisible(true);
	}

	public static void main(String args[]) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 400);
		frame.getContentPane().setLayout(new BorderLayout());
		ChartTest ct = new ChartTest();
		frame.getContentPane().add(ct, BorderLayout.CENTER);
		frame.setVisible(true);
	}
}
