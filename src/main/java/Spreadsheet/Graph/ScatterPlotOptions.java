/*
 * Builds the options side panel for a scatter plot frame. It holds checkboxes chosen by course
 * level, a title field, four axis-range fields and a text area summarising the plot's statistics.
 * Edits to fields and checkboxes are pushed into the frame's ScatterPlotPanel. updateOutput then
 * rebuilds the summary text from that panel's regression calculator, and the frame repaints. The
 * shared NumberFormat stays at two fraction digits, raised to three only while equations and r are
 * written.
 */
package Spreadsheet.Graph;

import Stat.RegressionCalculator;

import Utilities.Primitives;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ScatterPlotOptions extends JPanel implements ItemListener, ActionListener {
	
	SPPFrame spframe;
	JCheckBox showCorr;
	JCheckBox showMSE;
	JCheckBox showBands;
	JTextField title;
	JTextArea output;
	private JTextField minx,maxx,miny,maxy;
	private NumberFormat nf = NumberFormat.getNumberInstance();
	private int course;
	
	public ScatterPlotOptions(SPPFrame sp) {
		nf.setMaximumFractionDigits(2);
		this.spframe = sp;
		ScatterPlotPanel spp = spframe.getScatterPlot();
		this.showCorr = null;
		this.showBands = null;
		this.showMSE = null;
		course = sp.getDataFrame().course;
		// Correlation and SSE boxes exist only for course 2 or 3, or for any course below 4 under
		// APP. The bands box exists for course 3 and up, or under APP. Boxes not created stay
		// null, so every later use checks for null.
		if(course > 1 || Primitives.APP) {
			if(course < 4) {
				showCorr = new JCheckBox("Show Correlation", false);
				showMSE = new JCheckBox("Show SSE", false);
				}
			if(sp.getDataFrame().course > 2 || Primitives.APP) {
				showBands = new JCheckBox("Show Confidence Bands", false);
				}
			}
		title = new JTextField(spp.getTitle());
		output = new JTextArea();
		setLayout(new BorderLayout());
		setBackground(Color.lightGray);
		// Eight rows hold up to three checkboxes, the title field and the four range rows.
		JPanel temp = new JPanel(new GridLayout(8,1,5,5));
		if(showCorr != null) temp.add(showCorr);
		if(showMSE != null) temp.add(showMSE);
		if(showBands != null) temp.add(showBands);
		temp.add(title);
		JLabel ltemp = new JLabel("min x = ");
		// Range fields start at the plot's current bounds; index 0 is the x axis and 1 the y axis.
		minx = new JTextField(nf.format(spp.getMin(0)));
		JPanel ptemp = new JPanel(new BorderLayout());
		ptemp.add(ltemp,BorderLayout.WEST);
		ptemp.add(minx,BorderLayout.CENTER);
		temp.add(ptemp);
		ltemp = new JLabel("max x = ");
		maxx = new JTextField(nf.format(spp.getMax(0)));
		ptemp = new JPanel(new BorderLayout());
		ptemp.add(ltemp,BorderLayout.WEST);
		ptemp.add(maxx,BorderLayout.CENTER);
		temp.add(ptemp);
		maxx.addActionListener(this);
		minx.addActionListener(this);
		ltemp = new JLabel("min y = ");
		miny = new JTextField(nf.format(spp.getMin(1)));
		ptemp = new JPanel(new BorderLayout());
		ptemp.add(ltemp,BorderLayout.WEST);
		ptemp.add(miny,BorderLayout.CENTER);
		temp.add(ptemp);
		miny.addActionListener(this);
		ltemp = new JLabel("max y = ");
		maxy = new JTextField(nf.format(spp.getMax(1)));
		ptemp = new JPanel(new BorderLayout());
		ptemp.add(ltemp,BorderLayout.WEST);
		ptemp.add(maxy,BorderLayout.CENTER);
		temp.add(ptemp);
		maxy.addActionListener(this);
		add(temp,BorderLayout.NORTH);
		JScrollPane tsp = new JScrollPane(output);
		add(tsp,BorderLayout.CENTER);
		if(showCorr != null) showCorr.addItemListener(this);
		if(showMSE != null) showMSE.addItemListener(this);
		if(showBands != null) showBands.addItemListener(this);
		title.addActionListener(this);
		}
		
	public void updateOutput() {
		ScatterPlotPanel sp = spframe.getScatterPlot();
		RegressionCalculator regCalc = sp.getRegCalc();	
		output.setText("");
		String eol = "\n";
		output.append("x: "+sp.getHAxisLabel()+eol);
		output.append("y: "+sp.getVAxisLabel()+eol);
		// Model equations appear only in model mode, with three fraction digits, restored to two
		// afterwards.
		if(sp.model) {
			nf.setMaximumFractionDigits(3);
			if(sp.drawRegModels || sp.drawLine) {
				output.append(eol);
				}
			if (sp.drawRegModels) {
				output.append("Reg. Line: "+regCalc.getModelEq(nf)+eol);
				}
			if (sp.drawLine) {
				output.append("Drawn Line: "+sp.movableModel.getModelEq(nf)+eol);
				}
			nf.setMaximumFractionDigits(2);
			}
		// Course 4 never gets SSE or correlation checkboxes, so it always shows both values.
		if(course == 4 || (showMSE != null && showMSE.isSelected())) {
			if(sp.drawRegModels || sp.drawLine) {
				output.append(eol);
				}
			if (sp.drawRegModels) {
				output.append("Reg. SSE \u2248 "+nf.format(regCalc.getSSE())+eol);
				}
			if (sp.drawLine) {
				output.append("Drawn SSE \u2248 "+nf.format(sp.getLineSSE())+eol);
				}
			}
		if(course == 4 || (showCorr != null && showCorr.isSelected())) {
			nf.setMaximumFractionDigits(3);
			output.append(eol+"r \u2248 "+nf.format(regCalc.getPearsonR())+eol);
			nf.setMaximumFractionDigits(2);	
			}
		// Standard deviations are sqrt(Sxx/(n-1)). For example, Sxx 18 with n 10 gives sqrt(2),
		// about 1.41.
		int n = regCalc.getDataX().length;
		output.append(eol+"n = "+n+eol);
		output.append("mean x = "+nf.format(regCalc.getXBar())+eol);
		output.append("min x = "+nf.format(regCalc.getMinX())+eol);
		output.append("max x = "+nf.format(regCalc.getMaxX())+eol);
		output.append("x sample std. dev. = "+nf.format(Math.sqrt(regCalc.getSxx()/(n-1)))+eol);
		output.append(eol+"mean y = "+nf.format(regCalc.getYBar())+eol);
		output.append("min y = "+nf.format(regCalc.getMinY())+eol);
		output.append("max y = "+nf.format(regCalc.getMaxY())+eol);
		output.append("y sample std. dev. = "+nf.format(Math.sqrt(regCalc.getSyy()/(n-1)))+eol);
		}
	
	public void itemStateChanged(ItemEvent e)  {
		Object source = e.getSource();
		ScatterPlotPanel sp = spframe.getScatterPlot();
		// Only the bands box changes the plot itself. The correlation and SSE boxes change only
		// what updateOutput prints.
		if (showBands != null && source == showBands) {                        
			sp.setShowBands(showBands.isSelected());                
			}
		updateOutput();
		spframe.repaint();
		}

	public void actionPerformed(ActionEvent e)  {
		Object source = e.getSource();
		ScatterPlotPanel sp = spframe.getScatterPlot();
		// Title edits need no number parsing, and the plot repaint inside the try still runs for
		// them.
		if (source == title) spframe.getScatterPlot().setTitle(title.getText());
		// If a range field does not parse as a double, the exception is swallowed. The plot keeps
		// its old bound and skips its repaint, but the summary and frame are still refreshed
		// below.
		try {
			if(source == minx) {
				sp.setMin(Double.parseDouble(minx.getText()),0);
				}
			else if(source == maxx) {
				sp.setMax(Double.parseDouble(maxx.getText()),0);
				}
			else if(source == miny) {
				sp.setMin(Double.parseDouble(miny.getText()),1);
				}
			else if(source == maxy) {
				sp.setMax(Double.parseDouble(maxy.getText()),1);
				}
			sp.repaint();
			}
		catch(Exception er) {
			}
		updateOutput();
		spframe.repaint();
	}
}
