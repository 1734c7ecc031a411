/*
 * Runs a chi-square test (independence, homogeneity or goodness of fit) on frequency cells taken
 * from a spreadsheet and shows the table and results in a frame. setRange parses the range text
 * into cells, which maps each displayed data position to a sheet row and column. calc then reads
 * those cells, builds marginal totals and expected values in expected, sums the statistic and
 * calls report to write HTML results. The MyDSM model reads cells, expected, mode and freq each
 * time the table paints, so changes to them need setTable, a structure change or a repaint. Menu
 * actions arrive through go, which passes unknown ones to the parent.
 */
package Stat;

import Spreadsheet.CellSyntax;
import Spreadsheet.DataSheetModel;
import Spreadsheet.DataTable;

import Utilities.ActionInterface;
import Utilities.MenuTool;
import Utilities.PrintUtilities;
import Utilities.ToolBar;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ChiSqAnalysis extends JFrame implements ActionInterface, ActionListener 
	{
	/**
	 * Menu action ids, used both as menuTool state keys and as cases in go.
	 */
	private final static int FREQ = 200, PERCENT = 201, EXTEND = 202, INDEP = 203, 
		HOMOG = 204, GOODFIT = 205;
	private DataTable dt;
	private DataSheetModel dsm;
	private ActionInterface parent;
	private MenuTool menuTool;
	private ToolBar toolBar;
	private JTextField rText;				// contains range spec
	private JTextPane analysis;			// shows results
	private JLabel message, type, title;
	private JPanel tablePanel;
	private MyTable table;
	private MyDSM model;
	private NumberFormat nf;
	private DefaultTableCellRenderer CenterRenderer, HeaderRenderer, LastRenderer;	// format table display
	/**
	 * Each cells[r][c] pair is the sheet row and column of displayed data cell (r, c), or -1 for
	 * both where a shorter range leaves that position empty.
	 */
	private int cells[][][], nr, nc, nw, df;	// numbers of rows and columns, # cells < 5, 
									// and degrees of freedom
	private int mode;
	private double chiSqVal, pVal;
	/**
	 * Becomes true only when calc finishes; until then the table shows no expected values and no
	 * colored margins.
	 */
	private boolean valid = false;
	private boolean freq = true;		// display freq rather than percent
	private boolean extend = false;		// display extended results
	private boolean fitProp = false;	// flag for proportions
	/**
	 * Sized (nr+1)x(nc+1): it first holds observed values with row totals in column nc, column
	 * totals in row nr and the grand total at [nr][nc], then calc overwrites the data part with
	 * expected values.
	 */
	private double expected[][];
	/**
	 * bss opens blue bold text, rss opens red text and fse closes them; report wraps numbers with
	 * these.
	 */
	private static final String bss = "<font color='#000099'><b> ", rss = " <font color='#FF0000'>", 
		fse = "</b></font>";

	public class MyTable extends JTable 
		{
		public MyTable(TableModel tm) {super(tm);}

		/**
		 * In excel mode the sheet's own editor is returned, though isCellEditable still refuses
		 * every edit.
		 */
		public TableCellEditor getCellEditor(int row, int col)
			{
			if (dsm.excel) return dsm.myCellEditor;
			else return super.getCellEditor(row, col);
			}
				
		/**
		 * Row 0 and column 0 are labels, row nr+1 and column nc+1 are totals; e.g. with nr=2, nc=3
		 * the total row is 3.
		 */
		public TableCellRenderer getCellRenderer(int row, int col) 
			{
			if (valid && (row < 1 || col < 1)) return HeaderRenderer;
			else if (valid && (row == nr + 1 || col == nc + 1)) return LastRenderer;
			else return CenterRenderer;
			}
		public boolean isCellEditable(int i, int j)		{return false;}	// don't let editing
		}
		
	public class MyDSM extends AbstractTableModel 
		{
		/**
		 * One label row, nr data rows and a total row.
		 */
		public int getRowCount() {return nr+2;}
		public int getColumnCount() 
			{
			// goodness of fit has no total column
			return mode == GOODFIT? nc+1: nc+2;
			}
		/**
		 * Row and column 0 hold labels and the last row or column holds totals; data positions are
		 * looked up through cells. In valid state each value gets its expected value appended in
		 * parentheses.
		 */
		public Object getValueAt(int row, int col)
			{
			String s="";
			if (row < 0 || col < 0 || row > nr + 1 || col > nc + 1 || row == 0 && col == 0) return s;
			if (row == 0 && col <= nc)	// displayed label 
				{
				int k = col - 1;
				// A column's label is the sheet cell just above its first data cell, unless that
				// cell is in sheet row 0, in which case the sheet's column name is used.
				if (k < nc && cells[0][k][0] > 0) 
					return dsm.getValueAt(cells[0][k][0] - 1,cells[0][k][1]);	// label from row above
				else return dsm.getColumnName(cells[0][k][1]);	// column name
				}
			else if (col == 0 && row <= nr)	// row label
				{
				int k = row - 1;
				// The row label comes from sheet column 0 of the row's first data cell.
				return dsm.getValueAt(cells[k][0][0],0);
				}
			else if (row > nr) 
				{
				if (col == 0 && s.equals("")) s = "Total";
				}
			else if (col > nc)
				{
				if (row == 0 && s.equals("")) s = "Total";
				}	
			else 
				{	
				Object v = dsm.getValueAt(cells[row - 1][col - 1][0],cells[row - 1][col - 1][1]);
				s = v != null? v.toString(): "";	
				}
			// In a two-column fit shown as counts, data rows keep raw values, except the first
			// column with proportions. Otherwise in percent mode the expected value is divided by
			// its total over 100: expected 12 with grand total 48 shows "(25)".
			if (mode == GOODFIT && nc > 1 && row <= nr && (!fitProp || col != 1) && freq) return s;
			else if (valid && row > 0 && row <= nr + 1 && col > 0 && col <= nc + 1) 
				s += " (" + nf.format(expected[row - 1][col - 1]/(freq? 1.0: (expected[nr][mode == GOODFIT?col-1:nc]/100.0)))
					+ ")";
			return s;				
			}
		}
	
	/**
	 * cols and rows are the selected sheet columns and rows; they seed the range text and choose
	 * between fit and two-way modes.
	 */
	public ChiSqAnalysis(ActionInterface parentAction, DataSheetModel dsm, String name, 
		int cols[], int rows[])
		{
		super("Chi-Square Analysis");
		addWindowListener(CPMP.windowWatcher);
		parent = parentAction;
		this.dsm = dsm;
		nr = 2;
		nc = 2;
		rText = new JTextField("B2:C3",9);
		guessTable(rows, cols);
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2); nf.setMinimumFractionDigits(0);
		CenterRenderer = new DefaultTableCellRenderer();
		CenterRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		HeaderRenderer = new DefaultTableCellRenderer();
		HeaderRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		HeaderRenderer.setBackground(new Color(255, 204, 102));
		LastRenderer = new DefaultTableCellRenderer();
		LastRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		LastRenderer.setBackground(new Color(191, 153, 82));
		valid = false;
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		menuTool = new MenuTool(Stat_2.primitives);
		JMenuBar menuBar = menuTool.setUpMenu(this,"ChiSqTest");
		if (menuBar != null) setJMenuBar(menuBar);
		// One column with several rows can only be a fit test; otherwise the menu's HOMOG state
		// selects homogeneity.
		mode = cols.length == 1 && rows.length != 1? GOODFIT: 
			menuTool.getState(HOMOG)? HOMOG: INDEP;
		title = new JLabel(mode == GOODFIT? "Goodness of Fit":	
			"Test for " + (mode == INDEP? "Indendence": "Homogeneity"), SwingConstants.CENTER);
		cp.add(title,"North");
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel temp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		temp1.add(new JLabel("Range(s) containing Frequency Data [e.g. B2:C3, E2:E3]:"));
		rText.addActionListener(this);
		temp1.add(rText);
		mainPanel.add(temp1,"North");
		tablePanel = new JPanel(new BorderLayout(5,5));
		setTable();
		type = new JLabel(" ");
		tablePanel.add(type,"South");
		mainPanel.add(tablePanel,"Center");
		analysis = new JTextPane();
		analysis.setContentType("text/html");
		mainPanel.add(new JScrollPane(analysis), "South");
		cp.add(mainPanel,"Center");
		message = new JLabel(" ");
		cp.add(message,"South");
		// Called last because setRange and calc write to message and analysis, which must exist by
		// now.
		setRange();
		pack();
		show();
		}
	/**
	 * With no selection or a single cell, a default 2x2 block is used; otherwise the range runs
	 * from the first to the last selected cell, with each row index shifted by one.
	 */
	private void guessTable(int rows[], int cols[]) 
		{
		if (cols == null || rows == null || cols.length*rows.length <= 1) 
			{
			cols = new int[2];
			rows = new int[2];
			rows[0] = 1; rows[1] = 2;
			cols[0] = 1; cols[1] = 2;
			}
		String s = dsm.cellIdentifier(rows[0]+1,cols[0]) + ":" + 
			dsm.cellIdentifier(rows[rows.length - 1] + 1,cols[cols.length - 1]);
		rText.setText(s);
		}
	private void setTable() 
		{
		if (table != null) tablePanel.remove(table);
		model = new MyDSM();
		table = new MyTable(model);
		table.setGridColor(Color.lightGray);
		table.setShowGrid(true);
		table.getTableHeader().setVisible(false);
		table.setRowSelectionAllowed(false);
		tablePanel.add(table,"Center");
		}
	/**
	 * Runs two passes over the comma-separated range text: pass 0 only measures, pass 1 allocates
	 * cells and fills it. Ranges are placed side by side, so nr is the tallest range and nc the
	 * sum of widths.
	 */
	private void setRange() 
		{
		valid = false;
		nr = 0; nc = 0;
		int cc = 0;		// column count
		for (int j = 0; j < 2; j++)	// variable range spec has potentially > 1 range
			{
			String rs = rText.getText();
			if (j == 1)
				{		
				// Allocated only after pass 0 has fixed nr and nc; every slot starts at -1 so gaps
				// left by shorter ranges read as empty.
				cells = new int[nr][nc][2];	// [:][][0] holds row, [:][][1] holds col
				for (int k = 0; k < nr; k++)
					for (int l = 0; l < nc; l++)
						{int[] cell = cells[k][l]; cells[k][l][1] = -1; cell[0] = -1;}
				}
			while (rs != null && rs.length() > 0) 
				{
				int i = rs.indexOf(',');
				int range[] = null;
				if (i == -1) 
					{
					range = CellSyntax.isRangeIdentifier(dsm,rs);
					rs = null;
					}
				else
					{
					range = CellSyntax.isRangeIdentifier(dsm,rs.substring(0,i));
					if (i + 1 < rs.length()) rs = rs.substring(i + 1,rs.length()).trim();
					else rs = null;
					}
				// rs has already moved past this piece, so skipping an unreadable range still lets
				// the loop end.
				if (range == null) continue;
				// range[1] and range[5] are read as first and last row, range[3] and range[7] as
				// first and last column. "B2:C3, E2:E3" gives nr=2 and nc=2+1=3.
				if (j == 0) {nr = Math.max(nr, range[5] - range[1] + 1); nc += range[7] - range[3] + 1;}
				else
					{
					for (int k = range[5] - range[1]; k >= 0; k--)
						for (int l = range[7] - range[3]; l >= 0; l--)
							{
							cells[k][cc+l][0] = range[1]+k;
							cells[k][cc+l][1] = range[3]+l;
							}
					cc += range[7] - range[3] + 1;
					}	
				}
			// Checked after each pass; failing in pass 0 returns before allocation, leaving valid
			// false and the old table shown.
			if (nr < 1 || nc < 1 || nr*nc == 1) 
				{message.setText("Table must include at least 2 cells."); return;}
			}
		setTable(); 
		calc();
		}
	private void calc()
		{
		valid = false;
		analysis.setText(" "); message.setText(" ");
		// A single row or column gives cells minus one, e.g. 4 categories gives 3; a 2x3 table
		// gives (2-1)(3-1)=2. A two-column fit gives nr-1.
		if (nr == 1 || nc == 1) df = nr*nc - 1;
		else df = (nr-1)*(nc-1);  
		expected = new double [nr+1][nc+1];
		int i, j;
		for (i = 0; i <= nr; i++) expected[i][nc] = 0;
		for (j = 0; j <= nc; j++) expected[nr][j] = 0;
		try
			{
			for (i = 0; i < nr; i++)
				for (j = 0; j < nc; j++)
					if (cells[i][j][0] != -1) 
						{
						Number tv = (Number)dsm.getNumberValueAt(cells[i][j][0],cells[i][j][1]);
						// Only a two-column fit keeps fractions, since its second column may hold
						// proportions; all other values are truncated to int.
						double v = mode == GOODFIT && nc > 1? tv.doubleValue(): tv.intValue();
						expected[i][j] = v;
						expected[nr][j] += v; expected[i][nc] += v; 
						expected[nr][nc] += v;		// index [nr][nc] gets total
						}
					else expected[i][j] = 0;
			}
		catch (Exception e) 
			{
			// i and j still name the cell that failed, so the message can point to it.
			message.setText("Invalid cell in table at " + dsm.cellIdentifier(cells[i][j][0],cells[i][j][1]) +
				" with value " + dsm.getValueAt(cells[i][j][0],cells[i][j][1]) + ".");
			return;
			}
		fitProp = false;	
		if (mode == GOODFIT) 
			if (nc == 2 && Math.abs(expected[nr][1] - 1.0) < 0.01) fitProp = true;	// provided proportions
		chiSqVal = 0; nw = 0;
		for (i = 0; i < nr; i++)
			for (j = 0; j < nc; j++)
				{
				double v = expected[i][j];
				if (mode != GOODFIT)
					expected[i][j] = expected[nr][j]*expected[i][nc]/expected[nr][nc];
				else
					if (nc == 1) expected[i][j] = expected[nr][nc]/(double)nr;		// one column of freq
					else if (nc == 2)	// freq with expected values or proportions
						{
						// Column 0 takes the given expected count, or the proportion times the
						// observed total. Column 1 stays unchanged, so its term adds zero to the
						// statistic.
						if (j == 0 && !fitProp) expected[i][j] = expected[i][j+1];
						else if (j == 0) expected[i][j] = expected[i][j+1]*expected[nr][0];
						}
					else
						{
						message.setText("Table should be a column of observed frequencies " +
							"with optional column of expected values or proportions.");
						return;
						}
				// In fit mode only column 0 holds real expected counts, so only it is counted
				// toward the under-5 warning.
				if (expected[i][j] < 5 && (mode != GOODFIT || j == 0)) nw++;
				v -= expected[i][j]; chiSqVal += v*v/expected[i][j];
				}
		// p is the upper tail, one minus the chi-square distribution at the statistic.
		pVal = 1. - Probability.chiSquare(df,chiSqVal); 
		valid = true;
		report();
		}
	/**
	 * The statistic is shown red when p < 0.05. The extended section adds the critical value,
	 * degrees of freedom and p, floored at 0.0001.
	 */
	private void report() 
		{
		type.setText("The numbers in (...)'s are expected " + (freq? "counts.": "percents."));
		String s = "<b><center>" + title.getText() + "</center></b><p>";
		if (mode != GOODFIT) s += "There are " + bss + nr + fse + 
			" row categories and " + bss + nc + fse + " column groups.<p>";
		else s+= "There are " + bss + Math.max(nr,nc) + fse + " categories.<p>";
		if (nw > 0) s += "<b>Warning: There are" + rss + nw + fse + " of the " + 
			nr*nc + " cells that have expected values less than 5.</b><p>";
		s += "The chi-square value of this table is: " + (pVal < .05? rss: bss) + 
			nf.format(chiSqVal) + fse + ".<p>";
		if (extend)
			{
			s += "The critical value for this table (<i>p</i> &lt 0.05) is: <b>" + 
				nf.format(Probability.chiSquareCriticalValue(df,0.05)) + "</b>.<p>";
			s += "There are <b>" + df + "</b> degrees of freedom " + 
				(mode==GOODFIT? "(# categories - 1).<p>": "(# rows - 1)(# cols - 1).<p>");
			if (mode == INDEP) s += 
				"In repetition, if the hypothosis is that the outcome is independent of the group..." +
				"<br>";
			else if (mode == HOMOG) s += 
				"In repetition, if the hypothosis is that there is no difference in group proportions..." +
				"<br>";
			else s += 
				"In repetition, if the hypothosis is that there is no difference in category proportions compared " +
				"to expected...<br>";
			// nf is shared with the table model, so the wider precision is reset to two digits
			// right after use.
			nf.setMaximumFractionDigits(4);
			s += "Probability of getting this chi-square value or greater is: <b>" + 
				" <i>p</i> &lt " + nf.format(pVal > .0001? pVal: .0001) + "</b>.<p>";
			nf.setMaximumFractionDigits(2);
			}
		s += type.getText() + "<p>";
		analysis.setText(s);
		pack();
		}
	public void actionPerformed(ActionEvent ae)
		{
		// Pressing Enter in the range field re-parses the ranges and recomputes.
		if (ae.getSource() == rText) 
			{
			setRange();
			}
		}
	/**
	 * Known action ids are handled here; any other id is passed to the parent.
	 */
	public void go(int act, String name)
		{
		switch(act)
			{
			case 2:
				break;
			case 4:
				PrintUtilities pu = new PrintUtilities(new Component[] {table, analysis});
				pu.doPrint();
				break;
			case FREQ: case PERCENT:
				// FREQ and PERCENT are kept mutually exclusive in the menu; the model reads freq
				// when the table repaints.
				freq = act == FREQ;
				menuTool.setState(FREQ,freq);
				menuTool.setState(PERCENT,!freq);
				report();
				repaint();
				break;
			case EXTEND:
				// calc is rerun, and it ends in report, so the extended section appears or
				// disappears.
				extend = menuTool.getState(EXTEND);
				calc();
				repaint();
				break;
			case INDEP: case HOMOG: case GOODFIT:
				title.setText(name);
				mode = act;
				// Switching to fit mode re-parses the range because fit mode changes how the
				// columns are read; the other modes recompute and refresh the table's columns.
				if (act == GOODFIT) setRange();
				else {calc(); model.fireTableStructureChanged();}
				repaint();
				break;
			default:
				parent.go(act,name);
				break;
			}
		}
}
