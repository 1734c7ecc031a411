package jvx.surface;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * The graph of a parametric function with two parameters is represented as a
 * mapping form the regular domain with function values embedded in a higher
 * dimensional space. Depending on the space dimension it can be represented as
 * a parametric surface or a surface graph.
 */
public class PgGraph extends PgElementSet {
	/** Dimension of Vertices in Domain */
	protected int m_dimOfDomain;

	/** Dimension of Vertices in Surface */
	protected int m_dimOfSurface;

	/** Domain of the graph which is also part of the mantle. */
	protected PgDomain m_domain;

	/** Walls of the graph to close it to an geometric object. */
	protected PgElementSet m_walls;

	/** Part of the mantle */
	protected PgElementSet m_surface;

	/** Function representing the Graph. */
	protected PuFunction m_function;

	/**
	 * boolean flag; true shows domain in display, false hides domain from
	 * display.
	 */
	protected boolean m_bShowDomain;

	/**
	 * boolean flag for showing/hiding walls from disply. True is show false is
	 * hide.
	 */
	protected boolean m_bShowWalls;

	/**
	 * boolean flag, if true the color parameters of PgGraph are used to
	 * initialize color parameters of m_domain.
	 */
	protected boolean m_bSynchronize;

	/** Scaling factor in render direction. */
	protected PuDouble m_scalingFactor;

	/** Offset added in render direction. */
	protected PuDouble m_offset;

	/**
	 * flag showing that the update method is forced to be an inconsial update
	 * in order to avoid endless loop.
	 */
	protected boolean m_bIsUpdateSender = false;

	/**
	 * Set number of Vertices.
	 */
	public void setNumVertices(int numVertices) {
		super.setNumVertices(numVertices);
		// Adjust the walls to the boundary of the domain.
		if (m_walls != null) {
			PgDomainDescr descr = m_domain.getDescr();
			// A rectangular grid of U by V lines has 2*(U+V)-4 boundary vertices, e.g. 15 by 15
			// gives 56; each becomes one wall quad.
			int numEdges = 2
					* (descr.getNumULines() + descr.getNumVLines()) - 4;
			// The first numEdges wall vertices lie on the base (surface components zero), the
			// second numEdges are the matching graph vertices; setWallVertex relies on this half
			// split.
			m_walls.setNumVertices(2 * numEdges);
			m_walls.setNumElements(numEdges);
			for (int i = 0; i < (numEdges - 1); i++) {
				// Quad joins boundary vertex i and i+1 on the base with the same two vertices on
				// the graph above them.
				m_walls.setElement(i, i, i + numEdges, i + numEdges + 1, i + 1);
			}
			// The last quad closes the ring by joining the final boundary vertex back to vertex 0.
			m_walls.setElement(numEdges - 1, numEdges - 1,
					numEdges - 1 + numEdges, numEdges, 0);
		}
	}

	/**
	 * Get the surface of the graph.
	 * 
	 * @return PgElementSet the surface of the graph (component of the mantle.)
	 */
	public PgElementSet getSurface() {
		// Copy local vertex data to m_surface.
		PdVector[] vertices = m_surface.getVertices();
		// Graph vertices hold domain coordinates first, then surface coordinates, so the surface
		// part starts at index m_dimOfDomain.
		for (int vi = 0; vi < m_numVertices; vi++) {
			for (int i = 0; i < m_dimOfSurface; i++) {
				vertices[vi].m_data[i] = m_vertex[vi].m_data[m_dimOfDomain + i];
			}
		}
		return m_surface;
	}

	/**
	 * Set the domain and the image surface of the graph. If both arguments are
	 * null, the current domain and surface are detached.
	 * 
	 * @param domain
	 *            regular mesh in the domain of the function.
	 * @param surface
	 *            point set where vertices are mapped to. The number of vertices
	 *            in surface has to equal to numVertices of domain.
	 * @see #getDomain()
	 */
	public void setSurfaces(PgDomain domain, PgElementSet surface) {
		// check argument.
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
		} else if (domain == null) {
			PsDebug.warning("missing domain");
			return;
		} else if (surface == null) {
			PsDebug.warning("missing image surface");
			return;
		}
		// Each graph vertex concatenates a domain point and a surface point, so the two dimensions
		// must add up to m_dim.
		int dim = domain.getDimOfVertices() + surface.getDimOfVertices();
		if (dim != m_dim) {
			PsDebug
					.warning("Sum of vertex dimension of domain and surface unequal to m_dim");
			return;
		}
		int npd = domain.getNumVertices();
		int nps = surface.getNumVertices();
		// Vertices are paired by index between domain, surface and graph, so the counts must
		// agree.
		if (npd != nps) {
			PsDebug
					.warning("new domain and surface differ in number of vertices."
							+ "\n\tdomain  = "
							+ domain.getName()
							+ " numVertices = "
							+ domain.getNumVertices()
							+ "\n\tsurface = "
							+ surface.getName()
							+ " numVertices = " + surface.getNumVertices());
			return;
		}

		// Set domain of function.
		m_domain = domain;
		// Registering as listener makes domain changes arrive in update with event == m_domain.
		m_domain.addUpdateListener(this);
		m_dimOfDomain = m_domain.getDimOfVertices();

		// Set surface of function.
		m_surface = surface;
		m_surface.addUpdateListener(this);
		m_dimOfSurface = m_surface.getDimOfVertices();

		// Initialize Graph.
		setNumVertices(m_domain.getNumVertices());
		copyConnectivity(m_domain);
	}

	/**
	 * Returns true, if color information of the graph is copied into the domain
	 * which is part of the mantle.
	 */
	public boolean isEnabledSynchronization() {
		return m_bSynchronize;
	}

	/**
	 * Returns the vertices of the domain of the function.
	 * 
	 * @return PgDomain the mesh of the domain of the function.
	 */
	public PgDomain getDomain() {
		// Copy local vertex data to m_domain.
		PdVector[] vertices = m_domain.getVertices();
		for (int vi = 0; vi < m_numVertices; vi++) {
			for (int i = 0; i < m_dimOfDomain; i++) {
				// Domain coordinates occupy the leading m_dimOfDomain components of each graph
				// vertex.
				vertices[vi].m_data[i] = m_vertex[vi].m_data[i];
			}
		}
		return m_domain;
	}

	/**
	 * Returns if domain is shown or hidden from display.
	 * 
	 * @return boolean true if domain is shown.
	 */
	public boolean isShowingDomain() {
		return m_bShowDomain;
	}

	/**
	 * Get a descriptive string.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer("");
		str.append(super.toString());
		str.append("\t ******* PgGraph *********\n");
		if (m_domain == null) {
			str.append("\t m_domain    = " + "null\n");
		} else {
			str.append(m_domain.toString());
		}
		if (m_surface == null) {
			str.append("\t m_surface    = " + "null\n");
		} else {
			str.append(m_surface.toString());
		}
		if (m_function == null) {
			str.append("\t m_function    = " + "null\n");
		} else {
			str.append(m_function.toString());
		}
		return str.toString();
	}

	/**
	 * Constructor Graph in a 3 dimensional space.
	 */
	public PgGraph(int dim) {
		// The argument is ignored; the graph is always built in 3D space.
		this();
	}

	/**
	 * Constructor Graph in 3D space.
	 */
	public PgGraph() {
		// Initialize PgElementSet.
		super(3);

		// Initialize boolean flags.
		m_bShowDomain = true;
		m_bShowWalls = true;
		m_bSynchronize = false;

		// ------------- Initialize the walls -----------------------
		m_walls = new PgElementSet(3);
		m_walls.setName("Wall of Graph");
		// Visibility starts opposite to the flag so that the first update(this) sees a change and
		// adds the walls to the displays.
		m_walls.setVisible(!m_bShowWalls);
		m_walls.setDimOfElements(4);
		m_walls.setGlobalElementColor(new Color(255, 255, 180));
		m_walls.showElements(false);

		// PgGraph_CP checks the domain for tag 10 before building a domain inspector.
		setTag(10);

		// ------------ Initialize care about function -------------
		// Slider for scaling factor.
		m_scalingFactor = new PuDouble(PsConfig.getMessage(54225), this);

		// Slider for offset.
		m_offset = new PuDouble(PsConfig.getMessage(54009), this);

		// Do not initialize derived classes.
		if (getClass() == PgGraph.class) {
			init();
		}

		// -------- Initialize domain ---------------------------
		PgDomain domain = new PgDomain(2);
		// Starts opposite to m_bShowDomain so the first update(this) registers the domain with the
		// displays.
		domain.setVisible(!m_bShowDomain);
		domain.setName("Domain of Graph");
		domain.setDimOfElements(4);
		domain.setGlobalElementColor(new Color(192, 140, 0));
		PgDomainDescr descr = domain.getDescr();
		descr.setMaxSize(-10., -10., 10., 10.);
		descr.setSize(-3.0, -3.0, 3.0, 3.0);
		// Discretization is limited to 2..50 lines per direction; the default 15 by 15 yields 225
		// vertices.
		descr.setDiscrBounds(2, 2, 50, 50);
		descr.setDiscr(15, 15);
		domain.compute();
		m_domain = domain;

		// ----------------- Initialize surface of graph --------------
		// Mappping of domain to surface space.
		PgElementSet s = new PgElementSet(1);
		s.setName("Graph");
		s.setNumVertices(m_domain.getNumVertices());
		// The surface takes over the domain's vertices and elements, which keeps both counts equal
		// before setSurfaces checks them.
		s.copyElementSet(domain);
		// Domain (2D) plus surface (1D) must equal the 3 dimensions passed to super.
		setSurfaces(m_domain, s);

		// ---------------- Initialize function ----------------------
		// Initialize function of graph.
		m_function = new PuFunction(2, 1);
		m_function.setParent(this);
		m_function.setName("Graph");
		String[] vars = { "u", "v" };
		m_function.setVariables(vars);
		m_function.setExpression("2.+sin(u)*cos(v)");
		m_function.init();
		// The function exists only now, so this compute is the first one that fills the surface.
		compute();
	}

	/**
	 * Set wall vertex to vertex.
	 * 
	 * @param wallIndex
	 *            index of wall vertex to set.
	 * @param vertexIndex
	 *            index of vertex to copy.
	 */
	private void setWallVertex(int wallIndex, int vertexIndex) {
		PdVector[] dver = m_domain.getVertices();
		PdVector[] wver = m_walls.getVertices();
		for (int d = 0; d < m_dimOfDomain; d++) {
			// Base vertex of the wall: the domain point with all surface components set to zero.
			wver[wallIndex].m_data[d] = dver[vertexIndex].m_data[d];
		}
		for (int d = 0; d < m_dimOfSurface; d++) {
			wver[wallIndex].m_data[m_dimOfDomain + d] = 0.;
		}
		// Matching top vertex sits numEdges entries later, as laid out by setNumVertices.
		int offset = m_walls.getNumVertices() / 2;
		wver[offset + wallIndex].copyArray(m_vertex[vertexIndex]);
	}

	/**
	 * Construct points on the surface of the graph. Makes the surface points
	 * from the domain points by applying the function.
	 * 
	 * @see #makeVertices()
	 */
	public void makeSurface() {
		// Argument check.
		if (m_domain == null || m_surface == null || m_function == null) {
			return;
		}
		// Dimension check
		int npd = m_domain.getNumVertices();
		int nps = m_surface.getNumVertices();
		if (npd != nps) {
			PsDebug.warning("domain and surface differ in numVertices."
					+ "\n\tdomain  = " + m_domain.getName()
					+ " numVertices = " + m_domain.getNumVertices()
					+ "\n\tsurface = " + m_surface.getName()
					+ " numVertices = " + m_surface.getNumVertices());
			return;
		}

		PdVector[] dver = m_domain.getVertices();
		PdVector[] sver = m_surface.getVertices();
		for (int vi = 0; vi < m_numVertices; vi++) {
			// Compute image of surface point.
			m_function.eval(sver[vi].m_data, dver[vi].m_data);
		}
	}

	/**
	 * Handles update events of the graph and of its components.
	 */
	public boolean update(Object event) {
		// avoid endless loop.
		if (m_bIsUpdateSender) {
			return true;
		}
		if (event == null) {
			return super.update(null);
		}

		// ------ If Graph has changed. ----------------
		if (event == this) {
			// -------------- Update color parameters ---------------
			// Initialize color parameters with graph parameter
			boolean colorChanged = false;
			if (m_bSynchronize) {
				if (hasVertexColors()) {
					m_domain.setVertexColors(getVertexColors());
					m_domain.showVertexColors(isShowingVertexColors());
					colorChanged = true;
				}
				if (hasElementColors()) {
					m_domain.setElementColors(getElementColors());
					m_domain.showElementColors(isShowingElementColors());
					colorChanged = true;
				}
			}

			// -------------- Update boolean parameters ---------------
			// If wall shows have changed.
			if (m_bShowWalls != m_walls.isVisible()) {
				m_walls.setVisible(m_bShowWalls);
				Vector displayVect = getDisplayList();
				if (displayVect != null) {
					Enumeration displays = displayVect.elements();
					PvDisplayIf display;
					// Cycle through all displays of the display list
					while (displays != null && displays.hasMoreElements()) {
						display = (PvDisplayIf) displays.nextElement();
						if (m_bShowWalls) {
							// -------------- Show walls ---------------
							display.addGeometry(m_walls);
						} else {
							// -------------- Hide walls ---------------
							display.removeGeometry(m_walls);
						}
					}
				}
			}

			// If domain shows have changed.
			if (m_domain != null) {
				if (m_bShowDomain != m_domain.isVisible()) {
					m_domain.setVisible(m_bShowDomain);
					Vector displayVect = getDisplayList();
					if (displayVect != null) {
						Enumeration displays = displayVect.elements();
						PvDisplayIf display;
						// Cycle through all displays of the display list
						while (displays != null && displays.hasMoreElements()) {
							display = (PvDisplayIf) displays.nextElement();
							if (m_bShowDomain) {
								display.addGeometry(m_domain);
							} else {
								display.removeGeometry(m_domain);
							}
						}
					}
					// If domain visability was changed adjust color
					// parameters.
					colorChanged = true;
				}
			}

			// Update colors of domain component of the graph.
			if (colorChanged) {
				// Change update notification to not invoce endless loop
				m_bIsUpdateSender = true;
				m_domain.update(m_domain);
				// Change update notification to usual value.
				m_bIsUpdateSender = false;
			}

			// Recompute surface and vertices.
			compute();

			// Geometry of walls may have changed so call update.
			if (m_bShowWalls) {
				m_bIsUpdateSender = true;
				m_walls.update(m_walls);
				m_bIsUpdateSender = false;
			}

			// Call update of PgElementSet.
			return super.update(event);
		}

		else if (event == m_domain) {
			// If domain changed recompute.
			// Set number of vertices of surface if wrong:
			if (m_surface != null) {
				// The surface must match the domain's vertex count before copyElementSet, keeping
				// the index pairing.
				if (m_surface.getNumVertices() != m_domain.getNumVertices()) {
					m_surface.setNumVertices(m_domain.getNumVertices());
				}
				// copy vertices and elements of the domain into the surface.
				m_surface.copyElementSet(m_domain);
			}
			// Adjust number of vertices of the graph to the domain.
			if (getNumVertices() != m_domain.getNumVertices()) {
				// setNumVertices also resizes the wall elements for the new grid size.
				setNumVertices(m_domain.getNumVertices());
			}

			// Copy elements of PgDomain.
			copyConnectivity(m_domain);

			// Recompute graph.
			return update(this);

		}

		else if (event == m_surface) {
			// If surface changed recompute.
			makeVertices();
			return update(this);
		}

		else if (event == m_function) {
			// If function changed recompute.
			return update(this);
		}

		else if (event == m_scalingFactor) {
			// If scaling factor changed recompute.
			return update(this);
		}

		else if (event == m_offset) {
			// If offset changed recompute.
			return update(this);
		}

		// ----- Else ask PgElementSet to update itself. ----
		return super.update(event);
	}

	/**
	 * Set if walls should be stowed or hided from Display.
	 * 
	 * @param showWalls
	 *            true if walls are made visible false hides them from display.	 
	 */
	public void setShowingWalls(boolean showWalls){
	  m_bShowWalls=showWalls;
	}
	
	/**
	 * Copy the contents of the argument into this instance.
	 * 
	 * @param obj
	 *            source of copy operation.	 
	 */
	public void copy(PsObject obj) {
		super.copy(obj);
		if (!(obj instanceof PgGraph))
			return;
		PgGraph source = (PgGraph) obj;
		// Sub-objects are copied only where both sides hold one; a missing part on either side is
		// left as is.
		if (m_domain != null && source.m_domain != null)
			m_domain.copy(source.m_domain);
		if (m_walls != null && source.m_walls != null)
			m_walls.copy(source.m_walls);
		if (m_surface != null && source.m_surface != null)
			m_surface.copy(source.m_surface);
		if (m_function != null && source.m_function != null)
			m_function.copy(source.m_function);
		m_dimOfDomain = source.m_dimOfDomain;
		m_dimOfSurface = source.m_dimOfSurface;
		m_bShowDomain = source.m_bShowDomain;
		m_bShowWalls = source.m_bShowWalls;
		m_bSynchronize = source.m_bSynchronize;
		m_offset.copy(source.m_offset);
		m_scalingFactor.copy(source.m_scalingFactor);
	}

	/**
	 * Returns the scaling factor applied to the surface values in render
	 * direction.
	 * 
	 * @return scaling factor of the surface values.
	 * @see #setScalingFactor(double)
	 * @see #m_scalingFactor
	 */
	public double getScalingFactor() {
		return m_scalingFactor.getValue();
	}

	/**
	 * Sets factor for scaling in render direction.
	 * 
	 * @param factor
	 *            factor by wich to multiplay the grahh function before it is
	 *            rendered.
	 * @see #getScalingFactor()
	 * @see #m_scalingFactor
	 */
	public void setScalingFactor(double factor) {
		m_scalingFactor.setValue(factor);
	}

	/**
	 * Returns PuDouble associated to renderer offset.
	 *
	 * @see #getOffset()
	 * @see #setOffset(double)
	 */
	public PuDouble getOffsetSlider() {
		return m_offset;
	}

	/**
	 * Build the graph vertices from the domain vertices and the scaled surface
	 * values plus offset, then set the wall vertices.
	 */
	public void makeVertices() {
		if (m_domain == null || m_surface == null) {
			return;
		}
		// Dimension check
		int npd = m_domain.getNumVertices();
		int nps = m_surface.getNumVertices();
		if (npd != nps) {
			PsDebug.warning("domain and surface differ in numVertices."
					+ "\n\tdomain  = " + m_domain.getName()
					+ " numVertices = " + m_domain.getNumVertices()
					+ "\n\tsurface = " + m_surface.getName()
					+ " numVertices = " + m_surface.getNumVertices());
			return;
		}

		PdVector[] dver = m_domain.getVertices();
		PdVector[] sver = m_surface.getVertices();
		double scale = m_scalingFactor.getValue();
		double offset = m_offset.getValue();
		for (int i = 0; i < m_numVertices; i++) {
			// -------------- Copy domain and scale surface --------------
			// Copy Domain component of vertex point.
			for (int j = 0; j < m_dimOfDomain; j++) {
				m_vertex[i].m_data[j] = dver[i].m_data[j];
			}
			// Copy surface component of vertex point.
			for (int j = 0; j < m_dimOfSurface; j++) {
				// Example: surface value 2.5, scale 2.0, offset -1.0 gives a height of 4.0 in the
				// graph.
				m_vertex[i].m_data[m_dimOfDomain + j] = scale
						* sver[i].m_data[j] + offset;
			}
		}

		// Normals are rebuilt after every vertex change so shading follows the new heights.
		makeVertexNormals();
		makeElementNormals();

		// --------------------- Set Walls ---------------------
		// Walk along the boundary of the domain grid.
		if (m_walls != null) {
			PgDomainDescr descr = m_domain.getDescr();
			int numULines = descr.getNumULines();
			int numVLines = descr.getNumVLines();
			int i, j, wallV;
			wallV = 0;
			// First side: walks the start of each U line, index step numVLines, stopping before
			// the last line.
			for (i = 0, j = 0; i < numULines - 1; i++) {
				setWallVertex(wallV, j);
				wallV++;
				j += numVLines;
			}
			// Second side: along the last U line, from its first vertex to before its last.
			for (i = (numULines - 1) * numVLines, j = i; j < (i + numVLines - 1); j++) {
				setWallVertex(wallV, j);
				wallV++;
			}
			// Third side: back down through the last vertex of each U line, stepping by
			// -numVLines.
			for (i = numULines * numVLines - 1, j = i; j > (i - (numULines - 1) * numVLines); j -= numVLines) {
				setWallVertex(wallV, j);
				wallV++;
			}
			// Fourth side: along the first U line from its last vertex down to index 1; the total
			// matches 2*(U+V)-4.
			for (j = numVLines - 1, i = j; j > (i - numVLines + 1); j--) {
				setWallVertex(wallV, j);
				wallV++;
			}
		}
	}

	/**
	 * Return function parsed in this instance.
	 * 
	 * @return PuFunction functions evaluated in this instance. f.dimIn=dim and
	 *         f.dimOut=1.
	 * @see #setFunction(PuFunction)
	 */
	public PuFunction getFunction() {
		return m_function;
	}

	/**
	 * Set the function to be displayed.
	 * 
	 * @param function
	 *            PuFunction function that defines the graph of f.dimIn=dim and
	 *            f.dimOut=1.
	 * @return true if the function was accepted.
	 * @see #getFunction()
	 */
	public boolean setFunction(PuFunction function) {
		if (function == null) {
			PsDebug.warning("missing argument function.");
			return false;
		}
		// ------------------- Adjust function dimensions ----------------
		if (function.getNumFunctions() != m_dimOfSurface) {
			PsDebug.warning("number of functions unequal to m_dim"
					+ "\n\tnumFunctions = " + function.getNumFunctions()
					+ " != " + m_dimOfSurface);
			return false;
		}

		// -------------- Copy function to instance
		if (m_function != null) {
			// An existing function is overwritten in place so its parent link and inspectors stay
			// attached.
			m_function.copy(function);
		} else {
			// Create a copy of the argument.
			m_function = (PuFunction) function.clone();
			m_function.setParent(this);
		}
		return true;
	}

	/**
	 * Initialize the instance: reset scaling factor and offset, initialize
	 * the function and recompute the graph.
	 */
	public void init() {
		super.init();
		// Initialize scaling factor.
		m_scalingFactor.setDefBounds(0.0, 5.0, 0.1, 1.0);
		m_scalingFactor.setDefValue(1.0);
		m_scalingFactor.init();
		// Initialize offset.
		m_offset.setDefBounds(-5.0, 5.0, 0.1, 1.0);
		m_offset.setDefValue(0.0);
		m_offset.init();

		// Let function initialize parameter of functions.
		if (m_function != null) {
			m_function.init();
		}
		// Re-attach domain and surface, then recompute.
		setSurfaces(m_domain, m_surface);
		compute();
	}

	/**
	 * Make hard copy of object.
	 */
	public Object clone() {
		PgGraph obj = (PgGraph) super.clone();
		if (obj == null)
			return null;
		if (m_domain != null) {
			obj.m_domain = (PgDomain) m_domain.clone();
			// The cloned domain has no listeners, so the clone is registered if this graph listens.
			if (m_domain.hasUpdateListener(this))
				obj.m_domain.addUpdateListener(obj);
		}
		if (m_walls != null)
			obj.m_walls = (PgElementSet) m_walls.clone();
		if (m_surface != null) {
			obj.m_surface = (PgElementSet) m_surface.clone();
			if (m_surface.hasUpdateListener(this))
				obj.m_surface.addUpdateListener(obj);
		}
		if (m_function != null) {
			obj.m_function = (PuFunction) m_function.clone();
			// Cloned sub-objects are reparented so their updates reach the clone, not this
			// instance.
			obj.m_function.setParent(obj);
		}
		obj.m_offset = (PuDouble) m_offset.clone();
		obj.m_offset.setParent(obj);
		obj.m_scalingFactor = (PuDouble) m_scalingFactor.clone();
		obj.m_scalingFactor.setParent(obj);
		return obj;
	}

	/**
	 * Set if domain is shown or hidden from Display.
	 * 
	 * @param showDomain
	 *            true if domain is made visiable frasle hides it from display.
	 */
	public void setShowingDomain(boolean showDomain) {
		m_bShowDomain = showDomain;
	}

	/**
	 * Returns offset which is added to the surface values in render direction.
	 * 
	 * @return offset added to the surface values.
	 * @see #setOffset(double)
	 */
	public double getOffset() {
		return m_offset.getValue();
	}

	/**
	 * Returns true if walls are shown.
	 * 
	 * @return boolean true if walls are made visible false walls are hid from
	 *         display.
	 */
	public boolean isShowingWalls() {
		return m_bShowWalls;
	}

	/**
	 * Sets the offset which is added to the surface values in render
	 * direction.
	 * 
	 * @param offset
	 *            offset added to the surface values.
	 * @see #getOffset()
	 */
	public void setOffset(double offset) {
		m_offset.setValue(offset);
	}

	/**
	 * Compute the surface points and the vertices of the graph.
	 */
	public void compute() {
		makeSurface();
		makeVertices();
	}

	/**
	 * Set one point of the surface.
	 * 
	 * @param index
	 *            index in m_surface vertices.
	 * @param vertex
	 *            surface vertex in the dimension dim of the surface space.
	 * @return bool true if operation was successful.
	 */
	public boolean setSurfaceVertex(int index, PdVector vertex) {
		// Valid indices are 0 to m_numVertices-1.
		if (index < 0 || index > m_numVertices - 1) {
			PsDebug.warning("index=" + index + " out of range");
			return false;
		}
		if (vertex == null) {
			PsDebug.warning("missing argument");
			return false;
		}

		if (vertex.getSize() != m_dimOfSurface) {
			PsDebug.warning("vertex size does not match dimOfSurface.");
			return false;
		}

		// Copy vertex to local field:
		PdVector[] verSur = m_surface.getVertices();
		// Index i walks the surface part of the graph vertex; i - m_dimOfDomain is the matching
		// surface component.
		for (int i = m_dimOfDomain; i < m_dim; i++) {
			verSur[index].m_data[i - m_dimOfDomain] = vertex.m_data[i - m_dimOfDomain];
			m_vertex[index].m_data[i] = vertex.m_data[i - m_dimOfDomain];
		}
		return true;
	}

	/**
	 * Enables copying of vertex and element colors of the graph into the
	 * domain.
	 * 
	 * @param enable
	 *            true enables the synchronization. Default value false.
	 */
	public void setEnabledSynchronization(boolean enable) {
		m_bSynchronize = enable;
	}
}
