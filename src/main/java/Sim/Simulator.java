/*
 * Edits and runs a simulation model kept as a JTree of SimEvent nodes under the inherited
 * rootNode, and keeps the outcome table (SimTable) and the model graph (SimGraph) in step with it.
 * Events added at the top level can be wrapped by computed, function or meta events, which take
 * the chosen top-level nodes as their children. doTrial asks each top-level event to generate,
 * then fireDataChanged refreshes the table and graph. Table columns are the visible nodes in
 * depth-first (post-order) order, as resolved by getEvent. Each added node is pushed on history so
 * undo can take it out again, and toString writes the tree as a model string whose expansion flags
 * setStates reads back.
 */
package Sim;

import Spreadsheet.DataSheetModel;

import Stat.DescriptiveStatistics;
import Stat.DoubleArrayList;

import Utilities.ActionInterface;
import Utilities.DynamicTree;
import Utilities.MenuTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree-based simulation model editor. It links the event tree,
 * the outcome table (SimTable) and the model graph (SimGraph).
 */

public class Simulator extends DynamicTree implements ActionInterface {
    /**
     * Receives every go() command that this class does not handle itself.
     */
    private ActionInterface ai;
    private SimGraph graph; //The Model Graph Editor
    private JPanel table; //The results (SimTable) come here
    private JPanel view; //Panel holding the model tree
    /**
     * Shown inside sp, which is scrolled to the bottom after each data refresh so the newest trial
     * row stays in view.
     */
    private SimTable simtable;
    private JScrollPane sp;
    /**
     * Nodes added by the add* methods, oldest first; undo takes them off from the end.
     */
    private Vector history;
    public boolean do_binomial = false;
    private static final String DEFAULT_NAME = "Simulation Model";
    /**
     * Same header text that toString writes literally at the start of a model string.
     */
    public static final String SIMULATION_TAG = "# Simulation\n";

    /**
     * graph and simtable both get this simulator as their source; view wraps this panel so callers
     * can place the tree, table and graph separately.
     */
    public Simulator(ActionInterface ai) {
        this.ai = ai;
        graph = new SimGraph(this);
        simtable = new SimTable(this);
        sp = new JScrollPane(simtable);
        table = new JPanel(new GridLayout(1, 1));
        table.add(sp);
        history = new Vector();
        // Discontiguous selection lets the user pick separate top-level rows for addComputedEvent
        // and addFunctionEvent to wrap.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        MyRenderer myRenderer = new MyRenderer();
        tree.setCellRenderer(myRenderer);
        // The editor shares the renderer, so an edited cell keeps the same icons as the displayed
        // one.
        tree.setCellEditor(new MyEditor(tree, myRenderer));
        // MyRenderer can return a MetaEvent's own panel instead of a label, so rows cannot share
        // one fixed height.
        tree.setRowHeight(0); //allow variable heights
        // A double-click is kept for editing instead, since MyEditor.isCellEditable only opens an
        // event when the click count is 2.
        tree.setToggleClickCount( -1); //dblclick not to expand/collapse
        view = new JPanel(new BorderLayout());
        view.add(this, BorderLayout.CENTER);
        setName(DEFAULT_NAME);
    }

    /**
     * Ignores the path and returns the tree-wide editable flag.
     */
    public boolean myEditCheck(TreePath tp) {
        return tree.isEditable();
    }

    public JPanel getView() {
        return view;
    }

    public JPanel getTable() {
        return table;
    }

    public JPanel getGraph() {
        return graph;
    }

    /**
     * The accum argument is ignored: only direct children of the root get generate(), and the
     * refresh always reports a finished trial to the graph.
     */
    public void doTrial(boolean accum) {
        SimEvent s = null;
        DefaultMutableTreeNode cn;
        Enumeration en = rootNode.children();
        while (en.hasMoreElements()) {
            cn = ( (DefaultMutableTreeNode) en.nextElement());
            s = (SimEvent) cn.getUserObject();
            if (s != null) {
                s.generate();
            }
        }
        fireDataChanged(true);
    }

    /**
     * With accum true the graph is told a trial finished; with false it only redraws for a changed
     * tree, which clearPast relies on.
     */
    public void fireDataChanged(boolean accum) {
        if (simtable != null) {
            simtable.fireTableDataChanged();
            JScrollBar v;
            v = sp.getVerticalScrollBar();
            v.setValue(v.getMaximum());
        }

        //Update generates a new data point
        if (graph != null && accum) {
            graph.fireTrialDone();
        }
        else {
            graph.treeChanged();
        }
    }

    /**
     * Columns follow the visible event nodes, so any add, wrap, undo or clear must rebuild the
     * table structure, not just its data.
     */
    public void fireStructureChanged() {
        simtable.fireTableStructureChanged();
        if (graph != null) {
            graph.treeChanged();
        }
    }

    /**
     * Final refresh when a run stops: scrolls to the last row and repaints the table and its
     * scroll pane.
     */
    public void stopped() {
        if (simtable != null) {
            JScrollBar v;
            v = sp.getVerticalScrollBar();
            v.setValue(v.getMaximum());
            simtable.repaint();
            sp.repaint();
        }
    }

    /**
     * history is emptied before the tree is cleared, so undo cannot reach nodes that are no longer
     * in the tree.
     */
    public void clear() {
        history.removeAllElements();
        super.clear();
        setName(DEFAULT_NAME);
        fireStructureChanged();
    }

    /**
     * Walks the whole tree depth-first, so nested events lose their past outcomes too, then
     * refreshes without adding a data point to the graph.
     */
    public void clearPast() {
        DefaultMutableTreeNode node;
        Object o;
        Enumeration en = rootNode.depthFirstEnumeration();
        while (en.hasMoreElements()) {
            node = ( (DefaultMutableTreeNode) en.nextElement());
            o = node.getUserObject();
            if (o != null && o instanceof SimEvent) {
                ( (SimEvent) o).clear();
            }
        }
        fireDataChanged(false);
    }

    /**
     * Builds one statistics section per event whose recorded past is non-empty and numeric; the
     * window is shown even when no event qualified.
     */
    public void doStats() {

        DescriptiveStatistics analysis = new DescriptiveStatistics();
        DefaultMutableTreeNode node;
        Object o;
        Enumeration en = rootNode.depthFirstEnumeration();
        boolean analyzedAnything = false;
        double[] z;
        while (en.hasMoreElements()) {
            node = ( (DefaultMutableTreeNode) en.nextElement());
            o = node.getUserObject();
            if (o != null && o instanceof SimEvent) {
                SimEvent se = (SimEvent) o;
                Vector past = se.getPast();
                // Only the first element is tested; every later element is then cast to Number, so
                // each event's past must be all-numeric for this to work.
                if (past != null && past.size() > 0 &&
                    past.elementAt(0) instanceof Number) {
                    analysis.showHead(se.getName() + "\n");
                    z = new double[past.size()];
                    for (int i = 0; i < z.length; i++) {
                        z[i] = ( (Number) past.elementAt(i)).doubleValue();
                    }
                    analysis.showAnalysis(new DoubleArrayList(z));
                    analyzedAnything = true;
                }
            }
        }
        analysis.gotoTop();
        analysis.pack();
        analysis.validate();
        analysis.show();
    }

    /**
     * Reverses the latest add: a wrapper's children go back into its parent at the wrapper's old
     * index, then the wrapper is removed. An event without children is simply removed. A node that
     * no longer has a parent is dropped from history and nothing else changes.
     */
    public void undo() {
        if (history == null || history.size() == 0) {
            return;
        }
        DefaultMutableTreeNode last =
            (DefaultMutableTreeNode)history.lastElement();
        history.removeElement(last);
        MutableTreeNode parent = (MutableTreeNode) last.getParent();
        if (parent == null) {
            return;
        }
        int i, n = last.getChildCount(), index;
        index = parent.getIndex(last);
        // Children are moved from last to first, each inserted at the same index, so they come
        // back in their original order. Example: a wrapper at index 3 holding A,B: B goes to 3,
        // then A to 3, giving A at 3 and B at 4.
        if (n > 0) {
            for (i = n - 1; i >= 0; i--) {
                MutableTreeNode child =
                (MutableTreeNode) last.getChildAt(i);
                treeModel.removeNodeFromParent(child);
                treeModel.insertNodeInto(child, parent, index);
            }
        }
        treeModel.removeNodeFromParent(last);
        fireStructureChanged();
        repaint();
    }

    /**
     * A positive type makes a SimpleEvent; zero or below makes a CustomEvent driven by the given
     * menu. Returns the index of the tree's last row, which history also assumes holds the new
     * node.
     */
    public int addSimpleEvent(MenuTool menu,
                              int type,
                              String name,
                              Icon icon) {
        SimEvent s;
        if (type>0)
          s = new SimpleEvent(this, type, name, icon);
         else
          s = new CustomEvent(this, name, menu);
         // For these three types the event name is also passed to setRange.
         if (type==SimpleEvent.INTEGER ||
             type==SimpleEvent.BINOMIAL||
             type==SimpleEvent.NORMAL)
           ((SimpleEvent)s).setRange(name);
            tree.clearSelection();
            addObject(s);
            history.add(tree.getPathForRow(tree.getRowCount() - 1).
                        getLastPathComponent());
            fireStructureChanged();
        return tree.getRowCount() - 1;
    }

    /**
     * Wraps two top-level events in a new ComputedEvent and returns the smaller selected row, or
     * -1 with a beep when no valid pair can be formed.
     */
    public int addComputedEvent(int type, String name, Icon icon) {
        // With no selection and more than two rows, the last two rows become the operands.
        if (tree.getSelectionCount() == 0 && tree.getRowCount() > 2) {
            tree.addSelectionRow(tree.getRowCount() - 2);
            tree.addSelectionRow(tree.getRowCount() - 1);
        }
        else if (tree.getSelectionCount() == 1 && tree.getRowCount() > 2) {
            // With one row selected, the row below is added, or the row above when the selection
            // is the last row. Example: rows 0 to 4 with row 4 selected gives i = 3; with row 2
            // selected, i = 3.
            int i = tree.getMaxSelectionRow();
            i += i < tree.getRowCount() - 1 ? 1 : -1;
            tree.addSelectionRow(i);
        }
        else if (tree.getSelectionCount() != 2) {
            Toolkit.getDefaultToolkit().beep();
            return -1;
        }
        // Rows below the top level are dropped from the selection here, so the pair check that
        // follows sees top-level nodes only.
        checkSelection();
        int pos = tree.getMinSelectionRow();
        TreePath[] tp = tree.getSelectionPaths();
        if (tp != null && tp.length == 2) {
            DefaultMutableTreeNode s1, s2;
            s1 = (DefaultMutableTreeNode) tp[0].
                getLastPathComponent();
            s2 = (DefaultMutableTreeNode) tp[1].
                getLastPathComponent();
            ComputedEvent e =
                new ComputedEvent(this, type, (SimEvent) s1.getUserObject(),
                                  (SimEvent) s2.getUserObject(), icon);
            DefaultMutableTreeNode ce = new DefaultMutableTreeNode(e);
            MutableTreeNode parent = (MutableTreeNode) s1.getParent();
            if ( (MutableTreeNode) s2.getParent() != parent) {
                Toolkit.getDefaultToolkit().beep();
                return -1;
            }
            // The index is read before s1 and s2 are removed, then clamped to the new child count,
            // so the wrapper takes the first operand's place or goes at the end.
            int index = parent.getIndex(s1);
            if (parent != null) {
                treeModel.removeNodeFromParent(s1);
                treeModel.removeNodeFromParent(s2);
                if (treeModel.getChildCount(parent) < index) {
                    index = treeModel.getChildCount(parent);
                }
                treeModel.insertNodeInto(ce, parent, index);
                // The operands become children 0 and 1 of the wrapper, in the order of the
                // selection paths.
                treeModel.insertNodeInto(s1, ce, 0);
                treeModel.insertNodeInto(s2, ce, 1);
                tree.scrollPathToVisible(new TreePath(ce.getPath()));
                history.add(ce);
                fireStructureChanged();
            }
            return pos;
        }
        else {
            Toolkit.getDefaultToolkit().beep();
            return -1;
        }
    }

    /**
     * Wraps several top-level events in a FunctionEvent. With "name:count:x", the last count
     * top-level rows are taken; otherwise the selection is used (the last row if nothing is
     * selected). Returns the topmost row wrapped, or -1 with a beep.
     */
    public int addFunctionEvent(String str) {
        if (tree.getRowCount() < 2) {
            Toolkit.getDefaultToolkit().beep();
            return -1;
        }
        int to, from, index;
        int r = -1;
        TreePath[] tp;
        // "name:count:x" wraps the last count top-level events
        if ( (index = str.indexOf(":")) > 0) {
            // The text must hold two colons, each followed by an integer; otherwise parseInt
            // throws. Only the part before the first colon is kept as the event name.
            to = str.lastIndexOf(":");
            from = Integer.parseInt(str.substring(index + 1, to));
            to = Integer.parseInt(str.substring(to + 1));
            str = str.substring(0, index);
            DefaultMutableTreeNode dt;
            int i = 0, j = tree.getRowCount() - 1;
            // If fewer than count top-level rows exist, the loop stops at row 1 and leaves the
            // leading slots null. That case is rejected with a beep after the loop.
            tp = new TreePath[ from ];
            // Scans upward from the last row and fills tp from its end, so tp ends up in
            // top-to-bottom order. Example: rows root, A, A's child, B with count 2 gives tp = [A,
            // B] and r = A's row 1.
            do {
                TreePath t = tree.getPathForRow(j);
                dt = (DefaultMutableTreeNode)t.getLastPathComponent();
                if (dt.getLevel() == 1) {
                    r = j; //save topmost match
                    i++;
                    tp[ from - i] = t;
                }
                j--;
            }
            while (i != from && j > 0);
            if (i != from) {
                Toolkit.getDefaultToolkit().beep();
                return -1;
            }
        }
        else {
            if (tree.getSelectionCount() == 0) {
                tree.addSelectionRow(tree.getRowCount() - 1);
            }
            // Selection mode: nested rows are dropped, and the smallest remaining selected row is
            // what gets returned.
            checkSelection();
            r = tree.getMinSelectionRow();
            tp = tree.getSelectionPaths();
        }
        if (tp == null || tp.length == 0) {
            Toolkit.getDefaultToolkit().beep();
            return -1;
        }
        DefaultMutableTreeNode s[] =
            new DefaultMutableTreeNode[ tp.length];
        MutableTreeNode p = null;
        boolean allok = true;
        // Every node must share the first node's parent; any mismatch rejects the whole request.
        for (int i = 0; i < tp.length && allok; i++) {
            s[i] = (DefaultMutableTreeNode) tp[i].getLastPathComponent();
            if (i == 0) {
                p = (MutableTreeNode) s[i].getParent();
            }
            else if ( (MutableTreeNode) s[i].getParent() != p) {
                allok = false;
            }
            s[i].getUserObject();
        }
        if (!allok) {
            System.out.println("not ok");
            Toolkit.getDefaultToolkit().beep();
            return -1;
        }
        if (p != null) {
            FunctionEvent e = new FunctionEvent(this, str);
            DefaultMutableTreeNode ce = new DefaultMutableTreeNode(e);
            // The first node's index is taken before removal and clamped afterwards; the children
            // are then reinserted under the wrapper at 0..n-1 in tp order.
            index = p.getIndex(s[0]);
            for (int i = 0; i < s.length; i++) {
                treeModel.removeNodeFromParent(s[i]);
            }
            if (index > treeModel.getChildCount(p)) {
                index = treeModel.getChildCount(p);
            }
            treeModel.insertNodeInto(ce, p, index);
            for (int i = 0; i < s.length; i++) {
                treeModel.insertNodeInto(s[i], ce, i);
            }
            // The event is given its node only after its children are in place.
            e.setTreeNode(ce);
            tree.scrollPathToVisible(new TreePath(ce.getPath()));
            history.add(ce);
            fireStructureChanged();
        }
        return r;
    }

    /**
     * Wraps one top-level event in a MetaEvent, auto-selecting the last row when nothing is
     * selected and more than one row exists. It returns the selected row, or -1 with a beep.
     */
    public int addMetaEvent(int type, String p, Icon icon) {
        if (tree.getSelectionCount() == 0 && tree.getRowCount() > 1) {
            tree.addSelectionRow(tree.getRowCount() - 1);
        }
        else if (tree.getSelectionCount() != 1) {
            Toolkit.getDefaultToolkit().beep();
            return -1;
        }
        int pos = tree.getMinSelectionRow();
        TreePath tp = tree.getSelectionPath();
        DefaultMutableTreeNode s1;
        s1 = (DefaultMutableTreeNode) tp.
            getLastPathComponent();
        // se is only read when the level is 1, and the && in the next test checks the level first,
        // so a nested selection never reaches graphType().
        SimEvent se = s1.getLevel() == 1 ? (SimEvent) s1.getUserObject() : null;
        // Meta events are allowed on a DISCRETE event of any meta type, or on any top-level event
        // when the type is ACCUMULATE or MEAN_OF.
        if (s1.getLevel() == 1 && (se.graphType() == SimEvent.DISCRETE ||
                             type == MetaEvent.ACCUMULATE ||
                             type == MetaEvent.MEAN_OF)) {
            MetaEvent e =
                new MetaEvent(this, type, (SimEvent) s1.getUserObject(),
                              p, icon);
            DefaultMutableTreeNode ce = new DefaultMutableTreeNode(e);
            MutableTreeNode parent = (MutableTreeNode) s1.getParent();
            int index = parent.getIndex(s1);
            if (parent != null) {
                treeModel.removeNodeFromParent(s1);
                if (index > treeModel.getChildCount(parent)) {
                    index = treeModel.getChildCount(parent);
                }
                treeModel.insertNodeInto(ce, parent, index);
                // The wrapped event becomes the wrapper's only child, at the position the event
                // had before.
                treeModel.insertNodeInto(s1, ce, 0);
                tree.scrollPathToVisible(new TreePath(ce.getPath()));
                history.add(ce);
                fireStructureChanged();
            }
            return pos;
        }
        else {
            Toolkit.getDefaultToolkit().beep();
            return -1;
        }
    }

    /**
     * Removes from the selection every path whose node is not a direct child of the root. The
     * paths are read once first, so removals do not disturb the loop.
     */
    private void checkSelection() {
        TreePath[] tp = tree.getSelectionPaths();
        if (tp == null || tp.length == 0) {
            return;
        }
        DefaultMutableTreeNode dt;
        for (int i = 0; i < tp.length; i++) {
            dt = (DefaultMutableTreeNode) tp[i].getLastPathComponent();
            if (dt.getLevel() != 1) {
                tree.removeSelectionPath(tp[i]);
            }
        }
    }

    /**
     * Counts visible event nodes; collapsing a wrapper hides its children and so removes their
     * columns.
     */
    public int getEventCount() {
        DefaultMutableTreeNode node;
        int count = 0;
        Enumeration en = rootNode.depthFirstEnumeration();
        while (en.hasMoreElements()) {
            node = ( (DefaultMutableTreeNode) en.nextElement());
            if (tree.isVisible(new TreePath(node.getPath()))) {
                if (node.getUserObject() instanceof SimEvent) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The table's row count is the longest past held by any visible event.
     */
    public int getOutcomeCount() {
        DefaultMutableTreeNode node = null;
        Object ob;
        int count = 0;
        Enumeration en = rootNode.depthFirstEnumeration();
        while (en.hasMoreElements()) {
            node = ( (DefaultMutableTreeNode) en.nextElement());
            if (tree.isVisible(new TreePath(node.getPath()))) {
                ob = node.getUserObject();
                if (ob instanceof SimEvent) {
                    count = Math.max(count, ( (SimEvent) ob).pastCount());
                }
            }
        }
        return count;
    }

    /**
     * Returns null for a column with no event, or for a row beyond that event's own history, so
     * shorter histories show as blanks.
     */
    public Object getOutcome(int row, int col) {
        Object f = getEvent(col);
        if (f == null) {
            return null;
        }
        Vector v = ( (SimEvent) f).getPast();
        if (row < v.size()) {
            return v.elementAt(row);
        }
        else {
            return null;
        }
    }

    /**
     * "Oops" stands in for a column with no event.
     */
    public String getEventName(int col) {
        Object f = getEvent(col);
        if (f != null) {
            return ( (SimEvent) f).getName();
        }
        else {
            return "Oops";
        }
    }

    /**
     * Column col is the (col+1)-th visible node in post-order, so children come before their
     * wrapper. Example: root children A and expanded C(X,Y) give A, X, Y, C as columns 0 to 3.
     * Past the last event the walk ends on the root, whose label is not a SimEvent, so null is
     * returned.
     */
    public SimEvent getEvent(int col) {
        DefaultMutableTreeNode node = null;
        int i = 0;
        Enumeration en = rootNode.depthFirstEnumeration();
        while (en.hasMoreElements() && i <= col) {
            node = ( (DefaultMutableTreeNode) en.nextElement());
            if (tree.isVisible(new TreePath(node.getPath()))) {
                i++;
            }
        }
        if (node == null) {
            return null;
        }
        Object ob = node.getUserObject();
        if (ob instanceof SimEvent) {
            return (SimEvent) ob;
        }
        else {
            return null;
        }
    }

    public String getName() {
        // The model name is the root node's label.
        return rootNode.getUserObject().toString();
    }

    public void setName(String s) {
        rootNode.setUserObject(s);
        repaint();
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * Reads one Integer per node in depth-first order, 1 expanding and anything else collapsing,
     * stopping at whichever runs out first; this matches the flags toString writes.
     */
    public void setStates(Vector v) {
        DefaultMutableTreeNode node;
        Enumeration en = rootNode.depthFirstEnumeration();
        int i = 0;
        while (en.hasMoreElements() && i < v.size()) {
            node = ( (DefaultMutableTreeNode) en.nextElement());
            TreePath tp = new TreePath(node.getPath());
            if ( ( (Integer) v.elementAt(i)).intValue() == 1) {
                tree.expandPath(tp);
            }
            else {
                tree.collapsePath(tp);
            }
            i++;
        }
    }

    /**
     * For each node in depth-first order, an event writes its type code and then its own
     * parameters, chosen by event class. Every node, including the root, which comes last, then
     * gets a "1 " or "0 " expansion flag.
     */
    public String toString() {
        String model = "# Simulation\n";
        DefaultMutableTreeNode node;
        Enumeration en = rootNode.depthFirstEnumeration();
        Object o;
        while (en.hasMoreElements()) {
            node = ( (DefaultMutableTreeNode) en.nextElement());
            o = node.getUserObject();
            if (o instanceof SimEvent) {
                model += ( (SimEvent) o).getType_2() + " ";
                if (o instanceof CustomEvent) {
                    model += ( (CustomEvent) o).toModel() + " ";
                } else
                if (o instanceof FunctionEvent) {
                    model += ( (FunctionEvent) o).toModel() + " ";
                } else
                if (o instanceof MetaEvent) {
                    // A meta event with no parameters adds nothing after its type code.
                    String parms = ( (MetaEvent) o).toFile();
                    if (parms != null) {
                        model += parms + " ";
                    }
                }
                else {
                    if (o instanceof SimpleEvent)
                      model+= ((SimpleEvent)o).getParameters()+" ";
                }
            }
            model +=
                (tree.isExpanded(new TreePath(node.getPath())) ? "1 " : "0 ");
        }
        return model;
    }

    /**
     * Header line with the current date and model name, followed by the table's data.
     */
    public String toDataSet() {
        return "# Simulation on: " + (new Date().
                toString()) + "\n" + getName() + "\n"
                + simtable.toDataSetInfo();
    }

    /**
     * Black outline drawn around a selected MetaEvent's panel by MyRenderer.
     */
    protected static final Border lineBorder = BorderFactory
        .createLineBorder(Color.black);
    protected static final Border redlineBorder = BorderFactory
        .createLineBorder(Color.red);

    public void setDataSet(DataSheetModel dsm) {
        simtable.setDataSet(dsm);
    }

    /**
     * Each branch asks the event's own class; ev must be a SimEvent, since anything else fails the
     * final cast.
     */
    public boolean checkIfEditable(Object ev) {
        if (ev instanceof MetaEvent) {
            return ( (MetaEvent) ev).isEditable();
        }
        else
            if (ev instanceof FunctionEvent) {
                return ( (FunctionEvent) ev).isEditable();
            }
            else
                if (ev instanceof ComputedEvent) {
                    return ( (ComputedEvent) ev).isEditable();
                }
                else
                    if (ev instanceof CustomEvent) {
                        return ( (CustomEvent) ev).isEditable();
                    }
        return ( (SimEvent) ev).isEditable();
    }

    /**
     * Shows events by their icon, dropping the label text when an icon exists, and shows
     * MetaEvents that have a component as that component itself.
     */
    class MyRenderer
        extends DefaultTreeCellRenderer {

        public MyRenderer() {}

        public Component getTreeCellRendererComponent(JTree tree,
            Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, sel,
                                               expanded, leaf, row, hasFocus);
            if (value instanceof DefaultMutableTreeNode) {
                Object s = ( (DefaultMutableTreeNode) value).getUserObject();
                if (s instanceof SimEvent) {
                    Icon icon = ( (SimEvent) s).getIcon();
                    if (icon != null) {
                        setSize(icon.getIconWidth(), icon.getIconHeight());
                    }
                    setIcon(icon);
                    if (icon != null) {
                        setText(null);
                    }
                    // SimpleEvents whose type code less 100 is 9 to 11, or 13 and above, get their
                    // name back as text beside the icon.
                    if (s instanceof SimpleEvent) {
                        int t = ( (SimpleEvent) s).getType_2() - 100;
                        if ( (t >= 9 &&
                              t <= 11)||
                            t >=13) {
                            setText( ( (SimEvent) s).getName());
                        }
                    }
                }
                else {
                    setIcon(null);
                }
                if ( (s instanceof MetaEvent) &&
                    ( (MetaEvent) s).getComponent() != null) {
                    JPanel mc = (JPanel) ( (MetaEvent) s).getComponent();
                    // Selection is shown by a black border on the panel, since the returned panel
                    // replaces the renderer's own highlight.
                    if (sel && mc instanceof JPanel) {
                        mc.setBorder(Simulator.lineBorder);
                    }
                    else {
                        mc.setBorder(null);
                    }
                    return mc;
                }
            }

            return this;
        }

        /**
         * Keeps the leaf, open and closed icons equal to the last icon set, so the base renderer,
         * which picks one of those on each call, starts from that same icon whatever the node's
         * state.
         */
        public void setIcon(Icon icon) {
            super.setIcon(icon);
            setLeafIcon(icon);
            setClosedIcon(icon);
            setOpenIcon(icon);
        }
    }

    class MyEditor
        extends DefaultTreeCellEditor {

        public MyEditor(JTree tree, DefaultTreeCellRenderer render) {
            super(tree, render);
        }

        /**
         * A MetaEvent always edits through its own component, and a SimpleEvent does so when it
         * has one; other nodes get the default text editor.
         */
        public Component getTreeCellEditorComponent(JTree tree,
            Object value,
            boolean sel, boolean expanded, boolean leaf, int row) {
            Component c = super.getTreeCellEditorComponent(tree, value, sel,
                expanded, leaf, row);
            if (value instanceof DefaultMutableTreeNode) {
                Object ob = ( (DefaultMutableTreeNode) value).getUserObject();
                if (ob instanceof MetaEvent) {
                    return ( (MetaEvent) ob).getComponent();
                }
                if (ob instanceof SimpleEvent &&
                    ( (SimpleEvent)ob).getComponent()!=null) {
                        return ( (SimpleEvent) ob).getComponent();
                 }
            }
            return c;
        }

        /**
         * A mouse event on an event node opens an editor only on a double-click and only if the
         * event reports itself editable. Clicks outside any row are refused, and other events or
         * nodes fall back to the default rule.
         */
        public boolean isCellEditable(EventObject event) {
            if (event instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) event;
                TreePath tp = tree.getPathForLocation(me.getX(), me.getY());
                if (tp == null) {
                    return false;
                }
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) tp.getLastPathComponent();
                if (node == null) {
                    return false;
                }
                Object ob = node.getUserObject();
                if (ob instanceof SimEvent) {
                    if (me.getClickCount() != 2) {
                        return false;
                    }
                    return checkIfEditable(ob);
                }
            }
            return super.isCellEditable(event);
        }
    }

    /**
     * Command 1 repaints the tree and rebuilds the dependent views; every other command goes on to
     * ai with the same arguments.
     */
    public void go(int which, String str) {
        switch (which) {
            case 1: {
                repaint();
                fireStructureChanged();
                break;
            }
            default:
                ai.go(which, str); //forwards
        }
    }
}
