/*
 * Inspector panel for a PuParams parent. setParent stacks each parameter's inspector in a
 * one-column grid, replacing rows left from an earlier parent; a parent that is not a PuParams
 * makes the cast throw.
 */
package Grapher.util;

import java.awt.GridLayout;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuParams_IP extends PsPanel
{
	protected PuParams m_PuParams;
	protected PsPanel m_pParams;

	public PuParams_IP()
	{
		if (getClass() == 
			(thisClass == null ? (thisClass = classForName("Grapher.util.PuParams_IP")) 
							 : thisClass)) 
		{
			init();
		}
	}

	public void init(){
		super.init();
		m_pParams = new PsPanel();
		add(m_pParams);
	}

	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		m_PuParams = (PuParams)parent;
		m_pParams.removeAll();
		// With zero parameters, GridLayout(0,1) is still valid and the panel stays empty.
		m_pParams.setLayout(new java.awt.GridLayout(m_PuParams.m_numparams,1));
		for(int i=0;i<m_PuParams.m_numparams;i++){
			m_pParams.add(m_PuParams.m_params[i].assureInspector("Info","_IP"));
		}
	}

	public boolean update(Object event){
		return super.update(event);
	}

        static Class thisClass;
        /**
         * Wraps the static method Class.forName().
         */
        static Class classForName(String className){
                Class aClass;
                try {
                        aClass = Class.forName(className);
                } catch(ClassNotFoundException e){
                                throw(NoClassDefFoundError)
                                        new NoClassDefFoundError().initCause(e);
                }
                return aClass;
        }
}
