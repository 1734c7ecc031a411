/*
 * Shows a regression calculator's results, scatter graph and residuals as three tabs, and on
 * request opens descriptive statistics for the x data with the y data beside it.
 */
package Stat;

import Utilities.ActionInterface;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** 
* Presents the two variable analysis diagnostics.
*/
public class AnalysisPane extends JTabbedPane implements ActionInterface {

private JPanel[] jPanel;
private RegressionPanel regressionPanel;
private ResidualBox residualBox;
private EstimatePane estimatePane;
private RegressionPanel predictionPanel;
private String xName, yName;

public AnalysisPane(RegressionCalculator rc, String xName, String yName) {
  super(JTabbedPane.TOP);
  this.xName = xName; this.yName = yName;
  setPreferredSize(new Dimension(600, 600));
  estimatePane = new EstimatePane(rc, xName, yName);
  this.add("Results", estimatePane);
  regressionPanel = new RegressionPanel(rc, xName, yName);
  this.add("Graph", regressionPanel);
  residualBox = new ResidualBox(rc);
  this.add("Residuals", residualBox);
}

/**
 * Only the results tab takes the new calculator; the graph and residual tabs keep the one given to
 * the constructor.
 */
public void update(RegressionCalculator rc) {
  estimatePane.update(rc);
}

public void go(int act, String name) {
  switch(act) {
    // Both action codes read the data back through the results pane's calculator, so they reflect
    // the latest update.
    case 15: case 27:
	DescriptiveStatistics descriptive = new DescriptiveStatistics(xName, new DoubleArrayList(estimatePane.rc.getDataX()));
	descriptive.showHead(yName);
	descriptive.showAnalysis(new DoubleArrayList(estimatePane.rc.getDataY()));
	descriptive.gotoTop();
	break;
  }
}
}
