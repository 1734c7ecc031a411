/*
 * Shows one tab per graph, each tab being that graph's settings component, and tells the owning
 * frame through updatePanels whenever the selected tab changes. Its menu bar and tool bar are
 * built once at construction and handed out on request. Actions arriving in go are routed: zooms
 * reach the graph behind the selected tab, the simultaneous action dissolves every simultaneous
 * graph and reselects its functions, close does nothing here, and anything else goes to the frame.
 */
package CAS;

import Utilities.ActionInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WindowPanel 
 extends JPanel implements ToolInterface, ActionInterface
{
	private CASFrame parent;
	
	private JMenuBar menuBar;
	private JToolBar toolBar;
	private JTabbedPane jtp;
	
	public WindowPanel(CASFrame frame)
	{
		parent = frame;
		
		menuBar = CAS_2.menuTool.setUpMenu(this,"WindowMenuBar");
		toolBar = CAS_2.toolBar.getToolBar(this,"WindowToolBar",null);
		
		setLayout(new BorderLayout());
		
		jtp = new JTabbedPane();
		jtp.addChangeListener(new ChangeListener() { 
			public void stateChanged(ChangeEvent e) {
				updateTabComponent();
			}
		});
		add(jtp,BorderLayout.CENTER);
		
	}

	public void addGraph(Graph graph)
	{
		// The tab's component is the graph's settings component itself, with getAbout as its
		// tooltip; removeGraph and updateTab find the tab again by that same instance.
		jtp.addTab(graph.getName(),null,graph.settings,graph.getAbout());
	}
	public void removeGraph(Graph graph)
	{
		jtp.remove(graph.settings);
	}

	public void updateTabComponent()
	{
		// Null when no tab is selected, as after the last tab is removed; the cast requires each
		// tab component to be a JPanel.
		JPanel tab = (JPanel)jtp.getSelectedComponent();
		if (tab == null) return;
		parent.updatePanels(this,tab);
	}
	public void updateTab(Graph graph)
	{
		int i,n;
		n = jtp.getComponentCount();
		// Matches by identity with graph.settings; when no tab matches, the selection is left
		// unchanged.
		for (i=0;i<n;i++) {
			Component g = jtp.getComponent(i);			
			if (g != null && g == graph.settings) {
				jtp.setSelectedComponent(g);
				break;
			}
		}
		
		
	}
		
	public JMenuBar getMenuBar()
	{
		return menuBar;
	}
	public JToolBar getToolBar()
	{
		return toolBar;
	}		
	public String getName()
	{
		return "Settings";
	}
	public String getAbout()
	{
		return "Set Graph Window Options";
	}
	public void tabActivated()
	{
		
	}
	
	public void go(int act,String name)
	{
		switch (act) {
			case CAS_2.CLOSE:
			 break;
			case CAS_2.ZOOMSTD:
			case CAS_2.ZOOMTRIG:
			 {
				 Graph graph = parent.graphPanel.getGraph((JPanel)(jtp.getSelectedComponent()));
				 if (graph != null) graph.go(act,name);
			 }
			 break;
			case CAS_2.SIMULTANEOUS:
			 //Remove all simultaneous graphs and reselect their functions
			 { Vector df = new Vector();
			   Graph g; 
			   // Always asks for index 0 and stops only on null, so it relies on
			   // graphPanel.removeGraph taking g out of what getSimultGraph returns.
			   while ((g = parent.graphPanel.getSimultGraph(0)) != null) {
			   	   if (g.funs == null) df.add(g.function);
			   	   else df.addAll(g.funs);
			   	   parent.graphPanel.removeGraph(g);
			   	   parent.tablePanel.removeGraph(g);
			   	   parent.windowPanel.removeGraph(g);
			   }	
			   for (int i=0;i<df.size();i++) {
			   	   DefinedFunction f = (DefinedFunction)df.elementAt(i);
			   	   f.graph = null;
			   	   f.setSelected(true);
			   }
			 }
			break;
			default:
			 parent.go(act,name);
			 break;				
		}	
	}
}
