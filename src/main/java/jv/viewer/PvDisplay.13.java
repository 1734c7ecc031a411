package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable, KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable {
	// Instance Variables:
	/// true if mouse is inside of this canvas.
	protected boolean m_bMouseInside=false;
	/// true during mouse down state.
	protected boolean m_bMouseDown=false;
	/// viewer.
	protected transient PvViewerIf m_viewer;
	/// grids for the three coordinate planes.
	protected PvGrid[] m_gridArr;
	/// current grid orientation in view.
	protected int m_gridOrient = 0;
	/// all lights.
	protected Hashtable m_light;
	/// panel for managing the lights.
	protected transient PsPanel m_lightPanel=null;
	/// current camera.
	protected PvCamera m_currentCamera;
	/// scene containing all geometries.
	protected PvScene m_scene;
	/// the current geometry
	protected PvGeometry m_currentGeom;
	/// interface pointer to current PgGeometryIf object.
	protected PgGeometryIf m_geomIf;
	/// boolean marking if current geometry has already been centered.
	protected boolean m_bCentered;
	/// special geometries as markers and labels
	protected Hashtable m_specialGeom;
	/// interaction mode
 	protected int m_mode;
 	/// interactive modeling camera
	protected PvModelCamera m_modelCamera;
	/// geometry listeners
	protected transient Vector m_geometryListener;
	/// pick listeners
	protected transient Vector m_pickListener;
	/// focus of pick related actions
	protected transient PvPickListenerIf m_pickFocus;
	/// currently picked vertex
	protected int m_pickedVertex;
 	/// current pick position in image coordinates
	protected PiVector m_pick;
 	/// marker data during grab
	protected PiVector m_markBox;
	// mouse position.
	protected Point m_mousePos;
	/// height of the canvas.
	protected int m_nHeight=-1;
	/// width of the canvas.
	protected int m_nWidth=-1;
	/// height of the pick image.
	protected int m_heightPick;
	/// width of the pick image.
	protected int m_widthPick;
	/// boolean showing if x y coordinate tag should be showed.
	protected boolean m_bEnableTag;
	/// boolean showing if fast antialias is enabled.
	protected boolean m_bIsEnabledFastAA = true;  
	/// if fast antialias has been enabled then the antialias value is saved on the first event.
	protected boolean m_bSaveEnableAntiAlias;
	/// runner thread for mode walkthru.
	protected transient Thread m_thread;
	/// constraint mouse move to be in horizontal or vertical direction
	protected boolean m_bMouseShiftConstraint = false;
	
	private int xDown;
	private int yDown;
	private boolean bDrag = false;
	private Vector m_drawnStroke = null;
	private boolean m_bHandDrawing = false;
	private int m_prevMouseX = -1;
	private int m_prevMouseY = -1;
	private int m_currMouseX = -1;
	private int m_currMouseY = -1;
	private PvPickEvent m_currentPick;
	private int m_currentElemInd;
	private boolean m_bIsMousePressed = false;
	private boolean m_bIsMouseDragged = false;
	private boolean m_bFirstAfterPick = true;
	private PdVector m_prevSteer = new PdVector(3);
	private int m_pickedElement = -1;
	private boolean m_bIsShowingMagnetTmp = false;
	private PiVector m_newElement;

	private boolean addGeometry(PgGeometryIf geomIf, int drawOrder, boolean bAsMarker) {
		if (geomIf == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		// check if already registered.
		if (this.containsGeometry(geomIf) == true)
			return true;
		// notify geometry
		geomIf.addDisplay(this);
		
		PvGeometry geom = new PvGeometry(geomIf.getDimOfVertices());
		geom.setDrawingOrder(drawOrder);
		geom.setDisplay(this);
		geom.setGeometry(geomIf);
		geom.setSpecial(bAsMarker);
		
		m_scene.addGeometry(geom);
		// Adding to the scene comes first, so a count of 1 here means this is the first geometry
		// in the scene.
		if (m_scene.m_numGeometries == 0 && bAsMarker == true) {
		}
		// The first non-marker geometry becomes current. The view is fitted to it only once, and
		// that camera is saved as the default for later resets.
		if (m_scene.m_numGeometries == 1 && bAsMarker == false) {
			// if a new geometry is inserted the first time, make it current.
			this.selectGeometry(geomIf);;
			if (!m_bCentered && this.fit()) {
				m_bCentered = true;
				saveCameraDefaults();
			}
		}
		// notify all geometry listeners of the new geometry
		if (m_geometryListener!=null && !m_specialGeom.contains(geomIf)) {
			Enumeration enm = m_geometryListener.elements();
			while (enm.hasMoreElements())
				((PvGeometryListenerIf)enm.nextElement()).addGeometry(geomIf);
		}
		// ZBuffer check only for non-special geometries:
		if (!bAsMarker)
			checkIfZBufferIsRequired();
		return true;
	}
	
	// >>>>>>>>>>>>>>>>> PvDisplayIf Interface <<<<<<<<<<<<<<<<<<<<<
	
	
	
	/**
	 * isEnabledTags.
	 */
	public boolean isEnabledTags() {
		return m_bEnableTag;
	}


	/**
	 * AutoRotation.
	 */
	public void setAutoRotation(PdVector normal, double dAngle) {
		if (!PuReflect.makeRotation(m_currentCamera.m_incrView, normal, dAngle))
				return;	
		
		// In camera mode (0) the inverse of the view increment is stored on the view camera. In
		// any other mode it goes to the model camera. For a rotation, the transpose is the
		// inverse.
		if (getTransformationMode() == 0)
			m_currentCamera.m_incrViewInv.transpose(m_currentCamera.m_incrView);
		else
			m_modelCamera.m_incrModelInv.transpose(m_currentCamera.m_incrView);
	}
	 
	  /**
     * getGridOrientation.
     */
    public int getGridOrientation() {
	return m_gridOrient;
    }

    /**
     * setGridOrientation.
     * possible values are 0, 1 and 2.
     */
    public void setGridOrientation(int gridOrient) {
		// Only orientations 0, 1 and 2 are accepted. Anything else is reported and the current
		// orientation is kept.
		if ((gridOrient < 0) || (gridOrient > 2)) {
			PsDebug.warning("grid orientation out of bounds, gridOrient = " + gridOrient);
			return;
		}
		// A missing grid leaves m_gridOrient unchanged.
		if (m_gridArr == null || m_gridArr[gridOrient] == null)
		    return;
		m_gridOrient = gridOrient;
		m_gridArr[gridOrient].compute();
		m_gridArr[gridOrient].update(null);
	}

	/**
	 * Update at new image position.
	 */
	protected boolean updatePosition(int newX, int newY) {
		// This returns false while the pick image has no size, or when the position has not
		// changed, so callers can skip work.
		if (m_widthPick == 0 || m_heightPick == 0)
			return false;
		if (m_mousePos.x == newX && m_mousePos.y == newY)
			return false;
		return true;
	}

	
	// >>>>>>>>>>>>>>>>> MouseListenerIf Interface <<<<<<<<<<<<<<<<<<<<<
	public void mousePressed(MouseEvent event) {
		m_bIsMousePressed = true;
		m_bIsMouseDragged = false;
		int x = event.getX();
		int y = event.getY();
		// Presses outside the pick image, or before it has a size, are ignored. This keeps later
		// index and pixel use within the width and height of the pick image.
		if (!(m_bMouseInside && m_widthPick != 0 && m_heightPick != 0 && x >= 0 && y >= 0 && m_widthPick > x && m_heightPick > y))
			return;

		// Hand drawing takes over the press completely. The stroke restarts at this point and no
		// picking or camera handling happens.
		if (m_bHandDrawing) {
			// start a new stroke
			m_prevMouseX = -1;
			m_prevMouseY = -1;
			m_currMouseX = x;
			m_currMouseY = y;
 			m_drawnStroke.removeAllElements();
			m_drawnStroke.addElement(new Point (m_currMouseX, m_currMouseY));

			return;
		}

		// if some geometry is selected, instantanously follow hyperlink
		if (m_currentGeom != null) {
			// if displayed geometry should be showed with URL (external application)...
			if (hasPaintTag(1099511627776L)) {
				String url = null;				
				switch (m_currentGeom.getType()) {
					case 31:						
					case 32:
						if ( (m_pickedVertex > -1) && (m_currentGeom.getVertex(m_pickedVertex).getURL() != null)) {
							url = m_currentGeom.getVertex(m_pickedVertex).getURL();
						} else if ( (m_pickedElement > -1) && (m_currentGeom.getPolygon(m_pickedElement).getURL() != null) ) {
							url = m_currentGeom.getPolygon(m_pickedElement).getURL();
						}							
						break;
					case 33:
						if ( (m_pickedVertex > -1) && (m_currentGeom.getVertex(m_pickedVertex).getURL() != null)) {
							url = m_currentGeom.getVertex(m_pickedVertex).getURL();
						} else if ( (m_pickedElement > -1) && (m_currentGeom.getElement(m_pickedElement).getURL() != null) ) {
							url = m_currentGeom.getElement(m_pickedElement).getURL();
						}													
						break;
					default:
						PsDebug.warning("unknown geometry type");
						return;
				}
				// A press with no URL on the picked vertex or element does nothing else. Magnet
				// release, picking and camera setup are all skipped.
				if (url == null)
					return;
				// Inside an applet the URL is opened through the browser's applet context.
				// Otherwise an external process is started. A malformed URL or a failed process
				// start ends the press silently.
				if (PsConfig.isApplication() == false && PsConfig.getApplet() != null) {
					// application not in standalone mode but running within applet context
					URL browserUrl;
					try {
						browserUrl = new URL (url);
						PsConfig.getApplet().getAppletContext().showDocument(browserUrl, "_blank");
					} catch (MalformedURLException e) {
						return;
					}					
				} else {
					// standalone :
					Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec(new String[] {"iexplore", url});
					} catch (IOException e) {
						return;
					}
				}
			}
			if ( (isShowingMagnet() || m_bIsShowingMagnetTmp) && m_pickedVertex > -1 && m_currentGeom.hasTagVertex(m_pickedVertex, 12) ) {
				m_currentGeom.releaseVertex(m_pickedVertex, 12);	
				this.repaint();
			}								
		}
		m_currentPick = null;
		m_currentElemInd = -1;

		// do fast antialising:
		if (m_bIsEnabledFastAA == true && this.isEnabledAntiAlias() == true && isEnabledClearScreen() ) {
			boolean enableAntiAlias = this.isEnabledAntiAlias();
			if ( enableAntiAlias ) {
				this.setEnabledAntiAlias(false);
				m_bSaveEnableAntiAlias = enableAntiAlias;
			}
		}
		m_bFirstAfterPick = true;;

		//No mouse shift constraint yet
		m_bMouseShiftConstraint = false;
		// Initialize references for drag mode
		m_pickedVertex = -1;
		bDrag = false;

		if (isEnabledInspection() && m_viewer != null && m_viewer.getDisplay() != this) {
			// some other display registered with viewer; select this display
			// instead the other one.
			m_viewer.selectDisplay(this);
		}
		m_mousePos.x = x;
		m_mousePos.y = y;
		m_bMouseDown  = true;
		// initialize markBox.
		xDown = x;
		yDown = y;
  		// The mark box starts as a point, (x, y, x, y), and grows as the mouse is dragged.
  		m_markBox.m_data[0] = x; m_markBox.m_data[1] = y;
 		m_markBox.m_data[2] = x; m_markBox.m_data[3] = y;
		// walkthru thread needs to be stopped:
		if (m_thread != null && this.getMajorMode() != 19) {
			this.stop();
		}
		// check if mouse was pressed over geometry (not only its bounding box):
		if (event.isControlDown() || isEnabledDirectSelect() || m_mode == 2 ) {
			// get geometry containers:
			PvGeometry[] geoCont = this.getAllGeometryContainers();;
			
 			if (geoCont == null || geoCont.length == 0) { 				
 				return;
			}
 			
			// Loop over all geometries, get closest one per geometry if any, find closest one after that:
			PdVector distances = new PdVector(geoCont.length);
 			PdVector horDistances = new PdVector(geoCont.length);

            // Starting at Double.MAX_VALUE makes the first hit always beat the minimum, and lets
            // the code tell an empty pick apart from a real one.
            distances.setConstant(Double.MAX_VALUE);
            horDistances.setConstant(Double.MAX_VALUE);

			// closestGeomInd stays 0 when nothing is hit. The checks against Double.MAX_VALUE
			// below stop geometry 0 from being selected in that case.
			int closestGeomInd = 0;
			PvPickEvent pe;
			for (int i=0; i < geoCont.length; i++) {
				if ( ! geoCont[i].isVisible() )
					continue;
				PdVector[] baseVec = this.getWorldFromPickPos(x, y, (int)(PvCamera.SIZE*PvCamera.Z_STRETCH));  // scale z

				baseVec[0].setSize(3); baseVec[1].setSize(3);
				
				if (geoCont[i].getType() == 33)
					// pE = intersection of direction line with offscreen area:
					pe = geoCont[i].intersectionWithLine(x, y, baseVec[0], baseVec[1]);
				else {
					// Intersect line with geometry and store closest point to line:
					pe = geoCont[i].getGeometry().intersectionWithLine(baseVec[0], baseVec[1]);
				}
				
				if ( pe!=null ) {
					double dist = pe.getDistance();
					double horDist = pe.getHorDistance();
					double currMinDist = horDistances.min();

					// A geometry wins outright only if its horizontal distance beats the current
					// minimum by more than 1e-10. Values within that tolerance count as a tie and
					// are settled by the distance along the line instead.
					if (horDist < currMinDist - 1.e-10) {
						m_currentPick = pe;
						closestGeomInd = i;
					} else if (horDist < currMinDist + 1.e-10) {
						// if horizontal distance is the same for both -> compare distances:
						for (int j=0; j < i; j++) {
							if (horDistances.getEntry(j) < currMinDist + 1.e-10) {
								if (dist < m_currentPick.getDistance()) {
									m_currentPick = pe;
									closestGeomInd = i;
								}
							}
						}
					}
			
					// Only geometries that produced a pick event get real entries. All others keep
					// Double.MAX_VALUE, which the selection code below treats as "nothing picked".
					distances.setEntry(i, dist);
					horDistances.setEntry(i, horDist);
				}
		    }
			// In mode 2 only m_currentPick is computed. Selection and the camera press that
			// follows are skipped.
			if (m_mode == 2) {
				return;
			}
			if (!isEnabledDirectSelect()) {
				if (distances.getEntry(closestGeomInd) != Double.MAX_VALUE &&
				  (selectGeometry(geoCont[closestGeomInd].getGeometry()) == true) ) {
					this.update(this);
				}
			} else {
				// With direct select, hitting a geometry switches to model transformation mode
				// (1). Missing every geometry switches back to camera mode (0), so the mouse moves
				// either the selection or the whole view.
				if (distances.getEntry(closestGeomInd) != Double.MAX_VALUE) {
					if (getTransformationMode() != 1) {
						setTransformationMode(1);
					}
					if (selectGeometry(geoCont[closestGeomInd].getGeometry()) == true) {
						this.update(this);
					}
				} else { // nothing picked
					if (getTransformationMode() != 0) {
						setTransformationMode(0);
						this.update(this);
					}
				}
			}
		}

		// Cameras need mouse position to rotate/pan/move around:
		m_currentCamera.mousePressed(x, y);
		if (getTransformationMode() != 0) {
			// This line reads m_currentGeom without a null check whenever the transformation mode
			// is not 0.
			m_modelCamera.m_geomCenter.copyArray(m_currentGeom.getCenter());

			if (m_mode == 0) {
				// Set modeling point in geometry center in direct select mode:
				if (isEnabledDirectSelect() && m_currentGeom != null) {
					m_modelCamera.m_xGeomCenter = m_currentGeom.m_centerTrans.m_data[0];
					m_modelCamera.m_yGeomCenter = m_currentGeom.m_centerTrans.m_data[1];
				} else {
					// center of the display
					m_modelCamera.m_xGeomCenter = (int)( m_widthPick/2 + .5);
					m_modelCamera.m_yGeomCenter = (int)( m_heightPick/2 + .5);
				}
			}

			m_modelCamera.mousePressed(x, y);
		}
		this.updateCameraListener(101);
		
		// Set ModelMouse properties for modeling (if via click or control key):
		int mods = event.getModifiers();		
		// The middle and right buttons only re-anchor the cameras and show a status message. The
		// mode-specific handling below is reached with the left button only.
		if ((mods & InputEvent.BUTTON2_MASK) != 0) { // middle mouse button
			m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			if (getTransformationMode() != 0){
				m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			}
			PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 3));
			return;
		} else if ((mods & InputEvent.BUTTON3_MASK) != 0) { // right mouse button
			m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			if (getTransformationMode() != 0){
			    	m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			}
			PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 1));
			return;
		}

		// take care of adding points/vectors and move if in appropriate mode.
		if (m_mode == 13 || m_mode==16) {
			if (m_currentGeom == null) {
				return;
			}
			// check if close to a vertex
			m_pickedVertex = m_currentGeom.pickVertex(this.pick2Offscreen(x, y), 1);
			if (m_pickedVertex == -1) {
				// point not close to another vertex/tip of vector, 
				// add new vector to geometry.
				// get world coord of this point:
				PdVector[] pair = this.getWorldFromPickPos(x, y, 0);
				getModelFromWorld(m_currentGeom, pair[0], pair[1]);
				// modify position of base point for 2D geometries:
				if (m_currentGeom.getDimOfVertices() == 2)
					projectBaseToGeometry(pair[0], pair[1]);
				// add position to geometry
				m_pickedVertex = m_currentGeom.addGeometryVertex(pair[0]);
				if (m_mode == 16)
					m_currentGeom.setTagVertex(m_pickedVertex, 1);
				PsDebug.showStatus(PsConfig.getMessage(31022) + "[" + m_pickedVertex + "] = (" + pair[0].m_data[0] + "," + pair[0].m_data[1] + "," + pair[0].m_data[2] + "," + pair[0].m_data[3]);
			} else {
				// point was close to vertex, take this vertex and move it if mouse dragged
				m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			}
			if (m_newElement != null) {
				// Add vertex to new element if not yet there:
				if (m_newElement.getIndexOf(m_pickedVertex) != -1) {
					PsDebug.warning("vertex already contained in new element, ind = " + String.valueOf(m_pickedVertex));
					return;
				}
				m_newElement.addEntry(m_pickedVertex);
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			if (this.isShowingAxes() == true)
				this.recomputeAxes();
			this.repaint();			
			
		// pick operation
		} else if (m_mode == 6) {
			if ((m_pickListener == null || m_pickListener.size() == 0) && m_pickFocus == null)
				return;
			PvPickEvent pe = this.getPickEvent(x,y);
			if (pe == null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if (m_pickFocus != null)
				// if there is an active pick focus, use it
				m_pickFocus.pickInitial(pe);
			else { // broadcast pick event
				Enumeration enm = m_pickListener.elements();
				while (enm.hasMoreElements())
					((PvPickListenerIf)enm.nextElement()).pickInitial(pe);
			}
		// color pick operation by catching the mouse position:
		} else if (m_mode == 8) {
			if ((m_pickListener == null || m_pickListener.size() == 0) && m_pickFocus == null)
				return;
			PvPickEvent pe = this.getPickEvent(x,y);
			if (pe == null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if (m_pickFocus != null)
				// if there is an active pick focus, use it
				m_pickFocus.pickDisplay(pe);
			else { // broadcast pick event
				Enumeration enm = m_pickListener.elements();
				while (enm.hasMoreElements())
					((PvPickListenerIf)enm.nextElement()).pickDisplay(pe);
			}
			
		// select element operation
		} else if (m_mode == 10 || m_mode == 11) {
			if (m_currentGeom == null)
				return;
			PvPickEvent pe = this.getPickEvent(x,y);
			if (pe == null) {
				PsDebug.warning("missing pick event");
				return;
			}
			// do not overrule direct select (and hence change the mode)
			if ( m_currentGeom.getGeometry() != pe.getGeometry() )
				return;
			m_currentElemInd = pe.getElementInd();
			if (m_currentElemInd == -1)
				return;
			switch (m_currentGeom.getType()) { 
			    case 32 :
					P_Vector tri = m_geomIf.getPolygon(m_currentElemInd);
					if (tri == null) return;
					// Mode 11 clears a selected element, and elements tagged 12 or 11 are always
					// cleared. Mode 10 sets tag 1 only when it is not already set.
					if ( (m_mode == 11 && tri.hasTag(1)) || tri.hasTag(12) || tri.hasTag(11)) {
						// clear the selection tags of the element.
						tri.clearTag(1);
						tri.clearTag(12);
						tri.clearTag(11);
						m_currentElemInd = -1;
					} else if (m_mode == 10 && !tri.hasTag(1)) {
						tri.setTag(1);
						m_currentElemInd = -1;
					}
				    break;
			    case 33:
					P_Vector el = m_geomIf.getElement(m_currentElemInd);
					if (el == null) return;
					if ( (m_mode == 11 && el.hasTag(1)) || el.hasTag(12) || el.hasTag(11)) {
						// clear the selection tags of the element.
						el.clearTag(1);
						el.clearTag(12);
						el.clearTag(11);
						m_currentElemInd = -1;
					} else if (m_mode == 10 && !el.hasTag(1)) {
						el.setTag(1);
						m_currentElemInd = -1;
					}
					break; 
				default:
					PsDebug.warning("unknown geometry type");
					return;
		   }
		   m_geomIf.update( m_geomIf );
		   bDrag = false;			
  		   this.repaint();
		} else if (m_mode == 5) {	
			if (m_currentGeom == null)
				return;
			m_pickedVertex = m_currentGeom.pickVertex(this.pick2Offscreen(x, y), 11);
			if (m_pickedVertex == -1)
				return;
			this.m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			PdVector vert = m_currentGeom.getVertex(m_pickedVertex);
			if (m_pickFocus != null)
				m_pickFocus.pickVertex(m_geomIf, m_pickedVertex, vert);
			else if (m_pickListener != null) {
				Enumeration enm = m_pickListener.elements();
				while (enm.hasMoreElements())
					((PvPickListenerIf)enm.nextElement()).pickVertex(m_geomIf, m_pickedVertex, vert);
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			repaint();

		// start a walk through
		} else if (m_mode == 19) {
			m_prevSteer.setConstant(0.);
			if (m_currentCamera == null)
				return;
		}
	}
	/**
	 * Stores current camera values as default.
	 */
	public void saveCameraDefaults() {
		if (m_currentCamera == null)
			return;
		m_currentCamera.saveAsDefault();
	}

	/**
	 * Set new size of image. Especially resize if needed.
	 */
	private void resizeImagePick() {
		// Negative sizes mean the canvas has not been measured yet, and the size stays at its
		// initial -1.
		if (m_nWidth < 0 || m_nHeight < 0)
			return;
		// resize if size has changed only...
		if ((m_widthPick == m_nWidth) && (m_heightPick == m_nHeight))
				return;
		m_widthPick = m_nWidth;
		m_heightPick = m_nHeight;
		m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);		
		// The model camera is resized only outside camera mode (0).
		if (getTransformationMode() != 0)
			m_modelCamera.resizeImagePick(m_widthPick, m_heightPick);
	}
	
	/**
	 * Removes all lights.
	 */
	 public void removeLights() {
		 if (m_light == null || m_light.size() == 0)
			 return;
		 // Each light is removed while the hashtable is being enumerated.
		 Enumeration enm = m_light.elements();
		 while (enm.hasMoreElements())
			 this.removeLight((PvLightIf)enm.nextElement());
	 }
	
	/**
	 * EnabledIntegerPick.
	 */
	public void setEnabledIntegerPick(boolean value) {
		this.setPaintTag(1073741824L, value);
	}

	/**
	 * CreateDefaultLights.
	 */
	protected void createDefaultLights() {
		// clear lights first
		removeLights();

		PvLight light;
		
		// make first light:
		light = new PvLight(this, 5);
		light.setName(PsConfig.getMessage(24415));
		light.setColor(Color.white);
		light.setIntensity(.8);
		this.addLight(light);

		// make second light:
		light = new PvLight(this, 6);
		light.setName(PsConfig.getMessage(24416));
		light.setColor(Color.white);
		light.setIntensity(.3);
		this.addLight(light);
		
		if (m_lightPanel != null) {
			m_lightPanel.update(this);
		}		
		// Only the second light is updated directly. The first was updated when it was added.
		light.update(light);
	}

	/**
	 * getOffScreenFromWorld.
     * @param vec3 World coordinates of point. 
     * @return Offscreen values of the point: x, y and z-offscreen coordinate of point.
	 */
	private int[] getOffscreenFromWorld(PdVector vec3) {
		// Transform to camera coordinate system and to pick coordinates:
		PdVector vertVec = PdVector.copyNew(vec3);
		// Extend to homogeneous format:
		int dim = vertVec.getSize();
		// A vector that is not of size 4 is padded with zeros and its fourth entry is set to 1. A
		// 3-vector (x, y, z) becomes (x, y, z, 1), so the camera matrix can apply translation as
		// well.
		if (dim != 4) {
			vertVec.setSize(4);
			for (int i = dim; i < 4; i++)
				vertVec.setEntry(i, 0.);
			vertVec.setEntry(3, 1.);
		}
		vertVec.leftMultMatrix(m_currentCamera.m_trans);

		// dehomogenize
		if (vertVec.m_data[3] != 1.0)
			for (int i=0; i<4; i++)
				vertVec.m_data[i] /= vertVec.m_data[3];
		
		// Casting to int truncates toward zero, so -0.7 and 0.7 both become 0; callers get whole
		// pixel coordinates plus a truncated depth value.
		return new int[] { (int)vertVec.getEntry(0), (int)vertVec.getEntry(1), (int)vertVec.getEntry(2)}; 
	}
}
