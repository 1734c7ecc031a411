package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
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
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Display canvas of a viewer. The display renders the geometries of its scene
 * as seen from the current camera.
 */
public final class PvDisplay extends Canvas implements PvDisplayIf,
		Runnable, KeyListener, MouseListener, MouseMotionListener,
		ActionListener, Serializable {

	/** Render type, e.g. rendering into an image or onto a canvas. */
	public static int m_renderType = 0;
	/** Canvas to render on if render type is set double buffer or off screen. */
	protected Canvas m_renderCanvas;
	/** Enable repaint, e.g. while initializing. */
	protected boolean m_bIsEnabledRepaint;
	/** Indicator for inspection window. */
	protected boolean m_bIsEnabledInspection;
	/** Viewer containing the renderer. In general there is a one to one relation
	 * between viewer and renderer. */
	protected transient PvViewerIf m_viewer;
	/**
	 * Hashtable of light sources. These light sources are used if no lights are
	 * local to the selected geometry. In the latter case the local lights are
	 * used for this geometry. The local lights itself are coming from the local
	 * hash table of the geometry.
	 */
	protected Hashtable m_light;
	/** Selected light source. */
	protected PvLight m_currentLight;
	/** Currently active camera. */
	protected PvCamera m_currentCamera;
	/** PvScene on which the renderer renders. */
	protected PvScene m_scene;
	/** Current, selected geometry from m_scene. */
	protected PvGeometry m_currentGeom;
	/** Current, selected geometry from m_scene. */
	protected PgGeometryIf m_geomIf;
	/** List of special geometries like frame, bounding box etc. */
	protected Hashtable m_specialGeom;
	/**
	 * Coordinate frame for manipulation in 2D and 3D mode. Coordinate frame may
	 * be null.
	 */
	protected PgJvxSrc m_coordFrame;
	/** Selected transformation mode PvDisplayIf.TRANS_... */
	protected int m_mode;
	/**
	 * Transform mode to resume from some other mode, e.g. select, paint,
	 * measure, TRANS_....
	 */
	protected int m_modeMajor;
	/** Model from all view (camera) parameters are derived, e.g. clipping etc. */
	protected PvModelCamera m_modelCamera;
	/**
	 * Dimension of ambient space of geometries, i.e.. the space the manipulator
	 * works in. Possible values: 2 or 3.
	 */
	protected int m_ambientDim;
	/** Space of selected geometry, e.g. 2D (= 1D ... 3D). */
	protected int m_ambientSpace = 3;
	/** Projection of 2D onto 3D, e.g. axes or image. */
	protected int m_ambientProj = 0;
	/** List to register classes that want to be informed about geometry
	 * selection (camera and projection changes). */
	protected transient Vector m_geometryListener;
	/** List to register classes that want to be informed about pick events. */
	protected transient Vector m_pickListener;
	/** Current picked vertex if pick mode is enabled. */
	protected int m_pickedVertex;
	/** Position of mouse if mouse active. */
	protected Point m_mousePos;
	/** Tag for image fit exactly to viewing frame when rendering, i.e.
	 * ForegroundImage = false or no foreground image. */
	protected int m_foregroundImageFit;
	/**
	 * Dimensions of off screen image. m_nHeight >0 activates the offscreen
	 * mode.
	 */
	protected int m_nHeight = -1, m_nWidth = -1;
	protected PuInteger m_height, m_width;
	/** Mark the tag if a requirement on the Z-buffer was requested. */
	protected boolean m_bRequiresZBuffer;
	/**
	 * Use special fast dual zbuffer mode for proper transparent rendering. This
	 * mode is activated by geometries showing transparencies.
	 */
	private boolean m_bShowTransparency = false;
	/**
	 * Use this tag to implicitly enable the zbuffer when needed and switch it
	 * off if no longer active.
	 */
	private boolean m_bZBufferWasRequired = false;
	/**
	 * Enable fast clipping for no clipping or one clipping plane if available.
	 */
	protected static boolean m_bEnableFastClipping = true;
	/** Temporary point to store up position for animation. */
	private int xUp;
	private int yUp;
	private boolean bDrag = false;
	/**
	 * Tag if earlier a key has been pressed. This tag is necessary because key
	 * events may be notified repeatedly.
	 */
	private int m_prevKeyPress = -1;
	private int m_prevKeyRelease = -1;
	/**
	 * Offscreen rendering multiplier. 1 corresponds to no offscreen
	 * hierarchical rendering, >1 leads to mipmap offscreen rendering which needs
	 * to be merged with an image postprocessor.
	 */
	protected int m_offFac = 1;
	/** Color of bounding box. */
	protected Color m_bndBoxColor;
	/** Size of bounding box in each direction of each geometry. */
	protected double m_bndBoxSize;
	/** Clipping bounds minimum. */
	protected PuDouble m_clipBoundMin[];
	/** Clipping bounds maximum. */
	protected PuDouble m_clipBoundMax[];
	/** Interest mark. */
	PgJvxSrc m_int;
	/** Axes frame. */
	protected PgAxes m_axes;

	/** Currently picked element. */
	private int m_pickedElement = -1;
	/** True while magnet tool for drawing vertices or edges. */
	private boolean m_bIsShowingMagnetTmp = false;
	/** True if vertices were shown before magnet tool was enabled. */
	private boolean m_bSaveShowingVertices = false;
	/** True if vertices are glowing. */
	private boolean m_bIsGlowingVertices = false;
	/** PiVector indices of actually drawn polygon. */
	private PiVector m_newElement;
	
	/**
	 * Enable hardware cleaning of screen.
	 */
	public void setEnabledClearScreen(boolean enable) {
		setPaintTag(8192L, enable);

	}

	/**
	 * Compute box on offscreen image based on box on screen.
	 */
	protected Rectangle markBox2Offscreen(int[] boxOnScreen) {
		Rectangle rect = new Rectangle();
		// Screen corners may be given in any order; min and abs normalize them, and every value is
		// scaled by m_offFac. Example: corners (10,40) and (4,20) with m_offFac 2 give x 8, y 40,
		// width 12, height 40.
		rect.x = Math.min(boxOnScreen[0], boxOnScreen[2]) * m_offFac;
		rect.y = Math.min(boxOnScreen[1], boxOnScreen[3]) * m_offFac;
		rect.width = Math.abs(boxOnScreen[2] - boxOnScreen[0]) * m_offFac;
		rect.height = Math.abs(boxOnScreen[3] - boxOnScreen[1]) * m_offFac;
		return rect;
	}

	/**
	 * Compute box on offscreen image based on pick point on screen.
	 */
	private Rectangle pick2Offscreen(int x, int y) {
		// Compute size of marker box around mouse point.
		int edgeBorig = 3;
		int edgeB;
		if (m_currentGeom != null) {
			edgeB = (int) m_currentGeom.getGlobalVertexSize();
			// A marker smaller than 3 pixels would make small vertices hard to hit, so the vertex
			// size can only widen the box.
			edgeB = Math.max(edgeBorig, edgeB);
		} else {
			edgeB = edgeBorig;
		}

		// The half size is scaled with the same factor as the point so the marker covers the same
		// screen area on an enlarged offscreen image. Example: vertex size 5 and m_offFac 2 give a
		// half size of 10 around (2x, 2y), i.e. a 20 by 20 box.
		int edgeBOff = edgeB * m_offFac;
		// Check on offscreen rendering.
		int xOff = x * m_offFac;
		int yOff = y * m_offFac;
		// Mark around current point.
		return new Rectangle(xOff - edgeBOff, yOff - edgeBOff, 2 * edgeBOff,
				2 * edgeBOff);
	}

	/**
	 * Get bounding box color.
	 */
	public Color getBndBoxColor() {
		return m_bndBoxColor;
	}

	/**
	 * Set bounding box color.
	 */
	public void setBndBoxColor(Color color) {
		if (color == null) {
			PsDebug.warning("missing bounding box color");
			return;
		}
		m_bndBoxColor = color;
		PgJvxSrc bndBox = (PgJvxSrc) m_specialGeom.get("bndbox");
		if (bndBox != null) {
			bndBox.setGlobalEdgeColor(color);
		}
		if (bndBox != null && m_scene != null) {
			PvGeometry geomCont = m_scene.getGeometryContainer(bndBox);
			geomCont.setGlobalEdgeColor(color);
		}
	}

	/**
	 * Recompute frame and axes for current selected geometry.
	 */
	public void recomputeAxes() {
		if (m_axes == null) {
			return;
		}
		if (m_currentGeom == null) {
			return;
		}
		int coordSystem = m_axes.getCoordSystem();
		PdVector[] bounds;
		// Per geometry bounds are used for coordinate systems other than 0 and 1, or when a
		// transformation mode other than 0 is active; otherwise the whole scene's bounds are used.
		if (coordSystem != 0 && coordSystem != 1
				|| getTransformationMode() != 0) {
			bounds = m_currentGeom.getBounds();
		} else {
			// Get complete scene bounds for multi geometry scenes.
			bounds = m_scene.getBounds();
		}
		if (bounds == null) {
			return;
		}
		// Check if bounding box needs to be clipped against clipping bounds.
		if (isEnabledClipBounds()) {
			for (int i = 0; i < 3; i++) {
				if (bounds[0].getEntry(i) < m_clipBoundMin[i].getValue())
					bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
				if (bounds[1].getEntry(i) > m_clipBoundMax[i].getValue())
					bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}
		// get viewing direction and transmit to axes.
		PdVector viewDir = null;
		if (m_currentCamera != null) {
			viewDir = m_currentCamera.getViewDir();
		}
		// viewDir stays null when no camera is current; it is passed on as null.
		m_axes.configure(bounds, viewDir);
		m_axes.update(m_axes);
	}

	/**
	 * Check, if given light is registered.
	 */
	public boolean hasLight(PvLightIf light) {
		if (m_light == null || light == null) {
			return false;
		}
		return m_light.contains(light);
	}

	/**
	 * Remove light from list of lights, m_light. If light belongs to active
	 * geometry it is removed there.
	 * @param light
	 *            light to remove
	 */
	public boolean removeLight(PvLightIf light) {
		if (m_light == null || !hasLight(light)) {
			return false;
		}
		// The light is stored by name, so the key has to be found by identity before it can be
		// removed.
		String name = getRegisteredNameOfLight(light);
		if (name != null) {
			m_light.remove(name);
			// in case we have the selected light remove also from geom in scene.
			if (containsGeometry(light)) {
				removeGeometry(light);
			}
			if (m_specialGeom.containsKey(name)) {
				m_specialGeom.remove(name);
			}
		}
		// The selected light is replaced by an arbitrary remaining light from the hashtable, or by
		// null if none is left.
		if (m_currentLight == light) {
			PvLight newLight = null;
			if (m_light.size() > 0) {
				newLight = ((PvLight) m_light.elements().nextElement());
			}
			selectLight(newLight);
		}
		return true;
	}

	/**
	 * Provides access to currently selected light PuGeometryIf. The light may
	 * be local, i.e. part of the current global model or it may be global, i.e.
	 * part of the default, selected, camera.
	 */
	public PvLightIf getSelectedLight() {
		return m_currentLight;
	}

	/**
	 * For a given light find its name, if registered.
	 */
	private String getRegisteredNameOfLight(PvLightIf light) {
		if (m_light == null) {
			return null;
		}
		Enumeration keys = m_light.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Lights are compared by reference, not by equals.
			if (light == m_light.get(key)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Register axes geometry to scene and the manipulators. The axes will be
	 * chosen from the current camera if available.
	 */
	private void registerAxes() {
		// update camera type as well
		if (m_currentCamera != null) {
			m_axes.setCameraType(m_currentCamera.getProjectionMode());
		}
		// Register single axes, their position in the scene depends on the
		// mode of the axes.
		PgRuler[] axes = m_axes.getAxes();
		int mode = m_axes.getMode();
		for (int i = 0; i < axes.length; i++) {
			// Each ruler is stored under its own indexed name so it can be found and removed
			// later.
			m_specialGeom.put("axes frame" + "_" + String.valueOf(i), axes[i]);
			// In axes mode 1 the rulers are added with drawing order 2, otherwise with order 1.
			if (mode == 1) {
				addGeometry(axes[i], 2, true);
			} else {
				addGeometry(axes[i], 1, true);
			}
			PvGeometry container = m_scene.getGeometryContainer(axes[i]);
			// Axes are excluded from clipping so they stay visible when clip bounds are active.
			container.m_bIsClippable = false;
		}
		// Provide scene geometry and coordinate frame with clipping flag.
		m_specialGeom.put("axes frame", m_axes);
		addGeometry(m_axes, 1, true);
		PvGeometry container = m_scene.getGeometryContainer(m_axes);
		container.m_bIsClippable = false;
		// The check keeps the axes from being registered twice as camera listener.
		if (!hasCameraListener(m_axes)) {
			addCameraListener(m_axes);
		}
		updateCameraListener(102);
	}

	/** Returns mode to select vertex by pixel or by float position. */
	public boolean isEnabledIntegerPick() {
		return hasPaintTag(1073741824L);
	}

	// -----------------------------------------------------
	// Methods from MouseListener and others.
	// -----------------------------------------------------
	/**
	 * Invoked when the mouse changes position over the viewing area.
	 */
	public void mouseMoved(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		// Positions rejected by updatePosition leave all mouse state untouched.
		if (!updatePosition(x, y)) {
			return;
		}

		m_mousePos.x = x;
		m_mousePos.y = y;
		if (bDrag) {
			// Animation starts only if the mouse moved since the button was released; the drag
			// flag is cleared after the first move either way.
			if (Math.abs(xUp - x) > 0 || Math.abs(yUp - y) > 0) {
				if (isEnabledAnimation()) {
					start();
				}
			}
			bDrag = false;
		}

		// Repaint on every motion if requested.
		if (hasPaintTag(256L)) {
			repaint();
		}

		// check if current vertex is selectable.
		if (m_currentGeom != null
				&& (isShowingMagnet() || m_bIsShowingMagnetTmp)) {
			// check current point to be close to some vertex.
			int indPick = m_currentGeom.pickVertex(pick2Offscreen(x, y), 12);
			// Deselect old vertex and select new vertex.
			if (indPick != m_pickedVertex) {
				m_currentGeom.releaseVertex(m_pickedVertex, 12);
				m_pickedVertex = indPick;
				repaint();
			}
			// check if geometry elements should be highlighted
			if (hasPaintTag(1099511627776L)) {
				int indPickEl = -1;
				// determine element to highlight, if any
				PvPickEvent ev = getPickEvent(x, y);
				// Without a pick event on the current geometry the highlighted element stays as it
				// is.
				if (ev == null) {
					return;
				}
				if (m_currentGeom == null
						|| m_currentGeom.getGeometry() != ev.getGeometry()) {
					return;
				}
				indPickEl = ev.getElementInd();
				if (indPickEl != m_pickedElement) {
					// deselect old element and select new element.
					switch (m_currentGeom.getType()) {
					case 31:
					case 32:
						m_currentGeom.releasePolygon(m_pickedElement, 12);
						m_currentGeom.pickPolygon(indPickEl, 12);
						break;
					case 33:
						// remove old, add new
						m_currentGeom.releaseElement(m_pickedElement, 12);
						m_currentGeom.pickElement(indPickEl, 12);
						break;
					default:
						PsDebug.warning("unknown geometry type");
						return;
					}
					m_pickedElement = indPickEl;
					repaint();
				}
			}
		}

	}

	/**
	 * Set interest, i.e. center point of scene, to center point of scene's
	 * bounding box.
	 */
	public void center() {
		if (m_scene == null) {
			return;
		}
		PdVector[] bounds = getFullBounds();
		if (bounds == null) {
			return;
		}
		// The interest is the midpoint of the full bounds. Example: corners (0,0,0) and (4,2,6)
		// give (2,1,3).
		PdVector center = PdVector.blendNew(0.5, bounds[0], 0.5, bounds[1]);
		m_currentCamera.setInterest(center);
		m_currentCamera.updatePanels(m_currentCamera);
		// The model camera view is copied only in a transformation mode other than 0.
		if (getTransformationMode() != 0) {
			m_modelCamera.setCurrentView(m_currentCamera.m_view,
					m_currentCamera.m_viewInv);
		}
		updateCameraListener(101);
	}

	/**
	 * Check if a pick listener is registered.
	 */
	public boolean hasPickListener(PvPickListenerIf listener) {
		if (m_pickListener == null) {
			return false;
		}
		return m_pickListener.contains(listener);
	}

	/**
	 * Remove pick listener in case it is listed.
	 */
	public boolean removePickListener(PvPickListenerIf listener) {
		if (m_pickListener == null) {
			return false;
		} else {
			return m_pickListener.removeElement(listener);
		}
	}

	/**
	 * Removes the specified keyboard listener so that it no longer receives
	 * keyboard events from this component.
	 */
	public void removeKeyListener(KeyListener l) {
		// With render type 2 the key listeners belong to the render canvas instead of this canvas.
		if (m_renderType != 2) {
			super.removeKeyListener(l);
		} else {
			m_renderCanvas.removeKeyListener(l);
		}
	}

	/**
	 * Invoked when a key has been released.
	 */
	public void keyReleased(KeyEvent evt) {
		// Do not handle buttons on demand.
		int key = evt.getKeyCode();
		// Shift and Control releases only clear the pressed key memory, so a modifier does not end
		// the current mode.
		if (key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CONTROL) {
			m_prevKeyPress = -1;
			return;
		}
		// Take only first key in case several are reported
		if (key == m_prevKeyRelease) {
			return;
		}
		m_prevKeyRelease = key;
		m_prevKeyPress = -1;
		// Releasing a key leaves the temporary minor mode and resumes the major transformation
		// mode.
		releaseMinorMode(m_mode);
		setMinorMode(m_modeMajor);
		m_currentCamera.mouseReleased(m_mousePos.x, m_mousePos.y);
		PsDebug.popStatus();
		bDrag = false;

		if (evt.isShiftDown()) {
			switch (key) {
			case KeyEvent.VK_G: {
				// Disable magnet tool.
				setEnabledMagnetTmp(false);
				break;
			}
			case KeyEvent.VK_J: {
				// Disable magnet tool.
				setEnabledMagnetTmp(false);
				break;
			}
			default: {
				break;
			}
			}
		} else {
			switch (key) {
			case KeyEvent.VK_E: {
				// Add new vertices to geometry as new element if valid.
				if (m_currentGeom == null) {
					PsDebug.warning("missing selected geometry");
					return;
				}
				// An element needs at least two vertices; shorter pending elements are thrown
				// away.
				if (m_newElement != null && m_newElement.getSize() > 1) {
					// Register new element to geometry.
					m_currentGeom.addGeometryElement(m_newElement);
					m_currentGeom.untagAllVertices();
					// Update geometry.
					m_geomIf.update(m_geomIf);
				}
				// The pending element is dropped in every case so the next drawing starts fresh.
				m_newElement = null;
				break;
			}
			case KeyEvent.VK_G: {
				// Disable the tool's paint tag and the magnet tool.
				setPaintTag(549755813888L, false);
				setEnabledMagnetTmp(false);
				break;
			}
			case KeyEvent.VK_J: {
				// Disable element highlighting and the magnet tool.
				setPaintTag(1099511627776L, false);
				setEnabledMagnetTmp(false);
				break;
			}
			case KeyEvent.VK_U:
			case KeyEvent.VK_X: {
				repaint();
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	/**
	 * @return Returns the far clipping plane of the camera. See PvModelCamera
	 *         for documentation.
	 */
	public double getFarClip() {
		return m_currentCamera.m_farClip.getValue();
	}

	/**
	 * @param farClip
	 *            Sets the far clipping plane of the camera. See PvModelCamera
	 *            for documentation.
	 */
	public void setFarClip(double farClip) {
		m_currentCamera.m_farClip.setValue(farClip);
	}

	/**
	 * Select some geometry. If this geometry is part of the scene it will be
	 * selected accordingly and all geometry adjustments will be made. If null
	 * is passed, no geoemtry is selcted and possible local light sources will
	 * be switched off.
	 */
	public boolean selectGeometry(PgGeometryIf newGeom) {
		// Check if geometry exists.
		if (newGeom != null && !containsGeometry(newGeom)) {
			return false;
		}
		if (newGeom == getSelectedGeometry()) {
			return true;
		}
		setCurrentGeometry(m_scene.getGeometryContainer(newGeom));
		if (m_currentGeom != null) {
			if (getTransformationMode() == 1) {
				// Copy the geometry model matrix.
				m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
				updateTransMatrix(true);
			} else if (getTransformationMode() == 2) {
				if (m_currentGeom.hasAmbientMatrix()) {
					m_modelCamera.setAmbientMatrix(
							m_currentGeom.getAmbientMatrix(),
							m_currentGeom.getAmbientInvMatrix());
				} else {
					// Without an ambient matrix the ambient transformation mode cannot be kept, so
					// the mode falls back to 0.
					setTransformationMode(0);
				}
				updateTransMatrix(true);
			}
			if (getAmbientSpace() != m_currentGeom.getAmbientSpace()) {
				setAmbientSpace(m_currentGeom.getAmbientSpace());
			}
			if (getAmbientProjection() != m_currentGeom
					.getAmbientProjection()) {
				setAmbientProjection(m_currentGeom.getAmbientProjection());
			}
			if (isShowingFrame()
					&& m_ambientDim != m_coordFrame.getDimOfVertices()) {
				// Update frame when ambient dimension has changed.
				recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
				update(m_coordFrame);
			}

		} else { // no selected geometry
			// Without a selection the model camera is dropped after switching back to mode 0.
			if (m_modelCamera != null) {
				setTransformationMode(0);
				m_modelCamera = null;
			}
		}
		if (isEnabledInspection() && m_viewer != null) {
			m_viewer.setGeometry(newGeom);
		}
		m_scene.selectGeometry(m_currentGeom);

		// Inform all listeners.
		// .............................
		if (m_geometryListener != null && newGeom != null
				&& !m_specialGeom.contains(newGeom)) {
			Enumeration e = m_geometryListener.elements();
			while (e.hasMoreElements()) {
				PvGeometryListenerIf listener = (PvGeometryListenerIf) e
						.nextElement();
				listener.selectGeometry(newGeom);
			}
		}
		// Inform all pickListeners.
		// .............................
		if (m_pickListener != null && newGeom != null
				&& !m_specialGeom.contains(newGeom)) {
			Enumeration e = m_pickListener.elements();
			while (e.hasMoreElements()) {
				PvPickListenerIf pickListener = (PvPickListenerIf) e
						.nextElement();
				pickListener.selectGeometry(newGeom);
			}
		}
		m_currentCamera.updatePanels(m_currentCamera);
		return true;
	}

	/**
	 * Translate base of pick point until it is parallel to direction.
	 */
	private static void projectBaseToGeometry(PdVector base, PdVector dir) {
		if (base == null || dir == null) {
			return;
		}
		// The base is moved along dir to the plane where its third coordinate is zero. Example:
		// base z 4 and dir z -2 give a step of 2 times dir.
		if (Math.abs(dir.getEntry(2)) > 1.e-9) {
			base.blendBase(base, -base.getEntry(2) / dir.getEntry(2), dir);
		} else {
			PsDebug.warning("horizontal pick direction");
			// A direction with near zero third component would give a huge step, so the third
			// coordinate is set to zero instead.
			base.setEntry(2, 0.);
		}
	}

	// -----------------------------------------------------
	// Methods to render offscreen.
	// -----------------------------------------------------
	/**
	 * Render onto the graphics of the render canvas.
	 */
	public void render() {
		// Rendering takes the graphics of the render canvas, so that canvas must exist.
		update(m_renderCanvas.getGraphics());
	}

	/**
	 * Activate inspection window.
	 */
	public void setEnabledInspection(boolean active) {
		m_bIsEnabledInspection = active;
	}
	
	/**
	 * Enable 3D look for all scene geometries which support a 3D look, for the
	 * others currently ignored.
	 */
	public void setEnabled3DLook(boolean enable) {
		setPaintTag(137438953472L, enable);
	}

	/**
	 * Update drawing order for given geometry.
	 */
	public void setDrawingOrder(int order, PgGeometryIf geom) {
		// Check if geometry exists.
		if (!containsGeometry(geom)) {
			// geometry not registered
			if (geom != null) {
				PsDebug.warning("geometry=" + geom.getName()
						+ " not registered in listener");
			}
			return;
		}
		PvGeometry container = m_scene.getGeometryContainer(geom);
		// The container is removed and added again so the scene re-sorts it by its new drawing
		// order.
		m_scene.removeGeometry(container);
		container.setDrawingOrder(order);
		m_scene.addGeometry(container);
		return;
	}

	/**
	 * Check on dynamic animation.
	 */
	public boolean isEnabledAnimation() {
		return hasPaintTag(262144L);
	}

	/**
	 * Returns position of parent frame of the display, or null if the display
	 * has no parent frame.
	 */
	public Point getPosition(int width, int height) {
		Component parent = hasParentFrame();
		if (parent == null) {
			return null;
		}
		return parent.getLocation();
	}

	/**
	 * Set position of parent frame of the display. Nothing happens if the
	 * display has no parent frame.
	 */
	public void setPosition(int x, int y) {
		Component parent = hasParentFrame();
		if (parent == null) {
			return;
		}
		parent.setLocation(x, y);
	}

	/**
	 * Get fitting state of foreground image. The tags PvDisplayIf.FIT_... The
	 * image fit mode is only activated when a foreground image is included in
	 * the background of the viewing frame.
	 */
	public int getForegroundImageFit() {
		return m_foregroundImageFit;
	}

	/**
	 * Set fitting state of foreground image. The tags PvDisplayIf.FIT_..., The
	 * image fit mode is only activated when a foreground image is included in
	 * the background of the viewing frame.
	 */
	public void setForegroundImageFit(int fit) {
		m_foregroundImageFit = fit;
	}

	/**
	 * Set enabling of repaints.
	 */
	public void setEnabledRepaint(boolean on) {
		m_bIsEnabledRepaint = on;
	}

	/**
	 * Internal method to check whether currently installed geometries need
	 * explicit setting of the Z-Buffer. If the zbuffer was initiated for the
	 * current scene it will be automatically cleared for a new scene where it
	 * is not mandatory.
	 */
	private boolean checkIfZBufferIsRequired() {
		// Both flags are reset first so they describe only the geometries installed now.
		m_bShowTransparency = false;
		m_bRequiresZBuffer = false;
		PvGeometry[] containers = getAllGeometryContainers();
		for (int i = 0; i < containers.length; i++) {
			if (containers[i].m_bShowTransparencyOrig) {
				// on installation all local modes are reset to global
				m_bShowTransparency = true;
				m_bRequiresZBuffer = true;
				break;
			}
			// Any of states 103 or 100 or a transparency flag forces the zbuffer, and the loop
			// stops at the first one; textures set the flag but the loop goes on.
			if (containers[i].getState(103)) {
				// set zbuffer and skip further steps.
				m_bRequiresZBuffer = true;
				break;
			}
			if (containers[i].getState(100)) {
				// set zbuffer and skip further steps.
				m_bRequiresZBuffer = true;
				break;
			}
			if (containers[i].isShowingVertexTexture()) {
				m_bRequiresZBuffer = true;
			}
			if (containers[i].isShowingElementTexture()) {
				m_bRequiresZBuffer = true;
			}
		}
		if (isEnabled3DLook()) {
			m_bRequiresZBuffer = true;
		}
		// The zbuffer is switched off again only if this method switched it on itself; a zbuffer
		// enabled elsewhere is left alone.
		if (m_bRequiresZBuffer && !isEnabledZBuffer()) {
			setEnabledZBuffer(true);
			m_bZBufferWasRequired = true;
		} else if (!m_bRequiresZBuffer && m_bZBufferWasRequired) {
			setEnabledZBuffer(false);
			m_bZBufferWasRequired = false;
		} else {
			// no implicit zbuffer change
			return false;
		}
		return true;
	}

	/**
	 * No clipping or fast clipping.
	 * @return true if fast clipping is enabled.
	 */
	public static boolean isEnabledFastClipping() {
		return m_bEnableFastClipping;
	}

	/**
	 * Enable external rendering.
	 */
	public void setEnabledExternalRendering(boolean active) {
		setPaintTag(33554432L, active);
		if (active) {
			// Fonts are scaled by the offscreen factor while rendering externally and restored to
			// size 1 afterwards.
			resizeFonts(m_offFac);
		} else {
			resizeFonts(1);
		}
		// simple rendering to screen
		if (!active) {
			// Returning to screen rendering takes the offscreen size from the width and height
			// values and resizes the images.
			m_nWidth = m_width.getValue();
			m_nHeight = m_height.getValue();
			resizeImageOff();
			resizeImageAA();
			return;
		}
	}

	/**
	 * Make vertices glow, i.e. show vertices of the current geometry while
	 * active if they were not shown before.
	 */
	private void glowVertices(boolean active) {
		if (m_bIsGlowingVertices == active) {
			return;
		}
		if (m_currentGeom == null) {
			return;
		}
		if (active) {
			// The earlier vertex state is saved only on activation so deactivation can see it.
			m_bSaveShowingVertices = m_currentGeom.getState(50);
		}
		m_bIsGlowingVertices = active;
		// If vertices were shown already, their state is left alone both when glowing starts and
		// when it ends.
		if (m_bSaveShowingVertices) {
			return;
		}
		m_currentGeom.setStateFromDisplay(50, active);
		m_geomIf.update(null);
		repaint();
	}

	/**
	 * Check, whether interest mark for current camera is displayed.
	 */
	public boolean isShowingInterest() {
		return hasPaintTag(68719476736L);
	}

	/**
	 * Show interest mark for current camera.
	 */
	public void showInterest(boolean active) {
		// Check if flag changes.
		if (active == isShowingInterest()) {
			return;
		}
		setPaintTag(68719476736L, active);
		if (active) {
			// The mark is created only once; later calls reuse the stored geometry.
			if (!m_specialGeom.containsKey("camera interes")) {
				PgJvxSrc inter = new PgJvxSrc();
				inter.setDimOfVertices(3);
				inter.setName(PsConfig.getMessage(15026));
				inter.showPolygons(true);
				inter.setGlobalPolygonSize(m_bndBoxSize);
				inter.setGlobalPolygonColor(Color.red.darker());
				// Make cross mark.
				inter.setDimOfVertices(3);
				// The cross has seven vertices: vertex 0 is the center and each polygon joins it
				// to two outer vertices, one per axis.
				inter.setNumVertices(7);
				inter.setDimOfPolygons(3);
				inter.setNumPolygons(3);
				inter.getPolygon(0).set(1, 0, 2);
				inter.getPolygon(1).set(3, 0, 4);
				inter.getPolygon(2).set(5, 0, 6);
				m_int = inter;
				addGeometry(inter, 0, true);
				PvGeometry container = m_scene.getGeometryContainer(inter);
				container.m_bIsClippable = false;
			}
			recomputeInterest();
			updateTransMatrix(true);
		} else { // disable interest
			// The mark may be stored both in the special list and in m_int, so both are removed.
			if (m_specialGeom.containsKey("camera interes")) {
				removeGeometry((PgGeometryIf) m_specialGeom
						.get("camera interes"));
				m_specialGeom.remove("camera interes");
			}
			if (m_int != null) {
				removeGeometry(m_int);
				m_int = null;
			}
		}
		update(this);
	}

	/**
	 * Return true if 3D look is enabled.
	 */
	public boolean isEnabled3DLook() {
		return hasPaintTag(137438953472L);
	}

}
