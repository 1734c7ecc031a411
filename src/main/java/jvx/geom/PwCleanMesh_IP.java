/*
 * Builds and drives the inspector panel of a PwCleanMesh workshop. Once a PwCleanMesh parent is
 * attached, it lays out a radio pair, the inspectors of the cleaning-task options and a Clean
 * button. The radio pair writes its choice into the workshop's m_mergeVisible flag, and the button
 * calls the workshop's start(). makeLayout reads m_pwMeshCleaner, so it only runs after setParent
 * has stored a valid parent.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwCleanMesh_IP extends PjWorkshop_IP implements ItemListener {
	protected PwCleanMesh			m_pwMeshCleaner		= null;
	private Button					m_startButton;
	private Checkbox				m_actualGeomBox;
	private Checkbox				m_visibleGeomBox;

	public void makeLayout (){
		Container cont, cont2;
		// Clearing first means a second setParent call rebuilds the panel instead of appending a
		// second copy of every control.
		removeAll ();
		addTitle ("Clean mesh");
		addSubTitle ("Choose source geometries");
		// Putting both boxes in one group makes them mutually exclusive radio buttons.
		CheckboxGroup cbg = new CheckboxGroup ();
		// The initial selection mirrors the workshop's merge flag, so the panel opens showing the
		// mode already set.
		boolean mergeMode = m_pwMeshCleaner.m_mergeVisible.getState();
		cont = new Panel (new GridLayout (1,2));
		m_actualGeomBox = new Checkbox ("Selected geometry",!mergeMode, cbg);
		m_actualGeomBox.addItemListener (this);
		cont.add (m_actualGeomBox);
		m_visibleGeomBox = new Checkbox ("Visible geometries (merge)", mergeMode, cbg);
		m_visibleGeomBox.addItemListener (this);
		cont.add (m_visibleGeomBox);
		add (cont);
		addLine (1);
		addSubTitle ("Perform the following tasks (in this order):");
		add (m_pwMeshCleaner.m_identifyVertices.assureInspector ("Info", "_IP"));
		add (m_pwMeshCleaner.m_triangulate.assureInspector ("Info", "_IP"));
		add (m_pwMeshCleaner.m_removeDegeneratedElements.assureInspector ("Info", "_IP"));
		add (m_pwMeshCleaner.m_removeDuplicateElements.assureInspector ("Info", "_IP"));
		add (m_pwMeshCleaner.m_removeUnusedVertices.assureInspector ("Info", "_IP"));
		add (m_pwMeshCleaner.m_makeManifold.assureInspector ("Info", "_IP"));
		add (m_pwMeshCleaner.m_splitToComponents.assureInspector ("Info", "_IP"));
		add (new Label ("Remove components with less elements than:"));
		add (m_pwMeshCleaner.m_removeSmallComponents.assureInspector ("Info", "_IP"));
		cont2 = new Panel ();
		cont2.add (m_startButton = new Button ("Clean"));
		m_startButton.addActionListener (this);
		add (cont2);
	}	

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource ();
		// Because the two boxes are grouped, the state of the visible box alone tells which mode
		// is chosen, whichever box fired.
		if ((source == m_actualGeomBox) || (source == m_visibleGeomBox))
			m_pwMeshCleaner.m_mergeVisible.setState(m_visibleGeomBox.getState());
	}
	
	public void setParent (PsUpdateIf pa) {
		// A null parent is ignored. A parent of another type only produces a warning, which leaves
		// m_pwMeshCleaner and the layout unchanged.
		if (pa == null)
			return;
		if ( !(pa instanceof PwCleanMesh)) {
			PsDebug.warning("Parent has to be of type PwCleanMesh");
			return;
		}
		super.setParent(pa);
		m_pwMeshCleaner = (PwCleanMesh)pa;
		makeLayout ();
	}
	
	public Dimension getDialogSize(){
		return new Dimension(400, 430);
	}

	/**
	 * Notification method. idle products are noticed by inspector.
	 * @param obj PsObject
	 */
	public boolean update (Object obj){
		// Before a parent is attached, updates are acknowledged without doing anything. Updates
		// coming from the workshop itself are consumed here and not passed on to super.
		if (m_pwMeshCleaner == null)
			return true;
		if (obj == m_pwMeshCleaner){
			return true;			
		}
		return super.update(obj);
	}

	public void actionPerformed(ActionEvent ae){
		// Clicks arriving before a parent is attached are ignored.
		if (m_pwMeshCleaner == null)
			return;
		Object source = ae.getSource();
		if (source == m_startButton) {
			m_pwMeshCleaner.start();
		}
		else
			super.actionPerformed(ae);
	}
	
	

public PwCleanMesh_IP(){
	// Only call init() here if not inherited, subclasses call it themselves.
	if (getClass() == (cachedClass != null ? cachedClass : (cachedClass = classForName("jvx.geom.PwCleanMesh_IP"))))
		init();
}
public void init(){
	super.init();
}
/**
 * Filled on the first constructor call, so later constructions compare classes without another
 * Class.forName lookup.
 */
private static Class cachedClass;
private static Class classForName(String className) {
	try {
		return (Class.forName(className));
	} catch (ClassNotFoundException e) {
		// A failed lookup is rethrown as an Error, so the constructor needs no checked-exception
		// handling.
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
