package jv.viewer;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvCameraIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Camera of a display. It looks from its position along the viewing direction onto the
 * interest point, at distance dist, with an up vector, and turns, zooms and moves by mouse.
 * <p>
 * The camera keeps the matrices that the display and the scene read:
 * <ul>
 * <li>m_view maps world coordinates to camera coordinates: the interest goes to the origin,
 *   x points right, y up and z towards the eye, which lies at z = SIZE; i.e. world lengths
 *   are scaled by SIZE/dist.</li>
 * <li>m_proj maps camera coordinates to the pixels of the offscreen image: x to the right,
 *   y downward, z = Z_STRETCH times the camera z (larger is nearer to the eye). In perspective
 *   (field of view not 0) the homogeneous coordinate is 1-z/SIZE, i.e. entry [3][2] is -1/SIZE.</li>
 * <li>m_trans = m_proj*m_view, and the inverses of all three.</li>
 * <li>m_viewNon, m_projNon, m_transNon: rotation of the camera alone, drawn in parallel
 *   projection into the lower left corner; used for the coordinate frame.</li>
 * </ul>
 * The visible half size of the shorter side of the image, at the interest, is dist*tan(fov/2);
 * a field of view of 0 gives a parallel projection of the same size as the default field of view.
 */
public class PvCamera extends PsObject implements PvCameraIf {
	/** Distance of the eye from the interest, in camera coordinates. */
	public static final double		SIZE			= 10.;
	/** Factor of camera z to pixel depth. */
	public static final double		Z_STRETCH	= 1000.;
	/** Default field of view in degrees. */
	protected static final double	DEF_FOV		= 60.;

	/** Matrices read by display and scene, see the class comment. */
	public PdMatrix		m_view			= new PdMatrix(4);
	public PdMatrix		m_viewInv		= new PdMatrix(4);
	public PdMatrix		m_proj			= new PdMatrix(4);
	public PdMatrix		m_projInv		= new PdMatrix(4);
	public PdMatrix		m_trans			= new PdMatrix(4);
	public PdMatrix		m_transInv		= new PdMatrix(4);
	public PdMatrix		m_viewNon		= new PdMatrix(4);
	public PdMatrix		m_projNon		= new PdMatrix(4);
	public PdMatrix		m_projNonInv	= new PdMatrix(4);
	public PdMatrix		m_transNon		= new PdMatrix(4);
	public PdMatrix		m_transNonInv	= new PdMatrix(4);
	/** Increment of rotation in camera coordinates, applied by mouseAnimate, and its inverse. */
	public PdMatrix		m_incrView		= new PdMatrix(4);
	public PdMatrix		m_incrViewInv	= new PdMatrix(4);

	/** Clipping distances in camera coordinates. */
	public PuDouble		m_nearClip;
	public PuDouble		m_farClip;
	public boolean		m_bEnableClip;

	protected PvDisplay	m_display;
	/** Type of camera = projection mode: 0 perspective, 1 ortho xy, 2 ortho xz, 3 ortho yz. */
	protected int			m_projMode;
	/** Mouse mode of the display, see PvDisplay.setMajorMode. */
	protected int			m_mode;

	protected PdVector	m_interest		= new PdVector(3);
	/** Unit vector from the eye towards the interest. */
	protected PdVector	m_viewDir		= new PdVector(3);
	/** Unit vector orthogonal to the viewing direction. */
	protected PdVector	m_upVector		= new PdVector(3);
	protected double		m_dist;
	protected double		m_fov;
	/** Last field of view different from 0, it gives the size in parallel projection. */
	protected double		m_fovSize;

	protected boolean		m_bSceneRatio;
	protected double		m_sceneRatio	= 1.;
	protected boolean		m_bFillDisplay;
	protected boolean		m_bBoxRatio;
	protected PdVector	m_boxRatio		= new PdVector(1., 1., 1.);

	/**
	 * Start at 1, not 0, so the matrices computed before the first resize are invertible.
	 */
	protected int			m_width = 1, m_height = 1;			// offscreen image
	protected int			m_widthPick = 1, m_heightPick = 1;	// pick window

	/** Defaults restored by reset(). */
	protected PdVector	m_defInterest	= new PdVector(3);
	protected PdVector	m_defViewDir	= new PdVector(3);
	protected PdVector	m_defUpVector	= new PdVector(3);
	protected double		m_defDist;
	protected double		m_defFov;

	// Mouse state.
	protected double[]	m_prevNormLoc	= new double[2];
	protected double[]	m_currNormLoc	= new double[2];
	protected PdVector	m_vecAlt		= new PdVector(3);
	protected PdVector	m_vec			= new PdVector(3);
	protected double		m_scaleValue;

	/** Create a camera of given type, see CAMERA_NAME, for a display. */
	public PvCamera(PvDisplay display, int type) {
		super();
		m_display	= display;
		m_projMode	= type;
		if (type >= 0 && type < CAMERA_NAME.length)
			setName(CAMERA_NAME[type]);
		// Created before init(), which sets their bounds and defaults.
		m_nearClip	= new PuDouble("Near Clip", this);
		m_farClip	= new PuDouble("Far Clip", this);
		init();
		if (display != null)
			setParent(display);
	}

	public void init() {
		super.init();
		m_nearClip.setDefBounds(-4.*SIZE, 2.*SIZE, .1, 1.);
		// Camera z grows towards the eye at z = SIZE: the near clip lies just before the eye, the
		// far clip 4*SIZE behind the interest.
		m_nearClip.setDefValue(.9*SIZE);
		m_nearClip.init();
		m_farClip.setDefBounds(-4.*SIZE, 2.*SIZE, .1, 1.);
		m_farClip.setDefValue(-4.*SIZE);
		m_farClip.init();
		m_bEnableClip	= false;
		m_interest.setConstant(0.);
		switch (m_projMode) {
		case 2:	// look onto the x-z plane
			m_viewDir.set(0., 1., 0.);
			m_upVector.set(0., 0., 1.);
			break;
		case 3:	// look onto the y-z plane
			m_viewDir.set(-1., 0., 0.);
			m_upVector.set(0., 0., 1.);
			break;
		default:	// look onto the x-y plane
			m_viewDir.set(0., 0., -1.);
			m_upVector.set(0., 1., 0.);
			break;
		}
		m_dist		= SIZE;
		// Only the perspective camera gets a field of view; m_fovSize = DEF_FOV gives the
		// orthographic cameras the same visible size.
		m_fov		= m_projMode == 0 ? DEF_FOV : 0.;
		m_fovSize	= DEF_FOV;
		m_incrView.setIdentity();
		m_incrViewInv.setIdentity();
		// reset() returns to this initial view.
		saveAsDefault();
		computeMatrices();
	}

	/** Store the current view as default, to which reset() returns. */
	public void saveAsDefault() {
		m_defInterest.copy(m_interest);
		m_defViewDir.copy(m_viewDir);
		m_defUpVector.copy(m_upVector);
		m_defDist	= m_dist;
		m_defFov		= m_fov;
	}

	/** Return to the view stored by saveAsDefault(). */
	public void reset() {
		m_interest.copy(m_defInterest);
		m_viewDir.copy(m_defViewDir);
		m_upVector.copy(m_defUpVector);
		m_dist	= m_defDist;
		// Through the setter, so m_fovSize follows a nonzero default.
		setFieldOfView(m_defFov);
		m_incrView.setIdentity();
		m_incrViewInv.setIdentity();
		computeMatrices();
	}

	public void setParent(PvDisplay display) {
		m_display = display;
		super.setParent(display);
	}

	/** Recompute the matrices, then inform panels and the display. */
	public boolean update(Object event) {
		// Clip values do not enter the matrices; the camera itself is passed on as the changed
		// object.
		if (event == m_nearClip || event == m_farClip)
			return super.update(this);
		computeMatrices();
		return super.update(event);
	}

	// --------------------------------------------------------------------------------
	// Viewing parameters.
	// --------------------------------------------------------------------------------

	public PdVector getInterest() { return m_interest; }
	public void setInterest(PdVector interest) {
		if (interest == null)
			return;
		for (int i=0; i<3; i++)
			m_interest.m_data[i] = i<interest.getSize() ? interest.m_data[i] : 0.;
		computeMatrices();
	}

	/** Position of the eye, a new vector. */
	public PdVector getPosition() {
		PdVector pos = new PdVector(3);
		// Eye = interest - dist*viewDir.
		pos.blendBase(m_interest, -m_dist, m_viewDir);
		return pos;
	}
	/** Move the eye to a position, keeping the interest. */
	public void setPosition(PdVector position) {
		if (position == null)
			return;
		PdVector dir = new PdVector(3);
		// dir points from the eye to the interest; its length becomes the distance, setViewDir
		// normalizes it.
		for (int i=0; i<3; i++)
			dir.m_data[i] = m_interest.m_data[i]-(i<position.getSize() ? position.m_data[i] : 0.);
		double len = dir.length();
		if (len < 1.e-10) {
			PsDebug.warning("position equals interest");
			return;
		}
		m_dist = len;
		setViewDir(dir);
	}

	public PdVector getViewDir() { return m_viewDir; }
	/** Set the viewing direction, the up vector is kept as far as possible. */
	public void setViewDir(PdVector dir) {
		if (dir == null)
			return;
		PdVector d = new PdVector(3);
		for (int i=0; i<3 && i<dir.getSize(); i++)
			d.m_data[i] = dir.m_data[i];
		if (!d.normalize()) {
			PsDebug.warning("viewing direction has length 0");
			return;
		}
		// The roll is read before m_viewDir changes: if the old up vector is parallel to the new
		// direction, setUp rebuilds it with the same roll about the new direction.
		double roll = getRoll();
		m_viewDir.copy(d);
		if (!orthoUp(m_upVector))
			setUp(roll);
		computeMatrices();
	}

	public PdVector getUpVector() { return m_upVector; }
	public void setUpVector(PdVector up) {
		if (up == null)
			return;
		PdVector u = new PdVector(3);
		for (int i=0; i<3 && i<up.getSize(); i++)
			u.m_data[i] = up.m_data[i];
		if (!orthoUp(u))
			return;
		computeMatrices();
	}

	/** Make the vector orthogonal to the viewing direction and use it as up vector. */
	private boolean orthoUp(PdVector up) {
		PdVector u = new PdVector(3);
		// One Gram-Schmidt step; m_viewDir must be a unit vector. A vector nearly parallel to it
		// leaves m_upVector unchanged and returns false.
		u.blendBase(up, -PdVector.dot(up, m_viewDir), m_viewDir);
		if (u.length() < 1.e-8)
			return false;
		u.normalize();
		m_upVector.copy(u);
		return true;
	}

	/** Reference up vector of roll 0: the z-axis, or the y-axis when looking along z. */
	private PdVector getRollReference() {
		PdVector ref = new PdVector(0., 0., 1.);
		PdVector u = new PdVector(3);
		u.blendBase(ref, -PdVector.dot(ref, m_viewDir), m_viewDir);
		// World z projected into the view plane; when looking along z it shrinks to zero and the
		// y-axis takes its place.
		if (u.length() < 1.e-6) {
			ref.set(0., 1., 0.);
			u.blendBase(ref, -PdVector.dot(ref, m_viewDir), m_viewDir);
		}
		u.normalize();
		return u;
	}

	/** Angle in degrees of the up vector to the reference up vector, about the viewing direction. */
	public double getRoll() {
		PdVector ref = getRollReference();
		PdVector c = new PdVector(3);
		c.cross(ref, m_upVector);
		// sin and cos of the angle from ref to up, measured about m_viewDir; the result lies in
		// (-180,180].
		double sin = PdVector.dot(c, m_viewDir);
		double cos = PdVector.dot(ref, m_upVector);
		return Math.atan2(sin, cos)*180./Math.PI;
	}
	public void setRoll(double roll) {
		setUp(roll);
		computeMatrices();
	}
	private void setUp(double roll) {
		PdVector ref = getRollReference();
		PdVector hor = new PdVector(3);
		hor.cross(m_viewDir, ref);
		double a = roll*Math.PI/180.;
		// ref and hor are orthonormal in the view plane and ref x hor = viewDir, so getRoll()
		// returns roll again. Example: roll 90 gives up = viewDir x ref.
		m_upVector.blend(Math.cos(a), ref, Math.sin(a), hor);
		m_upVector.normalize();
	}

	public double getDist() { return m_dist; }
	public void setDist(double dist) {
		// The scale SIZE/dist needs a positive distance.
		if (dist <= 0.) {
			PsDebug.warning("distance must be positive, dist = "+dist);
			return;
		}
		m_dist = dist;
		computeMatrices();
	}

	/** Field of view in degrees, 0 means parallel projection. */
	public double getFieldOfView() { return m_fov; }
	public void setFieldOfView(double fov) {
		// tan(fov/2) sets the image size and is infinite at 180. A value of 0 keeps m_fovSize, so
		// the parallel view shows the size of the last perspective view.
		if (fov < 0. || fov >= 180.) {
			PsDebug.warning("field of view out of range, fov = "+fov);
			return;
		}
		m_fov = fov;
		if (fov != 0.)
			m_fovSize = fov;
		computeMatrices();
	}

	public int getProjectionMode() { return m_projMode; }
	public void setProjectionMode(int mode) {
		// Not checked; only mode 0 with a nonzero field of view projects in perspective.
		m_projMode = mode;
		computeMatrices();
	}

	public int getMode() { return m_mode; }
	public void setMode(int mode) { m_mode = mode; }

	public double getNearClip() { return m_nearClip.getValue(); }
	public void setNearClip(double clip) { m_nearClip.setValue(clip); }
	public double getFarClip() { return m_farClip.getValue(); }
	public void setFarClip(double clip) { m_farClip.setValue(clip); }
	public boolean isEnabledClip() { return m_bEnableClip; }
	public void setEnabledClip(boolean flag) { m_bEnableClip = flag; }

	public boolean isEnabledSceneRatio() { return m_bSceneRatio; }
	public void setEnabledSceneRatio(boolean flag) {
		m_bSceneRatio = flag;
		computeMatrices();
	}
	/** Ratio of width to height of the scene, used to fill the display if enabled. */
	public void setSceneRatio(double ratio) {
		// computeMatrices divides by the ratio.
		if (ratio <= 0. || Double.isNaN(ratio) || Double.isInfinite(ratio))
			return;
		m_sceneRatio = ratio;
		computeMatrices();
	}
	public void setEnabledFillDisplay(boolean flag) {
		m_bFillDisplay = flag;
		computeMatrices();
	}
	public boolean isEnabledBoxRatio() { return m_bBoxRatio; }
	public void setEnabledBoxRatio(boolean flag) {
		m_bBoxRatio = flag;
		computeMatrices();
	}
	public PdVector getBoxRatio() { return m_boxRatio; }
	/**
	 * Scaling of the world axes, used if box ratio is enabled. The display scales its scene and
	 * axes by the same ratio, so a ratio given to the camera is handed on to its display.
	 */
	public void setBoxRatio(PdVector ratio) {
		if (ratio == null)
			return;
		// Only the first three entries are taken.
		for (int i=0; i<3 && i<ratio.getSize(); i++)
			m_boxRatio.m_data[i] = ratio.m_data[i];
		computeMatrices();
		// Compared by reference: a display passing in its own ratio vector is not called back.
		if (m_display != null && m_display.getBoxRatio() != ratio)
			m_display.setBoxRatio(ratio);
	}

	/** Camera coordinates per world length, i.e. SIZE/dist. */
	public double getScale() {
		// Example: dist 20 gives 0.5.
		return SIZE/m_dist;
	}

	/**
	 * Set the distance such that a sphere of given diameter around the interest fills
	 * the shorter side of the image.
	 */
	public void fit(double diameter) {
		if (diameter <= 0.)
			return;
		// Half the diameter equals dist*tan(fovSize/2) at the interest. Example: fovSize 60 and
		// diameter 2 give dist = 1/tan(30 deg), about 1.73.
		m_dist = .5*diameter/getSizeFactor();
		computeMatrices();
	}

	/** tan of half the field of view that sets the size of the image. */
	private double getSizeFactor() {
		// Uses m_fovSize, not m_fov, so a parallel projection (fov 0) keeps a finite size.
		return Math.tan(.5*m_fovSize*Math.PI/180.);
	}

	public PdMatrix getTransMatrix(int id) {
		// Returns the camera's own matrix objects, which computeMatrices overwrites in place;
		// unknown ids give null.
		switch (id) {
		case 0:
		case 1:		return m_trans;
		case 2:		return m_proj;
		case 4:		return m_view;
		case 16:
		case 32:		return m_transInv;
		case 64:		return m_projInv;
		case 128:	return m_viewInv;
		case 2000:
		case 2001:	return m_transNon;
		case 2002:	return m_projNon;
		case 2003:
		case 2004:	return m_transNonInv;
		case 2005:	return m_projNonInv;
		default:
			PsDebug.warning("unknown matrix type = "+id);
			return null;
		}
	}

	/**
	 * Set the view by a matrix: id 4 sets the view matrix, id 128 its inverse. The matrix must
	 * be a rotation times a uniform scale followed by a translation; position, interest, dist
	 * and up vector are taken from it.
	 */
	public void setTransMatrix(int id, PdMatrix mat) {
		if (mat == null)
			return;
		PdMatrix view = new PdMatrix(4);
		if (id == 4)
			view.copy(mat);
		else if (id == 128) {
			if (!view.invert(mat)) {
				PsDebug.warning("matrix not invertible");
				return;
			}
		} else {
			PsDebug.warning("matrix type cannot be set, id = "+id);
			return;
		}
		// Length of the first row, the uniform scale s = SIZE/dist.
		double s = Math.sqrt(view.m_data[0][0]*view.m_data[0][0]+view.m_data[0][1]*view.m_data[0][1]+view.m_data[0][2]*view.m_data[0][2]);
		if (s < 1.e-10) {
			PsDebug.warning("degenerated view matrix");
			return;
		}
		// Rows of the rotation: right, up, back. Interest: -R^T*t/s.
		for (int i=0; i<3; i++) {
			m_upVector.m_data[i]	= view.m_data[1][i]/s;
			m_viewDir.m_data[i]	= -view.m_data[2][i]/s;
			double c = 0.;
			for (int k=0; k<3; k++)
				c += view.m_data[k][i]*view.m_data[k][3];
			// The loop sums (sR)^T t = s R^T t, hence the division by s*s.
			m_interest.m_data[i] = -c/(s*s);
		}
		m_viewDir.normalize();
		// Re-orthogonalizes up against rounding in the given matrix; field of view and projection
		// are kept.
		orthoUp(m_upVector);
		m_dist = SIZE/s;
		computeMatrices();
	}

	/** Set the size of the offscreen image. */
	public void resizeImage(int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		m_width	= width;
		m_height	= height;
		computeMatrices();
	}
	/** Set the size of the window in which the mouse moves. */
	public void resizeImagePick(int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		m_widthPick		= width;
		// Only the mouse mapping reads the pick size, so no matrices are recomputed.
		m_heightPick	= height;
	}

	/** Compute all matrices from the viewing parameters. */
	protected void computeMatrices() {
		// Rotation: rows right, up, back (= -viewDir).
		PdVector right = new PdVector(3);
		right.cross(m_viewDir, m_upVector);
		// right is zero when up is parallel to the viewing direction; up is then rebuilt at roll
		// 0, which changes m_upVector. Rows right, up, back are right handed: viewDir (0,0,-1)
		// with up (0,1,0) gives right (1,0,0).
		if (!right.normalize()) {
			setUp(0.);
			right.cross(m_viewDir, m_upVector);
			right.normalize();
		}
		double s = SIZE/m_dist;
		PdMatrix rot = new PdMatrix(4);
		rot.setIdentity();
		for (int j=0; j<3; j++) {
			rot.m_data[0][j] = right.m_data[j];
			rot.m_data[1][j] = m_upVector.m_data[j];
			rot.m_data[2][j] = -m_viewDir.m_data[j];
		}
		// view = s*R*B*(x - interest), B = box ratio: the interest, a world point, stays in the center.
		m_view.setIdentity();
		for (int i=0; i<3; i++) {
			double t = 0.;
			for (int j=0; j<3; j++) {
				double b = m_bBoxRatio ? m_boxRatio.m_data[j] : 1.;
				m_view.m_data[i][j] = s*rot.m_data[i][j]*b;
				t += rot.m_data[i][j]*b*m_interest.m_data[j];
			}
			// The interest maps to the origin, and the eye, dist behind it, to z = SIZE.
			m_view.m_data[i][3] = -s*t;
		}
		// A singular view, e.g. with a zero box ratio entry, falls back to the identity.
		if (!m_viewInv.invert(m_view))
			m_viewInv.setIdentity();

		// Projection to pixels.
		double w2 = .5*m_width, h2 = .5*m_height;
		// Camera length SIZE*tan at the interest maps to half the shorter side. Example: 400x300
		// and fovSize 60 give k = 150/5.77, about 26 pixels per camera unit.
		double k = Math.min(w2, h2)/(SIZE*getSizeFactor());
		double kx = k, ky = k;
		if (m_bSceneRatio && m_bFillDisplay && m_height > 0) {
			// Stretch the x direction such that a scene of the given ratio fills the display.
			double r = ((double)m_width/m_height)/m_sceneRatio;
			if (m_width < m_height)
				ky = k/r;
			else
				kx = k*r;
		}
		m_proj.setConstant(0.);
		m_proj.m_data[0][0] = kx;
		m_proj.m_data[0][3] = w2;
		// Negative because pixel y grows downward; the offsets put the interest in the image
		// center.
		m_proj.m_data[1][1] = -ky;
		m_proj.m_data[1][3] = h2;
		m_proj.m_data[2][2] = Z_STRETCH;
		m_proj.m_data[3][3] = 1.;
		if (m_fov != 0. && m_projMode == 0) {
			// Homogeneous coordinate 1-z/SIZE, and x, y get the image center after division.
			m_proj.m_data[3][2] = -1./SIZE;
			m_proj.m_data[0][2] = -w2/SIZE;
			m_proj.m_data[1][2] = -h2/SIZE;
		}
		if (!m_projInv.invert(m_proj))
			m_projInv.setIdentity();
		m_trans.mult(m_proj, m_view);
		if (!m_transInv.invert(m_trans))
			m_transInv.setIdentity();

		// Coordinate frame: rotation only, a unit is a tenth of the shorter side, in the lower left.
		m_viewNon.copy(rot);
		double kn = .2*Math.min(w2, h2);
		m_projNon.setConstant(0.);
		m_projNon.m_data[0][0] = kn;
		// The origin sits 1.2 units in from the left and bottom edges so the unit axes stay
		// inside. Example: 400x300 gives kn = 30 and the origin at pixel (36, 264).
		m_projNon.m_data[0][3] = 1.2*kn;
		m_projNon.m_data[1][1] = -kn;
		m_projNon.m_data[1][3] = m_height-1.2*kn;
		m_projNon.m_data[2][2] = Z_STRETCH;
		m_projNon.m_data[3][3] = 1.;
		if (!m_projNonInv.invert(m_projNon))
			m_projNonInv.setIdentity();
		m_transNon.mult(m_projNon, m_viewNon);
		if (!m_transNonInv.invert(m_transNon))
			m_transNonInv.setIdentity();
	}

	// --------------------------------------------------------------------------------
	// Mouse.
	// --------------------------------------------------------------------------------

	/** Start of a mouse drag at given pixel of the pick window. */
	public void mousePressed(int x, int y) {
		PvDisplay.normalizedCoords(m_prevNormLoc, x, y, m_widthPick, m_heightPick);
		// Reference for zoom mode 1, which scales by the change of exp(x+y).
		m_scaleValue = Math.exp(m_prevNormLoc[0]+m_prevNormLoc[1]);
		m_vecAlt.invStereoProj(m_prevNormLoc[0], m_prevNormLoc[1]);
		// A click without drag clears the increment, so a following animation stands still.
		m_incrView.setIdentity();
		m_incrViewInv.setIdentity();
	}

	/**
	 * Turn, zoom or move the camera by a mouse drag, depending on the mode:
	 * 0 rotates by an arcball (translates in the orthographic cameras), 1 zooms, 3 moves sideways,
	 * 4 moves along the viewing direction, 17 turns about the z-axis (horizontal drag,
	 * drawMode 2) or about the horizontal screen axis (vertical drag, drawMode 1).
	 */
	public void mouseDragged(int x, int y, boolean bShift, int drawMode) {
		PvDisplay.normalizedCoords(m_currNormLoc, x, y, m_widthPick, m_heightPick);
		double dx = m_currNormLoc[0]-m_prevNormLoc[0];
		double dy = m_currNormLoc[1]-m_prevNormLoc[1];
		// No motion: nothing changes and the previous location is kept.
		if (dx == 0. && dy == 0.)
			return;
		m_prevNormLoc[0] = m_currNormLoc[0];
		m_prevNormLoc[1] = m_currNormLoc[1];
		// World length per normalized mouse unit at the interest, so moves follow the visible
		// size.
		double worldPerNorm = m_dist*getSizeFactor();
		PdVector right = new PdVector(3);
		// viewDir and up are orthonormal, so right has unit length.
		right.cross(m_viewDir, m_upVector);
		switch (m_mode) {
		case 0:
			// Orthographic cameras translate instead of rotating, keeping their axis aligned view.
			if (m_projMode != 0) {
				translate(right, -dx*worldPerNorm, -dy*worldPerNorm);
				break;
			}
			m_vec.invStereoProj(m_currNormLoc[0], m_currNormLoc[1]);
			if (bShift) {
				// Zeroing one entry of both points keeps the rotation axis on the other screen
				// axis: entry 0 turns about the camera x-axis, entry 1 (drawMode 2) about the
				// y-axis.
				int axis = drawMode == 2 ? 1 : 0;
				m_vecAlt.setEntry(axis, 0.);
				m_vec.setEntry(axis, 0.);
				if (!m_vecAlt.normalize() || !m_vec.normalize()) {
					// A point on the fixed axis cannot be normalized; this step is skipped and the
					// current point starts the next one.
					m_vecAlt.copy(m_vec);
					return;
				}
			}
			double dot = PdVector.dot(m_vec, m_vecAlt);
			dot = Math.max(-1., Math.min(1., dot));
			// The turn is 1.5 times the arc between the two sphere points.
			double angle = 1.5*Math.acos(dot);
			PdVector axis = new PdVector(3);
			axis.cross(m_vecAlt, m_vec);
			// Updated before the early return, so the next step starts here.
			m_vecAlt.copy(m_vec);
			if (angle < 1.e-10 || !axis.normalize())
				return;
			// The private makeRotation of this class, which expects a unit axis and sets the whole
			// 4x4 matrix.
			makeRotation(m_incrView, axis, angle);
			// The inverse of a rotation is its transpose.
			m_incrViewInv.transpose(m_incrView);
			rotateView(m_incrView);
			break;
		case 17: {
			if (m_projMode != 0) {
				translate(right, -dx*worldPerNorm, -dy*worldPerNorm);
				break;
			}
			// Turn the scene with the mouse: about the world z-axis for horizontal motion,
			// about the horizontal screen axis for vertical motion. Camera coordinates.
			PdMatrix rot = new PdMatrix(4);
			rot.setIdentity();
			if (drawMode != 1 && dx != 0.) {
				PdVector z = new PdVector(3);
				z.leftMultAffin(m_view, new PdVector(0., 0., 1.), false);
				if (z.normalize()) {
					PdMatrix r = new PdMatrix(4);
					makeRotation(r, z, 1.5*dx);
					rot.leftMult(r);
				}
			}
			if (drawMode != 2 && dy != 0.) {
				PdMatrix r = new PdMatrix(4);
				makeRotation(r, new PdVector(1., 0., 0.), -1.5*dy);
				rot.leftMult(r);
			}
			m_incrView.copy(rot);
			m_incrViewInv.transpose(rot);
			rotateView(rot);
			break;
		}
		case 1: {
			double scale = Math.exp(m_currNormLoc[0]+m_currNormLoc[1]);
			// Zoom is multiplicative, so dragging back to the start restores the distance.
			// Example: a change of 0.1 in x+y divides dist by e^0.1, about 1.105.
			double diff = scale/m_scaleValue;
			m_scaleValue = scale;
			if (diff > 1.e-10)
				m_dist /= diff;
			break;
		}
		case 3:
			// Minus signs: the interest moves against the drag, so the scene follows the mouse.
			translate(right, -dx*worldPerNorm, -dy*worldPerNorm);
			break;
		case 4:
			// The eye moves with the interest, since it is derived from interest, dist and
			// viewDir.
			m_interest.blendBase(m_interest, -(dx+dy)*worldPerNorm, m_viewDir);
			break;
		default:
			// Unknown modes return without recomputing the matrices.
			return;
		}
		computeMatrices();
	}

	/** End of a mouse drag. */
	public void mouseReleased(int x, int y) {
		PvDisplay.normalizedCoords(m_currNormLoc, x, y, m_widthPick, m_heightPick);
	}

	/** Apply the last increment of rotation once more, used by the animation of the display. */
	public void mouseAnimate(boolean bConstrained) {
		// The increment is the last one set by a drag; after mousePressed it is the identity.
		rotateView(m_incrView);
		computeMatrices();
	}

	/** Apply the last increment of rotation once more, used by the auto rotation of the display. */
	public void mouseAnimateGeometry() {
		mouseAnimate(false);
	}

	private void translate(PdVector right, double dRight, double dUp) {
		// interest += dRight*right + dUp*up; the eye keeps its offset to the interest.
		m_interest.blendBase(m_interest, dRight, right, dUp, m_upVector);
	}

	/**
	 * Turn the scene by a rotation given in camera coordinates, i.e. turn the camera about
	 * the interest by the inverse rotation.
	 */
	private void rotateView(PdMatrix rot) {
		// The camera axes in world coordinates are the rows of R, the new ones those of rot*R.
		PdVector right = new PdVector(3);
		right.cross(m_viewDir, m_upVector);
		right.normalize();
		PdVector back = new PdVector(3);
		back.multScalar(m_viewDir, -1.);
		PdVector[] row = {right, m_upVector, back};
		PdVector up = new PdVector(3);
		PdVector newBack = new PdVector(3);
		for (int k=0; k<3; k++) {
			up.m_data[k]		= rot.m_data[1][0]*row[0].m_data[k]+rot.m_data[1][1]*row[1].m_data[k]+rot.m_data[1][2]*row[2].m_data[k];
			newBack.m_data[k]	= rot.m_data[2][0]*row[0].m_data[k]+rot.m_data[2][1]*row[1].m_data[k]+rot.m_data[2][2]*row[2].m_data[k];
		}
		// A zero newBack leaves the camera unchanged.
		if (!newBack.normalize())
			return;
		// m_viewDir must be set before orthoUp, which projects against it; the right axis is
		// rebuilt in computeMatrices.
		m_viewDir.multScalar(newBack, -1.);
		if (!orthoUp(up))
			setUp(0.);
	}

	/** Rotation of given angle about a unit axis in the upper 3x3 block of a 4x4 matrix. */
	private static void makeRotation(PdMatrix mat, PdVector axis, double angle) {
		// Unlike PuReflect.makeRotation the axis is not normalized, and setIdentity clears the
		// translation column.
		double c = Math.cos(angle), s = Math.sin(angle), t = 1.-c;
		double x = axis.m_data[0], y = axis.m_data[1], z = axis.m_data[2];
		mat.setIdentity();
		mat.m_data[0][0] = t*x*x+c;		mat.m_data[0][1] = t*x*y-s*z;	mat.m_data[0][2] = t*x*z+s*y;
		mat.m_data[1][0] = t*x*y+s*z;	mat.m_data[1][1] = t*y*y+c;		mat.m_data[1][2] = t*y*z-s*x;
		mat.m_data[2][0] = t*x*z-s*y;	mat.m_data[2][1] = t*y*z+s*x;	mat.m_data[2][2] = t*z*z+c;
	}
}
