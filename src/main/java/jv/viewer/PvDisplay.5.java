package jv.viewer;
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * 'PvDisplay' represents a basic 3D-canvas. Cameras and geometries can be attached
 * to the display, and its visual behavior can be modified via mouse or keyboard input.
 */
public final class PvDisplay extends Canvas
    implements PvDisplayIf, Runnable, KeyListener, MouseListener,
               MouseMotionListener, ActionListener, Serializable     {
    /** Canvas used for rendering.                                                  */
    protected Canvas                        m_renderCanvas;
    /** Saved old setting for depth-cueing.                                         */
    protected boolean                       m_bSavedDepthcue;
    /** Own lights of the display.                                                  */
    protected Hashtable                     m_light;
    /** Available projection cameras.                                               */
    protected Hashtable                     m_camera;
    /** Current active camera.                                                      */
    protected PvCamera                      m_currentCamera;
    /** Scene containing all geometries.                                            */
    protected PvScene                       m_scene;
    /** Current active geometry used for transformations and editing.               */
    protected PvGeometry                    m_currentGeom;
    /** Interface to current active geometry.                                       */
    protected PgGeometryIf                  m_geomIf;
    /** Listing of special geometries.                                              */
    protected Hashtable                     m_specialGeom;
    /** Current mode, specifying which action is executed when pressing mouse.      */
    protected int                           m_mode;
    /** Auxiliary Camera used while transforming geoms.                             */
    protected PvModelCamera                 m_modelCamera;
    /** Current ambient projection.                                                 */
    protected int                           m_ambientProj = 0;

    /** Indicate last position of mouse cursor.                                     */
    protected Point                         m_mousePos;
    /** Scene default flags.                                                        */
    protected long                          m_sceneDefaults;
    /** Requires Z-Buffer e.g. for surface view.                                    */
    protected boolean                       m_bRequiresZBuffer;
    /** Thread to be used for animation.                                            */
    protected transient Thread              m_thread;
    /** Active drag mode.                                                           */
    private boolean bDrag = false;

    /** Thread sleep time for each frame.                                           */
    protected PuInteger                     m_sleep;
    /** Flag for displaying FPS.                                                    */
    protected boolean m_bFpsEnabled = false;
    /** Previous key which has been pressed.                                        */
    private int m_prevKeyPress = -1;
    /** Previous key which has been released.                                       */
    private int m_prevKeyRelease = -1;
    /** Element for hand drawings.                                                  */
    private PgJvxSrc    m_strokeSet=null;
    /** All stroke points which are not yet added totally to a geometry.            */
    private Vector      m_drawnStroke=null;
    /** Flag to indicate that hand drawing is active.                               */
    private boolean     m_bHandDrawing=false;
    /** Size of hand drawing.                                                       */
    private int         m_strokeSize=10;
    /** Indices of a new element being created.                                     */
    private PiVector m_newElement;
    /**
     * Speed of view flight.
     */
    private double      speed=0.01;
    /** Status messages of minor modes.                                             */
    protected static final String[] m_minorModeMessage = {PsConfig.getMessage(31017), PsConfig.getMessage(31018),
            PsConfig.getMessage(31019), PsConfig.getMessage(31020), PsConfig.getMessage(31021)};


/**
 * Handle key press events for toggling display options and selecting modes.
 * 
 * @param   e  Indicates a key press-event.
 */
public void keyPressed(KeyEvent e)  {
    int  key = e.getKeyCode();
    // Ignore pure modifier keys.
    if(key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CONTROL)
        return;
    // Changes with <ctrl> key input are executed.
    if(e.isControlDown())   {
        // Ctrl combinations reset the cursor before handling, whatever mode cursor was set
        // earlier.
        m_renderCanvas.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        switch(key) {
        // --- switch to next geometry
        case KeyEvent.VK_TAB:   { 
            // check for other geometries
            PgGeometryIf oldGeom = getSelectedGeometry();
            PvGeometry[] gc = getGeometryContainers();
            // With no geometry containers there is nothing to cycle through.
            if(gc == null)  return;
            int icur = -1;
            for(int i = 0; i < gc.length; i++)   {
                if(oldGeom == gc[i].getGeometry() )   {
                    icur = i;
                    break;
                }
            }
            if(icur != -1)  {
                PgGeometryIf newGeom = null; 
                PgGeometryIf geom;
                // switch to geometry
                int i, ii;
                int direction = e.isShiftDown()?-1:1;
                // The loop visits every other container at most once, so it ends even if none
                // qualifies.
                for(i = 0; i < gc.length; i++)    {
                    // Steps away from the current index in the chosen direction, wrapping at both
                    // ends; adding gc.length keeps the operand non-negative for backward steps.
                    // With 4 containers, icur=0 and Shift held, i=0 gives (0-1+4)%4=3, then 2,
                    // then 1.
                    ii  = (icur+ direction*(i+1) +gc.length)%gc.length;
                    geom = gc[ii].getGeometry();  
                    // The previously selected geometry and registered special geometries are never
                    // chosen by cycling.
                    if(geom == oldGeom || m_specialGeom.contains(geom)) continue;
                    // check if geom already visible or not.
                    if(!geom.isVisible() && !hasPaintTag(2048L))    {
                        if(newGeom == null) newGeom = geom;
                        continue;
                    }
                    // select immediately.
                    selectGeometry(geom);
                    update(this);
                    return;
                }
            }
            // otherwise select the first geometry
            if(gc.length > 0 && gc[0] != null)    {
                PgGeometryIf geom = gc[0].getGeometry();
                if(geom != oldGeom)    {
                    selectGeometry(geom);
                    update(this);
                    return;
                }
            }
        }   break;
        case KeyEvent.VK_Y:   {
            if(e.isShiftDown()) {
                init();
                update(this);
                return;
            }
        }   break;
        case KeyEvent.VK_W: {
            boolean bShow = true;
            // bShow is always true here, so Ctrl-W only ever switches frame timing and the
            // animation thread on.
            m_sleep.setEnabled(bShow);
            m_bFpsEnabled = bShow;
            if(m_bFpsEnabled)   start();
            else                stop();
        }
            return;
        }
        // Ctrl keys never fall through to the plain and shift handling below, even when unhandled.
        return;
    }
    // Changes of camera and geometry data are skipped at key repeat.
    if(key == m_prevKeyPress)  {
        // Auto-repeat of the same key is dropped, except Y, which may repeat.
        if(key != KeyEvent.VK_Y)  return;
    }
    m_prevKeyPress      = key;
    m_prevKeyRelease    = -1;
    // Key actions reuse the mouse-driven camera code, so the last mouse position is fed in as if a
    // button were pressed there.
    m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);   // For non-mouse activity
    if(getTransformationMode() != 0)
        m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y); // non-mouse activity
    // Key handlers may alter the scene defaults temporarily; they are put back just before the
    // repaint.
    long savedDefaults = m_sceneDefaults;          // Restored after key handling.
    // indicates that the display must be repainted.
    boolean  bChanged = true;
    // --- If shift-key is down, a fixed function is executed.
    if(e.isShiftDown())   {
        switch(key)   {
        case KeyEvent.VK_H:
            // Paint tag 256 toggles the help status; turning it off restores the message of the
            // current major mode.
            if(hasPaintTag(256L)) {
                PsDebug.showStatus(getModeMessage(m_majorModeMessage, getMajorMode()));
                setPaintTag(256L, false);
            }
            else {
                PsDebug.showStatus(getModeMessage(m_majorModeMessage, 7));
                setPaintTag(256L, true);
            }
            break;
        case KeyEvent.VK_G:   {
            showGrid(!isShowingGrid());
            PsDebug.pushStatus("Grid"+isSwitchedOnOff(isShowingGrid()), 1);
        }   break;
        case KeyEvent.VK_F:
            showFrame(!isShowingFrame());
            PsDebug.pushStatus("Frame"+isSwitchedOnOff(isShowingFrame()), 1);
            break;
        case KeyEvent.VK_E: {
            showEdgeAura(!isShowingEdgeAura());
            PsDebug.pushStatus("Edge aura"+isSwitchedOnOff(isShowingEdgeAura()), 1);
        }   break;
        case KeyEvent.VK_S:    
            setEnabledAntiAlias(!isEnabledAntiAlias());
            PsDebug.pushStatus("Anti-alias"+isSwitchedOnOff(isEnabledAntiAlias()), 1);
            break;
        case KeyEvent.VK_T: {
            setEnabledTags(!isEnabledTags());
            PsDebug.pushStatus(PsConfig.getMessage(31024)+" = "+isEnabledTags(), 1);
            // Returns without the shared update, so the scene defaults are not restored and no
            // repaint is requested for this key.
            return;
        }
        case KeyEvent.VK_K:
            // The first Shift-K creates a fresh stroke container; the second adds the collected
            // strokes as a geometry. The else branch relies on a prior start having set
            // m_strokeSet.
            m_bHandDrawing = !m_bHandDrawing;
            if(m_bHandDrawing)   {  // Start hand drawing
                m_drawnStroke   = new Vector();
                m_strokeSet     = new PgJvxSrc(3);
                m_strokeSet.init();
                m_strokeSet.setType(32);
                m_strokeSet.showVertices(false);
                m_strokeSet.showPolygons(true);
            } else  {   // Stop hand drawing
                m_strokeSet.setGlobalPolygonColor( this.getForegroundColor());
                m_strokeSet.setGlobalPolygonSize( m_strokeSize);
                addGeometry(m_strokeSet);
                m_drawnStroke=null;
            }
            PsDebug.pushStatus("Hand drawing"+isSwitchedOnOff(m_bHandDrawing), 1);
            break;
        case KeyEvent.VK_X:
            showAxes(!isShowingAxes());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Axis")+
                               isSwitchedOnOff(isShowingAxes()), 1);
            break;
        case KeyEvent.VK_M:
            showMagnet(!isShowingMagnet());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Magnet")+
                               isSwitchedOnOff(isShowingMagnet()), 1);
            break;
        case KeyEvent.VK_C:     // Toggle cross
            setPaintTag(16L, !hasPaintTag(16L));
            PsDebug.pushStatus("Cross"+isSwitchedOnOff(hasPaintTag(16L)), 1);
            break;
        case KeyEvent.VK_B:
            showBndBox(!isShowingBndBox());
            PsDebug.pushStatus("Bounding box"+isSwitchedOnOff(isShowingBndBox()), 1);
            break;
        case KeyEvent.VK_L: {
            setPaintTag(4L, !hasPaintTag(4L));
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Border")+
                               isSwitchedOnOff(hasPaintTag(4L)), 1);
        }   break;
        case KeyEvent.VK_O: {
            boolean bSelect = !isEnabledDirectSelect();
            setEnabledDirectSelect(bSelect);
            // Each geometry is asked for its model matrix once when direct selection is switched
            // on.
            if(bSelect) {   // Query model matrices of all geometries
                PvGeometry[] gc = m_scene.getAllGeometryContainers();
                if(gc != null)
                    for(int i=0; i<gc.length; i++) {
                        gc[i].getGeometry().getModelMatrix();
                    }
            }
            PsDebug.showStatus(PsConfig.getMessage(true, 31000, "Direct selection")+
                               isSwitchedOnOff(isEnabledDirectSelect()));
        }   break;
        case KeyEvent.VK_P: {
            setEnabledPainters(!isEnabledPainters());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Painters")+
                               isSwitchedOnOff(isEnabledPainters()), 1);
        }   break;
        case KeyEvent.VK_R: {
            showCopyright(!isShowingCopyright());
            PsDebug.pushStatus("Copyright"+isSwitchedOnOff(isShowingCopyright()), 1);
        }   break;
        case KeyEvent.VK_J:
            boolean bLighting = getLightingModel() == 1;
            // Switching to lighting model 1 saves and disables depth-cueing; switching back
            // restores it only if it had been on.
            if(bLighting) {
                setLightingModel(0);
                if(m_bSavedDepthcue)
                    showDepthcue(m_bSavedDepthcue);
            } else {
                setLightingModel(1);
                m_bSavedDepthcue = isShowingDepthcue();
                showDepthcue(false);
                // Default lights are created only when none exist, so repeated toggling does not
                // duplicate them.
                if(m_light==null || m_light.size()==0)
                    createDefaultLights();  // Needs only to be created once.
            }
            PsDebug.pushStatus("Lighting"+isSwitchedOnOff(getLightingModel() == 1), 1);
            break;
        case KeyEvent.VK_Z:
            // Z-Buffer can't be switched off if it is required.
            if(m_bRequiresZBuffer)  return;
            setEnabledZBuffer(!isEnabledZBuffer());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Z-Buffer")+
                               isSwitchedOnOff(isEnabledZBuffer()), 1);
            break;
        case KeyEvent.VK_U:
            setMinorMode(11);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_I:
            showBackgroundImage(!isShowingBackgroundImage());
            PsDebug.pushStatus("Background image"+isSwitchedOnOff(isShowingBackgroundImage()), 1);
            break;
        case KeyEvent.VK_V:
            setEnabledFastClipping(!isEnabledFastClipping());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Fast-clipping")+
                               isSwitchedOnOff(isEnabledFastClipping()), 1);
            break;
        case KeyEvent.VK_A:
            showEdgeAura(!isShowingEdgeAura());
            PsDebug.pushStatus("Edge aura"+isSwitchedOnOff(isShowingEdgeAura()), 1);
            break;
        case KeyEvent.VK_D:
            showDepthcue(!isShowingDepthcue());
            PsDebug.pushStatus("Depthcue"+isSwitchedOnOff(isShowingDepthcue()), 1);
            break;
        case KeyEvent.VK_Q:
            showTitle(!isShowingTitle());
            PsDebug.pushStatus("Title"+isSwitchedOnOff(isShowingTitle()), 1);
            break;
        case KeyEvent.VK_Y:     // Stop view flight
            // Flight is stopped only when an animation thread is running; otherwise Shift-Y does
            // nothing visible.
            if(m_thread != null)  {
                setMajorMode(0);
                stop();
                PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            }
            break;
        default:
            // Unhandled shift keys leave the state untouched, with no update or repaint.
            return;
        }
        // Every handled shift key refreshes the display, in addition to the repaint below.
        update(this);
    } else {        // --- --- no shift-key is down --- ---
        // Plain keys repaint only where a case sets bChanged.
        bChanged = false;
        int level = 1;
        switch(key) {
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_DELETE:
            setMinorMode(14);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 14));
            // Returns early, so delete mode skips restoring defaults and the repaint.
            return;
        case KeyEvent.VK_UP:            // Increase flight speed
            // Flight speed changes only during view flight (major mode 19). It is not clamped, so
            // repeated Down presses can make it zero or negative.
            if(getMajorMode() == 19) {
                speed += 0.004;
                PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Icrement flight speed")+
                                   " speed="+String.valueOf(speed), level);
            }
            break;
        case KeyEvent.VK_DOWN:          // Decrease flight speed
            if(getMajorMode() == 19) {
                speed -= 0.004;
                PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Decrement flight speed")+
                                   " speed="+String.valueOf(speed), level);
            }
            break;
        case KeyEvent.VK_M: {
            setMinorMode(9);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        }
        case KeyEvent.VK_R: {
            reset();
            update(this);
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 0));
            break;
        }
        case KeyEvent.VK_S:
            setMinorMode(1);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_N:
            setMinorMode(10);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_Z:
            setMinorMode(4);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_X: {
            setMinorMode(2);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        }
        case KeyEvent.VK_I:
            setMinorMode(6);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            // Returns early, like K below, skipping the restore of scene defaults and the repaint.
            return;
        case KeyEvent.VK_K: {
            setMinorMode(8);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            return;
        }
        case KeyEvent.VK_V:
            setMinorMode(17);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_T:
            setMinorMode(3);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_Q:
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 4), level);
            setEnabledAnimation(false);
            update(this);
            break;
        case KeyEvent.VK_W:
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 3), level);
            setEnabledAnimation(true);
            update(this);
            bChanged = true;
            break;                                  
        case KeyEvent.VK_Y:       // Start view flight
            setMajorMode(19);
            // Starts a thread only if none is running, so repeated Y presses do not spawn more
            // threads.
            if(m_thread == null)  {
                start( );
                PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode)+" - Stop with <shift-y>!");
            }
            break;
        case KeyEvent.VK_F:
            fit();
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 2));
            break;
        case KeyEvent.VK_C:
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 1));
            center( );
            bChanged = true;
            break;
        case KeyEvent.VK_P:
            setMinorMode(5);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_U:
            setMinorMode(12);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_G: {   // Toggle temporary magnet
            // Paint tag and temporary magnet are toggled together, so they stay in step.
            boolean vis = !hasPaintTag(549755813888L);
            setPaintTag(549755813888L, vis);
            setEnabledMagnetTmp( vis);
            setMinorMode(21);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 21));
        } break;
        case KeyEvent.VK_H: {
            boolean bShow = !hasPaintTag(256L);
            // Hiding help pops the status message pushed when it was shown.
            if(!bShow) {
                PsDebug.popStatus();
            }
            else {
                PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 7));
            }
            setPaintTag(256L, bShow);
            bChanged = true;
        } break;
        case KeyEvent.VK_J: {
            // Shares the temporary magnet with G but uses a separate paint tag.
            boolean vis = !hasPaintTag(1099511627776L);
            setPaintTag(1099511627776L, vis);
            setEnabledMagnetTmp( vis);
            setMinorMode(20);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
        } break;
        case KeyEvent.VK_A:
            setMinorMode(13);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 13));
            break;
        case KeyEvent.VK_B:
            setMinorMode(22);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 22));
            break;
        case KeyEvent.VK_D: {   // --- make reflection of visible geometries
            setMinorMode(15);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 15));
            if(m_currentGeom == null)   {
                PsDebug.warning("missing selected geometry");
                break;
            }
            // The tagged vertices define the reflection: 1 gives a point, 2 a line, 3 a plane.
            PiVector selVerts = m_currentGeom.getTaggedVertices();
            if(selVerts == null || selVerts.getSize() == 0)   {
                PsDebug.warning("missing selected vertices");
                break;
            }
            int nv = selVerts.getSize();
            PdVector[] pt = new PdVector[nv];
            for(int i = 0; i < nv; i++)
                pt[i] = m_currentGeom.getVertex(selVerts.getEntry(i));
            // Tags are cleared before the count is checked, so even a rejected selection of 4 or
            // more is untagged.
            m_currentGeom.untagAllVertices();
            PdMatrix rm = null;
            boolean inSubspace = true;
            switch(nv)  {
            case 1:    // single point
                // Point reflection keeps the result in the subspace; line and plane maps do not.
                rm = PuReflect.pointReflect(pt[0]);
                inSubspace = true;
                break;
            case 2: { // line
                // Direction of the line from the first to the second selected point.
                PdVector v = PdVector.subNew(pt[1], pt[0]);
                rm = PuReflect.rotateLine(pt[0], v);
                inSubspace = false;
            } break;
            case 3: // plane
                rm = PuReflect.planeReflect(pt[0], pt[1], pt[2]);
                inSubspace = false;
                break;
            // No matrix is built, so nothing is added, yet bChanged still forces a repaint.
            default:    // more than 3 points not supported
                PsDebug.warning("too many selected vertices");
                break;
            }
            if(rm != null)  {
                PvGeometry[] gc = getGeometryContainers();
                if(gc != null)  {
                    // Reflected copies are added while looping over the array taken beforehand, so
                    // the new geometries are not reflected again.
                    for(int i = 0; i < gc.length; i++) {
                        if(gc[i].isVisible())
                            addGeometry(gc[i].getGeometry().reflect(rm, inSubspace, (rm.det33() < 0)));
                    }
                    update(this);
                }
            }
            bChanged = true;
        }   break;
        case KeyEvent.VK_E:     // Start creation of a new element
            if(m_currentGeom == null)   {
                PsDebug.warning("missing selected geometry");
                break;
            }
            setMinorMode(16);
            // Starts an empty index list for the element, to be filled by later picks.
            m_newElement = new PiVector();
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_O:
            setMinorMode(0);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        default:
            return;
        }   // switch(key)
    }   // if(e.isShiftDown())

    // Restore scene defaults.
    this.m_sceneDefaults = savedDefaults;

    // Any drag in progress is cancelled by a key press.
    bDrag = false;
    if(bChanged)
        repaint();              // redraw canvas with new configuration
}


/**
 * Set current geometry and update dependent state.
 * @param currentGeom current active geometry.
 */
private synchronized void setCurrentGeometry(PvGeometry currentGeom)   {
    // A null argument clears both the container and its interface, so the title is cleared below.
    if(currentGeom == null) {
        m_currentGeom = null;
        m_geomIf = null;
    } else  {
        // With paint tag 2048 set, the previously current geometry is hidden when another one is
        // selected, unless it is special. Only one geometry then stays shown.
        if(hasPaintTag(2048L) && m_currentGeom != null && m_currentGeom != currentGeom)   {
            PgGeometryIf geom = m_currentGeom.getGeometry();
            if(!m_specialGeom.contains(geom))    {
                if(geom.isVisible()) geom.setVisible(false);
                if(m_currentGeom.isVisible()) m_currentGeom.setVisible(false);
            }
        }
        m_currentGeom = currentGeom;
        // make visible in case this is requested
        if(hasPaintTag(2048L) && !m_currentGeom.isVisible() && !m_currentGeom.isSpecial())
            m_currentGeom.setVisible(true);

        m_geomIf = m_currentGeom.getGeometry();
    }
    // update axes, bndBox...
    if(m_currentGeom != null && isShowingAxes())
        recomputeAxes();
    if(m_currentGeom != null && isShowingBndBox())
        recomputeBndBox();

    if(m_currentGeom == null)
        setFrameTitle(null);
    else
        setFrameTitle(m_geomIf.getName());
}


/**
 * Return all cameras which are installed for this display.
 * @return an array of all stored cameras.
 */
public PvCameraIf[] getCameras()    {
    // The array is sized first, so the enumeration fills it completely. The order follows the
    // Hashtable and is not fixed.
    PvCameraIf[] cams = new PvCameraIf[m_camera.size()];
    int i = 0;
    for(Enumeration e = m_camera.elements() ; e.hasMoreElements() ;)    {
        cams[i++] = (PvCameraIf)e.nextElement();
    }
    return cams;
}

/**
 * This method is called during camera animation mode.
 * @return always true.
 */
public boolean incrementAutoRotation()  {
    // Advances the camera animation by one step and notifies camera listeners with code 101.
    m_currentCamera.mouseAnimateGeometry();
    updateCameraListener(101);

    return true;
}

/**
 * Give a command to enable and disable of animation thread.
 */
public void setEnabledAnimation(boolean b)  {
    // The paint tag records the animation state before the thread is started or stopped.
    setPaintTag(262144L, b);
    if(b)
            start();
    else    stop();
}

/**
 * Return ambient projection of current geometry, if any.
 * @return the ambient projection.
 */
public int getAmbientProjection()   {
    // When a current geometry exists, its value overwrites the cached one; otherwise the last
    // cached value is returned.
    if(m_currentGeom != null)
        m_ambientProj = m_currentGeom.getAmbientProjection();
    return m_ambientProj;
}

/**
 * Set ambient projection of current geometry.
 * @param m_ambientProj ambient projection of geometry.
 */
public void setAmbientProjection(int m_ambientProj)   {
    // The value is given to both the container and its geometry and is always cached, even with no
    // current geometry.
    if(m_currentGeom != null) {
        m_currentGeom.setAmbientProjection( m_ambientProj);
        if(m_geomIf != null)
            m_geomIf.setAmbientProjection( m_ambientProj);
    } 
    this.m_ambientProj = m_ambientProj;
}

}
