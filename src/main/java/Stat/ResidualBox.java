/*
 * Stacks a residual panel above a time-series plot of the residuals, both fed from one
 * RegressionCalculator. The constructor builds each panel once, and update hands a new calculator
 * to the existing panels instead of rebuilding them. Only row 1 of getResiduals is plotted.
 */
package Stat;

import Spreadsheet.Graph.NormalPlotPanel;
import Spreadsheet.Graph.TimeSeriesPlotPanel;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ResidualBox extends Box {

	RegressionCalculator rc;
	ResidualPanel rp;
	TimeSeriesPlotPanel tsp;
	NormalPlotPanel npp;
	double residuals[][];

	public ResidualBox(RegressionCalculator rc) {
		super(BoxLayout.Y_AXIS);
		this.rc = rc;
		
		rp = new ResidualPanel(rc);
		rp.setPreferredSize(new Dimension(100,200));
		add(rp);
		add(Box.createVerticalStrut(4));

		residuals = rc.getResiduals();
		// The horizontal coordinates are the observation indices, so five residuals plot at 0, 1,
		// 2, 3 and 4.
		double c[] = new double[residuals[1].length];
		for (int i=0; i<residuals[1].length; i++)
			c[i] = i;

		tsp = new TimeSeriesPlotPanel(residuals[1],c,"residuals", false, false);
		tsp.setPreferredSize(new Dimension(100,200));
		add(tsp);
		add(Box.createVerticalStrut(4));
		
		validate();
		repaint();
	}
	
	public void update(RegressionCalculator rc) {
		this.rc = rc;
		rp.update(rc);
		residuals = rc.getResiduals();
		// The index array is rebuilt because the new calculator may report a different number of
		// residuals.
		double c[] = new double[residuals[1].length];
		for (int i=0; i<residuals[1].length; i++)
			c[i] = i;
		tsp.update(residuals[1],c);
		// the normal plot panel is never created in the constructor
		if (npp != null)
			npp.update(residuals[1]);
	}

}
