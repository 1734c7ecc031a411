package jvx.curve;

import java.awt.Color;

import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Bezier curve whose polygon vertices are samples of the curve defined by m_controlPoint. m_degree
 * is kept equal to m_numControlPoints-1 by setNumControlPoints.
 */
public class PgBezierCurve extends PgPolygon {

	// Instance Variables.
	protected 	int						m_degree;				// Polynom degree, number of control points - 1.
	protected	int						m_numControlPoints;		// Number of control points.
	protected	PdVector[]				m_controlPoint;			// Field of control points of Bezier curve.
	protected	boolean					m_bShowControlPoints;		// Flag if control points should be drawn.
	protected 	boolean					m_bShowTaggedControlPoints;// Flag if tagged control points should be drawn.
	protected	boolean					m_bShowControlPolygon;		// Flag if control polygon should be drawn.
	protected	boolean					m_bShowConvexHull;		// Flag if convex hull should be drawn.
	protected	Color					m_globalControlPointColor;		// Global Color of not tagged ControlPoints.
	protected	Color					m_globalTaggedControlPointColor;	// Global Color of tagged ControlPoints.
	protected	Color					m_globalControlPolygonColor;	// Global Color of ControlPolygon.

	/**
	 * Get the degree of this curve, which is one less than the number of control points.
	 */
	protected int getDegree() {
		return m_degree;
	}
	/**
	 * Set the maximal degree of the Bezier curve. This method allows automatic
	 * update of the number of control points, but prevents downgrading the number of
	 * control points if these are larger than the degree.
	 */
	protected void setDegree(int degree) {
		// Only ever grows the control point field. A smaller or equal degree is ignored, so
		// existing control points are not dropped here.
		if (degree > m_degree) 
			setNumControlPoints(degree + 1);
	}
	/**
	 * Add a control point to the control points. Increment the amount of control points
	 * and add the new point at the end.
	 * @param newPt the new control point.
	 */
	public void addControlPoint(PdVector newPt) {
		// increase number of control points.
		setNumControlPoints(m_numControlPoints+1);
		// Set coordinates.
		setControlPoint(m_numControlPoints-1,newPt);
	}
	/**
	 * Samples the curve at m_numVertices evenly spaced parameters, from 0 up to 1. For example, 5
	 * vertices give u = 0, 0.25, 0.5, 0.75, 1.
	 */
	public void computeVertices() {
		// Without vertices there is nothing to sample, and the step below would divide by -1.
		if (m_numVertices == 0)
			return;
		double u = 0; 
		// The step is chosen so that the last vertex lands on u=1, the end control point.
		double du = 1.0 / (m_numVertices - 1.0);
		for (int i = 0; i< m_numVertices; i++) {
			eval(m_vertex[i],u);
			u+=du;
		}
	}
	// Constructor.
	public PgBezierCurve(int dim) {
		super(dim);
		// Subclasses call init themselves, so it runs only once, after their own members exist.
		if (getClass() == PgBezierCurve.class)
			init();
	}
	public void setNumVertices(int numVertices) {
		super.setNumVertices(numVertices);
	}
	/**
	 * Update function specified by PsUpdateIf. If the event is this curve itself,
	 * the vertices are recomputed from the control points before the update is sent onwards.
	 */
	public boolean update(Object event) {
		// A null event and the curve itself are both forwarded as null. The curve only changes how
		// vertices are recomputed beforehand.
		if (event == null) {
			return super.update((Object)null);
		} else if (event == this) {
			// The curve announcing its own change means the control points may have moved, so the
			// vertices must be resampled first.
			this.computeVertices();
			return super.update((Object)null);
		} else {
			return super.update(event);
		}
	}
	/**
	 * Specify copy.
	 */
	public void copy(PsObject source) {
		super.copy(source);
		if (!(source instanceof PgBezierCurve)) {
			return;
		}
		PgBezierCurve polyg = (PgBezierCurve) source;
		// The number of control points and their coordinates are taken over here. The field is
		// resized to match the source.
		setNumControlPoints(polyg.getNumControlPoints());
		for (int i = 0; i < m_numControlPoints; i++)
			m_controlPoint[i].copy(polyg.m_controlPoint[i]);
	}

	// ************************************************************************
	// G E T T E R - S E T T E R
	// ************************************************************************

	/**
	 * Get number of control points of the Bezier curve.
	 */
	public int getNumControlPoints() {
		return m_numControlPoints;
	}
	/**
	 * Set number of control points for the Bezier curve. 
	 * This method allows up and downgrading the number of control points.
	 */
	public void setNumControlPoints(int numControlPoints) {
		// Returning early for an unchanged count keeps the existing field and degree untouched.
		if (m_numControlPoints == numControlPoints) {
			return;
		}
		// Degree and field size are set together so that eval can index up to m_degree.
		m_numControlPoints = numControlPoints;

		// Adjust degree of Bezier curve.
		m_degree = m_numControlPoints - 1;

		// Adjust field of control points.
		m_controlPoint = PdVector.realloc(m_controlPoint, m_numControlPoints, m_dim);
	}
	// ************************************************************************
	// I N I T
	// ************************************************************************

	/**
 	 * Initializations for Bezier curves
 	 */
	public void init() {
		// Initialise inherited stuff
		super.init();

		// Initialise member variables
		setNumControlPoints(0);
		// Default display: control points and polygon are shown, the convex hull is hidden.
		m_bShowControlPoints					= true;
		m_bShowTaggedControlPoints				= true;
		m_bShowControlPolygon					= true;
		m_bShowConvexHull						= false;
		m_globalControlPointColor				= Color.blue;
		m_globalTaggedControlPointColor			= Color.magenta;
		m_globalControlPolygonColor				= Color.blue;
	}
	/**
	 * Get field of control points of Bezier curve. If none exist the field is empty.
	 */
	public PdVector[] getControlPoint() {
		return m_controlPoint;
	}
	public void setControlPoint(int index, PdVector newPt) {
		// A negative index or a null point is rejected with a warning, and nothing changes.
		if ((index < 0) || (newPt == null)) {
			PsDebug.warning("index out of range, corrupt argument");
			return;
		}
		// Check given index.
		if (index > m_numControlPoints-1) {
			PsDebug.warning("index="+index+" > "+(m_numControlPoints-1)+"="+"m_numControlPoints-1"
			+", bad programming style");
			// An index past the end grows the field to index+1 instead of failing. Points in
			// between keep the contents realloc gives them.
			setNumControlPoints(index+1);
		}
		// Set coordinates of control point.
	    m_controlPoint[index].copy(newPt);
	}
	/**
	 * Evaluate Bezier curve at parameter t and write result into given vertex.
	 */
	public void eval(PdVector vertex, double t) {
		// Evaluates the Bernstein sum of C(n,i)*t^i*(1-t)^(n-i)*P_i by nested multiplication with
		// u=1-t. For n=2 this is ((P0*u + 2*P1*t)*u) + P2*t^2.
		PdVector[] controlPoint = m_controlPoint;
		if (controlPoint == null) {
			return;
		}
		double u = 1. - t;
		double bc = 1.;
		double tn = t;
		for (int j = 0; j< m_dim; j++) {
			vertex.m_data[j] = controlPoint[0].m_data[j] * u;
		}
		int n = m_degree;
		for (int i = 1; i< n; i++) {
			// Running binomial coefficient C(n,i), updated from C(n,i-1). For n=3 it gives 3, then
			// 3.
			bc = bc*(n-i+1)/i;
			for (int j = 0; j< m_dim; j++) {
				// Each pass multiplies all earlier terms by one more factor of u. Factors of t
				// come from tn.
				vertex.m_data[j] = (vertex.m_data[j] + controlPoint[i].m_data[j]*bc*tn)*u;
			}

			tn*=t;
		}
		for (int j = 0; j< m_dim; j++) {
			// The last control point gets weight t^n with no u factor. After the loop, tn holds
			// t^n.
			vertex.m_data[j] +=controlPoint[n].m_data[j]*tn;
		}
	}
}
