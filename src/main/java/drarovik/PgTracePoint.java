package drarovik;

import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/**
 *  This class computes and displays a trace point and the value of the
 *  objective function at that point.
 *
 * @see PjDraroVik
 */

public class PgTracePoint extends PgElementSet {
	protected PuFunk m_func;
	protected PuDomain m_domain;
	protected PuParams m_params;
	protected double value;
	protected PjDraroVik pjDraroVik;

	protected boolean m_restrict;
	protected boolean trace3D;
	protected PdVector origin;

	public double vMin;
	public double vMax;

	/**
	 *  Constructs a <I> TracePoint </I> from parameters.
	 *
	 * @param pj a pointer to the <CODE>PjDraroVik </CODE> object
	 * @param func
	 * @param domain
	 * @param param
	 */
	public PgTracePoint(PjDraroVik pj, PuFunk func, PuDomain domain, PuParams param) {

		super(3);

		value = 0;
		m_restrict = false;
		trace3D = false;

		// Initialization runs here only for this exact class, so a subclass does not run init
		// before its own fields are set and must call init itself.
		if (getClass() == PgTracePoint.class) {
			pjDraroVik = pj;
			init(func, domain, param);
		}
	}

	/**
	 * Initializes all variables, resets all caches, sets up display,
	 * and sets up Element counts.
	 *
	 * @param func
	 * @param domain
	 * @param param
	 */
	public void init(PuFunk func, PuDomain domain, PuParams param) {
		super.init();
		setName("Trace Point");
		m_func = func;
		m_domain = domain;
		m_params = param;
		// Origin is always reset to (0,0,0) here.
		origin = new PdVector(0, 0, 0);
		// Room for 12 vertices; trace3D mode uses six: the point, its lifted copy and four plane
		// corners.
		setMaxNumVertices(12);
		setNumVertices(1);
		setVertex(0, 0, 0, 0);
		setMaxNumElements(12);
		setNumElements(0);
		setGlobalVertexSize(3);
		setLabelSize(0, 14);
		setLabelAttribute(0, 0, -6, 1, 0, 0);
		showVertexColors(true);
		showVertexLabels(true);
		showVertices(true);
		computePoint();
	}
	/**
	 * Does most of the work.
	 * Evaluates the function at the trace point, labels and colors it.
	 */
	public void computePoint() {
		// Old value is kept so the implicit surface is recomputed only when the evaluated value
		// actually changes.
		double old = value;
		PdVector v = getVertex(0);

		// In 2D mode the z coordinate is forced to zero before evaluation, so a stale z from 3D
		// mode cannot affect the value.
		if (!pjDraroVik.mode3D)
			 v.setEntry(2, 0d);
		boolean notValid = pjDraroVik.m_fis.isNotValidPoint(v);

		value = m_func.eval(0, v.m_data);

		String cds = "(" + PjDraroVik.nf.format(v.getEntry(0)) + ", " +
		PjDraroVik.nf.format(v.getEntry(1)) + (pjDraroVik.mode3D ? ", " + PjDraroVik.nf.format(v.getEntry(2)) : "") + ")";
		String eqs = m_func.getName() + cds + "=" + PjDraroVik.nf.format(value);
		// In trace3D the base point shows only coordinates; the full equation label goes on the
		// lifted vertex instead.
		v.setName((trace3D) ? cds : eqs);

		Color c;
		// Points the feasibility test rejects are always drawn black, overriding colorization.
		if (notValid) {
			c = Color.black;
		} else if (pjDraroVik.m_fis.m_colorize) {
			c = pjDraroVik.m_fis.colorize(value);
		} else {
			c = pjDraroVik.m_is[0].m_color;
		}

		setVertexColor(0, c);
		setLabelColor(0, c);
		// The null check on pjDraroVik comes after earlier lines already dereferenced it, so only
		// the m_is[0] check guards anything.
		if ((old != value) && (pjDraroVik != null) && (pjDraroVik.m_is[0] != null)) {
			pjDraroVik.m_is[0].computeImpSurf();
			pjDraroVik.m_is[0].update(pjDraroVik.m_is[0]);
		}

		if (trace3D) {
			// Vertex 0 is the point, vertex 1 is the point lifted to z = value, and vertices 2 to
			// 5 are the plane corners from computePlane.
			setNumVertices(6);
			PdVector v1 = getVertex(1);
			if (v1 == null) v1 = new PdVector(3);
			v1.copy(v);
			v1.setEntry(2,value);
			setVertex(1, v1);
			v1.setName(eqs);
			computePlane();
			setNumElements(2);
			// Element 0 is the vertical segment 0-1 (repeated indices); element 1 is the quad over
			// corners 2,3,5,4, ordered so it does not self-intersect.
			setElement(0, 0, 1, 0, 1);
			setElement(1, 2, 3, 5, 4);
			showTransparency(true);
		} else {
			// Shrinks back only when leaving trace3D, so repeated 2D updates skip the reset.
			if (getNumVertices() != 1) {
				setNumVertices(1);
				setNumElements(0);
				showTransparency(false);
			}
		}
	}
	/**
	 * Computes the function's graph over the corners of the axes bounds
	 * and tracks its minimum and maximum value.
	 */
	public void computePlane() {
		// Seeding with the extremes makes the first corner set both vMin and vMax.
		vMin = Double.MAX_VALUE;
		vMax = -Double.MAX_VALUE;
		double d;
		PdVector[] bnds = pjDraroVik.ai.axes.getBounds();

		PdVector p;
		// i/2 and i%2 pick min/max bounds in x and y: i=0 gives (b0.x,b0.y), 1 gives (b0.x,b1.y),
		// 2 gives (b1.x,b0.y), 3 gives (b1.x,b1.y).
		for (int i = 0; i < 4; i++) {
			p = getVertex(2 + i);
			if (p == null) p = new PdVector(3);
			p.setEntry(0, bnds[i/2].getEntry(0));
			p.setEntry(1, bnds[i%2].getEntry(1));
			// z is zeroed before evaluation so a previous height does not feed into the function.
			p.setEntry(2, 0);
			d = m_func.eval(0, p.m_data);
			vMin = Math.min(vMin, d);
			vMax = Math.max(vMax, d);
			p.setEntry(2, d);
			p.setName("");
			setVertex(2 + i, p);
		}
	}
	/**
	 *  Update recalculates the point's value.
	 *
	 * @param source source of the update request
	 * @return true
	 */
	public boolean update(Object source) {
		// The point is recomputed before the superclass update so the display shows the new vertex
		// data.
		computePoint();
		super.update(source);
		return true;
	}
}
