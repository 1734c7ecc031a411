package CAS;

import Utilities.ActionInterface;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides a Tab pane for table views of the functions in a Function Table
 *
 * @see CASFrame
 * @see FunctionPanel
 * @see CAS.FunTable
 * 
 */

public class TablePanel extends JPanel implements ToolInterface, ActionInterface {

    private JMenuBar menuBar;
    private JToolBar toolBar;
    private CASFrame parent;
    private JTabbedPane jtp;
    private Graph graph = null;
    private Vector graphs = new Vector();

    public TablePanel(CASFrame p) {
        parent = p;
        menuBar = CAS_2.menuTool.setUpMenu(this, "TableMenuBar");
        toolBar = CAS_2.toolBar.getToolBar(this, "TableToolBar", null);

        setLayout(new BorderLayout());
        jtp = new JTabbedPane();
        jtp.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateTabComponent();
            }
        });
        add(jtp, BorderLayout.CENTER);
    }

    public void addGraph(Graph graph) {
        // A FunTable is made lazily and kept on the graph, so adding the graph again reuses the
        // same table component.
        if (graph.funTable == null) graph.funTable = new FunTable(graph);
        graph.funTable.initTable();
        jtp.addTab(graph.getName(), null, graph.funTable, graph.getAbout());
        graphs.add(graph);
    }

    public void removeGraph(Graph graph) {
        jtp.remove(graph.funTable);
        graphs.removeElement(graph);
    }

    /**
     * When the selected table changes, activate it and update the other panels
     */

    public void updateTabComponent() {
        FunTable table = (FunTable) jtp.getSelectedComponent();
        if (table == null)
            return;
        tabActivated();
        parent.updatePanels(this, table.graph);
    }

    /**
     * Implemented as a part of ToolInterface
     *  -- called when a new graph is created
     *
     * @param graph
     */

    public void updateTab(Graph graph) {

        // if graph is null, there is no need to update - just return
        if (graph == null)
            return;

        // If the graph already has a funTable associate, check to see if it
        // is in this panel.  If so, make this tab active
        if (graph.funTable != null) {
            for (int i = jtp.getComponentCount() - 1; i >= 0; i--)
                if (jtp.getComponent(i) == graph.funTable) {
                    jtp.setSelectedComponent(graph.funTable);
                    this.graph = graph;
                    return;
                }
        }

        // The graph either doesn't have a FunTable or it has one that is not
        // yet in this panel, so it is added to this Table panel.
        addGraph(graph);
    }

    /**
     * Only the table whose graph is currently active is recomputed. Other tables refresh when
     * their tab is activated.
     */
    public void recompute(Graph graph) {
        if (this.graph == graph) {
            graph.funTable.recompute();
        }
    }

    /** 
     * Return tab pane's menubar
     *
     * @return menubar
     */

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /** 
     * Return tab pane's toolbar
     *
     * @return toolbar
     */
    public JToolBar getToolBar() {
        return toolBar;
    }

    /** 
     * Return tab pane's title name
     *
     * @return title name
     */
    public String getName() {
        return "Table";
    }

    /** 
     * Return tab pane's help string
     *
     * @return help string
     */
    public String getAbout() {
        return "View Function Table";
    }

    /**
     * Implemented as a part of ToolInterface
     */
    public void tabActivated() {
        // initTable runs on every activation, so the table reflects the graph's current functions.
        FunTable table = (FunTable) jtp.getSelectedComponent();
        if (table == null)
            return;
        table.initTable();
        graph = table.graph;

        //  Make sure graph is still in this table
        if (graph.contains(table)) {
            graph.go(CAS_2.SPLITTABLE, null);
            validate();
            repaint();
        }
    }

    /**
     * Required implementation for ActionInterface
     *  -- dispatch on menu choices
     *
     * @param act
     * @param name
     */

    public void go(int act, String name) {
        FunTable table;
        switch (act) {
            case CAS_2.SAVE:
                table = (FunTable) jtp.getSelectedComponent();
                if (table != null)
                    CAS_2.fileIO.saveToFile("Table.txt", table.toString(), 1);
                break;

            // Closing is ignored here rather than passed to the parent, so this panel cannot be
            // closed from its menu.
            case CAS_2.CLOSE:
                //  closing is not handled by this panel
                break;

            case CAS_2.ZOOMSTD:
            case CAS_2.ZOOMTRIG:
                table = (FunTable) jtp.getSelectedComponent();
                if (table != null)
                    table.go(act, name);
                break;

            default:
                parent.go(act, name);
                break;
        }
    }

}
