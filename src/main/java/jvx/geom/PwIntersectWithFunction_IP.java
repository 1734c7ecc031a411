/*
 * Info panel for the function-intersection workshop: init builds a two-row slot for inspectors
 * plus split, polygon-set, fractionize and save controls, and setParent fills that slot with the
 * workshop's function and level inspectors, so init must run first. Button, checkbox and geometry
 * events are forwarded to the PwIntersectWithFunction parent, which recomputes the cut; the panel
 * then adds any new split part or intersection curve to every display showing the geometry.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the workshop intersecting a geometry with a function.
 *
 * @see     jv.project.PgGeometry
 */

public class PwIntersectWithFunction_IP
	extends
		PjWorkshop_IP
	implements
		ActionListener,
		ItemListener {
	protected Checkbox				m_cFractionize;
	protected Button				m_bSave;
	protected PwIntersectWithFunction	m_clip;
	protected Button				m_bSplit;
	protected Button				m_bGetPolygonSet;
	protected PsPanel			m_cp;

	/**
	 * Constructor
	 */
	public PwIntersectWithFunction_IP() {
		super();
		setTitle(PsConfig.getMessage(54060));
		// Only the exact class calls init here, so a subclass can finish its own setup and call
		// init itself.
		if (getClass() == pwIntersectWithFunctionIPClass) {
			init();
		}
	}

	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == m_cFractionize) {
			// intersect copies the checkbox state into the workshop before recomputing, and
			// m_clip.update(m_clip) then recomputes once more with that state.
			intersect();
			m_clip.update(m_clip);
		}
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_clip= (PwIntersectWithFunction) parent;
		PsPanel inspector;
		inspector= m_clip.m_function.newInspector("_IP");

		if (inspector.hasTitle())
			inspector.remove(inspector.getTitle());

		m_clip.m_function.addUpdateListener(this);
		m_cp.add(inspector);
		m_cp.add(m_clip.m_level.newInspector("_IP"));
		m_clip.m_level.addUpdateListener(this);
		// Syncs the workshop flag with the checkbox, which init creates unchecked.
		m_clip.m_bFractionize[0]= m_cFractionize.getState();
	}

	public Dimension getDialogSize() {
		return new Dimension(350, 480);
	}

	public String getNotice() {
		return PsConfig.getMessage(58026);
	}

	/**
	 * Event handling.
	 */
	public boolean update(Object event) {
		PgGeometry geom= m_clip.getGeometry();
		if (event == geom) {
			// The panel detaches itself from the geometry before clipping it in place with doClip
			// true.
			geom.removeUpdateListener(this);
			m_clip.clipAtFunction(true);
			return geom.update(geom);
		} else
			return super.update(event);
	}

	/**
	 * Event handling.
	 */
	public void actionPerformed(ActionEvent event) {
		PgGeometry geom= m_clip.getGeometry();
		if (event.getSource() == m_bSave) {
			// The current geometry becomes the saved copy, so later recomputations start from it.
			m_clip.getSavedGeometry().copy(geom);
			m_clip.update(m_clip);
			return;
		} else if (event.getSource() == m_bSplit) {
			PgElementSet pg= m_clip.splitFunctionIntersectedGeometry();
			// Both parts must be non-empty; for example, a level above every vertex value tags all
			// vertices below it, so the returned part has no vertices and nothing is added.
			if (pg.getNumVertices() == 0 || ((PgElementSet) geom).getNumVertices() == 0)
				return;

			PvDisplay vd;
			String name;
			Vector<?> v= geom.getDisplayList();
			int vsize= v.size();
			for (int j= 0; j < vsize; j++) {
				vd= (PvDisplay) v.elementAt(j);
				vd.addGeometry(pg);
			}
			name= geom.getName();
			// The geometry keeps elements with a vertex below the level (suffix " -"); the
			// returned copy holds the rest (suffix " +").
			geom.setName(name + " -");
			pg.setName(name + " +");
			geom.update(geom);
			// The reduced geometry is saved so the next intersection works on it rather than on
			// the unsplit mesh.
			m_clip.getSavedGeometry().copy(geom);
			return;
		} else if (event.getSource() == m_bGetPolygonSet) {
			PgPolygonSet pp= (PgPolygonSet) m_clip.getIntersection().clone();
			// The clone is stripped of unused vertices, and an empty intersection is not shown.
			pp.removeUnusedVertices();
			if (pp.getNumVertices() > 0) {
				// The name ends with the current level value, so curves taken at different levels
				// can be told apart.
				pp.setName(PsConfig.getMessage(45006) + " " + Double.toString(m_clip.m_level.getValue()));
				PvDisplay vd;
				Vector<?> v= geom.getDisplayList();
				int vsize= v.size();
				for (int j= 0; j < vsize; j++) {
					vd= (PvDisplay) v.elementAt(j);
					vd.addGeometry(pp);
					vd.update(vd);
				}
				pp.update(pp);
			}
			return;
		} else
			super.actionPerformed(event);
	}
	private static Class<?> pwIntersectWithFunctionIPClass = classForName("jvx.geom.PwIntersectWithFunction_IP");
	private static Class<?> classForName(String name) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

	public void init() {
		super.init();
		// Panel for the function and level inspectors.
		m_cp= new PsPanel(new GridLayout(2, 1));
		add(m_cp);

		// Add buttons.
		Container buttons= new Panel(new GridLayout(1, 2));
		m_bSplit= new Button(PsConfig.getMessage(54063));
		m_bSplit.addActionListener(this);
		buttons.add(m_bSplit);
		m_bGetPolygonSet= new Button(PsConfig.getMessage(54064));
		m_bGetPolygonSet.addActionListener(this);
		buttons.add(m_bGetPolygonSet);
		add(buttons);

		// Checkbox for fractionize.
		Container cont= new Panel(new FlowLayout(FlowLayout.CENTER));
		m_cFractionize= new Checkbox(PsConfig.getMessage(54065), false);
		m_cFractionize.addItemListener(this);
		cont.add(m_cFractionize);
		add(cont);

		// Save button.
		cont= new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bSave= new Button(PsConfig.getMessage(54066));
		m_bSave.addActionListener(this);
		cont.add(m_bSave);
		add(cont);		
	}

	private void intersect() {
		m_clip.m_bFractionize[0]= m_cFractionize.getState();
		m_clip.intersectWithFunction();
		PgElementSet elSet;
		PgGeometry geom= m_clip.getGeometry();
		if (m_clip.m_bFractionize[0]) {
			elSet= (PgElementSet) geom;
			// With fractionize on, the mesh is not cut along the curve, so showing boundaries
			// makes the pieces visible.
			elSet.showBoundaries(true);
		}
		geom.update(geom);
	}
}
