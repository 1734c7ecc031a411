package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Surface given as a map from a 2-dim parameter domain into dim-space, sampled on the domain's
 * grid and stored as quad elements. By default it is the graph of sin(u)*cos(v) over [-5,5]x[-5,5]
 * with 20x20 lines.
 */
public class PgParmSurface extends PgElementSet {

	/**
	 * Domain describing object.
	 */
	protected PgDomainDescr m_domainDescr;

	/**
	 * Function object.
	 */
	protected PuFunction m_function;
	
	/**
	 * Optional internal surface.
	 */
	protected PgElementSet m_surface;
	
	/**
	 * Flag to mark sending updates.
	 */
	protected boolean m_bIsUpdateSender = false;	
	
	/**
	 * Assign a surface to the object.
	 */
	public boolean setSurface(PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface");
			return false;
		}
		m_surface = surface;
		return true;
	}

	/**
	 * Get domain.
	 */
	public PgDomainDescr getDomain() {
		return m_domainDescr;
	}

	/**
	 * Set domain.
	 */
	public boolean setDomain(PgDomainDescr domainDescr) {
		if (domainDescr == null) {
			if (m_domainDescr != null) {
				m_domainDescr.removeUpdateListener(this);
				m_domainDescr = null;
			}
			return false;
		}
		m_domainDescr = domainDescr;
		m_domainDescr.addUpdateListener(this);
		return true;
	}

	/**
	 * Extensive toString() method
	 */
	public String toString() {
		StringBuffer str = new StringBuffer("");
		str.append(super.toString());
		str.append("\t ******* PgParmSurface *********\n");
		str.append(m_domainDescr.toString());
		str.append(m_function.toString());
		return str.toString();
	}

	/**
	 * Construct an empty surface in 3-dim space.
	 */
	public PgParmSurface() {
		this(3);
	}

	/**
	 * Construct an empty surface in dim space.
	 */
	public PgParmSurface(int dim) {
		super(dim);
		// The class-equality guard below defers init() to the most derived constructor, so
		// subclass fields exist before init() touches them.
		setTag(10);

		m_domainDescr = new PgDomainDescr(2);
		m_domainDescr.setParent(this);
		m_domainDescr.setName(PsConfig.getMessage(15030));
		m_domainDescr.setMaxSize(-10.,-10.,10.,10.);
		m_domainDescr.setSize(-5., -5., 5., 5.);
		m_domainDescr.setDiscr(20, 20);

		// One expression per vertex component, so the function count matches dim. The default sets
		// expressions 0..2, which needs dim of at least 3.
		m_function = new PuFunction(2, dim);
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(15044));
		m_function.setExpression(0, "u");
		m_function.setExpression(1, "v");
		m_function.setExpression(2, "sin(u)*cos(v)");
		// Subclasses must call init() themselves; it runs here only for this exact class.
		if (getClass() == PgParmSurface.class) {
			init();
		}
	}
	/**
	 * Consume update events.
	 */
	public boolean update(Object event) {
		// Set while this object pushes changes to its own domain and function panels, so the
		// echoed events are swallowed instead of recomputing again.
		if (m_bIsUpdateSender) {
			return true;
		}
		if (event == null) {
			// Update all module instances
			return super.update(null);
		}
		if (event == this 
			|| event == getInfoPanel()) {
			// Update this object.				
			compute();
	
			// Update panels of domain desrcibing objects, etc.
			m_bIsUpdateSender = true;
			// The flag must be raised before these calls and lowered after, or the panel updates
			// would re-enter update(this) and loop.
			m_domainDescr.updatePanels(m_domainDescr);
			m_function.updatePanels(m_function);
			m_bIsUpdateSender = false;
			return super.update(event);
		} else if (event == m_domainDescr) {
			// update the discretization also
			return update(this);				
		} else if (event == m_function) {
			// Discretization of functions has changed.
			// Update the discretization also
			return update(this);				
		} else {
			// Update all module instances
			return super.update(event);
		}
	}
	/**
	 * Get the Domain describing object
	 */
	public PgDomainDescr getDomainDescr() {
		return m_domainDescr;
	}
	/**
	 * Set the domain describing object.
	 */
	public boolean setDomainDescr(PgDomainDescr domainDescr) {
		if (domainDescr == null) {
			PsDebug.warning("missing domainDescr.");
			return false;
		}
		// Copies into the owned descriptor rather than replacing it, so the parent link and
		// listener set up in the constructor stay valid.
		m_domainDescr.copy(domainDescr);
		return true;
	}
	/**
	 * Copy method.
	 */
	public void copy(PsObject source) {
		super.copy(source);
		if (!(source instanceof PgParmSurface)) return;

		PgParmSurface pSurf = (PgParmSurface)source;
		m_domainDescr.copy(pSurf.m_domainDescr);
		m_function.copy(pSurf.m_function);
	}

	/**
	 * Return the function object of the parametric surface. 
	 */
	public PuFunction getFunction() {
		return m_function;
	}
	/**
	 * Set the function object of the parmetirc surface.
	 */
	public boolean setFunction(PuFunction function) {
		if (function == null) {
			if (m_function != null) {
				m_function.removeUpdateListener(this);
				m_function = null;
			}
			return false;
		}
		// Check whether number of functions corresponds to the vertices.
		if (function.getNumFunctions() != getDimOfVertices()) {
			PsDebug.warning("number of functions different than dimension of vertices.");
			return false;
		}
		
		m_function = function;
		m_function.addUpdateListener(this);
		return true;
	}

	/**
	 * Create texture coordinates from u,v components of parametric
	 * location of vertex.
	 */
	public boolean makeVertexTextureFromUV() {
		// Nothing to texture on an empty surface; this counts as success.
		if (m_numVertices == 0) return true;
		if (m_domainDescr == null) return true;
		return makeVertexTextureFromUV(m_domainDescr.getNumULines(), 
									m_domainDescr.getNumVLines(), 
									0);
	}

	/**
	 * Initialize the object.
	 */
	public void init() {
		super.init();
		m_domainDescr.init();
		m_function.init();
	}

	/**
	 * Clone method.
	 */
	public Object clone() {
		PgParmSurface surface = (PgParmSurface) super.clone();
		if (surface == null) return null;

		// Clones are detached copies; the new domain must report to the clone, not to this object.
		surface.m_domainDescr = (PgDomainDescr) m_domainDescr.clone();
		surface.m_domainDescr.addUpdateListener(surface);
		surface.m_function = (PuFunction) m_function.clone();
		surface.m_function.setParent(surface);
		return surface;
	}

	/**
	 * Compute the surface according to the domain discretization
	 * and function expression. 
	 */
	public void compute() {
		int n0 = m_domainDescr.getNumULines();
		int n1 = m_domainDescr.getNumVLines();
		// Vertices are stored row by row over u. For example, 20x20 lines give 400 vertices, and
		// grid point (i0,i1) is at index i0*n1+i1.
		setNumVertices(n0 * n1);
		
		// Allocate space for vertex.
		double[] arg = new double[2];
		// One scratch vector is reused for every grid point; setVertex stores the values at the
		// counter index before the next evaluation overwrites them.
		PdVector vertex = new PdVector(m_dim);
		int counter = 0;
		for (int i0 = 0; i0 < n0; i0++) {
			for (int i1 = 0; i1 < n1; i1++) {
				// Get domain point for corresponding grid position.
				m_domainDescr.eval(arg, i0, i1);

				// Evaluate function at domain point.
				m_function.eval(vertex.m_data, arg);

				// Assign this vertex to its place.
				setVertex(counter, vertex);
				counter++;
			}
		}
		// Create quadrilateral connectivity.
		setDimOfElements(4);
		// Connectivity depends only on n0,n1 and must match the vertex ordering above. Normals
		// come after the connectivity because they are derived from it.
		makeQuadrConn(n0, n1);
		makeQuadrBnd(n0, n1);
		makeElementNormals();
		makeVertexNormals();

		// Create texture coordinates if any available.
		if (hasVertexTextures()) {
			makeVertexTextureFromUV();
		}
		// Update the optional internal surface.
		if (m_surface != null) {
			// The internal surface is overwritten with the full result on every compute.
			m_surface.copy(this);
		}
	}
	/**
	 * Return the function object containing the function expressions.
	 */
	public PuFunction getFunctionExpr() {
		return m_function;
	}
	
	/**
	 * Assign function expression.
	 */
	public boolean setFunctionExpr(PuFunction function) {
		if (function == null) {
			PsDebug.warning("missing function.");
			return false;
		}
		// Check number of functions.
		if (function.getNumFunctions() != getDimOfVertices()) {
			PsDebug.warning("number of functions differs from dimension of vertices.");
			return false;
		}
		// Copied into the owned function so its parent and listeners are kept; the dimension check
		// above prevents a count mismatch.
		m_function.copy(function);
		return true;
	}

	/**
	 * Compute the surface, same as compute().
	 */
	public boolean computeSurface() {
		compute();
		return true;
	}

}
