/*
 * Fills a grid with one scatter plot per pair of variables and puts each variable's name label in
 * a diagonal cell. It can also open a statistics window for the regressions in the first grid
 * column. The constructor stores the point arrays and labels, sizes the grid from them and builds
 * every cell. getInfo reads the regression calculators created during that build.
 */
package Spreadsheet.Graph;

import Stat.DescriptiveStatistics;
import Stat.DoubleArrayList;
import Stat.RegressionCalculator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.geom.Point2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScatterPlotMatrix extends JPanel {
	
	private JPanel options;
	private int nColsHor,nColsVer;
	private int hSize,vSize;
	private GridLayout gLayout;
	private int HGAP = 3;
	private int VGAP = 3;
	private ScatterPlotPanel[][] spm;
	private Point2D[][][] ppd;
	private JPanel[] labelPanel;
	private String[] spmLabels;
	private Color bgColor = Color.white;
	
	/**
	 * Grid rows come from x.length and columns from x[0].length. labels needs an entry for every
	 * diagonal cell, since each one indexes labels[i].
	 */
	public ScatterPlotMatrix(Point2D[][][] x, String[] labels) {
// Point2D[ COLUMN ][ ROW ][ POINT ] is x,y)
		ppd = x;
		setBackground(bgColor);
		nColsHor = ppd.length;
		nColsVer = ppd[0].length;
		gLayout = new GridLayout(nColsHor,nColsVer,HGAP,VGAP);
		this.setLayout(gLayout);
		spm = new ScatterPlotPanel[nColsHor][nColsVer];
		labelPanel = new JPanel[nColsHor];
		spmLabels = labels;
		doScatterPlotMatrix();
	}

	
	public void getInfo()  {
		DescriptiveStatistics ds = null;
		// Walks column 0 from row 1 downward. The window is created on the first pass from label 0
		// and that plot's x data, so at least two rows are needed before pack is reached.
		for (int i=1; i<nColsHor; i++)  {
			RegressionCalculator tcalc = spm[i][0].getRegCalc();
			if (i==1) {
				ds = new DescriptiveStatistics(spmLabels[0],new DoubleArrayList(tcalc.getX()));
				}
			ds.showHead(spmLabels[i]+"\n");
			ds.showAnalysis(new DoubleArrayList(tcalc.getY()));
			ds.showInfo("Reg. Line: y = "+spm[i][0].nf.format(tcalc.getSlope())+" * x + "+spm[i][0].nf.format(tcalc.getIntercept())+"\n");
			ds.showInfo("Reg. SSE \u2248 "+spm[i][0].nf.format(tcalc.getSSE())+"\n");
		}
		ds.pack();
		ds.validate();
		ds.show();
	}
	

	private void doScatterPlotMatrix()  {
		for (int i=0; i<nColsHor; i++)  {
			for (int j=0; j<nColsVer; j++)  {
				if (i!=j)  {
					// Grid cell (i,j) shows data ppd[j][i]: grid position and array indices are
					// swapped.
					spm[i][j] = new ScatterPlotPanel(ppd[j][i]);
					add(spm[i][j]);
				}
				else  {
					JLabel jlabel = new JLabel(spmLabels[i],JLabel.CENTER);
					jlabel.setForeground(Color.black);
					jlabel.setOpaque(true);
					jlabel.setBackground(bgColor);
					labelPanel[i] = new JPanel();
					labelPanel[i].setBackground(bgColor);
					labelPanel[i].setLayout(new BorderLayout());
					labelPanel[i].add(jlabel);
					// Under GridLayout the constraint is ignored, and components fill cells in add
					// order, row by row. This is why every cell, label or plot, must be added
					// inside this same loop.
					add(labelPanel[i],BorderLayout.CENTER);
				}
			}
		}
		this.invalidate();
		this.validate();
		this.repaint();
	}

}
