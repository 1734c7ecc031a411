/*
 * Provides an editable discrete event defined by a table of outcomes and weights, shown in its own
 * window. The outcome and weight Vectors are shared with the inner table model, so table edits
 * change the draw directly. updateTotal must run after weight changes to refresh total, which
 * generate relies on. A setup string of the form name[WOR,outcome:weight,...], as produced by
 * toModel, fills the event without showing the editor.
 */
package Sim;

import Utilities.ActionInterface;
import Utilities.MenuTool;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomEvent
    extends JFrame
    implements ActionInterface, SimEvent {
    private ActionInterface ai;
    private SimGraph.SimGrapher grapher;
    private JCheckBox worSelect;

    private boolean isWOR=false; // WOR only possible when true and all freqs are integer

    Vector outcomes,freq,past;
    MyTableModel myTable;
    JTable table;
    JTextField name;
    JLabel totalLabel;
    Object outcome;
    double total;
    /**
     * usedCount counts draws since the last reset. used marks which unit slots of the total have
     * been taken in the current without-replacement cycle.
     */
    private double usedCount=0;
    private boolean used[] = null;


  public CustomEvent(ActionInterface ai,String setup,MenuTool menuTool) {
    super("Custom Event Editor");

    addWindowListener(CPMP.windowWatcher);

    this.ai = ai;

    outcomes = new Vector();
    freq     = new Vector();
    past     = new Vector();

    // initialize the data
    for (int i=0; i<3; i++) {
      // The defaults are outcomes "A", "B" and "C", each with weight 1, so total 3 matches the
      // initial label.
      outcomes.add(""+(char)('A'+i));
      freq.add(new Integer(1));
    }
    total = freq.size();

    // set menues
    JMenuBar menuBar = menuTool.setUpMenu(this,"CustomEventMenuBar");
    if (menuBar != null) setJMenuBar(menuBar);

    // set up main frame
    Container c = getContentPane();
    c.setLayout(new BorderLayout());

    // name
    JPanel top = new JPanel(new BorderLayout());
    top.add(new JLabel("Name: "),"West");
    top.add(name = new JTextField("Unnamed"),"Center");
    name.selectAll();
    c.add(top,"North");

    // Table
    myTable = new MyTableModel(outcomes,freq);
    table   = new JTable(myTable);
    DefaultTableCellRenderer CenterRenderer = new
                             DefaultTableCellRenderer();

    CenterRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    table.setDefaultRenderer(String.class, CenterRenderer);

    c.add(new JScrollPane(table),"Center");

    // total
    JPanel bottom = new JPanel(new BorderLayout());

    bottom.add(new JLabel("Total: "),"West");
    bottom.add(totalLabel=new JLabel("3"),"Center");
    worSelect = new JCheckBox("Without Replacement",isWOR);
    worSelect.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
             boolean b = ((JCheckBox)e.getSource()).isSelected();
             setWOR(b);
         }
     });
     bottom.add(worSelect,"East");



    c.add(bottom,"South");


    setSize(250,200);
    setResizable(true);

    // a setup string fills the event without showing the editor
    if (setup != null && setup.indexOf('[')>0) {
        // indexOf greater than zero requires at least one name character before '['.
        setFromString(setup);
    } else {
        show();
    }

    // closing or leaving the window only hides it
    addWindowListener( new WindowAdapter( ) {

          public void windowClosing(WindowEvent e) {
              hide();
          }
          public void windowClosed(WindowEvent e) {
              hide();
          }
          public void windowDeactivated(WindowEvent e) {
              hide();
          }
    });
  }
  public void setFromString(String model) {
        // Tokens are the name, then alternating outcome and weight, plus an optional "WOR" flag.
        // Each outcome must be followed by a weight token. Example: "Coin[WOR,H:1,T:1]" gives name
        // Coin, WOR on, and outcomes H and T with weight 1 each. Underscores become spaces,
        // reversing toModel.
        StringTokenizer st = new StringTokenizer(model,"[]:,",false);
        boolean ok = true;
        outcomes.clear(); freq.clear();
        name.setText(st.nextToken().replace('_',' '));
        while(st.hasMoreTokens()) {
            Object tk = st.nextToken();
            if (tk instanceof String && tk.equals("WOR")) {
                isWOR = true;
                if (worSelect != null) worSelect.setSelected(isWOR);
            } else {
                // normal code
                Object v = parseValue(tk);
                if (v instanceof String) v = ((String)v).replace('_',' ');
                outcomes.add(v);
                v = parseValue(st.nextToken());
                // A non-numeric weight is replaced by 1.
                if (v instanceof Number) {
                    freq.add(v);
                } else {
                    // Assume default=1;
                    freq.add(new Integer(1));
                }
            }
        }
        updateTotal();
  }
  public int getType_2() {
      return 100;
  }
  public Object getOutcome() {
      return outcome;
  }
  public Vector getOutcomes() {
      return outcomes;
  }
  public boolean wasSuccess() { return true; }
  public int getOutcomeCount() { return outcomes.size(); }

  public String getName() { return name.getText(); }
  public void generate() {
      // v is uniform in [0,total).
      double v = total*java.lang.Math.random();
      if (isWOR) {
          // Without replacement, each integer weight unit is a slot, so there are n = total slots.
          int n = (int)Math.round(total);
          if (used!=null && used.length!=n) used = null;
          // Slots are reset when the array is new, when its size changed, or after each full
          // cycle. Example: with n=3, after three draws usedCount%3 is 0, so all slots are freed.
          if (used == null || usedCount%n==0) {
              if (used==null) used = new boolean[n];
              for (int j=0; j<n; j++) used[j] = false;
          }
          // Probes forward to the next free slot, and v becomes that slot index. Example: with
          // weights A:2 and B:1, slot 0 taken and v=0.4, i moves from 0 to 1, and slot 1 falls in
          // A's range.
          int i = (int)v;
          int k = 0;
          while (used[i] && k < n) {
              i = (i+1)%n;
              k++;
          }
          usedCount++;
          used[i] = true;
          v = i;
      }
      int i=0;
      // Subtracts weights until v drops below zero; i-- then points at the row whose cumulative
      // range contains v. Example: with weights 1,1,1 and v=1.7, v is 0.7 after A and -0.3 after
      // B, so the loop stops with i=2 and the result is row 1, B. A non-numeric weight forces
      // v=-1, selecting that row.
      for (; i<freq.size() && v>=0; i++) {
          try {
              v -= ((Number)freq.elementAt(i)).doubleValue();
          } catch (Exception e) {
              v = -1;
          }
      }
      i--;
      outcome = outcomes.elementAt(i);
      past.add(outcome);
      if (grapher!=null) grapher.addTrial();
  }
  public Icon getIcon(){ return null; }
  public Component getComponent() { return null; }
  public int pastCount() { return past.size(); }
  public Vector getPast() { return past; }
  /**
   * Setting usedCount to 0 makes the next without-replacement draw free all slots.
   */
  public void clear() { past.clear(); usedCount=0; }
  public boolean isEditable() { show(); return false; }
  public boolean isWOR() { return isWOR; }
  /**
   * The check box is enabled by updateTotal only while every weight is an Integer.
   */
  public boolean supportsWOR() { return worSelect.isEnabled(); }
  public void setWOR(boolean v) {
     isWOR = v; worSelect.setSelected(v);
     usedCount = 0;
     // After switching mode, passes action codes 1 and 23 to the action interface.
     ai.go(1, null);
     ai.go(23, null);
  }
  public void resetWOR() {
    usedCount = 0;
  }
  public int graphType() { return DISCRETE; }
  public void setGrapher(SimGraph.SimGrapher grapher) { this.grapher = grapher;}

  // Recomputes the total weight; WOR is disabled unless all weights are integers.
  private void updateTotal() {
    total = 0;
    usedCount = 0;
    worSelect.setEnabled(true);
    // Any weight that is not an Integer disables WOR. An element that is not a Number is replaced
    // and counted as 1.
    for (int i=freq.size()-1; i>=0; i--) {
        try {
          Number v = (Number)freq.elementAt(i);
          if (!(v instanceof Integer)) {
            worSelect.setEnabled(false);
            isWOR = false;
          }
          total    += v.doubleValue();
        } catch (Exception e) {
          freq.setElementAt("1",i);
          total += 1;
        }
    }
    totalLabel.setText(Double.toString(total));
    worSelect.setSelected(isWOR);
  }
  public String toModel() {
      // Spaces become underscores so multi-word names and outcomes survive tokenizing in
      // setFromString.
      return toString().replace(' ','_');
  }
  public String toString() {
      // Example output: "Coin[WOR,H:1,T:1]".
      String s=getName()+"[";
      if (isWOR) s += "WOR,";
      for (int i=0; i<freq.size(); i++) {
        s += outcomes.elementAt(i)+":"+freq.elementAt(i)+
             (i+1<freq.size()?",":"");
      }
      s += "]";
      return s;
  }
  /**
   * Integral numbers become Integer and fractional ones Double, so "2.0" gives 2 and "0.5" gives
   * 0.5. Unparsable or non-String input is returned unchanged.
   */
  public Object parseValue(Object value) {
    if (value instanceof Number) return value;
    Object nv;
    try {
        double v = Double.parseDouble((String)value);
        if (v == java.lang.Math.floor(v)) {
            nv = new Integer((int)v);
        } else {
            nv = new Double(v);
        }
    } catch (Exception e) {
        nv = value;
    }
    return nv;
  }

  public void go(int act,String cmd) {
    // Codes 1, 2 and 3 add a row, delete the selected row, and set every weight to 1; each then
    // sends code 1 on. Other codes are passed on as received.
    switch(act) {
        case 1:
          myTable.addOutcome();
          updateTotal();
          break;
        case 2:
          if (table.getSelectedRow() < 0) return;
          myTable.deleteOutcome(table.getSelectedRow());
          updateTotal();
          break;
        case 3:
          freq.clear();
          for (int i=outcomes.size(); i>0; i--) freq.add(new Integer(1));
          total = outcomes.size();
          break;
        default:
          ai.go(act,cmd);
          return;
    }
    ai.go(1,null);
  }

    /**
     * Views the same Vectors as the enclosing event, so edits here change what generate draws.
     */
    public class MyTableModel
      extends AbstractTableModel  {

      private Vector outcomes,freq;

      public MyTableModel(Vector o, Vector f) {
        outcomes = o; freq = f;
      }
          public int getColumnCount() {
              return 2;
          }
          public String getColumnName(int col) {
              switch(col) {
                  case 0: return "Outcome Name";
                  case 1: return "Frequency or Weight";
              }
              return "";
          }
          public int getRowCount() {
              return outcomes.size();
          }
          public Object getValueAt(int row, int col) {
              switch(col) {
                  case 0: return outcomes.elementAt(row);
                  case 1: return freq.elementAt(row);
              }
              return null;
          }
          public void setValueAt(Object value, int row, int col) {
              switch(col) {
                  case 0: outcomes.setElementAt(
                                         parseValue(value), row);
                      break;
                  case 1:
                      // A weight edit is applied only if it parses as a number; otherwise the cell
                      // keeps its old value.
                      Object nv = parseValue(value);
                      if (nv instanceof Number) {
                        freq.setElementAt(nv,row);
                        updateTotal();
                      }
                      break;
              }
              ai.go(1,null);
          }
          public boolean isCellEditable(int row, int col) {
              return true;
          }
          public void addOutcome() {
              // New rows are named by position, so the fourth row is "4?".
              outcomes.add((outcomes.size()+1)+"?");
              freq.add(new Integer(1));
              fireTableRowsInserted(freq.size(),freq.size());
          }
          public void deleteOutcome(int row) {
              outcomes.removeElementAt(row);
              freq.removeElementAt(row);
              fireTableRowsDeleted(row,row);
              // At least one row is kept, so generate always has an outcome to pick.
              if (freq.size()==0) addOutcome();
          }
      }


}
