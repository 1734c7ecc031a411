package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;
import jv.viewer.PvViewer;

import jvx.numeric.PnBiconjugateGradient;
import jvx.numeric.PnMassMatrix;
import jvx.numeric.PnPreconditionerJacobi;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffAniso;
import jvx.project.PjWorkshop;

/**
 * PwSmooth is a workshop which smoothes a triangulated PgElementSet by an
 * anisotropic diffusion operator. Regions whose slope exceeds a feature
 * threshold are treated as features and are diffused less or not at all.
 */
public class PwSmooth extends PjWorkshop implements Runnable {

	// ////////////////////////////////////////////
	// definition of smoothing methods
	// ////////////////////////////////////////////

	/** Geometry to smooth. */
	protected PgElementSet m_geom;

	/** Chose the method to smooth with */
	protected int m_method;

	/**
	 * Method parameter specifying the diffusion method to be applied for
	 * iterative smoothing.
	 */
	public static int METHOD_ANISOTROPIC = 0;

	/**
	 * Method parameter specifying the diffusion method to be applied for
	 * iterative smoothing.
	 */
	public static int METHOD_ANSIO_PRECRIBED = 1;

	/**
	 * A threshold value to distinquish features from surface regions. It
	 * expresses an estimate of maximum slope in a surface closed region.
	 */
	protected PuDouble m_featureDetect;

	/**
	 * The stepwidth controls the speed of the process.
	 */
	protected double m_stepwidth;

	/**
	 * Numbor of iterations that are done before the geometry is updated.
	 */
	protected int m_numOfStepBetweenUpdates;

	/**
	 * Current loop of the smoothing process.
	 */
	protected int m_currLoop;

	/**
	 * Maximum number of loops to perform.
	 */
	protected int m_maxNumLoops;

	/**
	 * If true smooth only nonselected vertices.
	 * 
	 */
	protected boolean m_bkeepSelected;

	/**
	 * If true keep boundary of surface fixed, i.e. do not alter vertices with
	 * boundary tag.
	 * 
	 */
	protected boolean m_bkeepBoundary;

	/**
	 * If true color the vertices by feature strength.
	 */
	protected boolean m_bshowVertCol;

	/**
	 * If true show features using red and green for the vertices. Only used when
	 * <code>m_bshowVertCol==true</code>.
	 */
	protected boolean m_bUseRedGreen;

	/**
	 * Use implicit Euler integrator.
	 */
	protected boolean m_bImplicit;

	/**
	 * Use stepfunction in diffusion coefficient (eg 1 in noncritical parts and 0
	 * in critical parts of the mesh). If set false Lorentzian function is used.
	 */
	protected boolean m_bStepFunc;

	/**
	 * When using METHOD_ANSIO_PRESCRIBED this is the number of steps smoothing the mean curvature of the surface 
	 */
	protected int m_prescSteps;
	
	/**
	 * When using METHOD_ANSIO_PRESCRIBED this variable is used as stepwidth in smoothing the mean curvature of the surface 
	 */
	protected double m_prescStepWidth;
	
	/**
	 * Variable to controll how often the surface diffusion step has to be recomputed 
	 */
	protected int m_prescRecompute;
	
	/**
	 * Variable to controll internally when to recompute the surface diffusion step 
	 */
	protected boolean m_bprescRecompute;
	
	/**
	 * If true update all element normals after each step
	 */
	protected boolean m_bUpdateElementNormals;
	
	/**
	 * If true update all vertex normals after each step
	 */
	protected boolean m_bUpdateVertexNormals;
	
	/**
	 * Determine if the gradient of the surface energy should be visualized or not  
	 */
	protected boolean m_bShowGradient;
	
	/**
     * method to detect features
     * 0: use some length on the geometry
     * 1: use ratio of length to edge length of the geometry
     */
    protected int m_methodDetect;
	
    /**
     * Mark all features(vertices) on the surface if the threshold is reached by a vertex tag.
     */
    protected boolean m_bMarkFeatures;
    
	/**
	 * Use mass matrix in integration step.
	 */
	protected boolean m_bUseMassMatrix;

	/**
	 * Use lumped mass matrix if <code>m_bUseMassMatrix</code> is set true.
	 */
	protected boolean m_bUseLumpedMass;

	/**
	 * If true flip all vertex normals.
	 */
	protected boolean m_bFlip;

	/**
	 * Gradient of the surface energy.
	 */
	protected PdVector[] anisoAreaGrad;
	protected PdVector[] volGrad;

	PgVectorField m_vf;

	double m_fac = 0.8;

	double m_val = 1.f;

	boolean m_b = true;

	private boolean btest = false;

	protected PdVector m_mean;

	protected PdVector[] aVolGrad;

	protected boolean onEdge[];

	protected boolean m_useScaleColor = false;

	protected double m_scaleColor = 0.004;

	protected double colVal = 0;

	// solver variables

	protected PnBiconjugateGradient m_solver;

	protected PnPreconditionerJacobi m_preconditioner;

	protected PdVector m_Coord;

	protected PdVector m_newCoord;

	protected PnStiffAniso m_A;

	private PnMassMatrix m_massMatrix;

	// Smoothing thread
	protected Thread m_thread;

	/**
	 * Variable set true if computation is running. Setting it false stops
	 * computation.
	 */
	protected boolean m_bRunning = false;

	/**
	 * Variable monitoring computation only. Setting it false has no effect.
	 */
	protected boolean m_bStopped = true;

	// options for easy recording
	private boolean createImages = false;

	private int imagenr = 1;

	private String imagename = "d:\\_tmp\\geom";

	private int width = 1280;

	private int height = 1024;

	private int type = 63;

	private String fileExt = ".ppm";

	// the viewer set externally
	public PvViewer viewer;

	// options for easy surface export
	private boolean createModels = false;

	private boolean createDispFile = true;

	private int modelType = 52;

	private int dispFileType = 58;

	private String modelFileExt = ".obj";

	protected long m_time = 0;

	protected double m_solverErr = 0;

	protected int m_solverIter = 0;

	// cached class object of this class
	private static Class cachedPwSmoothClass;

	/**
	 * Stop the smoothing process.
	 */

	public void stop() {
		// Clearing m_thread and m_bRunning ends the run loop after its current step; the thread is
		// not interrupted.
		if (m_bRunning) {
			m_bRunning = false;
			m_thread = null;
			updatePanels(this);
		}
	}

	/**
	 * Perform one smoothing step.
	 */

	public void smoothingStep() {

		// smooth
		if (m_bImplicit)
			smoothImplicit();
		else {
			moveVertices(computeGradient());
		}

		// setup normals
		if (m_bUpdateElementNormals)
			m_geom.makeElementNormals();
		if (m_bUpdateVertexNormals)
			m_geom.makeVertexNormals();

	}

	/**
	 * Check if smoothing will use implicit or explicit (Euler forward step)
	 * timescheme.
	 */
	public boolean isUsingImplicit() {
		return m_bImplicit;
	}

	/**
	 * Remove items from geometry which were added for visualization purpose.
	 */
	protected void showNone() {

		m_geom.removeVectorField(m_vf);
		m_vf = null;

	}

	private PdVector[] computeGradient() {

		if (m_method != METHOD_ANISOTROPIC) {

			// flow along the negative gradient
			if (m_bprescRecompute || aVolGrad==null) {
				// aVolGrad() must run first: it fills anisoAreaGrad, volGrad and onEdge, which
				// computeHE and smoothHE read. The null check forces this on the first step even
				// if recompute is off.
				aVolGrad();
				computeHE();
				smoothHE();
			} else {
				// Without recompute the previous aVolGrad and m_mean are reused, and only the
				// anisotropic area gradient is refreshed from the current vertices.
				anisoAreaGrad();
			}
			
			// scaling with mean curvature
			int numVertices = m_geom.getNumVertices();
			int dimOfVertices = m_geom.getDimOfVertices();
			for (int i = 0; i < numVertices; i++) {
				for (int k = 0; k < dimOfVertices; k++) {
					// Adds the prescribed mean curvature times the weighted volume gradient at
					// each vertex to the anisotropic area gradient.
					anisoAreaGrad[i].m_data[k] += m_mean.m_data[i]
							* aVolGrad[i].m_data[k];
				}
			}
		} else {
			
			anisoAreaGrad();

		}

		// for mean curvature flow
		if (btest) {
			volGradient();
			int numVertices = m_geom.getNumVertices();
			for (int i = 0; i < numVertices; i++) {
				PsDebug.message(i + " volgrad: " + 3 * anisoAreaGrad[i].length()
						/ volGrad[i].length());
			}
		}

		// apply mass matrix
		if (m_bUseMassMatrix) {

			if (m_massMatrix == null)
				m_massMatrix = new PnMassMatrix(m_geom, m_bUseLumpedMass);
			else {

				// recompute mass matrix
				m_massMatrix.useLumpedMass(m_bUseLumpedMass);
				m_massMatrix.init();

			}
			m_massMatrix.multInvMassMatrix(anisoAreaGrad);

		}

		if (btest) {
			int numVertices = m_geom.getNumVertices();
			for (int i = 0; i < numVertices; i++)
				PsDebug.message(i + " : " + anisoAreaGrad[i].length());
		}

		return anisoAreaGrad;

	}

	private void initImplicit() {

		int numVertices = m_geom.getNumVertices();

		// allocate vectors
		if (m_Coord == null)
			m_Coord = new PdVector(3 * numVertices);
		else if (m_Coord.getSize() != 3 * numVertices)
			m_Coord.setSize(3 * numVertices);

		if (m_newCoord == null)
			m_newCoord = new PdVector(3 * numVertices);
		else if (m_newCoord.getSize() != 3 * numVertices)
			m_newCoord.setSize(3 * numVertices);

		// allocate diffusion tensor
		if (m_A == null)
			m_A = new PnStiffAniso(m_geom);
		// allocate diffusion tensor
		else if (m_A.getNumRows() != numVertices)
			m_A = new PnStiffAniso(m_geom);

		// allocate preconditioner, dont destroy solver
		if (m_preconditioner == null) {
			m_preconditioner = new PnPreconditionerJacobi(m_A);
		}

		// get solver
		if (m_solver == null) {
			m_solver = new PnBiconjugateGradient();
			m_solver.setDimension(3);
			m_solver.setPreconditioner(m_preconditioner);
		}

		// allocate or check mass matrix
		if (m_bUseMassMatrix) {
			if (m_massMatrix == null)
				m_massMatrix = new PnMassMatrix(m_geom, m_bUseLumpedMass);
			else if (m_massMatrix.getNumRows() != numVertices)
				m_massMatrix = new PnMassMatrix(m_geom, m_bUseLumpedMass);
		}

	}

	/**
	 * Set if boundary should be fixed.
	 * 
	 * @param m_bkeepBoundary
	 *            if true surface boundary is kept fixed.
	 */
	public void setKeepBoundary(boolean m_bkeepBoundary) {
		this.m_bkeepBoundary = m_bkeepBoundary;
	}

	/**
	 * Return if current setting will keep boundary of surface fixed.
	 */
	public boolean getKeepBoundary() {
		return m_bkeepBoundary;
	}

	private void computeHE() {
		if (m_geom == null) {
			PsDebug.warning("gemetry is null.");
			return;
		}

		int numVertices = m_geom.getNumVertices();
		if (m_mean == null || m_mean.getSize() < numVertices)
			m_mean = new PdVector(numVertices);

		for (int i = 0; i < numVertices; i++) {
			// The sign of the mean curvature comes from whether the area gradient points against
			// the volume gradient; its magnitude is normalised by the length of aVolGrad unless
			// that length is at most 1e-10.
			if (PdVector.dot(volGrad[i], anisoAreaGrad[i]) < 0.f)
				m_mean.m_data[i] = anisoAreaGrad[i].length();
			else
				m_mean.m_data[i] = -anisoAreaGrad[i].length();
			double norm;
			if ((norm = aVolGrad[i].length()) > 1e-10)
				m_mean.m_data[i] /= norm;
		}

	}

	/**
	 * make some coarse adjustments on the slider bar.
	 */
	protected void adjustSlider() {

		int numElements = m_geom.getNumElements();

		// change ranges of slider
		PiVector[] elements = m_geom.getElements();
		PdVector[] vertices = m_geom.getVertices();
		PiVector[] neighbours = m_geom.getNeighbours();
		PdVector n1 = new PdVector(3);
		PdVector e2 = new PdVector(3);
		PdVector help1 = new PdVector(3);

		// make normals without normalize
		m_geom.makeElementNormals();
		PdVector[] normals = m_geom.getElementNormals();

		// sum of edge lengths
		double parA = 0.f;

		int numEdges = 0;
		double minAr = Double.POSITIVE_INFINITY;
		double maxAr = Double.NEGATIVE_INFINITY;
		double ar;
		for (int i = 0; i < numElements; i++) {
			for (int j = 0; j < 3; j++) { // for all directions

				// only for one direction
				if (neighbours[i].m_data[j] >= i) {

					// Vector along the shared edge from the (j+1)-th to the (j+2)-th vertex,
					// opposite local vertex j.
					e2.sub(vertices[elements[i].m_data[(j + 2) % 3]],
							vertices[elements[i].m_data[(j + 1) % 3]]);
					parA += e2.length();
					numEdges++;

					// difference of the conormals of both adjacent elements
					help1.cross(normals[i], e2);
					e2.multScalar(-1.f);
					n1.cross(normals[neighbours[i].m_data[j]], e2);
					help1.add(n1);
					// Half the length of the conormal sum per edge; detectEdges compares the full
					// length with the threshold, so the slider bounds span about half the measured
					// range.
					ar = help1.length() / 2.f;

					// search max&min
					if (minAr > ar)
						minAr = ar;
					if (maxAr < ar)
						maxAr = ar;
				}
			}
		}

		// mean of all edges
		parA /= numEdges;

		// bounds for the slider
		double upper = maxAr * 2.f;
		double lower = minAr / 2.f;
		// The slider spans half the smallest to twice the largest edge bend, with fine steps of
		// 1/100 and coarse steps of 1/10 of the range.
		m_featureDetect.setBounds(lower, upper,
				(upper - lower) / 100,
				(upper - lower) / 10);

		// set edge length
		m_featureDetect.setValue(parA * 0.5);

		m_featureDetect.update(m_featureDetect);

	}

	/**
	 * Reset vertex coordinates to its original position.
	 */
	protected void resetVertices() {
		PdVector[] v = m_geom.getVertices();
		PdVector[] ov = ((PgElementSet) m_geomSave).getVertices();
		int numVertices = m_geom.getNumVertices();
		for (int i = 0; i < numVertices; i++)
			System.arraycopy(ov[i].m_data, 0, v[i].m_data, 0, 3);
		if (m_bUpdateElementNormals)
			m_geom.makeElementNormals();
		if (m_bUpdateVertexNormals)
			m_geom.makeVertexNormals();
	}

	protected void detectEdges() {

		int numVertices = m_geom.getNumVertices();
		if (onEdge == null || onEdge.length < numVertices)
			onEdge = new boolean[numVertices];
		for (int i = 0; i < numVertices; i++)
			onEdge[i] = false;

		int numElements = m_geom.getNumElements();

		PiVector[] elements = m_geom.getElements();
		PdVector[] vertices = m_geom.getVertices();
		PiVector[] neighbours = m_geom.getNeighbours();
		PdVector n1 = new PdVector(3);
		PdVector e2 = new PdVector(3);
		PdVector help1 = new PdVector(3);

		// make normals without normalize
		m_geom.makeElementNormals();
		PdVector[] normals = m_geom.getElementNormals();

		double ar = 0.0f;
		double tresh = m_featureDetect.getValue();
		for (int i = 0; i < numElements; i++) {
			for (int j = 0; j < 3; j++) { // for all directions

				// only for one direction
				if (neighbours[i].m_data[j] >= i) {

					e2.sub(vertices[elements[i].m_data[(j + 2) % 3]],
							vertices[elements[i].m_data[(j + 1) % 3]]);

					// difference of the conormals of both adjacent elements
					help1.cross(normals[i], e2);
					e2.multScalar(-1.f);
					n1.cross(normals[neighbours[i].m_data[j]], e2);
					help1.add(n1);
					ar = help1.length();

					// mark both vertices of a feature edge
					if (ar > tresh) {
						onEdge[elements[i].m_data[(j + 1) % 3]] = true;
						onEdge[elements[i].m_data[(j + 2) % 3]] = true;
					}

				}
			}
		}

	}

	/**
	 * Update visualizing geometries if necessary. Events of the feature slider
	 * are not passed to the superclass.
	 */
	public boolean update(Object event) {
		boolean bnotify = false;

		if (m_bShowGradient) {
			showGradient();
			bnotify = true;
		} else if (m_vf != null) {
			showNone();
			bnotify = true;
		}
		if (m_bshowVertCol) {
			updateColors();
			bnotify = true;
		}

		if (bnotify)
			m_geom.update(m_geom);

		// Slider events stop here and are not passed to the superclass.
		if (event == this.m_featureDetect)
			return true;
		else
			return super.update(event);
	}

	/**
	 * If set true moving of vertices is omitted if vertices are selected.
	 * 
	 * @param m_bkeepSelected
	 *            if true selected vertices are kept fixed
	 */
	public void setKeepSelected(boolean m_bkeepSelected) {
		this.m_bkeepSelected = m_bkeepSelected;
	}

	/**
	 * Return if current setting will keep slected vertices fixed.
	 */
	public boolean getKeepSelected() {
		return m_bkeepSelected;
	}

	/**
	 * Start the smoothing process.
	 */
	public void start() {
		// Only one thread is started; stop() clears m_bRunning but m_bStopped stays false until
		// run() leaves its loop.
		if (m_bStopped && !m_bRunning) {
			m_currLoop = 0;
			m_bRunning = true;
			m_thread = new Thread(this, "JavaView: Smooth Surface");
			m_thread.setPriority(Thread.NORM_PRIORITY);
			m_thread.start();
		}
	}

	protected void initImplicitEuler() {

		m_A.init(m_geom);

		// scale diffusion tensor with stepwidth
		double stepwidth = m_stepwidth;
		// With a mass matrix the step is scaled by the mean vertex area, three times the area
		// divided by the vertex count, to keep units consistent with the mass-weighted gradient.
		if (m_bUseMassMatrix)
			stepwidth *= 3 * m_geom.getArea() / m_geom.getNumVertices();
		int numRows = m_A.getNumRows();

		// scale by stepwidth
		for (int i = 0; i < numRows; i++) {
			for (int k = 0; k < m_A.getNumEntries(i); k++) {
				m_A.getEntries(i).m_data[k] = m_A.getEntries(i).m_data[k]
						* stepwidth;
			}
		}

		if (!m_bUseMassMatrix) {

			// add unity matrix
			for (int i = 0; i < numRows; i++) {
				// Without a mass matrix the system is I + t*A; rows with no entries get no
				// diagonal.
				if (m_A.getNumEntries(i) > 0)
					m_A.getEntries(i).m_data[m_A.getIndex(i, i)] += 1.f;
			}

		} else {
			int numRows2 = m_massMatrix.getNumRows();
			// add mass matrix
			for (int i = 0; i < numRows2; i++)
				for (int k = 0; k < m_massMatrix.getNumEntries(i); k++) {
					// Negative column indices in the mass matrix mark unused slots and are
					// skipped.
					if (m_massMatrix.getColIndex(i, k) >= 0)
						m_A.getEntries(i).m_data[m_A.getIndex(i,
								m_massMatrix.getColIndex(i, k))] += m_massMatrix
								.getEntries(i).m_data[k];
				}
		}
	}

	/**
	 * Check if smoothing is stopped.
	 */
	public boolean isStopped() {
		return m_bStopped;
	}

	/**
	 * Set stepwiodth of smoothing process.
	 */
	public void setStepWidth(double stepWidth) {
		m_stepwidth = stepWidth;
	}

	/**
	 * Get stepwidth of smoothing process.
	 */
	public double getStepWidth() {
		return m_stepwidth;
	}

	/**
	 * Test if workshop is switched on.
	 */
	public boolean isRunning() {
		return m_bRunning;
	}

	/**
	 * Reset geometry to save state and terminate workhsop.
	 */
	public void cancel() {
	
		if (m_geomSave != null) {
			PgElementSet geomSave = (PgElementSet) m_geomSave;
			m_geom.showVertices(geomSave.isShowingVertices());
			m_geom.showVertexColors(geomSave.isShowingVectorColors());
			m_geom.showElementColors(geomSave.isShowingElementColors());
			m_geom.showElementFromVertexColors(geomSave
					.isShowingElementFromVertexColors());
			m_geom.showSmoothElementColors(geomSave
					.isShowingSmoothElementColors());
		}

		super.cancel();
	}

	/**
	 * Return gray color corresponding to u-value ranging from 0 to 1.
	 */
	public static Color colorMapGray(double u) {
		if (u < 0.0f)
			u = 0.f;
		if (u > 1.f)
			u = 1.0f;
		return new Color((float) u, (float) u, (float) u);
	}

	/**
	 * Return jet color corresponding to u-value ranging from 0 to 1.
	 */
	public static Color colorMap(double u) {
		if (u < 0.0f)
			u = 0.f;
		if (u > 1.f)
			u = 1.0f;
		float hue = (float) .75, sat = 1;
		// Below u = 0.2 the hue stays 0.75 while saturation rises as (5u)^3; above it, hue falls
		// linearly and wraps below zero.
		if (u > .2) {
			hue = (float) (.75 - (u - .2));
			if (hue < 0)
				hue += 1;
		} else {
			double s = u * 5;
			sat = (float) (s * s * s);
		}
		return Color.getHSBColor(hue, sat, 1);
	}

	/**
	 * Distribute colors on the smoothed surface to indicate mean curvature.
	 */
	protected void updateColors() {
		int m, i;
		int numVertices = m_geom.getNumVertices();
		PdVector[] vertices = m_geom.getVertices();
		int numElements = m_geom.getNumElements();
		PiVector[] elements = m_geom.getElements();
		PiVector[] neighbours = m_geom.getNeighbours();
		int dimOfVertices = m_geom.getDimOfVertices();

		PdVector areaGrad = new PdVector(dimOfVertices);
		PiVector ele1, ele2;
		double length = 0;
		double[] cotans = new double[3];
		double[] cotansNeighbour = new double[3];
		int k;

		int index0, index1, index2, aIndex, bIndex, cIndex;
		double scale;
		if (m_useScaleColor)
			scale = m_scaleColor;
		else
			scale = m_featureDetect.getValue();

		double[] maxLenArray = new double[numVertices];

		double maxValue = Double.NEGATIVE_INFINITY;
		double minValue = Double.POSITIVE_INFINITY;
		for (i = 0; i < numElements; i++) {
			// all outwards
			ele1 = elements[i];

			// cotan of element i
			PuVectorGeom.ctg(cotans, vertices[ele1.m_data[0]],
					vertices[ele1.m_data[1]], vertices[ele1.m_data[2]]);

			for (m = 0; m < 3; m++) {
				// for all directions
				if (neighbours[i].m_data[m] >= i) {
					ele2 = elements[neighbours[i].m_data[m]];
					// cotan of element neighbour
					PuVectorGeom.ctg(cotansNeighbour,
							vertices[ele2.m_data[0]], vertices[ele2.m_data[1]],
							vertices[ele2.m_data[2]]);

					// oppIndex - returns the other vertex (not the reverse
					// one)
					// on the adjecent triangle
					k = m_geom.getOppVertexLocInd(i, m);

					// get the indices of the four vertices (1,2 -> inner
					// edge)
					index0 = ele1.m_data[m];
					index1 = ele1.m_data[(m + 1) % 3];
					index2 = ele1.m_data[(m + 2) % 3];
					aIndex = ele2.m_data[k];
					bIndex = ele2.m_data[(k + 1) % 3];
					cIndex = ele2.m_data[(k + 2) % 3];

					for (int coord = 0; coord < dimOfVertices; coord++)
						areaGrad.m_data[coord] = 0.5f
								* (cotans[(m + 1) % 3]
										* (vertices[index2].m_data[coord] - vertices[index0].m_data[coord])
										+ cotans[(m + 2) % 3]
										* (vertices[index1].m_data[coord] - vertices[index0].m_data[coord])
										+ cotansNeighbour[(k + 1) % 3]
										* (vertices[cIndex].m_data[coord] - vertices[aIndex].m_data[coord]) + cotansNeighbour[(k + 2) % 3]
										* (vertices[bIndex].m_data[coord] - vertices[aIndex].m_data[coord]));

					length = areaGrad.length();

					if (m_methodDetect == 1) {
						// divide area measure by mean length
						PdVector e = PdVector.subNew(vertices[index1],
								vertices[index2]);
						double edgeLength = e.length();
						if (edgeLength > 1e-10)
							length = length / edgeLength;
					}

					// scaling
					if (length > scale)
						if (!m_bStepFunc)
							areaGrad.multScalar((scale * scale)
									/ (scale * scale + 10.0f
											* (length - scale)
											* (length - scale)));

					// keep maximum at both vertices of the edge
					if (maxLenArray[index1] < length)
						maxLenArray[index1] = length;
					if (maxLenArray[index2] < length)
						maxLenArray[index2] = length;

					// max
					if (maxValue < length)
						maxValue = length;
					if (minValue > length)
						minValue = length;

				}
			}
		}
		if (m_bUseRedGreen) {
			for (i = 0; i < numVertices; i++) {
				if (maxLenArray[i] > scale)
					m_geom.setVertexColor(i, Color.red);
				else
					m_geom.setVertexColor(i, Color.green);
			}
		} else {

			for (i = 0; i < numVertices; i++)
				m_geom.setVertexColor(i, colorMap(maxLenArray[i] / scale));

		}

		// tag 1 marks features
		if (m_bMarkFeatures)
		for (i = 0; i < numVertices; i++)
			if (maxLenArray[i] > scale)
				vertices[i].setTag(1);
			else
				vertices[i].clearTag(1);

		// tag 14 marks boundary vertices
		if (m_bkeepBoundary) {
			for (i = 0; i < numVertices; i++)
				if (vertices[i].hasTag(14))
					m_geom.setVertexColor(i, Color.red);
		}

	}

	/**
	 * Constructor of the project.
	 */
	public PwSmooth() {
		// catch, name
		super(PsConfig.getMessage(48023));

		m_featureDetect = new PuDouble(PsConfig.getMessage(54354), this);
		m_featureDetect.setDefBounds(0., 1.f, 0.01, 0.1);
		m_featureDetect.setDefValue(0.5);

		// init only in this class, not in subclasses
		if (getClass() == (cachedPwSmoothClass != null ? cachedPwSmoothClass
				: (cachedPwSmoothClass = loadClass("jvx.geom.PwSmooth"))))
			init();
	}

	protected void volGradient() {
		if (m_geom == null) {
			PsDebug.warning("gemetry is null.");
			return;
		}

		// get geometry
		int numVertices = m_geom.getNumVertices();
		if (volGrad == null || volGrad.length < numVertices)
			volGrad = PdVector.realloc(null, numVertices, 3);

		PdVector[] vertices = m_geom.getVertices();
		int numElements = m_geom.getNumElements();
		PiVector[] elements = m_geom.getElements();
		m_geom.makeElementNormals();
		PdVector[] normals = m_geom.getElementNormals();
		PdVector aVolGrad = new PdVector(3);

		// clear
		for (int i = 0; i < numVertices; i++)
			volGrad[i].setConstant(0.f);

		for (int i = 0; i < numElements; i++) {
			double area = PdVector.area(vertices[elements[i].m_data[0]],
					vertices[elements[i].m_data[1]],
					vertices[elements[i].m_data[2]]);
			aVolGrad.copyArray(normals[i]);
			aVolGrad.multScalar(area);
			for (int j = 0; j < 3; j++) {
				volGrad[elements[i].m_data[j]].add(aVolGrad);
			}
		}

	}

	/**
	 * Visualize the field of gradient.
	 */
	protected void showGradient() {

		// check for existing
		if (m_vf != null)
			m_vf = m_geom.getVectorField(PsConfig.getMessage(45069));

		// create new vector field if necessary
		if (m_vf == null) {
			m_vf = new PgVectorField(3);
			m_vf.setName(PsConfig.getMessage(45069));
			m_geom.addVectorField(m_vf);
		}

		// set proper geometry for vector field
		m_vf.setGeometry(m_geom);

		// get vector attribute of vector field
		int numVertices = m_geom.getNumVertices();
		PdVector[] vec = m_vf.getVectors();

		// make sure to compute appropriate stuff
		boolean b = m_bprescRecompute;
		m_bprescRecompute = true;
		computeGradient();
		m_bprescRecompute = b;

		// get geometry
		PdVector[] vertices = m_geom.getVertices();

		// scale with mean vertex area if the mass matrix is applied
		double factor = 1.f;
		// Uses the same mean vertex area factor as moveVertices so the arrows show the actual
		// displacement per step.
		if (m_bUseMassMatrix)
			factor = 3 * m_geom.getArea() / m_geom.getNumVertices();

		// compute vector
		for (int i = 0; i < numVertices; i++) {
			// Fixed vertices show zero vectors, matching the vertices that do not move.
			if (!((m_bkeepSelected && vertices[i].hasTag(1)) || (m_bkeepBoundary && vertices[i]
					.hasTag(14)))) {

				for (int coord = 0; coord < 3; coord++) {
					vec[i].m_data[coord] = -factor
							* anisoAreaGrad[i].m_data[coord];
				}

			} else
				vec[i].setConstant(0.);
		}

	}

	private void aVolGrad() {
		if (m_geom == null) {
			PsDebug.warning("gemetry is null.");
			return;
		}

		// get geometry
		int numVertices = m_geom.getNumVertices();
		if (aVolGrad == null || aVolGrad.length < numVertices)
			aVolGrad = PdVector.realloc(null, numVertices, 3);

		PdVector[] vertices = m_geom.getVertices();
		int numElements = m_geom.getNumElements();
		PiVector[] elements = m_geom.getElements();
		PdVector dArea = new PdVector(3);

		// Order matters: anisoAreaGrad and volGrad are read below, and detectEdges rebuilds onEdge
		// from the current feature threshold.
		anisoAreaGrad();

		volGradient();

		detectEdges();

		// clear
		for (int i = 0; i < numVertices; i++)
			aVolGrad[i].setConstant(0.f);

		// weight with alpha at each point
		double[] alpha = new double[3];
		for (int i = 0; i < numElements; i++) {
			PdVector.angle(alpha, vertices[elements[i].m_data[0]],
					vertices[elements[i].m_data[1]],
					vertices[elements[i].m_data[2]]);
			for (int j = 0; j < 3; j++) {
				// Only feature vertices collect angle-weighted area gradients of their two
				// triangle neighbours; all others copy volGrad further down.
				if (onEdge[elements[i].m_data[j]]) {
					dArea.copyArray(anisoAreaGrad[elements[i].m_data[(j + 1) % 3]]);
					dArea.multScalar(alpha[j]);
					aVolGrad[elements[i].m_data[j]].add(dArea);
					dArea
							.copyArray(anisoAreaGrad[elements[i].m_data[(j + 2) % 3]]);
					dArea.multScalar(alpha[j]);
					aVolGrad[elements[i].m_data[j]].add(dArea);

				}
			}
		}

		// ad hoc projection
		double length = 1.f;
		for (int i = 0; i < numVertices; i++)
			if (onEdge[i]) {
				// normalize
				aVolGrad[i].normalize();
				dArea.copyArray(anisoAreaGrad[i]);
				dArea.setLength(length);
				aVolGrad[i].add(dArea);
				aVolGrad[i].normalize();

				if (PdVector.dot(volGrad[i], aVolGrad[i]) < 0.f)
					aVolGrad[i].multScalar(-1.f);
			} else
				aVolGrad[i].copyArray(volGrad[i]);

		// weight with area
		m_geom.makeElementNormals();
		PdVector[] normals = m_geom.getElementNormals();
		double area;

		double[] areaNormal = new double[numVertices];
		for (int i = 0; i < numElements; i++) {
			area = PdVector.area(vertices[elements[i].m_data[0]],
					vertices[elements[i].m_data[1]],
					vertices[elements[i].m_data[2]]);
			dArea.copyArray(normals[i]);
			dArea.multScalar(area);
			for (int j = 0; j < 3; j++) {

				// compute Area
				if (onEdge[elements[i].m_data[j]]) {
					// Feature vertices get a length equal to the area projected onto their
					// direction, summed over adjacent triangles, which stands in for the volume
					// gradient magnitude.
					areaNormal[elements[i].m_data[j]] += area
							* Math
									.abs(PdVector
											.dot(
													aVolGrad[elements[i].m_data[j]],
													normals[i]));
				}

			}
		}

		for (int i = 0; i < numVertices; i++) {
			if (onEdge[i]) {
				aVolGrad[i].multScalar(areaNormal[i]);
			}

		}

	}

	/**
	 * Scale a Geometry to a certain volume determined by size.
	 */
	public static boolean scaleGeomByVolume(PgElementSet geom, double size,
			double epsilon, int numIte) {
		PdVector bc = geom.getCenterOfGravity();
		double volume = geom.getVolume();
		int numVertices = geom.getNumVertices();
		PdVector[] vertices = geom.getVertices();
		PdVector direction = new PdVector(3);
		double coef = 0.01;
		double err = Math.abs(volume - size);
		int count = 0;
		// The non-short-circuit & only evaluates both comparisons. Each pass grows or shrinks the
		// mesh by 1% about its centre of gravity, towards the requested volume.
		while ((err) > epsilon & (count < numIte)) {
			for (int i = 0; i < numVertices; i++) {
				direction.sub(vertices[i], bc);
				direction.multScalar(volume > size ? -coef : coef);
				vertices[i].add(direction);
			}
			volume = geom.getVolume();

			err = Math.abs(volume - size);
			count++;
		}
		// Returns false when the iteration limit is reached, even if the last step happened to
		// meet epsilon.
		if (count == numIte)
			return false;
		return true;
	}

	/**
	 * Set Method to smooth.
	 */
	public void setMethod(int method) {
		// Unknown methods are warned about but still stored; any value other than
		// METHOD_ANISOTROPIC takes the prescribed path in computeGradient.
		if (method < 0 || method > 1)
			PsDebug.warning("Cannot set Method." + " Method " + method
					+ " is unknown.");
		m_method = method;
	}

	public int getMethod() {
		return m_method;
	}

	/**
	 * Has no effect.
	 */
	public void useImplicit(boolean b) {
	}

	protected void anisoAreaGrad() {

		int numVertices = m_geom.getNumVertices();
		// Buffers are only grown, never shrunk, so loops must use numVertices rather than the
		// array length.
		if (anisoAreaGrad == null || anisoAreaGrad.length < numVertices)
			anisoAreaGrad = PdVector.realloc(null, numVertices, 3);
		else
			for (int i = 0; i < numVertices; i++)
				anisoAreaGrad[i].setConstant(0.f);

		// get geometry
		int numElements = m_geom.getNumElements();
		PiVector[] elements = m_geom.getElements();
		PiVector[] neighbours = m_geom.getNeighbours();
		PdVector[] vertices = m_geom.getVertices();
		int dimOfVertices = m_geom.getDimOfVertices();

		PdVector areaGrad = new PdVector(dimOfVertices);
		PiVector ele1, ele2;
		double length = 0;
		double[] cotans = new double[3];
		double[] cotansNeighbour = new double[3];
		int k;

		int index0, index1, index2, aIndex, bIndex, cIndex;
		double scale;

		scale = m_featureDetect.getValue();

		for (int i = 0; i < numElements; i++) {
			// all outwards
			ele1 = elements[i];

			// cotan of element i
			PuVectorGeom.ctg(cotans, vertices[ele1.m_data[0]],
					vertices[ele1.m_data[1]], vertices[ele1.m_data[2]]);

			for (int m = 0; m < 3; m++) {
				// for all directions
				if (neighbours[i].m_data[m] >= i) {
					ele2 = elements[neighbours[i].m_data[m]];
					// cotan of element neighbour
					PuVectorGeom.ctg(cotansNeighbour,
							vertices[ele2.m_data[0]], vertices[ele2.m_data[1]],
							vertices[ele2.m_data[2]]);

					// oppIndex - returns the other vertex (not the reverse
					// one)
					// on the adjecent triangle
					k = m_geom.getOppVertexLocInd(i, m);

					// get the indices of the four vertices (1,2 -> inner
					// edge)
					index0 = ele1.m_data[m];
					index1 = ele1.m_data[(m + 1) % 3];
					index2 = ele1.m_data[(m + 2) % 3];
					aIndex = ele2.m_data[k];
					bIndex = ele2.m_data[(k + 1) % 3];
					cIndex = ele2.m_data[(k + 2) % 3];

					// Cotangent-weighted gradient of the area of both triangles at the shared
					// edge; its length measures the bend across the edge.
					for (int coord = 0; coord < dimOfVertices; coord++)
						areaGrad.m_data[coord] = 0.5f
								* (cotans[(m + 1) % 3]
										* (vertices[index2].m_data[coord] - vertices[index0].m_data[coord])
										+ cotans[(m + 2) % 3]
										* (vertices[index1].m_data[coord] - vertices[index0].m_data[coord])
										+ cotansNeighbour[(k + 1) % 3]
										* (vertices[cIndex].m_data[coord] - vertices[aIndex].m_data[coord]) + cotansNeighbour[(k + 2) % 3]
										* (vertices[bIndex].m_data[coord] - vertices[aIndex].m_data[coord]));

					length = areaGrad.length();

					// for mean curvature flow
					if (btest) {
						double mean_area = (PdVector.area(
								vertices[ele1.m_data[0]],
								vertices[ele1.m_data[1]],
								vertices[ele1.m_data[2]]) + PdVector.area(
								vertices[ele2.m_data[0]],
								vertices[ele2.m_data[1]],
								vertices[ele2.m_data[2]])) / 2.0f;
						PsDebug.message(i + "," + m + " , " + length + " : "
								+ length / mean_area);
					}

					// Method 1 turns the measure into a ratio by dividing by edge length, so the
					// threshold does not depend on mesh size; degenerate edges at most 1e-10 keep
					// the raw length.
					if (m_methodDetect == 1) {
						// divide area measure by mean length
						PdVector e = PdVector.subNew(vertices[index1],
								vertices[index2]);
						double edgeLength = e.length();
						if (edgeLength > 1e-10)
							length = length / edgeLength;
					}

					// scaling
					if (length > scale) {
						// step function: feature edges do not diffuse
						if (m_bStepFunc)
							continue;
						areaGrad.multScalar((scale * scale)
								/ (scale * scale + 10.0f
										* (length - scale)
										* (length - scale)));
					}

					// The same edge contribution is subtracted at both edge vertices, so
					// anisoAreaGrad points downhill in area.
					anisoAreaGrad[index1].sub(areaGrad);
					anisoAreaGrad[index2].sub(areaGrad);
				}
			}
		}

	}

	// /////////////////////////////////////////////////////////////////////
	// Implicit Euler step
	// /////////////////////////////////////////////////////////////////////

	protected void smoothImplicit() {

		initImplicit();
		int numVertices = m_geom.getNumVertices();
		PdVector[] vertices = m_geom.getVertices();
		if (m_bUseMassMatrix) {
			// recompute mass matrix
			if (m_bUseLumpedMass == m_massMatrix.isUsingLumpedMass())
				m_massMatrix.init();
			else {
				m_massMatrix.useLumpedMass(m_bUseLumpedMass);
			}

			// apply mass matrix to vertex coordiantes
			for (int i = 0; i < numVertices; i++)
				for (int coord = 0; coord < 3; coord++) {
					m_newCoord.m_data[3 * i + coord] = vertices[i].m_data[coord];
				}
			// The right-hand side becomes M*x with vertex coordinates interleaved as 3*i+coord,
			// matching the solver dimension 3.
			m_Coord = PnSparseMatrix.rightMultVector(m_massMatrix, m_newCoord,
					m_Coord, 3);

		} else {
			for (int i = 0; i < numVertices; i++)
				for (int coord = 0; coord < 3; coord++) {
					m_Coord.m_data[3 * i + coord] = vertices[i].m_data[coord];
				}
		}

		// set feature value
		m_A.setFeatureDetect(m_featureDetect.getValue());

		// use step diffusion function
		m_A.useStepFunction(m_bStepFunc);

		// init implicit euler matrix
		initImplicitEuler();

		double stepwidth = m_stepwidth;
		// flowing in the negative directions
		if (m_method == METHOD_ANSIO_PRECRIBED) {

			// flow along the negative gradient
			aVolGrad();
			computeHE();
			smoothHE();
			
			if (m_bUseMassMatrix)
				stepwidth *= 3 * m_geom.getArea() / m_geom.getNumVertices();
		}

		// The current right-hand side is also the start guess of the iterative solver.
		m_newCoord.copyArray(m_Coord);
		m_preconditioner.setSparseMatrix(m_A);
		m_solver.solve(m_A, m_newCoord, m_Coord);
		m_solverErr = m_solver.getActualEstimatedError();
		m_solverIter = m_solver.getActualNumOfTakenIterations();

		// copy solution, skipping fixed boundary (tag 14) and selected (tag 1) vertices
		for (int coord = 0; coord < 3; coord++) {
			for (int i = 0; i < numVertices; i++) {
				// Boundary vertices (tag 14) and selected vertices (tag 1) keep their positions
				// when the matching options are on.
				if ((!m_bkeepBoundary || !vertices[i].hasTag(14))
						&& (!m_bkeepSelected || !vertices[i]
								.hasTag(1))) {
					vertices[i].m_data[coord] = m_newCoord.m_data[3 * i
							+ coord];
				}

			}

		}

		// The prescribed mean-curvature term is added explicitly after the implicit solve, scaled
		// by m_mean and the vertex-area stepwidth.
		if (m_method == METHOD_ANSIO_PRECRIBED) {
			for (int i = 0; i < numVertices; i++)
				aVolGrad[i].multScalar(m_mean.m_data[i]);
			if (m_bUseMassMatrix)
				m_massMatrix.multInvMassMatrix(aVolGrad);
			for (int i = 0; i < numVertices; i++)
				for (int coord = 0; coord < 3; coord++) {
					if ((!m_bkeepBoundary || !vertices[i]
							.hasTag(14))
							&& (!m_bkeepSelected || !vertices[i]
									.hasTag(1))) {
						vertices[i].m_data[coord] += stepwidth
								* aVolGrad[i].m_data[coord];
					}

				}

		}
	}

	// /////////////////////////////////////////////////////////////////////
	// End Implicit Euler step
	// /////////////////////////////////////////////////////////////////////

	/**
	 * Set number of iterations to do.
	 */
	public void setMaxNumLoops(int numLoops) {
		m_maxNumLoops = numLoops;
	}

	/**
	 * Set geometry(In/Out).
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);

		// Without valid neighbour information the geometry is not taken over, and m_geom keeps its
		// old value.
		if (!geom.checkNeighbour(true)) {
			PsDebug
					.warning("Workshop surface smoothing cannot process geometry "
							+ geom.getName()
							+ ". "
							+ "The neighbour infomation is incorrect."
							+ " "
							+ "Call makeNeighbour to creat new neighbour information.");
			return;
		}
		m_geom = geom;
		if (m_geom.getDimOfElements() != 3) {
			// All edge loops assume triangles, so other element sets are triangulated in place
			// first.
			PgElementSet.triangulate(m_geom);
		}
		// markBoundary sets tag 14, which the keep-boundary logic and smoothHE rely on.
		m_geom.markBoundary();
		adjustSlider();
		// The mass matrix depends on the geometry and is rebuilt lazily on the next step.
		m_massMatrix = null;
		m_stepwidth = 0.01;
	}

	/**
	 * Return maximum number of iterations to do.
	 */
	public int getMaxNumLoops() {
		return m_maxNumLoops;
	}

	/**
	 * Load a class by name.
	 */
	private static Class loadClass(String className) {
		Class conductClass = null;
		try {
			conductClass = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			throw new NoClassDefFoundError(e1.getMessage());
		}
		return conductClass;
	}

	// /////////////////////////////////////////////////////////////////
	// internal methods

	// move vertices
	private void moveVertices(PdVector[] gradient) {
		// get stepwidth
		double stepwidth = m_stepwidth;
		if (m_bUseMassMatrix)
			stepwidth *= 3 * m_geom.getArea() / m_geom.getNumVertices();
		PdVector[] vertices = m_geom.getVertices();
		int numVertices = m_geom.getNumVertices();

		// move along gradient, skipping selected (tag 1) and boundary (tag 14) vertices if requested
		if (!m_bkeepSelected) {
			if (!m_bkeepBoundary) {
				for (int i = 0; i < numVertices; i++)
					vertices[i].blendBase(vertices[i], stepwidth, gradient[i]);
			} else {
				for (int i = 0; i < numVertices; i++)
					if (!vertices[i].hasTag(14))
						vertices[i].blendBase(vertices[i], stepwidth,
								gradient[i]);
			}
		} else {
			if (!m_bkeepBoundary) {
				for (int i = 0; i < numVertices; i++)
					if (!vertices[i].hasTag(1))
						vertices[i].blendBase(vertices[i], stepwidth,
								gradient[i]);
			} else {
				for (int i = 0; i < numVertices; i++)
					if (!vertices[i].hasTag(1)
							&& !vertices[i].hasTag(14))
						vertices[i].blendBase(vertices[i], stepwidth,
								gradient[i]);
			}

		}

	}

	// /////////////////////////////////////////////////////////////////

	/**
	 * threshold value to distinquish features from closed surface regions
	 */
	public void setFeatureDetect(double detect) {
		m_featureDetect.setValue(detect);
	}

	public double getFeatureDetect() {
		return m_featureDetect.getValue();
	}

	/**
	 * run thread.
	 */
	public void run() {
		m_bStopped = false;
		while (m_thread != null && m_bRunning) {
			
			// just compute the stuff, if we said so
			if (m_currLoop % m_prescRecompute == 0)
				m_bprescRecompute = true;
			else
				m_bprescRecompute = false;

			// perform one step of diffusion
			m_time = -System.currentTimeMillis();
			smoothingStep();
			m_time += System.currentTimeMillis();

			m_currLoop++;

			// Updates fire when the remaining loop count is a multiple of
			// m_numOfStepBetweenUpdates, so the last step (remaining 0) always triggers one;
			// m_numOfStepBetweenUpdates must not be 0 or the modulo throws.
			if ((m_maxNumLoops - m_currLoop) % m_numOfStepBetweenUpdates == 0) {

				update(this);
				// and wait a litte
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}

				// export images and models with zero padded numbers
				if (viewer != null && (createImages || createModels)) {

					// Numbers are zero-padded to four digits so exported files sort in order; from
					// 1000 on no padding is added.
					if (imagenr < 10) {
						if (createImages) {
							viewer
									.export(
											type,
											imagename + ".000" + imagenr
													+ fileExt, width, height);
						}
						// model
						if (createModels) {
							viewer.export(modelType, imagename + ".000"
									+ imagenr + modelFileExt);
							if (createDispFile)
								viewer.export(dispFileType, imagename + ".000"
										+ imagenr + ".jvd");
						}
					} else if (imagenr < 100) {
						if (createImages)
							viewer.export(type, imagename + ".00" + imagenr
									+ fileExt, width, height);
						if (createModels) {
							viewer.export(modelType, imagename + ".00"
									+ imagenr + modelFileExt);
							if (createDispFile)
								viewer.export(dispFileType, imagename + ".00"
										+ imagenr + ".jvd");
						}
					} else if (imagenr < 1000) {
						if (createImages)
							viewer.export(type, imagename + ".0" + imagenr
									+ fileExt, width, height);
						if (createModels) {
							viewer.export(modelType, imagename + ".0" + imagenr
									+ modelFileExt);
							if (createDispFile)
								viewer.export(dispFileType, imagename + ".0"
										+ imagenr + ".jvd");
						}
					} else {

						if (createImages)
							viewer.export(type, imagename + "." + imagenr
									+ fileExt, width, height);
						if (createModels) {
							viewer.export(modelType, imagename + "." + imagenr
									+ modelFileExt);
							if (createDispFile)
								viewer.export(dispFileType, imagename + "."
										+ imagenr + ".jvd");
						}
					}
					imagenr++;

				}

			}

			if (m_currLoop >= m_maxNumLoops)
				stop();

		}
		m_bStopped = true;
		update(this);
	}

	/**
	 * Initialize workshop.
	 */
	public void init() {
		super.init();
		// anisotrophic
		m_method = METHOD_ANISOTROPIC;
		m_stepwidth = 0.01;
		// number of cycles
		m_maxNumLoops = 100000;
		// update geometry every m_numOfStepBetweenUpdates steps
		m_numOfStepBetweenUpdates = 10;
		// start cycle at 1
		m_currLoop = 1;
		m_bStepFunc = true;
		// use explicit euler
		m_bImplicit = false;
		// reset feature threshold
		m_featureDetect.init();
		// selected vertices are not kept fixed
		m_bkeepSelected = false;
		// border of triangulated surface is kept fixed
		m_bkeepBoundary = true;
		// no feature coloring of vertices
		m_bshowVertCol = false;
		// use red and green coloring
		m_bUseRedGreen = false;
		// do update normally
		m_bUpdateElementNormals = true;
		// update vertex normals
		m_bUpdateVertexNormals = true;
		// show the gradient as vector field
		m_bShowGradient = false;
		// use mass matrix
		m_bUseMassMatrix = true;
		// use lumped mass matrix
		m_bUseLumpedMass = true;
		// dont reflect vertex normals from outside to inside
		m_bFlip = false;
		
		// try default
		m_prescSteps=5;
		m_prescStepWidth=0.4;
		// compute every step
		m_prescRecompute=1;
		m_bprescRecompute=true;
		
		// detect features by plain length
		m_methodDetect=0;
	}

	/**
	 * Smooth the mean curvature separately on feature and non feature vertices,
	 * skipping boundary vertices (tag 14).
	 */
	protected void smoothHE() {

		int numVertices = m_geom.getNumVertices();
		int numElements = m_geom.getNumElements();
		PiVector[] elements = m_geom.getElements();
		PdVector[] vertices = m_geom.getVertices();
		PiVector[] neighbours = m_geom.getNeighbours();
		
		// compute mean curvature if missing
		if (m_mean == null || m_mean.getSize() < numVertices)
			computeHE();

		PdVector lap = new PdVector(numVertices);
		int i, j, k, l, index1, index2, edges, inner;
		double stepwidth;
		int it, numIte;

		stepwidth = m_prescStepWidth;
		numIte = m_prescSteps;
		edges = 0;
		inner = 0;

		// count neighbours of the same kind
		int[][] vp = new int[numVertices][];
		int[] numP = new int[numVertices];
		for (i = 0; i < numVertices; i++)
			numP[i] = 0;

		// First pass only counts same-kind neighbours, so each per-vertex array can be allocated
		// at its exact size in the second pass.
		for (j = 0; j < numElements; j++)
			for (k = 0; k < 3; k++)
				if (neighbours[j].m_data[k] >= j) {
					index1 = elements[j].m_data[(k + 1) % 3];
					index2 = elements[j].m_data[(k + 2) % 3];

					// skip boundary vertices
					if (vertices[index1].hasTag(14))
						continue;

					// only smooth non boundary edges
					if (onEdge[index1]) {
						if (!vertices[index2].hasTag(14)
								&& onEdge[index2]) {
							numP[index1]++;
							numP[index2]++;
						}
					} else {
						if (!vertices[index2].hasTag(14)
								&& !onEdge[index2]) {
							numP[index1]++;
							numP[index2]++;
						}
					}

				}

		for (i = 0; i < numVertices; i++) {
			if (vertices[i].hasTag(14))
				continue;

			if (onEdge[i])
				edges++;
			else
				inner++;

		}

		int[] boundV = new int[edges];
		int[] inneV = new int[inner];
		int counter1 = 0, counter2 = 0;
		for (i = 0; i < numVertices; i++) {
			if (vertices[i].hasTag(14))
				continue;
			if (onEdge[i])
				boundV[counter1++] = i;
			else
				inneV[counter2++] = i;
		}

		// allocate neighbour lists
		for (i = 0; i < numVertices; i++)
			vp[i] = new int[numP[i]];
		for (i = 0; i < numVertices; i++)
			numP[i] = 0;

		for (i = 0; i < numElements; i++)
			for (k = 0; k < 3; k++)
				if (neighbours[i].m_data[k] >= i) {

					// skip boundary vertices
					index1 = elements[i].m_data[(k + 1) % 3];
					index2 = elements[i].m_data[(k + 2) % 3];
					if (vertices[index1].hasTag(14))
						continue;

					if (onEdge[index1]) {
						if (!vertices[index2].hasTag(14)
								&& onEdge[index2]) {
							vp[index1][numP[index1]] = index2;
							numP[index1]++;
							vp[index2][numP[index2]] = index1;
							numP[index2]++;
						}
					} else {
						if (!vertices[index2].hasTag(14)
								&& !onEdge[index2]) {
							vp[index1][numP[index1]] = index2;
							numP[index1]++;
							vp[index2][numP[index2]] = index1;
							numP[index2]++;
						}
					}

				}

		int index;

		for (it = 0; it < numIte; it++) {

			// calculate laplace operator

			lap.setConstant(0.);
			for (i = 0; i < inneV.length; i++) {
				index = inneV[i];
				for (l = 0; l < numP[index]; l++) {
					j = vp[index][l];
					lap.m_data[index] += m_mean.m_data[j];
				}
				// The Laplacian is the mean of neighbours minus the value itself; vertices without
				// neighbours keep a zero Laplacian and do not change.
				if (numP[index] > 1) {
					lap.m_data[index] /= (double) (numP[index]);
				} else if (numP[index] < 1)
					continue;
				lap.m_data[index] -= m_mean.m_data[index];
			}
			// smooth non feature vertices
			for (i = 0; i < inneV.length; i++)
				m_mean.m_data[inneV[i]] += stepwidth * lap.m_data[inneV[i]];

		}

		for (it = 0; it < numIte; it++) {

			// calculate laplace operator
			lap.setConstant(0.0);

			for (i = 0; i < boundV.length; i++) {
				index = boundV[i];
				for (l = 0; l < numP[index]; l++) {
					j = vp[index][l];
					lap.m_data[index] += m_mean.m_data[j];
				}
				if (numP[index] > 1) {
					lap.m_data[index] /= (double) (numP[index]);
				} else if (numP[index] < 1)
					continue;
				lap.m_data[index] -= m_mean.m_data[index];
			}

			for (i = 0; i < boundV.length; i++)
				m_mean.m_data[boundV[i]] += stepwidth * lap.m_data[boundV[i]];

		}

	}
}
