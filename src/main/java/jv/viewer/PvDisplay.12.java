package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;

/**
 * The viewer display object is the main class to display geometries. PvDisplay can
 * be embedded into another applet or application as canvas of any container.
 */
public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable,
        KeyListener, MouseListener, MouseMotionListener, ActionListener,
        Serializable {

	/**
     * The canvas of the display used for rendering.
     */
    protected Canvas m_renderCanvas;

    /**
     * The filename of the background image.
     */
    public String m_backgroundImageFile;

    /**
     * Flag if display reacts on updates.
     */
    protected boolean m_bIsEnabledUpdate;

    /**
     * The currently selected light if light panel is shown.
     */
    protected PvLight m_currentLight;

    /**
     * The panel for the light.
     */
    protected transient PsPanel m_lightPanel = null;

    /**
     * The panel for the axes.
     */
    protected transient PsPanel m_axesPanel = null;

    /**
     * The currently selected camera if camera Panel is shown.
     */
    protected PvCamera m_currentCamera;

    /**
     * The panel for the camera.
     */
    protected transient PsPanel m_cameraPanel = null;

    /**
     * The panel for the geometry info.
     */
    protected transient PsPanel m_infoPanel = null;

    /**
     * The scene containing all geometries to be displayed.
     */
    protected PvScene m_scene;

    /**
     * The currently selected geometry if any.
     */
    protected PvGeometry m_currentGeom;

    /**
     * The name of the current frame.
     */
    private String m_currentFrameName;

    /**
     * The interface of the currently selected geometry.
     */
    protected PgGeometryIf m_geomIf;

    /**
     * The special geometries to display.
     */
    protected Hashtable m_specialGeom;

    /**
     * The coordinate frame as geometry.
     */
    protected PgJvxSrc m_coordFrame;

    /**
     * Model camera to support model transformations.
     */
    protected PvModelCamera m_modelCamera;

    /**
     * The dimension of the currently selected ambient space.
     */
    protected int m_ambientDim;

    /**
     * Ambient space for model transformations of the camera.
     */
    protected int m_ambientSpace = 3;

    /**
     * Ambient projection for display of model transformations of the camera.
     */
    protected int m_ambientProj = 0;

    // -- Camera Listener --
    /**
     * The currently selected camera listeners.
     */
    protected transient Vector m_cameraListener;

    // -- Geometry listener --
    /**
     * The currently selected geometry listeners.
     */
    protected transient Vector m_geometryListener;

    // -- Image projector parameters -------------------
    /**
     * The current image for double buffering.
     */
    protected transient Image m_imageOff;

    /**
     * The current actual height of the Canvas.
     */
    protected int m_nHeight = -1;

    /**
     * The current actual width of the Canvas.
     */
    protected int m_nWidth = -1;

    /**
     * Flag if the aspect ratio is kept when changing width or height.
     */
    protected boolean m_bAspect;

    /**
     * Aspect ratio width / height is fixed when changing width or height.
     */
    protected double m_aspectRatio;

    /**
     * Parameter for height in pixel of total image.
     */
    protected PuInteger m_height;

    /**
     * Parameter for width in pixel of total image.
     */
    protected PuInteger m_width;

    /**
     * The current height of the offscreen image.
     */
    protected int m_heightOff = -1;

    /**
     * The current width of the offscreen image.
     */
    protected int m_widthOff = -1;

    /**
     * The foreground color of the display.
     */
    protected PdColor m_foregroundColor;

    /**
     * The background color of the display.
     */
    protected PdColor m_backgroundColor;

    /**
     * Saved state of the anti aliasing flag.
     */
    protected boolean m_bSaveEnableAntiAlias;

    /**
     * Flag that is true while display is drawing.
     */
    protected boolean m_bDrawing = false;

    /**
     * Sleep between updates.
     */
    protected PuInteger m_sleep;

    /**
     * Pixels for smoothing (anti aliasing).
     */
    private transient PiVector m_pixAA;

    /**
     * MemoryImageSource to write directly in the image data buffer.
     */
    private transient MemoryImageSource m_misAA;

    /**
     * Chunk size used with the anti alias image source.
     */
    private transient int m_misAAChunkSize = -1;

    /**
     * Image for anti aliasing.
     */
    private transient Image m_image;

    /**
     * Oversampling factor for anti-aliasing.
     */
    protected int m_offFac = 1;

    /**
     * Handle for offscreen graphics.
     */
    private transient Graphics m_gOff;

    // -- Clip plane parameters -------------------
    /**
     * Lower bound of clip volume.
     */
    protected PuDouble[] m_clipBoundMin;

    /**
     * Upper bound of clip volume.
     */
    protected PuDouble[] m_clipBoundMax;

    // -- Axes --------------------
    /**
     * The axes.
     */
    protected PgAxes m_axes;

    // -- Synchronization --------------------
    /**
     * The displays of all views.
     */
    protected transient PvDisplay[] m_allDisp;

	/**
	 * Flag if update(Graphics) paints directly.
	 */
	private boolean m_bHandDrawing = false;

    /**
     * Setup 3 colored lights (red, green and blue) at initial position.
     */
    protected void createRGBLights() {
        // Replaces any existing lights so repeated calls never accumulate duplicates.
        removeLights();

        PvLight light = new PvLight(this, 1);
        light.setReference(1);
        light.setName(PsConfig.getMessage(24258));
        light.setColor(Color.red);
        light.setPosition(-5.0, 2.0, 5.0);
        light.setInterest(0.0, 0.0, 0.0);
        addLight(light);

        PvLight light1 = new PvLight(this, 1);
        light1.setReference(1);
        light1.setName(PsConfig.getMessage(24259));
        light1.setColor(Color.green);
        light1.setPosition(0.0, -5.0, 10.0);
        light1.setInterest(0.0, 0.0, 0.0);
        addLight(light1);

        PvLight light2 = new PvLight(this, 1);
        light2.setReference(1);
        light2.setName(PsConfig.getMessage(24260));
        light2.setColor(Color.blue);
        light2.setPosition(5.0, 2.0, 5.0);
        light2.setInterest(0.0, 0.0, 0.0);
        addLight(light2);
        if (m_lightPanel != null)
            m_lightPanel.update(this);

        // send update at last one to init properly.
        light2.update(light2);
    }

    /**
     * Update image for anti aliasing. Pixels of the oversampled offscreen image are
     * blurred by a weighted average of 3 by 3 pixels.
     */
    protected void updateMIS_aa() {
        if (m_nWidth < 0 || m_nHeight < 0)
            return;

        // The output buffer must match the display size exactly; a stale buffer from an earlier
        // size is skipped instead of written past its end.
        if (m_pixAA == null || m_pixAA.getSize() != m_nWidth * m_nHeight) {
            return;
        }

        int w = m_widthOff;
        int h = m_heightOff;
        int[] pixAA = PsImage.getPixels(m_imageOff);
        // The offscreen pixels must cover the full oversampled size w * h, otherwise the index
        // arithmetic below would leave the array.
        if (pixAA == null || pixAA.length != w * h)
            return;
        int[] pixInAA = m_pixAA.m_data;
        int iFac = m_offFac;
        int ind = 0;
        // This branch is dead code (constant false), so the 3 by 3 weighted filter below is the
        // one always used; the 2 by 2 path reads pixels at i+1 and start+w, which only stays in
        // range when m_offFac is 2.
        if (false) {
            // Average of 2 by 2 pixels, >> 2 means same as dividing by 4
            int start = 0;
            for (int j = 0; j < h; j += iFac) {
                for (int i = 0; i < w; i += iFac) {
                    int p00 = pixAA[start + i];
                    int r = p00 >> 16 & 255;
                    int g = p00 >> 8 & 255;
                    int b = p00 & 255;
                    int p10 = pixAA[start + i + 1];
                    r += p10 >> 16 & 255;
                    g += p10 >> 8 & 255;
                    b += p10 & 255;
                    int p01 = pixAA[start + w + i];
                    r += p01 >> 16 & 255;
                    g += p01 >> 8 & 255;
                    b += p01 & 255;
                    int p11 = pixAA[start + w + i + 1];
                    r += p11 >> 16 & 255;
                    g += p11 >> 8 & 255;
                    b += p11 & 255;

                    // Antialias the four pixels
                    pixInAA[ind] = 0xff000000 | (r >> 2 & 255) << 16 | (g >> 2 & 255) << 8 | (b >> 2);
                    ind++;
                }
                start += 2 * w;
            }

        } else {
            // Weights: 1 for corners, 2 for edges, 4 for the center, >> 4 divides by 16
            int start = 0;
            // One output row consumes two source rows, so the row stride equals the oversampling
            // factor 2; with m_offFac 2, a 400 pixel wide offscreen image gives next = 800.
            int next = 2 * w;
            // Stopping at h - 2 and w - 2 keeps the 3 by 3 window, which reads up to start + next
            // + i + 2, inside the source array.
            for (int j = 0; j < h - 2; j += iFac) {
                for (int i = 0; i < w - 2; i += iFac) {
                    int p00 = pixAA[start + i];
                    int r = p00 >> 16 & 255;
                    int g = p00 >> 8 & 255;
                    int b = p00 & 255;
                    int p20 = pixAA[start + i + 2];
                    r += p20 >> 16 & 255;
                    g += p20 >> 8 & 255;
                    b += p20 & 255;
                    int p02 = pixAA[start + next + i];
                    r += p02 >> 16 & 255;
                    g += p02 >> 8 & 255;
                    b += p02 & 255;
                    int p22 = pixAA[start + next + i + 2];
                    r += p22 >> 16 & 255;
                    g += p22 >> 8 & 255;
                    b += p22 & 255;
                    int p10 = pixAA[start + i + 1];
                    r += (p10 >> 16 & 255) << 1;
                    g += (p10 >> 8 & 255) << 1;
                    b += (p10 & 255) << 1;
                    int p01 = pixAA[start + w + i];
                    r += (p01 >> 16 & 255) << 1;
                    g += (p01 >> 8 & 255) << 1;
                    b += (p01 & 255) << 1;
                    int p21 = pixAA[start + w + i + 2];
                    r += (p21 >> 16 & 255) << 1;
                    g += (p21 >> 8 & 255) << 1;
                    b += (p21 & 255) << 1;
                    int p12 = pixAA[start + next + i + 1];
                    r += (p12 >> 16 & 255) << 1;
                    g += (p12 >> 8 & 255) << 1;
                    b += (p12 & 255) << 1;
                    int p11 = pixAA[start + w + i + 1];
                    r += (p11 >> 16 & 255) << 2;
                    g += (p11 >> 8 & 255) << 2;
                    b += (p11 & 255) << 2;

                    // Antialias the nine pixels
                    pixInAA[ind] = 0xff000000 | (r >> 4 & 255) << 16 | (g >> 4 & 255) << 8 | (b >> 4);
                    ind++;
                }
                // the last pixel
                pixInAA[ind] = pixAA[start + next - 1];
                ind++;

                start += next;
            }
            // Last line
            int last = start + w;

            for (int i = 1; i < w; i += iFac) {
                pixInAA[ind] = pixAA[last + i];
                ind++;
            }
        }
        // Tells the MemoryImageSource that the pixel buffer changed, so m_image reflects the
        // filtered pixels.
        m_misAA.newPixels();
    }

    /**
     * Handles updates from geometries, panels and parameters of this display.
     * @param objUpd object causing this update.
     */
    public boolean update(Object objUpd) {
        // Returns true even when updates are disabled, so callers treat the update as handled.
        if (!isEnabledUpdate())
            return true;
        // updates of the sleep parameter are ignored.
        if (objUpd == m_sleep)
            return true;

        // First check if the update comes from one of the geometries.
        PvGeometry[] geom = getAllGeometryContainers();
        if (geom != null && geom.length > 0) {
            for (int i = 0; i < geom.length; i++) {
                if (geom[i].getGeometry() == objUpd) {
                    // The update comes indeed from one of the geometries.
                    synchronized (m_scene) {
                        geom[i].update(objUpd);
                        // In case that the geom is currently the active one we
                        // display also its geometry attributes.
                        if (m_currentGeom == geom[i]) {
                            // The object name might have been changed,
                            // so reset the label.
                            if (this.m_geomIf == null)
                                setFrameTitle(null);
                            else
                                setFrameTitle(m_geomIf.getName());

                            // Check if the ambient changed.
                            if (m_currentGeom.getAmbientSpace() != m_ambientSpace) {
                                // The coordinate frame depends on the ambient space, so it is
                                // rebuilt only after the new space is set.
                                setAmbientSpace(m_currentGeom.getAmbientSpace());
                                // Update the coordinate frame
                                if (isShowingFrame()) {
                                    recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
                                    m_coordFrame.update(null);
                                }
                            }
                            // Check if the ambient projection changed.
                            if (m_currentGeom.getAmbientProjection() != m_ambientProj) {
                                setAmbientProjection(m_currentGeom.getAmbientProjection());
                            }
                            // Initialize the model transform of the camera from
                            // the active geometry.
                            if (getTransformationMode() == 1) {
                                // If the geometry has a model matrix then apply it to
                                // the model camera.
                                if (m_currentGeom.hasModelMatrix()) {
                                    m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
                                } else {
                                    // Since this one has no model transform switch off
                                    // transformation manipulation.
                                    setTransformationMode(0);
                                }
                                updateTransMatrix(true);
                            }
                            if (getTransformationMode() == 2) {
                                // If the geometry has an ambient matrix then apply it to
                                // the model camera.
                                if (m_currentGeom.hasAmbientMatrix()) {
                                    m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),
                                            m_currentGeom.getAmbientInvMatrix());
                                } else {
                                    // Since this one has no ambient transform switch off
                                    // transformation manipulation.
                                    setTransformationMode(0);
                                }
                                updateTransMatrix(true);
                            }

                            // recompute all bounding sensitive items.
                            if (m_cameraPanel != null && m_cameraPanel.isShowing()) {
                                m_cameraPanel.update(m_currentCamera);
                            }
                            // Special geometries such as the axes themselves are excluded so their
                            // own updates do not trigger another recompute of the axes or box.
                            if (isShowingAxes() && !m_specialGeom.contains(objUpd)) {
                                recomputeAxes();
                            }
                            if (isShowingBndBox() && !m_specialGeom.contains(objUpd)) {
                                recomputeBndBox();
                            }
                        }
                        m_scene.update(geom[i]);
                    }
                    if (m_infoPanel != null && m_infoPanel.isShowing()) {
                        m_infoPanel.update(this);
                    }
                    // Each geometry object appears in one container, so the search stops at the
                    // first match.
                    break;
                }
            }
        }

        // Check if the update comes from the selected axes.
        if (m_axes != null && objUpd == m_axes) {
            if (isShowingBndBox()) {
                recomputeBndBox();
            }
        }

        // The check runs for every update so the info panel shows the current z buffer
        // requirement.
        boolean bRequired = checkIfZBufferIsRequired();
        if (bRequired && m_infoPanel != null && m_infoPanel.isShowing()) {
            m_infoPanel.update(this);
        }

        if (objUpd == this) {
            if (!bRequired && m_infoPanel != null && m_infoPanel.isShowing())
                m_infoPanel.update(this);
            else if (m_lightPanel != null && m_lightPanel.isShowing() && m_currentLight != null)
                m_lightPanel.update(m_currentLight);
            else if (m_axesPanel != null && m_axesPanel.isShowing() && m_axes != null)
                m_axesPanel.update(m_axes);
        } else if (objUpd == m_infoPanel) {
            ;
        } else if (objUpd == m_currentCamera) {
            updateCameraListener(102);
        } else if (objUpd == m_currentLight
                || objUpd == m_backgroundColor
                || objUpd == m_foregroundColor) {
            // nothing to do, repaint follows
        } else if (objUpd == m_height || objUpd == m_width) {
            // Set height and width and adjust their aspect relation if required.
            int iWidth = m_width.getValue();
            int iHeight = m_height.getValue();
            if (m_bAspect) {
                if (objUpd == m_width) {
                    // Keeps width / height fixed; with ratio 1.5 and width 600 the height becomes
                    // 400, truncated toward zero.
                    iHeight = (int) (iWidth / m_aspectRatio);
                } else {
                    iWidth = (int) (iHeight * m_aspectRatio);
                }
            }
            setSizeWithinFrame(iWidth, iHeight);
        } else if (m_clipBoundMin != null) {
            // loop over all components
            boolean bUpdate = false;
            int i = 0;
            // Only three clip components are checked, so m_clipBoundMin and m_clipBoundMax must
            // hold at least 3 entries each.
            do {
                if (objUpd == m_clipBoundMin[i]) {
                    bUpdate = true;
                    // Keeps min <= max per component by moving the opposite bound, never by
                    // rejecting the new value.
                    if (m_clipBoundMin[i].getValue() > m_clipBoundMax[i].getValue()) {
                        m_clipBoundMax[i].setValue(m_clipBoundMin[i].getValue());
                    }
                    break;
                } else if (objUpd == m_clipBoundMax[i]) {
                    bUpdate = true;
                    if (m_clipBoundMax[i].getValue() < m_clipBoundMin[i].getValue()) {
                        m_clipBoundMin[i].setValue(m_clipBoundMax[i].getValue());
                    }
                    break;
                }
            } while (++i < 3);
            if (bUpdate) {
                if (isShowingAxes()) {
                    recomputeAxes();
                }
                if (isShowingBndBox()) {
                    recomputeBndBox();
                }
            }
        }

        if (isEnabledRepaint()) {
            repaint();
        }
        return true;
    }

    public boolean isEnabledUpdate() {
        return m_bIsEnabledUpdate;
    }

    /**
     * Paint geometry at double buffered images.
     * @see #paintGeom(Graphics)
     */
    public void update(Graphics g) {
        if (g == null) {
            PsDebug.error("Casting required in PvDisplay.update" + "((Object)null) when calling with null argument.");
            return;
        }
		// In hand drawing mode update delegates to paint and skips double buffering and anti
		// aliasing.
		if(m_bHandDrawing) {
			paint(g);
			return;
		}
		else
        if (!hasPaintTag(1L))
        {
            return;
        }
        // Marks drawing in progress; it is cleared at the end also when resizeImage fails.
        m_bDrawing = true;
        // make sure that we only compute if we have reasonable size.
        if (resizeImage()) {
            boolean bEnableAntiAlias = isEnabledAntiAlias();
            // Paints directly only when neither double buffering nor anti aliasing needs the
            // offscreen image.
            if (!isEnabledDoubleBuffer() && !bEnableAntiAlias) {
                paintGeom(g);
            } else {
                paintGeom(m_gOff);
                // Paint tag 8 suppresses the filtering step, leaving m_image with the previous
                // filtered pixels.
                if (bEnableAntiAlias && !hasPaintTag(8L)) {
                    updateMIS_aa();
                }

                if (m_image != null && !isEnabledExternalRendering())
                    g.drawImage(m_image, 0, 0, null);
                // text is not displayed in case of externally rendered images.
                if (bEnableAntiAlias && !isEnabledExternalRendering())
                {
                    // Draw also overlay text if required.
                    drawOverlayText(g, m_nWidth, m_nHeight, 1);
                }
                if (bEnableAntiAlias && !hasPaintTag(8L) && hasPaintTag(4L)) {
                    PsPanel.drawBorder(g, 2, new Rectangle(0, 0, m_widthOff, m_heightOff));
                }

            }
        }

        m_bDrawing = false;
    }

    /**
     * Return the matrix according to given type.
     * @param id index of matrix type.
     */
    public PdMatrix getTransMatrix(int id) {
        // Several ids return the same matrix: 0 and 1, 16 and 32, 2000 and 2001, 2003 and 2004.
        // Model and ambient ids return null while no model camera exists.
        switch (id) {
            case 0:
                return m_currentCamera.m_trans;
            case 1:
                return m_currentCamera.m_trans;
            case 2:
                return m_currentCamera.m_proj;
            case 4:
                return m_currentCamera.m_view;
            case 8:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getModelMatrix();
            case 16:
                return m_currentCamera.m_transInv;
            case 32:
                return m_currentCamera.m_transInv;
            case 64:
                return m_currentCamera.m_projInv;
            case 128:
                return m_currentCamera.m_viewInv;
            case 256:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getModelInvMatrix();
            case 512:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getAmbientMatrix();
            case 1024:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getAmbientInvMatrix();
            case 2000:
                return m_currentCamera.m_transNon;
            case 2001:
                return m_currentCamera.m_transNon;
            case 2002:
                return m_currentCamera.m_projNon;
            case 2003:
                return m_currentCamera.m_transNonInv;
            case 2004:
                return m_currentCamera.m_transNonInv;
            case 2005:
                return m_currentCamera.m_projNonInv;
            default:
                PsDebug.warning("unknown matrix type.");
                return null;
        }
    }

    /**
     * Set the matrix of the current camera according to given type.
     * @param id index of matrix type.
     * @param trans matrix to set.
     */
    public void setTransMatrix(int id, PdMatrix trans) {
        // Without a camera the call is ignored and no listener is notified.
        if (m_currentCamera == null)
            return;

        m_currentCamera.setTransMatrix(id, trans);
        updateCameraListener(101);
    }

    /**
     * Check if the title is shown.
     */
    public boolean isShowingTitle() {
        return hasPaintTag(2147483648L);
    }

    /**
     * Set the corresponding flag in paintTag.
     * @param bShow flag if title be shown.
     */
    public void showTitle(boolean bShow) {
        setPaintTag(2147483648L, bShow);
    }

    /**
     * Get the file name of the background image.
     */
    public String getBackgroundImageFile() {
        return m_backgroundImageFile;
    }

    /**
     * Define the background image by its file name.
     */
    public void setBackgroundImageFile(String file) {
        // Returns early when the file name is unchanged, including both null, so the image is not
        // reloaded.
        if ((this.m_backgroundImageFile == null && file == null) || (this.m_backgroundImageFile != null && file != null && this.m_backgroundImageFile.equals(file)))
            return;

        if (file == null) {
            // Image should definitely removed.
            setBackgroundImage((Image) null);
        } else {
            Image img = null;
            // Setting a background image file but image is not shown so we
            // do not load it but leave this lazy.

            if (isShowingBackgroundImage()) {
                // The image is only loaded when it is shown; a failed load returns before the file
                // name is stored, so the old name and image remain.
                img = loadImage(m_renderCanvas, file);
                if (img == null)
                    return;
            }
            setBackgroundImage(img);
        }
        // all loading done successfully, so store file.
        this.m_backgroundImageFile = file;
    }

    /**
     * Set if anti aliasing improves the quality of the image on expense of compute
     * time.
     */
    public void setEnabledAntiAlias(boolean bEnable) {
        setPaintTag(64L, bEnable);
        m_bSaveEnableAntiAlias = bEnable;
        if (bEnable) {
            // Offscreen image is rendered at twice the size.
            m_offFac = 2;
        } else {
            m_offFac = 1;
            // Dropping the anti alias buffers forces updateMIS_aa to skip until they are rebuilt
            // for the current size.
            m_pixAA = null;
            m_misAA = null;
            m_misAAChunkSize = -1;
        }
        // Both images depend on m_offFac, so they are resized after it changes; the offscreen
        // image first since the anti alias image is derived from it.
        resizeImageOff();
        resizeImageAA();
    }

    //------------------------------------------------------------------
    // Title related methods.
    //------------------------------------------------------------------
    /**
     * Compute and set the frame or window title. This is usually the name of
     * the current geometry.
     */
    private void setFrameTitle(String str) {
        // A null title is always applied, so the frame can be reset even when the name is
        // unchanged.
        if (str != null && m_currentFrameName != null
                && m_currentFrameName.equals(str))
            return;

        m_currentFrameName = str;
        Frame f = hasParentFrame();
        if (f == null) {
            // No frame set yet.
            return;
        }
        if (m_currentFrameName != null)
            f.setTitle(m_currentFrameName + " - "
                    + PsConfig.getProgramAndVersion());
        else
            f.setTitle(PsConfig.getProgramAndVersion() + ": ");
    }

    /**
     * Method to check if the camera listener has already been added to the list of listeners.
     * @param listener listener to check.
     * @return true if the given camera listener is added already.
     * @see PvCameraListenerIf
     */
    public boolean hasCameraListener(PvCameraListenerIf listener) {
        if (m_cameraListener == null)
            return false;
        else
            return m_cameraListener.contains(listener);
    }

    /**
     * This method allows to remove the given camera listener from this display.
     * @return true if the given camera listener has been found and removed.
     * @see PvCameraListenerIf
     */
    public boolean removeCameraListener(PvCameraListenerIf listener) {
        if (m_cameraListener == null)
            return false;
        else
            return m_cameraListener.removeElement(listener);
    }

    //---------------------------------------------------------------
    // Geometry Listener methods.
    //---------------------------------------------------------------
    /**
     * This method allows to add the given geometry listener to this display.
     * @param listener listener to add to this display.
     * @see PvGeometryListenerIf
     */
    public void addGeometryListener(final PvGeometryListenerIf listener) {
        // A listener is never added twice; the duplicate check is skipped only when the list was
        // just created and is empty.
        if (m_geometryListener == null)
            m_geometryListener = new Vector();
        else if (hasGeometryListener(listener)) {
            PsDebug.warning("listener = " + listener.getName() + " of listener already used.");
            return;
        }
        m_geometryListener.addElement(listener);
    }

    /**
     * Set if the box should be recomputed automatically.
     */
    public void setEnabledClipAutoBounds(boolean bAuto) {
        setPaintTag(2199023255552L, bAuto);
    }

    /**
     * Set if modelMatrix is transformed.
     */
    private void setEnabledModelOfSpecial(PgGeometryIf geoIf, boolean bEnable) {
        // get container.
        if (geoIf == null)
            return;
        PvGeometry container = m_scene.getGeometryContainer(geoIf);
        if (container == null)
            return;
        // Disabling clears the matrices on both the container and its geometry so neither keeps a
        // stale transform.
        if (!bEnable) {
            // Disable model transformation by giving null matrix.
            container.setModelMatrix(null);
            container.setAmbientMatrix(null, null);
            // Also reset the matrices of the geometry.
            geoIf = container.getGeometry();
            if (geoIf == null)
                return;
            geoIf.setModelMatrix(null);
            geoIf.setAmbientMatrix(null, null);
        } else {
            // Enable model transformation:
            // check source for a model matrix.
            PdMatrix modelMat, ambMat, ambInvMat;
            ambMat = ambInvMat = null;
            // The current geometry takes priority over the model camera as source of the matrices;
            // with neither present nothing changes.
            if (m_currentGeom != null) {
                if (getTransformationMode() == 2) {
                    ambMat = m_currentGeom.getAmbientMatrix();
                    ambInvMat = m_currentGeom.getAmbientInvMatrix();
                }
                modelMat = m_currentGeom.getModelMatrix();
            } else if (m_modelCamera != null) {
                if (getTransformationMode() == 2) {
                    ambMat = m_modelCamera.getAmbientMatrix();
                    ambInvMat = m_modelCamera.getAmbientInvMatrix();
                }
                modelMat = m_modelCamera.getModelMatrix();
            } else
                return;
            // set model matrix of container.
            container.setModelMatrix(modelMat);
            // Ambient matrices are only carried in mode 2; in other modes they are cleared so no
            // old ambient transform stays.
            if (getTransformationMode() == 2) {
                container.setAmbientMatrix(ambMat, ambInvMat);
                container.setAmbientProjection(m_ambientProj);
            } else
                container.setAmbientMatrix(null, null);
            // set model matrix of geometry
            geoIf = container.getGeometry();
            if (geoIf == null)
                return;
            // set model matrix.
            geoIf.setModelMatrix(modelMat);
            if (getTransformationMode() == 2) {
                geoIf.setAmbientMatrix(ambMat, ambInvMat);
                geoIf.setAmbientProjection(m_ambientProj);
            } else
                geoIf.setAmbientMatrix(null, null);
        }
    }

    /**
     * Add the given geometry to the scene. If all views are shown, the geometry
     * is also added to the other displays.
     * @see jv.viewer.PvGeometry
     */
    public boolean addGeometry(PgGeometryIf geomIf) {
        // Locks the scene for the whole addition so concurrent geometry updates do not see a half
        // added geometry.
        synchronized (m_scene) {
            try {
                if (isShowingAllViews()) {
                    // Add geometry to all other disps and tell them to update.
                    for (int i = 0; i < 4; i++) {
                        if (m_allDisp[i] != this) {
                            m_allDisp[i].addGeometry(geomIf, 0, false);
                            m_allDisp[i].update(m_allDisp[i]);
                        }
                    }
                }
                return addGeometry(geomIf, 0, false);
            } catch (OutOfMemoryError e) {
                PsDebug.outOfMemory(e);
                return false;
            }
        }
    }

}
