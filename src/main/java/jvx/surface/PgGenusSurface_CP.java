/*
 * Builds the control panel for a genus surface geometry. It holds a help label, two grouped
 * checkboxes that choose whether the holes sit in a row or on a circle, a genus inspector, a
 * slider panel whose inspectors depend on that choice, and a fit-surface checkbox. The constructor
 * builds only the parts that do not depend on the geometry. setParent must run before any events
 * arrive, because it binds m_geom and creates m_pSlider and m_cFitSurface. Choosing a layout
 * resets the genus lower bound, switches the hole ordering, rebuilds the sliders and recomputes
 * the geometry, and update copies the geometry's type and fit flag back into the checkboxes.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;

/**
 * UI for PgGenusSurface.
 */
public class PgGenusSurface_CP extends PsPanel 
	implements ItemListener {

	/**
	 * Stays null until setParent casts the parent to it, so itemStateChanged and update depend on
	 * setParent having run.
	 */
	protected PgGenusSurface	m_geom;

	/**
	 * Is created in setParent and emptied and refilled on every layout switch, so it only ever
	 * shows the inspectors for the current hole ordering.
	 */
	protected PsPanel 		m_pSlider;
	protected Checkbox		m_cRow, m_cCircle;
	protected Checkbox      m_cFitSurface;  

	// _________________ constructors _________________

	/** 
	 * Constructor
	 */
	public PgGenusSurface_CP() {
		this.setInsetSize(4);
		this.setBorderType(PsPanel.BORDER_LINE);
		this.addTitle(PsConfig.getMessage(58083));
 
		// help information
		PsPanel p= new PsPanel();
		p.setInsetSize(5);
		String mess= PsConfig.getMessage(54402);
		PsMultiLineLabel label= new PsMultiLineLabel(mess);
		p.add(label);
		this.add(p);

		// type status
		this.addSubTitle(PsConfig.getMessage(54403));
 
		// Make a checkbox group for selection of holes
		// either they are in a row or in a circle
		Container cb= new Panel(new PsSlotLayout(2));
 
		// create group of checkboxes.
		CheckboxGroup group= new CheckboxGroup();
		// The row option starts selected, and setParent or update later change it to match the
		// geometry's actual type.
		m_cRow= new Checkbox(PsConfig.getMessage(54343), group, true);
		m_cCircle= new Checkbox(PsConfig.getMessage(54344), group, false);
		m_cRow.addItemListener(this);
		m_cCircle.addItemListener(this);
		cb.add("1", m_cRow);
		cb.add("1", m_cCircle);
 
		// append checkboxes to panel
		PsPanel pts= new PsPanel();
		pts.setInsetSize(5);
		pts.add(cb);
		this.add(pts);
		// The exact class check means init runs here only for this class itself, so a subclass has
		// to call init on its own once its constructor has finished.
		if (getClass() == PgGenusSurface_CP.class)
			init();
	}

	// _________________ methods _________________

	/*
	 * ItemListener method.
	 */
	 public void itemStateChanged(ItemEvent e) {
		Object source= e.getSource();
		if (source == m_cRow) {
			// The row layout lowers the genus bound to 1, while the circle branch below raises it
			// to 3; the upper bound stays unchanged.
			m_geom.m_genus.setBounds(1, m_geom.m_genus.getMax());
			m_geom.m_genus.updatePanels(m_geom.m_genus);
			int genus= m_geom.m_genus.getValue();
			// The x size grows in step with the genus, so a stored quotient of 2 and a genus of 3
			// give an x size of 6.
			m_geom.m_xSize.setValue(m_geom.m_oldQuot * genus);
			m_geom.m_xSize.updatePanels(m_geom.m_xSize);
			m_geom.setOrderingOfHoles(
				PgGenusSurface.TYPE_HOLES_IN_A_ROW);
			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_xSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_ySize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_holeBySize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_ySizeOfHole.newInspector("_IP"));
			// Lays out the replaced inspectors again before the geometry is recomputed.
			this.validate();
			m_geom.update(m_geom);
			if (m_geom.m_bfitSurface)
				m_geom.fitSurface();
		} else if (source == m_cCircle) {
			m_geom.m_genus.setBounds(3, m_geom.m_genus.getMax());
			m_geom.m_genus.updatePanels(m_geom.m_genus);
			m_geom.setOrderingOfHoles(
				PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE);
			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius1.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius2.newInspector("_IP"));
			this.validate();
			m_geom.update(m_geom);
			if (m_geom.m_bfitSurface)
				m_geom.fitSurface();
		} else if (source == m_cFitSurface) {
		    // Stores the new flag and calls fitSurface unconditionally, including when the box has
		    // just been cleared.
		    m_geom.m_bfitSurface= m_cFitSurface.getState();
				m_geom.update(m_geom);
			m_geom.fitSurface();

		}
	}

	/** 
	* Definition of (new) parent.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// entry for genus
		m_geom= (PgGenusSurface) parent;
		this.addSubTitle(PsConfig.getMessage(54404));
		Container gpan= new Panel(new GridLayout(1, 1));
		gpan.add(m_geom.m_genus.newInspector("_IP"));
		this.add(gpan);

		// type of surface and parameters
		this.addSubTitle(PsConfig.getMessage(54405));

		// add panel for setting parameters for specific form
		m_pSlider= new PsPanel();
		// If the type matches neither constant, the slider panel is added empty.
		if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_IN_A_ROW) {
			m_cRow.setState(true);
			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_xSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_ySize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_holeBySize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_ySizeOfHole.newInspector("_IP"));
		} else if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE) {
			m_cCircle.setState(true);
			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius1.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius2.newInspector("_IP"));
		}
		this.add(m_pSlider);

		// add checkbox for FitSurface
		PsPanel pts= new PsPanel();
		pts.setInsetSize(5);
		m_cFitSurface = new Checkbox(PsConfig.getMessage(54406));
		m_cFitSurface.addItemListener(this);
		PsPanel.setState(m_cFitSurface, m_geom.m_bfitSurface);

		pts.add(m_cFitSurface);
		this.add(pts);
	}

	/**
	 * Update.
	 */
	public boolean update(Object event) {
		// Only events from the bound geometry resync the boxes. Because the row and circle boxes
		// share a group, selecting one clears the other, and AWT's setState fires no ItemEvent, so
		// this does not loop back into itemStateChanged.
		if (event == m_geom) {
			if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_IN_A_ROW && !m_cRow.getState())
				m_cRow.setState(true);
			else if (
				m_geom.m_type == PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE && !m_cCircle.getState())
					m_cCircle.setState(true);
			PsPanel.setState(m_cFitSurface, m_geom.m_bfitSurface);
		}
		return super.update(event);
	}

	/**
	 * Only delegates to the superclass init.
	 */
	public void init() {
		super.init();
	}
}
