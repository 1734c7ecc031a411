package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.loader.PvDisplayOption;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;

/**
 *	Display canvas with rendering and interaction capabilities.
 */
public final class PvDisplay extends Canvas	
							implements PvDisplayIf, Runnable,
									   KeyListener, MouseListener, MouseMotionListener,
									   ActionListener,  Serializable{

	/**
	 * Canvas on which the scene is rendered.
	 */
	protected Canvas 		m_renderCanvas;

	/**
	 * File name of the foreground image, or null if none.
	 */
	public String				m_foregroundImageFile;
	protected transient Frame		m_frame;
	protected transient PvViewerIf	m_viewer;
	protected PvGrid[]			m_gridArr;
	protected Hashtable			m_light;
	protected transient PsPanel	m_axesPanel		= null;
	protected Hashtable			m_camera;

	/**
	* Modes for relating mouse motions and move of the scene.
	*/
	protected int		 	m_mode;

	/**
	* Current camera.
	*/
	protected PvCamera 	 	m_currentCamera;

	protected transient PsPanel	m_cameraPanel	= null;
	protected PvScene			m_scene;
	protected Hashtable			m_specialGeom;
	protected PgJvxSrc			m_coordFrame;
	protected String[]			m_coordFrameLabels = {"X", "Y", "Z", "T", "U", "V", "W"};
	protected PvModelCamera		m_modelCamera;
	protected int				m_ambientDim;
	protected int				m_ambientSpace	= 3;
	protected int				m_ambientProj	= 0;

	protected transient Vector 	m_cameraListener;
	protected transient Vector 	m_geometryListener;
	protected transient Vector 	m_pickListener;

	protected int				m_nHeight		= -1;
	protected int				m_nWidth		= -1;
	protected int				m_heightOff		= -1;
	protected int				m_widthOff		= -1;
	protected int				m_heightPick;
	protected int				m_widthPick;

	/**
	 * Default camera of this display.
	 */
	protected int				m_cameraDefault;

	/**
	* Popup menu.
	*/
	protected transient PopupMenu   m_popup;

	protected int m_offFac	= 1;

	/**
	* Color of bounding box.
	*/
	protected Color		m_bndBoxColor;

	/**
	* Size of bounding box.
	*/
	protected double		m_bndBoxSize;

	/**
	* Box ratio (maximal extent in the three coordinate directions).
	*/
	protected PdVector		m_boxRatio;
	PgJvxSrc		m_cam;
	protected PgAxes 	m_axes;

	protected transient PvDisplay	m_allParentDisp;
	protected transient PvDisplay[] m_allDisp;
	protected transient Rectangle	m_origBnd;

	/**
	 * Entries of the popup menu; an event with id 0 marks a separator.
	 */
	private transient Vector	m_popupMenuID=null;

	private transient MenuItem	m_menuHelp = null;
	private transient MenuItem	m_menuAbout= null;
	private transient MenuItem	m_menuClose= null;
	private transient MenuItem	m_menuExit = null;

	/**
	 * Returns at once when the mode is unchanged, so the cursor, the roll snap and the magnet/glow
	 * switches below run only on a real mode change.
	 */
	private void setMinorMode(int newMode){
		if(m_mode==newMode)
			return;
		m_mode=newMode;
		// set cursor according to mode
		switch(m_mode) {
			case 0:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				break;
			case 1:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;
			case 2:
			case 5:
			case 6:
			case 8:
			case 9:
			case 12:
			case 13:
			case 16:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;
			case 3:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				break;
			case 4:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				break;
			case 17:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				// snap roll to 0, 180 or -180 degrees
				double roll=m_currentCamera.getRoll();
				// Mode 17 snaps the roll to the nearest of 0, 180 or -180 degrees; a roll of 45
				// becomes 0, 120 becomes 180, -135 becomes -180. A roll already at a snap value
				// leaves the camera untouched and skips the update.
				if(roll!=0.&& Math.abs(roll)<=90.){
					m_currentCamera.setRoll(0.);
				} else if(roll!=180. && roll>90.){
					m_currentCamera.setRoll(180.);
				} else if(roll!=-180. && roll<-90.){
					m_currentCamera.setRoll(-180.);
				} else
					break;
				// Only reached when the roll was actually changed, so listeners are notified once
				// per snap.
				m_currentCamera.update(m_currentCamera);
				break;
			default:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
		}
		// Camera and model camera must carry the same mode as the display; the model camera is
		// touched only when a transformation mode other than 0 is active.
		if(m_currentCamera!=null)
			m_currentCamera.setMode(m_mode);
		if(getTransformationMode()!=0)
			m_modelCamera.setMode(m_mode);

		switch(m_mode){
			case 13:
			case 16:
				// Modes 13 and 16 fall through into 5 and 9, so they both light up the vertices
				// and enable the temporary magnet, while 5 and 9 only enable the magnet.
				glowVertices(true);
				// fall through
			case 5:
			case 9:
					setEnabledMagnetTmp(true);
				break;
			default:
				break;
		}
	}

// Compute world coordinates of a picked display position: the point at the given depth,
// the direction of the pick ray, and the point at depth zero.
	private PdVector[] getWorldFromPickPos(int pickedX, int pickedY, int eyeDistance){
		if(m_currentCamera==null){
			PsDebug.warning("missing current camera");
			return null;
		}

		// Field of view scaled by PvCamera.SIZE; a value of 0 means no perspective divide is
		// applied below.
		double fov=m_currentCamera.getFieldOfView()/PvCamera.SIZE;

		// Display coordinates are scaled by m_offFac so the pick position matches the off-screen
		// image resolution.
		PdVector pos=new PdVector(pickedX*m_offFac,pickedY*m_offFac,eyeDistance,1.);
		// A second point 10 units nearer along depth gives the ray direction once the first point
		// is subtracted.
		PdVector dir=new PdVector(pickedX*m_offFac,pickedY*m_offFac,eyeDistance-10.,1.);
		PdVector pos0=new PdVector(pickedX*m_offFac,pickedY*m_offFac,0.,1.);
		pos.leftMultMatrix(m_currentCamera.m_transInv);
		dir.leftMultMatrix(m_currentCamera.m_transInv);
		pos0.leftMultMatrix(m_currentCamera.m_transInv);
		// With perspective the homogeneous coordinate is no longer 1 after the inverse transform,
		// so all four entries are divided by it; the fourth entry ends at 1.
		if(fov!=0){
			for(int i=0; i<4; i++){
				pos.m_data[i]/=pos.m_data[3];
				dir.m_data[i]/=dir.m_data[3];
				pos0.m_data[i]/=pos0.m_data[3];
			}
		}
		// dir becomes the difference of the two transformed points, so it is a direction, not a
		// position.
		dir.sub(pos);
		return new PdVector[]{pos,dir,pos0};
	}

// show the popup menu
	private void showPopupMenu(MouseEvent event) {
		// The previous popup is emptied and detached from its parent before a new one is built, so
		// menu items are not shared between two popups.
		if(m_popup!=null){
			m_popup.removeAll();
			MenuContainer old=m_popup.getParent();
			if(old!=null)
				old.remove(m_popup);
			m_popup=null;
		}
		m_popup= new PopupMenu(PsConfig.getMessage(21184));

		// add the registered menu entries
		if(m_popupMenuID!=null){
			int len=m_popupMenuID.size();
			for(int i=0; i<len; i++){
				ActionEvent act=(ActionEvent)m_popupMenuID.elementAt(i);
				int id=act.getID();
				// A registered event with id 0 stands for a separator; its source is not used.
				if(id==0)
					m_popup.addSeparator();
				// entries 41 and 2 are skipped if no viewer is attached
				else if(m_viewer==null && (id==41 || id==2)){
				}
				else{
					// The menu item is taken from the event source, so every non-separator entry
					// must carry a MenuItem as its source.
					MenuItem item=(MenuItem)act.getSource();
					m_popup.add(item);
				}
			}
		}
		m_menuHelp=new MenuItem(PsConfig.getMessage(21192));
		m_menuHelp.addActionListener(this);
		m_popup.add(m_menuHelp);
		if(m_viewer!=null){
			m_menuAbout=new MenuItem(PsConfig.getMessage(21183));
			m_menuAbout.addActionListener(this);
			m_popup.add(m_menuAbout);
		}
		if(hasParentFrame()!=null){
			m_menuClose=new MenuItem(PsConfig.getMessage(21103));
			m_menuClose.addActionListener(this);
			// Close is offered only for displays other than the viewer's main display.
			if(m_viewer!=null && this!=((PvViewer)m_viewer).m_mainDisplay)
				m_popup.add(m_menuClose);
		}
		if(PsConfig.isApplication()){
			m_menuExit=new MenuItem(PsConfig.getMessage(21153));
			m_menuExit.addActionListener(this);
			m_popup.add(m_menuExit);
		}
		// The popup is attached to the canvas's parent when there is one, else to the canvas
		// itself, and opened at the mouse position.
		Component c=m_renderCanvas.getParent();
		if(c==null)
			c=m_renderCanvas;
		c.add(m_popup);
		m_popup.show(m_renderCanvas,event.getX(),event.getY());
	}

	/**
	 * 	Query if grid is shown.
	 */
	public boolean isShowingGrid(){
		return hasPaintTag(32768L);
	}

	/**
	*	Set grid mode.
	* @param flag boolean   if true the grid shall be shown.
	*/
	public void showGrid(boolean flag){
// if already switched no action needed
		if(flag==isShowingGrid())
			return;

		if(flag){ // switch on
			// The grid is created once and kept in m_specialGeom under "xy-grid", so switching on
			// again does not add a second grid.
			if(!m_specialGeom.containsKey("xy-grid")){
				PvGrid gridXY = new PvGrid(3);
				m_gridArr[0]=gridXY;
				gridXY.compute();
				gridXY.setName(PsConfig.getMessage(15021));
				m_specialGeom.put("xy-grid",gridXY);
				this.addGeometry(gridXY,2,true);
			}
		}else{ // switch off
			if(m_specialGeom.containsKey("xy-grid")){
				removeGeometry((PgGeometryIf)m_specialGeom.get("xy-grid"));
				m_specialGeom.remove("xy-grid");
			}
		}

		// The paint tag is set after the geometry change so that isShowingGrid reflects the new
		// state.
		setPaintTag(32768L, flag);
		update(this); // change appearance
	}

	public void keyTyped(KeyEvent event){
	}

// null if none
	public String getForegroundImageFile(){
		return m_foregroundImageFile;
	}
	public void setForegroundImageFile(String file){
		// Nothing happens when the file name is unchanged, including both being null.
		if(
			(m_foregroundImageFile==null && file==null)
			||
			(m_foregroundImageFile!=null && file!=null && m_foregroundImageFile.equals(file))
		) return;
		if(file==null){
			setForegroundImage(null);
		}else{
			Image img=null;
			// The image is loaded only while the foreground image is shown; if loading fails the
			// old file name and image stay in place.
			if(isShowingForegroundImage()){
				img=loadImage(m_renderCanvas, file);
				if(img==null){
						return;
				}
			}
			setForegroundImage(img);
		}
		m_foregroundImageFile=file;
	}
	
	/**
	 * 	Query if multiple views are activated on display. 
	 */	
	public boolean isShowingAllViews(){
		return hasPaintTag(134217728L);
	}

	/**
	*	switches to view all mode and creates three more separate views. 
	*/
	public void showAllViews(boolean flag){
	// if already switched no action needed
		if(flag==isShowingAllViews())	
			return;
		if(flag){
			if(m_viewer==null)
				return;
			// Slot 0 is always this display; slots 1 to 3 receive new displays created through the
			// viewer.
			m_allDisp	  = new PvDisplay[4];
			m_allDisp[0]  = this;
			m_allDisp[0].setPaintTag(268435456L, false);
			m_allDisp[0].setPaintTag(536870912L,  true);
			int m1, m2, shift;
			m1 = m_currentCamera.getProjectionMode();
			// Each view gets half the width and height; a frame of 800x600 is shrunk to 400x300
			// and the three new frames fill the other quarters.
			shift  = m_nWidth >> 1;
			int shiftHeight  = m_nHeight >> 1;
			
			if(m_frame!=null){
				m_origBnd=m_frame.getBounds();
				shift=m_origBnd.width>>1;
				shiftHeight=m_origBnd.height>>1;
				m_frame.setBounds(new Rectangle(m_origBnd.x, m_origBnd.y, shift, shiftHeight));
			}

            for (int i=1; i<4; i++){
							m_allDisp[i] = (PvDisplay)m_viewer.newDisplay(PsConfig.getMessage(24238)+": "+PvCameraIf.CAMERA_NAME[i], true, false);
                m_allDisp[i].setPaintTag(268435456L, false);
                configure(m_allDisp[i]);	// configures all paintTags among others
                // The new views use the three camera types following the current one, modulo 4;
                // with current camera 2 they get 3, 0 and 1.
                m2 = (m1 + i)%4;
              	m_allDisp[i].selectCamera(m2);
							Frame f;
							if((f=m_allDisp[i].getFrame()) != null){
								f.pack();
								switch(i) {
									case(1):
										f.setBounds(m_origBnd.x+shift,       m_origBnd.y,           shift,shiftHeight);
										break;
									case(2):
										f.setBounds(m_origBnd.x,             m_origBnd.y+shiftHeight,   shift,shiftHeight);
										break;
									case(3):
										f.setBounds(m_origBnd.x+shift,       m_origBnd.y+shiftHeight,   shift,shiftHeight);
										break;
								}
								f.setVisible(true);
						}
        		}
          	// The child displays are tagged and linked back to this parent only after all three
          	// exist, so each shares the same array.
          	for (int i=1; i<4; i++){
            		m_allDisp[i].setPaintTag(134217728L , true);
          			m_allDisp[i].m_allParentDisp = this;
            		m_allDisp[i].m_allDisp=m_allDisp;
						}

        } else { // all view off
          for (int i=1; i<4; i++) m_allDisp[i].setPaintTag(134217728L,  false);
          // Switching off from a child view is forwarded to the parent, which disposes the child
          // frames and restores its own bounds.
          if (this.m_allParentDisp != null) {
            m_allParentDisp.showAllViews(false);
          } else {
            setPaintTag(134217728L, false);
            int i = 1;
            do {
							Frame f = m_allDisp[i].getFrame();
							if(f!=null){
								PvViewer v=(PvViewer)m_allDisp[i].getViewer();
								if(v!=null)
									v.removeFrame(f);
		          	f.dispose();
							}
          	} while(++i < 4);
						if(m_origBnd!=null&&m_frame!=null){
							m_frame.setBounds(m_origBnd);
						}
  		      m_allDisp=null;
						m_origBnd=null;
          }
				// change display to this only if inspection mode on
          if (isEnabledInspection() && m_viewer!=null)
	      			m_viewer.selectDisplay(this);
        }
        // Set again at the end so the tag matches the flag on every path, including the parent's
        // early tag reset.
        setPaintTag(134217728L, flag);
    }

	/**
	 * Return the rendering canvas.
	 */
	public Canvas 	getCanvas(){
		return m_renderCanvas;
	}
//
// -- remove all geometries from the display
	public void removeGeometries(){
		// Holds the scene lock while clearing, so the other views in all-views mode are emptied
		// together with this one.
		synchronized(m_scene){
			if (isShowingAllViews()) {
      	int i = 0;
        do {
	        if (m_allDisp[i] != this) {
		       	m_allDisp[i].removeGeometriesDoIt();
			    	m_allDisp[i].update(m_allDisp[i]);
					}
    		} while(++i < 4);
  		}

			removeGeometriesDoIt();
		}
	}

	/**
	 * 	Return object of active camera view.
	 */
	public PvCameraIf getCamera(){
		return m_currentCamera;
	}

	/**
	 * 	Returns a camera.
	 * @param type     type of camera, see PvCamera.
	 */
	public PvCameraIf getCamera(int type){
		// Types outside CAMERA_NAME fall back to the current camera with a warning instead of
		// returning null.
		if(type>=0 && PvCameraIf.CAMERA_NAME.length>type){
			return (PvCamera)m_camera.get(PvCameraIf.CAMERA_NAME[type]);
		}
		PsDebug.warning("camera type out of range = "+type);
		return m_currentCamera;
	}

	/**
	 * 	Selects a new camera for display geometries.
	 * @param type     type of camera.
	 * @return         true if successful.
	 */
	public boolean selectCamera(int type){
		if(type<0 ||PvCameraIf.CAMERA_NAME.length<=type)
			return false;
		boolean isNew=false;
		// A camera for the type is created on first use; only then is it fitted, centered and its
		// defaults saved.
		if(getCamera(type)==null){
			isNew=true;
			this.addCamera(PvCameraIf.CAMERA_NAME[type], new PvCamera(this, type));
		}

		m_currentCamera=(PvCamera)getCamera(type);
		// For camera type 1 the scene ratio is the width over height of the bounds, optionally
		// scaled by the box ratio; a width of 4 over height 2 gives 2. A height at or below 1e-10
		// keeps ratio 1.
		if(type==1){
			if(m_currentCamera.isEnabledSceneRatio()){
			// compute useful scene ratio
				m_currentCamera.setSceneRatio(1.0);
				PdVector[] bnd = getFullBounds();
				if(bnd!=null){
					double dx = bnd[1].getEntry(0)-bnd[0].getEntry(0);
					double dy = bnd[1].getEntry(1)-bnd[0].getEntry(1);
					if(isEnabledBoxRatio()){
						dx *= m_boxRatio.getEntry(0);
						dy *= m_boxRatio.getEntry(1);
					}
					if(dy>1.e-10)
						m_currentCamera.setSceneRatio(dx/dy);
				}
			}
		}

			m_currentCamera.setEnabledFillDisplay(isEnabledFillDisplay());
			m_currentCamera.setEnabledBoxRatio(isEnabledBoxRatio());
			m_currentCamera.setBoxRatio(getBoxRatio());
			m_currentCamera.resizeImage( m_widthOff,m_heightOff);
			m_currentCamera.resizeImagePick(m_widthPick,m_heightPick);

// switch to appropriate mode in display and camera
			m_currentCamera.setMode(m_mode);
			if(getTransformationMode()!=0){
				m_modelCamera.setCurrentView(m_currentCamera.m_view,m_currentCamera.m_viewInv);
				m_modelCamera.setProjectionMode(type);
			}
			if(isNew)
				fit();
			if(isNew)
				center();
			if(isNew)
				saveCameraDefaults();//	default values restored by reset camera
			if(m_cameraPanel!=null){
				if(!m_currentCamera.hasInspector("Info"))
					m_currentCamera.addInspector("Info",m_cameraPanel);
				else{
					m_cameraPanel.setParent(m_currentCamera);
					m_cameraPanel.update(m_currentCamera);
				}
			}
			updateCameraListener(101);
		// The selected type becomes the default camera of this display.
		m_cameraDefault=type;
		if(hasAxes())
			m_axes.setCameraType(type);
		return true;
	}
	/**
	 * Return label of the specified coordinate frame component.
	 * @param index  0,..number of dimension-1
	 */
	public String getFrameLabel(int index){
		if(index<0 || index>=m_coordFrameLabels.length){
			PsDebug.warning("wrong index="+index);
			return null;
		}
		return m_coordFrameLabels[index];
	}

 	 /**
     * Label coordinate frame with the specified label of the specified component.
     * @param index  0,..number of dimension-1
     * @param label X,Y,Z or u,v,w
     */
    public void setFrameLabel(int index, String label){
		if(index<0 || index>=m_coordFrameLabels.length){
			PsDebug.warning("wrong index="+index);
			return;
		}
		if(label==null){
			PsDebug.warning("label==null, ignoring");
			return;
		}
		m_coordFrameLabels[index]=label;
		// The coordinate frame is rebuilt only if it already exists, so new labels show at once.
		if(m_coordFrame!=null){
			recomputeFrame(m_ambientDim, m_ambientSpace,m_ambientProj);
			m_coordFrame.update(null);
		}
	}

	/**
	 * 	Return state of camera emulation.
	 */
	public boolean isShowingCamera(){
		return hasPaintTag(34359738368L);
	}

	/**
	* Switch on camera rendering
	 */
	public void showCamera(boolean flag){
// if already switched no action needed
		if(flag==isShowingCamera())
			return;
		// The tag is set before building the camera geometry so recomputeCamera sees it switched
		// on.
		setPaintTag(34359738368L, flag);

		if(flag){
			if(!m_specialGeom.containsKey("camera position")){
				PgJvxSrc cam = new PgJvxSrc();
				cam.setType(32);
				cam.setDimOfVertices(3);
				cam.setName(PsConfig.getMessage(15027));
				cam.showPolygons(true);
				cam.setGlobalPolygonSize(m_bndBoxSize);
				cam.setGlobalPolygonColor(Color.green.darker());
				cam.showElements(false);
				cam.showEdges(true);
				cam.setGlobalEdgeSize(m_bndBoxSize);
				cam.setGlobalEdgeColor(m_bndBoxColor);

				cam.setDimOfVertices(3);
				// Eleven vertices: eight form the box of five quad faces, vertex 8 is the apex of
				// two line polygons ending at 9 and 10.
				cam.setNumVertices(11);
				cam.setDimOfPolygons(2);
				cam.setNumPolygons(2);
				cam.getPolygon(0).set(8, 9);
				cam.getPolygon(1).set(8, 10);
				cam.setDimOfElements(4);
				cam.setNumElements(5);
				cam.getElement(0).set(0, 1, 2, 3);
				cam.getElement(1).set(1, 0, 4, 5);
				cam.getElement(2).set(2, 1, 5, 6);
				cam.getElement(3).set(3, 2, 6, 7);
				cam.getElement(4).set(0, 3, 7, 4);
				m_cam=cam;
				addGeometry(cam,1,true);
				// The camera geometry is excluded from clipping.
				m_scene.getGeometryContainer(cam).m_bIsClippable=false;
			}
			recomputeCamera();
			updateTransMatrix(true);
		}else{
			if(m_specialGeom.containsKey("camera position")){
				removeGeometry((PgGeometryIf)m_specialGeom.get("camera position"));
				m_specialGeom.remove("camera position");
			}
			if(m_cam!=null){
				removeGeometry(m_cam);
				m_cam=null;
			}
		}
		update(this); // change appearance, but not coordinates
	}

	/**
	 * 	Configure the specified display according to the options of this
	 * 	display.
	 */
	public void configure(PvDisplayIf display){
		PgGeometryIf[] geoms = getGeometries();
		if(geoms!=null){
			for(int i=0;i<geoms.length;i++)
				display.addGeometry(geoms[i]);
			PgGeometryIf selected=getSelectedGeometry();
			if(selected!=null && display.containsGeometry(selected))
				display.selectGeometry(selected);
		}
	// add display listeners
		Enumeration e;
		if(m_geometryListener!=null && m_geometryListener.size()>0){
			e = m_geometryListener.elements();
			while(e.hasMoreElements()){
				PvGeometryListenerIf listener=(PvGeometryListenerIf)e.nextElement();
				display.addGeometryListener(listener);
			}
		}
		if(m_cameraListener!=null && m_cameraListener.size()>0){
			e = m_cameraListener.elements();
			while(e.hasMoreElements()){
				PvCameraListenerIf listener=(PvCameraListenerIf)e.nextElement();
				display.addCameraListener(listener);
			}
		}
		if(m_pickListener!=null && m_pickListener.size()>0){
			e = m_pickListener.elements();
			while(e.hasMoreElements()){
				PvPickListenerIf listener=(PvPickListenerIf)e.nextElement();
				display.addPickListener(listener);
			}
		}
		// Window position and size are cleared so the target display keeps its own frame
		// placement; its name is kept if it has one.
		PvDisplayOption options = new PvDisplayOption();
		options.setOptions(this);
		options.setWindowPosition(null);
		options.setWindowSize(null);
		String name = display.getName();
		if(name!=null)
			options.setName(name);
		options.configure(display);
	}

	/**
	 * 	Query if axes are defined in current display.
	 */
	public boolean hasAxes(){
		if(m_axes==null)
			return false;
		else
			return true;
	}

	/*
	 * Create axes for the Display and compute them.
	 */
	private void createAxes(){
		if(m_axes!=null)
			return;
		m_axes = new PgAxes(3);
		m_axes.showNames(true);
		m_axes.setName(PsConfig.getMessage(15019));
		m_axes.setDisplay(this);
		if(m_axesPanel!=null)
			m_axes.addInspector("Config",m_axesPanel);
		recomputeAxes();
	}

	/**
	 * 	Check if extent of bounding box shall be forced to prescribed extent.
	 */
	public boolean isEnabledBoxRatio(){
		return hasPaintTag(8589934592L);
	}

	/**
	* Return dimension of the ambient space.
	*/
	protected int getAmbientDim(){
		return m_ambientDim;
	}

	/**
	* Return mode for displaying images.
	*/
	public int getImageFitMode(){
		return getBackgroundImageFit();
	}

	/**
	* Set mode for displaying images.
	*/
	public void setImageFitMode(int mode){
		setBackgroundImageFit(mode);
	}

    /**
     * Return light of current light set.
     */
    public PvLightIf[] getLights(){
  	    if(m_light==null)
        	return null;
        PvLightIf[] l = new PvLightIf[m_light.size()];
        int i=0;
        // Each light is projected before being returned; the array order follows the Hashtable
        // enumeration.
        for(Enumeration e=m_light.elements(); e.hasMoreElements();){
			l[i] = (PvLightIf)e.nextElement();
			((PvLight)l[i]).project();
			i++;
		}
        return l;
    }

}
