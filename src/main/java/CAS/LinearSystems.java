package CAS;

import DisplayEQ.Display;

import Grapher.Viewer.LSViewer;
import Grapher.geom.PgImpPlane;
import Grapher.util.PuDomain;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.PrintUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jv.vecmath.PdVector;

import parser.CASSyntax;
import parser.CompiledExpression;
import parser.SymbolicInterpreter;
import parser.node.Node;
import parser.node.VectorNode;

/**
* LinearSystems allows the user to build a matrix based LinearSystems and solves it 
* using matrix calculations of the CAS.
* LinearSystems is a standalone window with its own menu items, displays (JavaView), and table of values.
*/
public class LinearSystems extends Custom implements ActionInterface {
	
	
	/**
	* The computational algebra system parent for the LinearSystems component.
	*/
	private CASFrame parent;

	
		private String name;
	
	/**
	 * The augmented matrix of the linear system.
	 */
	private VectorNode matrix;
	
	

	// Matrix of coefficients (part of expanded matrix)
	private VectorNode matrixA = null;

	// Right side for linear solution
	private VectorNode matrixB = null;

	private Display display;
	
	/**
	 * table component for displaying the matrix
	 */
	private JTable myTable;
	
	/**
	 * renderer for the table
	 */
	private LSMyRenderer dtcr;
	
	/**
	 * editor for the table
	 */
	private LSMyEditor dtce;
	
	private boolean updateDone = false;

	private JLabel message = new JLabel(" ");

	private JTabbedPane tabs = null;
	private JPanel graph = null;
	

	// Steps of the solution
	private JLabel stepText = new JLabel("");
	
	
	private JLabel results = new JLabel(" ");
	
	
	// Decimal form of the solution
	private JLabel dresults = new JLabel(" ");

	// Hold the solution results
	private JPanel resultsPanel = new JPanel(new BorderLayout(5, 5));

	private double[] sol = null;

	private JPanel commands = null;
	private JPanel contentPanel = null;
	private JPanel inOut = null;


	protected LSViewer pav;
	protected PgImpPlane[] planes;

	protected PuDomain domain;

	/** The colors for the planes */
	private Color[] colors = { Color.getHSBColor(0.3125f, 1.0f, 0.75f), // Green
			Color.getHSBColor(0.5625f, 1.0f, 0.75f),				       // Blue
			Color.getHSBColor(0.8125f, 1.0f, 0.75f) };           // Purple

	// Solve matrix A * x = l using matrices?
	private boolean useMatrices = false;
	// Show steps of solve?
	private boolean useSteps = false;
	// Use CAS commands
	private boolean useCAS = false;

	private final static String EQUIV_EQ = " <font color='red'>&hArr;</font> ";
	private final static String NEW_LINE = "<p>";

	/**
	 * Constructs a LinearSystems using the linear equations.
	 * 
	 * @param parent
	 *            the computational algebra system parent for the
	 *            LinearSystems component
	 * @param name
	 *            the name of this LinearSystems
	 * 
	 */
	public LinearSystems(CASFrame parent, String name) {
		super(null, "LinearSystems");
		this.parent = parent;
		this.name = name;
		matrix = new VectorNode(2,3);
		planes = null;
		pav = null;
		
		resultsPanel.add(new JLabel("Solution Results:"), BorderLayout.NORTH);
		JPanel temp = new JPanel(new BorderLayout());
		temp.setBackground(Color.WHITE);
		temp.add(stepText, BorderLayout.NORTH);
		temp.add(results, BorderLayout.CENTER);
		temp.add(dresults, BorderLayout.SOUTH);
		JScrollPane tmp = new JScrollPane();
		tmp.setViewportView(temp);
		tmp.setMinimumSize(new Dimension(300, 100)); 
		resultsPanel.add(tmp, BorderLayout.CENTER);
		resultsPanel.setPreferredSize(new Dimension(300, 200));
		
		
		initTable();
	}

	private void initTable() {
		dtcr = new LSMyRenderer();
		dtce = new LSMyEditor();

		myTable = new JTable(new LSMatrixTable(matrix)) {
			public TableCellRenderer getCellRenderer(int r, int c) {
				return dtcr;
			}
			public TableCellEditor getCellEditor(int r, int c) {
				return dtce;
			}
		};
		myTable.setRowSelectionAllowed(false);
		// Row height for the entries
		myTable.setRowHeight(33);
		myTable.setColumnSelectionAllowed(false);
		myTable.setCellSelectionEnabled(true);
		// Reordering the columns makes things a bit confusing
		myTable.getTableHeader().setReorderingAllowed(false);
		// Draw the grid lines
		myTable.setShowGrid(true);
		// Change the color to light grey
		myTable.setGridColor(Color.lightGray);
		myTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setFormat();
		setDisplayedComponents();
	}

	
	/**
	 * Sets the basic display objects
	 */
	private void setDisplayedComponents() {
		getContentPane().removeAll();
		// use a basic BorderLayout
	
		setLayout(new BorderLayout(5, 5));

		setJMenuBar(menuBar);

		getContentPane().add(tools,BorderLayout.NORTH);
		
		
		contentPanel = new JPanel(new BorderLayout(5, 5));

		inOut = new JPanel(new BorderLayout(5, 5));
		JPanel inPanel = new JPanel(new BorderLayout(5, 5));
		inPanel.add(new JLabel("Linear System of Equations:"), BorderLayout.NORTH);
		inPanel.add(myTable, BorderLayout.SOUTH);
		// Add the inputs for the table and the starting point
		inOut.add(inPanel, BorderLayout.NORTH);
		// Add the solution information
		inOut.add(resultsPanel, BorderLayout.CENTER);
		// And add the whole collection
		contentPanel.add(inOut, BorderLayout.WEST);
		if (tabs != null) {
			contentPanel.add(tabs, BorderLayout.CENTER);
		}
		
		if (commands != null)  {
					
			contentPanel.add(commands ,BorderLayout.SOUTH);
			commands.setPreferredSize(new Dimension(300, 300));
		}
		
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		
		getContentPane().add(message, BorderLayout.SOUTH);

		setResizable(true);
		setMinimumSize(new Dimension(400, 300));
		pack();
		validate();
		show();
	}
	
	/**
	 * Formats the matrix parameters
	 */
	private void setFormat() {
		for (int i = 0; i < myTable.getColumnCount(); i+=2) {
			TableColumn c = myTable.getColumnModel().getColumn(i);
			// Set the width of the column for even numbered columns
	        	c.setWidth(40); 
			// Set the maximum width of the column for even numbered columns
	        	c.setMaxWidth(50); 
			// Do not allow the column widths to be resized
	        	c.setResizable(false); 			
		}
	
	}
	
	/**
	 * Returns a variable name for the given column.
	 * @param col The zero based column index.
	 * @return The variable name for that column.
	 */
	public String getVarName(int col) {
		int n = matrix.getParameterCount();
		if (n <= 4) {
			// For at most four parameters the names are letters counted from 'w': column 1 gives
			// "x", 2 gives "y", 3 gives "z"; column 0 would give "w". Larger systems use "x1",
			// "x2" and so on.
			return "" + (char)(('w'+col));
		} else {
			return "x" + col;
		}
	}
	
	/**
	 * A table of the parameters of the LinearSystems.
	 */
	class LSMatrixTable extends AbstractTableModel {

		/**
		 * the value matrix for this LinearSystems
		 */
		private VectorNode matrix;
		/**
		 * the row count for this LinearSystems
		 */
		private int rows;
		/**
		 * the column count for this LinearSystems
		 */
		private int cols;

		/**
		 * Constructs a table model from the given VectorNode parameters matrix for a
		 * LinearSystems.
		 * 
		 * @param matrix
		 *            the parameters matrix
		 */
		
		public LSMatrixTable(VectorNode matrix) {
			this.matrix = matrix;
			Vector d = matrix.dim();
			rows = ((Integer) d.elementAt(0)).intValue();
			if (d.size() > 1) {
				cols = ((Integer) d.elementAt(1)).intValue();
			} else {
				cols = 1;
			}
			// Need to add in the represenation columns
			cols = cols *2;
		}
		
		/**
		 * Returns the value at position (i, j) in the table.
		 * 
		 * @param i
		 *            the row index
		 * @param j
		 *            the column index
		 * @return the value at position (i, j)
		 */
		public Object getValueAt(int i, int j) {

			// Column 0 is the row label; even columns j > 0 show the variable suffix for
			// coefficient j/2, ending in " = " before the last value; odd column j shows matrix
			// entry j/2. With 6 columns, column 4 reads "* y = " and column 5 is the right-hand
			// side.
			if (j > 0)
				if (j % 2  == 0)
					return "* " + getVarName(j/2) + (j < cols - 2 ? " + " : " = ");
				else
					return matrix.entry(i, j/2);
			else
				return "Eq "+(i+1)+":";
		}

		/**
		 * Returns the column count of this table.
		 * 
		 * @return the column count
		 */
		public int getColumnCount() {
			return cols;
		}

		public String getColumnName(int j) {
				return null;
		}

		/**
		 * Returns the entry count of this table.
		 * 
		 * @return the entry count
		 */
		public int getRowCount() {
			return rows;
		}

		/**
		 * Returns whether an entry is editable.
		 * 
		 * @param i
		 *            the row index
		 * @param j
		 *            the column index
		 * @return true if the entry specified by the index (i,j) is editable;
		 *         false otherwise
		 */
		public boolean isCellEditable(int i, int j) {
			// Only odd columns are editable
			if (j % 2  == 1) 
				return true;
			else
			    return false;
		}
		
		/**
		 * Returns whether an entry is selectable.
		 * 
		 * @param i
		 *            the row index
		 * @param j
		 *            the column index
		 * @return true if the entry specified by the index (i,j) is selectable;
		 *         false otherwise
		 */
		public boolean isCellSelectable(int i, int j) {
			return isCellEditable(i, j);
		}

		
		/**
		 * Replaces the entry at position (i, j) with v.
		 * 
		 * @param v
		 *            the value to place at the i, j entry
		 * @param i
		 *            the row index
		 * @param j
		 *            the column index
		 */
		public void setValueAt(Object v, int i, int j) {
		    // only update for changed odd numered columns
			if (j % 2  == 1) {
				try {
				
					// Edits only reach the matrix through here, and only for odd columns, so entry
					// (i, j/2) matches the value column the user typed in.
					Object result = null;
				
					if ((v == null)
							|| ((v instanceof String) && (v.equals("")))) {
						// An empty entry stands for zero
						result = new Long(0);
						matrix.setEntry(result, i, j/2);
					} else {
						try {
							
							// Exact arithmetic is forced before parsing so an entry such as 1/3 is
							// kept as a rational and not turned into a decimal.
							parent.computer.approximate = false;
							
							// The input is prefixed with the assignment operator so the parser
							// treats it as an expression to evaluate; a compiled result is then
							// computed against the shared interpreter.
							result = parent.Parser.compileExpression
							        (parent.computer.syntax.getAssignmentOperator() + v.toString());
							
							if (result instanceof CompiledExpression)
								result = ((CompiledExpression) result)
										.computeExpression(parent.computer);	
								
							matrix.setEntry(result, i, j/2);
						
							message.setText(" ");
						} catch (Exception e) {
							System.out.println(e);
							message.setText(e.toString());
						}
					}
			
					// After an edit the selection jumps two columns to the next value cell, wraps
					// to column 1 of the next row at the end of a row, and wraps to row 0 after
					// the last cell.
					int nextRow = i, nextCol = j;
					if (j < myTable.getColumnCount() - 1) {
						// Move over to the right
						nextCol = j + 2;
					} else if (i < myTable.getRowCount() - 1) {
						// Move down a row over to the left
						nextRow = i + 1;
						nextCol = 1;
					} else {
						// Moved beyond the end
						nextRow = 0;
						nextCol = 1;
					}
					
					myTable.changeSelection(nextRow, nextCol, false, false);
					myTable.requestFocus();
										
					// Clear out the previous answers
					stepText.setText("");
					results.setIcon(null);
					dresults.setIcon(null);
					clearSolution();
					updateGraph(i);
				} catch (Exception e) {
					e.printStackTrace();
					message.setText(e.getMessage());
				}
			}
		}
	}
	
	
	class LSMyEditor extends DefaultCellEditor {

		public LSMyEditor() {
			super(new JTextField());
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean sel, int row, int col) {

			JTextField c = (JTextField) super.getTableCellEditorComponent(table,
					value, sel, row, col);
			// A zero Long is the value stored for an empty cell, so it is edited as blank text and
			// an empty entry stays empty.
			if ((value instanceof Long) && (((Long) value).longValue() == 0))
				c.setText("");
			else
				c.setText(parent.commands.makeCommandString(value));
			return c;
		}
	}
	
	
	/**
	 * A cell renderer for the table.
	 */
	class LSMyRenderer extends DefaultTableCellRenderer {

		 private HashMap images = new HashMap();

		 public LSMyRenderer() {
		 	super();
			setHorizontalAlignment(SwingConstants.CENTER);
		 }

		/**
		 * Returns the renderer for the cell (i,j).
		 * @param table the table
		 * @param value the value of the cell
		 * @param selected true if the cell is selected
		 * @param hasFocus true if the cell has the focus
		 * @param i the row index
		 * @param j the column index
		 * @return the renderer
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean selected, boolean hasFocus, int i, int j) {
			
			// Change to column of * if there is an edit
			if ((j % 2 == 0) && (selected || hasFocus) ) {
				table.changeSelection(i, j+1, false, false);
				table.requestFocus();
			}
			Component label;
			// Label columns use the header renderer so they look like headers; when planes are
			// graphed they take the colour of their row's plane, cycling through three colours.
			if (j % 2 == 0)  {
				label = table.getTableHeader().getDefaultRenderer().
				getTableCellRendererComponent(
						table, value, selected, hasFocus, 0, j);
					// Set the background color if this is a graph with a colored plane
				if (planes != null) {
					label.setBackground(colors[i % 3]);
					label.setForeground(Color.white);
				}
				if (label instanceof JLabel)
					((JLabel) label).setHorizontalAlignment(SwingConstants.CENTER);
				return label;
			} 
			else
			// Use the table header renderer for even columns 
			if (j % 2== 0)  {
				label = table.getTableHeader().getDefaultRenderer().
				getTableCellRendererComponent(
						table, value, selected, hasFocus, 0, j);
				if (label instanceof JLabel)
					((JLabel) label).setHorizontalAlignment(SwingConstants.CENTER);
				return label;
			} else
			// Else use the JLabel for odd columns
				super.getTableCellRendererComponent(table, value, selected,
						hasFocus, i, j);
			
				
			// Draw the representation as a text string for odd columns
			if ((selected) && hasFocus) {
				setText((parent.commands.makeCommandString(value)));
				setIcon(null);
			} else  if (value instanceof Long) {
				setText((value.toString()));
				setIcon(null);
			}
			else {
				setIcon(null);
				setText(parent.commands.makeCommandString(value));
			}
			return this;
		}

	}
	
	public void updateMatrix() {
		// A new model is needed after the matrix object is replaced, and the column widths must be
		// set again because the model swap rebuilds the columns.
		myTable.setModel(new LSMatrixTable(matrix));
	    setFormat(); 
	   
	}
	
	/**
	 * Converts the given row to a string
	 * @param row
	 * @return A string for the row.
	 */
	private String rowToString(int row) {
		String s = "";
		int n = myTable.getColumnCount();
		// Column 0, the "Eq n:" label, is skipped so the string is a plain equation such as "2* x
		// + 3* y = 5".
		for (int i = 1; i < n; i++) {
			Object value = myTable.getValueAt(row, i);
			String cs;
			// For the even columns, use a general toString.
			if (i % 2 == 1)
				cs = parent.commands.makeCommandString(value);
			else
				cs = value.toString();
			s += cs;
		}
		return s;
	}
	
	/**
	* Returns the text string for an equation
	* @param row The number of the equation,
	* @return string for the equation.
	*/
	private String getEquation(int row) {
		String s = "";
		// Compute the number of columns in the original matrix
		int n = myTable.getColumnCount()/2;
		for (int i = 0; i < n; i++) {
			// Get variable coeff from the given row, column i of the linear system
			Object coeff = matrix.entry(row, i);
			// Include the term if it is the last one, not a number, or not zero.
			if ((i+1 == n) || !(coeff instanceof Number) || ((Number)coeff).doubleValue() != 0.0) {
				if (s != null) s +=  (i+1 < n ? "+" : "=");
				s += parent.commands.makeCommandString(coeff);
				// Add in the variable name
				if (i+1 < n) s +=  "*" + getVarName(i+1); 
			}
		}
		return s;
	}
	private String[] doSubSolve() {
		// Get the system of equations into a string array eqs that starts at 1.
		String[] eqs = new String[myTable.getRowCount()+1];
		for (int i = 1; i < eqs.length; i++) {
			eqs[i] = getEquation(i-1);
		}
		// Put the output string in entry 0.
		eqs[0] = "";
		// The command to be executed
		String c = null;
		boolean nextStep = true;
		// The current equation
		int curEq = 1;
		// The current variable number
		int nVar;
		// The number of variables
		int numVar = myTable.getColumnCount()/2 + 1;
		
		// Substitution
		while (nextStep) {
			// Find the first variable in the equation
			nVar = 1;
			// The variable search is a plain substring test on the equation text, taking the
			// lowest numbered name that appears.
			while ((eqs[curEq].indexOf(getVarName(nVar)) == -1) && (nVar < numVar)) {
				nVar++;
			}
			// If the variable is found:
			if (nVar < numVar) {
				// Add out put to the output string.
				eqs[0] += "<font color='blue'>Solving for " + getVarName(nVar) + ":</font>" + NEW_LINE;
				eqs[0] += eqs[curEq] + EQUIV_EQ;
				c = "solve("+eqs[curEq]+ ","+ getVarName(nVar) + ")";
				eqs[curEq] = executeHiddenCommand(c);
				eqs[0] += eqs[curEq] + NEW_LINE + NEW_LINE;
				// Substitute over the remaining equations and add info to output
				if (curEq + 1 < eqs.length) eqs[0] += "<font color='blue'>Substituting:</font>"+NEW_LINE;
				for (int j = curEq + 1; j < eqs.length; j++) {
					// The " @ " command substitutes the solved form of the current equation into
					// each later equation before that one is solved.
					c = eqs[j] + " @ " + eqs[curEq];
					eqs[0] += c + EQUIV_EQ;
					eqs[j] = executeHiddenCommand(c);
					eqs[0] += eqs[j] + NEW_LINE;
				}
				// If there is another equation, set the step strings and loop.
				if (curEq + 1 < eqs.length) {
					nVar = 1;
					curEq++;
					eqs[0] += NEW_LINE;
				} else {
					nextStep = false;
				}
				
			} else {
				// Otherwise, the system does not have a unique solution.
				nextStep = false;
			}
		}
		return eqs;
	}
	
	private String executeHiddenCommand(String c) {
		// In CAS mode the command goes through the visible command box so it is shown to the user;
		// otherwise it runs hidden.
		if (useCAS) {
			parent.commandBox.setText(c);
			parent.executeCommand();
			// Process the answer so it will turn into a string and then convert to an image for display 
			Object result = parent.commands.getAnswer(1, false);
			return parent.commands.makeCommandString(result);
		} else {
			return parent.executeHiddenCommand(c, false);
		}
	}
	
	private void doSolve(boolean showResults) {
		//Stop editing if editing
		if (showResults && myTable.isEditing()) {
			myTable.getCellEditor().stopCellEditing();
		}
		
		Object rs=null;
		// Old results are reset so a failed solve cannot leave a stale solution behind.
		sol = null;
		matrixA = null;
		matrixB = null;
		
		if (showResults && useSteps) {
			String[] out = doSubSolve();
			stepText.setText("<html>"+out[0]+"</html>");
		} else
		if (showResults) {
			stepText.setText("");
			
			if (useCAS) {
			//Do a solve command and solve for each variable
				String s;
				int n;
				s = "solve(";
				n = myTable.getRowCount();
				// Builds "solve(eq1 and eq2, x and y)" for the CAS window; this only echoes the
				// work, the point solution below comes from the matrix path.
				for (int i = 0; i < n; i++) s += getEquation(i) + (i+1 < n ? " and " : ",");
				for (int i = 0; i < n; i++) s += getVarName(i+1) + (i+1 < n ? " and " : ")");
				parent.commandBox.setText(s);
				parent.executeCommand();
			}
		} 

		try {
			parent.computer.approximate = false;
			// The last matrix column is the right-hand side; A is a copy of the operand list with
			// that column removed, and b is that column.
			int ncols = matrix.getParameterCount();
			// Get matrix A.
			matrixA = new VectorNode((Vector) matrix.getOperands().clone());
			// Drop the right-hand side
			matrixA.getOperands().removeElementAt(ncols - 1);
			// Get the vector b.
			matrixB = (VectorNode) matrix.col(ncols - 1);
			if (showResults && useMatrices && useCAS) {
				String s;
				s = parent.commands.makeCommandString(matrixA)+"^(-1)";
				parent.commandBox.setText(s);
				parent.executeCommand();
			}
			SymbolicInterpreter computer = parent.computer;
			CASSyntax syntax = parent.computer.syntax;
			// The solution is computed as A^(-1) * b, so a singular or non-square A gives no
			// vector and the message below is shown.
			VectorNode cntrlLeft = (VectorNode) computer.getBinaryValue(
					CASSyntax.POWER, matrixA, new Long(-1));		
			if (showResults && useMatrices && useCAS) {
				parent.computer.approximate = false;
				String s = parent.commands.makeCommandString(cntrlLeft)+"*"+parent.commands.makeCommandString(matrixB);
				parent.commandBox.setText(s);
				parent.executeCommand();
			}
			SymbolicInterpreter multiplier = parent.computer;
			CASSyntax multiplierSyntax = parent.computer.syntax;
			rs = multiplier.getBinaryValue(
					CASSyntax.MULTIPLY,
					cntrlLeft, matrixB);
	    } catch (Exception e) {
			System.out.println("LinearSystems.doSolve " + e);
	    }
		
		if (rs == null || !(rs instanceof VectorNode)) {
			// Not a valid LinearSystem or something else wrong
			if (showResults) {
			  
			  message.setText("Cannot compute a solution as a point.");
			}
		
		} else {
		    VectorNode pointSol = (VectorNode) rs;
		    try {
		    	// Evaluating numerically gives the decimal point used for the graph, while rs
		    	// keeps the exact form for display.
		    	pointSol = (VectorNode) pointSol.computeExpression(
					Node.dit, null);
		    } catch (Exception e) {
		    	pointSol = null;
		    }

		    boolean flag = false;
		    String solName = null;
		    if (pointSol != null) {
		    	// Solution is a vector of numbers
		    	flag = true;
		    	// The point is kept only if every entry is a Number; one symbolic entry clears sol
		    	// so nothing is plotted.
		    	sol = new double[matrixA.getParameterCount()];
		    	solName = "(";
		    	for (int i = 0; (flag && (i < sol.length)); i++) {
		    		// Check if vector contains numbers
		    		Object cell = pointSol.entry(i, 0);
		    		if (cell instanceof Number) {
		    			sol[i] = ((Number) cell).doubleValue();
		    			solName += Node.nf.format(sol[i]) + (i + 1 == sol.length ? ")" : ", ");
		    		} else {
		    			flag = false;
		    		}
		    	}
		    }
		    
			if (!flag) {
				sol = null;
			}

		if (pav != null) {
			if (sol != null) {
				pav.setSolution(sol, solName, showResults);
			} else {
				pav.clearSolution();
			}
		}
		if (showResults) {results.setIcon(null); dresults.setIcon(null);}
		    // Display the results of the matrix equation

			boolean allNumbers = true;
			
			// When all exact entries are already numbers, the decimal line would repeat them, so
			// it is left out.
			for (int i = 0; i<matrixA.getParameterCount(); i++)  {
				Object cell = ((VectorNode) rs).entry(i, 0);
				if (! (cell instanceof Number)) allNumbers = false;
			}
		    	    	
			if (useMatrices) {
				String out = parent.computer.formatter.nodeToString(matrixA)+ "^{-1}*" + parent.computer.formatter.nodeToString(matrixB)
				+ " = " + parent.computer.formatter.nodeToString(rs)+
				((flag && !allNumbers) ?  " = " + parent.computer.formatter.nodeToString(pointSol)  : "");

				ImageIcon ic = new ImageIcon(parent.display.createImage(this, out));
				if (showResults) {results.setIcon(ic);
				}
			} else {
				String out = "";
				for (int i = 0; i<matrixA.getParameterCount(); i++)  {
					Object cell = ((VectorNode) rs).entry(i, 0);
					if (i != 0) out += "\\mbox{ and }";
					out += getVarName(i+1) + " = " + parent.computer.formatter.nodeToString(cell);
				}
				ImageIcon ic = new ImageIcon(parent.display.createImage(this, out));
				if (showResults) results.setIcon(ic);
			
			// Show the decimal solution unless it is the same as the symbolic
				if (!allNumbers) {
					out = "";
					if (sol != null) {
						for (int i = 0; i<sol.length; i++)  {
							if (i != 0) out += "\\mbox{ and }";
							out += getVarName(i+1) + " = " + Node.nf.format(sol[i]);
						}
					}
					ic = new ImageIcon(parent.display.createImage(this, out));
					if (showResults) dresults.setIcon(ic);
				}
			}
			
			// Recentring runs even without showResults so the graph follows the solution whenever
			// a solve is done.
			centerAroundSolution();
			
			if (showResults) {
				doLayout();
				validate();
			}
		}
	}

	/**
	* Performs the actions associated with the command labeled act.
	* 
	* @param act
	*            the flag for the command to be applied
	* @param name
	*            a String with more information about the action
	*/
	public void go(int act, String name) {
		Component[] printComponent;
		switch (act) {
		case 0: {
			// Case 0 rebuilds the matrix at its current size through the resize action.
			go(300, ""+myTable.getRowCount());
			break;
		}
		case 4: {
			printComponent = new Component[pav==null ? 1 : 2];
			printComponent[0] = inOut;
			if (pav != null) printComponent[1] = pav.getPrintComponent();
			PrintUtilities pUtil = new PrintUtilities(printComponent);
			pUtil.doPrint();
			break;
		}
		case 6: {
			// Hide and get rid of Java View
			setVisible(false);
			disposeJavaView();
			break;
		}
		case 7: {		
			super.go(act, name);
			break;}
		
		case 8:
			super.go(act, name);
			break;
		case 110: case 111: 
		      // Zoom in and out and update display
				  if (planes != null) {
				  pav.zoom( (act == 110 ? 0.5 : 2.0));
				  updateAllGraphs();
				  }
				  break;
		case 112:
				fitGraphs();
		    break;
		case 113:	
		   // Go back to original view
		   if (pav != null)  {
			// The reset view takes the row count being 3 as the switch between the 3D and 2D view.
			pav.resetView(myTable.getRowCount()==3);
			updateAllGraphs();
			}
			break;
		case 160:
			 doSolve(true);
			 break;
	    case 161:
	    	 doSolve(false);
	    	 if (useMatrices) {
				parent.commandBox.setText("A := " +parent.commands.makeCommandString(matrixA));
				parent.executeCommand();
				parent.commandBox.setText("b := " + parent.commands.makeCommandString(matrixB));
				parent.executeCommand();
				parent.commandBox.setText("A^(-1)");
				parent.executeCommand();
				parent.commandBox.setText("A^(-1)*b");
				parent.executeCommand();
	    	 } else {
	    		 // Print a list of the equations as commands
	    		for (int i = 0; i < myTable.getRowCount(); i++) {
	    			parent.commandBox.setText(rowToString(i));
					parent.executeCommand();
	    		}
	    	 }
	    	 parent.setVisible(true);
	    	 parent.requestFocus();
			 break;
		case 300:
			// The size comes from the first character of name, so only one-digit sizes work; n
			// equations make an n by n+1 augmented matrix.
			int n = name.charAt(0) - '0';
			matrix = new VectorNode(n,n+1);
			initTable();
			stepText.setText(null);
			results.setIcon(null);
			dresults.setIcon(null);
			clearSolution();
			// Graphing is turned off above three equations because only two or three variables can
			// be plotted.
			if (n > 3) {
				menuTool.setState(301, false);
				menuTool.setDisabled(301);
			} else {
				menuTool.setEnabled(301);
			}
			menuTool.setState(301, false);
			go(301, null);
			break;
		case 305:
			// Toggle the graphing box
			menuTool.setState(301, !menuTool.getState(301));
			// 305 flips the graph setting and then falls through to 301 with the action set to
			// 301, so the state check below reads the flipped value.
			act = 301;
			// Fall through and do actual graphing
		case 301: {
			// Figure out if it is a two or three parameter for graphing
			int nm = myTable.getRowCount();
			// A new viewer and one plane per equation are built each time; an existing solution is
			// then recomputed so the point and centre are shown, otherwise the view is fitted to
			// the planes.
			if ((nm <= 3) && menuTool.getState(act)) {
				// Add a new graph panel
				// Clear out the old panel if it exists
				if (tabs != null) tabs.removeAll();
				if (graph != null) graph.removeAll();
				
				tabs = new JTabbedPane();
				graph = new JPanel(new BorderLayout());
				pav = new LSViewer(this);
				pav.setMinimumSize(new Dimension (300, 300));
				// Set up the planes
				planes = new PgImpPlane[nm]; 
				for (int i = 0; i < nm; i++) {
					String s = rowToString(i);
					planes[i] = pav.addGraphImpPlane(s, colors[i % 3]);
				}
				pav.setDefaultSettings(nm, planes);
				// Add the main graph and the settings
				graph.add(pav, BorderLayout.CENTER);
				tabs.add("Graph",graph);
				tabs.add("Settings", pav.getSettings(nm));

				if (sol != null) {
					doSolve(true);
				} else {
					fitGraphs();
				}
			} else {
				// Without a graph the viewer is destroyed and planes set to null, which also turns
				// off row colouring in the renderer.
				disposeJavaView();
				// don't disply tab pane
				planes = null;
				pav = null;
				tabs = null;
			}
			setDisplayedComponents();
			
			break;}
		
		case 302:
			useCAS = menuTool.getState(302);
		
			if (useCAS) {
				parent.setVisible(true);
				setVisible(true);
				requestFocus();
			} else {
				parent.setVisible(false);
			}
			break;
		case 303:
			
			useMatrices = menuTool.getState(act);
			doSolve(true);
			break;	
		case 304:
			
			useSteps = menuTool.getState(act);
			doSolve(true);
			break;	
		default:
		    break;
		
		}
	}
	
	/**
	 * Updates all the planes and the graph
	 */
	private void updateAllGraphs() {
		if (planes == null) return;
		for (int i = 0; i < planes.length; i++) {
			planes[i].computeImpPlane();
			planes[i].update(planes[i]);
		}
		pav.updateDisplay(planes);
	}
	
	private void updateGraph(int i) {
		if ((planes != null) && (i < planes.length)) {
			planes[i].setEqn(rowToString(i));
		}
	}
	
	private void fitGraphs() {
		// Do nothing if no planes
		if (planes == null) return;
		// Only fit when there is no solution
		if (sol == null) {
			// Find min point and max point
			PuDomain domain = pav.getDomain();
			for (int i = 0; i < planes.length; i++) {
				PdVector[] bnds = planes[i].getBounds();
				for (int j = 0; j < 3; j++) {
					if (i == 0) {
						domain.setMin(j, bnds[0].getEntry(j));
						domain.setMax(j, bnds[1].getEntry(j));
					} else {
						domain.setMin(j, Math.min(domain.getMin(j),bnds[0].getEntry(j)));
						domain.setMax(j, Math.max(domain.getMax(j),bnds[1].getEntry(j)));
					}
				}
		}
		domain.update(domain);
		updateAllGraphs();
		}
		
			
	}
	
	private void centerAroundSolution() {
		if ((sol == null) || (planes == null)) return;
		PuDomain domain = pav.getDomain();
		
		// The current radius is kept so recentring moves the view without changing its zoom.
		double radius = domain.getRadius();
		for (int j = 0; j < sol.length; j++) {
		        domain.setMin(j, sol[j] - radius);
		        domain.setMax(j, sol[j] + radius);
		}
		domain.update(domain);
		updateAllGraphs();
		
	}

	
	private void clearSolution() {
		sol = null;
		if (pav != null) {
			pav.clearSolution();
		}
	}

	

	/**
	 * Destroys the JavaView pav.
	 */
	private void disposeJavaView() {
		if (pav != null) {
			
			pav.destroy();
			
			
		}
		// pav is cleared even when it was already null so later null checks see no viewer.
		pav = null;
	}
}
