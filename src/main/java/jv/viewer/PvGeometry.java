package jv.viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.BitSet;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.objectGui.PsScanline;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Container of a geometry inside a display, and its renderer.
 * <p>
 * A display creates one container per geometry. The container receives all data of the
 * geometry through <code>geometry.paint(this)</code> (see PvGeometryIf), projects the vertices
 * with the camera matrices in projectItems(), and draws single items when the scene asks for
 * them in drawItem(). Items are, in this order, the vertices of a pure point set, the elements,
 * and the segments of the polygons; the scene sorts them by their depth.
 * <p>
 * This is a plain renderer: it draws flat shaded faces, lit by the directions of the display
 * lights with a Lambert term, in the order given by the scene (painter's order), or with a
 * z-buffer into the pixel buffer of the scene if the display has its z-buffer enabled; edges
 * (a face seen edge-on by its outline), vertices and polygon lines in the colours which the geometry
 * sets; tagged items in the tag colours; back face colours and culling; depth cue, labels with the
 * label settings of the geometry, and names. Textures, smooth shading, transparency blending beyond a plain
 * alpha, vector fields, normals, boundaries, bounding boxes and edge aura are not drawn; clipping
 * is done behind the eye and, if enabled, at the clip bounds of the display (faces and segments
 * are cut at the box, vertices outside are left out).
 * Picking finds vertices in a pixel box, and the front element under a pixel.
 */
public class PvGeometry extends PgJvxSrc implements PvGeometryIf {

	/** Factor of the projected coordinates, larger than 1 while exporting Postscript. */
	public static int				PS_ZOOM		= 1;

	/** Tag of marked vertices, elements and polygons. */
	protected static final int	TAG_MARK		= 1;
	/** Tags of picked and dragged vertices. */
	protected static final int	TAG_PICK		= 11;
	protected static final int	TAG_DRAG		= 12;

	// ------------------------------------------------------------------------------------
	// Fields set by the scene before painting.
	// ------------------------------------------------------------------------------------
	public Dimension		m_dispSize			= new Dimension();
	public Dimension		m_dispSizePS_ZOOM	= new Dimension();
	public boolean		m_bPerspectivity;
	public boolean		m_bLightsSymmetric	= true;
	public boolean		m_bAutoClip;
	public int			m_autoClip			= 134217727;
	public PdVector		m_cameraPos			= new PdVector(3);
	public PdVector		m_cameraDir			= new PdVector(3);
	public PvCameraIf		m_camera;
	public int[][]		m_zBuffer;
	public int[][]		m_colBuffer;
	public int[][]		m_tpBuffer;
	public Color			m_backColor			= Color.white;
	public boolean		m_bShowEdgeAura;
	public boolean		m_bShowEdgeOnce;
	public boolean		m_bShowDepthcue;
	public PvScene		m_scene;
	public boolean		m_bEnableZBuffer;
	public boolean		m_bAdaptiveSize;
	public boolean		m_bEnable3DLook;
	public PdVector		m_camPos3D;
	public PdVector		m_camView3D;
	public PdVector		m_camUp3D;
	public PdVector		m_camHor3D			= new PdVector(3);
	public double			m_z3DLookFac;
	public double			m_clipNear;
	public double			m_clipFar;
	public PdVector[]		m_clipBounds		= {new PdVector(3), new PdVector(3)};
	public PiVector[]		m_faceDestBnd;
	public int[][]		m_colDestBnd;
	public int[][]		m_lightDestBnd;
	public PiVector		m_bndIdentifier;
	public double			m_sceneZFac;
	public boolean		m_bFastScanline;
	public boolean		m_bFastClipping;
	/** Transparency as used while painting, the scene may override it. */
	public boolean		m_bShowTransparency;
	public double			m_transparency;
	/** Transparency as set by the geometry. */
	public boolean		m_bShowTransparencyOrig;
	public double			m_transparencyOrig;
	/** Texture is not drawn by this renderer, the flag stays false. */
	public boolean		m_bShowTexture;
	public int			m_textureWidth;
	public int			m_textureHeight;
	/** False for geometries which must not be clipped, e.g. the coordinate frame. */
	public boolean		m_bIsClippable		= true;

	// ------------------------------------------------------------------------------------
	// Results of projectItems, read by scene and display.
	// ------------------------------------------------------------------------------------
	/** Projected vertices: pixel x, y and depth z (larger is nearer), times PS_ZOOM. */
	public PiVector[]		m_vertexTrans		= new PiVector[0];
	/** Projected center of the bounding box. */
	public PiVector		m_centerTrans		= new PiVector(3);
	/** Kinds of items, see getNumItems(). */
	public boolean		m_useVertices;
	public boolean		m_useUnusedVertices;
	public boolean		m_useElements;
	public boolean		m_usePolygons;

	/** The geometry shown by this container. */
	public PgGeometryIf	m_geometry;
	protected PvDisplay	m_display;

	protected int			m_drawingOrder;
	protected boolean		m_bSpecial;
	protected BitSet		m_renderState		= new BitSet(160);
	/** States overridden by the display, e.g. glowing vertices, with their values. */
	protected BitSet		m_displayStateMask	= new BitSet(160);
	protected BitSet		m_displayState		= new BitSet(160);
	protected boolean		m_bEnableLighting;
	protected PvLight[]	m_lights;
	protected boolean		m_bClipCamera;
	protected boolean		m_bClipBounds;
	protected int			m_offFac			= 1;
	protected boolean		m_bHasPosition;
	protected int			m_posX, m_posY;

	/** Vertices after the model matrix, and their visibility after projection. */
	protected double[][]	m_vertexModel		= new double[0][3];
	protected boolean[]	m_vertexVisible		= new boolean[0];
	/** Vertices inside the clip box, and the clip box in world coordinates if clipping is on. */
	protected boolean[]	m_vertexInBox		= new boolean[0];
	protected boolean		m_bClipActive;
	protected double[]	m_clipMin			= new double[3];
	protected double[]	m_clipMax			= new double[3];
	/** Camera matrix and shift of the last projection, used to project clipped corners. */
	private PdMatrix		m_projTrans;
	private double		m_shiftX, m_shiftY;
	private int			m_numClip;
	/** Direction from the scene towards the eye, in world coordinates, for parallel projection. */
	protected PdVector	m_toEye				= new PdVector(0., 0., 1.);
	protected int			m_zMin, m_zMax;
	/** Polygon and local segment index of each polygon segment item. */
	protected int[]		m_segPoly			= new int[0];
	protected int[]		m_segInd			= new int[0];
	protected int			m_numSegments;

	/** Pixel buffer of the scene, used with z-buffer. */
	protected int[]		m_pix;
	protected int			m_pixWidth, m_pixHeight;

	// Scratch arrays.
	private int[]			m_px		= new int[16];
	private int[]			m_py		= new int[16];
	private int[]			m_pz		= new int[16];

	/** Create a container for geometries with vertices of given dimension. */
	public PvGeometry(int dim) {
		super(dim);
		init();
		m_transparencyOrig = 0.;
	}

	// ------------------------------------------------------------------------------------
	// Link to the geometry.
	// ------------------------------------------------------------------------------------

	public PgGeometryIf getGeometry() { return m_geometry; }

	/** Set the geometry shown by this container and take over its data. */
	public void setGeometry(PgGeometryIf geom) {
		m_geometry = geom;
		if (geom == null)
			return;
		setName(geom.getName());
		setType(geom.getType());
		pull();
	}

	public void setDisplay(PvDisplay display) { m_display = display; }

	/** Take over the data of the geometry. */
	protected void pull() {
		if (m_geometry == null)
			return;
		if (getDimOfVertices() != m_geometry.getDimOfVertices())
			setDimOfVertices(m_geometry.getDimOfVertices());
		if (m_geometry instanceof PgGeometry)
			((PgGeometry)m_geometry).paint(this);
		if (m_geometry.hasModelMatrix())
			setModelMatrix(m_geometry.getModelMatrix());
		setType(m_geometry.getType());
		computeItems();
	}

	/**
	 * An update of the geometry makes the container take over the data of the geometry,
	 * and the scene learn the new number of items.
	 */
	public boolean update(Object event) {
		// Only the data of the own geometry is pulled, and the scene is told only if it holds this
		// container for that geometry.
		if (event != null && event == m_geometry) {
			pull();
			if (m_display != null && m_display.m_scene != null
				 && m_display.m_scene.getGeometryContainer(m_geometry) == this)
				m_display.m_scene.update(this);
			return true;
		}
		return super.update(event);
	}

	public boolean isSpecial() { return m_bSpecial; }
	public void setSpecial(boolean flag) { m_bSpecial = flag; }

	/** Drawing order of special geometries: bit 1 in front of, bit 2 behind the others. */
	public int getDrawingOrder() { return m_drawingOrder; }
	public void setDrawingOrder(int order) { m_drawingOrder = order; }

	/** Fixed screen position of the origin, in pixels from the lower left corner. */
	public void setPosition(int x, int y) {
		m_bHasPosition = true;
		m_posX = x;
		m_posY = y;
	}

	/**
	 * The factor is at least 1, so sizes and label fonts never scale to zero.
	 */
	public void setOffFac(int offFac) { m_offFac = Math.max(1, offFac); }
	public void setEnabledLighting(boolean flag) { m_bEnableLighting = flag; }
	public void setLights(PvLight[] lights) { m_lights = lights; }
	public void setEnabledClipCamera(boolean flag) { m_bClipCamera = flag; }
	public void setEnabledClipBounds(boolean flag) { m_bClipBounds = flag; }

	// ------------------------------------------------------------------------------------
	// States.
	// ------------------------------------------------------------------------------------

	/** Store a state sent by the geometry, see PvGeometryIf. */
	public void setState(int state, boolean flag) {
		super.setState(state, flag);
		if (flag)
			m_renderState.set(state);
		else
			m_renderState.clear(state);
		// State 75 sets both the painting and the original transparency flag, so the scene can
		// later restore the original.
		if (state == 75)
			m_bShowTransparency = m_bShowTransparencyOrig = flag;
	}
	public boolean getState(int state) {
		// A state set by the display hides that of the geometry.
		if (m_displayStateMask.get(state))
			return m_displayState.get(state);
		return m_renderState.get(state);
	}
	/** Set a state by the display, which overrides the state of the geometry until reset. */
	public void setStateFromDisplay(int state, boolean flag) {
		// Clearing from the display removes the override, so the state of the geometry counts
		// again.
		if (flag) {
			m_displayStateMask.set(state);
			m_displayState.set(state);
		} else {
			m_displayStateMask.clear(state);
			m_displayState.clear(state);
		}
	}
	public void setTransparency(double value) {
		super.setTransparency(value);
		m_transparency = m_transparencyOrig = value;
	}
	public boolean isShowingVertices() { return getState(50); }
	public boolean isShowingIndices() { return getState(80); }
	public boolean isShowingVertexLabels() { return getState(81); }
	public boolean isShowingName() { return getState(86); }
	public boolean isShowingTitle() { return getState(87); }
	public boolean isShowingVertexTexture() { return getState(71); }
	public boolean isShowingElementTexture() { return getState(72); }
	/** Show back faces, used by the scene for special geometries. */
	public void showBackface(boolean flag) {
		super.showBackface(flag);
		setState(68, flag);
	}
	/** Label settings of the geometry, kept by reference. */
	public void setLabelAttributes(PiVector[] attributes) { m_labelAttribute = attributes; }
	public void setLabelColors(Color[] colors) { m_labelColor = colors; }
	public void setLabelFonts(String[] fonts) { m_labelFont = fonts; }
	public void setLabelSizes(PdVector sizes) { m_labelSize = sizes; }
	public void setLabelStyles(PiVector styles) { m_labelStyle = styles; }
	/** Textures are not drawn by this renderer. */
	public void assureTexture(boolean flag) {
		m_bShowTexture = false;
	}
	/** Set a texture image given by its pixels. */
	public void setTexture(int[] pixels, int width, int height, int widthTiling, int heightTiling) {
		setTexture(pixels, width, height, widthTiling <= 0 ? 1 : widthTiling, heightTiling <= 0 ? 1 : heightTiling,
					  getTexturePeriodic(), getBlendingMode(), getFilterType(), getTextureSide());
	}
	/** Store the texture size, texture images are not drawn by this renderer. */
	public void setTexture(int[] pixels, int width, int height, int widthTiling, int heightTiling,
								  int periodic, int blendingMode, int filterType, int textureSide) {
		m_textureWidth		= width;
		m_textureHeight	= height;
		setTexturePeriodic(periodic);
		setBlendingMode(blendingMode);
		setFilterType(filterType);
		setTextureSide(textureSide);
	}

	// ------------------------------------------------------------------------------------
	// Items.
	// ------------------------------------------------------------------------------------

	/** Decide which items this geometry has, and index the polygon segments. */
	protected void computeItems() {
		// Vertices are items of their own only in a pure point set; otherwise they are drawn with
		// their elements or segments.
		m_useElements		= m_numElements > 0 && m_element != null;
		m_usePolygons		= m_numPolygons > 0 && m_polygon != null;
		m_useVertices		= !m_useElements && !m_usePolygons && m_numVertices > 0;
		m_useUnusedVertices	= false;
		int n = 0;
		if (m_usePolygons) {
			for (int j=0; j<m_numPolygons; j++) {
				int[] ind = m_polygon[j].m_data;
				// A polygon of k indices has k-1 segments: {0,1,2,3} gives 3, and polygons with
				// fewer than two indices give none.
				if (ind != null && ind.length > 1)
					n += ind.length-1;
			}
		}
		// Segment arrays only grow, so entries past m_numSegments are stale.
		if (m_segPoly.length < n) {
			m_segPoly	= new int[n];
			m_segInd	= new int[n];
		}
		m_numSegments = n;
		n = 0;
		if (m_usePolygons) {
			for (int j=0; j<m_numPolygons; j++) {
				int[] ind = m_polygon[j].m_data;
				if (ind == null)
					continue;
				for (int k=0; k<ind.length-1; k++) {
					m_segPoly[n]	= j;
					m_segInd[n]		= k;
					n++;
				}
			}
		}
		assureTrans();
	}

	private void assureTrans() {
		int nv = m_numVertices;
		// Arrays grow only. Existing projected vectors are kept, while the model and visibility
		// arrays are refilled by projectItems.
		if (m_vertexTrans.length < nv) {
			PiVector[] t = new PiVector[nv];
			System.arraycopy(m_vertexTrans, 0, t, 0, m_vertexTrans.length);
			for (int i=m_vertexTrans.length; i<nv; i++)
				t[i] = new PiVector(3);
			m_vertexTrans		= t;
			m_vertexModel		= new double[nv][3];
			m_vertexVisible	= new boolean[nv];
			m_vertexInBox		= new boolean[nv];
		}
	}

	/** Number of items: vertices of a point set, elements and polygon segments. */
	public int getNumItems() {
		int n = 0;
		if (m_useVertices)
			n += m_numVertices;
		if (m_useElements)
			n += m_numElements;
		if (m_usePolygons)
			n += m_numSegments;
		return n;
	}
	/** Vertices which are not used by elements or polygons, not drawn separately here. */
	public int[] getUnusedVertices() { return null; }
	public int getNumUnusedVertices() { return 0; }

	public int getZMin() { return m_zMin; }
	public int getZMax() { return m_zMax; }

	/** Bounds of the vertices, after the model matrix if requested. */
	public PdVector[] getBounds(boolean bModel) {
		if (!bModel || !hasModelMatrix() || m_numVertices == 0)
			return getBounds();
		PdVector[] bnd = {new PdVector(3), new PdVector(3)};
		// Start from inverted extremes so the first vertex sets both bounds.
		bnd[0].setConstant(Double.MAX_VALUE);
		bnd[1].setConstant(-Double.MAX_VALUE);
		PdMatrix m = getModelMatrix();
		double[] p = new double[3];
		for (int i=0; i<m_numVertices; i++) {
			modelPoint(m, m_vertex[i], p);
			for (int k=0; k<3; k++) {
				bnd[0].m_data[k] = Math.min(bnd[0].m_data[k], p[k]);
				bnd[1].m_data[k] = Math.max(bnd[1].m_data[k], p[k]);
			}
		}
		return bnd;
	}

	private static void modelPoint(PdMatrix m, PdVector v, double[] res) {
		// Missing coordinates count as 0, and those past the third are ignored. Only the affine
		// rows 0 to 2 of the matrix are applied.
		int dim = Math.min(3, v.getSize());
		double x = dim > 0 ? v.m_data[0] : 0., y = dim > 1 ? v.m_data[1] : 0., z = dim > 2 ? v.m_data[2] : 0.;
		if (m == null) {
			res[0] = x;	res[1] = y;	res[2] = z;
			return;
		}
		for (int k=0; k<3; k++)
			res[k] = m.m_data[k][0]*x+m.m_data[k][1]*y+m.m_data[k][2]*z+m.m_data[k][3];
	}

	/**
	 * Project all vertices to the pixels of the image.
	 * @param trans		camera matrix from world to pixels
	 * @param proj			projection part of trans
	 * @param view			viewing part of trans
	 * @param model		model matrix of the geometry, or null
	 */
	public void projectItems(PdMatrix trans, PdMatrix proj, PdMatrix view, PdMatrix model) {
		assureTrans();
		m_zMin = Integer.MAX_VALUE;
		m_zMax = Integer.MIN_VALUE;
		if (view != null) {
			for (int k=0; k<3; k++)
				m_toEye.m_data[k] = view.m_data[2][k];
			if (!m_toEye.normalize())
				m_toEye.set(0., 0., 1.);
		}
		double shiftX = 0., shiftY = 0.;
		if (m_bHasPosition && m_dispSize != null) {
			double[] o = new double[4];
			// Shift which puts the projected origin at the fixed position, with y measured from
			// the lower edge since pixel y points down. For example, height 400, position (10,20)
			// and origin at (200,150) give a shift of (-190, 230).
			project(trans, 0., 0., 0., o);
			shiftX = m_posX*m_offFac-o[0];
			shiftY = m_dispSize.height-m_posY*m_offFac-o[1];
		}
		m_projTrans	= trans;
		m_shiftX		= shiftX;
		m_shiftY		= shiftY;
		// Geometries marked as not clippable ignore the clip bounds.
		m_bClipActive	= m_bClipBounds && m_bIsClippable;
		for (int k=0; k<3 && m_bClipActive; k++) {
			// Sides which the display has not enabled are unbounded.
			double[] b = m_display != null ? m_display.getClipBounds(k) : new double[] {m_clipBounds[0].m_data[k], m_clipBounds[1].m_data[k]};
			m_clipMin[k] = b[0];
			m_clipMax[k] = b[1];
		}
		double[] h = new double[4];
		for (int i=0; i<m_numVertices; i++) {
			double[] p = m_vertexModel[i];
			modelPoint(model, m_vertex[i], p);
			m_vertexInBox[i] = inBox(p);
			boolean vis = project(trans, p[0], p[1], p[2], h);
			m_vertexVisible[i] = vis;
			int[] t = m_vertexTrans[i].m_data;
			toPixel(h, t);
			// Depth range only from vertices in front of the eye; none visible gives 0 and 0.
			if (vis) {
				if (t[2] < m_zMin) m_zMin = t[2];
				if (t[2] > m_zMax) m_zMax = t[2];
			}
		}
		if (m_zMin > m_zMax)
			m_zMin = m_zMax = 0;
		PdVector[] bnd = getBounds(false);
		if (bnd != null) {
			double[] c = new double[3];
			PdVector center = PdVector.blendNew(.5, bnd[0], .5, bnd[1]);
			modelPoint(model, center, c);
			project(trans, c[0], c[1], c[2], h);
			// Same shift and zoom as toPixel, but without the clamp.
			m_centerTrans.m_data[0] = (int)((h[0]+shiftX)*PS_ZOOM);
			m_centerTrans.m_data[1] = (int)((h[1]+shiftY)*PS_ZOOM);
			m_centerTrans.m_data[2] = (int)(h[2]*PS_ZOOM);
		}
	}

	private boolean inBox(double[] p) {
		for (int k=0; k<3 && m_bClipActive; k++)
			if (p[k] < m_clipMin[k] || p[k] > m_clipMax[k])
				return false;
		return true;
	}

	/** Projected point h to the integer pixel coordinates t, times PS_ZOOM. */
	private void toPixel(double[] h, int[] t) {
		double lim = m_autoClip;
		// Clamped to plus or minus m_autoClip, since points near the eye divide by a tiny w and
		// would overflow the int casts and the graphics coordinates.
		t[0] = (int)Math.max(-lim, Math.min(lim, (h[0]+m_shiftX)*PS_ZOOM));
		t[1] = (int)Math.max(-lim, Math.min(lim, (h[1]+m_shiftY)*PS_ZOOM));
		t[2] = (int)Math.max(-lim, Math.min(lim, h[2]*PS_ZOOM));
	}

	/**
	 * Cut an element at the clip box in world coordinates (Sutherland-Hodgman) and put the
	 * projected corners into the scratch arrays, their number into m_numClip.
	 * @return for each corner whether the edge starting there is a part of an element edge,
	 *			or null if less than two corners are left.
	 */
	private boolean[] clipElement(int[] v) {
		int n = v.length;
		double[][] p = new double[n][];
		boolean[] e = new boolean[n];
		for (int k=0; k<n; k++) {
			p[k] = m_vertexModel[v[k]];
			e[k] = true;
		}
		// Sutherland-Hodgman over the six planes of the box. sg turns each plane so that dc <= 0
		// means inside.
		for (int a=0; a<3; a++) {
			for (int side=0; side<2 && n>1; side++) {
				double b = side == 0 ? m_clipMin[a] : m_clipMax[a];
				double sg = side == 0 ? -1. : 1.;
				// One plane can at most double the corners of a polygon, so 2n entries are always
				// enough.
				double[][] q = new double[2*n][];
				boolean[] f = new boolean[2*n];
				int m = 0;
				for (int k=0; k<n; k++) {
					double[] c = p[k], d = p[(k+1)%n];
					double dc = sg*(c[a]-b), dd = sg*(d[a]-b);
					if (dc <= 0.) {
						q[m] = c;
						f[m++] = e[k];
						if (dd > 0.) {
							// The parameter lies in (0,1] because dc and dd have opposite signs.
							// For example, dc = -1 and dd = 3 give 0.25.
							q[m] = lerp(c, d, dc/(dc-dd));
							// The edge from this exit point runs along the clip plane up to the
							// next entry point. It is no element edge and gets no edge line.
							f[m++] = false;
						}
					} else if (dd <= 0.) {
						q[m] = lerp(c, d, dc/(dc-dd));
						f[m++] = e[k];
					}
				}
				p = q;
				e = f;
				n = m;
			}
		}
		if (n < 2)
			return null;
		assureScratch(n+1);
		double[] h = new double[4];
		int[] t = new int[3];
		for (int k=0; k<n; k++) {
			// Clipped corners are projected with the matrix and shift of the last projectItems, so
			// this is valid only after projectItems.
			project(m_projTrans, p[k][0], p[k][1], p[k][2], h);
			toPixel(h, t);
			m_px[k] = t[0];
			m_py[k] = t[1];
			m_pz[k] = t[2];
		}
		m_numClip = n;
		return e;
	}

	private static double[] lerp(double[] c, double[] d, double s) {
		return new double[] {c[0]+s*(d[0]-c[0]), c[1]+s*(d[1]-c[1]), c[2]+s*(d[2]-c[2])};
	}

	/**
	 * Cut the segment from vertex i0 to i1 at the clip box (Liang-Barsky) and project its ends.
	 * @return false if no part lies inside.
	 */
	private boolean clipSegment(int i0, int i1, int[] a, int[] b) {
		double[] p = m_vertexModel[i0], q = m_vertexModel[i1];
		double t0 = 0., t1 = 1.;
		for (int k=0; k<3; k++) {
			double d = q[k]-p[k];
			double[] lim = {m_clipMin[k]-p[k], m_clipMax[k]-p[k]};
			// A segment parallel to this axis is either wholly inside the slab or wholly outside
			// it.
			if (d == 0.) {
				if (lim[0] > 0. || lim[1] < 0.)
					return false;
				continue;
			}
			// Liang-Barsky: t0 is the latest entry and t1 the earliest exit over all axes. An
			// empty interval means the segment misses the box.
			double ta = lim[0]/d, tb = lim[1]/d;
			t0 = Math.max(t0, Math.min(ta, tb));
			t1 = Math.min(t1, Math.max(ta, tb));
		}
		if (t0 > t1)
			return false;
		double[] h = new double[4];
		double[] c = lerp(p, q, t0);
		project(m_projTrans, c[0], c[1], c[2], h);
		toPixel(h, a);
		c = lerp(p, q, t1);
		project(m_projTrans, c[0], c[1], c[2], h);
		toPixel(h, b);
		return true;
	}

	/** Homogeneous projection, returns false if the point lies behind the eye. */
	private static boolean project(PdMatrix m, double x, double y, double z, double[] res) {
		// Row 3 of the matrix gives the homogeneous w; w at or below 1e-3 counts as behind the
		// eye. w is then clamped to 1e-3 so the division keeps its sign and stays finite, and the
		// caller gets false.
		double w = m.m_data[3][0]*x+m.m_data[3][1]*y+m.m_data[3][2]*z+m.m_data[3][3];
		boolean vis = w > 1.e-3;
		if (!vis)
			w = 1.e-3;
		for (int k=0; k<3; k++)
			res[k] = (m.m_data[k][0]*x+m.m_data[k][1]*y+m.m_data[k][2]*z+m.m_data[k][3])/w;
		res[3] = w;
		return vis;
	}

	// ------------------------------------------------------------------------------------
	// Drawing.
	// ------------------------------------------------------------------------------------

	/** Set the pixel buffer of the scene, used to draw with the z-buffer. */
	public void setMIS(int width, int height, int[] pix) {
		m_pix			= pix;
		m_pixWidth		= width;
		m_pixHeight	= height;
	}
	public void clearMIS() {
		m_pix = null;
	}

	private boolean isPixelMode() {
		// Pixel mode needs the z-buffer enabled and buffers large enough for the set width and
		// height.
		return m_bEnableZBuffer && m_pix != null && m_zBuffer != null && m_pixWidth > 0 && m_pixHeight > 0
			&& m_zBuffer.length >= m_pixHeight && m_pix.length >= m_pixWidth*m_pixHeight;
	}

	/**
	 * Draw a single item.
	 * @param g			graphics of the image, not used when drawing with z-buffer
	 * @param item		index of item, see getNumItems()
	 * @param hCyan		relative depth in [0,1] for the depth cue, 1 is nearest
	 * @param height		depth of the item
	 */
	public void drawItem(Graphics g, int item, double hCyan, double height) {
		if (!isVisible() || item < 0)
			return;
		// Without graphics, only pixel mode can draw.
		if (g == null && !isPixelMode())
			return;
		// Items are numbered as vertices, then elements, then segments. For example, with 10
		// elements and 5 segments, item 12 is segment 2.
		if (m_useVertices) {
			if (item < m_numVertices) {
				if (getState(50))
					drawVertex(g, item, hCyan);
				return;
			}
			item -= m_numVertices;
		}
		if (m_useElements) {
			if (item < m_numElements) {
				drawElement(g, item, hCyan);
				return;
			}
			item -= m_numElements;
		}
		if (m_usePolygons && item < m_numSegments)
			drawSegment(g, item, hCyan);
	}

	/** Draw one element with its edges and vertices. */
	protected void drawElement(Graphics g, int ind, double hCyan) {
		int[] v = m_element[ind].m_data;
		int n = v.length;
		if (n < 2)
			return;
		boolean bCut = false;
		for (int k=0; k<n; k++) {
			// The element is skipped as a whole if any corner index is out of range or a corner
			// lies behind the eye.
			if (v[k] < 0 || v[k] >= m_numVertices || !m_vertexVisible[v[k]])
				return;
			// Clipping is needed only if a corner lies outside the clip box; inBox is always true
			// while clipping is off.
			bCut |= !m_vertexInBox[v[k]];
		}
		assureScratch(n+1);
		boolean[] edge = null;
		if (bCut) {
			edge = clipElement(v);
			if (edge == null)
				return;
			n = m_numClip;
		} else {
			for (int k=0; k<n; k++) {
				int[] t = m_vertexTrans[v[k]].m_data;
				m_px[k] = t[0];
				m_py[k] = t[1];
				m_pz[k] = t[2];
			}
		}
		// Orientation on screen, y points downward: negative area means the front side.
		double area = 0.;
		for (int k=0; k<n; k++) {
			int k1 = (k+1)%n;
			area += (double)m_px[k]*m_py[k1]-(double)m_px[k1]*m_py[k];
		}
		boolean bBack = area > 0.;
		// Back faces are dropped unless state 68, set by showBackface, is on.
		if (bBack && !getState(68))
			return;
		// Two corners have no area to fill and draw only as an edge.
		boolean bFill = getState(56) && n > 2;
		boolean bEdges = getState(52);
		boolean bPixel = isPixelMode();
		if (bFill) {
			Color col = getElementBaseColor(ind, bBack);
			// The normal uses the unclipped corners in model coordinates, so clipping does not
			// change the shading.
			double[] nrm = getElementNormal(v);
			// The back side is lit with the flipped normal.
			if (bBack) {
				nrm[0] = -nrm[0];	nrm[1] = -nrm[1];	nrm[2] = -nrm[2];
			}
			col = shade(col, nrm);
			col = depthcue(col, hCyan);
			int alpha = getAlpha();
			if (bPixel)
				fillPolygonZ(n, col.getRGB(), alpha);
			else {
				g.setColor(alpha < 255 ? new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha) : col);
				g.fillPolygon(scaleDown(m_px, n), scaleDown(m_py, n), n);
				// The outline in the fill colour closes pixel gaps between opaque neighbouring
				// faces when no edges are drawn.
				if (!bEdges && alpha == 255)
					g.drawPolygon(scaleDown(m_px, n), scaleDown(m_py, n), n);
			}
		}
		if (bEdges) {
			Color col = getGlobalEdgeColor();
			if (col == null)
				col = Color.black;
			col = depthcue(col, hCyan);
			int size = Math.max(1, (int)Math.round(getGlobalEdgeSize()*m_offFac));
			for (int k=0; k<n; k++) {
				int k1 = (k+1)%n;
				// a face seen edge-on has no area on screen and shows as its outline, cut edges too
				if (edge == null || edge[k] || area == 0.)
					drawLine(g, m_px[k], m_py[k], m_pz[k], m_px[k1], m_py[k1], m_pz[k1], col, size);
			}
		}
		if (getState(50)) {
			// Corners are taken from the unclipped element; drawVertex leaves out those outside
			// the box.
			for (int k=0; k<v.length; k++)
				drawVertex(g, v[k], hCyan);
		}
		if (getState(84)) {
			int cx = 0, cy = 0;
			for (int k=0; k<n; k++) {
				cx += m_px[k];
				cy += m_py[k];
			}
			drawLabel(g, String.valueOf(ind), cx/n, cy/n, 3);
		}
	}

	/** Color of an element before shading. */
	protected Color getElementBaseColor(int ind, boolean bBack) {
		Color col = null;
		// Colour priority: mark tag, back colour, element colour, mean of the vertex colours,
		// global element colour, light gray.
		if (getState(57) && m_element[ind].hasTag(TAG_MARK))
			col = m_globalElementTagColor;
		else if (bBack && getState(101)) {
			if (getState(102) && m_elementBackColor != null && ind < m_elementBackColor.length)
				col = m_elementBackColor[ind];
			if (col == null)
				col = m_globalElementBackColor;
		} else if (getState(98) && m_elementColor != null && ind < m_elementColor.length)
			col = m_elementColor[ind];
		else if ((getState(106) || getState(105)) && m_vertexColor != null) {
			int[] v = m_element[ind].m_data;
			int r = 0, gr = 0, b = 0, num = 0;
			for (int k=0; k<v.length; k++) {
				if (v[k] < m_vertexColor.length && m_vertexColor[v[k]] != null) {
					r += m_vertexColor[v[k]].getRed();
					gr += m_vertexColor[v[k]].getGreen();
					b += m_vertexColor[v[k]].getBlue();
					num++;
				}
			}
			if (num > 0)
				col = new Color(r/num, gr/num, b/num);
		}
		if (col == null)
			col = m_globalElementColor;
		if (col == null)
			col = Color.lightGray;
		return col;
	}

	/** Unit normal of a face after the model matrix, by Newell's method. */
	protected double[] getElementNormal(int[] v) {
		double[] nrm = new double[3];
		int n = v.length;
		for (int k=0; k<n; k++) {
			double[] a = m_vertexModel[v[k]];
			double[] b = m_vertexModel[v[(k+1)%n]];
			// Newell's sum also gives a usable normal for non-planar faces. Degenerate faces keep
			// the zero vector, which shades as ambient only.
			nrm[0] += (a[1]-b[1])*(a[2]+b[2]);
			nrm[1] += (a[2]-b[2])*(a[0]+b[0]);
			nrm[2] += (a[0]-b[0])*(a[1]+b[1]);
		}
		double len = Math.sqrt(nrm[0]*nrm[0]+nrm[1]*nrm[1]+nrm[2]*nrm[2]);
		if (len > 0.) {
			nrm[0] /= len;	nrm[1] /= len;	nrm[2] /= len;
		}
		return nrm;
	}

	/**
	 * Lambert shading: with lighting, the sum over the switched on lights of their colour
	 * times intensity times the cosine between normal and the direction towards the light,
	 * plus a little ambient light; without lighting, a light from the eye.
	 */
	protected Color shade(Color col, double[] nrm) {
		// With state 151 and without lighting, the flat colour is drawn unshaded.
		if (getState(151) && !m_bEnableLighting)
			return col;
		double r, g, b;
		double amb = .2;
		if (m_bEnableLighting && m_lights != null) {
			// The sum of the intensities is scaled to at most 1 above the ambient part.
			double sum = 0.;
			for (int i=0; i<m_lights.length; i++)
				if (m_lights[i] != null && m_lights[i].isSwitchedOn())
					sum += m_lights[i].getIntensity();
			// The direct part is scaled so that full light gives at most 1. For example, with two
			// lights of intensity 1, fac is .4 and a fully lit face gets .2+.4+.4 = 1. With one
			// light of intensity .5, fac is .8 and the face gets .2+.4 = .6.
			double fac = (1.-amb)/Math.max(1., sum);
			r = g = b = amb;
			for (int i=0; i<m_lights.length; i++) {
				PvLight light = m_lights[i];
				if (light == null || !light.isSwitchedOn())
					continue;
				PdVector d = light.m_directionView;
				// A face is lit only where its normal points against m_directionView.
				double lam = -(nrm[0]*d.m_data[0]+nrm[1]*d.m_data[1]+nrm[2]*d.m_data[2]);
				if (lam <= 0.)
					continue;
				double in = fac*light.getIntensity()*lam;
				Color lc = light.getColor();
				if (lc == null)
					lc = Color.white;
				r += in*lc.getRed()/255.;
				g += in*lc.getGreen()/255.;
				b += in*lc.getBlue()/255.;
			}
		} else {
			// The absolute value lights both sides of a face alike.
			double lam = Math.abs(nrm[0]*m_toEye.m_data[0]+nrm[1]*m_toEye.m_data[1]+nrm[2]*m_toEye.m_data[2]);
			r = g = b = amb+(1.-amb)*lam;
		}
		return new Color(clamp(col.getRed()*r), clamp(col.getGreen()*g), clamp(col.getBlue()*b));
	}

	private static int clamp(double c) {
		return c <= 0. ? 0 : (c >= 255. ? 255 : (int)c);
	}

	/** Fade a color towards the background with the depth, if depth cue is shown. */
	protected Color depthcue(Color col, double hCyan) {
		if (!m_bShowDepthcue || m_backColor == null)
			return col;
		// The factor f runs from .25 for the farthest items to 1 for the nearest. For example,
		// black on white at hCyan 0 becomes 255-.25*255 = 191.
		double f = .25+.75*Math.max(0., Math.min(1., hCyan));
		return new Color(
			clamp(m_backColor.getRed()+f*(col.getRed()-m_backColor.getRed())),
			clamp(m_backColor.getGreen()+f*(col.getGreen()-m_backColor.getGreen())),
			clamp(m_backColor.getBlue()+f*(col.getBlue()-m_backColor.getBlue())));
	}

	private int getAlpha() {
		if (!m_bShowTransparency)
			return 255;
		// For example, transparency .3 gives alpha 255*.7 = 178.
		return clamp(255.*(1.-m_transparency));
	}

	/** Draw a vertex as a filled square, with label if requested. */
	protected void drawVertex(Graphics g, int ind, double hCyan) {
		if (ind < 0 || ind >= m_numVertices || !m_vertexVisible[ind] || !m_vertexInBox[ind])
			return;
		PdVector vertex = m_vertex[ind];
		Color col = null;
		if (getState(51) && (vertex.hasTag(TAG_MARK) || vertex.hasTag(TAG_PICK) || vertex.hasTag(TAG_DRAG)))
			col = m_globalVertexTagColor;
		else if (getState(91) && m_vertexColor != null && ind < m_vertexColor.length)
			col = m_vertexColor[ind];
		if (col == null)
			col = m_globalVertexColor;
		if (col == null)
			col = Color.red;
		col = depthcue(col, hCyan);
		double s = m_globalVertexSize;
		if (getState(76) && m_vertexSize != null && ind < m_vertexSize.getSize())
			s = m_vertexSize.getEntry(ind);
		int size = Math.max(1, (int)Math.round(s*m_offFac));
		int[] t = m_vertexTrans[ind].m_data;
		if (s <= 0.) {
			// Vertices of size zero only carry their labels.
		} else if (isPixelMode()) {
			// The pixel buffer is not zoomed. Bias 2 puts vertices in front of edges (bias 1),
			// which lie in front of their faces.
			int x = t[0]/PS_ZOOM, y = t[1]/PS_ZOOM, z = t[2]/PS_ZOOM+zBias(2);
			int rgb = col.getRGB();
			// A square of side 2*size+1 pixels, so size 1 gives 3 by 3.
			for (int j=-size; j<=size; j++)
				for (int i=-size; i<=size; i++)
					putPixel(x+i, y+j, z, rgb);
		} else {
			// Graphics coordinates are zoomed by PS_ZOOM, so the square is too.
			int r = size*PS_ZOOM;
			g.setColor(col);
			g.fillRect(t[0]-r, t[1]-r, 2*r+1, 2*r+1);
			if (getState(99) && size > 1) {
				g.setColor(Color.black);
				g.drawRect(t[0]-r, t[1]-r, 2*r+1, 2*r+1);
			}
		}
		if (getState(80) || getState(81)) {
			String label = vertex.getName();
			// The index is shown as label only with states 80 and 85 and when the vertex has no
			// name.
			if (label == null && getState(80) && getState(85))
				label = String.valueOf(ind);
			if (label != null)
				drawLabel(g, label, t[0]+(size+2)*PS_ZOOM, t[1]-(size+2)*PS_ZOOM, 0);
		}
	}

	/** Draw a segment of a polygon, with its end vertices and an end arrow if requested. */
	protected void drawSegment(Graphics g, int seg, double hCyan) {
		int poly = m_segPoly[seg];
		int k = m_segInd[seg];
		int[] v = m_polygon[poly].m_data;
		// Segment k joins corners k and k+1 of its polygon.
		int i0 = v[k], i1 = v[k+1];
		if (i0 < 0 || i1 < 0 || i0 >= m_numVertices || i1 >= m_numVertices)
			return;
		if (!m_vertexVisible[i0] || !m_vertexVisible[i1])
			return;
		if (getState(54)) {
			Color col = null;
			if (getState(55) && m_polygon[poly].hasTag(TAG_MARK))
				col = m_globalPolygonTagColor;
			else if (getState(93) && m_polygonColor != null && poly < m_polygonColor.length)
				col = m_polygonColor[poly];
			if (col == null)
				col = m_globalPolygonColor;
			if (col == null)
				col = Color.black;
			col = depthcue(col, hCyan);
			double s = m_globalPolygonSize;
			if (getState(108) && m_polygonSize != null && poly < m_polygonSize.getSize())
				s = m_polygonSize.getEntry(poly);
			int size = Math.max(1, (int)Math.round(s*m_offFac));
			int[] a = m_vertexTrans[i0].m_data, b = m_vertexTrans[i1].m_data;
			// Clipped ends go into fresh arrays so that m_vertexTrans keeps the unclipped
			// projection for other items.
			if (!m_vertexInBox[i0] || !m_vertexInBox[i1]) {
				a = new int[3];
				b = new int[3];
				if (!clipSegment(i0, i1, a, b))
					return;
			}
			drawLine(g, a[0], a[1], a[2], b[0], b[1], b[2], col, size);
			// The arrow is drawn only on the last segment and only with graphics, not into the
			// pixel buffer.
			if (getState(90) && k == v.length-2 && !isPixelMode())
				drawArrow(g, a, b, size);
		}
		if (getState(50)) {
			// The start vertex is drawn only with the first segment. Each later segment draws its
			// end vertex.
			if (k == 0)
				drawVertex(g, i0, hCyan);
			drawVertex(g, i1, hCyan);
		} else if (getState(80)) {
			// Labels of the polygon vertices also without vertices, e.g. the axis names of the frame.
			if (k == 0)
				drawVertexLabel(g, i0);
			drawVertexLabel(g, i1);
		}
		// Name of the polygon at its start, e.g. the name of a ruler.
		String name = m_polygon[poly].getName();
		if (k == 0 && name != null && (getState(80) || getState(82)) && m_vertexInBox[i0])
			drawLabel(g, name, m_vertexTrans[i0].m_data[0], m_vertexTrans[i0].m_data[1], 2);
	}

	private void drawVertexLabel(Graphics g, int ind) {
		String label = m_vertex[ind].getName();
		if (label == null && getState(85))
			label = String.valueOf(ind);
		if (label == null)
			return;
		int[] t = m_vertexTrans[ind].m_data;
		drawLabel(g, label, t[0]+3*PS_ZOOM, t[1]-3*PS_ZOOM, 0);
	}

	private void drawArrow(Graphics g, int[] a, int[] b, int size) {
		double dx = b[0]-a[0], dy = b[1]-a[1];
		double len = Math.sqrt(dx*dx+dy*dy);
		if (len < 1.)
			return;
		// The arrow head is a third of the segment, at most (6+2*size)*PS_ZOOM long, and .4 of its
		// length wide on each side. For example, size 1 on a 60 pixel segment gives min(20, 8) =
		// 8.
		double l = Math.min(len/3., (6+2*size)*PS_ZOOM);
		dx /= len;	dy /= len;
		int[] xs = {b[0], (int)(b[0]-l*dx+.4*l*dy), (int)(b[0]-l*dx-.4*l*dy)};
		int[] ys = {b[1], (int)(b[1]-l*dy-.4*l*dx), (int)(b[1]-l*dy+.4*l*dx)};
		g.fillPolygon(xs, ys, 3);
	}

	/**
	 * Draw a label with the label settings of the geometry for the given label type
	 * (0 vertex, 1 edge, 2 polygon, 3 element, 4 tetra, 5 name, 6 title): font, style, size,
	 * color, pixel offset (attribute entries 0, 1) and alignment (entry 2: 0 head, 1 center,
	 * 2 tail; entry 3: 0 base, 1 middle, 2 top). With z-buffer the text is put into the pixel
	 * buffer in front of all items, since the pixel buffer is drawn over the graphics later.
	 */
	private void drawLabel(Graphics g, String label, int x, int y, int type) {
		boolean bPixel = isPixelMode();
		if (g == null && !bPixel)
			return;
		// The pixel buffer is not zoomed, so only m_offFac scales the font there.
		int zoom = m_offFac*(bPixel ? 1 : PS_ZOOM);
		if (bPixel) {
			x /= PS_ZOOM;
			y /= PS_ZOOM;
		}
		Font old = g != null ? g.getFont() : null;
		String name = m_labelFont != null && m_labelFont[type] != null ? m_labelFont[type] : (old != null ? old.getName() : "SansSerif");
		int style = m_labelStyle != null ? m_labelStyle.getEntry(type) : Font.PLAIN;
		double size = m_labelSize != null && m_labelSize.getEntry(type) > 0. ? m_labelSize.getEntry(type) : 12.;
		Font font = new Font(name, style, (int)Math.round(size*zoom));
		Color col = m_labelColor != null && m_labelColor[type] != null ? m_labelColor[type] : Color.black;
		java.awt.image.BufferedImage img = null;
		Graphics lg = g;
		if (bPixel) {
			// Without graphics, a 1 by 1 image only supplies the font metrics.
			img = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			lg = img.getGraphics();
		}
		lg.setFont(font);
		java.awt.FontMetrics fm = lg.getFontMetrics();
		if (m_labelAttribute != null && m_labelAttribute[type] != null) {
			int[] att = m_labelAttribute[type].m_data;
			// Entry 2 shifts left by half the text width per step, so 1 centers the text and 2
			// ends it at x. Entry 3 shifts down by half the ascent per step.
			x += att[0]*zoom-att[2]*fm.stringWidth(label)/2;
			y += att[1]*zoom+att[3]*fm.getAscent()/2;
		}
		if (!bPixel) {
			g.setColor(col);
			g.drawString(label, x, y);
			g.setFont(old);
			return;
		}
		lg.dispose();
		int w = Math.max(1, fm.stringWidth(label)), h = Math.max(1, fm.getAscent()+fm.getDescent());
		img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		lg = img.getGraphics();
		lg.setFont(font);
		lg.setColor(col);
		lg.drawString(label, 0, fm.getAscent());
		lg.dispose();
		int rgb = col.getRGB();
		for (int j=0; j<h; j++) {
			int py = y-fm.getAscent()+j;
			for (int i=0; i<w; i++) {
				int px = x+i;
				// Text pixels are copied where the glyph alpha is at least 128, with no depth
				// test, so labels stay on top.
				if (px >= 0 && py >= 0 && px < m_pixWidth && py < m_pixHeight && (img.getRGB(i, j)>>>24) >= 128)
					m_pix[py*m_pixWidth+px] = rgb | 0xff000000;
			}
		}
	}

	/** Draw the name or title of the geometry into the upper left corner. */
	public void drawTitle(Graphics g) {
		if (g == null)
			return;
		String text = isShowingTitle() ? getTitle() : null;
		if (text == null && m_geometry != null)
			text = isShowingTitle() ? m_geometry.getTitle() : m_geometry.getName();
		if (text == null)
			text = getName();
		if (text == null)
			return;
		g.setColor(Color.black);
		g.drawString(text, 5*m_offFac*PS_ZOOM, 15*m_offFac*PS_ZOOM);
	}

	/**
	 * Draw a line of given thickness, in the current graphics, or from x0,y0 to x1,y1.
	 * @param xCorner	array of at least 4 entries used for the corners of a thick line
	 * @param yCorner	array of at least 4 entries used for the corners of a thick line
	 * @param bRound	draw round ends
	 */
	public static void drawLineThick(Graphics g, int thick, int[] xCorner, int[] yCorner,
												int x0, int y0, int x1, int y1, boolean bRound) {
		if (g == null)
			return;
		if (thick <= 1) {
			g.drawLine(x0, y0, x1, y1);
			return;
		}
		double dx = x1-x0, dy = y1-y0;
		double len = Math.sqrt(dx*dx+dy*dy);
		double h = .5*thick;
		if (len > 0.) {
			// Offset of half the thickness, perpendicular to the line.
			double nx = -dy/len*h, ny = dx/len*h;
			xCorner[0] = (int)Math.round(x0+nx);	yCorner[0] = (int)Math.round(y0+ny);
			xCorner[1] = (int)Math.round(x1+nx);	yCorner[1] = (int)Math.round(y1+ny);
			xCorner[2] = (int)Math.round(x1-nx);	yCorner[2] = (int)Math.round(y1-ny);
			xCorner[3] = (int)Math.round(x0-nx);	yCorner[3] = (int)Math.round(y0-ny);
			g.fillPolygon(xCorner, yCorner, 4);
		}
		// A line of length zero, or with round ends, gets a dot of the line thickness at each end.
		if (bRound || len == 0.) {
			g.fillOval(x0-thick/2, y0-thick/2, thick, thick);
			g.fillOval(x1-thick/2, y1-thick/2, thick, thick);
		}
	}

	private void drawLine(Graphics g, int x0, int y0, int z0, int x1, int y1, int z1, Color col, int size) {
		if (isPixelMode()) {
			drawLineZ(x0/PS_ZOOM, y0/PS_ZOOM, z0/PS_ZOOM+zBias(1), x1/PS_ZOOM, y1/PS_ZOOM, z1/PS_ZOOM+zBias(1), col.getRGB(), size);
			return;
		}
		g.setColor(col);
		if (size > 1 && g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D)g;
			java.awt.Stroke old = g2.getStroke();
			// The stroke is scaled by PS_ZOOM like the coordinates.
			g2.setStroke(new BasicStroke(size*PS_ZOOM, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.drawLine(x0, y0, x1, y1);
			g2.setStroke(old);
		} else
			g.drawLine(x0, y0, x1, y1);
	}

	private int[] scaleDown(int[] a, int n) {
		int[] r = new int[n];
		System.arraycopy(a, 0, r, 0, n);
		return r;
	}

	private void assureScratch(int n) {
		if (m_px.length < n) {
			m_px = new int[2*n];
			m_py = new int[2*n];
			m_pz = new int[2*n];
		}
	}

	/** Depth offset which puts lines and points in front of the faces they lie on. */
	private static int zBias(int level) {
		return level*(int)(PvCamera.Z_STRETCH/50.);
	}

	// ------------------------------------------------------------------------------------
	// Z-buffer drawing into the pixel buffer of the scene.
	// ------------------------------------------------------------------------------------

	/**
	 * Special geometries, e.g. the coordinate frame, are drawn behind or over the others in
	 * their own depth scale, they neither read nor write the z-buffer.
	 */
	private boolean usesDepth() {
		return !m_bSpecial && m_drawingOrder == 0;
	}

	private void putPixel(int x, int y, int z, int rgb) {
		if (x < 0 || y < 0 || x >= m_pixWidth || y >= m_pixHeight)
			return;
		if (usesDepth()) {
			// Larger z is nearer; a pixel is written when it is at least as near as the stored
			// one.
			if (z < m_zBuffer[y][x])
				return;
			m_zBuffer[y][x] = z;
		}
		m_pix[y*m_pixWidth+x] = rgb | 0xff000000;
	}

	/** Fill the convex polygon in the scratch arrays as a fan of triangles. */
	private void fillPolygonZ(int n, int rgb, int alpha) {
		int d = PS_ZOOM;
		// Fan from corner 0, correct for convex polygons: n corners give n-2 triangles.
		for (int k=1; k<n-1; k++)
			fillTriangleZ(m_px[0]/d, m_py[0]/d, m_pz[0]/d, m_px[k]/d, m_py[k]/d, m_pz[k]/d,
							  m_px[k+1]/d, m_py[k+1]/d, m_pz[k+1]/d, rgb, alpha);
	}

	private void fillTriangleZ(int x0, int y0, int z0, int x1, int y1, int z1, int x2, int y2, int z2, int rgb, int alpha) {
		double area = (double)(x1-x0)*(y2-y0)-(double)(x2-x0)*(y1-y0);
		if (area == 0.)
			return;
		// The bounding box is cut to the buffer, so only pixels on screen are tested.
		int xmin = Math.max(0, Math.min(x0, Math.min(x1, x2)));
		int xmax = Math.min(m_pixWidth-1, Math.max(x0, Math.max(x1, x2)));
		int ymin = Math.max(0, Math.min(y0, Math.min(y1, y2)));
		int ymax = Math.min(m_pixHeight-1, Math.max(y0, Math.max(y1, y2)));
		double inv = 1./area;
		boolean bDepth = usesDepth();
		for (int y=ymin; y<=ymax; y++) {
			int[] zrow = m_zBuffer[y];
			int off = y*m_pixWidth;
			for (int x=xmin; x<=xmax; x++) {
				double w0 = ((double)(x1-x)*(y2-y)-(double)(x2-x)*(y1-y))*inv;
				double w1 = ((double)(x2-x)*(y0-y)-(double)(x0-x)*(y2-y))*inv;
				double w2 = 1.-w0-w1;
				if (w0 < 0. || w1 < 0. || w2 < 0.)
					continue;
				int z = (int)(w0*z0+w1*z1+w2*z2);
				if (bDepth && z < zrow[x])
					continue;
				// Transparent fills blend without writing depth, so they never hide items drawn
				// later behind them.
				if (alpha >= 255) {
					if (bDepth)
						zrow[x] = z;
					m_pix[off+x] = rgb | 0xff000000;
				} else
					m_pix[off+x] = blend(m_pix[off+x], rgb, alpha);
			}
		}
	}

	private static int blend(int dst, int src, int alpha) {
		int a = alpha, b = 255-alpha;
		// For example, alpha 128 with source red 255 over 0 gives 128*255/255 = 128.
		int r = (((src>>16)&255)*a+((dst>>16)&255)*b)/255;
		int g = (((src>>8)&255)*a+((dst>>8)&255)*b)/255;
		int bl = ((src&255)*a+(dst&255)*b)/255;
		return 0xff000000 | (r<<16) | (g<<8) | bl;
	}

	private void drawLineZ(int x0, int y0, int z0, int x1, int y1, int z1, int rgb, int size) {
		int steps = Math.max(Math.abs(x1-x0), Math.abs(y1-y0));
		// Offsets cover exactly size pixels: size 3 gives -1..1, and size 2 gives 0..1.
		int h0 = -(size-1)/2, h1 = size/2;
		for (int s=0; s<=steps; s++) {
			// A line of no length draws a single point.
			double t = steps == 0 ? 0. : (double)s/steps;
			int x = (int)Math.round(x0+t*(x1-x0));
			int y = (int)Math.round(y0+t*(y1-y0));
			int z = (int)(z0+t*(z1-z0));
			for (int j=h0; j<=h1; j++)
				for (int i=h0; i<=h1; i++)
					putPixel(x+i, y+j, z, rgb);
		}
	}

	/**
	 * Burn an element with its flat color into a texture image; the scanlines give the
	 * pixels of the element in the image.
	 */
	public void burnElement(int ind, int[] pix, int width, int height, PsScanline scanline, boolean bOverWrite) {
		if (ind < 0 || ind >= m_numElements || scanline == null)
			return;
		int rgb = getElementBaseColor(ind, false).getRGB();
		for (int j=0; j<scanline.m_length; j++) {
			int y = scanline.m_ymin+j;
			if (y < 0 || y >= height)
				continue;
			// Span ends may come in either order. They are clamped to the image, and 0 counts as
			// an empty pixel when not overwriting.
			int xa = Math.max(0, Math.min(scanline.m_xa[j], scanline.m_xe[j]));
			int xe = Math.min(width-1, Math.max(scanline.m_xa[j], scanline.m_xe[j]));
			for (int x=xa; x<=xe; x++) {
				if (bOverWrite || pix[y*width+x] == 0)
					pix[y*width+x] = rgb;
			}
		}
	}

	// ------------------------------------------------------------------------------------
	// Picking and tagging. Rectangles are given in pixels of the image.
	// ------------------------------------------------------------------------------------

	private boolean inside(Rectangle r, int ind) {
		int[] t = m_vertexTrans[ind].m_data;
		// The rectangle includes its right and bottom borders.
		int x = t[0]/PS_ZOOM, y = t[1]/PS_ZOOM;
		return x >= r.x && x <= r.x+r.width && y >= r.y && y <= r.y+r.height;
	}

	/** Geometry vertex of given index, or the vertex of this container. */
	private PdVector getGeometryVertex(int ind) {
		PdVector v = null;
		if (m_geometry != null)
			v = m_geometry.getVertex(ind);
		return v;
	}

	/**
	 * Find the nearest visible vertex within the rectangle, tag it in geometry and container.
	 * @return index of the vertex, or -1.
	 */
	public int pickVertex(Rectangle r, int tag) {
		if (r == null || !isVisible())
			return -1;
		int best = -1;
		int zBest = Integer.MIN_VALUE;
		int n = Math.min(m_numVertices, m_vertexTrans.length);
		for (int i=0; i<n; i++) {
			if (!m_vertexVisible[i] || !inside(r, i))
				continue;
			// Among the vertices in the rectangle, the nearest one, with the largest z, wins.
			if (best == -1 || m_vertexTrans[i].m_data[2] > zBest) {
				best = i;
				zBest = m_vertexTrans[i].m_data[2];
			}
		}
		if (best != -1)
			setTagVertex(best, tag);
		return best;
	}
	/** Tag a vertex in geometry and container. */
	public void setTagVertex(int ind, int tag) {
		if (ind < 0 || ind >= m_numVertices)
			return;
		super.setTagVertex(ind, tag);
		PdVector v = getGeometryVertex(ind);
		if (v != null)
			v.setTag(tag);
	}
	/** Clear the tag of a vertex in geometry and container. */
	public void releaseVertex(int ind, int tag) {
		if (ind < 0 || ind >= m_numVertices)
			return;
		m_vertex[ind].clearTag(tag);
		PdVector v = getGeometryVertex(ind);
		if (v != null)
			v.clearTag(tag);
	}
	/** Tag all visible vertices within the rectangle. */
	public void tagVertices(Rectangle r, int tag) {
		if (r == null)
			return;
		for (int i=0; i<m_numVertices && i<m_vertexTrans.length; i++)
			if (m_vertexVisible[i] && inside(r, i))
				setTagVertex(i, tag);
	}
	/** Clear the mark, pick and drag tags of the vertices within the rectangle. */
	public void untagVertices(Rectangle r) {
		if (r == null)
			return;
		for (int i=0; i<m_numVertices && i<m_vertexTrans.length; i++) {
			if (inside(r, i)) {
				releaseVertex(i, TAG_MARK);
				releaseVertex(i, TAG_PICK);
				releaseVertex(i, TAG_DRAG);
			}
		}
	}
	/** Clear the mark tag of all vertices. */
	public void untagAllVertices() {
		for (int i=0; i<m_numVertices; i++)
			releaseVertex(i, TAG_MARK);
	}
	/** Indices of all vertices with the mark tag. */
	public PiVector getTaggedVertices() {
		PiVector res = new PiVector();
		for (int i=0; i<m_numVertices; i++) {
			PdVector v = getGeometryVertex(i);
			if (v == null)
				v = m_vertex[i];
			// The mark tag of the geometry vertex counts first; the container vertex only when the
			// geometry has none.
			if (v.hasTag(TAG_MARK))
				res.addEntry(i);
		}
		return res;
	}

	private void tagElement(int ind, int tag, boolean bSet) {
		if (ind < 0 || ind >= m_numElements)
			return;
		PiVector e = m_geometry != null ? m_geometry.getElement(ind) : null;
		if (bSet) {
			m_element[ind].setTag(tag);
			if (e != null) e.setTag(tag);
		} else {
			m_element[ind].clearTag(tag);
			if (e != null) e.clearTag(tag);
		}
	}
	private void tagPolygon(int ind, int tag, boolean bSet) {
		if (ind < 0 || ind >= m_numPolygons)
			return;
		PiVector p = m_geometry != null ? m_geometry.getPolygon(ind) : null;
		if (bSet) {
			m_polygon[ind].setTag(tag);
			if (p != null) p.setTag(tag);
		} else {
			m_polygon[ind].clearTag(tag);
			if (p != null) p.clearTag(tag);
		}
	}
	public void pickElement(int ind, int tag) { tagElement(ind, tag, true); }
	public void releaseElement(int ind, int tag) { tagElement(ind, tag, false); }
	public void pickPolygon(int ind, int tag) { tagPolygon(ind, tag, true); }
	public void releasePolygon(int ind, int tag) { tagPolygon(ind, tag, false); }

	/** True if all vertices of the index set are visible and lie within the rectangle. */
	private boolean inside(Rectangle r, int[] v) {
		if (v == null || v.length == 0)
			return false;
		for (int k=0; k<v.length; k++)
			if (v[k] < 0 || v[k] >= m_numVertices || !m_vertexVisible[v[k]] || !inside(r, v[k]))
				return false;
		return true;
	}
	/** Mark all elements lying within the rectangle. */
	public void tagElements(Rectangle r) {
		for (int i=0; r!=null && i<m_numElements; i++)
			if (inside(r, m_element[i].m_data))
				tagElement(i, TAG_MARK, true);
	}
	public void untagElements(Rectangle r) {
		for (int i=0; r!=null && i<m_numElements; i++)
			if (inside(r, m_element[i].m_data))
				tagElement(i, TAG_MARK, false);
	}
	/** Mark all polygons lying within the rectangle. */
	public void tagPolygons(Rectangle r) {
		for (int i=0; r!=null && i<m_numPolygons; i++)
			if (inside(r, m_polygon[i].m_data))
				tagPolygon(i, TAG_MARK, true);
	}
	public void untagPolygons(Rectangle r) {
		for (int i=0; r!=null && i<m_numPolygons; i++)
			if (inside(r, m_polygon[i].m_data))
				tagPolygon(i, TAG_MARK, false);
	}

	/**
	 * Pick the front element under a display pixel. The pixel is found in the projected
	 * triangles of the elements; the picked point is the barycentric combination of the
	 * element vertices.
	 * @param x			pixel of the display
	 * @param y			pixel of the display
	 * @param base		base point of the pick ray in world coordinates
	 * @param dir		unit direction of the pick ray
	 * @return pick event, or null if no element is hit.
	 */
	public PvPickEvent intersectionWithLine(int x, int y, PdVector base, PdVector dir) {
		if (!isVisible() || !m_useElements)
			return null;
		// A display pixel becomes a projected coordinate by multiplying with m_offFac and PS_ZOOM,
		// the scale of m_vertexTrans. For example, pixel 10 with m_offFac 2 and PS_ZOOM 1 gives
		// 20.
		double px = (double)x*m_offFac*PS_ZOOM, py = (double)y*m_offFac*PS_ZOOM;
		int bestElem = -1, bestSub = -1;
		double bestZ = -Double.MAX_VALUE;
		double[] bestBary = new double[3];
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			if (v == null || v.length < 3)
				continue;
			boolean ok = true;
			for (int k=0; k<v.length && ok; k++)
				ok = v[k] >= 0 && v[k] < m_numVertices && m_vertexVisible[v[k]];
			if (!ok)
				continue;
			int[] a = m_vertexTrans[v[0]].m_data;
			// Elements are split into the fan triangles (0, j, j+1) as in fillPolygonZ, and
			// bestSub keeps j of the hit triangle.
			for (int j=1; j<v.length-1; j++) {
				int[] b = m_vertexTrans[v[j]].m_data, c = m_vertexTrans[v[j+1]].m_data;
				double area = (double)(b[0]-a[0])*(c[1]-a[1])-(double)(c[0]-a[0])*(b[1]-a[1]);
				if (area == 0.)
					continue;
				// Barycentric weights divided by the signed area, so the inside test works for
				// both orientations of the triangle.
				double w0 = ((b[0]-px)*(c[1]-py)-(c[0]-px)*(b[1]-py))/area;
				double w1 = ((c[0]-px)*(a[1]-py)-(a[0]-px)*(c[1]-py))/area;
				double w2 = 1.-w0-w1;
				if (w0 < 0. || w1 < 0. || w2 < 0.)
					continue;
				double z = w0*a[2]+w1*b[2]+w2*c[2];
				// Larger z is nearer, so the front element under the pixel wins.
				if (z > bestZ) {
					bestZ = z;
					bestElem = e;
					bestSub = j;
					bestBary[0] = w0;	bestBary[1] = w1;	bestBary[2] = w2;
				}
			}
		}
		if (bestElem == -1)
			return null;
		int[] v = m_element[bestElem].m_data;
		int[] corner = {v[0], v[bestSub], v[bestSub+1]};
		int dim = m_dim;
		PvPickEvent pick = new PvPickEvent(dim);
		PdVector pnt = new PdVector(dim);
		double[] world = new double[3];
		for (int k=0; k<3; k++) {
			PdVector vk = m_vertex[corner[k]];
			for (int i=0; i<dim && i<vk.getSize(); i++)
				pnt.m_data[i] += bestBary[k]*vk.m_data[i];
			for (int i=0; i<3; i++)
				world[i] += bestBary[k]*m_vertexModel[corner[k]][i];
		}
		double dist = 0.;
		if (base != null && dir != null && base.getSize() >= 3 && dir.getSize() >= 3)
			for (int i=0; i<3; i++)
				dist += (world[i]-base.m_data[i])*dir.m_data[i];
		PdBary bary = new PdBary(bestElem, bestBary[0], bestBary[1], bestBary[2]);
		int vertexInd = -1;
		for (int k=0; k<3; k++)
			if (Math.abs(1.-bestBary[k]) < .1)
				vertexInd = corner[k];
		double[] nrm = getElementNormal(v);
		PdVector normal = new PdVector(dim);
		for (int i=0; i<dim && i<3; i++)
			normal.m_data[i] = nrm[i];
		pick.setGeometry(m_geometry);
		pick.setVertex(pnt);
		pick.setDistance(dist);
		pick.setHorDistance(0.);
		pick.setElementInd(bestElem);
		pick.setElementSubInd(bestSub);
		pick.setBary(bary);
		pick.setVertexInd(vertexInd);
		pick.setViewBase(base);
		pick.setViewDir(dir);
		pick.setNormal(normal);
		return pick;
	}

	// ------------------------------------------------------------------------------------
	// Editing the geometry from the display.
	// ------------------------------------------------------------------------------------

	/** Add a vertex to the geometry. @return index of the new vertex, or -1. */
	public int addGeometryVertex(PdVector vertex) {
		int ind = -1;
		PdVector v = vertex;
		// A copy is resized to the dimension of the geometry, so the vector of the caller keeps
		// its size.
		if (vertex != null && m_geometry != null && vertex.getSize() != m_geometry.getDimOfVertices()) {
			v = (PdVector)vertex.clone();
			v.setSize(m_geometry.getDimOfVertices());
		}
		if (m_geometry instanceof PgPointSet)
			ind = ((PgPointSet)m_geometry).addVertex(v);
		else if (m_geometry instanceof PgJvxSrc)
			ind = ((PgJvxSrc)m_geometry).addVertex(v);
		else
			PsDebug.warning("geometry cannot add vertices");
		// update pulls the new data and tells the scene the new number of items.
		if (ind >= 0)
			update(m_geometry);
		return ind;
	}
	/** Add an element, or a polygon to a polygon set, to the geometry. */
	public int addGeometryElement(PiVector element) {
		int ind = -1;
		if (m_geometry instanceof PgElementSet)
			ind = ((PgElementSet)m_geometry).addElement(element);
		else if (m_geometry instanceof PgPolygonSet)
			ind = ((PgPolygonSet)m_geometry).addPolygon(element);
		else if (m_geometry instanceof PgJvxSrc)
			ind = ((PgJvxSrc)m_geometry).addElement(element);
		else
			PsDebug.warning("geometry cannot add elements");
		if (ind >= 0)
			update(m_geometry);
		return ind;
	}
	/** Move a vertex of the geometry. */
	public void setGeometryVertex(int ind, PdVector vertex) {
		if (m_geometry == null || vertex == null)
			return;
		PdVector v = m_geometry.getVertex(ind);
		if (v == null)
			return;
		// Coordinates missing in the given vector become 0.
		for (int i=0; i<v.getSize(); i++)
			v.m_data[i] = i < vertex.getSize() ? vertex.m_data[i] : 0.;
		// The vertex of the container is kept in step when it is a separate object.
		if (ind < m_numVertices && m_vertex[ind] != v)
			m_vertex[ind].copyArray(v);
	}
}
