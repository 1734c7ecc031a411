/*
 * Draws a regression's data points as black dots and its fitted model as a red line sampled across
 * the visible x range, with a "y vs x" caption. Axis ranges come from the calculator's data
 * extremes at construction.
 */
package Stat;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The "Graph" tab of a regression analysis: the data points and the fitted model.
 */
public class RegressionPanel extends AxesPanel {

	private RegressionCalculator rc;
	private String xName, yName;

	public RegressionPanel(RegressionCalculator rc, String xName, String yName) {
		this.rc = rc;
		this.xName = xName;
		this.yName = yName;
		// Each range is padded by a tenth of its span; a zero span counts as 1, so x values all
		// equal to 3 give 2.9 to 3.1.
		double dx = rc.getMaxX() - rc.getMinX(), dy = rc.getMaxY() - rc.getMinY();
		if (dx == 0) dx = 1;
		if (dy == 0) dy = 1;
		setXRange(rc.getMinX() - dx / 10, rc.getMaxX() + dx / 10);
		setYRange(rc.getMinY() - dy / 10, rc.getMaxY() + dy / 10);
		xMaxFractionDigits = yMaxFractionDigits = 2;
	}

	public void paint(Graphics g) {
		super.paint(g);
		double[] x = rc.getDataX(), y = rc.getDataY();
		g.setColor(Color.black);
		for (int i = 0; i < x.length; i++)
			g.fillOval(scaleX(x[i]) - 3, scaleY(y[i]) - 3, 6, 6);
		g.setColor(Color.red);
		int prevX = 0, prevY = 0;
		boolean prev = false;
		// 201 samples; NaN, infinite or huge predictions break the line instead of joining across
		// them.
		for (int i = 0; i <= 200; i++) {
			double xv = xRangeLow + i * (xRangeHigh - xRangeLow) / 200;
			double yv = rc.yHat(xv);
			boolean ok = !Double.isNaN(yv) && !Double.isInfinite(yv) && Math.abs(yv) < 1e7 * (1 + Math.abs(yRangeHigh - yRangeLow));
			int px = scaleX(xv), py = ok ? scaleY(yv) : 0;
			if (ok && prev) g.drawLine(prevX, prevY, px, py);
			prev = ok; prevX = px; prevY = py;
		}
		g.setColor(Color.blue);
		g.drawString(yName + " vs " + xName, leftOffset + 4, topOffset - 4 > 10 ? topOffset - 4 : 12);
	}
}
