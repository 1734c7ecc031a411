/*
 * Shows a table of function values for a Graph. When graph.pav is set, the panel only shows the
 * table that graph.pav supplies, and every other method returns at once. Otherwise header fields
 * give the start and step for x, and also for y when the graph type is 1. Below them a 21-row grid
 * of text fields holds the arguments and values. initTable seeds the start and step from the graph
 * window, createTable rebuilds the grid when the variable count changes, and setTable fills it.
 * Header edits, applied on Enter or on focus loss, and Up/Down keys in the grid change the values
 * and refill the table.
 */
package CAS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import parser.node.Node;

public class FunTable extends JPanel implements ActionListener, KeyListener, FocusListener {
	protected Graph graph;

	private JPanel table;
	private JTextField[] tvf;
	private JTextField[][] tf;
	private JLabel[] labels;
	private JLabel yLabel, yStep;
	/**
	 * The first row's arguments; row i uses xmin + i*dx and ymin + i*dy.
	 */
	private double xmin = 0;
	private double ymin = 0;
	private double dx = .1;
	private double dy = .1;

	public FunTable (Graph g) {
		graph = g;
		setLayout(new BorderLayout());
		// In this mode none of the fields below are created, which is why the other methods return
		// early when pav is set.
		if (graph.pav != null) {
			setPreferredSize (new Dimension (300, 300));
			add (graph.pav.getTable(), "Center");
			validate();
			return;
		}
		// Type 1 adds a Min Y / Y Step row. All four header fields are always created, so tvf[2]
		// and tvf[3] exist even when they are not shown.
		boolean b = graph.type == 1;
		JPanel settings = new JPanel(new GridLayout(b ? 2 : 1, 2));
		JPanel row = new JPanel(new FlowLayout());
		tvf = new JTextField[4];
		for (int i = 0; i < 4; i++) {
			tvf[i] = new JTextField(" ", 3);
			tvf[i].addActionListener(this);
			tvf[i].addFocusListener(this);
		}
		row.add(new JLabel("Min X:"));
		row.add(tvf[0]);
		settings.add(row);
		row = new JPanel(new FlowLayout());
		row.add(new JLabel("X Step:"));
		row.add(tvf[1]);
		settings.add(row);
		if (b) {
			row = new JPanel(new FlowLayout());
			yLabel = new JLabel("Min Y:");
			row.add(yLabel);
			row.add(tvf[2]);
			settings.add(row);
			row = new JPanel(new FlowLayout());
			yStep = new JLabel("Y Step:");
			row.add(yStep);
			row.add(tvf[3]);
			settings.add(row);
		}
		JPanel tmp = new JPanel(new BorderLayout(0, 0));
		tmp.add(settings, "Center");
		tmp.add(new JLabel("Remember to press return.", SwingConstants.CENTER), "North");
		add(tmp, "North");
		
		table = new JPanel(new BorderLayout());
		JScrollPane tsp = new JScrollPane();
		table.setMinimumSize(new Dimension(60, 300));
		tsp.setViewportView(table);
		tsp.setMinimumSize(new Dimension(60, 300));
		tsp.setVisible(true);
		
		add(tsp, "Center");
	}

	public void focusLost (FocusEvent e) {
		updateTarget(e.getSource());
	}

	public void focusGained (FocusEvent e) {
	}

	public void keyReleased (KeyEvent e) {
	}

	public void keyTyped (KeyEvent e) {
	}

	/**
	 * Up and Down move focus within a column. Up on the top row shifts the whole table one step
	 * back, and Down on the bottom row one step forward. With xmin 0 and dx 0.1, Down on row 20
	 * makes the rows show 0.1 to 2.1. Both x and y shift even in a one-variable table.
	 */
	public void keyPressed (KeyEvent e) {
		Object target = e.getSource();
		int key = e.getKeyCode();
		if (key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN)
			return;
		// Only grid fields receive this listener, and they are created in createTable, so tf is
		// set by the time this runs.
		for (int i = 0; i < tf.length; i++)
			for (int j = 0; j < tf[0].length; j++) {
			   if (tf[i][j] == target) {
					if (key == KeyEvent.VK_UP) {
						if (i == 0) {
							xmin -= dx;
							ymin -= dy;
							tvf[0].setText(graph.niceNumber(xmin));
							tvf[2].setText(graph.niceNumber(ymin));
							setTable();
							return;
						} else {
							tf[i-1][j].requestFocus();
							repaint();
							return;
						}
					} else {
						if (i == tf.length - 1) {
							xmin += dx;
							ymin += dy;
							tvf[0].setText(graph.niceNumber(xmin));
							tvf[2].setText(graph.niceNumber(ymin));
							setTable();
							return;
						} else {
							tf[i+1][j].requestFocus();
							repaint();
							return;
						}
					}
				}
		}
	}

	private void updateTarget (Object target) {
		if (graph.pav != null)
			return;
		int i;
		// Events from anything other than the four header fields are ignored.
		for (i = 0; i < 4; i++)
			if (target == tvf[i])
				break;
		if (i == 4)
			return;
		switch (i) {
			case 0:
				// Text that is not a number makes parseDouble throw, so the stored value and the
				// table stay unchanged.
				xmin = Double.parseDouble(tvf[0].getText());
				break;
			case 1:
				dx = Double.parseDouble(tvf[1].getText());
				break;
			case 2:
				ymin = Double.parseDouble(tvf[2].getText());
				break;
			case 3:
				dy = Double.parseDouble(tvf[3].getText());
				break;
		}
		setTable();
	}

	public void actionPerformed (ActionEvent e) {
		updateTarget(e.getSource());
	}

	public void initTable () {
		if (graph.pav != null)
			return;
		xmin = graph.tfv[Graph.minimumX];
		tvf[0].setText(graph.niceNumber(xmin));
		// For Graph3D the steps are the range divided by deltaMesh: x from -10 to 10 with
		// deltaMesh 20 gives dx 1. For other types deltaMesh is used directly as the x step, and y
		// is not seeded.
		boolean b = graph.type == Graph.Graph3D;
		if (!b) {
			dx = graph.tfv[Graph.deltaMesh];
			tvf[1].setText(graph.niceNumber(dx));
		} else {
			dx = (graph.tfv[Graph.maximumX] - graph.tfv[Graph.minimumX])/graph.tfv[Graph.deltaMesh];
			tvf[1].setText(graph.niceNumber(dx));
			ymin = graph.tfv[Graph.minimumY];
			tvf[2].setText(graph.niceNumber(ymin));
			dy = (graph.tfv[Graph.maximumY] - graph.tfv[Graph.minimumY])/graph.tfv[Graph.deltaMesh];
			tvf[3].setText(graph.niceNumber(dy));
		}
		// The grid is rebuilt only when the column count changes; otherwise the existing fields
		// are reused.
		if (labels == null || labels.length != graph.getVarCount())
			createTable();
		setTable();
		repaint();
	}

	public void createTable () {
		if (graph.pav != null)
			return;
		int cols = graph.getVarCount();
		table.removeAll();
		labels = new JLabel[cols];
		// The grid always has 21 rows, with one column per graph variable and a header label
		// coloured to match each variable.
		JPanel dataTable = new JPanel (new GridLayout (21, cols));
		JPanel top = new JPanel (new GridLayout (1, cols));
		for (int i = 0; i < cols; i++) {
			labels[i] = new JLabel(graph.getVarName(i), SwingConstants.CENTER);
			labels[i].setBackground(Color.lightGray);
			labels[i].setForeground(graph.getVarColor(i));
			top.add(labels[i]);
		}
		table.add(top, "North");
		tf = new JTextField[21][cols];
		for (int i = 0; i <= 20; i++)
			for (int j = 0; j < cols; j++) {
				tf[i][j] = new JTextField(" ", 3);
				dataTable.add(tf[i][j]);
				tf[i][j].addKeyListener(this);
				// For type 0, each value column takes the colour of its variable.
				if (j > 0 && graph.type == 0)
					tf[i][j].setForeground(graph.getVarColor(j));
			}
		table.add(dataTable, "Center");
		validate();
		doLayout();
	}

	public void setTable () {
		if (graph.pav != null)
			return;
		graph.getVarCount();
		// One argument for type 0 and two otherwise. Each row is filled left to right, so the
		// argument columns are set before the value columns in that row are evaluated.
		Double[] parms = new Double[graph.type == 0 ? 1 : 2];
		for (int i = 0; i < tf.length; i++)
			for (int j = 0; j < tf[0].length; j++) {
				if (j == 0) {
					parms[0] = new Double(xmin+i*dx);
					tf[i][0].setText(graph.niceNumber(parms[0]));
				} else if (j == 1 && graph.type == 1) {
					parms[1] = new Double(ymin+i*dy);
					tf[i][1].setText(graph.niceNumber(parms[1]));
				} else if (j == 2 && graph.type == 1) {
					try {
						tf[i][j].setText(graph.niceNumber((Double)graph.function.cf.computeFunction(Node.dit, parms)));
					} catch (Exception e) {
						tf[i][j].setText("");
					}
				} else {
					// Each remaining column j shows function j-1: type 0 with two functions gives
					// the columns x, f0, f1. Non-Double results are shown as node text.
					DefinedFunction f = graph.getFunction(j-1);
					try {
						Object v = f.cf.computeFunction(Node.dit, parms);
						if (v instanceof Double)
							tf[i][j].setText(graph.niceNumber((Double)v));
						else
							tf[i][j].setText(Node.dit.nodeToString(v));
					} catch (Exception e) {
						tf[i][j].setText("");
					}
				}
				// Moving the caret to 0 shows long values from their left end.
				tf[i][j].setCaretPosition(0);
			}
		repaint();
	}

	/**
	 * Rows are tab-separated with a newline after each, as in "0\t1\n0.1\t1.1\n". Returns null
	 * when pav is set.
	 */
	public String toString () {
		if (graph.pav != null)
			return null;
		String tab = "\t";
		String eol = "\n";
		String s = "";
		for (int i = 0; i < tf.length; i++)
			for (int j = 0; j < tf[0].length; j++)
				s = s + tf[i][j].getText() + (j < tf[0].length-1 ? tab : eol);
		return s;
	}

	public void recompute () {
		if (graph.pav != null)
			return;
		if (labels == null || labels.length != graph.getVarCount())
			createTable();
		setTable();
	}
	
	public void go (int act, String cmd) {
		if (graph.pav != null)
			return;
		switch (act) {
			// Zoom actions reseed the table from the new window after the graph applies them;
			// every other action is only forwarded to the graph.
			case CAS_2.ZOOMSTD:
			case CAS_2.ZOOMTRIG:
				graph.go (act, cmd);
				initTable();
				break;
			default:
				graph.go (act, cmd);
				break;
		}
	}
}
