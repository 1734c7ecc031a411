/*
 * Plots a regression's residuals against x as dots around a gray zero line. update can be called
 * again with another calculator; it recomputes the ranges and repaints.
 */
package Stat;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Residuals of a regression model plotted against x, with the zero line.
 */
public class ResidualPanel extends AxesPanel {

	private RegressionCalculator rc;
	private double[][] residuals;

	public ResidualPanel(RegressionCalculator rc) {
		update(rc);
	}

	public void update(RegressionCalculator rc) {
		this.rc = rc;
		residuals = rc.getResiduals();
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxR = 0;
		for (int i = 0; i < residuals[0].length; i++) {
			minX = Math.min(minX, residuals[0][i]);
			maxX = Math.max(maxX, residuals[0][i]);
			maxR = Math.max(maxR, Math.abs(residuals[1][i]));
		}
		// With no points the x range falls back to 0 to 1.
		if (residuals[0].length == 0) { minX = 0; maxX = 1; }
		double dx = maxX - minX;
		if (dx == 0) dx = 1;
		if (maxR == 0) maxR = 1;
		setXRange(minX - dx / 10, maxX + dx / 10);
		// Symmetric about zero with 20% headroom: a largest residual of 2.5 gives -3 to 3,
		// all-zero residuals give -1.2 to 1.2.
		setYRange(-1.2 * maxR, 1.2 * maxR);
		xMaxFractionDigits = yMaxFractionDigits = 2;
		setDrawHorizontalScaleAtEdges(false);
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.gray);
		g.drawLine(scaleX(xRangeLow), scaleY(0), scaleX(xRangeHigh), scaleY(0));
		g.setColor(Color.black);
		for (int i = 0; i < residuals[0].length; i++)
			g.fillOval(scaleX(residuals[0][i]) - 3, scaleY(residuals[1][i]) - 3, 6, 6);
		g.setColor(Color.blue);
		g.drawString("residuals vs x", leftOffset + 4, 12);
	}
}
