package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PvDisplay extends Canvas
	implements PvDisplayIf, Runnable, KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable
{

	/**
	 * Render type, the value 2 means rendering into the external render canvas.
	 */
	public static int m_renderType 					= 0;
	
	/**
	 * Canvas used for rendering.
	 */
	protected Canvas	m_renderCanvas;

    protected static String	m_license 						= null;

	/**
	 * flags to hold information of the 3D display.
	 */
    protected boolean		m_bMouseInside 					= false;	
    protected boolean		m_bMouseDown 					= false;

	private int				m_nameLength;
	
	/**
	 * Camera.
	 */
	protected PvCamera	m_currentCamera;

    /**
    * handle to its Info panel
    */
    protected transient PsPanel m_infoPanel = null;

	/**
	 * Scene of the input viewer.
	 */
	protected PvScene	m_scene;
	/**
	 * Current geometry of the display.
	 */									  
	protected PvGeometry m_currentGeom;
	/**
	 * Holding components special objects
	 */									  
	protected Hashtable m_specialGeom;
	/**
	 * Mouse mode.
	 */
	protected int		m_mode;
	/**
	 * Local transformation of current geometry.
	 */									  
	protected boolean	m_bLocalTransform;
	/**
	 * Object to which pick events are forwarded to.
	 */									  
	protected transient PvPickListenerIf 	m_pickFocus;			
	/**
	 * Mark box for the 3D display.
	 */
	protected PiVector	m_markBox;		
	/**
	 * Mouse Position.
	 */
	protected Point		m_mousePos;	
	/**
	 * ForeGround Image.
	 */
	protected int		m_foregroundImageFit;
	protected transient Image m_foregroundImage;


	/**
	 * Rendering canvas size.
	 */									  
	protected int		m_nHeight = -1;
	protected int		m_nWidth  = -1;
	/**
	 * Default canvas size.
	 */									  
	protected static Dimension m_defSize = new Dimension(300, 50);
	/**
	 * Zoom factor used for 2D painting when the display is filled.
	 */
	protected static float PS_ZOOM = 1000;

	/**
	 * foreground color.
	 */
	protected PdColor	m_foregroundColor;
	/**
	 * background color.
	 */
	protected PdColor	m_backgroundColor;
	/**
	 * Flag for the usage of fast ZBuffer.
	 */
	protected static boolean m_bEnableFastZBuffer = false;
	/**
	 * Flag for fps display.
	 */
	protected boolean m_bFpsEnabled 				= false;
	
	
	private String m_copyright;
	private int		m_copyrightLength;
	private Font	m_copyrightFont;
	private Font	m_infoFont;

	/**
	 * Factor
	 */
	protected int m_offFac = 1;
	
    /**
	 *		Color of the 3D bounding box.
	 */
	protected Color		m_bndBoxColor;

	/**
	 *		Size of the 3D bounding box edges.
	 */
	protected double	m_bndBoxSize;
	
	/**
	 *		contains 8 limit bound 3D points used to calculate current bounding box
	 */
	private PdVector[] 	m_fullBox;
	private PiVector[] 	m_fullBoxTrans;
	// bounding box in Trans Space : two Points containting min and max vectors
	private PiVector[] 	m_boxTrans;

	/* Camera geometry and a temporary 3D vector */
	PgJvxSrc m_cam;
	PdVector vTmp = new PdVector(3);

	private boolean m_bIsShowingMagnetTmp = false;
	private boolean m_bIsGlowingBndbox = false;
	private transient Vector m_popupMenuID = null;
	private double fps = 0.0;

	/**
	 * Show information about the picked vertex and geometry at the given mouse position.
	 */
	private void drawInfo(Graphics g, int x, int y, int scale) {
		int width  = m_nWidth*scale;
		int height = m_nHeight*scale;
		int sx = x*scale;
		int sy = y*scale;
		String text = "";
		boolean bNoGeometry = false;
		if (m_currentGeom == null)
			return;
		PvPickEvent pickEvent = getPickEvent(x, y);
		if (pickEvent == null)
			return;
		PgGeometryIf geom = pickEvent.getGeometry();
		if (geom == null) {
			bNoGeometry = true;
			geom = m_currentGeom.getGeometry();
		} else if (m_currentGeom.getGeometry() != geom) {
			return;
		}
		PdVector vertex = pickEvent.getVertex();
		int vertexInd = -1;
		// With the magnet shown, the nearest vertex within 12 offscreen pixels replaces the picked
		// point, and its index is printed.
		if (isShowingMagnet() || m_bIsShowingMagnetTmp)
			vertexInd = m_scene.getGeometryContainer(geom).pickVertex(pick2Offscreen(sx, sy), 12);
		if (vertexInd > -1) {
			vertex = geom.getVertex(vertexInd);
			text = text + PsConfig.getMessage(24265) + "[" + vertexInd + "] = ";
		} else {
			text = text + PsConfig.getMessage(24263) + " = ";
		}
		if (vertex != null) {
			for (int i=0; i<vertex.getSize(); i++)
				text = text + "\n  " + (float)vertex.getEntry(i);
		} else {
			text = text + PsConfig.getMessage(24264);
		}
		text = text + "\n" + PsConfig.getMessage(24228) + " = " + String.valueOf((float)pickEvent.getDistance());
		if (geom != null) {
			text = text + "\n" + PsConfig.getMessage(24262) + " = " + geom.getName();
			text = text + "\n";
			if (pickEvent.getElementInd() != -1)
				text = text + PsConfig.getMessage(24032) + " = " + pickEvent.getElementInd();
			text = text + "\n";
			if (pickEvent.getVertexInd() > -1)
				text = text + PsConfig.getMessage(24265) + " = " + pickEvent.getVertexInd();
		}
		String[] lines = PuString.splitString(text, '\n');
		g.setFont(m_infoFont);
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		int boxWidth = 25*fm.charWidth('0');
		for (int i=0; i<lines.length; i++)
			boxWidth = Math.max(boxWidth, fm.stringWidth(lines[i]));
		int offX   = 7*scale;
		int offY   = 7*scale;
		int margin = 3*scale;
		// Keep the info box inside the display
		int left = Math.min(sx, width - boxWidth - 2*margin - offX - 5*scale);
		int top  = Math.min(sy, height - lines.length*lineHeight - 2*margin - offY - 5*scale);
		g.setColor(Color.white);
		g.fillRect(left+offX, top+offY, boxWidth+2*margin, lines.length*lineHeight+margin);
		g.setColor(Color.black);
		for (int i=0; i<lines.length; i++)
			g.drawString(lines[i], left+offX+margin, top+offY-margin+(i+1)*lineHeight);
		if (vertex != null) {
			// Mark the picked vertex
			if (!bNoGeometry && geom != null && geom.hasModelMatrix()) {
				PdMatrix modelMat = geom.getModelMatrix();
				// This turns the vertex into homogeneous form and applies the model matrix in
				// place. The vertex object from the pick event or the geometry is modified, not a
				// copy.
				vertex.setSize(4);
				vertex.setEntry(3, 1.);
				vertex.leftMultMatrix(modelMat);
			}
			int[] pos = getOffscreenFromWorld(vertex);
			// Offscreen positions are divided by m_offFac and multiplied by scale to get drawing
			// coordinates.
			for (int i=0; i<pos.length; i++)
				pos[i] = pos[i]*scale/m_offFac;
			g.setColor(Color.red);
			g.drawOval(pos[0]-5*scale, pos[1]-5*scale, 10*scale, 10*scale);
			drawCross(g, 5*scale, pos[0], pos[1]);
		}
	}

	/**
	* Return true if the fill display paint tag is set.
	*/
	public boolean isEnabledFillDisplay()
	{ 	return hasPaintTag(4398046511104L);
	}

	/**
	* Show informations about geometry .
	*/
	protected void drawOverlayText(Graphics g, int w, int h, int scale) {
		boolean bIsFilling  = hasPaintTag(8L);
		// When the display is filled, text positions are multiplied by PS_ZOOM (1000), and all
		// decorations tied to the mouse are skipped.
		int xScale = 1;
		if (bIsFilling)
			xScale = (int)PS_ZOOM;
		if (hasPaintTag(256L) && !bIsFilling)
			drawInfo(g, m_mousePos.x, m_mousePos.y, scale);
		if ((hasPaintTag(549755813888L)||hasPaintTag(1099511627776L))
		&& !bIsFilling)
			drawDetail(g,m_mousePos.x, m_mousePos.y, scale);
		g.setColor(m_foregroundColor.getColor());	
		// The rubber-band pick box is drawn only while the mouse button is held in one of these
		// marking modes.
		if ((m_mode==9
		  || m_mode==12
		  || m_mode==10
		  || m_mode==11
		  || m_mode==2)
		  && m_bMouseDown) 
			drawPickBox(g, markBox2Offscreen(m_markBox.m_data));
		if (hasPaintTag(16L) && !bIsFilling)
			drawCross(g, 2*scale, m_mousePos.x*scale, m_mousePos.y*scale);
		if (isShowingForegroundImage() && m_foregroundImage != null)
			drawImage(g, m_foregroundImage, m_foregroundImageFit, m_nWidth, m_nHeight, scale);

		// A bounding-box glow lasts only one repaint; it is switched off here.
		if (m_bIsGlowingBndbox)
		{
			glowBndbox(false);	
		}

		if (isShowingTitle())  
		{											
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.black, Color.white, 90));
			g.setFont(m_copyrightFont);
			g.drawString(getName(), xScale*(w  - m_nameLength)/2, xScale*(15*scale));
		}

		if (isShowingCopyright())  
		{											
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.black, Color.white, 90));
			g.setFont(m_copyrightFont);
			g.drawString(m_copyright, xScale*(w  - m_copyrightLength)/2, xScale*(h - 10*scale));
		}

		if (m_license != null)
		{
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.red, Color.white, 90));
			g.setFont(m_copyrightFont);
			g.drawString(m_license, xScale*(15*scale), xScale*(30*scale));
			g.drawString("register at www.viewer-registration.example", xScale*(15*scale), xScale*(45*scale));
		}
		if (hasPaintTag(4L)&& !bIsFilling)		   // decorate the border
			PsPanel.drawBorder(g, 2, new Rectangle(0,0,w,h));
		if (hasPaintTag(536870912L)&& !bIsFilling) 
			PsPanel.drawBorder(g, 1, new Rectangle(0,0,w,h), Color.red);
		// check if we have to show FPS
		if (m_bFpsEnabled) {
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.black, Color.white, 90));
			g.setFont(m_infoFont);	
			// Show fps 
			g.drawString("fps = " + String.valueOf(((int)(fps*100))/100.0),	xScale*(15*scale), xScale*(15*scale));
		}
	}

	/**
	 * Return true if edges have only to be shown for one time.
	 */
	public boolean isShowingEdgesOnce() {
		return hasPaintTag(1048576L);
	}
	/**
	 * showing edges only once.
	 */									  
	public void showEdgesOnce(boolean show) {
		setPaintTag(1048576L, show);
	}
	/**
	 * Choose rendering method.
	 */
	public void setEnabledLocalTransform(boolean bVal) {
		m_bLocalTransform = bVal;
	}

	/**
	* Return parent frame window if 3D viewing component is inside a frame
	* else return null.
	*/
	protected Frame hasParentFrame() {
		// Only a PsMainFrame ancestor is returned. The search stops with null at the first other
		// Frame, so an outer main frame above a plain Frame is never found.
		Component parent = m_renderCanvas.getParent();
		while (parent!=null) {
			if (parent instanceof PsMainFrame) {
				return (Frame)parent;
			}
			if (parent instanceof Frame) {
				return null;
			}
			parent = parent.getParent();
		}
		return null;
	}

    /**
	 * Return true if bounding box is displayed.
	 */
	public boolean isShowingBndBox() {
		return hasPaintTag(128L);
	}
	/**
	 * Show a bounding box around the geometry.
	 */									  
	public void showBndBox(boolean show){
		// An unchanged state returns at once. This prevents the box geometry from being added
		// twice.
		if (show==isShowingBndBox()) {
			return;
		}
		setPaintTag(128L, show);
		if (show) {
			// Create bounding box geometry
			if (!m_specialGeom.containsKey("bndbox")) {
				PgJvxSrc jvx = new PgJvxSrc();
				jvx.setDimOfVertices(3);
				jvx.setName(PsConfig.getMessage(15023));
				jvx.setState(151, true);
				jvx.showElements(false);
				jvx.showEdges(true);
				jvx.setGlobalEdgeSize(m_bndBoxSize);
				jvx.setGlobalEdgeColor(m_bndBoxColor);
				jvx.setDimOfVertices(3);
				jvx.setNumVertices(8);
				jvx.setDimOfElements(3);
				jvx.setNumElements(6);
				jvx.getElement(0).set(0,3,2,1);
				jvx.getElement(1).set(0,1,5,4);
				jvx.getElement(2).set(1,2,6,5);
				jvx.getElement(3).set(2,3,7,6);
				jvx.getElement(4).set(3,0,4,7);
				jvx.getElement(5).set(4,5,6,7);
				m_specialGeom.put("bndbox", jvx);
				addGeometry(jvx, 3, true);
			}
			// The box is recomputed before the transform update so that the new matrix sees
			// current corners.
			recomputeBndBox();
			updateTransMatrix(true);
		} else {
			// Remove bounding box geometry.
			if (m_specialGeom.containsKey("bndbox")) {
				removeGeometry((PgGeometryIf)m_specialGeom.get("bndbox"));
				m_specialGeom.remove("bndbox");
			}
		}
		update(this);
	}

	/**
	* Return handle to its corresponding info panel.
	*/ 
	public PsPanel getInfoPanel() {
		// The panel is rebuilt whenever the configured language differs from the one it was built
		// with, so its labels follow language changes.
		if (m_infoPanel==null || !m_infoPanel.getLanguage().equals(PsConfig.getLanguage())) {
			m_infoPanel = new PvDisplay_IP();
			m_infoPanel.setParent(this);
			m_infoPanel.update(this);
		}
		return m_infoPanel;
	}

    /**
	 * Projects a 3D bounding box (jv.vecmath.PdVector) to 2D (PiVector)space.
	 * Output box allocated by this function.
	 */
	private  PiVector[] projectBndBox(PiVector[] res, PdVector[] box) {
		int v;
		if (	 m_fullBox == null ) 	{
			m_fullBox      = PdVector.realloc(null, 8, 3);
			m_fullBoxTrans = PiVector.realloc(null, 8, 3);
			m_boxTrans 	   = PiVector.realloc(null, 2, 3);
		} 

		// box[0] is the minimum corner and box[1] the maximum. Corners 0 to 3 lie on the z-minimum
		// face and 4 to 7 on the z-maximum face, in the same winding. This matches the faces built
		// in showBndBox, so the order must not change.
		m_fullBox[0].copy(box[0]);
		m_fullBox[1].set(box[1].m_data[0], box[0].m_data[1], box[0].m_data[2]);
		m_fullBox[2].set(box[1].m_data[0], box[1].m_data[1], box[0].m_data[2]);
		m_fullBox[3].set(box[0].m_data[0], box[1].m_data[1], box[0].m_data[2]);
		m_fullBox[4].set(box[0].m_data[0], box[0].m_data[1], box[1].m_data[2]);
		m_fullBox[5].set(box[1].m_data[0], box[0].m_data[1], box[1].m_data[2]);
		m_fullBox[6].copy(box[1]);
		m_fullBox[7].set(box[0].m_data[0], box[1].m_data[1], box[1].m_data[2]);
		PdMatrix matTrans = getTransMatrix(1);

		v = 0;
		do {
			projectBndBox(m_fullBoxTrans[v], m_fullBox[v], matTrans);
			v += 1;
		} while (v<8);

		PiVector.min(m_boxTrans[0], m_fullBoxTrans, 8);
		PiVector.max(m_boxTrans[1], m_fullBoxTrans, 8);
		return m_boxTrans;

	} 

	/**
	 * Projects one point with the 4x4 matrix into integer pixel coordinates. A nonzero entry at
	 * row 3, column 2 marks a perspective matrix, and only then are x and y divided by the
	 * homogeneous coordinate. The z result is never divided.
	 */
	private static void projectBndBox(PiVector res, PdVector p, PdMatrix mat) {
		
		int i;
		boolean bHomogen;

		bHomogen = mat.m_data[3][2] != 0;

		if (bHomogen) { 
			// denom is row 3 of the matrix applied to (p, 1). If its magnitude is not above 1e-8,
			// the division is skipped and the undivided values are used, so a point on the eye
			// plane gives no division by zero.
			double denom  = mat.m_data[3][3];
			i = 0;
			do {	
				denom += mat.m_data[3][i] * p.m_data[i];
				i += 1;
			} while (i<3);
			bHomogen = Math.abs(denom) > 1.e-8;

			i = 0;
			do {
				double z = mat.m_data[i][3];
				int j = 0;
				do {
					z += mat.m_data[i][j]	*	p.m_data[j];
					j += 1;
				} while (j<3);		
				if ((i < 2) && bHomogen) {
					// Adding .3 and casting truncates toward zero. For example z = 10.6 and denom
					// = 2 give 5.3 + .3 = 5.6, stored as 5. The affine branch adds .5 instead, so
					// the two branches round differently.
					res.m_data[i] = (int) (z / denom + .3);
				} else  {
					res.m_data[i] = (int) (z + .3);
				}
				i += 1;
			} while (i<3);
		} else {
			i = 0;
			do {
				double z = mat.m_data[i][3];
				int j = 0;
				do {
					z += mat.m_data[i][j]	*	p.m_data[j];
					j += 1;
				} while (j<3);		
				res.m_data[i] = (int) (z + .5);
				i += 1;
			} while (i<3);
		}
	}

	public void requestPickFocus(PvPickListenerIf listener) {	
		m_pickFocus = listener;
	}

	/**
	 * Mouse listener: Called if the mouse leaves the canvas.
	 */
	public void mouseExited(MouseEvent e) {
		m_bMouseInside = false;
	}


	/**
	 * Return true when geometry edges are enhanced.
	 */
	public boolean isShowingEdgeAura() {
		return hasPaintTag(2097152L);
	}
	/**
	 * Enable geometry edges enhancement.
	 */									  
	public void showEdgeAura(boolean show) {
		setPaintTag(2097152L, show);
	}

	/**
	*	Compute the vertices of the camera geometry
	*	for the current camera.
	*/
	protected void recomputeCamera() {
		// Camera geometry has 11 vertices: a box, a base square, a center point, an up marker and
		// a point toward the viewing direction. They are built in camera space and then mapped to
		// world space by the inverse view matrix.
		if (m_currentCamera == null)
			return;
		if (m_cam == null) 
			return;

		double scale = m_currentCamera.getScale();
		double w2 = scale*.5*PvCamera.SIZE/10;
		double z2 = scale*2.*PvCamera.SIZE/10;
		double dz = PvCamera.SIZE;

		m_cam.getVertex(0).set(-w2,-w2, dz+z2);
		m_cam.getVertex(1).set(w2,-w2, dz+z2);
		m_cam.getVertex(2).set(w2,w2, dz+z2);
		m_cam.getVertex(3).set(-w2,w2, dz+z2);
		m_cam.getVertex(4).set(-w2,-w2,dz);
		m_cam.getVertex(5).set(w2,-w2,dz);
		m_cam.getVertex(6).set(w2,w2,dz);
		m_cam.getVertex(7).set(-w2,w2,dz);
		m_cam.getVertex(8).set( 0, 0, dz);
		m_cam.getVertex(9).set( 0, 2.*w2, dz);
		m_cam.getVertex(10).set( 0, 0, dz-z2);

		PdMatrix viewInv = m_currentCamera.m_viewInv;
		{ int i = 0;
		  do {
			PdVector vec = m_cam.getVertex(i);
			// leftMultAffin writes into vec, so the source is first copied into the reused vTmp.
			vTmp.copyArray(vec);
			vec.leftMultAffin(viewInv, vTmp, true);	
			i += 1;												
		} while (i<11);
		} 
	
		if (m_scene != null) {
			PvGeometry cont = m_scene.getGeometryContainer(m_cam);	// Get camera geometry container
			if (cont != null) {
				// With all views shown, the camera geometry itself is updated so that every
				// display shows it; otherwise only this display's container is updated.
				if (!isShowingAllViews()) 
					cont.update(m_cam);							// Repaint camera in viewer component
				else
					m_cam.update(m_cam);			// Repaint camera in viewer component
			}
		}
	}

	public Dimension getSize() {
		Dimension dim;
		// In render type 2 the size comes from the external render canvas, not from this
		// component.
		if (m_renderType!=2) {
			dim 	= super.getSize();
		} else {
			dim     = m_renderCanvas.getSize();
		}
		return dim;
	}

	// get-Functions ---------------------------------------------


	/**
	 * Return true if double buffering is enabled.
	 */
	public boolean isEnabledDoubleBuffer() {
		return hasPaintTag(16777216L);
	}
	/**
	 * Return true if the Z-Buffer alorithm is enabled.
	 */
	public boolean isEnabledZBuffer() {
		return hasPaintTag(131072L);
	}
	/**
	 * Returns if fast Z-Buffer is enabled.
	 */
	public static boolean isEnabledFastZBuffer() {
		return m_bEnableFastZBuffer;
	}


	// set-Functions ---------------------------------------------


	public static void setDefaultSize(Dimension defaultSize) {
		// The values are copied into the shared static default; the argument is not kept.
		m_defSize.height = defaultSize.height;
		m_defSize.width = defaultSize.width;
	}

	/**
	*	Set the 3D image rendering size.
	*/
	public void setExternalRenderSize(int imWidth, int imHeight) {
		// Only negative sizes are rejected; zero is accepted. Both offscreen images are resized
		// after the size changes.
		if (imHeight<0 || imWidth<0) {
			PsDebug.warning("value <= 0");
			return;
		}							
		m_nWidth  = imWidth;
		m_nHeight = imHeight;
		resizeImageOff();
		resizeImageAA();
	}


	/**
	* Adds item in popup menu
	*/
	public void addPopupItem(int id) {
		String label;
		// Unknown ids log a warning and add nothing. Ids 2 and 41 are silently skipped when
		// control or console use is disabled. Several ids share one label.
		switch (id) {
		case 0:
			label = "";
			break;
		case 2:
			if (!PsJavaView.m_bControlUsable)
				return;
			label = PsConfig.getMessage(21191);
			break;
		case 41:
			if (!PsJavaView.m_bConsoleUsable)
				return;
			label = PsConfig.getMessage(21167);
			break;
		case 102:
			label = PsConfig.getMessage(21189);
			break;
		case 20500:
			label = PsConfig.getMessage(21185);
			break;
		case 20501:
			label = PsConfig.getMessage(21226);
			break;
		case 20502:
			label = PsConfig.getMessage(21186);
			break;
		case 20503:
			label = PsConfig.getMessage(21186);
			break;
		case 20504:
			label = PsConfig.getMessage(21187);
			break;
		case 20505:
			label = PsConfig.getMessage(21187);
			break;
		case 20506:
			label = PsConfig.getMessage(21188);
			break;
		case 20507:
			label = PsConfig.getMessage(21189);
			break;
		case 20508:
			label = PsConfig.getMessage(21167);
			break;
		case 20509:
			label = PsConfig.getMessage(21191);
			break;
		case 20510:
			label = PsConfig.getMessage(21183);
			break;
		case 20511:
			label = PsConfig.getMessage(21192);
			break;
		case 20512:
			label = PsConfig.getMessage(21183);
			break;
		case 20513:
			label = PsConfig.getMessage(21103);
			break;
		case 20514:
			label = PsConfig.getMessage(21153);
			break;
		case 20515:
			label = PsConfig.getMessage(21153);
			break;
		case 20516:
			label = PsConfig.getMessage(21153);
			break;
		default:
			PsDebug.warning("unknown popup menu ID = "+String.valueOf(id));
			return;
		}	
		if (m_popupMenuID==null) 
			m_popupMenuID = new Vector();
		MenuItem item = new MenuItem(label);
		item.addActionListener(this);
		// The stored event carries the menu id as its event id, and that is what distinguishes
		// items with equal labels.
		ActionEvent ev	= new ActionEvent(item, id, label);
		m_popupMenuID.addElement(ev);
	}

	/**
	 * Enable/disable the default painters.
	 */									  
	public void setEnabledPainters(boolean show) {
		setPaintTag(65536L, show);
	}
}
