package jv.viewer;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable, KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable {

  protected Canvas              m_renderCanvas;
  protected String[]            m_searchPath;
  protected Hashtable           m_camera;// list of user defined cameras
  protected PvCamera            m_currentCamera;
  protected PvScene             m_scene;
  protected PvGeometry          m_currentGeom;     // pointer to the currently selected geometry
  protected PgGeometryIf        m_geomIf;          // pointer to the currently selected geometry
  protected boolean             m_bCentered; // whether the current geometry has been centered and fitted once
  protected Hashtable            m_specialGeom;    // table of predefined geometries like the bounding box etc.
  protected PgJvxSrc            m_coordFrame;      // pointer to coordinate frame geometry.
  // camera modes
  protected int                 m_mode;            // current mode (fly, pan, pick, drag up/down etc)   
  protected int                 m_defModeMajor;    // default major mode
  protected PvModelCamera       m_modelCamera;
  protected int                 m_transformationMode;
  protected int                 m_ambientDim;
  protected int                 m_ambientSpace = 3;
  protected int                 m_ambientProj = 0;
  // .............. Drag and Edit Mode ............... 
  protected transient Vector        m_pickListener;
  protected transient PvPickListenerIf m_pickFocus;
  protected int                 m_pickedVertex;
  protected PiVector            m_pick;            // Pick values: base index (0..2)
                                                   // viewport (x,y) and depth (z)
  protected PiVector            m_markBox;         // Selection/zooming box by mouse: base index(0..3)
                                                   // viewport (x0, y0, x1, y1).
  protected Point               m_mousePos;        // mouse position in pixel (screen coordinates)
  protected double[]            m_mouseNormPos;    // mouse position in normalized coordinates
  protected transient Image     m_imageOff;        // off screen image buffer for double buffering
  protected int                 m_nHeight = -1;        // height of Canvas
  protected int                 m_nWidth = -1;         // width of Canvas
  protected int                 m_heightOff = -1;      // for offscreen rendering, height of Canvas, if different
  protected int                 m_widthOff = -1;       // for offscreen rendering, width of Canvas, if different
  protected int                 m_heightPick, m_widthPick; // width/height of Canvas used for picking
  protected long                m_sceneDefaults; // Tag to set defaults in init(...)

  protected boolean             m_bDrawing = false;// true, if a rendering process is running
  private   int                 m_mouseShiftConstraint;   
                                                   // Constraint for mouse, when shift pressed.
                                                   // 2 if horizontal mouse motion dominated, else 1.
  protected boolean             m_bMouseShiftConstraint = false;
                                                   // flag whether the mouse shift constraint has been decided.

  private   int                 xDown, yDown;      // coordinates where mouse was pressed during dragging.
  private   boolean             bDrag = false;     // true if dragging (and moving) the mouse.

  protected PuInteger           m_sleep;           // sleep duration in ms after pick action
  protected int                 m_offFac = 1;      // increase buffer size: offscreen = (offFac*width, offFac*height)
  // Geometry Variables
  private transient Graphics    m_gOff;
  protected double              m_bndBoxSize;      // edge size of the bounding box.
  protected PdVector            m_boxRatio;        // scaling factor of bounding box.
  protected PuDouble[]          m_clipBoundMin;    // minimum point of display clipping range as (Xmin,Ymin,Zmin).
  protected PuDouble[]          m_clipBoundMax;    // maximum point of display clipping range as (Xmax,Ymax,Zmax).
  protected PgAxes              m_axes;            // axes of the display

  // display mode
  private boolean m_bNewGraphics       = false;  // flag whether graphics are new
  private boolean m_bHandDrawing       = false;  // flag whether the mouse draws by hand

  private int     m_prevMouseX         = -1;        // (x,y) coords of previous mouse pos in pixel
  private int     m_prevMouseY         = -1;
  private int     m_currMouseX         = -1;        // (x,y) coords of current mouse pos in pixel
  private int     m_currMouseY         = -1;
  private boolean m_bIsMousePressed    = false;  // true if mouse was not released
  private boolean m_bIsMouseDragged    = false;  // true while the mouse is dragged
  private boolean m_bFirstAfterPick    = true;   // whether the next drag is the first one after a pick
  private PdVector m_prevSteer          = new PdVector(3); // previous steering direction
  private boolean m_bHasDonePaint      = true;

  private boolean m_bSaveShowingBndbox = false;
  private boolean m_bIsGlowingBndbox = false;
  private PiVector m_newElement; // vertices of the element being created


  //=============================================================================
  protected void recomputeBndBox() {
    PdVector[] bounds;
    // The bounding box geometry is stored under the key "bndbox"; without it, or when the current
    // geometry is the box itself, nothing is recomputed.
    PgJvxSrc boxGeom = (PgJvxSrc) m_specialGeom.get("bndbox");
    if(boxGeom == null)
      return;
    if(
       (m_currentGeom == null) 
       || (m_currentGeom.getGeometry() == boxGeom)
      ) {
      return;
    }
    // In transformation mode 0, fixed axes bounds take priority over scene bounds; any other mode
    // uses the current geometry's own bounds.
    if(getTransformationMode() == 0) {
      if(hasAxes() && !m_axes.isEnabledAutoBounds())
        bounds = m_axes.getBounds();
      else
        bounds = m_scene.getBounds();
    }
    else {
      bounds = m_currentGeom.getBounds();
    }
    if(bounds == null)
      return;

      // Ensure that the bounds are not exceeding the clipping bounds.
    if(isEnabledClipBounds()) {
      // Bounds are clamped component-wise to the clip range, and the returned bound vectors are
      // modified in place.
      for(int i=0; i<3; i++) {
        if(bounds[0].getEntry(i) < m_clipBoundMin[i].getValue())
          bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
        if(bounds[1].getEntry(i) > m_clipBoundMax[i].getValue())
          bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
      }
    }
    if(m_currentCamera.isEnabledSceneRatio()) {
      // The ratio is reset to 1.0 before the full bounds are read and is then replaced by width
      // over height, e.g. width 4 and height 2 give 2.0, scaled first by the box ratio when that
      // is enabled.
      m_currentCamera.setSceneRatio(1.0);
      PdVector[] fullBnds = getFullBounds();
      double dX = fullBnds[1].getEntry(0) - fullBnds[0].getEntry(0);
      double dY = fullBnds[1].getEntry(1) - fullBnds[0].getEntry(1);
      if(isEnabledBoxRatio()) {
        dX *= m_boxRatio.getEntry(0);
        dY *= m_boxRatio.getEntry(1);
      }
      double ratio = dX / dY;
      m_currentCamera.setSceneRatio(ratio);
    }
    if(boxGeom.isShowingBackface()) { // box needs to be front shaded, no back
      boxGeom.showBackface(false);
    }
    // Corner layout: 0 to 3 form the face at minimum z and 4 to 7 the face at maximum z; vertex 0
    // is the minimum corner and vertex 6 the maximum corner, going counterclockwise in x and y.
    boxGeom.setVertex(0, bounds[0]);
    boxGeom.getVertex(1).set(bounds[1].m_data[0], bounds[0].m_data[1], bounds[0].m_data[2]);
    boxGeom.getVertex(2).set(bounds[1].m_data[0], bounds[1].m_data[1], bounds[0].m_data[2]);
    boxGeom.getVertex(3).set(bounds[0].m_data[0], bounds[1].m_data[1], bounds[0].m_data[2]);
    boxGeom.getVertex(4).set(bounds[0].m_data[0], bounds[0].m_data[1], bounds[1].m_data[2]);
    boxGeom.getVertex(5).set(bounds[1].m_data[0], bounds[0].m_data[1], bounds[1].m_data[2]);
    boxGeom.setVertex(6, bounds[1]);
    boxGeom.getVertex(7).set(bounds[0].m_data[0], bounds[1].m_data[1], bounds[1].m_data[2]);
    // Element normals are rebuilt because the corner positions changed.
    boxGeom.makeElementNormals();
    if(m_scene != null) {
      PvGeometry boxGeom_ = m_scene.getGeometryContainer(boxGeom);
      if(boxGeom_ != null) boxGeom_.update(boxGeom);
    }
  }
  //-----------------------------------------------------------------------------
  /** Returns the panel to modify the currently shown axes geometry.
   * Axes are created if not yet existing.
   * @return PsPanel panel with axes controls.
   */
   public PsPanel getAxisPanel() {
    if(!hasAxes()) createAxes();
    return m_axes.getControlPanel();
    
   }
  //-----------------------------------------------------------------------------
  /** Returns the panel to modify the specified axes geometry.
   * Axes are created if not yet existing.
   * @param dir int axis direction.
   * @return PsPanel panel with axes controls.
   */
   public PsPanel getAxisPanel(final int dir) {
    if(!hasAxes()) {
      createAxes();
    }
    PgRuler[] rulers = m_axes.getAxes();
    int        index;
    // Direction 25 maps to ruler 2, direction 24 to ruler 1, and every other value to ruler 0.
    if (dir == 25) index = 2;
    else if (dir == 24)  index = 1;
    else index = 0;
    return rulers[index].getControlPanel();
  }
  //=============================================================================
  // AUXILIAIRY METHODS
  //=============================================================================
  
  //-----------------------------------------------------------------------------
  private boolean resizeImageOff() { 
    // Negative sizes are the initial -1 values, so there is nothing to resize yet and the call
    // reports success.
    if ( m_nWidth < 0 ||  m_nHeight < 0) return true;  // Dimensions not yet set.
    // The offscreen buffer is m_offFac times the canvas size, e.g. factor 2 on a 400x300 canvas
    // gives 800x600; nothing is rebuilt when that size already matches and an image exists.
    if ( m_widthOff == m_offFac*m_nWidth &&  m_heightOff == m_offFac*m_nHeight && m_imageOff != null) return true;
    m_widthOff = m_offFac*m_nWidth;
    m_heightOff = m_offFac*m_nHeight;
    // The offscreen size is stored before this check, but the image is dropped, so the next call
    // with the same zero size repeats the work and again returns false.
    if(m_nWidth == 0 || m_nHeight == 0) {
      m_imageOff = null;
      return false;  // one at least is zero, can't create image.
    }
    m_currentCamera.resizeImage(m_widthOff, m_heightOff); 
    if(getTransformationMode() != 0) 
      m_modelCamera.resizeImage(m_widthOff, m_heightOff);
    if(isEnabledZBuffer()) assureZBuffer(m_widthOff, m_heightOff);
    if(m_currentGeom != null) {
      setFrameTitle(m_currentGeom.getGeometry().getName());
      // The flag is set before fitting, so the one-time fit, center and default-saving runs only
      // once while it stays true.
      if(!m_bCentered) { 
        m_bCentered = true;
        fit();  // call twice to ensure correct adaption of clipping values
        fit();  // to current frame size.
        center();
        saveCameraDefaults();
      }
    }
    if(isEnabledDoubleBuffer() || isEnabledAntiAlias()) { // create image of same size as current renderer canvas.
      m_imageOff = m_renderCanvas.createImage(m_widthOff, m_heightOff);
      if(m_imageOff == null) return false; // can't create an image, e.g. no backbuffer.
      m_gOff = m_imageOff.getGraphics();
      m_bNewGraphics = true;
      // m_bDrawing stays true during the offscreen paint, so drag handling in modes 6 and 8
      // ignores events until the paint finishes.
      m_bDrawing = true;
      paintGeom(m_gOff);
      m_bDrawing = false;
    }
    return true;
  }
  //-----------------------------------------------------------------------------
  /** Resets the display to the scene defaults.
   */
  public void reset() {
    init(m_sceneDefaults);
  }  
  //-----------------------------------------------------------------------------
  /** Invoked when the mouse button has been clicked 
   * (pressed and released) on a component.
   * @param e MouseEvent contains info (time, coords) of the event.
   */
  public void mouseClicked(MouseEvent e) {
    if ( e.isPopupTrigger() ) {
      showPopupMenu( e );
      return;
    }
  }
  //-----------------------------------------------------------------------------
  /** Invoked for MouseEvents when mouse moves while pressed.
   * @param e MouseEvent contains info (time, coords) of the event.
   */
  public void mouseDragged(MouseEvent e) {
    m_bIsMouseDragged = true;
    int x = e.getX();
    int y = e.getY();
   
    if ( m_bHandDrawing ) {
      m_prevMouseX = m_currMouseX;
      m_prevMouseY = m_currMouseY;
      m_currMouseX = x;
      m_currMouseY = y;
      repaint();
      return;
    }
    
    // Drag events are throttled: while the previous repaint has not completed, the event only asks
    // for another repaint and is otherwise dropped.
    if ( !m_bHasDonePaint ) {
      repaint();
      return;
    }
    m_bHasDonePaint = false;

    if ( !m_bIsMousePressed ) return;
    // The first drag after a pick is consumed and only sleeps m_sleep milliseconds, so a small
    // wobble right after picking does not move anything.
    if ( m_bFirstAfterPick ) {
      m_bFirstAfterPick = false;
      try {Thread.sleep( m_sleep.getValue() );}
      catch ( InterruptedException exc ) {}
      return;
    }

    int modif = e.getModifiers();
    // The modifier keys are checked on every drag event; ALT selects minor mode 3 and META selects
    // minor mode 1.
    if ( (modif & MouseEvent.ALT_MASK) != 0 ) {
      setMinorMode( 3 );
    }
    else if ( (modif & MouseEvent.META_MASK) != 0 ) {
      setMinorMode( 1 );
    }

    if ( !updatePosition(x,y) ) return;

    if ( e.isShiftDown() || m_mode == 17 ) {
      // The axis is decided once per shift-drag from the displacement since the press, e.g. dx 30,
      // dy 10 gives 2, which locks y to yDown; dx 5, dy 20 gives 1, which locks x.
      if ( !m_bMouseShiftConstraint ) { // first time when shift pressed
        m_mouseShiftConstraint =     // decide between horizontal
           (Math.abs(x-xDown) >= Math.abs(y-yDown)) // and vertical constraint.
        ? 2 : 1;
        m_bMouseShiftConstraint = true;
      }
      // In modes 9, 12, 10, 11 and 2 the axis is decided but not applied.
      if ( m_bMouseShiftConstraint 
        && m_mode != 9
        && m_mode != 12
        && m_mode != 10
        && m_mode != 11 
        && m_mode != 2) {        
        // mouse shift constraint switched on
        if ( m_mouseShiftConstraint == 2 ) {
          y = yDown;
        }
        else {
          x = xDown;
        }
      }
    }
    // maintain proportion of width and height when marking a box
    if ( m_mode == 2 ) {
      // The marked box keeps the canvas aspect ratio. For example, 400x200 gives prop 2; a drag of
      // dx 10 and dy 20 has 10 < 40, so x becomes x0 + 40 on the side of the drag.
      double prop = (double) m_nWidth / (double) m_nHeight;
      int dXreq = Math.abs( x-m_markBox.m_data[0] );
      int dYreq = Math.abs( y-m_markBox.m_data[1] );
      if ( dXreq < prop*dYreq ) {
        if ( x >= m_markBox.m_data[0] ) {
          x = m_markBox.m_data[0] + (int) (prop*dYreq);
        }
        else {
          x = m_markBox.m_data[0] - (int) (prop*dYreq);
        }
      }
      else {
        if ( y >= m_markBox.m_data[1] ) {
          y = m_markBox.m_data[1] + (int) (dXreq/prop);
        }
        else {
          y = m_markBox.m_data[1] - (int) (dXreq/prop);
        }
      }
    }
    // The box end corner is written after the constraints, so it holds the adjusted point, not the
    // raw mouse position.
    m_markBox.m_data[2] = x;
    m_markBox.m_data[3] = y;
    
    // Mouse deltas are taken against the previous stored position before it is overwritten.
    int     dxMouse = x - m_mousePos.x;
    int     dyMouse = y - m_mousePos.y;
    m_mousePos.x = x;
    m_mousePos.y = y;
    normalizedCoords( m_mouseNormPos, x,y,m_widthPick,m_heightPick ); 
    
    if ( m_mode != 13 && m_mode != 16 ) {
      if ( m_mode == 19 ) { // steer the camera towards the mouse movement
        if ( m_currentCamera == null ) return;
        // The steering target is the world point under an offset of ten times the mouse delta from
        // the pick viewport center, at depth 0.
        PdVector[] posPair = getWorldFromPickPos( (int) (10.0*dxMouse + m_widthPick/2.0),
                                                  (int) (10.0*dyMouse + m_heightPick/2.0), 0 );
        posPair[0].setSize(3);
        // The new target is blended with the previous steering direction to smooth the motion, and
        // the stored direction is renewed relative to the current interest.
        posPair[0].blendBase(posPair[0], 0.5, m_prevSteer);
        m_prevSteer.sub(posPair[0], m_currentCamera.getInterest());
        posPair[0].blendBase(m_currentCamera.getInterest(), 0.1, m_prevSteer);
        PdVector direction = PdVector.subNew(posPair[0], m_currentCamera.getPosition());
        // If the target coincides with the camera position, the direction cannot be normalized and
        // the step is skipped.
        if ( !direction.normalize() ) return;
        m_currentCamera.setInterest(posPair[0]);
        // The up vector is copied before setViewDir and restored afterwards, so changing the view
        // direction keeps the previous up vector.
        PdVector upVector = (PdVector) m_currentCamera.getUpVector().clone();
        m_currentCamera.setViewDir(direction);
        m_currentCamera.setUpVector(upVector);
        m_currentCamera.update(m_currentCamera);
        updateCameraListener(102);
      }
      else if ( m_mode == 6 ) {
        if ( m_bDrawing  ) return;      
        if ( m_pickListener != null && m_pickListener.size() > 0 || m_pickFocus != null ) {
          PvPickEvent pickEvent = getPickEvent( x, y );
          if ( pickEvent == null ) return;
          if ( m_pickFocus != null )
            m_pickFocus.dragInitial(pickEvent);
          else if ( m_pickListener != null ) {
            Enumeration enumer = m_pickListener.elements();
            while ( enumer.hasMoreElements() )
              ((PvPickListenerIf) enumer.nextElement()).dragInitial(pickEvent);
          }
        }
        if ( !hasPaintTag(16L) 
          && !hasPaintTag(256L) ) return;
      }
      else if ( m_mode == 8 ) {
        if ( m_bDrawing  ) return;      
        if ( m_pickListener != null && m_pickListener.size() > 0 || m_pickFocus != null ) {
          PvPickEvent pickEvent = getPickEvent( x, y );
          if ( pickEvent == null ) return;
          if ( m_pickFocus != null )
            m_pickFocus.dragDisplay(pickEvent);
          else if ( m_pickListener != null ) {
            Enumeration enumer = m_pickListener.elements();
            while ( enumer.hasMoreElements() )
              ((PvPickListenerIf) enumer.nextElement()).dragDisplay(pickEvent);
          }
        }
        if ( !hasPaintTag(16L) 
          && !hasPaintTag(256L) ) return;
      }
      else if ( m_mode == 5 ) { // drag the picked vertex
        // -1 marks that no vertex is picked; hidden geometry is never edited.
        if ( m_pickedVertex == -1 || m_currentGeom == null ) return;
        if (!m_currentGeom.isVisible()) return;
        PdVector[] posPairW = getWorldFromPickPos( x, y, m_pick.getEntry(2) );
        getModelFromWorld(m_currentGeom, posPairW[0], posPairW[1]);
        // Two-dimensional vertices are projected back onto the geometry's base plane before use.
        if(m_currentGeom.getDimOfVertices() == 2) 
          projectBaseToGeometry(posPairW[0], posPairW[1]);
        PiVector tagged = null;
        if(isEnabledTags()
           && ((tagged = m_currentGeom.getTaggedVertices())!= null)
           && (tagged.getSize() != 0)) {
          // shift of the picked vertex, applied to all tagged vertices
          PdVector len = PdVector.copyNew(posPairW[0]);
          len.setSize(m_currentGeom.getDimOfVertices());
          len.sub(m_currentGeom.getVertex(m_pickedVertex));
          int t;
          int size = tagged.getSize();
          // Every tagged vertex receives the same shift, so the tagged set moves rigidly with the
          // picked vertex.
          for(int i = 0; i < size; i++) {
            t = tagged.getEntry(i);
            PdVector vt = m_currentGeom.getVertex(t);
            vt.add(len);
            m_currentGeom.setGeometryVertex(t, vt);
          }
          // The picked vertex is set directly to the pointer position afterwards, so it ends
          // exactly there even if it was also tagged and shifted in the loop.
          if(m_pickedVertex > -1)
            m_currentGeom.setGeometryVertex(m_pickedVertex,posPairW[0]);
        } else {
          m_currentGeom.setGeometryVertex(m_pickedVertex, posPairW[0]);
          // Without tags, only the picked vertex moves and gets tag 11; showMagnet(false) releases
          // tags 11 and 12 again.
          m_currentGeom.setTagVertex(m_pickedVertex, 11);
        }
        
        // A pick focus receives the event exclusively; listeners are informed only when no focus
        // is set.
        if ( m_pickFocus != null )
          m_pickFocus.dragVertex( m_geomIf, m_pickedVertex, posPairW[0] );
        else if ( m_pickListener != null ) {
          Enumeration enumer = m_pickListener.elements();
          while ( enumer.hasMoreElements() )
            ((PvPickListenerIf) enumer.nextElement()).dragVertex( m_geomIf, m_pickedVertex, posPairW[0] );
        }
          
        if ( m_geomIf != null ) m_geomIf.update( m_geomIf );
        if ( isShowingAxes() ) recomputeAxes();
      }
      else if (m_mode != 9  &&
               m_mode != 10 &&
               m_mode != 2  &&
               m_mode != 12 &&
               m_mode != 11) {  // Rotate, pan, zoom etc.
        if (getTransformationMode() == 0) {
          m_currentCamera.mouseDragged( x, y, m_bMouseShiftConstraint, m_mouseShiftConstraint );
          m_currentCamera.updatePanels(m_currentCamera);
        }
        else {
          m_modelCamera.mouseDragged( x, y, m_bMouseShiftConstraint, m_mouseShiftConstraint );
          m_modelCamera.updatePanels(m_modelCamera);
        }
        updateCameraListener(102);
        bDrag = true;
      }
    }
    else {
      // add a new vertex
      PdVector[] posPair = getWorldFromPickPos( x, y, 0 );
      getModelFromWorld(m_currentGeom, posPair[0], posPair[1]);
      // Modes 13 and 16 add a new vertex on every drag event; mode 16 additionally tags it with 1,
      // and each index is appended to the element under construction.
      m_pickedVertex = m_currentGeom.addGeometryVertex(posPair[0]);
      if ( m_mode == 16 )
        m_currentGeom.setTagVertex(m_pickedVertex, 1);
      // The status line prints entries 0 to 3 of the world position.
      PsDebug.showStatus(PsConfig.getMessage(31022)+"["+m_pickedVertex+"] = ("+posPair[0].m_data[0]+","+posPair[0].m_data[1]+","+posPair[0].m_data[2]+","+posPair[0].m_data[3]);
      if ( m_newElement != null ) m_newElement.addEntry(m_pickedVertex);
      if ( m_geomIf != null ) m_geomIf.update( m_geomIf );
      if ( isShowingAxes() ) recomputeAxes();
    }
    repaint();
  }
  //-----------------------------------------------------------------------------
  /** Returns true if the magnet is shown.
   * @return boolean 
   */
  public boolean isShowingMagnet() {
    return hasPaintTag(4096L);
  }
  //-----------------------------------------------------------------------------
  /** Shows or hides the magnet. Hiding releases the picked vertex.
   */
  public void showMagnet(boolean set) {
    // Setting the current state again does nothing. Hiding clears the picked vertex only when a
    // current geometry exists to release its tags.
    if(set == isShowingMagnet()) 
      return;
    if(!set) {   // terminate pick process, release tag.
      if(m_pickedVertex != -1) {  
        if(m_currentGeom != null) {
          m_currentGeom.releaseVertex(m_pickedVertex, 12);
          m_currentGeom.releaseVertex(m_pickedVertex, 11);
          m_pickedVertex = -1;
        }
      }
    }
    setPaintTag(4096L, set);
  }
  //-----------------------------------------------------------------------------
  /** Retrieves all search paths for relatively stored files such as texture
   * files, plugin resource bundles etc.
   * @return String[] array of search path strings.
   */
  public String[] getSearchPaths( ) {    
    return  m_searchPath;
  }
  //-----------------------------------------------------------------------------
  /** Sets the search paths
   * for relatively stored files such as texture
   * files, plugin resource bundles etc.
   * @param paths String[] array of paths (directories).
   */
  public void setSearchPaths( String[] paths ) {  
    m_searchPath = paths;
  }

  //=============================================================================
  // METHODS FOR BOUNDING BOX
  //=============================================================================
  /** Returns whether adaptive size is enabled.
   * @return boolean true if the display runs in adaptive mode.
   */
  public boolean  isEnabledAdaptiveSize() {
    // Adaptive size is stored as a paint tag bit, not as a field.
    return hasPaintTag(274877906944L);
  }
  //-----------------------------------------------------------------------------
  /** Returns the size of the global bounding box.
   * @return double size of the bounding box.
   */      
  public double getBndBoxSize() {
    return m_bndBoxSize;
  }
  //-----------------------------------------------------------------------------
  /** Sets the size of the global bounding box, which is
   * used as global edge size of the bounding box geometry.
   * @param size double
   */      
  public void setBndBoxSize(double size) {
    m_bndBoxSize = size;
    PgJvxSrc box = (PgJvxSrc)m_specialGeom.get("bndbox");
    if(box != null) { 
      box.setGlobalEdgeSize(size);
    }
  }
  //-----------------------------------------------------------------------------
  /** Adds a camera to the list of current cameras. 
   * @param name String name of the camera to be added.
   * @param camera PvCamera to be added to the renderer.
   * @return int index of the camera name, or -1 on failure.
   */      
  public int addCamera( String name, PvCamera camera ) {
    if ( name == null || camera == null ) {
      PsDebug.warning("missing arguments");
      return -1;
    }
    int cameraIndex = -1;
    // Only names found in CAMERA_NAME are accepted, and their index is returned. Adding an
    // existing name replaces the stored camera.
    for ( int i=0; i<PvCameraIf.CAMERA_NAME.length; i++ )
      if ( PvCameraIf.CAMERA_NAME[i].equals(name) ) {
        cameraIndex = i;
        break;
      }
    if ( cameraIndex == -1 ) return -1;
    m_camera.put( name, camera );
    camera.setParent(this);
    camera.setName( name );
    return cameraIndex;
  }
  
  //-----------------------------------------------------------------------------
  /** Toggels the glowing state of the special bounding box.
   * @param glow true when glown.
   */      
  private void glowBndbox(final boolean glow) {
      // The visibility of the box before glowing is remembered; if the box was already shown,
      // glowing leaves it visible and unchanged.
      if (m_bIsGlowingBndbox == glow) return;
      if (glow) m_bSaveShowingBndbox = isShowingBndBox();
      m_bIsGlowingBndbox = glow;
      if (m_bSaveShowingBndbox) return;
      showBndBox(glow);
      repaint();
  }
  //-----------------------------------------------------------------------------
  /** Returns the transformation mode, i.e. whether current geometry is transformed
   * into model coordinate system.
   * @return int transformation mode, 0 if no model transformation is used.
   */
  public int getTransformationMode() {
    return m_transformationMode;
  }
  //-----------------------------------------------------------------------------
  /** Sets the transformation mode, i.e. whether current geometry is transformed
   * into the according coordinate system.
   * @param mode see also getTransformationMode
   */
  public void setTransformationMode(final int mode) {
    m_transformationMode = mode;

    // Mode 0 discards the model camera. Other modes create it if needed and copy the projection,
    // mode, image sizes and view from the current camera.
    if(m_transformationMode == 0) {
      m_modelCamera = null;
    } else {
      if(m_modelCamera == null) {
        m_modelCamera = new PvModelCamera(this);
      }
      m_modelCamera.setProjectionMode(m_currentCamera.getProjectionMode());
      m_modelCamera.setMode(m_mode);
      m_modelCamera.setTransformationMode(m_transformationMode);
      m_modelCamera.resizeImage(m_nWidth, m_nHeight);
      m_modelCamera.resizeImagePick(m_widthPick, m_heightPick);    
      m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
      if(m_currentGeom == null) 
        return;
      if (m_transformationMode != 0) {
        m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
      }
      // Only mode 2 additionally passes the ambient matrix and its inverse.
      if (m_transformationMode == 2) {
        m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),
                                       m_currentGeom.getAmbientInvMatrix());
      }
    }
    if(isShowingAxes()) recomputeAxes();
    if(isShowingBndBox()) recomputeBndBox();
    // The frame is rebuilt only when its vertex dimension differs from the ambient dimension.
    if(isShowingFrame() && m_coordFrame != null && m_ambientDim != m_coordFrame.getDimOfVertices()) {
      recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
      update(m_coordFrame);
    }
  }
  //=============================================================================
  // MODE METHODS
  //=============================================================================

  //---------------------------------------------------------------------------
  /** Sets the default major mode and makes it the current major mode.
   * @param mode int major mode
   */
  public void setMajorMode(final int mode	) {
    m_defModeMajor = mode;
    setCurrentMajorMode(m_defModeMajor);
  }
  //---------------------------------------------------------------------------
  /** Returns the current mode.
   * @return mode int current mode
   */
  public int getMajorMode(	) {
    return m_mode;
  }

  //-----------------------------------------------------------------------------
  /** Releases a temporarily activated mode.
   * @param mode
   */
  private void releaseMinorMode( final int mode ) {
    // A mismatch only warns; the release acts on the current mode. Only modes 5, 9, 13 and 16
    // reach the magnet switch-off, and 13 and 16 also stop vertex glowing.
    if ( m_mode != mode)
      PsDebug.warning("current minor mode does not match release minor mode request.");
     switch ( m_mode ) {
    case 5:  
    case 9:
      break;
    case 13:
    case 16:
      glowVertices(false);
    break;
    default:
      return;
    }
    setEnabledMagnetTmp( false );
  }
  
  //-----------------------------------------------------------------------------
  /** Activate / deactivate double buffering switch.
  * @param set boolean switch on or off.
  */
  public void setEnabledDoubleBuffer(boolean set) {
    setPaintTag(16777216L, set);
    if(isEnabledAntiAlias())
      return;
  }
}
