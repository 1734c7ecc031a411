/*
 * Shows a non-modal table dialog filled from a VectorNode, with its row count taken from the
 * node's dimension list and its column count from the parameter count. On OK it writes the cells
 * back, column by column, as a definition that the CAS window's command box runs. The second
 * constructor edits a defined function's matrix, taken from its expression tree or else from
 * evaluating the function.
 */
package CAS;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import parser.node.ExpressionNode;
import parser.node.VectorNode;

/**
 * Table editor of the entries of a matrix. OK defines the matrix in the CAS window as
 * "name:=[[column 1],[column 2],...]", the column-wise form the calculator stores matrices in.
 */
public class MatrixEditor extends JDialog implements ActionListener {

    private CASFrame parent;
    private String name;
    private DefaultTableModel model;
    private JTable table;
    private JButton ok = new JButton("OK"), cancel = new JButton("Cancel");

    /** Edits a new matrix (of zeros) named name. */
    public MatrixEditor(CASFrame parent, String name, VectorNode m) {
        super(parent, "Matrix " + name, false);
        this.parent = parent;
        this.name = name;
        java.util.Vector d = m.dim();
        // A dimension list with a single entry is read as one row.
        int rows = d.size() > 1 ? ((Integer) d.elementAt(0)).intValue() : 1;
        int cols = m.getParameterCount();
        model = new DefaultTableModel(rows, cols);
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++) {
                Object v = m.entry(i, j);
                // Missing entries show as 0; the others are shown as the calculator's own command
                // text.
                model.setValueAt(v == null ? "0" : parent.commands.makeCommandString(v), i, j);
            }
        table = new JTable(model);
        table.setTableHeader(null);
        table.setCellSelectionEnabled(true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Allows about 70 pixels per column and 22 per row, plus room for the buttons: a 3 x 3
        // matrix opens at 230 x 156.
        setSize(Math.max(220, 70 * cols + 20), Math.max(120, 22 * rows + 90));
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /** Edits the matrix of a defined function. */
    public MatrixEditor(DefinedFunction def) {
        this(def.parent, def.cf.getName(), matrixOf(def));
    }

    private static VectorNode matrixOf(DefinedFunction def) {
        ExpressionNode e = def.cf.getExpressionTree();
        if (e instanceof VectorNode) return (VectorNode) e;
        return (VectorNode) def.cf.computeFunction(def.parent.computer, null);
    }

    /** The command that defines the edited matrix. */
    public String getCommand() {
        // Commits a cell that is still being typed in; without this, that cell's new value would
        // be missing from the command.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        // Built column by column: a matrix A with rows (1,2) and (3,4) gives A:=[[1,3],[2,4]]. A
        // blank or null cell is written as 0.
        StringBuffer s = new StringBuffer(name).append(":=[");
        for (int j = 0; j < model.getColumnCount(); j++) {
            s.append(j > 0 ? ",[" : "[");
            for (int i = 0; i < model.getRowCount(); i++) {
                Object v = model.getValueAt(i, j);
                String t = v == null ? "" : v.toString().trim();
                s.append(i > 0 ? "," : "").append(t.length() == 0 ? "0" : t);
            }
            s.append(']');
        }
        return s.append(']').toString();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            parent.commandBox.setText(getCommand());
            parent.executeCommand();
        }
        // OK and Cancel both close the dialog.
        dispose();
    }
}
