package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Graph over a domain: each vertex is a domain point (first m_dimOfDomain coordinates) followed by
 * the scaled and offset surface value (remaining m_dimOfSurface coordinates). For example, with a
 * 2-dim domain, 1-dim surface and m_dim 3, vertex i is (x, y, scale*f+offset).
 */
public class PgSurfaceGraph extends PgElementSet {

	/**
	 * Dimension of domain.
	 */
	protected int m_dimOfDomain;
	/**
	 * Dimension of surface.
	 */
	protected int m_dimOfSurface;
	/**
	 * Domain describing object.
	 */
	protected PgElementSet m_domain;
	/**
	 * Surface describing object;
	 */
	protected PgElementSet m_surface;

	/**
	 * Synchronize domain and surface.
	 */
	protected boolean m_bSynchronize = false;
	/**
	 * Showing the surface as variation of the normal of the domain.
	 * That means display the graph surface as
	 *  v' =  v + v_normal * ( scale * surface + offset) .
	 */
	protected boolean m_bShowAsNormalVariation = false;
	/**
	 * Scaling factor for surface.
	 */
	protected PuDouble m_scalingFactor;
	/**
	 * Offset for surface.
	 */
	protected PuDouble m_offset;
	/**
	 * Flag to mark sending updates.
	 */
	protected boolean m_bIsUpdateSender = false;


	/**
	 * Set the domain describing elemt set and the representing surface.
	 */
	public void setSurfaces(PgElementSet domain, PgElementSet surface) {
		// Only both-null clears; if exactly one argument is null, the dereference below throws.
		if (domain == null && surface == null) {
			if (m_domain != null) {
				m_domain.removeUpdateListener(this);
				m_domain = null;
			}
			if (m_surface != null) { 
				m_surface.removeUpdateListener(this);
				m_surface = null;
			}
			return;
		} else {
			// The domain and surface coordinates are concatenated into this object's vertices, so
			// their dimensions must sum to m_dim. For example, 2+1 for 3-space.
			if (domain.getDimOfVertices() +surface.getDimOfVertices() != m_dim) {
				PsDebug.warning("Sum of vertex dimension of domain and surface unequal to m_dim");
				return;
			}
			if (domain.getNumVertices() != surface.getNumVertices()) {
				PsDebug.warning("new domain and surface differ in number of vertices." +
					"\n\tdomain  = " + domain.getName() + " numVertices = " + domain.getNumVertices() +
					"\n\tsurface = " + surface.getName() + " numVertices = " + surface.getNumVertices());
				return;
			}
			m_domain = domain;
			// The listener is added only if absent, so repeated calls never register twice.
			if (!m_domain.hasUpdateListener(this)) {
				m_domain.addUpdateListener(this);
			}
			m_dimOfDomain = m_domain.getDimOfVertices();

			m_surface = surface;
			if (!m_surface.hasUpdateListener(this)) {
				m_surface.addUpdateListener(this);
			}
			m_dimOfSurface = m_surface.getDimOfVertices();
			
			setNumVertices(m_domain.getNumVertices());
			// The graph shares the domain's mesh topology; only the vertex coordinates differ.
			copyConnectivity(m_domain);
			// Check wheter the domain has vertex normals,
			// else set flag to false.
			if (m_dimOfDomain != 3 || m_dimOfSurface != 1 || !m_domain.hasVertexNormals()) {
				m_bShowAsNormalVariation = false;
			}
		}
	}
	/**
	 * Get the surface (represents with respect to the domain).
	 */
	public PgElementSet getSurface() {
		// pick up current vertex data.
		PdVector[] vSurface = m_surface.getVertices();
		for (int i=0; i<m_numVertices; i++) {
			for (int j=0; j<m_dimOfSurface; j++) {
				// Writes the graph's current coordinates back into the surface, so edits made on
				// the graph vertices persist. This assumes the surface still has m_numVertices
				// vertices.
				vSurface[i].m_data[j] = m_vertex[i].m_data[m_dimOfDomain+j];
			}
		}
		return m_surface;
	}
	/**
	 * Checks for enabled synchronization between domain and surface.
	 */
	public boolean isEnabledSynchronization() {
		return m_bSynchronize;
	}
	/**
	 * Get the domain.
	 */
	public PgElementSet getDomain() {
		// pick up current vertex data.
		PdVector[] vDomain = m_domain.getVertices();
		for (int i=0; i<m_numVertices; i++) {
			for (int j=0; j<m_dimOfDomain; j++) {
				vDomain[i].m_data[j] = m_vertex[i].m_data[j];
			}
		}
		return m_domain;
	}
	/**
	 * Extensive toString method
	 */
	public String toString() {
		StringBuffer str = new StringBuffer("");
		str.append(super.toString());
		str.append("\t ******* PgGraph *********\n");
		if (m_domain == null) {
			str.append("\t m_domain    = null\n");
		} else {
			str.append(m_domain.toString());
		}
		if (m_surface == null) {
			str.append("\t m_surface    = null\n");
		} else {
			str.append(m_surface.toString());
		}
		return str.toString();
	}
	/**
	 * Construct an empty surface graph in 3-dim space.
	 */
	public PgSurfaceGraph() {
		this(3);
	}
	/**
	 * Construct a surface graph in dim ambiant space.
	 * The Domain describing objects are initially empty.
	 */
	public PgSurfaceGraph(int dim) {
		super(dim);
		m_bSynchronize = false;
		m_bShowAsNormalVariation = false;
		m_domain	= null;
		m_surface	= null;
		m_dimOfDomain  = 0;
		m_dimOfSurface  = 0;

		// These sliders report to this object, so moving them triggers update and a recompute.
		setTag(10);
		m_scalingFactor = new PuDouble(PsConfig.getMessage(54225), this);
		m_offset = new PuDouble(PsConfig.getMessage(54009), this);
		if (getClass() == PgSurfaceGraph.class) {
			init();
		}
	}
	/**
	 * Checks if the surface graph is represented as variation of
	 * the domain points in the normal direction.
	 */
	public boolean isShowingAsNormalVariation() {
		return m_bShowAsNormalVariation;
	}
	/**
	 * Switches on and off the display of the graph surface as a variation
	 * of the domian points in the normal direction.
	 */
	public void showAsNormalVariation (boolean showVariation) {
		m_bShowAsNormalVariation = showVariation;
		// Check wheter the domain has vertex normals,
		// else set flag to false.
		if (m_dimOfDomain != 3 || m_dimOfSurface != 1 || !m_domain.hasVertexNormals()) {
			m_bShowAsNormalVariation = false;
		}
	}
	/**
	 * Consume update events.
	 */
	public boolean update(Object event) {
		// Suppresses the echo from m_domain.update below, which would otherwise call back into
		// this method.
		if (m_bIsUpdateSender) {
			return true;
		}
		if (event == null) {
			// Update all module instances
			return super.update(null);
		}

		// Colors are pushed to the domain before compute(), which only rewrites coordinates and
		// normals.
		if (event == this) {
			boolean bUpdatePanel = false;
			if (m_bSynchronize) {
				// Copy vertex and element colors of the graph to the domain.
				if (hasVertexColors()) {
					m_domain.setVertexColors(getVertexColors());
					m_domain.showVertexColors(isShowingVertexColors());
					bUpdatePanel = true;
				}
				if (hasElementColors()) {
					m_domain.setElementColors(getElementColors());
					m_domain.showElementColors(isShowingElementColors());
					bUpdatePanel = true;
				}
			}
			if (bUpdatePanel) {
				// Update panel with copied domain changes.
				m_bIsUpdateSender = true;
				m_domain.update(m_domain);
				m_bIsUpdateSender = false;
			}			
			// Update surface.
			compute();
			return super.update(event);
		} else {
			if (event == m_domain) {
				// Update surface if present.
				if (m_surface != null) {
					// Check for equal number of vertices first.
					if (m_surface.getNumVertices() != m_domain.getNumVertices()) {
						// The surface is resized to the domain before copying, so the per-vertex
						// arrays line up in compute().
						m_surface.setNumVertices(m_domain.getNumVertices());
					}
					// Copy all vertices to surface.
					m_surface.copyElementSet(m_domain);
				}
				if (getNumVertices() != m_domain.getNumVertices()) {
					setNumVertices(m_domain.getNumVertices());
				}
				// copy connectivity!
				copyConnectivity(m_domain);
				// Check wheter the domain has vertex normals,
				// else set flag to false.
				if (m_dimOfDomain != 3 || m_dimOfSurface != 1 || !m_domain.hasVertexNormals()) {
					m_bShowAsNormalVariation = false;
				}
				// After the topology resync, the domain event is handled as a self update to
				// recompute coordinates.
				return update(this);
			} else if (event == m_surface) {
				return update(this);
			} else if (event == m_scalingFactor) {
				return update(this);
			} else if (event == m_offset) {
				return update(this);
			} else {
				// Update all module instances
				return super.update(event);
			}
		}
	}
	/**
	 * Copy method.
	 */
	public void copy(PsObject source) {
		super.copy(source);
		if (!(source instanceof PgSurfaceGraph)) return;

		PgSurfaceGraph graph = (PgSurfaceGraph)source;
		// No instances are created by this copy as long as
		// the domain or surface object exists.
		if (m_domain != null && graph.m_domain != null) {
			m_domain.copy(graph.m_domain);
		}
		if (m_surface != null && graph.m_surface != null) {
			m_surface.copy(graph.m_surface);
		}
		m_dimOfDomain  = graph.m_dimOfDomain;
		m_dimOfSurface  = graph.m_dimOfSurface;
		m_bSynchronize = graph.m_bSynchronize;
		m_bShowAsNormalVariation = graph.m_bShowAsNormalVariation;
		m_offset.copy(graph.m_offset);
		m_scalingFactor.copy(graph.m_scalingFactor);
	}

	/**
	 * Returns the scaling factor of the graph.
	 */
	public double getScalingFactor() {
		return m_scalingFactor.getValue();
	}
	/**
	 * Sets the scaling factor for surface graphs. 
	 */
	public void setScalingFactor(double scaling) {
		m_scalingFactor.setValue(scaling);
	}
	/**
	 * Returns object to handle the offset of the graph.
	 */
	public PuDouble getOffsetSlider() {
		return m_offset;
	}
	/**
	 * Initialize object.
	 */
	public void init() {
		super.init();
		// Scale defaults to 1 within [0,5] and offset to 0 within [-5,5], so the initial graph is
		// the raw surface value.
		m_scalingFactor.setDefBounds(0.,5.,0.1,1.);
		m_scalingFactor.setDefValue(1.);
		m_scalingFactor.init();
		m_offset.setDefBounds(-5.,5.,0.1,1.);
		m_offset.setDefValue(0.);
		m_offset.init();
	}
	/**
	 * Clone method.
	 */
	public Object clone() {
		PgSurfaceGraph graph = (PgSurfaceGraph) super.clone();
		if (graph == null) return null;
		if (m_domain != null) {
			if (m_domain instanceof PgDomain) {
				graph.m_domain = (PgDomain) m_domain.clone();
			} else {
				graph.m_domain = (PgElementSet) m_domain.clone();
			}
			// The cloned domain has no listeners, so the clone is registered if this graph listens.
			if (m_domain.hasUpdateListener(this)) {
				graph.m_domain.addUpdateListener(graph);
			}
		}
		if (m_surface != null) {
			graph.m_surface= (PgElementSet) m_surface.clone();
			if (m_surface.hasUpdateListener(this)) {
				graph.m_surface.addUpdateListener(graph);			
			}
		}
		graph.m_offset = (PuDouble) m_offset.clone();
		graph.m_offset.setParent(graph);
		graph.m_scalingFactor = (PuDouble) m_scalingFactor.clone();
		graph.m_scalingFactor.setParent(graph);
		
		return graph;
	}
	/**
	 * return the user specified offset value.
	 */
	public double getOffset() {
		return m_offset.getValue();
	}
	/**
	 * set the user specified offset value.
	 */
	public void setOffset(double offset) {
		m_offset.setValue(offset);
	}
	/**
	 * Evaluate function on m_domain with function fun.
	 * This is just a one time compution of the surface without
	 * updating the parameters scaling etc.
	 */
	public void compute(PuFunction fun) {
		if (m_domain == null || m_surface == null) {
			PsDebug.warning("missing domain or surface");
			return;
		}
		if (fun == null) {
			PsDebug.warning("missing function");
			return;
		}
		if (fun.getNumFunctions() != m_dimOfSurface) {
			PsDebug.warning("wrong number of functions: " +
				fun.getNumFunctions() + 
				" != dimOfSurface = " + m_dimOfSurface);
			return;
		}
		if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
			PsDebug.warning("domain and surface differ in numVertices.\n" +
				"\tdomain  = " + m_domain.getName() + " numVertices = " + m_domain.getNumVertices() + "\n" +
				"\tsurface = " + m_surface.getName() + " numVertices = " + m_surface.getNumVertices());
			return;
		}

		PdVector[] domainVertex = m_domain.getVertices();
		PdVector[] surfVertex	= m_surface.getVertices();

		// Apply function.
		for (int i=0; i<m_numVertices; i++) {
			// Writes directly into the surface's vertices, so call compute() afterwards to refresh
			// the graph. The loop runs over this object's vertex count, which must not exceed the
			// domain's.
			fun.eval(surfVertex[i].m_data, domainVertex[i].m_data);
		}
	}
	/**
	 * Evaluate m_surface with scaling factor and offset on domain.
	 */
	public void compute() {
		if (m_domain == null || m_surface == null) {
			return;
		}
		if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
			PsDebug.warning("domain and surface differ in numVertices.\n" +
				"\tdomain  = " + m_domain.getName() + " numVertices = " + m_domain.getNumVertices() + "\n" +
				"\tsurface = " + m_surface.getName() + " numVertices = " + m_surface.getNumVertices());
			return;
		}
		PdVector[] vertex 	  = m_domain.getVertices();
		PdVector[] surfVertex = m_surface.getVertices();
		PdVector[] nVertex	  = null;
		// Normals are read only when present; normal variation is only on when the domain has
		// normals, so nVertex is non-null whenever it is used.
		if (m_domain.hasVertexNormals()) {
			nVertex	= m_domain.getVertexNormals();
		}
	
		double scale   = m_scalingFactor.getValue();
		double offset  = m_offset.getValue();
		for (int i=0; i<m_numVertices; i++) {
			for (int j=0; j<m_dimOfDomain; j++) {
				// Each domain coordinate is shifted along the normal by the displayed height. For
				// example, scale 2, value 0.5, offset 1 moves the point 2 units along the unit
				// normal.
				if (m_bShowAsNormalVariation) {
					m_vertex[i].m_data[j] = vertex[i].m_data[j]
											+ nVertex[i].m_data[j]*(scale*surfVertex[i].m_data[0]+offset);
				} else {
					m_vertex[i].m_data[j] = vertex[i].m_data[j];
				}
			}
			for (int j=0; j<m_dimOfSurface; j++) {
				// The appended coordinates always hold the height, even in normal-variation mode.
				m_vertex[i].m_data[m_dimOfDomain+j] = scale*surfVertex[i].m_data[j] + offset;
			}
		}
		// Normals are recomputed because the coordinates changed.
		makeVertexNormals();
		makeElementNormals();
	}
	
	/** 
	 * Set new surface vertex.
	 */
	public boolean setSurfaceVertex (int index, PdVector surfaceVertex) {
		if (index < 0 || index > (m_numVertices-1)) {
			PsDebug.warning("index="+index+" out of range");
			return false;
		}
		if (surfaceVertex == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		if (surfaceVertex.getSize() != m_dimOfSurface) {
			PsDebug.warning("vertex size does not match dimOfSurface.");
			return false;
		}
		// Set also the vertex of the surface which is part of this object.
		PdVector[] vertexArray = m_surface.getVertices();
		// j runs over the surface slots of the combined vertex; j-m_dimOfDomain indexes the
		// surface vector. This keeps the graph and m_surface consistent without a recompute.
		for (int j= m_dimOfDomain; j<m_dim; j++) {
			vertexArray[index].m_data[j-m_dimOfDomain] = surfaceVertex.m_data[j-m_dimOfDomain];
			m_vertex[index].m_data[j] = surfaceVertex.m_data[j-m_dimOfDomain];
		}
		return true;
	}
	
	/**
	 * enables the synchronization betweeen surface and domain.
	 * If true, vertex and element colors of the graph are
	 * copied to the domain object. 
	 */
	public void setEnabledSynchronization(boolean enabled) {
		m_bSynchronize = enabled;
	}
}
