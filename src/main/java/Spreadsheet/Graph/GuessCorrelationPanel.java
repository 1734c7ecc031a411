/*
 * Sets up a correlation-guessing panel for a scatter plot. It shows five mutually exclusive
 * candidate values of Pearson's r, spaced 0.2 apart, and one of them is the plot's actual r. All
 * values come from the shared regression calculator of the ScatterPlotPanel. The panel reveals the
 * real r only after the user has picked a candidate.
 */
package Spreadsheet.Graph;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GuessCorrelationPanel extends JPanel implements ActionListener {

 ScatterPlotPanel scatterPlot;
 JButton buttonSSE;
 JButton buttonShowr;
 ButtonGroup group;
 JCheckBox[] radioButtons;
 JLabel minSSE;
 JLabel stats;
 JButton newData;
 private NumberFormat nf = NumberFormat.getNumberInstance();

 public GuessCorrelationPanel(ScatterPlotPanel plot) {
  nf.setMaximumFractionDigits(2);
  scatterPlot = plot;
  Container content = this;
  content.setLayout(new BorderLayout());
  setSize(200, 500);

  JPanel temp = new JPanel(new GridLayout(7, 1));
  temp.setBorder(BorderFactory.createTitledBorder("Estimate r "));
  group = new ButtonGroup();
  // The array size, the loop bound here and the 0..4 range used by setStatFields must all stay at
  // five.
  radioButtons = new JCheckBox[5];
  for (int i = 0; i < 5; i++) {
   // These captions are placeholders; setStatFields overwrites every label at the end of the
   // constructor.
   radioButtons[i] =
       new JCheckBox(new StringBuffer().append(.2 * i).append(" ").toString(),
                        false);
   temp.add(radioButtons[i]);
   group.add(radioButtons[i]);
  }
  content.add(temp, BorderLayout.CENTER);

  temp = new JPanel(new GridLayout(5, 1));
  temp.add(new JLabel(""));
  buttonShowr = new JButton("Calculate r");
  temp.add(buttonShowr);
  stats = new JLabel(""); // for showing r value after 'show r button'clicked
  temp.add(stats);
  buttonSSE = new JButton("Show SSE");
  content.add(temp, BorderLayout.SOUTH);

  buttonShowr.addActionListener(this);

  setStatFields();

  setVisible(true);
 }

 void newData_ActionPerformed(ActionEvent event) {

 }

 /**
  * The true r is placed at a random slot ir from 0 to 4, and slot i shows r + (i - ir) * 0.2. ir
  * is then shifted so that the top candidate stays at or below 1 and the bottom one at or above
  * -1. For example, with r = 0.9 and ir = 1, the top candidate is 1.5, so ir climbs to 4 and the
  * labels read 0.1, 0.3, 0.5, 0.7, 0.9.
  */
 void setStatFields() {
  double r = scatterPlot.getRegCalc().getPearsonR();
  int ir = (int) Math.floor(5 * Math.random());
  while ( (r + (4 - ir) * .2) > 1 && ir < 4) {
   ir++;
  }
  while ( (r - ir * .2) < -1.0 && ir > 0) {
   ir--;
  }

  for (int i = 0; i < 5; i++) {
   radioButtons[i].setLabel(new StringBuffer().append("r \u2248 ")
                            .append(nf.format(r + (i - ir) * .2)).toString());
  }
 }

 void buttonShowr_ActionPerformed(ActionEvent event) {
  // getSelection is null until one of the grouped boxes has been chosen, so the real value stays
  // hidden until the user has guessed.
  if (group.getSelection() == null) {
   stats.setText("Guess r value");
  }
  else {
   stats.setText(new StringBuffer().append("r = ")
                 .append(nf.format(scatterPlot.getRegCalc().getPearsonR())).
                 toString());
  }
 }

 void buttonSSE_ActionPerformed(ActionEvent event) {
  double sse = scatterPlot.getRegCalc().getSSE();
  minSSE.setText(new StringBuffer().append("SSE = ").append(nf.format(sse)).
                 toString());
 }

 /**
  * Routes each event by comparing its source against the stored component references.
  */
 public void actionPerformed(ActionEvent event) {
  Object object = event.getSource();
  if (object == newData) {
   newData_ActionPerformed(event);
  }
  else if (object == buttonShowr) {
   buttonShowr_ActionPerformed(event);
  }
  else if (object == buttonSSE) {
   buttonSSE_ActionPerformed(event);
  }
 }
}
