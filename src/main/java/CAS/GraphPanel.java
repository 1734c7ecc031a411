/*
 * Holds Graph views as tabs in a JTabbedPane and keeps the frame in step with the selected tab.
 * Each tab change calls the frame's updateTabComponent, and this panel's updateTabComponent hands
 * the selected Graph to parent.updatePanels. The menu bar and toolbar come from the selected graph
 * when it supplies them; otherwise the panel's own are used. go saves, prints or copies the
 * selected graph's component, passes view actions to the selected graph, and forwards everything
 * else to the frame.
 */
package CAS;

import Utilities.ActionInterface;
import Utilities.GifEncoder;
import Utilities.PrintUtilities;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GraphPanel extends JPanel implements ToolInterface, ActionInterface {

  private CASFrame parent;
  public JMenuBar menuBar;
  public JToolBar toolBar;
  private JTabbedPane jtp;

  public GraphPanel(CASFrame frame) {
    parent = frame;
    menuBar = CAS_2.menuTool.setUpMenu(this, "Graph" + frame.course + "MenuBar");
    toolBar = CAS_2.toolBar.getToolBar(this, "GraphToolBar", null);
    this.setLayout(new BorderLayout());
    jtp = new JTabbedPane();
    jtp.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        parent.updateTabComponent();
      }
    });
    this.add(jtp, BorderLayout.CENTER);
  }

  /**
   * The graph is refreshed before it is added, so the new tab shows current content. Its name
   * becomes the tab title and its about text the tooltip.
   */
  public void addGraph(Graph graph) {
    graph.updateGraph();
    jtp.addTab(graph.getName(), null, graph, graph.getAbout());
  }

  public void removeGraph(Graph graph) {
    jtp.remove(graph);
  }

  public final void updateTabComponent() {
    Component tab = jtp.getSelectedComponent();
    if (tab != null && tab instanceof Graph) 
      parent.updatePanels(this, (Graph) tab);
  }

  /**
   * Matches by identity against each graph's settings and table panels; returns null if no tab
   * owns the given panel.
   */
  public Graph getGraph(JPanel tab) {
    int n = jtp.getComponentCount();
    for (int i = 0; i < n; i++) {
      Component g = jtp.getComponent(i);
      if (g instanceof Graph) {
        Graph gtab = (Graph) g;
        if (gtab.settings == tab)
          return gtab;
        if (gtab.table == tab)
          return gtab;
      }
    }
    return null;
  }

  /**
   * Returns the first tab of the requested type. A request for Implicit3D also accepts a Graph3D
   * tab.
   */
  public Graph getSimultGraph(int type) {
    int n = jtp.getComponentCount();
    for (int i = 0; i < n; i++) {
      Component g = jtp.getComponent(i);
      if (g instanceof Graph) {
        Graph gtab = (Graph) g;
        if ((gtab.type == type) || (type == Graph.Implicit3D) && (gtab.type == Graph.Graph3D))
          return gtab;
      }
    }
    return null;
  }
  
  /**
   * Asks each Graph tab to clear itself.
   */
  public void doClearAll(){
	  int n = jtp.getComponentCount();
	    for (int i = 0; i < n; i++) {
	      Component g = jtp.getComponent(i);
	      if (g instanceof Graph) {
	        ((Graph) g).doClearAll();
	      }
	    }
  }

  public final void updateTab(Graph g) {
    jtp.setSelectedComponent(g);
  }

  public JMenuBar getMenuBar() {
    Component tab = jtp.getSelectedComponent();
    if (tab != null && tab instanceof Graph)
      return ((Graph) tab).getMenuBar();
    else
      return menuBar;
  }

  /**
   * If the selected graph has no toolbar of its own, the panel's toolbar is used.
   */
  public JToolBar getToolBar() {
    Component tab = jtp.getSelectedComponent();
    JToolBar jtb = null;
    if (tab != null && tab instanceof Graph)
      jtb = ((Graph) tab).getToolBar();
    if (jtb == null)
      return toolBar;
    else
      return jtb;
  }

  public String getName() {
    return "Graph";
  }

  public String getAbout() {
    return "Graph Window";
  }

  /**
   * Resizes the selected graph together with the panel.
   */
  public void reshape(int x, int y, int width, int height) {
    Graph tab = (Graph) jtp.getSelectedComponent();
    if (tab != null)
      tab.reshape(x, y, width, height);
    super.reshape(x, y, width, height);
  }

  public void tabActivated() {} // ignore

  public void go(int act, String name) {
    Graph tab;
    switch (act) {
      case CAS_2.SAVE:
        // A true result from doSave means the graph handled saving itself. Otherwise the component
        // is encoded as a GIF string and written to Plot.gif.
        Graph graph = (Graph) jtp.getSelectedComponent();
        if (graph == null || graph.doSave())
          break;
        String contents = GifEncoder.encodeAsString(parent, graph.getComponent());
        if (contents != null) {
          CAS_2.fileIO.saveToFile("Plot.gif", contents, 2);
        }
        break;
      case CAS_2.PRINT:
        if (jtp.getSelectedComponent() == null)
          break;
        // PrintUtilities takes an array, so the single graph component is wrapped in one.
        Component[] cs = new Component[1];
        cs[0] = ((Graph) jtp.getSelectedComponent()).getComponent();
        PrintUtilities pUtil = new PrintUtilities(cs);
        pUtil.doPrint();
        break;
      case CAS_2.COPY:
      	if (jtp.getSelectedComponent() != null)
      	  PrintUtilities.copy(parent, ((Graph) jtp.getSelectedComponent()).getComponent());
      	break;
      case CAS_2.DEGREES:
      case CAS_2.RADIANS:
        // Switching the angle unit redraws the selected graph.
        tab = (Graph) jtp.getSelectedComponent();
        if (tab != null)
          tab.updateGraph();
        break;
      case CAS_2.ZOOMBOX:
      case CAS_2.ZOOMIN:
      case CAS_2.ZOOMOUT:
      case CAS_2.ZOOMSQR:
      case CAS_2.ZOOMSTD:
      case CAS_2.ZOOMTRIG:
      case CAS_2.TITLE:
      case CAS_2.AXES:
      case CAS_2.GRID:
      case 109:
      case CAS_2.TOGGLE_SLIDERS:
      case CAS_2.SLIDERSNAPTO:
      case CAS_2.POLARGRID:
      case CAS_2.FIXEDPTS:
      case CAS_2.WEB:
      case 126:
      case 127:
      case 128:
      case 129:
      case 130:
      case 131:
      case 132:
      case CAS_2.SLICE:
      case CAS_2.SLICEX:
      case CAS_2.SLICEY:
      case CAS_2.SLICEZ:
      case 149:
      case CAS_2.SPLITTABLE:
        // These view actions are handled by the selected graph itself.
        tab = (Graph) jtp.getSelectedComponent();
        tab.go(act, name);
        break;
      default:
        parent.go(act, name);
        break;
    }
  }

}
