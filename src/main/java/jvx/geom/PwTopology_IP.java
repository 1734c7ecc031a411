/*
 * Builds a column of seven buttons that run static PwTopology operations on the geometry of the
 * parent workshop, which setParent stores. actionPerformed casts that geometry to PgElementSet for
 * every button. The first two buttons modify the element set in place and update it. The other
 * four build a new PgPolygonSet, name it, trim it and add it to every display that lists the
 * source geometry. The loop-polygon buttons share one sequence: compute star neighbourhoods, build
 * the loop set from them, optionally refine it in place, then remove unused vertices. Events from
 * any other source go to the superclass.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

/**
 * Workshop Interactive Panel (IP).
 */

public class PwTopology_IP extends PjWorkshop_IP implements ActionListener {

	/**
	 * Set only by setParent; actionPerformed reads its geometry on every click, so setParent must
	 * run before any button is pressed.
	 */
	protected PwTopology m_topology;

	// Buttons
	protected Button m_bCut;
	protected Button m_bCutLoops;
	protected Button m_bGetPolygonSet;
	protected Button m_bGetGoodPolygonSet;
	protected Button m_bGetLoopPolygonSet;	
	protected Button m_bGetGoodLoopPolygonSet;
	protected Button m_bTestElementStrips;



/**
 * Dialog buttons of the parent panel plus button flag 8.
 */
protected int getDialogButtons() {
	// OR keeps every flag the superclass sets and adds bit 8; if bit 8 is already set the result
	// is unchanged.
	return super.getDialogButtons() | 8;
}
/**
 * Workshop Interactive Panel (IP) class constructor.
 */
public PwTopology_IP() {
	// init runs here only when the runtime class is exactly this one, so a subclass instance skips
	// it in this constructor; the Class object is looked up once and cached in the static field.
	if (getClass() == ((pwTopologyIPClass != null)?pwTopologyIPClass:
				  (pwTopologyIPClass = classForName("jvx.geom.PwTopology_IP"))))
		init();
}
/**
 * Set the parent Pickable for interactive access and updates.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The cast requires the parent to be a PwTopology; any other type throws ClassCastException.
	m_topology = (PwTopology)parent;
}
/**
 * Get additional information about usage of this module.
 */
public String getNotice() {
	return PsConfig.getMessage(58047);
}
/**
 * Size of measure dialog.
 * This can be tuned (optionally) to insure that all settings fit into the dialog at once.
 */
public Dimension getDialogSize() {
	return new Dimension(400, 350);  
}
/**
 * Buttons interaction.
 */
public void actionPerformed(ActionEvent ev) {
	Object source		  	  = ev.getSource();
	// The geometry is fetched on each event, so every button acts on the workshop's current
	// geometry.
	PgGeometry act_geom 	  = m_topology.getGeometry();
	if (source == m_bCut){
		PwTopology.makeBndPolygonLoop((PgElementSet) act_geom);
		// Updating the geometry with itself as the event follows the in-place change so its
		// dependants refresh.
		act_geom.update(act_geom);
		return;
	} else if (source == m_bCutLoops){
		PwTopology.makeBndPolygonLoopWithoutEnds((PgElementSet) act_geom);
		act_geom.update(act_geom);
		return;
	} else if (source == m_bGetPolygonSet){
		// The neighbourhood array is computed once per click and passed to the loop builder; the
		// branches below pass that same array to their refinement steps.
		PiVector neighbours[] 	= PwTopology.getStarNeighbourhood((PgElementSet) act_geom);		
		PgPolygonSet loops 		= PwTopology.getLoopPolygonSet  ((PgElementSet) act_geom, neighbours);
		loops.setName(PsConfig.getMessage(45048) + " " +act_geom.getName());
		// Drops vertices no polygon refers to before the set is shown.
		loops.removeUnusedVertices();
		// The new set goes to each display that currently shows the source geometry; with no
		// displays it is built but shown nowhere.
		Vector displays = act_geom.getDisplayList();
		for (int i = 0, n = displays.size(); i < n; i++){
			PvDisplayIf display = (PvDisplayIf)displays.elementAt(i);
			display.addGeometry(loops);
			display.update(display);
		}
		return;
	} else if (source == m_bGetGoodPolygonSet){
		PiVector neighbours[] 	= PwTopology.getStarNeighbourhood((PgElementSet) act_geom);		
		PgPolygonSet loops  	= PwTopology.getLoopPolygonSet  ((PgElementSet) act_geom, neighbours);
		loops.setName(PsConfig.getMessage(45048) + " " +act_geom.getName());
		// Refines the loops in place after naming and before trimming.
		PwTopology.improveLoopPolygons ((PgElementSet) act_geom, neighbours, loops);
		loops.removeUnusedVertices();
		Vector displays = act_geom.getDisplayList();
		for (int i = 0, n = displays.size(); i < n; i++){
			PvDisplayIf display = (PvDisplayIf)displays.elementAt(i);
			display.addGeometry(loops);
			display.update(display);
		}
		return;
	} else if (source == m_bGetLoopPolygonSet){
		PiVector neighbours[] 	= PwTopology.getStarNeighbourhood((PgElementSet) act_geom);
		PgPolygonSet loops  	= PwTopology.getLoopPolygonSet((PgElementSet) act_geom, neighbours);
		loops.setName(PsConfig.getMessage(45048) + " " +act_geom.getName());
		// Edits loops in place and runs before removeUnusedVertices, so any vertices it leaves
		// unreferenced are trimmed as well.
		PwTopology.removeTreeEnds((PgElementSet) act_geom, neighbours, loops);
		loops.removeUnusedVertices();
		Vector displays = act_geom.getDisplayList();
		for (int i = 0, n = displays.size(); i < n; i++){
			PvDisplayIf display = (PvDisplayIf)displays.elementAt(i);
			display.addGeometry(loops);
			display.update(display);
		}
		return;
	} else if (source == m_bGetGoodLoopPolygonSet){
		PiVector neighbours[] 	= PwTopology.getStarNeighbourhood((PgElementSet) act_geom);		
		PgPolygonSet loops  	= PwTopology.getLoopPolygonSet   ((PgElementSet) act_geom, neighbours);
		loops.setName(PsConfig.getMessage(45048) + " " +act_geom.getName());
		// Tree ends are removed first, so the refinement on the next line works on the reduced
		// set.
		PwTopology.removeTreeEnds        ((PgElementSet) act_geom, neighbours, loops);
		PwTopology.improveLoopPolygons   ((PgElementSet) act_geom, neighbours, loops);
		loops.removeUnusedVertices();
		Vector displays = act_geom.getDisplayList();
		for (int i = 0, n = displays.size(); i < n; i++){
			PvDisplayIf display = (PvDisplayIf)displays.elementAt(i);
			display.addGeometry(loops);
			display.update(display);
		}
		return;
	} else if (source == m_bTestElementStrips){
		// Unlike the loop sets, the strip set is not passed through removeUnusedVertices.
		PgPolygonSet strips  	= PwTopology.getElementStrips ((PgElementSet) act_geom);
		strips.setName(PsConfig.getMessage(45048) + " " +act_geom.getName());
		Vector displays = act_geom.getDisplayList();
		for (int i = 0, n = displays.size(); i < n; i++){
			PvDisplayIf display = (PvDisplayIf)displays.elementAt(i);
			display.addGeometry(strips);
			display.update(display);
		}
		return;
	}  else {
		// Any source not matched above goes to the superclass handler.
		super.actionPerformed(ev);
	}
}
/**
 * Get and return the specified Java class.
 */
private static Class classForName(String s) {
	try {
	    // Turns the checked ClassNotFoundException into an unchecked error, so the lookup inside
	    // the constructor's condition needs no throws clause.
	    return Class.forName(s);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
}
/**
 * Initialize interactive panel by placing some widgets.
 */
public void init() {
	super.init();

	// Create panel with Topology functions.
	Panel panel9 = new Panel(new GridLayout(7,1));	
	m_bCut = new Button(PsConfig.getMessage(54200)); 
	m_bCut.addActionListener(this);	
	panel9.add(m_bCut);		
	m_bCutLoops = new Button(PsConfig.getMessage(54201));
	m_bCutLoops.addActionListener(this);	
	panel9.add(m_bCutLoops);	
	m_bGetPolygonSet = new Button(PsConfig.getMessage(54202)); 
	m_bGetPolygonSet.addActionListener(this);	
	panel9.add(m_bGetPolygonSet);	
	m_bGetGoodPolygonSet = new Button(PsConfig.getMessage(54203)); 
	m_bGetGoodPolygonSet.addActionListener(this);	
	panel9.add(m_bGetGoodPolygonSet);
	m_bGetLoopPolygonSet = new Button(PsConfig.getMessage(54204)); 
	m_bGetLoopPolygonSet.addActionListener(this);	
	panel9.add(m_bGetLoopPolygonSet);	
	m_bGetGoodLoopPolygonSet = new Button(PsConfig.getMessage(54205)); 
	m_bGetGoodLoopPolygonSet.addActionListener(this);	
	panel9.add(m_bGetGoodLoopPolygonSet);
	m_bTestElementStrips = new Button(PsConfig.getMessage(54206)); 
	m_bTestElementStrips.addActionListener(this);	
	panel9.add(m_bTestElementStrips);
	add(panel9);
}
	/**
	 * Filled on the first construction and used by the constructor's exact-type test.
	 */
	static private Class pwTopologyIPClass;
}
