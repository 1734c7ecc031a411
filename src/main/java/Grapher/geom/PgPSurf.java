package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsUpdateIf;

/**
 * Implementation of a parametric surface class to be used within
 * the jv applet library, handling parametric two dimensional expressions.
 *
 */
public class		PgPSurf extends PgElementSet {
	/**
	 * Parametric expression manager for surfaces.
	 */
	protected	PuFunction		m_func2;

	/**
	 * Domain manager for PgPSurf.
	 */
	protected	PuDomain			m_domain;

	/**
	 * Additional parameter manager.
	 */
	protected	PuParams		m_params;

	/**
	 * Indicates if there is a vector field attached.
	 */
	protected	boolean			m_bHasVf = false;

	/**
	 * Variable holds the state of the do animation flag.
	 */
	protected	boolean				m_doanim = false;

	/**
	 * Reference to PjViewer project.
	 */
	protected	PjViewer		m_PjViewer;

	/**
	 * Constructs a cone shaped parametric surface with given name.
	 */
	public			PgPSurf(String Pname) {
		this(Pname, PgPSurf.TYPE_CONE);
	}

	static Class classPgPSurf;

	/**
	 * Constructs a parametric surface with given name and surface type.
	 */
	public			PgPSurf(String Pname, int type) {
		// Builds a 3-dimensional element set. Init runs only for an exact PgPSurf, and the class
		// lookup is cached.
		super(3); // 3 dimensional
		if (getClass() == (classPgPSurf!=null ? classPgPSurf : (classPgPSurf=classForName("Grapher.geom.PgPSurf")))) init(Pname, type);
	}

	/**
	 * Initializes a cone shaped surface with given name.
	 */
	public void 	init(String Pname) {
		init(Pname, PgPSurf.TYPE_CONE);
	}

	/**
	 * Initializes the surface with given name and type: sets up the coordinate
	 * expressions, additional parameters, the parameter domain and display options.
	 */
	public void 	init(String Pname, int type) {
		super.init();
		setName(Pname);

		m_func2 = new PuFunction(2,3);		// cartesian function coordinates
		m_func2.setName("Functions");

		// default variable names, may be reset by setVariables
		m_func2.setVariables(new String[] {"u", "v"});
		m_func2.setExpressionNames(new String[] {"x", "y", "z"});
		m_func2.addParameter("time", 1.0);
		m_func2.setParent(this);


		// additional parameters
		m_params = new PuParams();
		m_params.init(3);
		// The extra parameters are registered before the surface type sets expressions, so names
		// such as a, b and c in the plane formulas resolve.
		m_params.registerWith(m_func2);		// register with problem expression

		m_params.setParent(this);

		// define domain of vertex/edge generation
		m_domain = new PuDomain();
		m_domain.setVars(new String[] {"u", "v"});
		m_domain.setAllowSlices(true);
		// Must come before m_domain.init because it sets the default ranges and discretization
		// that init takes up.
		setSurfType(type);			// set middle default surf props before init
		m_domain.init();
		m_domain.setParent(this);

		assureElementColors();
		showElementColors(true);
		showVertices(false);
	}

	/**
	 * Order matters: scale treats every type up to TYPE_CYLINDER alike, by comparing with <=.
	 */
	static public final int	TYPE_PLANE = 0;
	static public final int	TYPE_CONE = 1;
	static public final int	TYPE_SINGLE_CONE = 2;
	static public final int	TYPE_CYLINDER = 3;
	static public final int	TYPE_SPHERE = 4;
	private	int				m_type;
	/**
	 * Creates surface of specified type.
	 */
	public void setSurfType(int type) {
		m_type = type;	// record current type for use by scale
		switch (type) {
			// finite plane - 'a' is the angle of plane to xy plane,
			// (b,c) is vector from origin of xy plane to point on surface
			case PgPSurf.TYPE_PLANE:
				m_func2.setExpressions(new String[] {"u", "v*cos(a)+c", "v*sin(a)+b"});
				m_domain.setDefVals(new double[] {-20, 20,-20, 20});
				// A flat plane needs only 2x2 vertices, that is one quad.
				m_domain.setDefDiscr(new int[] {2,2});	// plane is flat
				break;

			case PgPSurf.TYPE_CYLINDER:
				m_func2.setExpressions(new String[] {"10*cos(v)", "10*sin(v)", "u"});
				m_domain.setDefVals(new double[] {-10, 10,0,  2*Math.PI});
				break;

			case PgPSurf.TYPE_SPHERE:
				m_func2.setExpressions(new String[] {
					"10*cos(v)*sin(u)",
					"10*sin(v)*sin(u)",
					"10*cos(u)"});
				m_domain.setDefVals(new double[] {0, Math.PI, 0,  2*Math.PI});
				break;

			case PgPSurf.TYPE_CONE:
			case PgPSurf.TYPE_SINGLE_CONE:
			default:
				m_func2.setExpressions(new String[] {"u*cos(v)", "u*sin(v)", "u"});
				// A double cone runs u over -10..10, through the apex. A single cone starts u at
				// 0, so only one nappe is drawn.
				m_domain.setDefVals(new double[] {(type == PgPSurf.TYPE_SINGLE_CONE ? 0 : -10), 10,0,  2*Math.PI});
				break;
		}
	}

	/**
	 * Scales the range of the first domain variable by the given factor
	 * for plane, cone and cylinder types, then recomputes the surface.
	 */
	public void scale(double s) {
		// Plane, cone, single cone and cylinder stretch the u range. A sphere keeps its range, so
		// only a recompute is done.
		if (m_type <= PgPSurf.TYPE_CYLINDER) {
				m_domain.setMin(0, m_domain.getMin(0) * s);	// set min scaled by domain
				m_domain.setMax(0, m_domain.getMax(0) * s);

		} else if (m_type == PgPSurf.TYPE_SPHERE) {
		}
		computeSurf();
		update(this);
	}

	/**
	 * Set named parameter to value
	 */
	public void setParameter(String p, double d) {
		m_func2.setParameter(p, d);
	}

	/**
	 * Get named parameter value
	 */
	public double getParameter(String p) {
		PuDouble parm = m_func2.getParameter(p);
		if (parm != null)
			return parm.getValue();
		// NaN marks an unknown parameter name.
		return Double.NaN;
	}

	/**
	 * Return domain manager
	 * @return parametric domain manager
	 */
	public PuDomain getDomain() {return m_domain;}

	/**
	 * Main method: update geometry of current surface.
	 */
	synchronized public void computeSurf() {
		double u,umax,umin,v,vmin;
		double deltaU, deltaV;		// increment of parameter values
		int     i,j,ulines,vlines,numVertices;

		umin = m_domain.getMin(0);
		vmin = m_domain.getMin(1);
		u = umin;
		v = vmin;

		if (m_PjViewer != null) m_func2.setParameter("time", m_PjViewer.getTime());	// animate

		// compute domain
		if (m_domain.isSliced(0)) {
			// A sliced direction always uses exactly 2 lines, 0.1 apart, starting at the minimum,
			// which makes a thin strip.
			ulines = 2;
			deltaU = 0.1;
		} else {
			ulines = m_domain.getDiscr(0);		// number of elements along each direction
			umax = m_domain.getMax(0);
			deltaU = (umax-umin) / (ulines-1.0);
		}
		if (m_domain.isSliced(1)) {
			vlines = 2;
			deltaV = 0.1;
		} else {
			vlines   = m_domain.getDiscr(1);
			// umax is reused here to hold the maximum of v. Example: v over 0..2π with 20 lines
			// gives a step of 2π/19.
			umax = m_domain.getMax(1);
			deltaV = (umax-vmin) / (vlines-1.0);
		}

		// vertices
		numVertices = ulines*vlines;
		// A 1x1 grid cannot form a quad. The old geometry is left as it is.
		if (numVertices == 1) return;	// no vertices defined yet
		setNumVertices(numVertices);

		// iterate through control sites
		int ind = 0;
		for (i = 0; i < ulines; i++) {
		  for (j = 0; j < vlines; j++, ind++) {

				double[] inp = {u, v};

				// calculate vertex
				// compute coordinate from parameter
				double x = m_func2.eval(0,inp);
				double y = m_func2.eval(1,inp);
				double z = m_func2.eval(2,inp);

				// setup vertices
				setVertex(ind, x, y, z);
				v += deltaV;
		  }
		  v = vmin;
		  u += deltaU;
		}
		// makeQuadrConn relies on the vertex order of the loops above: v varies fastest within
		// each u line.
		makeQuadrConn(ulines,vlines);
		makeElementNormals();
		makeVertexNormals();

		// Color mode 0 colors elements from XYZ and mode 1 from z hue. Any other value leaves the
		// colors as they are.
		int colorby = m_domain.getColorBy();
		if (colorby == 0)
			makeElementColorsFromXYZ();
		else if (colorby == 1)
			makeElementColorsFromZHue();
	}

	/**
	 * Set expressions and update geom. This method assumes that the number of expressions
	 * has been set to 3 for the 3 coordinate expressions.
	 */
	public void setExpressions(String[] expr) {
		m_func2.setExpressions(expr);
	}

	/**
	 * Set the variable names for X's
	 */
	public void setVariables(String[] var) {
		if (var == null) return;
		// Missing names are filled with placeholders, so the function and the domain always get
		// exactly two variables. Names beyond two are dropped.
		String[] dvar = {"unused1","unused2"};
		for (int i=0; i< 2 && i < var.length; i++) {
			dvar[i] = var[i];
		}
		m_func2.setNumVariables(2);
		m_func2.setVariables(dvar);
		m_domain.setVars(dvar);

	}

	/**
	 * Set the parameter list, replacing any existing parameters
	 */
	public void setParameters(String[] params) {
		if (params != null) {
		m_params.init(params.length,params);
		m_params.registerWith(m_func2);
		}
	}


	/**
	 * Does nothing.
	 */
	public void start() {}

	/**
	 * Assign parent for this component.
	 */
	public void		setParent (PsUpdateIf parent) {
		m_PjViewer = (PjViewer)parent;
		computeSurf();
	}

	/**
	 * Update method. Distributes display update events to proper sub-update
	 * routines.
	 * @param <CODE>Object</CODE> event to process
	 */
	public boolean	update(Object event) {
		// check for resional events
		if (event == this) {	// recompute surface
			if (m_doanim) computeSurf();
			super.update(this);	// tell all listeners that I've changed
			return true;

		} else if (event == m_domain) {
			computeSurf();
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
			computeSurf();
			return super.update(this);

		} else {
			// Unlike PgPCurve, unrelated events are absorbed here and not passed to super.
			return true;
		}
	}
	static Class classForName(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
		}
	}
}
