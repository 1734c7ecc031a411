/*
 * Lets the user intersect element sets that are shown in the workshop geometry's displays, and
 * split them into connected components. updateGeomList collects these element sets into m_geomList
 * and fills both AWT lists in that same order, so a list index always picks the matching
 * m_geomList entry. The Intersect button pairs each selected passive entry with each selected
 * active entry. Depending on a checkbox, it either modifies the passive meshes or adds new polygon
 * sets to their displays. Because the panel is built in init, which needs the parent workshop,
 * setParent has to run before the lists or buttons exist.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop_IP;

/**
 * This class is a GUI for the workshop PwIntersectElementSet.
 */

public class PwIntersectElementSet_IP extends PjWorkshop_IP 
											implements ActionListener, ItemListener {

  protected List          m_listActive, m_listPassive;
  protected Button        m_bIntersect,
  						  m_bSplitToComponents;
  protected Checkbox      m_cFractionize0,
  						  m_bGetPolygonSet2; 
  protected Vector        m_geomList;
  protected PwIntersectElementSet      m_intersectElementSet;

public PwIntersectElementSet_IP() {
  setTitle(PsConfig.getMessage(54102));
  if (getClass() == PwIntersectElementSet_IP.class) {
	// Only the base init runs here; the panel's controls are built later by init from setParent,
	// because updateGeomList needs m_intersectElementSet.
	super.init();
  }
}
	/**
	 * Interaction performed depending on which checkbox changed.
	 * @param event java.awt.event.ItemEvent triggered by user.
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
  public void itemStateChanged( ItemEvent event) {
	  // In polygon-set mode the intersect path never reads m_cFractionize0, so it is greyed out
	  // while m_bGetPolygonSet2 is checked.
	  if( event.getSource()==m_bGetPolygonSet2)
		 m_cFractionize0.setEnabled( !m_bGetPolygonSet2.getState());
  }
/**
 * Set parent workshop and build the panel.
 * @param parent jv.object.PsUpdateIf specifies parent relation.
 * @see jv.object.PsUpdateIf
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// accept and initialize mesh
	m_intersectElementSet = (PwIntersectElementSet)parent;
    // Builds all controls and fills the lists from the new parent's displays.
    init();
}
/**
 * Gets the size for the Dialog panel.
 * @return Dimension
 */
public Dimension getDialogSize() {
	return new Dimension( 350,480);
}
  public String getNotice() {
	  	return PsConfig.getMessage(58029);
  }
  
  public void updateGeomList() {
		// Only geometries shown in the displays of the workshop's own geometry are offered.
		Vector list = m_intersectElementSet.getGeometry().getDisplayList();
		int n = list.size();
		m_geomList = new Vector();
		PgGeometryIf[] geoms;
		  
		PvDisplay display;
		for (int i = 0; i < n; i++) {
			display = (PvDisplay)list.elementAt(i);
			geoms = display.getGeometries();
			int m = geoms.length;
			for (int j = 0; j < m; j++) {
				// A geometry shown in several displays is listed once.
				if (!m_geomList.contains(geoms[j])) {
					// only element sets are listed
					if (geoms[j].getType() == 33)
						m_geomList.addElement(geoms[j]);
				}
			}
		}
		
		String name;
		int size = m_geomList.size();
		// Both lists are rebuilt from scratch, so any earlier selections are lost.
		m_listActive.removeAll();
		m_listPassive.removeAll();
		for (int i=0; i<size; i++) {
			name = ((PgGeometryIf)m_geomList.elementAt(i)).getName();
			m_listPassive.add(name);
			m_listActive.add(name);
		}
		
	  
  }
  
  
	/**
	 * Interaction performed depending on where user has pressed button.
	 * @param event java.awt.event.ActionEvent triggered by user.
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
public void actionPerformed(ActionEvent event) {
	if (event.getSource() == m_bIntersect) {
		// The original background is kept so it can be restored after the busy red state.
		Color bgColor = m_bIntersect.getBackground();
		m_bIntersect.setLabel(PsConfig.getMessage(54350));
		m_bIntersect.setBackground(Color.red);
		m_bIntersect.setEnabled(false);
		PgElementSet a;
		PgPolygonSet result;
		int itemsActive		= m_listActive.getItemCount();
		int itemsPassive	= m_listPassive.getItemCount();
		// Unchecked means the passive meshes themselves are changed; checked means intersection
		// curves are collected as new polygon sets.
		if( !this.m_bGetPolygonSet2.getState()) {
			for( int i=0; i<itemsPassive; i++) {
				if( m_listPassive.isIndexSelected( i)) {
					a = (PgElementSet)m_geomList.elementAt( i);
					// Every selected active entry is intersected with the current passive one, so
					// 2 passive and 3 active selections run 6 intersections.
					for( int j=0; j<itemsActive; j++) {
						if( m_listActive.isIndexSelected( j)) {
							m_intersectElementSet.setGeometries( a, (PgElementSet)m_geomList.elementAt( j));
							m_intersectElementSet.breakElements( 1, false);
							// When m_cFractionize0 is checked, breakElements(0, true) is called
							// instead of cutAlongIntersection(0, true).
							if( !m_cFractionize0.getState())
								m_intersectElementSet.cutAlongIntersection( 0, true);
							else
								m_intersectElementSet.breakElements( 0, true);
							m_intersectElementSet.intersect();
						} // if
					} // for
					// The passive mesh is updated once, after all its active partners have been
					// processed.
					a.update( a);
				}
			}
		} else {
			for( int i=0; i<itemsPassive; i++) {
				if( m_listPassive.isIndexSelected( i)) {
					a = (PgElementSet)m_geomList.elementAt( i);
					for( int j=0; j<itemsActive; j++) {
						if( m_listActive.isIndexSelected( j)) {
							PgElementSet b = (PgElementSet)m_geomList.elementAt( j);
							m_intersectElementSet.setGeometries( a, b);
							m_intersectElementSet.breakElements( 1, false);
							m_intersectElementSet.breakElements( 0, false);
							m_intersectElementSet.intersect();
							// A clone is taken so each pair gets its own polygon set object to
							// hand to the displays.
							result = (PgPolygonSet)m_intersectElementSet.m_polygonSet.clone();
							// Pairs whose intersection has no vertices add nothing.
							if( result.getNumVertices() > 0) {
								PwCleanMesh.joinPolygons( result);
								result.setName( PsConfig.getMessage(45018)+" "+b.getName()+" & "+a.getName());
								// The result is added to every display that shows the passive mesh
								// a.
								Vector list = a.getDisplayList();
								int n = list.size();
								PvDisplay display;
								for (int k = 0; k < n; k++) {
									display = (PvDisplay)list.elementAt(k);
									display.addGeometry( result);
									display.update( display);
								}
								result.update( result);
								// The new polygon set is registered in the workshop's remove list.
								m_intersectElementSet.addGeomToRemoveList( result);
							}
						}
					}
				}
			}
		}
	   	m_bIntersect.setLabel(PsConfig.getMessage(54107));
	   	m_bIntersect.setBackground(bgColor);
	   	m_bIntersect.setEnabled(true);
	} else if (event.getSource() == m_bSplitToComponents) {
		int items	= m_listPassive.getItemCount();
		for( int i=0; i<items; i++) {
			if( this.m_listPassive.isIndexSelected( i)) {
				PgElementSet a = ((PgElementSet)m_geomList.elementAt( i));
				m_intersectElementSet.addGeomToUpdateList( a);
				PgElementSet[]    comp = PwCleanMesh.splitIntoComponents( a);
				// A mesh with one component is left unchanged. Otherwise a takes over the first
				// component and the rest are added as new geometries. For example, with 3
				// components a copies comp[0], and comp[1] and comp[2] are added.
				if( comp.length != 1) {
					int n = comp.length;
					a.copy( comp[0]);
					a.setName( comp[0].getName());
					PvDisplay display;
					a.update( a);
					for( int j=1; j<n; j++) {
						// This is a itself, so the extra components appear in the same displays as
						// the original mesh.
						Vector list = ((PgElementSet)m_geomList.elementAt( i)).getDisplayList();
						int m = list.size(); 
						for (int k = 0; k < m; k++) {
							display = (PvDisplay)list.elementAt(k);
							display.addGeometry( comp[j]);
							// Displays are refreshed only after the last component is added, that
							// is when j is 2 for 3 components.
							if( j==n-1)
								display.update( display);
						}
						comp[j].update( comp[j]);
						m_intersectElementSet.addGeomToRemoveList( comp[j]);
					}
				} 
			}
		}
		// The lists are refreshed so the new components can be selected; validate re-lays out the
		// panel.
		updateGeomList();
		validate();
	} else  
	  super.actionPerformed(event);

}

	/**
	 * Initialize interaction parameters.
	 */
	public void init() {
		super.init();
		
		Panel firstRow = new Panel( new GridLayout( 1, 2));
		m_cFractionize0 = new Checkbox( PsConfig.getMessage(54103), false);
		m_cFractionize0.addItemListener( this);
		firstRow.add( m_cFractionize0);
		m_bGetPolygonSet2 = new Checkbox( PsConfig.getMessage(54104), false);
		m_bGetPolygonSet2.addItemListener( this);
		firstRow.add( m_bGetPolygonSet2);
		add( firstRow);
		
		Panel listPanels = new Panel();
   		listPanels.setLayout(new GridLayout(1, 2));

		Panel listPassivePanel = new Panel();
		listPassivePanel.setLayout(new BorderLayout());
		listPassivePanel.add( new Label( PsConfig.getMessage(54105)), BorderLayout.NORTH);
  		// Multiple selection is enabled so several meshes can be paired in one run.
  		m_listPassive = new List(5, true);
		m_listPassive.addItemListener( this);
  		listPassivePanel.add( m_listPassive, BorderLayout.CENTER);
		listPanels.add(listPassivePanel);

		Panel listActivePanel = new Panel();
		listActivePanel.setLayout(new BorderLayout());
		listActivePanel.add( new Label( PsConfig.getMessage(54106)), BorderLayout.NORTH);
  		m_listActive = new List(5, true);
		m_listActive.addItemListener( this);
  		listActivePanel.add( m_listActive, BorderLayout.CENTER);
		listPanels.add( listActivePanel);
    		
		add( listPanels);

		// This must come after both lists are created, because updateGeomList fills them.
		updateGeomList();
		
		Panel buttons = new Panel( new GridLayout( 1, 2));
		m_bIntersect = new Button(PsConfig.getMessage(54107));
		m_bIntersect.addActionListener(this);
		buttons.add(m_bIntersect);
		m_bSplitToComponents = new Button(PsConfig.getMessage(54108));
		m_bSplitToComponents.addActionListener(this);
		buttons.add( m_bSplitToComponents);
		add(buttons);
	}

}
