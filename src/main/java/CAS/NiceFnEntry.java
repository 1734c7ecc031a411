/*
 * Builds a non-modal form whose text fields are kept in one Vector in row order; getCommand reads
 * them back by index to write a definition. A parametric row holds one component. A piecewise row
 * holds a value at an even index and its condition at the next odd index. A sequence has exactly
 * two fields: the initial value and the recurrence. Add appends rows through addRow, and OK puts
 * the command into the CAS command box and runs it.
 */
package CAS;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form for the definitions that are awkward to type: a parametric curve
 * f(t):=parametric(x,y), a piecewise function f(x):=piecewise(v1,c1,v2,c2,...,otherwise) and a
 * recursive sequence u(n):=if n<=0 then u0 else .... OK runs the definition in the CAS window.
 */
public class NiceFnEntry extends JDialog implements ActionListener {

    public static final int PARAMETRIC = 0, PIECEWISE = 1, SEQUENCE = 2;
    private static final String[] TITLES = { "Parametric Function", "Piecewise Function", "Sequence" };

    private CASFrame parent;
    private int kind;
    private JTextField name = new JTextField(4);
    private JTextField variable = new JTextField(3);
    private Vector fields = new Vector();        // component (and condition) fields, row by row
    private JTextField otherwise = new JTextField(12);
    private JPanel rows = new JPanel();
    private JButton add = new JButton("Add"), ok = new JButton("OK"), cancel = new JButton("Cancel");

    /** Opens the form of the kind with n components (parametric) or pieces (piecewise). */
    public NiceFnEntry(CASFrame parent, int kind, int n) {
        super(parent, TITLES[kind], false);
        this.parent = parent;
        this.kind = kind;
        name.setText(kind == SEQUENCE ? "u" : "f");
        // Default heads by kind: f(t), f(x) or u(n).
        variable.setText(kind == PARAMETRIC ? "t" : kind == PIECEWISE ? "x" : "n");
        JPanel head = new JPanel(new FlowLayout(FlowLayout.LEFT));
        head.add(new JLabel("Name"));
        head.add(name);
        head.add(new JLabel("Variable"));
        head.add(variable);
        rows.setLayout(new GridLayout(0, 1));
        // n is ignored for a sequence, which always gets two rows; the recurrence field starts as
        // u(n-1).
        if (kind == SEQUENCE) {
            addRow("Initial value u(0)", null);
            addRow("u(n) =", null);
            ((JTextField) fields.elementAt(1)).setText("u(n-1)");
        } else for (int i = 0; i < n; i++) addRow();
        JPanel center = new JPanel(new BorderLayout());
        center.add(rows, BorderLayout.NORTH);
        if (kind == PIECEWISE) {
            JPanel o = new JPanel(new FlowLayout(FlowLayout.LEFT));
            o.add(new JLabel("otherwise"));
            o.add(otherwise);
            center.add(o, BorderLayout.SOUTH);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // A sequence gets no Add button, so its field count stays at the two that getCommand
        // reads.
        if (kind != SEQUENCE) buttons.add(add);
        buttons.add(ok);
        buttons.add(cancel);
        add.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(head, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void addRow() {
        // k counts the rows so far, since a piecewise row takes two fields. Component rows are
        // labelled x(t), y(t), z(t), then component 4, 5 and so on.
        int k = fields.size() / (kind == PIECEWISE ? 2 : 1);
        if (kind == PIECEWISE) addRow("value " + (k + 1), "if");
        else addRow(k < 3 ? "xyz".charAt(k) + "(t) =" : "component " + (k + 1), null);
    }

    private void addRow(String label, String conditionLabel) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(label));
        JTextField f = new JTextField(10);
        fields.addElement(f);
        row.add(f);
        if (conditionLabel != null) {
            row.add(new JLabel(conditionLabel));
            JTextField c = new JTextField(10);
            fields.addElement(c);
            row.add(c);
        }
        rows.add(row);
    }

    private String text(int i) { return ((JTextField) fields.elementAt(i)).getText().trim(); }

    /** The definition the form describes. */
    public String getCommand() {
        String v = variable.getText().trim();
        StringBuffer s = new StringBuffer(name.getText().trim()).append('(').append(v).append("):=");
        if (kind == SEQUENCE)
            return s.append("if ").append(v).append("<=0 then ").append(text(0)).append(" else ").append(text(1)).toString();
        s.append(kind == PARAMETRIC ? "parametric(" : "piecewise(");
        boolean first = true;
        for (int i = 0; i < fields.size(); i++) {
            // A blank field is left out. A blank piecewise value also skips its condition, because
            // the i++ here plus the loop's own step moves past the whole pair.
            if (text(i).length() == 0) { if (kind == PIECEWISE && i % 2 == 0) i++; continue; }
            // A value whose condition is blank is dropped along with it, so an odd i is reached
            // only after its value was written. Example: x^2 if x<0, then a blank row, then
            // otherwise x, gives f(x):=piecewise(x^2,x<0,x).
            if (kind == PIECEWISE && i % 2 == 0 && (i + 1 >= fields.size() || text(i + 1).length() == 0)) { i++; continue; }
            s.append(first ? "" : ",").append(text(i));
            first = false;
        }
        // The otherwise value goes last, without a condition. With every field blank, the result
        // is f(x):=piecewise().
        if (kind == PIECEWISE && otherwise.getText().trim().length() > 0)
            s.append(first ? "" : ",").append(otherwise.getText().trim());
        return s.append(')').toString();
    }

    public void actionPerformed(ActionEvent e) {
        // Add grows the form and keeps it open; OK and Cancel both close it, but only OK runs the
        // command.
        if (e.getSource() == add) {
            addRow();
            pack();
            return;
        }
        if (e.getSource() == ok) {
            parent.commandBox.setText(getCommand());
            parent.executeCommand();
        }
        dispose();
    }
}
