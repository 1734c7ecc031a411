/*
 * Builds a Swing window that turns cell ranges of a DataSheetModel into a system of equations or a
 * linear program, solves it, and writes the answers back into the sheet. Each range field is
 * parsed into an int[] reference when Enter is pressed or focus leaves it, and its cells are
 * previewed through rangeToString. Solve and Explore Graphically both call prepMatrix, which
 * checks the stored references and fills the shared matrix, nVars and nCons. Solve then runs Jama
 * or Simplex, while Explore converts the same matrix into text for PaDraroVik. The references
 * persist between clicks, so every needed range must parse before either button does anything.
 */
package Spreadsheet;

import Jama.Matrix;

import Utilities.Custom;
import Utilities.Simplex;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import drarovik.PaDraroVik;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class LPSolverGUI extends JFrame
{

    /**
     * The number format keeps at most two fraction digits and no grouping, so 1234.567 is shown as
     * 1234.57 and never as 1,234.57. It is used both for displayed results and for values written
     * into cells.
     */
    public LPSolverGUI(DataSheetModel dsm)
    {
	super("Solver: " + dsm.getTitle());
	addWindowListener(CPMP.windowWatcher);
	this.dsm = dsm;
	nf = NumberFormat.getNumberInstance();
	nf.setMaximumFractionDigits(2);
	nf.setGroupingUsed(false);
	initComponents();
	// The frame is already packed by initComponents, so showing it here opens it at its preferred
	// size.
	show();
    }
    
    private void initComponents()
    {
	ToolTipManager ttm = ToolTipManager.sharedInstance();
	
        jSeparator1 = new JSeparator();
        jLabel2 = new JLabel();
        type = new JComboBox();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        restrict = new JRadioButton();
        // The default texts describe one sheet layout: variable values in row 3, objective
        // coefficients in row 4, and constraint rows starting at row 6.
        objFnCell = new JTextField("B4:C4");
        varsRange = new JTextField("B3:C3");
        jLabel1 = new JLabel();
        condRange = new JTextField("B6:F8");
        cancel = new JButton();
        solve = new JButton();
        jScrollPane1 = new JScrollPane();
        condEqs = new JTextArea();
        translate = new JButton();
        curVarVals = new JTextField();
        curObjVal = new JTextField();
        message = new JLabel();

        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setBackground(new Color(204,204,204));
        jSeparator1.setBackground(new Color(102, 102, 102));
        jSeparator1.setForeground(new Color(102, 102, 102));
        jSeparator1.setEnabled(false);
        jSeparator1.setRequestFocusEnabled(false);
        jLabel2.setText("Problem Type");
        type.setModel(new DefaultComboBoxModel(new String[] {"Select a type ", "Solve a System", "Minimize", "Maximize"}));
        type.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                typeActionPerformed(evt);
            }
        });

        jLabel3.setText("Objective Coefficients [RANGE]:");
        jLabel4.setText("Variable Values [RANGE]:");
        restrict.setText("Restrict to >= 0");
        restrict.setSelected(true);
        restrict.setEnabled(false);
        restrict.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restrictActionPerformed(evt);
            }
        });

        objFnCell.setToolTipText("Range of cells (e.g. B4:C4) containing coefficients of objective function");
	ttm.registerComponent(objFnCell);
        objFnCell.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                objFnCellActionPerformed(evt);
            }
        });
        // Losing focus re-parses the field with a null event, so typing a range and tabbing away
        // updates the preview without Enter. The handler ignores its event argument.
        objFnCell.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                objFnCellActionPerformed(null);
            }
        });

        varsRange.setToolTipText("Range of cells (e.g. B3:C3) containing variable values");
	ttm.registerComponent(varsRange);
        varsRange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                varsRangeActionPerformed(evt);
            }
        });
        varsRange.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                varsRangeActionPerformed(null);
            }
        });

        // The combo box starts at index 0, which typeActionPerformed treats like solving a system,
        // so the label starts in its system wording.
        jLabel1.setText(sysDescr[0]);

        condRange.setToolTipText("Range of cells (e.g. B6:F9) representing constraint equations.");
	ttm.registerComponent(condRange);
        condRange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                condRangeActionPerformed(evt);
            }
        });
        condRange.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                condRangeActionPerformed(null);
            }
        });

        cancel.setText("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });

        solve.setText("Solve");
        solve.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                solveActionPerformed(evt);
            }
        });

        jScrollPane1.setBorder(null);
        condEqs.setBackground(new Color(204,204,204));
        condEqs.setColumns(20);
        condEqs.setRows(5);
        condEqs.setBorder(null);
        condEqs.setDisabledTextColor(new Color(0, 0, 0));
        condEqs.setDragEnabled(false);
        condEqs.setEnabled(false);
        condEqs.setFocusable(false);
        jScrollPane1.setViewportView(condEqs);

        translate.setText("Explore Graphically");
        translate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                translateActionPerformed(evt);
            }
        });

        curVarVals.setBackground(new Color(204,204,204));
        curVarVals.setEditable(false);
        curVarVals.setBorder(null);    
        
        curObjVal.setBackground(new Color(204,204,204));
        curObjVal.setEditable(false);
        curObjVal.setBorder(null);    
        
        message.setBackground(new Color(204,204,204));
        message.setText("Select a type, and enter the appropriate ranges.");

        // Tab moves through the four inputs in a loop: type, variables, objective, constraints,
        // then back to type.
        type.setNextFocusableComponent(varsRange);
        varsRange.setNextFocusableComponent(objFnCell);
        objFnCell.setNextFocusableComponent(condRange);
        condRange.setNextFocusableComponent(type);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel2)
                            .add(jLabel4)
                            .add(jLabel3))
                        .add(18, 18, 18)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(objFnCell, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
                            .add(type, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(varsRange)
                            .add(restrict, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(curVarVals, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                            .add(curObjVal, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)))
                    .add(message, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(translate)
                        .addPreferredGap(LayoutStyle.RELATED, 134, Short.MAX_VALUE)
                        .add(solve)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cancel))
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(condRange, GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE))
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 454, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(type, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(varsRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(curVarVals, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(objFnCell, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(curObjVal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(restrict)
                .add(15, 15, 15)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(condRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(translate)
                    .add(cancel)
                    .add(solve))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(message)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        objFnCell.getAccessibleContext().setAccessibleName("Objective Coefficients Range");
        varsRange.getAccessibleContext().setAccessibleName("Variable value Range");
        varsRange.getAccessibleContext().setAccessibleDescription("Variable values as a range of cells.");
        condRange.getAccessibleContext().setAccessibleName("Constraint Range");

        pack();
    }


    private void typeActionPerformed(ActionEvent evt)
    {
	// Index 0 (the placeholder) and index 1 (Solve a System) have no objective, so the objective
	// row is hidden. Minimize and Maximize show it.
	if (type.getSelectedIndex() < 2)
	{
	    jLabel3.setVisible(false);
	    objFnCell.setVisible(false);
	    curObjVal.setVisible(false);
	    jLabel1.setText(sysDescr[0]);
	} else {
	    jLabel3.setVisible(true);
	    objFnCell.setVisible(true);
	    curObjVal.setVisible(true);
	    jLabel1.setText(sysDescr[1]);
	}
    }

    private void restrictActionPerformed(ActionEvent evt)
    {

    }

    private void objFnCellActionPerformed(ActionEvent evt)
    {
	String sref = objFnCell.getText();
	// When the text does not parse, the reference becomes null rather than keeping its old value,
	// so prepMatrix reports incomplete references until a valid range is entered. The preview
	// keeps its earlier text.
	refObj = CellSyntax.isRangeIdentifier(dsm, sref);
	if (refObj == null)
	    return;
	
	curObjVal.setText(rangeToString(refObj));
    }

    private void varsRangeActionPerformed(ActionEvent evt)
    {
	String sref = varsRange.getText();
	refVars = CellSyntax.isRangeIdentifier(dsm, sref);
	if (refVars == null)
	    return;
	
	curVarVals.setText(rangeToString(refVars));
    }
    
    private void condRangeActionPerformed(ActionEvent evt)
    {
	String sref = condRange.getText();
	refCons = CellSyntax.isRangeIdentifier(dsm, sref);
	if (refCons == null)
	    return;
	
	condEqs.setText(rangeToString(refCons));
    }
    /**
     * Reads the rectangle from row ref[1] to ref[5] and column ref[3] to ref[7], joining cells in
     * a row with ", " and rows with newlines. For example, two rows of cells 1,2 and 3,4 become
     * "1, 2\n3, 4". A single-row range gives one line with no newline.
     */
    private String rangeToString(int[] ref)
    {
	String s = "";
	for (int i = ref[1]; i <= ref[5]; i++)
	{
	    for (int j = ref[3]; j <= ref[7]; j++)
	    {
		s += dsm.getValueAt(i, j, false) + (j < ref[7] ? ", " : "");
	    }
	    if (i < ref[5])
		s += "\n";
	}
	return s;
    }

    private void cancelActionPerformed(ActionEvent evt)
    {
	// The close button only hides the frame (HIDE_ON_CLOSE), but Cancel also disposes it.
	hide();
	dispose();
    }

    private void solveActionPerformed(ActionEvent evt)
    {
	// The boolean result is ignored here; success or failure is reported through the message label
	// set by prepMatrix.
	prepMatrix(true);
    }

    private void translateActionPerformed(ActionEvent evt)
    {

	// With false, prepMatrix validates the inputs and builds the matrix but neither solves nor
	// writes to the sheet.
	if (!prepMatrix(false))
	    return;

	if (nVars != 2 && nVars != 3)
	{
	    message.setText("Number of variables must be either 2 or 3.");
	    return;
	}	
 
	String s = "# Linear Programming\n";
	
	
	// The last slot holds the sheet's file name after the variable names, and the whole array is
	// passed to setProblem.
	String[] vars = new String[nVars + 1];
	vars[nVars] = dsm.getFileName();
	// The header line is the variable count, the file name and then the names, separated by tabs.
	// For example, with two variables it reads "2\tsheet\tx\ty" once the names are added.
	s += nVars + "\t" + vars[nVars];
	for (int i = 0; i < nVars; i++)
	{
	    // Variable names come from the row above the variable range. Names that are empty, do not
	    // start with a letter, or contain non-alphanumerics fall back to x1, x2, and so on.
	    vars[i] = java.util.Objects.toString(dsm.getValueAt(refVars[1] -1, refVars[3] + i), null);
	    if (vars[i] == null || vars[i].length() == 0 || !Character.isLetter(vars[i].charAt(0)) || !vars[i].matches("[a-zA-Z0-9]*"))
		vars[i] = "x" + (i+1);
	    s += "\t" + vars[i];
	}
	s += "\n";
	// The objective line comes from row nCons of the matrix, e.g. "3*x+5*y". Whether it is
	// minimized or maximized is not written into the text.
	for (int i = 0; i < nVars; i++) // Objective 
	{
	    s += nf.format(matrix[nCons][i]) + "*" + vars[i] + (i < nVars -1 ? "+" : "\n");
	}
	// Each constraint prints its coefficients, then the sign chosen by code plus one in ineqSyntax
	// (-1 gives "<=", 0 gives "=", 1 gives ">="), then the right-hand side. The right-hand side is
	// appended as a raw double, so 10 appears as "10.0", e.g. "1*x+2*y<=10.0".
	for(int i = 0; i < nCons; i++) // Constraints
	{
	    for(int j = 0; j < nVars; j++)
	    {
		s += nf.format(matrix[i][j]) + "*" + vars[j];
		if (j < nVars - 1)
		    s += "+";
		else
		    s += ineqSyntax[(int) matrix[i][nVars] + 1] + matrix[i][nVars + 1] + "\n";
	    }
	}
	PaDraroVik glp = new PaDraroVik();
	new Custom(glp, "linearprogramming");
	glp.setProblem(s, vars);
    }

    private void curObjValActionPerformed(ActionEvent evt)
    {

    }

    private boolean prepMatrix(boolean doAction)
    {
	message.setText(" ");
	
	// The index matches the combo box order: 0 is the placeholder, 1 is a system, 2 is Minimize
	// and 3 is Maximize.
	int probType = type.getSelectedIndex();
	if (probType == 0)
	{
	    message.setText("Please select a mode: solve, minimize or maximize.");
	    repaint();
	    return false;
	}
	// The && binds first, so the objective reference is required only for Minimize and Maximize,
	// while the variable and constraint references are always required.
	if (refObj == null && probType > 1 || refVars == null || refCons == null)
	{
	    message.setText("References are not yet complete.");
	    repaint();
	    return false;
	}

	// Variables must lie in one row, because solutions are written back along refVars[1] only.
	if (refVars[1] != refVars[5])
	{
	    message.setText("Variable range must keep row constant.");
	    repaint();
	    return false;
	}
	// For example, B3:C3 gives nVars = 2 and B6:F8 gives nCons = 3.
	nVars = refVars[7] - refVars[3] + 1;
	nCons = refCons[5] - refCons[1] + 1;

	// Rows 0 to nCons-1 hold constraints: coefficients in columns 0 to nVars-1, the sign code in
	// column nVars and the right-hand side in column nVars+1. Row nCons holds the objective and
	// its direction code. Row nCons+1 holds per-variable bounds, and its last two columns stay 0.
	matrix = new double [nCons + 2][nVars + 2];

	for(int i = 0; i < nVars; i++) // Objective 
	{
	    if (probType > 1)
		matrix[nCons][i] = dsm.getDoubleValueAt(refObj[1], refObj[3] + i);
	    else
		matrix[nCons][i] = 0;
	    matrix[nCons + 1][i] = 100000000;  // no upper bounds.
	}
	
	// The direction code is -1 for Minimize, 0 for a system and 1 for Maximize. The Minimize code
	// also decides later whether the result is negated.
	matrix[nCons][nVars] = (probType == 2 ? -1 : (probType == 1 ? 0 : 1));

	for(int i = 0; i < nCons; i++) // Constraints
	{
	    // Exactly nVars coefficient columns are read from the range's first column, whatever the
	    // range's width. With two variables and B6:F8, only B and C are read as coefficients.
	    for(int j = 0; j < nVars; j++)
		matrix[i][j] = dsm.getDoubleValueAt(refCons[1] + i, refCons[3] + j);

	    // The inequality text is taken from the cell just left of the right-hand side, so the
	    // constraint range must end with a sign column followed by a value column. For example,
	    // B6:F8 gives columns B..D as coefficients, E as sign and F as value. An empty cell is
	    // read as "", and a non-String value by its string form.
	    String s = java.util.Objects.toString(dsm.getValueAt(refCons[1] + i, refCons[7] - 1), "");
	    // Only ">=" and "=" are recognised exactly. Any other text, including "<=" or an empty
	    // cell, becomes -1 and is treated as "<=".
	    if (s.equals(ineqSyntax[2]))
		matrix[i][nVars] = 1.0;
	    else if(s.equals(ineqSyntax[1]))
		matrix[i][nVars] = 0.0;
	    else
		matrix[i][nVars] = -1.0;
	    // The right-hand side is always the last column of the constraint range.
	    matrix[i][nVars + 1] = dsm.getDoubleValueAt(refCons[1] + i, refCons[7]);
	}
	matrix[nCons][nVars + 1] = 100000000;
	// if translation do not solve
	if (!doAction)
	    return true;
	double[] r;
	if (probType == 1)  // Solving a matrix 
	{
	    // Jama views only the top-left nCons by nVars block of matrix as A. The sign, right-hand
	    // side and extra rows are ignored, and b is copied from the right-hand side column.
	    Matrix A = new Matrix(matrix, nCons, nVars);
	    Matrix b = new Matrix(nCons, 1);
	    for(int i = 0; i < nCons; i++)
		b.set(i, 0, matrix[i][nVars + 1]);
	    try {
		// Jama throws a RuntimeException when the matrix is singular or rank deficient. That case
		// is reported as having no unique solution and leaves the sheet unchanged.
		r = A.solve(b).getColumnPackedCopy();
	    } catch (RuntimeException e) {
		message.setText("The system has no unique solution.");
		repaint();
		return false;
	    }
	    // In this branch r holds only the variable values, starting at index 0.
	    for(int i = 0; i < nVars; i++)
		dsm.setValueAt(nf.format(r[i]), refVars[1], refVars[3] + i);
	} else {
	    // Here r[0] is read as the objective value and r[1] to r[nVars] as the variable values,
	    // hence the shift by one when writing to the cells.
	    r = Simplex.Simplex(matrix, nCons, nVars);
	    for(int i = 1; i <= nVars; i++)
		dsm.setValueAt(nf.format(r[i]), refVars[1], refVars[3] + i - 1);
	}
	if (r[0] == Simplex.INFEASIBLE)
	    message.setText("Not Feasible or infinite region.");
	else if (r[0] == Simplex.UNBOUNDED)
	    message.setText("Unbounded.");
	else {
	    // Only Minimize carries the -1 code, so only its objective value has its sign flipped
	    // before display.
	    if (matrix[nCons][nVars] == -1)
		r[0] = -r[0];
	    String s;
	    // The message reads the values back from the cells just written, so it shows the formatted
	    // numbers. For Maximize with x=2 and y=4 it reads "Maximized at (2, 4) with value 26" when
	    // the objective is 3x+5y.
	    if (probType == 1)
		s = "Solution at (" + rangeToString(refVars) + ").";
	    else
		s = type.getSelectedItem() + "d at (" + rangeToString(refVars) + ") with value " + nf.format(r[0]); 	    
	    message.setText(s);
	}

	return true;
    }
    
    private JButton cancel;
    /**
     * condEqs is a read-only preview of the constraint cells, filled by condRangeActionPerformed.
     */
    private JTextArea condEqs;
    private JTextField condRange;
    private JTextField curObjVal;
    /**
     * curVarVals and curObjVal are read-only previews of the variable and objective ranges.
     */
    private JTextField curVarVals;
    private JRadioButton restrict;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel message;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTextField objFnCell;
    private JButton solve;
    private JButton translate;
    private JComboBox type;
    private JTextField varsRange;
    private NumberFormat nf;
    /**
     * Rebuilt from scratch on every prepMatrix call, with nCons+2 rows and nVars+2 columns as laid
     * out there.
     */
    private double[][] matrix;
    
    /**
     * Both counts are set by prepMatrix and read by translateActionPerformed after it returns
     * true.
     */
    private int nVars = 0;
    private int nCons = 0;
    /**
     * Parsed references: index 1 and 3 are used as the start row and column, index 5 and 7 as the
     * end row and column. Each is null until its field parses.
     */
    private int[] refVars = null;
    private int[] refCons = null;
    private int[] refObj = null;
    /**
     * The order matters: a sign code plus one indexes this array, so "<=" must stay first and ">="
     * last.
     */
    private String[] ineqSyntax = {"<=", "=", ">="};
    /**
     * The first entry labels the constraint field for systems and the second for Minimize and
     * Maximize.
     */
    private static final String[] sysDescr = {"System of Equations [RANGE]:", "Subject to the conditions [RANGE]:"};

    /**
     * The sheet read for inputs and written with results. The window title also comes from it.
     */
    private DataSheetModel dsm;
}
