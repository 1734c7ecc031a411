/*
 * Info panel that holds one tolerance and two mode choices and drives the parent identify workshop
 * with them. Moving the tolerance or switching between vertex-star and edge mode re-marks
 * candidate elements through markFlatRegions or markFlatEdges and refreshes the workshop. The
 * identify button instead merges elements through identifyFlatRegions or identifyFlatEdges, which
 * change the mesh. The slider holds either a percent of m_diam or an absolute value, and
 * updateMarks and actionPerformed convert a percent to an absolute tolerance before each call.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel to mark and identify flat regions or flat edges of an element set.
 */
public class PwIdentifyElements_IP extends PjWorkshop_IP implements ActionListener, ItemListener
{
	protected PwIdentify		m_pjIdentify;

	protected Button			m_bIdentify;

	// Parameter.
	protected PuDouble			m_eps;
	protected Checkbox			m_cPercent;
	protected Checkbox			m_cAbsolute;
	protected double			m_diam;
	/**
	 * True while m_eps holds a percent of m_diam; the value, bounds and increments of m_eps are
	 * rescaled together whenever this flips.
	 */
	protected boolean			m_bUsePercentValue;

	/**
	 * Selects the flat-region methods when true and the flat-edge methods when false.
	 */
	protected boolean			m_bUseVertexStar;
	protected Checkbox			m_cVertexStar;
	protected Checkbox			m_cEdge;

	protected int getDialogButtons() {
		return(super.getDialogButtons()|8);
	}

	public PwIdentifyElements_IP() {
		this.setTitle(PsConfig.getMessage(54430));

		Container identGroup;
		CheckboxGroup identRadio;

		// Parameter.
		identGroup = new PsPanel( new GridLayout( 1,2));
		identGroup.add(m_cPercent = new Checkbox(PsConfig.getMessage(54052), identRadio=new CheckboxGroup(), true));
		m_bUsePercentValue = true;
		m_cPercent.addItemListener( this);
		identGroup.add(m_cAbsolute = new Checkbox(PsConfig.getMessage(54053), identRadio, false));
		m_cAbsolute.addItemListener( this);
		this.add(identGroup);

		m_eps = new PuDouble(PsConfig.getMessage(54054), this);
		this.add(m_eps.getInfoPanel());

		identGroup = new PsPanel( new GridLayout( 1,2));
		identGroup.add(m_cVertexStar = new Checkbox(PsConfig.getMessage(54431), identRadio=new CheckboxGroup(), true));
		m_bUseVertexStar = true;
		m_cVertexStar.addItemListener( this);
		identGroup.add(m_cEdge = new Checkbox(PsConfig.getMessage(54432), identRadio, false));
		m_cEdge.addItemListener( this);
		this.add(identGroup);

		Container buttonGroup;

		buttonGroup = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bIdentify = new Button(PsConfig.getMessage(54055));
		m_bIdentify.addActionListener(this);
		buttonGroup.add(m_bIdentify);
		this.add(buttonGroup);

		// init runs here only for an exact instance of this class; a subclass gets no init call
		// from this constructor.
		if (getClass() == (PwIdentifyElements_IP.pwIdentifyElementsIPClass != null ? PwIdentifyElements_IP.pwIdentifyElementsIPClass
				: (PwIdentifyElements_IP.pwIdentifyElementsIPClass = loadClass("jvx.geom.PwIdentifyElements_IP")))) init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// update, updateMarks and actionPerformed all dereference m_pjIdentify, so the parent must
		// be set before the tolerance changes or a mode is picked.
		m_pjIdentify = (PwIdentify)parent;
		m_eps.update(m_eps);
	}

	public String getNotice() { return(PsConfig.getMessage(58085)); }

	public void init() {
		super.init();

		// Percentages are taken of π, so the default of 1 percent becomes an absolute tolerance of
		// about 0.0314.
		m_diam = Math.PI;
		m_eps.setDefValue( 1.);
		m_eps.setDefBounds( 0., 10., .01, .1);
		m_eps.init();
	}

	public Dimension getDialogSize() {
		return new Dimension( 400, 350);
	}

	public boolean update(Object source) {
		if (source == m_eps) {
			this.updateMarks();
			return m_pjIdentify.update(m_pjIdentify);
		}
		return super.update(source);
	}

	private void updateMarks() {
		double temp = m_eps.getValue();
		// For example, a slider value of 5 in percent mode gives 5·π/100 ≈ 0.157.
		if (m_bUsePercentValue) temp *= (m_diam/100.);
		if (m_bUseVertexStar) m_pjIdentify.markFlatRegions( temp);
		else m_pjIdentify.markFlatEdges( temp);
	}

	public void itemStateChanged(ItemEvent evt) {
		Object source =	evt.getSource();
		double newMax, newMin, newLineIncr, newPageIncr, newValue;

		if (source == m_cPercent) {
			// The guard skips the conversion when percent mode is already active, so reselecting
			// the same box does not scale the values twice.
			if (!m_bUsePercentValue) {
				// Absolute to percent multiplies by 100/π, so an absolute 0.0314 becomes 1 and a
				// maximum of about 0.314 becomes 10.
				newValue = m_eps.getValue()*100./m_diam;
				newMin = m_eps.getMin()*100./m_diam;
				newMax = m_eps.getMax()*100./m_diam;
				newLineIncr = m_eps.getLineIncr()*100./m_diam;
				newPageIncr = m_eps.getPageIncr()*100./m_diam;
				m_eps.setBounds( newMin, newMax, newLineIncr, newPageIncr);
				m_eps.setValue( newValue);
			}
			m_bUsePercentValue = true;
		} else if (source == m_cAbsolute) {
			if (m_bUsePercentValue) {
				// Percent to absolute multiplies by π/100, so the default bounds 0 to 10 become 0
				// to about 0.314.
				newValue = m_eps.getValue()*m_diam/100.;
				newMin = m_eps.getMin()*m_diam/100.;
				newMax = m_eps.getMax()*m_diam/100.;
				newLineIncr = m_eps.getLineIncr()*m_diam/100.;
				newPageIncr = m_eps.getPageIncr()*m_diam/100.;
				m_eps.setBounds( newMin, newMax, newLineIncr, newPageIncr);
				m_eps.setValue( newValue);
			}
			m_bUsePercentValue = false;
		} else if (source == m_cVertexStar) {
			m_bUseVertexStar = true;
			this.updateMarks();
			m_pjIdentify.update(m_pjIdentify);
		} else if (source == m_cEdge) {
			m_bUseVertexStar = false;
			this.updateMarks();
			m_pjIdentify.update(m_pjIdentify);
		}
	}

	public void		actionPerformed( ActionEvent evt ) {
		if (evt.getSource() == m_bIdentify) {

			// The identify button uses the same percent conversion as updateMarks but calls the
			// identify methods, which merge elements instead of only tagging them.
			double temp = m_eps.getValue();
			if (m_bUsePercentValue) temp *= (m_diam/100.);
			if (m_bUseVertexStar) m_pjIdentify.identifyFlatRegions( temp);
			else m_pjIdentify.identifyFlatEdges( temp);
			m_pjIdentify.update(m_pjIdentify);
		} else {
			super.actionPerformed(evt);
			if (evt.getID() == 8) {
				this.updateMarks();
				m_pjIdentify.update(m_pjIdentify);
			}
		}
	}
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class pwIdentifyElementsIPClass;
}
