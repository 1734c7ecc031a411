package jv.viewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsImage;
import jv.objectGui.PsScanline;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/** The scene collects all geometry containers and renders them.
  * The getGeometryContainer() routine allows to access the geometry container
  * associated with the geometry.
  */
public final class PvScene extends PsObject
{

	/** Reference to all geometries. This is a concatenated list of special
	  * and normal geometry for easy access.
	  */
	private PvGeometry[] m_allGeometry;

	/** Number of all geometries. */
	private int m_numAllGeometries;

	/** Maximum number of geometries, container size of m_geometry. */
	protected int m_maxNumGeometries;

	/** Number of normal geometries in scene. */
	protected int m_numGeometries;

	/** List of normal geometries in scene.
	  */
	protected PvGeometry[] m_geometry;

	/** List of special geometries in scene, e.g., labels.
	  */
	protected Vector m_special;

	/** Current geometry. */
	protected PvGeometry m_currentGeom;

	/** Number of geometric items of all normal geometries. */
	protected int m_numItems;	
	
	/** Index list for all geometric items. An int triple is kept for each geometry;
	  * the 1st element contains the start of the geometry, the 2nd the end of 
	  * the geometry and the 3rd is used to verify whether number of items has
	  * changed.
	  */
	protected int[][] m_itemInd; 
	
	/** Container for height of all geometric items. */
	protected double[] m_itemHeight;	
	
	/** Sorted index array of all geometric items. */
	protected int[] m_itemSort; 

	/** Dimension of points. This attribute specifies the dimension of the underlying
	  * points for each geometry. This may differ from the dimension of the display.
	  */
	protected int m_dim;

	/** Bounds of the scene, computed each time bounds are requested. */
	protected PdVector[] m_bndBox;

	/** Center of scene. */
	protected PdVector m_center;

	/** Selected vertex. */
	protected int m_pickedVertex;

	/** Selected geometry. */
	protected int m_pickedGeometry;



//	Attributes used for rendering, they get passed to geometries.
//	-------------------------------------------------------------


	/** Index of the geometry currently being drawn, used by
	  * getHeightOfElementInCurrentGeometry().
	  */
	private int m_geomInd;

	/** Boundary destination buffers shared by all geometries. */
	private PiVector[] m_faceDestBnd;
	private int[][] m_colDestBnd;
	private int[][] m_lightDestBnd;

	/** Scene's identifier array for boundary destinations, shared by all geometries.
	  */
	protected PiVector m_bndIdentifier = null;

	/** Dimension of the boundary destination entries.
	  */
	protected int m_dimWithZBuffer = 4;

	/** Bounds on z for all objects. */
	protected int m_zMin,  m_zMax;

	protected PdVector m_cameraPos = new PdVector(3);
	protected PdVector m_cameraDir = new PdVector(3);

	/** TRUE if geometries are burned into their textures instead of being painted.
	 */
	protected boolean m_bIsBurning = true;


	/** Two dimensional texture buffer. Used only when transparency is shown with
	  * regular texture blending method. Then all texture elements store data here.
	  */
	protected int[][] m_tpBuffer = null;



	/** Two dimensional array of color values, used while showing transparency
	  * with the regular texture blending method. During processing of texture 
	  * the existing color value is stored here and any new color has to be blended
	  * with the current values.
	  */
	protected int[][] m_colBuffer = null;
	

	protected static boolean m_bTiming = false;
	protected static long m_timeTexBnd = 0;
	protected static long m_timeTexScan = 0;
	protected static long m_timePaint = 0;



//	Image for burning purposes.
//	---------------------------

	/** Image used to show generated image.
	  */
	private transient Image m_destImage;

	private int m_imgWidth;
	private int m_imgHeight;

	/** Memory image source for the generated image.
	  */
	private transient MemoryImageSource m_mis;

	/** Container for destination pixels. This array allocated and re-allocated as needed.
	  */
	protected PiVector m_pix = new PiVector();

	/** Container for initialization pixels. This array allocated and re-allocated as needed.
	  */
	private PiVector m_pixZero = new PiVector();

	/** TRUE if a background image is shown in the viewer. */
	private boolean m_bBackImage = false;

	/** Background color of viewer at time image was originally created. */
	private int m_backColor = 0xffffffff;

	/** TRUE if the transparency which is not part of the background image is initialized. */
	private boolean m_bTransparency = false;


// Constructors, initialization methods and clearing methods.
// ----------------------------------------------------------


	private void collectAllGeometries()
	{
		// Rebuilds the flat list as the normal geometries followed by the special ones in Vector
		// order. It must be called after every change to m_geometry, m_numGeometries or m_special,
		// because lookups and selection only search m_allGeometry.
		m_numAllGeometries = m_numGeometries + m_special.size();
		m_allGeometry = new PvGeometry[m_numAllGeometries];
		if(m_numAllGeometries == 0) return;
		int i = 0;
		for (; i < m_numGeometries; i++)
		{
			m_allGeometry[i] = m_geometry[i];
		}
		Enumeration e = m_special.elements();
		while(e.hasMoreElements())
		{
			m_allGeometry[i++] = (PvGeometry)e.nextElement();
		}
	}


	public void setState(int key, boolean state)
	{
		switch (key)
		{
			case 69 :
			break;
			case 70 :
			break;
			default : PsDebug.warning("invalid key = " + key); break;
		}
	}


	private int getGeometryIndOfItem(int item)
	{
		for (int g = 0; g < m_numGeometries; g++)
		{
			// Ranges are inclusive and contiguous, so the first geometry whose range contains the
			// item owns it. -1 is returned when no range contains the item.
			if (m_itemInd[g][0] <= item && item <= m_itemInd[g][1])
				return g;
		}
		PsDebug.warning("missing geometry of item = " + item);
		return -1;	// Error, not found
	}


	private int getNumAllGeometryContainers()
	{
		return m_numGeometries + m_special.size();
	}


	/** Creation method, creates a scene comprising no geometry.
	  */
	public PvScene()
	{
		m_numGeometries = 0;
		assureIndexList();
		m_allGeometry = new PvGeometry[0];
		m_special = new Vector();

		m_bIsBurning = false;
		init();
	}


	/** Does this scene already refer to geometry. */
	public boolean containsGeometry(PgGeometryIf geom)
	{
		if(geom == null)
			return false;
		if(getGeometryContainer(geom) != null)
			return true;
		return false;
	}


	/** Routine for generating the image and painting it to the screen.
	  * @param g	graphics to display content
	  */
	public void paint(Graphics g, PvDisplayIf display)
	{
		// Get number of geometries to render.
		if(m_bTiming)
		{
			PsDebug.initTime();
			m_timeTexBnd = 0;
			m_timeTexScan = 0;
		}
		int numGeom = getNumAllGeometryContainers();
		// Nothing is drawn when there are no containers, or when only normal geometries exist and
		// they have no items. If special geometries are present, painting proceeds even with zero
		// items.
		if(numGeom == 0 || (numGeom == m_numGeometries && m_numItems == 0))
			return;

		double hCyan = 0.0;
		double hFac;

	// Collect information about lights; lights are not symmetric if any light
	// uses a shading other than 0.
		boolean bLightsSymmetric = true;
		boolean bShowDepthcue = display.isShowingDepthcue();
		boolean bEnabledZBuffer;
		PvLight[] lights = null;					// Lights in viewing coordinate
		PdMatrix modelMat = display.getTransMatrix(4);
		PdMatrix camMatsC = display.getTransMatrix(128);
		PdMatrix projMat = display.getTransMatrix(2);
		PdMatrix camMat = display.getTransMatrix(1);
		PdMatrix projMatU = display.getTransMatrix(2002);
		PdMatrix camMatsU = display.getTransMatrix(2001);

		PvCameraIf camera = display.getCamera();
		// A non-zero projection entry [3][2] marks a perspective projection. Its value is reused
		// below as the stretch for placing the camera position.
		boolean bProject = projMat.m_data[3][2] != 0;

		double stretchUU = projMat.m_data[3][2];
		if(bProject)
		{
			m_cameraDir.sub(camera.getPosition(), camera.getInterest());
			double invUU = -1.0 / (PvCamera.SIZE*stretchUU);
			m_cameraPos.blendBase(camera.getInterest(), invUU, m_cameraDir);
		}
		else
		{
			m_cameraDir.sub(camera.getPosition(), camera.getInterest());
			// In the parallel case a fixed stretch of -0.001 stands in for the projection entry,
			// which places the camera position far along the view direction.
			double invUU = -1.0 / (PvCamera.SIZE*(-0.001));
			m_cameraPos.blendBase(camera.getInterest(), invUU, m_cameraDir);
		}

		boolean bLighting = display.getLightingModel() == 1;
		if(bLighting)
		{
			PvLightIf[] allLights = display.getLights();

		//	Convert the lights to the viewing coordinate.
			lights = new PvLight[allLights.length];
			for(int i = 0; i < allLights.length; i++)
			{
				lights[i] = (PvLight)allLights[i];
				// One light with a shading other than 0 makes all lights count as non-symmetric
				// for every geometry.
				if(lights[i].getShading() != 0)
					bLightsSymmetric = false;

				if(lights[i].getReference() == 1)
				{
				//	Transform the light into viewing coordinates.
					lights[i].m_directionView.leftMultAffin(camMatsC, lights[i].m_direction, false);
					lights[i].m_directionView.normalize();
					PvGeometry geom = getGeometryContainer(lights[i]);
					lights[i].m_positionView.leftMultAffin(camMatsC, lights[i].m_position, true);
					// The light's own geometry container is moved to the viewing-space position
					// and interest. Its model matrix is reset to identity so the transform is not
					// applied a second time.
					geom.setVertex(0, lights[i].m_positionView);
					lights[i].m_interestView.leftMultAffin(camMatsC, lights[i].m_interest, true);
					geom.setVertex(1, lights[i].m_interestView);
					if(geom.hasModelMatrix())
					{
						PdMatrix M = geom.getModelMatrix();
						M.setIdentity();
					}
				}
				else
				{
					lights[i].m_positionView.copyArray(lights[i].m_position);
					lights[i].m_interestView.copyArray(lights[i].m_interest);
					lights[i].m_directionView.copyArray(lights[i].m_direction);
					PvGeometry geom = getGeometryContainer(lights[i]);
					geom.setVertices(lights[i].getVertices());
				}
			}
		}


	// Size of the offscreen display.
		Dimension rect = new Dimension(((PvDisplay)display).m_widthOff, ((PvDisplay)display).m_heightOff);


	// Setup all visible geometries.
		PvGeometry geom;
		PvGeometry[] geoms = getAllGeometryContainers();
		m_zMin = Integer.MAX_VALUE;
		m_zMax = Integer.MIN_VALUE;
		boolean bVertices = false;	// TRUE if any part of the scene shows vertex indices or labels.
		boolean bShowTex = false;	// TRUE if any part of the scene is textured.
		boolean bTransparency = false;	// TRUE if any part of the scene
										// uses transparency.
		boolean bShade = false;			// TRUE if any geometry has state 100.
		boolean bShadeTexture = false;	// TRUE if any geometry has state 103.

		for (int i = 0; i < numGeom; i++)
		{
			geom = geoms[i];
			if(!geom.isVisible())
				continue;
			geom.m_dispSize = rect;
			// A second display size scaled by PS_ZOOM is kept for computations done in the zoomed
			// fixed-point space.
			geom.m_dispSizePS_ZOOM = new Dimension(rect.width*PvGeometry.PS_ZOOM, rect.height*PvGeometry.PS_ZOOM);
			geom.m_bPerspectivity = bProject;
			geom.m_bLightsSymmetric = bLightsSymmetric;
			geom.m_cameraPos.copyArray(m_cameraPos);
			geom.m_cameraDir.copyArray(m_cameraDir);
			if(bProject)
			{
				if(geom == getGeometryContainer(((PvDisplay)display).m_coordFrame))
					geom.m_bAutoClip = false;	// Do not clip global coordinate frame !!
				else
					geom.m_bAutoClip = true;
				geom.m_autoClip = 134217727;
			}
			else
				geom.m_bAutoClip = false;

			if(!bVertices && geom.isShowingVertices() && 
				(geom.isShowingIndices() || geom.isShowingVertexLabels()))
				bVertices = true;
			if(geom.m_bShowTexture)
			{
				bShowTex = true;
			}
			geom.assureTexture(geom.m_bShowTexture);
			// Texture with any blending mode other than 1 also counts as transparency. It forces
			// the scene-wide transparency buffers and the ordered drawing path below.
			if(geom.m_bShowTransparencyOrig || (geom.m_bShowTexture && geom.getBlendingMode() != 1))
			{
				bTransparency = true;
			}
			if(geom.getState(100))
				bShade = true;
			if(geom.getState(103))
				bShadeTexture = true;

			if(geom.getState(151))
			{	// Geometry ignores lighting.
				geom.setEnabledLighting(false);
				geom.setLights(null);
			}
			else
			{
				geom.setEnabledLighting(bLighting);
				geom.setLights(lights);
			}

			geom.setEnabledClipCamera(display.isEnabledClip());
			geom.m_clipFar = PvGeometry.PS_ZOOM*PvCamera.Z_STRETCH*display.getFarClip();
			geom.m_clipNear = PvGeometry.PS_ZOOM*PvCamera.Z_STRETCH*display.getNearClip();
			geom.setEnabledClipBounds(display.isEnabledClipBounds());

			if(display.isEnabledClipBounds())
			{
				for (int j = 0; j < 3; j++)
				{
					geom.m_clipBounds[0].setEntry(j, ((PvDisplay)display).m_clipBoundMin[j].getValue());
					geom.m_clipBounds[1].setEntry(j, ((PvDisplay)display).m_clipBoundMax[j].getValue());
				}
			}
			geom.setOffFac(((PvDisplay)display).m_offFac);

		}
		bEnabledZBuffer = ((PvDisplay)display).isEnabledZBuffer();
		if(bTransparency && rect.width > 0 && rect.height > 0)
		{
			// The buffers are reallocated only on a size change. Both always share the same
			// height-by-width shape and are released together when no transparency is shown.
			if(m_tpBuffer == null || m_tpBuffer.length != rect.height || m_tpBuffer[0].length != rect.width)
			{
				m_tpBuffer = new int[rect.height][rect.width];
				m_colBuffer = new int[rect.height][rect.width];
			}
		}
		else
		{
			// Disable buffers, they are only needed for transparency.
			m_tpBuffer = null;
			m_colBuffer = null;
		}


		long timeSetup = 0;

		if(m_bTiming)
			timeSetup = PsDebug.getTimeIncr();


		for (int i = 0; i < numGeom; i++)
		{
			geom = geoms[i];
			if(!geom.isVisible())
				continue;

			geom.m_camera = camera;
			geom.m_zBuffer = ((PvDisplay)display).getZBuffer();
		// Set common buffers, they get stored at time of painting.
			geom.m_colBuffer = m_colBuffer;
			geom.m_tpBuffer = m_tpBuffer;

		// Pass the Alpha value and wether any item is transparent to the geometry.
		// If any item is transparent, then all items must be treated as transparent
		// because otherwise the ordering of computations of the transparent
		// pixels gets mixed up.
			if(bTransparency)
			{
				// Once any geometry is transparent, all geometries are drawn as transparent with
				// value 0, so the blending of transparent pixels stays in draw order. The user's
				// original setting is restored on a paint without transparency.
				if(!geom.m_bShowTransparencyOrig)
				{
				// Show geometry transparent, if and only if user has not specified so.
					geom.m_bShowTransparency = true;
					geom.m_transparency = 0;
				}
			}
			else if(!geom.m_bShowTransparencyOrig && geom.m_bShowTransparency)
			{
			// Restore the original transparency settings of the geometry.
				geom.m_bShowTransparency = geom.m_bShowTransparencyOrig;
				geom.m_transparency = geom.m_transparencyOrig;
			}

			geom.m_backColor = display.getBackgroundColor();
			geom.m_bShowEdgeAura = display.isShowingEdgeAura();
			geom.showBndBox(display.isShowingBndBox());
			geom.m_bShowEdgeOnce = display.isShowingEdgesOnce();
			geom.m_bShowDepthcue = !geom.getState(150) && bShowDepthcue;
			geom.m_scene = this;
			geom.m_bEnableZBuffer = bEnabledZBuffer;

			PdMatrix matUnit = null;
			if(geom.hasModelMatrix())
			{
				matUnit = geom.getModelMatrix();
			}


		// Transformation are grouped into a projection part and into the remaining part.

			if(geom == getGeometryContainer(((PvDisplay)display).m_coordFrame))
				geom.projectItems(camMatsU, projMatU, modelMat, matUnit);
			else
				geom.projectItems(camMat, projMat, modelMat, matUnit);

			geom.m_bAdaptiveSize = display.isEnabledAdaptiveSize();
			geom.m_bEnable3DLook = display.isEnabled3DLook();
			m_zMin = Math.min(m_zMin, geom.getZMin());
			m_zMax = Math.max(m_zMax, geom.getZMax());
			if(geom.m_bEnable3DLook)
			{
				geom.m_camPos3D = camera.getPosition();
				geom.m_camView3D = camera.getViewDir();
				geom.m_camUp3D = camera.getUpVector();
				geom.m_camHor3D.cross(geom.m_camView3D, geom.m_camUp3D);
				// Integer division by the smaller window side. The resulting offset is then scaled
				// by the display's off factor for the 3D look.
				int zOff = (int)(PvCamera.Z_STRETCH*PvCamera.SIZE/Math.min(((PvDisplay)display).m_nWidth, ((PvDisplay)display).m_nHeight));
				geom.m_z3DLookFac = zOff/((PvDisplay)display).m_offFac;
			}
		}

		long timeProj = 0;
		if(m_bTiming)
			timeProj = PsDebug.getTimeIncr();

		if(display.isEnabledAdaptiveSize() || display.isEnabled3DLook())
		{
		// Undo adaptive size and 3DLook for special geometry which is always kept
		// in the local coordinate system.
			Enumeration e = m_special.elements();
			while(e.hasMoreElements())
			{
				geom = (PvGeometry)e.nextElement();
				geom.m_bAdaptiveSize = false;
				geom.m_bEnable3DLook = false;
			}
		}

	// Burn all visible geometries.
		if(m_bIsBurning)
		{
			for (int i = 0; i < numGeom; i++)
			{
				geom = geoms[i];
				if(!geom.isVisible())
					continue;
				burnGeometry(geom, display);
			}
			return;
		}

	// Create the boundary destinations shared by all geometries if texture,
	// z-buffer or states 100 or 103 require them, otherwise release them.
		if(bShowTex || bEnabledZBuffer || bShadeTexture || bShade)
		{
			// One boundary destination per pixel along the border of the display. For example, a
			// 100 by 50 display gives 2*(50+100) = 300 entries, and the identifier array gets
			// twice that.
			int dest = 2*(rect.height+rect.width);
			m_faceDestBnd = PiVector.realloc(m_faceDestBnd, dest, m_dimWithZBuffer);
			if(m_bndIdentifier == null)
				m_bndIdentifier = new PiVector();
			m_bndIdentifier.setSize(2*dest);

			if(m_colDestBnd == null || m_colDestBnd.length != dest)
			{
				m_colDestBnd = new int[dest][3];
			}

			if(m_lightDestBnd == null || m_lightDestBnd.length != dest)
			{
				m_lightDestBnd = new int[dest][6];
			}

		// Provide geometry with the pixel buffer and the destination structure.
			for (int i = 0; i < numGeom; i++)
			{
				geom = geoms[i];
				geom.m_dispSize = rect;
				// A negative width means the memory image source was reset and not yet recreated.
				// In that case painting stops here, before any item is drawn.
				if(m_imgWidth < 0)
					return;
				geom.setMIS(m_imgWidth, m_imgHeight, m_pix.m_data);
				geom.m_faceDestBnd = m_faceDestBnd;
				geom.m_colDestBnd = m_colDestBnd;
				geom.m_lightDestBnd = m_lightDestBnd;
				geom.m_bndIdentifier = m_bndIdentifier;
				// Every geometry receives the depth range of the whole scene, so depth-based
				// shading is consistent across geometries.
				geom.m_sceneZFac = m_zMax - m_zMin;
			}
		}
		else
		{
			m_faceDestBnd = null;
			m_bndIdentifier = null;
			m_colDestBnd = null;
			m_lightDestBnd = null;
		
		// Clear the memory image source if it has been used previously.
			for (int i = 0; i < numGeom; i++)
			{
				geom = geoms[i];
				geom.clearMIS();
				geom.m_faceDestBnd = null;
				geom.m_colDestBnd = null;
				geom.m_lightDestBnd = null;
				geom.m_bndIdentifier = null;
			}
		}

		boolean bEnabledFastZBuffer = PvDisplay.isEnabledFastZBuffer();

		for (int i = 0; i < numGeom; i++)
		{
			geom = geoms[i];
			// The fast scanline path is used only with the fast z-buffer and when none of
			// transparency, texture, depthcue, or states 103 and 100 apply.
			if(bEnabledFastZBuffer && bEnabledZBuffer)
			{
				boolean bSlow = geom.m_bShowTransparency;
				if(!bSlow)
					bSlow = geom.m_bShowTexture;
				if(!bSlow)
					bSlow = bShowDepthcue;
				if(!bSlow)
					bSlow = geom.getState(103);
				if(!bSlow)
					bSlow = geom.getState(100);
				geom.m_bFastScanline = !bSlow;
			}
			else
				geom.m_bFastScanline = false;

			geom.m_bFastClipping = PvDisplay.isEnabledFastClipping();
		}
		if(m_bTiming)
			timeSetup += PsDebug.getTimeIncr();


	// Calculate height of all items.
		copyItemHeight();

		boolean bPainters = display.isEnabledPainters();
		double maxHeight;
		double minHeight;
		// With the fast z-buffer, or without the painter's algorithm, items are not sorted. The
		// identity order is used, and the minimum and maximum height are found by a linear scan.
		if(bEnabledFastZBuffer && bEnabledZBuffer || (!bPainters || m_numItems <= 0))
		{
			minHeight = Double.MAX_VALUE;
			maxHeight = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < m_numItems; i++)
			{
				if(m_itemHeight[i] > maxHeight)
					maxHeight = m_itemHeight[i];
				if(m_itemHeight[i] < minHeight)
					minHeight = m_itemHeight[i];
				m_itemSort[i] = i;
			}
		}
		else
		{
		// Sort in increasing order of height, always start with height of items to
		// ensure minimum and obtain maximum too.
			PuMath.heapsort(m_numItems, m_itemHeight, m_itemSort);
			// After the ascending heapsort, the first and last sorted entries give the minimum and
			// maximum height. This path is reached only when m_numItems > 0.
			minHeight = m_itemHeight[m_itemSort[0]];
			maxHeight = m_itemHeight[m_itemSort[m_numItems - 1]];
		}

		long timeHeight = 0;
		long timePaint = 0;

		if(m_bTiming)
		{
			timeHeight = PsDebug.getTimeIncr();
			timeSetup += timeProj + timeHeight;
		}


	// Display special geometries drawn first behind all other items.
		Enumeration e = m_special.elements();
		while(e.hasMoreElements())
		{
			geom = (PvGeometry)e.nextElement();
			int drawType = geom.getDrawingOrder();
			// Bit 2 of the drawing order selects drawing behind the main items. Bit 1, further
			// below, selects drawing in front of them. A geometry with both bits set is drawn
			// twice.
			if((drawType & 2) == 0 || !geom.isVisible())
				continue;
			geom.m_bShowEdgeOnce = false;
			geom.m_bShowDepthcue = false;
			geom.showBackface(true);
			int numItems = geom.getNumItems();
			for (int j = 0; j < numItems; j++)
				geom.drawItem(g, j, hCyan, 0.0);
			geom.showBackface(false);	// Reset back face display flag.
		}

		boolean bSameHeights = false;
		hFac = maxHeight - minHeight;
		// When all heights are nearly equal, the depthcue factor is fixed at 1.0. This avoids
		// dividing by a range close to zero.
		if(hFac < 1.e-10)
		{
			bSameHeights = true;
			hCyan = 1.0;
		}


	// Display all items in sorted order. If no vertex labels, no transparency
	// and no texture are shown and the z-buffer is enabled, the item index is
	// reversed.

		if(m_numGeometries == 1)
		{
			m_geomInd = 0;
			if(m_geometry[m_geomInd].isVisible())
			{
				for (int j = 0; j < m_numItems; j++)
				{
					int item;
					// Under a plain z-buffer the index is mirrored. For example, with 8 items,
					// sort entry 0 maps to item 7. Labels, transparency or texture keep the sorted
					// order instead.
					if(!bVertices && bEnabledZBuffer && !bTransparency && !bShowTex)
						item = m_numItems - m_itemSort[j] - 1;
					else
						item = m_itemSort[j];

					if(bShowDepthcue && !bSameHeights)
					{
						// Normalised depth in the range 0 to 1. For example, with heights from 2
						// to 6, a height of 5 gives (5-2)/4 = 0.75.
						hCyan = (m_itemHeight[item] - minHeight)/hFac;
					}
					// Items are passed to the geometry by their local index, which is the global
					// index minus the geometry's start offset.
					m_geometry[m_geomInd].drawItem(g, item - m_itemInd[m_geomInd][0], hCyan, m_itemHeight[item]);
				}
			}
		}
		else
		{
			for (int j = 0; j < m_numItems; j++)
			{
				int item;
				if(!bVertices && bEnabledZBuffer && !bTransparency && !bShowTex)
					item = m_numItems - m_itemSort[j] - 1;
				else
					item = m_itemSort[j];

				// With several geometries, each item's owner is found by a linear search over the
				// index ranges.
				m_geomInd = getGeometryIndOfItem(item);
				if(!(m_geometry[m_geomInd].isVisible()))
				{
					continue;
				}
				if(bShowDepthcue && !bSameHeights)
				{
					hCyan = (m_itemHeight[item] - minHeight)/hFac;
				}
				m_geometry[m_geomInd].drawItem(g, item - m_itemInd[m_geomInd][0], hCyan, m_itemHeight[item]);
			}
		}

	// Show all titles after the geometry.
		for (int i = 0; i < numGeom; i++)
		{
			geom = geoms[i];
			if(geom.isVisible() && (geom.isShowingName() || geom.isShowingTitle()))
				geom.drawTitle(g);
		}

	// Display special geometries drawn later in front of the main items.
		e = m_special.elements();
		while(e.hasMoreElements())
		{
			geom = (PvGeometry)e.nextElement();
			int drawType = geom.getDrawingOrder();
			if((drawType & 1) == 0 || !geom.isVisible())
				continue;
			geom.m_bShowEdgeOnce = false;
			geom.m_bShowDepthcue = false;
			int numItems = geom.getNumItems();
			for (int j = 0; j < numItems; j++)
				geom.drawItem(g, j, hCyan, 0.0);
		}

		if(m_bTiming)
		{
			timePaint = PsDebug.getTimeIncr();

			long timeAll = PsDebug.getTimeUsed();
			long timeSetup2 = timePaint + timeHeight + timeProj;

			display.setName("Time: all = " + timeAll + ", setup = " +
				(timeSetup2) + ", paint = " + timePaint
				+ ", height = " + timeHeight + ", proj = " + timeProj
				+ "\n texBnd = " + m_timeTexBnd
				+ ", texScan = " + m_timeTexScan);
		}
	}


	/** Create the memory image source if not yet done. Use new pixel buffer if 
	  * necessary, otherwise reinitialize the existing pixels.
	  */
	protected void assureMIS_new(int width, int height, PvDisplayIf display, boolean bTransparency)
	{
		// Allocate data, use same array if still of same size. The filling of the
		// background depends on the existence of a background image.
		if(m_mis == null || m_imgHeight != height
			|| m_imgWidth != width
			|| m_bTransparency != bTransparency
			|| (m_bBackImage != display.isShowingBackgroundImage())
			|| (m_backColor != display.getBackgroundColor().getRGB())
			)
		{
			m_imgWidth = width;
			m_imgHeight = height;
			if(m_pix == null)
			{
				m_pix = new PiVector();
				m_pixZero = new PiVector();
			}
			m_pix.setSize(m_imgWidth*m_imgHeight);
			m_pixZero.setSize(m_imgWidth);
			m_bBackImage = display.isShowingBackgroundImage();
			m_backColor = display.getBackgroundColor().getRGB();

			if(m_bBackImage)
			{
				// Get image pixels for the background image.
				Image image = ((PvDisplay)display).m_imageOff;
				int allPix[] = PsImage.getPixels(image);
				m_pix.copy(allPix, m_imgWidth*m_imgHeight);
			}
			else
			{
				// The background fill depends on the transparency mode. With transparency the
				// alpha byte is cleared. When transparency has just been switched off, the full
				// background color including alpha is used.
				if(bTransparency)
					m_pixZero.setConstant(m_backColor & 0x00ffffff);
				else
				{
					if(m_bTransparency != bTransparency)
						// Use background color with transparency information.
						m_pixZero.setConstant(m_backColor);
					else
						// Use background color without transparency information.
						m_pixZero.setConstant(m_backColor & 0x00ffffff);
				}
			}
			// The row template is copied into every row, so the pixel buffer starts filled with
			// the background.
			if(!m_bBackImage)
			{
				int offset = 0;
				for (int j = 0; j < m_imgHeight; j++)
				{
					System.arraycopy(m_pixZero.m_data, 0, m_pix.m_data, offset, m_imgWidth);
					offset += m_imgWidth;
				}
			}
			m_bTransparency = bTransparency;

			// Pixels are passed by reference and the source is animated, so later writes into
			// m_pix become visible after newPixels() in drawMIS_new.
			m_mis = new MemoryImageSource(m_imgWidth, m_imgHeight, m_pix.m_data, 0, m_imgWidth);
			m_mis.setAnimated(true);
			m_destImage = ((Component)display).createImage(m_mis);
		}
		else
		{
			// Reinitialize the existing pixels.
			if(!m_bBackImage)
			{
				int offset = 0;
				for (int j = 0; j < m_imgHeight; j++)
				{
					System.arraycopy(m_pixZero.m_data, 0, m_pix.m_data, offset, m_imgWidth);
					offset += m_imgWidth;
				}
			}
			else
			{
				Image image = ((PvDisplay)display).m_imageOff;
				int allPix[] = PsImage.getPixels(image);
				m_pix.copy(allPix, m_imgWidth*m_imgHeight);
			}
		}
	}

	/** Clears the memory image source.
	  */
	protected void resetMIS()
	{
		m_bBackImage = false;
		m_backColor = 0xffffffff;
		m_bTransparency = false;
		// A width of -1 marks the image as reset. paint() checks for this and stops before handing
		// out pixel buffers.
		m_imgWidth = -1;
		m_imgHeight = -1;
		m_pix.setSize(0);
		m_pixZero.setSize(0);
		m_mis = null;
		m_destImage = null;
	}

	/** Draw the image of the memory image source.
	  */
	protected void drawMIS_new(Graphics g, PvDisplayIf display)
	{
	// Inform the memory image source that the image data has changed.
		if(m_mis == null)
			return;
		m_mis.newPixels();

	// Draw the image.
		if(m_destImage != null)
			g.drawImage(m_destImage, 0, 0, null);
	}


	/** Assure indexing tables if geometry changes.
	  */
	private void assureIndexList()
	{
		// An empty scene resets to a capacity of 20. This also discards any larger arrays left by
		// addGeometry growth, so m_itemInd entries must be rewritten by update() after geometries
		// are added again.
		if(m_numGeometries == 0)
		{
			m_maxNumGeometries = 20;
			m_geometry = new PvGeometry[m_maxNumGeometries];
			m_itemInd = new int[m_maxNumGeometries][3];
			m_numItems = 0;
			m_itemHeight = null;
			m_itemSort = null;
			return;
		}
	// Update new index array.
		m_itemInd[0][0] = 0;
		for (int g = 0; g < m_numGeometries; g++)
		{
			// End index is inclusive. For example, if geometry 0 has 5 items and geometry 1 has 3,
			// the ranges are [0,4] and [5,7]. A geometry with 0 items gets end = start - 1, an
			// empty range that getGeometryIndOfItem never matches.
			m_itemInd[g][1] = m_itemInd[g][0] + m_itemInd[g][2] - 1;
			if(g + 1 < m_numGeometries)
				m_itemInd[g + 1][0] = m_itemInd[g][1] + 1;
		}

	// Assume that the last geometry contains the final number of items.
		m_numItems = m_itemInd[m_numGeometries - 1][1] + 1;
		// The sort array is reallocated together with the height array so that both always have
		// length m_numItems. Old contents are not preserved; copyItemHeight refills the heights on
		// every paint.
		if(m_itemHeight == null || m_itemHeight.length != m_numItems)
		{
			m_itemHeight = new double[m_numItems];
			m_itemSort = new int[m_numItems];
		}
	}


	/** Update, keep track of the number of items for a given geometry.
	  */
	public boolean update(Object event)
	{
		Enumeration e = m_special.elements();
		while(e.hasMoreElements())
			if(event == e.nextElement()) return true;

		for (int g = 0; g < m_numGeometries; g++)
		{
			if(m_geometry[g] != event)
				continue;

			// The third entry caches the item count last seen. The index ranges are rebuilt only
			// when the count actually changes, so an unchanged geometry is cheap to update.
			if(m_itemInd[g][2] == m_geometry[g].getNumItems())
				return true;
			else
			{
				m_itemInd[g][2] = m_geometry[g].getNumItems();
				assureIndexList();
				return super.update(null);
			}
		}
		PsDebug.warning("missing geometry");
		return super.update(event);
	}


	/** Get all geometry containers, normal and special.
	  */
	protected PvGeometry[] getAllGeometryContainers()
	{
		return m_allGeometry;
	}


	/** Select the current geometry.
	  */
	public void selectGeometry(PvGeometry geom)
	{
		if(geom == null)
			return;

		for(int i = 0; i < m_numAllGeometries; i++)
		{
			if(m_allGeometry[i] == geom)
			{
				m_currentGeom = geom;
				return;
			}
		}
		PsDebug.warning("geometry not found, name = " + geom.getGeometry().getName());
	}



	/** Method to burn a geometry. The element textures of the geometry are
	  * burned into a texture image.
	  */
	protected static void burnGeometry(PvGeometry geom, PvDisplayIf display)
	{

	// Assume that the parameters for the element texture have been set, i.e.,
	// the texture width and texture height has been set.
		PdVector[][] etex = geom.getElementTextures();
		if(etex == null)
		{
			PsDebug.warning("missing element texture coordinates, create element textures before calling burn.");
			return;
		}
		int w = geom.m_textureWidth;
		int h = geom.m_textureHeight;
		if(w < 1 || h < 1)
		{
			PsDebug.warning("missing texture width and height, create texture before calling burn.");
			return;
		}

	// Allocate a Pixel buffer.
		int[] pix = new int[w*h];

	// Compute the scanline object. All scanline computations are done in image
	// coordinates, i.e., y is downward. Therefore the parameterization coordinates
	// must be transformed into image coordinates before. Texture coordinates 
	// are set in the range from 0 to 1 while image coordinates range from 0 
	// to textureWidth - 1 and from 0 to textureHeight - 1.
		PsScanline scanline = new PsScanline();
		boolean bOverWrite = false;
		int numElements = geom.getNumElements();
		for (int i = 0; i < numElements; i++)
		{
		// Compute the actual scanlines.
			scanline.makeScanlines((int)(etex[i][0].m_data[0]*(w - 1)), (int)((1.0 - etex[i][0].m_data[1])*(h - 1)), 
			(int)(etex[i][1].m_data[0]*(w - 1)), (int)((1.0 - etex[i][1].m_data[1])*(h - 1)), 
			(int)(etex[i][2].m_data[0]*(w - 1)), (int)((1.0 - etex[i][2].m_data[1])*(h - 1)));
		// Burn the element texture into the texture image.
			geom.burnElement(i, pix, w, h, scanline, bOverWrite);
		}
		geom.setTexture(pix, w, h, 0, 0);
		MemoryImageSource mis = new MemoryImageSource(w, h, pix, 0, w);
		Image img = ((Component)display).createImage(mis);
		geom.getGeometry().setTextureImage(img);
	}


	/** Get the diameter of the scene.
	  */
	public double getDiameter()
	{
		if(m_numItems == 0)
			return 0.0;

		PdVector[] ext = getBounds();

		return PdVector.dist(ext[0],ext[1]);
	}


	/** Copy the either already transformed vertex, unused vertex or element
	  * height of all geometries to m_itemHeight array.
	  */
	private void copyItemHeight()
	{
		PvGeometry geom;
		for (int g = 0; g < m_numGeometries; g++)
		{
			int item = 0;
			geom = m_geometry[g];

			if(geom.m_useVertices)
			{
				int m = geom.getNumVertices();

				for (int j = 0; j < m; j++)
					m_itemHeight[m_itemInd[g][0] + j] = geom.m_vertexTrans[j].m_data[2];
				item = m;
			}
			else if(geom.m_useUnusedVertices)
			{
				int[] index = geom.getUnusedVertices();

				if(index != null)
				{
					int m = geom.getNumUnusedVertices();

					// Copy height of the unused vertices.
					for (int j = 0; j < m; j++)
						m_itemHeight[m_itemInd[g][0] + j]
						= geom.m_vertexTrans[index[j]].m_data[2];
					item = m;
				}
			}
			if(geom.m_useElements)
			{
				double h;
				int m = geom.getNumElements();
				PiVector[] elemInd = geom.getElements();
				for (int j = 0; j < m; j++)
				{	// Average height of the element vertices.
					h = 0.0;
					int[] ind = elemInd[j].m_data;

					// An element without vertex indices gets height 0.0.
					if(ind != null && ind.length > 0)
					{
						for (int k = 0; k < ind.length; k++)
							h += geom.m_vertexTrans[ind[k]].m_data[2];
						h /= ind.length;
					}
					m_itemHeight[m_itemInd[g][0] + item + j] = h;
				}
				item += m;
			}
			if(geom.m_usePolygons)
			{
				int index = 0;
				double h;
				int m = geom.getNumPolygons();
				PiVector[] polygon = geom.getPolygons();
				for (int j = 0; j < m; j++)
				{
					h = 0.0;
					int[] ind = polygon[j].m_data;
					// Each polygon contributes one item per segment, so a polygon with n vertices
					// adds n-1 heights. Polygons with fewer than 2 vertices add none.
					if(ind != null && ind.length > 1)
					{
						// Height of each polygon segment is the mean of its end points.
						for (int k = 0; k < ind.length - 1; k++)
						{
							h = (geom.m_vertexTrans[ind[k]].m_data[2] +
								geom.m_vertexTrans[ind[k + 1]].m_data[2])/2;
							m_itemHeight[m_itemInd[g][0] + item + index++] = h;
						}
					}
				}
			}
		}
	}



	/** Get the geometry container to a given geometry. 
	  * @param geom		geometry for which the geometry container must be provided.
	  * @return			geometry container, null if requested geometry is not
	  *					yet in scene.
	  */
	protected PvGeometry getGeometryContainer(PgGeometryIf geom)
	{
		if(geom == null)
			return null;
		for(int i = 0; i < m_numAllGeometries; i++)
		{
			if(m_allGeometry[i].getGeometry() == geom)
				return m_allGeometry[i];
		}
		return null;
	}


	/** Get the overall dimensions of the scene.
	  */
	public PdVector[] getBounds()
	{
		// Sized to the current capacity, which is at least m_numGeometries, so every visible
		// geometry fits.
		PdVector[] minExt = new PdVector[m_maxNumGeometries];
		PdVector[] maxExt = new PdVector[m_maxNumGeometries];
		int numGeom = 0;

		// Go through all objects in scene to find extent.
		// Get bounds for each object.

		for (int g = 0; g < m_numGeometries; g++)
		{
			PvGeometry geom = m_geometry[g];
			if(!geom.isVisible())
				continue;
			// Do not include Lights into bounds.
			if(geom.m_geometry instanceof PvLight)
				continue;
			PdVector[] bounds = geom.getBounds(true);
			// Bounds may be null in case the geometry has not yet been parsed.
			if(bounds != null)
			{
				minExt[numGeom] = bounds[0];
				maxExt[numGeom] = bounds[1];
				numGeom++;
			}
		}
		if(numGeom != 0)
		{
			// numGeom>0 means some geometry to show
			PdVector.min(m_bndBox[0], minExt, numGeom);
			PdVector.max(m_bndBox[1], maxExt, numGeom);
		}

		// When no visible, non-light geometry has bounds, the box collapses to the origin. The
		// same shared m_bndBox array is returned in every case.
		if(numGeom == 0)
		{
			m_bndBox[0].setConstant(0.0);
			m_bndBox[1].setConstant(0.0);
			return m_bndBox;
		}
		return m_bndBox;
	}


	/** Initialization.
	  */
	public void init()
	{
		super.init();
		m_name = null;

		m_dim = 3;
		m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);
		m_bndBox[0].setConstant(-10.0);
		m_bndBox[1].setConstant(10.0);
		m_center = new PdVector(m_dim);
		m_center.setConstant(0.0);
	}


	/** Remove a single geometry from scene.
	  * @param geom	geometry to be removed from the scene.
	  * @return		current geometry after removal.
	  */
	public PvGeometry removeGeometry(PvGeometry geom)
	{
		if(geom == null)
			return null;
		if(m_special.contains(geom))
		{
			m_special.removeElement(geom);
			collectAllGeometries();
			if(geom == m_currentGeom)
			{
				if(m_numGeometries > 0)
				{
					int i = 0;
					for (int g = 0; g < m_numGeometries; g++)
					{
						if(m_geometry[g].isVisible())
						{
							i = g;
							break;
						}
					}
					// After the current geometry is removed, the first visible normal geometry
					// becomes current. If none is visible, geometry 0 is selected.
					selectGeometry(m_geometry[i]);
				}
				else
				{
					m_numItems = 0;
					m_currentGeom = null;
				}
			}
			return m_currentGeom;
		}
	
	// Normal geometry
		for(int i = 0; i < m_numGeometries; i++)
		{
			if(m_geometry[i] == geom)
			{
				m_numGeometries--;
				if(i < m_numGeometries)
				{
					// Removal swaps the last geometry into the freed slot, so the order of normal
					// geometries is not stable. Its cached item count moves with it, and the
					// ranges are recomputed by assureIndexList below.
					m_geometry[i] = m_geometry[m_numGeometries];
					m_itemInd[i][2] = m_itemInd[m_numGeometries][2];
				}
				m_geometry[m_numGeometries] = null;
				collectAllGeometries();
				assureIndexList();
				if(m_numGeometries > 0)
				{
					if(geom == m_currentGeom)
					{
						int i1 = 0;
						for (int g = 0; g < m_numGeometries; g++)
						{
							if(m_geometry[g].isVisible())
							{
								i1 = g;
								break;
							}
						}
						selectGeometry(m_geometry[i1]);
					}
				}
				else
					m_currentGeom = null;
				// Clears the cached count of the slot that is now past the end. A later geometry
				// added into this slot then starts from 0 items until update() sets its count.
				m_itemInd[m_numGeometries][2] = 0;
				return m_currentGeom;
			}
		}

		// Geometry not found in scene
		return m_currentGeom;
	}



	/** Add a single geometry to scene.
	  * @param geom	geometry to be added to the scene.
	  */
	public void addGeometry(PvGeometry geom)
	{
		if(geom == null)
			return;
		// Special geometries, and any geometry with a non-zero drawing order, are kept outside the
		// item index. They are drawn separately before or after the sorted items and contribute
		// nothing to m_numItems.
		if(geom.isSpecial() ||  geom.getDrawingOrder() != 0)
		{	// Special or over the rest drawing order, keep separate
			m_special.addElement(geom);
			collectAllGeometries();
			update(geom);
			return;
		}
		int i;
		for(i = 0; i < m_numGeometries; i++)
		{	// Make sure geometry is not yet included in scene.
			if(m_geometry[i] == geom)
			{
				update(geom);
				return;
			}
		}
		// Capacity doubles, for example 20 to 40. The three index entries of existing geometries
		// are copied so their cached item counts survive the reallocation.
		if(m_numGeometries == m_maxNumGeometries)
		{	// Scene full, requires enlargement.
			int[][] oldItemInd = m_itemInd;
			PvGeometry[] tempGeom = new PvGeometry[2*m_maxNumGeometries];
			m_itemInd = new int[2*m_maxNumGeometries][3];
			for(i = 0; i < m_maxNumGeometries; i++)
			{
				tempGeom[i] = m_geometry[i];
				for (int j = 0; j < 3; j++)
				{
					m_itemInd[i][j] = oldItemInd[i][j];
				}
			}
			m_geometry = tempGeom;
			m_maxNumGeometries = 2*m_maxNumGeometries;
		}
		m_geometry[m_numGeometries++] = geom;
		collectAllGeometries();
		// The first normal geometry added becomes the current one. Later additions leave the
		// selection unchanged.
		if(m_numGeometries == 1)
		{
			selectGeometry(geom);
		}
		update(geom);
		return;
	}


	/** Get the height of a particular element within current
	  * geometry.
	  */
	protected double getHeightOfElementInCurrentGeometry(int element)
	{
		// Elements beyond the geometry's cached item count report negative infinity as their
		// height.
		if(element > m_itemInd[m_geomInd][2])
			return Double.NEGATIVE_INFINITY;

		int item = element + m_itemInd[m_geomInd][0];
		return m_itemHeight[item];
	}

}
