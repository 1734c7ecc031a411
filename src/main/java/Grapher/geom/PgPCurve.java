package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PdColor;
import jv.object.PsUpdateIf;

/**
 * Implementation of a ParametricCurve class to be used within
 * the jv applet library.
 *
 */
public class		PgPCurve extends PgPolygon {
	/**
	 * Parametric expression manager for vector function.
	 */
	protected	PuFunction		m_func2;

	/**
	 * Domain manager for PgPCurve.
	 */
	protected	PuDomain			m_domain;

	/**
	 * Indicates if there is a vector field attached.
	 */
	protected	boolean				m_bHasVf = false;

	/**
	 * Reference to PjViewer project.
	 */
	protected	PjViewer		m_PjViewer;

	/**
	 * Variable holds the state of the do animation flag.
	 */
	protected	boolean				m_doanim = false;

	/**
	 * Additional parameter manager.
	 */
	protected	PuParams		m_params;

	static Class classPgPCurve;

	/**
	 * Constructs a parametric curve with given name.
	 */
	public			PgPCurve(String PName) {
		// Runs init only for an exact PgPCurve, so a subclass can do its own initialization. The
		// class is looked up once and cached.
		if (getClass() == (classPgPCurve!=null ? PgPCurve.classPgPCurve : (PgPCurve.classPgPCurve=PgPCurve.classForName("Grapher.geom.PgPCurve")))) init(PName);
	}

	/**
	 * Initializes the curve with given name: sets up the coordinate expressions,
	 * the parameter domain, additional parameters and display options.
	 */
	public void		init(String PName) {
		super.init();
		setName(PName);

		// ParametricCurve vertex/edges geometry from parametric expressions
		m_func2 = new PuFunction(1,3);
		m_func2.setName("Functions");

		m_func2.setVariables(new String[] {"t"});
		m_func2.setExpressionNames(new String[] {"x", "y", "z"});

		m_func2.setExpressions(new String[] {"cos(t)","sin(t)","t"});
		// The "time" parameter is what computeCurve feeds the viewer time into. An expression that
		// mentions it makes update turn animation on.
		m_func2.addParameter("time", 1.0);
		m_func2.setParent(this);

		// define domain of vertex/edge generation
		m_domain = new PuDomain();
		m_domain.setVars(new String[] {"t"});
		m_domain.setDefVals(new double[] {-10,10});
		m_domain.setDefDiscr(new int[] {100});
		// The defaults have to be set before init: t runs from -10 to 10 over 100 vertices.
		m_domain.init();
		m_domain.setParent(this);

		// additional parameters
		m_params = new PuParams();
		m_params.init(3);
		// Registers the extra parameters with m_func2 so the coordinate expressions can refer to
		// them.
		m_params.registerWith(m_func2);		// register with problem expression

		m_params.setParent(this);

		assureVertexColors();
		showVertexColors(true);
		showVertices(false);
		showEdgeColors(true);
		setGlobalEdgeSize(4);
	}

	/**
	 * Does nothing.
	 */
	public void start() {}

	/**
	 * Assign parent for this component.
	 */
	public void		setParent (PsUpdateIf parent) {
		// Unlike the panel, this does not call super.setParent. The parent must be a PjViewer or
		// the cast throws. The curve is computed as soon as it is attached.
		m_PjViewer = (PjViewer)parent;
		computeCurve();
	}

	/**
	 * set named parameter to value
	 */
	public void setParameter(String p, double d) {
		m_func2.setParameter(p, d);
	}

	/**
	 * Set expressions and update geom. This method assumes that the number of expressions
	 * has been set to 3 for the 3 coordinate expressions.
	 */
	public void	setExpressions(String[] exp) {m_func2.setExpressions(exp);}

	/**
	 * Update method. Distributes display update events to proper sub-update
	 * routines.
	 * @param <CODE>Object</CODE> event to process
	 */
	public boolean	update(Object event) {
		// check for resional events
		if (event == this) {	// recompute surface
			// On a self update the curve is recomputed only while animating. Otherwise listeners
			// are just notified.
			if (m_doanim) computeCurve();
			super.update(this);	// tell all listeners that I've changed
			return true;

		} else if (event == m_domain) {
			computeCurve();
			return super.update(this);

		} else if (event == m_func2) {	// param expression changed
			// check if parameter expression present, else turn animation off
			if ((m_func2.getExpression(0).indexOf("time") <= -1) && // no target expression with 'time' parameter
				(m_func2.getExpression(1).indexOf("time") <= -1) &&
				(m_func2.getExpression(2).indexOf("time") <= -1)) {

				m_doanim = false;
			} else {
				m_doanim = true;
			}
			computeCurve();
			return super.update(this);
		} else {
			return super.update(this);
		}
	}

	/**
	 * Main method: update geometry of current curve.
	 */
	synchronized public void computeCurve() {
		double u,umax,umin;
		int	ulines;
		double deltaU;		// increment of parameter values
		int		  j;

		if (m_PjViewer != null) m_func2.setParameter("time", m_PjViewer.getTime());	// animate

		// compute domain
		// vertices
		ulines = m_domain.getDiscr(0);		// number of vertices along each direction
		setNumVertices(ulines);
		umin = m_domain.getMin(0);
		umax = m_domain.getMax(0);
		// Needs at least 2 vertices. With ulines=1 this divides by zero. Example: -10..10 with 100
		// vertices gives a step of 20/99.
		deltaU = (umax-umin) / (ulines-1.0);
		u = umin;

		double loc[] = new double[3];

		// iterate through the parameter sites
		for (j = 0; j < ulines; j++) {
			loc[0] = m_func2.eval(0,u);	// compute coordinate from parameter
			loc[1] = m_func2.eval(1,u);
			loc[2] = m_func2.eval(2,u);

			// store new vertex
			setVertex(j,loc[0],loc[1],loc[2]);

			// hue successively along the curve
			int dist = 255*j/(ulines-1);
			setVertexColor(j, PdColor.hsv2rgb(dist,255,255));

			u += deltaU;	// next parameter site
		}
		// Edge colors come from the vertex colors just set, so this must run after the loop.
		makeEdgeFromVertexColors();	// make edge
	}
	static Class classForName(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
		}
	}
}
