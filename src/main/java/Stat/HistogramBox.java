/*
 * Lays out the histogram panels in a one-column grid and builds, for each, a titled panel of four
 * text fields wired to that histogram's model. Pressing Enter in a field parses the text, applies
 * it to the model when it is acceptable, then redraws that histogram and rewrites every field from
 * the models. The control strip sits beside the plots, or fills the box alone when the plots are
 * shown elsewhere. Option toggles from go reach every panel at once.
 */
package Stat;

import Utilities.ActionInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stacks histogram panels above one another, with a strip of bin controls (minimum, maximum,
 * bin width and number of bins) for each histogram's model.
 */
public class HistogramBox extends JPanel implements ActionInterface {

	/**
	 * hp and the four field arrays are parallel: index k of each belongs to the same histogram.
	 */
	private HistogramPanel[] hp;
	private JPanel plots;
	private Box controls;
	private JTextField[] min, max, width, bins;

	public HistogramBox(HistogramPanel[] hp) {
		this(hp, true);
	}

	/**
	 * @param showPlots false gives the control strip alone (the plots are shown elsewhere)
	 */
	public HistogramBox(HistogramPanel[] hp, boolean showPlots) {
		this.hp = hp;
		setLayout(new BorderLayout());
		plots = new JPanel(new GridLayout(hp.length, 1, 0, 4));
		for (int i = 0; i < hp.length; i++)
			plots.add(hp[i]);
		controls = Box.createVerticalBox();
		int n = hp.length;
		min = new JTextField[n]; max = new JTextField[n];
		width = new JTextField[n]; bins = new JTextField[n];
		for (int i = 0; i < n; i++) {
			// A final copy of the loop index, so each anonymous listener keeps its own histogram's
			// index.
			final int k = i;
			// Eight rows hold the four label and field pairs, each label on the row above its
			// field.
			JPanel p = new JPanel(new GridLayout(8, 1));
			// The variable name wins over the panel title; with neither, the panel gets no border.
			String t = hp[i].varName != null ? hp[i].varName : hp[i].getTitle();
			if (t != null) p.setBorder(BorderFactory.createTitledBorder(t));
			min[i] = field(p, "Min", new ActionListener() {
				public void actionPerformed(ActionEvent e) { setMin(k); }});
			max[i] = field(p, "Max", new ActionListener() {
				public void actionPerformed(ActionEvent e) { setMax(k); }});
			width[i] = field(p, "Bin Width", new ActionListener() {
				public void actionPerformed(ActionEvent e) { setWidth(k); }});
			bins[i] = field(p, "Bins", new ActionListener() {
				public void actionPerformed(ActionEvent e) { setBins(k); }});
			controls.add(p);
		}
		controls.add(Box.createVerticalGlue());
		if (showPlots) {
			add(plots, BorderLayout.CENTER);
			add(controls, BorderLayout.EAST);
		} else {
			add(controls, BorderLayout.CENTER);
		}
		// Fills the new fields from the models' current settings.
		updateTextFields();
	}

	private JTextField field(JPanel p, String label, ActionListener l) {
		JTextField f = new JTextField(6);
		f.addActionListener(l);
		p.add(new JLabel(label));
		p.add(f);
		return f;
	}

	/**
	 * Unparsable text gives NaN, which fails every setter's test, so bad input leaves the model
	 * unchanged.
	 */
	private double value(JTextField f) {
		try {
			return Double.parseDouble(f.getText().trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private void setMin(int k) {
		double v = value(min[k]);
		if (!Double.isNaN(v)) hp[k].getModel().setMin(v, hp[k].getModel().getNumberBins());
		changed(k);
	}

	private void setMax(int k) {
		double v = value(max[k]);
		if (!Double.isNaN(v)) hp[k].getModel().setMax(v, hp[k].getModel().getNumberBins());
		changed(k);
	}

	private void setWidth(int k) {
		double v = value(width[k]);
		if (v > 0) hp[k].getModel().setBinWidth(v);
		changed(k);
	}

	private void setBins(int k) {
		double v = value(bins[k]);
		// A fractional count is truncated: "7.9" gives 7 bins.
		if (v >= 1) hp[k].getModel().setNumberBins((int) v);
		changed(k);
	}

	/**
	 * Runs even when the input was rejected, so the field is reset to the model's actual value.
	 */
	private void changed(int k) {
		hp[k].update(hp[k].getModel());
		updateTextFields();
	}

	public void showControls(boolean show) {
		controls.setVisible(show);
		revalidate();
	}

	/** Refreshes the control strip from the models and repaints the histograms. */
	public void updateTextFields() {
		for (int i = 0; i < hp.length; i++) {
			HistogramIF m = hp[i].getModel();
			// Models without class marks are skipped and their fields keep their old text.
			if (m == null || m.getClassMarks() == null) continue;
			double[] cm = m.getClassMarks();
			int n = m.getNumberBins();
			min[i].setText(format(cm[0]));
			// Max is the class mark at index n, clamped to the last mark when the array holds
			// fewer than n+1.
			max[i].setText(format(cm[Math.min(n, cm.length - 1)]));
			width[i].setText(format(m.getBinWidth()));
			bins[i].setText(Integer.toString(n));
			hp[i].repaint();
		}
	}

	private static String format(double d) {
		// Rounds to six decimals and drops a whole number's ".0": 2.0000001 gives "2", 0.1234567
		// gives "0.123457".
		double r = Math.round(d * 1e6) / 1e6;
		return r == Math.rint(r) ? Long.toString((long) r) : Double.toString(r);
	}

	/** The histograms alone, for printing, copying and saving. */
	public Component printComponent() {
		return plots;
	}

	/** Descriptive statistics of each histogram's data. */
	public void getInfo() {
		// The first histogram with data opens the statistics display; each later one appends its
		// heading and analysis to it.
		DescriptiveStatistics ds = null;
		for (int i = 0; i < hp.length; i++) {
			DoubleArrayList dal = hp[i].getModel().getDAL();
			if (dal == null) continue;
			String name = hp[i].varName != null ? hp[i].varName : "" + (i + 1);
			if (ds == null) {
				ds = new DescriptiveStatistics(name, dal.copy());
			} else {
				ds.showHead(name + "\n");
				ds.showAnalysis(dal.copy());
			}
		}
		if (ds != null) ds.gotoTop();
	}

	/**
	 * Histogram options; the action codes are the option characters of HistogramPanel.setState
	 * (40 relative, 52 bar labels, 65 sd marks, 66 normal curve, 67 binomial, 69 grid), and
	 * CatHistogram adds 43, 55, 601 and 602.
	 */
	public void go(int act, String name) {
		// Each panel's option is flipped on its own, so panels whose states differ stay different.
		for (int i = 0; i < hp.length; i++) {
			hp[i].setState(act, !hp[i].getState(act));
			hp[i].repaint();
		}
	}
}
