/*
 * Control panel for a graph: a titled panel with three stacked sub-panels for function, parameters
 * and domain. setParent must receive the graph; it retitles the panel with the graph's name and
 * fills the domain sub-panel with the domain's inspector.
 */
package Grapher.geom;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PgGraph_CP extends PsPanel
{
    protected PgGraph m_PgGraph;
    protected PsPanel m_pFunc;
    protected PsPanel m_pDomain;
    protected PsPanel m_pParams;

    public PgGraph_CP()
    {
       if(getClass()==PgGraph_CP.class){
          init();
        } 
    }

    public void init()
    {   
        super.init();
        addTitle("Graph");

        m_pFunc = new PsPanel();
        add(m_pFunc);

        m_pParams = new PsPanel();
        add(m_pParams);
        
        m_pDomain = new PsPanel();
        add(m_pDomain);
        addLine(1);
     }

    public void setParent(PsUpdateIf parent)
    {
        super.setParent(parent);
        m_PgGraph = (PgGraph)parent;
        setTitle(m_PgGraph.getName());
        m_pDomain.add( m_PgGraph.m_domain.assureInspector("Info","_IP"));
    }

    public boolean update(Object event)
    {
        return super.update(event); 
    }
}
