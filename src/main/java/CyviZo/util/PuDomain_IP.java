/*
 * Builds the inspector panel for a PuDomain. init adds empty slice, bounds and option subpanels,
 * and setParent fills them from the domain's fields, so the domain's own init, which creates the
 * arrays read here, must have run first. Checkbox changes are written straight back into the
 * domain's flags and bound values, then update(m_PuDomain) is called so dependants recompute.
 */
package CyviZo.util;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuDomain_IP extends PsPanel implements ItemListener {

  protected PuDomain			m_PuDomain;

  protected PsPanel				m_pBounds;
  protected PsPanel				m_pOptions;
  protected PsPanel				m_pSlice;
  
  protected Checkbox			m_cSclVecs;
  protected Checkbox[]			m_cShowSlice;
  

  public PuDomain_IP() {
    if(getClass()==PuDomain_IP.class) {
      init();
    }
  }
  public void			init() {
    super.init();
    
    m_pSlice = new PsPanel();
    add(m_pSlice);
    
    m_pBounds = new PsPanel();
    add(m_pBounds);
    
    m_pOptions = new PsPanel();
    add(m_pOptions);
  }
  
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    m_PuDomain=(PuDomain)parent;
    // Clearing first keeps a repeated setParent from duplicating option and bound controls.
    m_pOptions.removeAll();
    
    if (m_PuDomain.m_bIsVF) {
      m_cSclVecs=new Checkbox("Scale Vecs to one length");
      m_cSclVecs.addItemListener(this);
      m_pOptions.add(m_cSclVecs);
    }

    m_pBounds.removeAll();
    for (int i=0;i<m_PuDomain.numvariables;++i) {
      m_pBounds.add(m_PuDomain.m_var[i][0].assureInspector("Info", "_IP"));
      m_pBounds.add(m_PuDomain.m_var[i][1].assureInspector("Info", "_IP"));
      // Discretization inspectors follow the domain's layout: one per variable when m_numDiscr is
      // -1, a single shared one when it is 1, and none for other values, matching the entries
      // PuDomain.init creates.
      if (m_PuDomain.m_numDiscr==-1)
        m_pBounds.add(m_PuDomain.m_discr[i].assureInspector("Info", "_IP"));
    }
    if (m_PuDomain.m_numDiscr==1)
      m_pBounds.add(m_PuDomain.m_discr[0].assureInspector("Info", "_IP"));
    
    if (m_PuDomain.m_bIsVF)
      m_pBounds.add(m_PuDomain.m_veclength.assureInspector("Info", "_IP"));
    
    
    // Slice checkboxes exist only when slicing is allowed; otherwise m_cShowSlice stays null,
    // which is why itemStateChanged checks the same flag before reading it.
    if (m_PuDomain.m_bAllowSlices) {
      m_pSlice.setLayout(new java.awt.GridLayout(1,m_PuDomain.numvariables));
      m_cShowSlice=new Checkbox[m_PuDomain.numvariables];
      for (int i=0;i<m_PuDomain.numvariables;++i) {
        m_cShowSlice[i]=new Checkbox("Show "+m_PuDomain.m_varNames[i]+" slice");
        m_cShowSlice[i].addItemListener(this);
        m_pSlice.add(m_cShowSlice[i]);
      }
    }
  }

  public boolean update(Object event) {
    return super.update(event);
  }

  public void itemStateChanged(ItemEvent event) {
    Object source = event.getSource();
    if(source==m_cSclVecs) {
      m_PuDomain.m_bSclVecs=m_cSclVecs.getState();
      m_PuDomain.update(m_PuDomain);
    }
    /**
     * if the domain is sliced in one dir, only the min value is used:
     * The previous min value is remembered so the user can change it to
     * another value. Then if someone unslices it this old value is back there. 
     */
    if (m_PuDomain.m_bAllowSlices) {
      for (int i=0;i<m_PuDomain.numvariables;++i)
        if (source==m_cShowSlice[i]) {
          m_PuDomain.m_bShowSlice[i]=m_cShowSlice[i].getState();
          // A sliced variable uses only its min value, so its max bound and, with per-variable
          // discretization, its interval count are disabled.
          m_PuDomain.m_var[i][1].setEnabled(!m_PuDomain.m_bShowSlice[i]);
          if (m_PuDomain.m_numDiscr==-1)
            m_PuDomain.m_discr[i].setEnabled(!m_PuDomain.m_bShowSlice[i]);
          // Slicing and unslicing both swap the min value with the backup. For example, min -5
          // with backup 0 becomes min 0 and backup -5 on slicing, and unslicing swaps them back to
          // min -5 and backup 0.
          if (m_PuDomain.m_bShowSlice[i]) {
            double temp=m_PuDomain.m_varValBU[i];
            m_PuDomain.m_varValBU[i]=m_PuDomain.m_var[i][0].getValue();
            m_PuDomain.m_var[i][0].setValue(temp);
          } else {
            double temp=m_PuDomain.m_var[i][0].getValue();
            m_PuDomain.m_var[i][0].setValue(m_PuDomain.m_varValBU[i]);
            m_PuDomain.m_varValBU[i]=temp;
          }
          
          m_PuDomain.update(m_PuDomain);
        }
    }
  }
}
