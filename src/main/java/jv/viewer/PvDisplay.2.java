package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class provides a visual display for JavaView.
 **/

public final class PvDisplay extends    Canvas
                              implements PvDisplayIf, Runnable,
                              KeyListener, MouseListener, MouseMotionListener,
                              ActionListener, Serializable {

    /**
     * The type of the renderer.
     */
    public static int         m_renderType=0;

    /**
     * Canvas used for painting if the renderer type is 2.
     */
    protected Canvas             m_renderCanvas;

    /**
     * Additional path prefixes searched when loading images.
     */
    protected String[]           m_searchPath;
    
    protected boolean      m_bDirectSelect= false;
    
    protected boolean  m_bMouseDown          = false;
    /**
     * The frame of the viewer.
     */
    protected transient Frame    m_frame;
    /**
     * The current light source.
     */
    protected PvLight            m_currentLight;
    /**
     * The panel for displaying the light parameters.
     */
    protected transient PsPanel     m_lightPanel=null;
    /**
     * The current camera.
     */
    protected PvCamera           m_currentCamera;
    /**
     * The scene displayed in the viewer.
     */
    protected PvScene            m_scene;
    /**
     * The current selected geometry in the viewer.
     */
    protected PvGeometry         m_currentGeom;
    /**
     * The interface to the current selected geometry in the viewer.
     */
    protected PgGeometryIf       m_geomIf;
    /**
     * All special geometries that have not be added directly
     * to scene.
     */
    protected Hashtable          m_specialGeom;
    
    /** Coordinate frame. */
    protected PgJvxSrc           m_coordFrame;
    /** Labels of axes.   */
    protected String[]           m_coordFrameLabels={"X","Y","Z","T","U","V","W"};
    /**
     * The manipulation mode.
     */
    protected int m_mode;
    /** Major mode the display returns to after a temporary minor mode.
     */
    protected int m_modeMajor;

    /**
     * Indicator whether transformations are applied to the scene geometry or
     * the current selected geometry.
     */
    protected boolean m_bLocalTransform;
    
    /**
     * Matrix and view parameters for using model coordinates.
     */
    protected PvModelCamera m_modelCamera;
    
    /**
     * The dimension of the objects.
     */
    protected int      m_ambientDim;
    
    /**
     * The dimension of the ambient space.
     */
    protected int          m_ambientSpace = 3;
    /**
     * The dimension of the projection space.
     */
    protected int          m_ambientProj  = 0;
    /**
     * Index of the current selected vertex.
     */
    protected int      m_pickedVertex;
    /**
     * Rectangle marked with the mouse, given by two corners in screen coordinates.
     */
    protected PiVector m_markBox;
    /**
     * position of mouse.
     */
    protected Point m_mousePos;
    /**
     * Type of fitting of background image.
     */
    protected int m_backgroundImageFit;
    /**
     * The background image. This can be any Awt Image.
     */
    protected transient Image   m_backgroundImage;
    /**
     * Size of this canvas.
     **/
    protected int m_nHeight=-1;
    protected int m_nWidth=-1;
    /**
     * Height and width of the offscreen image.
     */
    protected int m_heightOff=-1, m_widthOff=-1;
    
    /**
     * @undocumented
     * Foreground and background color of the display.
     */
    protected PdColor m_foregroundColor, m_backgroundColor;

  /** @undocumented
   * Background color last set with setBackgroundColor.
   */
    protected Color m_backgroundColorDefault;

    /**
     * @undocumented
     * Saves whether z-buffer was enabled before anti-aliasing.
     */
    private boolean m_bSaveEnableZBuffer;
 
    /**
     * @undocumented
     * Saves whether using fast anti-aliasing.
     */
    protected boolean m_bIsEnabledFastAA = true;

    /**
     * @undocumented
     * Saves whether anti-aliasing was enabled.
     */
    protected boolean m_bSaveEnableAntiAlias;

    private boolean m_bShowTransparency = false;

    /**
     * Switch for enabling / disabling fast z-buffer in
     * anti-alias mode.
     */
    protected static boolean m_bEnableFastZBuffer = false;

    /**
     * Switch for fast clipping of the scene.
     */
    protected static boolean m_bEnableFastClipping = true; 
    
    private int xUp;
    private int yUp;
    private int xDown;
    private int yDown;
    
    private boolean bDrag = false;
    
    private int m_pCount;
    
    protected int m_offFac = 1;

    /**
     * Geometry marking the interest point of the camera.
     */
    PgJvxSrc m_int;
    
    /**
     * @internal
     * Switch whether there is a new graphics for the canvas to be drawn. 
     */
    private boolean m_bNewGraphics = false;  

    /**
     * Stores the strokes drawn with the mouse, one polygon per stroke.
     */
    private PgJvxSrc m_strokeSet = null;  

    /**
     * @internal
     * A vector of points for the path drawn with the mouse.
     */
    private Vector m_drawnStroke = null;

    /**
     * It indicates whether the mouse is operated in the drawn stroke mode.
     */    
    private boolean m_bHandDrawing = false;
    
    /**
     *  To store the previous mouse x position of vertex in hand drawing mode.
     */    
    private int m_prevMouseX = -1;
    
    /**
     *  To store the previous mouse y position of vertex in hand drawing mode.
     */
    private int m_prevMouseY = -1;

    private PvPickEvent m_currentPick;

    private int m_currentElemInd;

    private boolean m_bIsMousePressed = false;

    private boolean m_bIsMouseDragged = false;

    private boolean m_bHasDonePaint = true;

    private boolean m_bIsShowingMagnetTmp = false;
    
    //------------------------------------------------------------------------
	/** Define the reaction on a mouse button being released. This
	 * method is called internally by the system (PvDisplay implements MouseListener interface).
	 *
	 * There are different reactions on this according to the current
	 * mode of PvDisplay.
	 **/

    public void mouseReleased(MouseEvent event) {
        // A release with no matching press is ignored, so the mode handling below only runs for a
        // press this display has seen.
        if (!m_bIsMousePressed) return;
		// In hand-drawing mode the release only closes the current stroke. It returns before the
		// pressed flag, anti-aliasing and mode handling below are touched.
		if(m_bHandDrawing){
			// Resetting the previous position to -1 means the next stroke does not start with a
			// segment joined to the end of this one.
			m_prevMouseX=-1;
			m_prevMouseY=-1;
			
			int nSize= m_drawnStroke.size();
			// An empty stroke adds no polygon to the stroke set.
			if (nSize == 0) return;
			
			// New vertices are appended after those already stored. For example, with 10 vertices
			// in the set, three picked points get the indices 10, 11 and 12.
			int nCount= m_strokeSet.getNumVertices();
			
			PiVector inds = new PiVector(nSize);
			for (int i=0;i<nSize;i++){ // collect possibly new vertices and indices
				Point p= (Point)m_drawnStroke.elementAt(i);
				// Only stroke points that hit geometry add a vertex and set an entry of the
				// polygon; points that miss are skipped.
				PvPickEvent pe= getPickEvent(p.x, p.y, 4);
				if(pe != null){
					m_strokeSet.addVertex(pe.getVertex());
					inds.setEntry(i,nCount);
					nCount++;
				}
			}
			
			m_strokeSet.addPolygon(inds);
			return;
		}
		
        m_bIsMousePressed = false;
        m_bMouseDown = false;

        // When fast anti-aliasing was turned off during interaction, it is restored here if it was
        // saved as on. The repaint is then needed to draw the final image.
        if(m_bIsEnabledFastAA && isEnabledAntiAlias() != m_bSaveEnableAntiAlias && isEnabledClearScreen()) {
            if(m_bSaveEnableAntiAlias)
                setEnabledAntiAlias(true);
            repaint();
        }

        int nModifiers= event.getModifiers();
        // A right click without dragging may open the popup menu. If the event is not a popup
        // trigger, handling continues below.
        if ((nModifiers & MouseEvent.BUTTON3_MASK) != 0 && !m_bIsMouseDragged) {
            PsDebug.popStatus();
            if (event.isPopupTrigger()) {
                showPopupMenu(event);
                return;
            }
        }

        int xMousePr, yMousePr;
        xMousePr= event.getX();
        yMousePr= event.getY();
        // Entries 2 and 3 of the mark box take the release corner. Entries 0 and 1 hold the other
        // corner, and the modes below compare the two corners.
        m_markBox.m_data[2]= xMousePr;
        m_markBox.m_data[3]= yMousePr;
        m_mousePos.x= xMousePr;
        m_mousePos.y= yMousePr;
		// This test uses the previous up and down positions before they are overwritten. A
		// movement of at most 2 pixels in either direction is not treated as a drag.
		if((Math.abs(xUp - xDown) <= 2)|| (Math.abs(yUp - yDown) <= 2)){
      		bDrag = false;
		}
		xUp = xMousePr;
		yUp = yMousePr;
        // Pop back to major mode if major mode task was interrupted.
        
        if ((nModifiers & MouseEvent.BUTTON2_MASK) != 0){ // ==> must be on the middle mouse button
            PsDebug.popStatus();
            setMinorMode(m_modeMajor);
            m_currentCamera.mouseReleased(m_mousePos.x, m_mousePos.y);
            return;
        }
        // Releasing the right button after a drag also returns to the major mode and lets the
        // camera finish the motion.
        if ((m_bIsMouseDragged)
            && (nModifiers & MouseEvent.BUTTON3_MASK) != 0) {
            PsDebug.popStatus();
            setMinorMode(m_modeMajor);
            m_currentCamera.mouseReleased(m_mousePos.x, m_mousePos.y);
            return;
       }

       // Modes 6 and 8 need only the drag flag cleared on release.
       if (m_mode==6){
            bDrag = false;
            return;
       }

       if (m_mode==8){
            bDrag = false;
            return;
       }
        
        if (m_mode==5){
            // The vertex grabbed at press time is released and the geometry's listeners are
            // updated. No vertex was picked when the index is -1.
            if (m_currentGeom != null && m_pickedVertex > -1){
                m_currentGeom.releaseVertex(m_pickedVertex, 11);
                if (m_geomIf != null) 
                    m_geomIf.update(m_geomIf);
            }
            bDrag = false;
            return;
		}

        // Remove the picked geometry from the display.
        if (m_mode==14){
            // The geometry under the cursor is removed. The axes and bounding box are then
            // recomputed so they no longer include it.
            PvPickEvent pe= getPickEvent(xMousePr, yMousePr, 3);
            if (pe == null)
                return;
            PgGeometryIf geom= pe.getGeometry();
            if (geom == null)
                return;
            removeGeometry(geom);
            if (isShowingAxes())
                recomputeAxes();
            if (isShowingBndBox())
                recomputeBndBox();
            update(this);
            return;
        }
        
        // Create selection from internally stored selection box.
        if (m_mode==9){
            
            if (m_currentGeom!=null) {
                  // Equal corners mean a click rather than a drag. A click marks the single vertex
                  // found by pickVertex; a drag tags every vertex inside the box.
                  if ((m_markBox.m_data[0]==m_markBox.m_data[2])
                       && (m_markBox.m_data[1]==m_markBox.m_data[3])) {
                                          // Just one point
                                          // selected
                     m_currentGeom.pickVertex(pick2Offscreen(xMousePr,yMousePr),
                                          1); // ON CLICK
                                          // mark vertex found by pickVertex()
                  }
                  else {
                     m_currentGeom.tagVertices(markBox2Offscreen(
                                             m_markBox.m_data),
                                          1); // ON DRAG
                                          // mark vertices within markbox
                  }
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            // Listeners are told about the marking before the box is reset to zero, so they still
            // see the marked corners.
            informMarkListener(true, m_geomIf,m_markBox);
            // Zeroing the box keeps it from being drawn or reused at the next release.
            m_markBox.setConstant(0);
            return;

        }
        if (m_mode==10){
            
            if(m_currentGeom == null)
              // nothing to do without geometry
              return;

            // On a click, the tags of the element under the cursor are cleared. A drag tags all
            // polygons or elements inside the box.
            if ((m_markBox.m_data[0]==m_markBox.m_data[2])
                 && (m_markBox.m_data[1]==m_markBox.m_data[3])) {
                // do what ever necessary for a mouse click
                if(m_currentElemInd == -1)
                  return;

                switch(m_currentGeom.getType()){
                  case 32 : {
                      P_Vector poly = m_geomIf.getPolygon(m_currentElemInd);     
                      if (poly == null)
                        return;

                      if (m_mode == 10 && poly.hasTag(1) || poly.hasTag(12) || poly.hasTag(11)) {
                        poly.clearTag(1);
                        poly.clearTag(12);
                        poly.clearTag(11);
                      }
                      break;
                  }
                  case 33 : {
                      P_Vector elem = m_geomIf.getElement(m_currentElemInd);
                      if (elem == null)
                        return;

                      if (m_mode == 10 && elem.hasTag(1) || elem.hasTag(12) || elem.hasTag(11)) {
                        elem.clearTag(1);
                        elem.clearTag(12);
                        elem.clearTag(11);
                      }
                      break;
                  }
                  default:
                      break;
                }                                
            } else {
                switch(m_currentGeom.getType()){
                  case 31:
                  case 32:
                      m_currentGeom.tagPolygons(
                     markBox2Offscreen(m_markBox.m_data));
                      break;
                  case 33: m_currentGeom.tagElements(
                     markBox2Offscreen(m_markBox.m_data)); break;

                  // Only the geometry types listed here can be tagged. Other types return before
                  // listeners are informed.
                  default: PsDebug.warning("unknown geometry type");
                      return;
                }          
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            informMarkListener(true, m_geomIf,m_markBox);
            m_markBox.setConstant(0);
            return;
        }
        if (m_mode==11){
            
            if(m_currentGeom != null) {
                switch(m_currentGeom.getType()){ 
                  case 32:
                    m_currentGeom.untagPolygons(
                         markBox2Offscreen(m_markBox.m_data));
                      break;
                  case 33: 
                    m_currentGeom.untagElements(
                         markBox2Offscreen(m_markBox.m_data)); break;

                      default: PsDebug.warning("unknown geometry type");
                    return;
                }          
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            // The flag false tells the mark listeners that the box removed tags rather than set
            // them.
            informMarkListener(false, m_geomIf,m_markBox);
             m_markBox.setConstant(0);
            return;
        }
        if (m_mode==2){
            bDrag= false;
            // Set camera interest region around markBox, set view direction.
            
            int xSz=Math.abs(m_markBox.m_data[2]-m_markBox.m_data[0]);
            int ySz=Math.abs(m_markBox.m_data[3]-m_markBox.m_data[1]);
            // Of the world-space box, entries 0 and 2 are used as the corners, entry 4 as the view
            // direction and entry 5 as the new interest.
            PdVector[] markBox= markBox2World(m_markBox);
            PdVector interest= PdVector.blendNew(0.5,markBox[0], 0.5,markBox[2]);
            PdVector dir;
            double dist= PdVector.dist(markBox[0],markBox[2]);
            // A box under 3 pixels on either side, or one with almost no world extent, is handled
            // as a click. The interest moves to the picked vertex if there is one, otherwise to
            // the box center. The camera distance is shortened by the interest offset along the
            // view direction, scaled by the field of view.
            if (dist<1.e-4 || xSz<3 || ySz < 3){
                if (m_currentPick!=null)
                    interest.copy( m_currentPick.getVertex());
                double dist1=m_currentCamera.getFieldOfView()
                             *PdVector.dotDir(m_currentCamera.getViewDir(),
                             m_currentCamera. getInterest(),interest);
                dist= m_currentCamera.getDist()-dist1;
                m_currentCamera.setInterest(interest);
                m_currentCamera.setDist(dist);
                m_currentCamera.update(m_currentCamera);
                repaint();
                return;
            }
            dir= markBox[4];
            m_currentCamera.setInterest(markBox[5]);
            double fov= m_currentCamera.getFieldOfView();
            final double ZOOM_OUT=1.1;
            // With a nonzero field of view the camera also turns to the box direction and fits
            // twice the box diagonal. Without perspective it fits the diagonal itself. Both
            // include a 10% margin; for example a diagonal of 2 fits 4.4 in perspective and 2.2
            // otherwise.
            if (fov!=0){
                m_currentCamera.setViewDir(dir);
                m_currentCamera.fit(ZOOM_OUT*dist*2.0);
            } else
                m_currentCamera.fit(ZOOM_OUT*dist);
            // In a transformation mode other than 0 the model camera must follow the new view.
            if (getTransformationMode()!=0)
               m_modelCamera.setCurrentView(m_currentCamera.m_view,
                                            m_currentCamera.m_viewInv);
            m_currentCamera.update(m_currentCamera);
            updateCameraListener(103);
            repaint();
            m_markBox.setConstant(0);
            return;

        }
        if (m_mode==12){

            // Unmark stored selection.
            if (m_currentGeom!=null) {
               // A click unmarks one vertex by releasing all three tags it may carry. A drag
               // untags every vertex inside the box.
               if ((m_markBox.m_data[0]==m_markBox.m_data[2])
                    && (m_markBox.m_data[1]==m_markBox.m_data[3])) {
                    // Just one point selected
                    int vertexIndex= m_currentGeom.pickVertex(pick2Offscreen(xMousePr,yMousePr), 1);
                    if (vertexIndex != -1) {
                        m_currentGeom.releaseVertex(vertexIndex, 1);
                        m_currentGeom.releaseVertex(vertexIndex, 12);
                        m_currentGeom.releaseVertex(vertexIndex, 11);
                    }
                } else {
                    m_currentGeom.untagVertices(
                                           markBox2Offscreen(m_markBox.m_data));
                }
                     
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            informMarkListener(false, m_geomIf, m_markBox);
            m_markBox.setConstant(0);

        } 
    }

    /**
     * Resize the parent frame such that this canvas gets the given size.
     */
    public void setSizeWithinFrame(int width, int height) {
        // Negative sizes are rejected; a size of 0 is accepted.
        if (height >= 0 && width >= 0) {
            Frame frame = hasParentFrame();
            if (frame == null)
                return;
            // Before the canvas size is known, the frame is validated first so that its current
            // size is up to date.
            if (m_nWidth < 0 || m_nHeight < 0)
                frame.validate();
            Dimension size = frame.getSize();
            int dw;
            int dh;
            // The difference between frame and canvas is the space taken by decorations. For
            // example, an 820x640 frame with an 800x600 canvas gives 20 and 40, so a request for
            // 400x300 sets the frame to 420x340.
            if (m_nWidth >= 0 && m_nHeight >= 0) {
                dw = size.width - m_nWidth;
                dh = size.height - m_nHeight;
            } else {
                dw = size.width - width;
                dh = size.height - height;
            }
            frame.setSize(dw + width, dh + height);
            resizeImage();
            frame.validate();
            return;
        }
        PsDebug.warning("value <= 0");
    }

    private void recomputeFrame(int dim, int ambientSpace, int ambientProj) {
        // The coordinate frame exists only after showFrame(true).
        if (m_coordFrame == null) {
            PsDebug.warning("missing coordinate frame, must call showFrame(true) before.");
            return;
        }
        m_coordFrame.setAmbientSpace(ambientSpace);
        m_coordFrame.setAmbientProjection(ambientProj);
        // If the dimension is unchanged, only the ambient settings are applied and the geometry is
        // kept.
        if (m_coordFrame.getDimOfVertices() == dim && m_coordFrame.getNumPolygons() == dim)
            return;
        m_coordFrame.setDimOfVertices(dim);
        // Vertex 0 is the origin and vertex i+1 ends axis i. For example, a dimension of 3 gives 4
        // vertices and the polygons {0,1}, {0,2} and {0,3}.
        m_coordFrame.setNumVertices(dim + 1);
        m_coordFrame.setDimOfPolygons(2);
        m_coordFrame.setNumPolygons(dim);
        // One axis from the origin to each unit vertex.
        for (int i = 0; i < dim; i++) {
            PdVector vertex = m_coordFrame.getVertex(i + 1);
            vertex.setEntry(i, PvCamera.SIZE / 10.0);
            // The labels cover at most 7 axes, so a larger dimension runs past the end of the
            // label array.
            vertex.setName(m_coordFrameLabels[i]);
            m_coordFrame.getPolygon(i).set(0, i + 1);
        }
    }

    public PvLightIf getLight() {
        return m_currentLight;
    }

    public boolean selectLight(PvLightIf pli) {
        // A light that does not belong to this display is refused. A null light is accepted and
        // clears the selection.
        if (pli != null && !hasLight(pli))
            return false;
        m_currentLight = (PvLight) pli;
        if (m_currentLight == null) {
            if (m_lightPanel != null)
                m_lightPanel.setParent(null);
            return true;
        }
        if (m_lightPanel != null) {
            // The panel is attached as the "Info" inspector the first time. Later it is only
            // re-parented and refreshed.
            if (!m_currentLight.hasInspector("Info")) {
                m_currentLight.addInspector("Info", m_lightPanel);
            } else {
                m_lightPanel.setParent(m_currentLight);
                m_lightPanel.update(m_currentLight);
            }
        }
        return true;
    }

    public Color getBackgroundColor() {
        return m_backgroundColor.getColor();
    }

    public void setBackgroundColor(Color color) {
        // The color is kept as the default. With render type 2 it goes to the render canvas
        // instead of this canvas.
        m_backgroundColorDefault = color;
        m_backgroundColor.setColor(color);
        if (m_renderType != 2) {
            super.setBackground(color);
            return;
        }
        m_renderCanvas.setBackground(color);
    }

    protected void paintGeom(Graphics graphics) {
        // With render type 2, painting is delegated entirely to the render canvas.
        if (m_renderType == 2) {
            m_renderCanvas.paint(graphics);
            m_bHasDonePaint = true;
            return;
        }
        // Without paint tag 1 nothing is drawn.
        if (!hasPaintTag(1L))
            return;
        boolean bPaintTag8 = hasPaintTag(8L);
        // The background is filled and the background image drawn only when tag 8192 is set or a
        // new graphics was installed. The fill is skipped when tag 8 is set.
        if (hasPaintTag(8192L) || m_bNewGraphics) {
            m_bNewGraphics = false;
            if (hasPaintTag(2L) && !bPaintTag8) {
                graphics.setColor(m_backgroundColor.getColor());
                graphics.fillRect(0, 0, m_widthOff, m_heightOff);
                graphics.setColor(m_foregroundColor.getColor());
            }
            if (isShowingBackgroundImage() && m_backgroundImage != null)
                drawImage(graphics, m_backgroundImage, m_backgroundImageFit, m_nWidth, m_nHeight, m_offFac);
        }
        synchronized (m_scene) {
            // The z-buffer is reset before the scene is prepared for the new image size.
            if (isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer) {
                resetZBuffer();
                m_scene.assureMIS_new(m_widthOff, m_heightOff, this, m_bShowTransparency);
            }
            if (m_scene != null && (m_currentGeom != null || m_specialGeom.size() > 0))
                m_scene.paint(graphics, this);
            m_pCount++;
            // With anti-aliasing and external rendering, the overlay text is drawn before the
            // z-buffer image. Without anti-aliasing it is drawn after it.
            if (isEnabledAntiAlias() && isEnabledExternalRendering())
                drawOverlayText(graphics, m_widthOff, m_heightOff, m_offFac);
            if (isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer)
                m_scene.drawMIS_new(graphics, this);
            if (!isEnabledAntiAlias())
                drawOverlayText(graphics, m_widthOff, m_heightOff, m_offFac);
        }
        m_bHasDonePaint = true;
    }

    /**
     * Convert pixel coordinates to normalized coordinates, relative to the shorter side.
     */
    protected static void normalizedCoords(double[] coords, int x, int y, int width, int height) {
        // Pixel centers are used, and y is flipped so that it grows upward.
        double xPix = x + 0.5;
        double yPix = height - 1.0 - y - 0.5;
        double minSize = Math.min(width, height);
        // A zero-sized canvas maps every pixel to the origin.
        if (minSize < 1e-10) {
            coords[1] = 0.0;
            coords[0] = 0.0;
            return;
        }
        // The shorter side maps to about [-1,1] and the result is centered. For example, with
        // width 201 and height 101, pixel (100,50) maps to about (0.03, 0.0).
        coords[0] = 2.0 / (minSize - 1.0) * xPix - (width - 1.0) / minSize;
        coords[1] = 2.0 / (minSize - 1.0) * yPix - (height - 1.0) / minSize;
    }

    private void setEnabledMagnetTmp(boolean flag) {
        if (m_bIsShowingMagnetTmp == flag)
            return;
        // The temporary magnet display can only be switched on the platform with OS id 0;
        // elsewhere the call has no effect.
        if (PsConfig.getOSId() != 0)
            return;
        m_bIsShowingMagnetTmp = flag;
    }

    public static void setEnabledFastClipping(boolean flag) {
        m_bEnableFastClipping = flag;
    }

    public boolean isEnabledLocalTransform() {
        return m_bLocalTransform;
    }

    public boolean isShowingFrame() {
        return hasPaintTag(512L);
    }

    public void showFrame(boolean flag) {
        // Repeating the current state does nothing, so the frame is never created twice.
        if (flag == isShowingFrame())
            return;
        setPaintTag(512L, flag);
        if (flag) {
            // A single frame geometry is stored under the key "frame" among the special
            // geometries.
            if (!m_specialGeom.containsKey("frame")) {
                m_coordFrame = new PgJvxSrc();
                m_coordFrame.setName(PsConfig.getMessage(15022));
                m_coordFrame.setState(151, true);
                m_coordFrame.showVertices(true);
                m_coordFrame.showPolygons(true);
                m_coordFrame.showPolygonEndArrow(true);
                m_coordFrame.setEnabledIndexLabels(false);
                m_coordFrame.showIndices(true);
                m_coordFrame.setGlobalPolygonSize(1.0);
                m_coordFrame.setGlobalPolygonColor(Color.black);
                recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
                m_specialGeom.put("frame", m_coordFrame);
                addGeometry(m_coordFrame, 1, true);
                PvGeometry geomContainer = m_scene.getGeometryContainer(m_coordFrame);
                // The frame is not clipped and is placed at a fixed screen position, so the axes
                // stay visible.
                geomContainer.m_bIsClippable = false;
                geomContainer.setPosition(100, 100);
                updateTransMatrix(true);
            }
        } else if (m_specialGeom.containsKey("frame")) {
            removeGeometry((PgGeometryIf) m_specialGeom.get("frame"));
            m_specialGeom.remove("frame");
            m_coordFrame = null;
        }
        update(this);
    }

    public Frame getFrame() {
        return m_frame;
    }

    public void setFrame(Frame frame) {
        m_frame = frame;
    }

    /**
     * Move the interest marker to the current camera interest.
     */
    protected void recomputeInterest() {
        if (m_currentCamera == null)
            return;
        PgJvxSrc interestGeom = m_int;
        if (interestGeom == null)
            return;
        // The marker has six vertices around the interest, each offset by d = SIZE/20 along one
        // axis.
        double d = 0.5 * PvCamera.SIZE / 10.0;
        PdVector interest = m_currentCamera.getInterest();
        interestGeom.setVertex(0, interest);
        interestGeom.getVertex(1).add(interest, new PdVector(-d, 0.0, 0.0));
        interestGeom.getVertex(2).add(interest, new PdVector(d, 0.0, 0.0));
        interestGeom.getVertex(3).add(interest, new PdVector(0.0, -d, 0.0));
        interestGeom.getVertex(4).add(interest, new PdVector(0.0, d, 0.0));
        interestGeom.getVertex(5).add(interest, new PdVector(0.0, 0.0, -d));
        interestGeom.getVertex(6).add(interest, new PdVector(0.0, 0.0, d));
        if (m_scene != null) {
            PvGeometry geomContainer = m_scene.getGeometryContainer(interestGeom);
            if (geomContainer != null) {
                // With a single view only this display's container is updated. When all views are
                // shown, the geometry itself is updated so every view follows.
                if (!isShowingAllViews()) {
                    geomContainer.update(interestGeom);
                    return;
                }
                interestGeom.update(interestGeom);
            }
        }
    }

    /**
     * Load an image, trying the name itself, then relative to the code base,
     * then relative to each entry of the search path.
     */
    protected Image loadImage(Component component, String fileName) {
        if (fileName == null)
            return null;
        // The name is tried first as given, then relative to the code base, then after each search
        // path prefix in order. The first image that loads is returned, and null is returned if
        // none loads.
        Image image = PsImage.getImage(fileName);
        boolean bLoaded = PsImage.loadImage(component, image);
        if (!bLoaded) {
            image = PsImage.getImage(PsConfig.getCodeBase() + fileName);
            bLoaded = PsImage.loadImage(component, image);
        }
        if (!bLoaded && m_searchPath != null) {
            for (int i = 0; i < m_searchPath.length; i++) {
                image = PsImage.getImage(m_searchPath[i] + fileName);
                bLoaded = PsImage.loadImage(component, image);
                if (bLoaded)
                    break;
            }
        }
        if (!bLoaded) {
            PsDebug.warning("failed loading image = " + fileName);
            return null;
        }
        return image;
    }

    public void setEnabledDirectSelect(boolean flag) {
        m_bDirectSelect = flag;
        // Direct selection uses transformation mode 1; switching it off returns to mode 0.
        if (m_bDirectSelect)
            setTransformationMode(1);
        else
            setTransformationMode(0);
        if (m_currentCamera != null)
            m_currentCamera.update(m_currentCamera);
    }

}
