/*
 * Lists the user's defined functions as DefinedFunction rows in a scrollable grid, and sends typed
 * commands to the parent frame's command box to run. The items Vector and the main panel are
 * changed together on every add and remove, so their orders match. Definitions of type 0 go to the
 * end and replace entries of the same name; other types are inserted at the top. Removing a
 * selected entry also removes its graph from the graph, table and window panels. Toolbar and menu
 * actions arrive through go, which handles selection, clearing, editing, deleting and importing
 * itself and passes the rest to the frame.
 */
package CAS;

import Spreadsheet.ColumnDialog;

import Utilities.ActionInterface;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import parser.CASSyntax;
import parser.CompiledFunction;
import parser.Function;
import parser.node.VectorNode;

public class FunctionPanel extends JPanel implements ToolInterface, ActionInterface {

  private CASFrame parent;
  private JMenuBar menuBar;
  private JToolBar toolBar;
  private Container contentPane;
  private JPanel main;
  private JScrollPane jsp;
  private Vector items;
  private JTextField funDef;
  private JLabel error = new JLabel("               ");

  public FunctionPanel(CASFrame frame) {
    JPanel temp;
    parent = frame;
    // The menu bar resource name is built from the frame's course.
    menuBar = CAS_2.menuTool.setUpMenu(this, "DF" + frame.course + "MenuBar");
    toolBar = CAS_2.toolBar.getToolBar(this, "CAS" + frame.course + "ToolBar", null);
    // If there is no toolbar for this course, the generic CAS toolbar is used instead.
    if (toolBar == null)
      toolBar = CAS_2.toolBar.getToolBar(this, "CASToolBar", null);
    this.setLayout(new BorderLayout());
    // Starts with 10 rows so a few entries keep a fixed row height; doAdd grows the row count as
    // entries are added.
    main = new JPanel(new GridLayout(10, 1));
    JScrollPane jsp = new JScrollPane();
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jsp.setMinimumSize(new Dimension(300, 30));
    jsp.setViewportView(main);
    jsp.setVisible(true);
    temp = new JPanel(new BorderLayout());
    temp.add(new JLabel("Command:"), BorderLayout.WEST);
    funDef = new JTextField();
    funDef.setPreferredSize(new Dimension(300, 30));
    temp.add(funDef, BorderLayout.CENTER);
    temp.add(error, BorderLayout.SOUTH);
    this.add(temp, BorderLayout.NORTH);
    this.add(jsp, BorderLayout.CENTER);
    items = new Vector();
    funDef.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        newFunction();
      }
    });
  }

  /**
   * Runs the typed text through the frame's command box rather than parsing it here; on failure it
   * shows Commands.lastError next to the field.
   */
  public void newFunction() {
    parent.commandBox.setText(funDef.getText());
    if (parent.executeCommand())
      error.setText(" ");
    else {
      error.setText(Commands.lastError + " (See Home)");
      this.repaint();
    }
  }

  /**
   * Returns zero-argument definitions whose expression tree is a VectorNode or whose computed
   * value is one. Returns null, not an empty array, when the list is empty or nothing matches. The
   * function is only evaluated when the tree test fails.
   */
  public Object[] getKnownMatrices() {
    Vector mats = new Vector();
    if (items.size() == 0)
      return null;
    for (int i = 0; i < items.size(); i++) {
      DefinedFunction def = (DefinedFunction) items.elementAt(i);
      if (def.cf.isValidParameterCount(0) && (def.cf.getExpressionTree() instanceof VectorNode)) {
        mats.addElement(def);
      } else if (def.cf.isValidParameterCount(0) && (def.cf.computeFunction(parent.computer, null) instanceof VectorNode))
        mats.addElement(def);
    }
    if (mats.size() == 0)
      return null;
    return mats.toArray();
  }

  /**
   * For a type-0 definition, an equal DataFunction already in the list has its data refreshed and
   * nothing new is added. Otherwise any entry with the same name is detached before the new one is
   * added.
   */
  public void addDefinition(String disp, DefinedFunction df) {
    if (items.size() > 0 && df.cf.getType() == 0) {
      for (int i = 0; i < items.size(); i++) {
        DefinedFunction def = (DefinedFunction) items.elementAt(i);
        if (def instanceof DataFunction && df instanceof DataFunction && ((DataFunction) df).equals((DataFunction) def)) {
          ((DataFunction) def).updateData();
          return;
        }
        if (def.cf.getName().equals(df.cf.getName()))
          deletePreviousDefinition(def);
      }
    }
    doAdd(df);
  }

  /**
   * Same replacement by name as above, then wraps the compiled function in a DefinedFunction
   * labelled with disp.
   */
  public void addDefinition(String disp, CompiledFunction cf) {
    if (items.size() > 0 && cf.getType() == 0) {
      for (int i = 0; i < items.size(); i++) {
        DefinedFunction def = (DefinedFunction) items.elementAt(i);
        if (def.cf.getName().equals(cf.getName()))
          deletePreviousDefinition(def);
      }
    }
    DefinedFunction defined = new DefinedFunction(parent, disp, cf);
    doAdd(defined);
  }

  /**
   * Non-zero types go in at index 0 of both items and main, keeping the two orders aligned. The
   * row count is max(10, size): 3 items give 10 rows, 12 items give 12.
   */
  public void doAdd(DefinedFunction defined) {
    if (defined.cf.getType() != 0) {
      items.insertElementAt(defined, 0);
      main.add(defined, 0);
    } else {
      items.addElement(defined);
      main.add(defined);
    }
    main.setLayout(new GridLayout(Math.max(10, items.size()), 1));
    validate();
    repaint();
  }

  /**
   * A zero-argument vector definition opens a MatrixEditor. Any other definition is removed, and
   * its definition text is put back in the command field, where pressing Enter re-runs it through
   * newFunction.
   */
  public void edit(DefinedFunction defined) {
    if (defined.cf.isValidParameterCount(0) && (defined.cf.getExpressionTree() instanceof VectorNode)) {
      new MatrixEditor(defined);
    } else {
      delete(defined);
      funDef.setText(defined.cf.getDefinition());
      funDef.requestFocus();
    }
  }

  /**
   * Unlike deletePreviousDefinition, this also unregisters type-0 functions from the syntax.
   */
  public void delete(DefinedFunction defined) {
    int index = items.indexOf(defined);
    CompiledFunction cf = defined.cf;
    if (cf.getType() == 0)
      parent.computer.syntax.removeFunction(cf);
    deletePreviousDefinition(defined);
  }

  public void deletePreviousDefinition(DefinedFunction defined) {
    // Graphs are removed from the other panels only when the entry's checkbox is selected.
    if (defined.selected.isSelected()) {
      parent.graphPanel.removeGraph(defined.graph);
      parent.tablePanel.removeGraph(defined.graph);
      parent.windowPanel.removeGraph(defined.graph);
    }
    items.removeElement(defined);
    main.remove(defined);
    validate();
    repaint();
  }

  public JMenuBar getMenuBar() {
    return menuBar;
  }

  public JToolBar getToolBar() {
    return toolBar;
  }

  public String getName() {
    return " Y = ";
  }

  public String getAbout() {
    return "Defined Functions";
  }

  public void updateTab(Graph g) {} // ignore

  public void tabActivated() {}

  /**
   * Linear scan comparing the given name against each entry's compiled-function name.
   */
  public boolean isAlreadyDefined(String name) {
    Enumeration functions = items.elements();
    while (functions.hasMoreElements()) {
      DefinedFunction f = (DefinedFunction) functions.nextElement();
      if (name.equals(f.cf.getName()))
        return true;
    }
    return false;
  }

  /**
   * One definition per line, in display order.
   */
  public String toString() {
    String eol = "\n";
    String s = "";
    Enumeration functions = items.elements();
    while (functions.hasMoreElements()) {
      DefinedFunction f = (DefinedFunction) functions.nextElement();
      s = s + f.cf.getDefinition() + eol;
    }
    return s;
  }

  public void go(int act, String name) {
    switch (act) {
      case CAS_2.NEW:
      case CAS_2.SELECTALL:
      case CAS_2.DESELECTALL:
      case CAS_2.CLEARALL:
        Enumeration functions = items.elements();

        // Only SELECTALL selects. NEW, DESELECTALL and CLEARALL deselect every entry and remove
        // its graph from all three panels.
        boolean b = (act == CAS_2.SELECTALL);

        while (functions.hasMoreElements()) {
          DefinedFunction f = (DefinedFunction) functions.nextElement();
          f.setSelected(b);
          if (!b && f.graph != null) {
            parent.graphPanel.removeGraph(f.graph);
            parent.tablePanel.removeGraph(f.graph);
            parent.windowPanel.removeGraph(f.graph);
          }
        }
        // NEW and CLEARALL also empty the list and the grid, and clear the user functions held by
        // the syntax.
        if (act == CAS_2.CLEARALL || act == CAS_2.NEW) {
          main.removeAll();
          items.clear();
          parent.computer.syntax.clearUserFunctions();
          this.repaint();
        }
        break;
      case 14:
        // A name ending in "(" is appended to the command text for the user to finish. Any other
        // name replaces the text and is passed on to the frame.
        if (!name.endsWith("(")) { // a real function
          funDef.setText(name);
          parent.go(act, name);
        } else {
          funDef.setText(funDef.getText() + name);
        }

        break;
      case 28:
        if (items == null || items.size() == 0)
          break;
        DefinedFunction ed = null;
        functions = items.elements();
        boolean justOne = true;
        // The loop stops at a second selected non-DataFunction entry, so edit runs only when
        // exactly one such entry is selected.
        while (functions.hasMoreElements() && justOne) {
          DefinedFunction f = (DefinedFunction) functions.nextElement();
          if (f.button.isSelected() && !(f instanceof DataFunction)) {
            if (ed != null)
              justOne = false;
            ed = f;
          }
        }
        if (justOne && ed != null)
          edit(ed);
        break;
      case 30:
        if (items == null || items.size() == 0)
          break;
        // Walks backwards so removing an entry does not shift the indices still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
          DefinedFunction f = (DefinedFunction) items.elementAt(i);
          if (f.button.isSelected()) {
            delete(f);
          }
        }

        break;
      case CAS_2.EXISTINGFN:
        CASSyntax syntax = parent.computer.syntax;
        // Offers the compiled functions known to the syntax that are not yet listed here. It
        // returns early if there are none or the dialog is cancelled, and adds the chosen one with
        // a null display label.
        functions = syntax.functions.elements();
        Vector names = new Vector();
        while (functions.hasMoreElements()) {
          Function f = (Function) functions.nextElement();
          if (f instanceof CompiledFunction)
            if (!isAlreadyDefined(f.getName()))
              names.add(f.getName());
        }
        if (names.size() == 0)
          return;
        String snames[] = new String[names.size()];
        names.copyInto(snames);
        ColumnDialog select = new ColumnDialog(parent, "Functions", snames, false);
        if (!select.isSelectionOK())
          return;
        Function f = parent.computer.syntax.getFunction(snames[select.getSelectedIndex()]);
        if (f == null)
          return;
        this.addDefinition(null, (CompiledFunction) f);
        break;
      default:
        parent.go(act, name);
        break;
    }
  }

}
