/*
 * Builds a read-only, monospaced text report from a RegressionCalculator and shows it in a scroll
 * pane. The constructor sets up the text area and then calls update, which stores the calculator
 * and rebuilds the whole text through results. update can be called again to show a new fit, and
 * toString returns whatever text is showing at that point.
 */
package Stat;

import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The "Results" tab of a regression analysis: the model equation, r and r squared, SSE, MSE and,
 * for the line, the standard errors of slope and intercept.
 */
public class EstimatePane extends JScrollPane {

	RegressionCalculator rc;
	private String xName, yName;
	private JTextArea text = new JTextArea();

	public EstimatePane(RegressionCalculator rc, String xName, String yName) {
		this.xName = xName;
		this.yName = yName;
		text.setEditable(false);
		text.setFont(new Font("Monospaced", Font.PLAIN, 13));
		setViewportView(text);
		update(rc);
	}

	public void update(RegressionCalculator rc) {
		this.rc = rc;
		text.setText(results());
		// Moves the caret to the start so the view scrolls back to the top after the text is
		// replaced.
		text.setCaretPosition(0);
	}

	private String results() {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(4);
		String eol = "\n";
		StringBuffer s = new StringBuffer();
		s.append("Response variable (y): ").append(yName).append(eol);
		s.append("Explanatory variable (x): ").append(xName).append(eol);
		s.append("n = ").append(rc.getX().length).append(eol).append(eol);
		s.append("Model: ").append(rc.getModelEq(nf, false)).append(eol).append(eol);
		// syy is the total sum of squares about the mean of y, and r² is 1 − SSE/syy; for y = 1,
		// 2, 3 we get ybar = 2 and syy = 2, so an SSE of 0.5 gives r² = 0.75.
		double syy = 0, ybar = 0;
		double[] y = rc.getY();
		for (int i = 0; i < y.length; i++) ybar += y[i];
		ybar /= y.length;
		for (int i = 0; i < y.length; i++) syy += (y[i] - ybar) * (y[i] - ybar);
		if (rc.model == 45)
			s.append("r = ").append(nf.format(rc.getPearsonR())).append(eol);
		if (rc.model != 58)
			s.append("r\u00b2 = ").append(nf.format(1 - rc.getSSE() / syy)).append(eol);
		s.append("SSE = ").append(nf.format(rc.getSSE())).append(eol);
		s.append("MSE = ").append(nf.format(rc.getMSE())).append(eol);
		// s is the square root of MSE.
		s.append("s = ").append(nf.format(Math.sqrt(rc.getMSE()))).append(eol);
		if (rc.model == 45) {
			int n = rc.getX().length;
			// The slope's standard error is sqrt(MSE/Sxx); the intercept's is sqrt(MSE·(1/n +
			// x̄²/Sxx)). Each t is its estimate divided by its standard error.
			double seSlope = Math.sqrt(rc.getMSE() / rc.getSxx());
			double seInt = Math.sqrt(rc.getMSE() * (1.0 / n + rc.getXBar() * rc.getXBar() / rc.getSxx()));
			s.append(eol).append("Coefficient   Estimate   Std. Error   t").append(eol);
			s.append("Intercept     ").append(nf.format(rc.getIntercept())).append("   ")
				.append(nf.format(seInt)).append("   ").append(nf.format(rc.getIntercept() / seInt)).append(eol);
			s.append("Slope         ").append(nf.format(rc.getSlope())).append("   ")
				.append(nf.format(seSlope)).append("   ").append(nf.format(rc.getSlope() / seSlope)).append(eol);
		}
		return s.toString();
	}

	/** The results text, as saved to Analysis.txt. */
	public String toString() {
		return text.getText();
	}
}
