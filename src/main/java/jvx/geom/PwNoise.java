package jvx.geom;

import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PuData;

import jvx.project.PjWorkshop;

/**
 * Workshop Noise adds noise to the point set geometry.
 */
public class PwNoise extends PjWorkshop {
	
	/** 
	 * Reference to geometry to apply noise on.
	 */
	protected PgPointSet m_pointSet;

	/**
	 * Reference to the geometry as element set, if it is one.
	 */
	protected PgElementSet m_elemSet;

	/**
	 * Unchanged vertex base.
	 */
	protected PdVector[] m_vertices;
 
	/**
	 * Normals of undisturbed base surface.
	 */
	protected PdVector[] m_normals;
	
	/**
	 * Noise vector.
	 */
	protected PdVector[] m_noise;
	/**
	 * One flag per vertex telling whether it receives noise; set by newFrequence and sized with
	 * the vertex count in setGeometry.
	 */
	protected boolean[] m_bNoise;
	
	/**
	 * Frequency determining which share of vertices gets noise.
	 */
	protected PuInteger m_frequency;
		
	/**
	 * Amplitude of the noise.
	 */
	protected PuDouble m_eps;
	/**
	 * Without vertex normals, normal and tangential noise are both forced on, so only the full
	 * noise vector is applied.
	 */
	protected boolean m_bKeepBoundary;
	protected boolean m_bKeepSelected;
	protected boolean m_bTangential;
	protected boolean m_bNormal;
	protected boolean m_bUpdateNormals;
	protected boolean m_bHasElementNormals;
	protected boolean m_bHasVertexNormals;
	
	/**
	 * Clear all data references.
	 */
	public void close() {
		if(m_pointSet!=null) {
			m_pointSet.removeUpdateListener(this);
		}
		m_pointSet = null;
		m_elemSet = null;
		m_noise = null;
		m_normals = null;
		m_vertices = null;
	}

	/**
	 * Get diameter of point set.
	 * Reset parameter eps according to this diameter.
	 */ 
	public void reset() {
		super.reset();
		if(m_pointSet != null) {
			double diameter = m_pointSet.getDiameter();
			// Set parameter bounds for eps.
			m_eps.setDefValue(0.0);
			// Bounds scale with the geometry, e.g. diameter 10 gives a maximum amplitude of 2 with
			// steps 0.01 and 0.1.
			m_eps.setDefBounds(0.0, diameter/5.0, diameter/1000.0, diameter/100.0);
			m_eps.init();
			// Check for vertex normal; if not enforce noise in normal and tangential direction.
			m_bHasVertexNormals = m_pointSet.hasVertexNormals();
			if(!m_bHasVertexNormals) {
				m_normals=null;
				m_bNormal = true;
				m_bTangential = true;
			}
		}
		// Check wether pointSet comes from a PgElementSet
		if(m_elemSet != null) {
			m_bHasElementNormals = m_elemSet.hasElementNormals();
		} else {
			m_bHasElementNormals = false;
		}
		// Normals can only be recomputed if the geometry carries some; otherwise updating is
		// switched off.
		if(!m_bHasElementNormals && !m_bHasVertexNormals) {
			m_bUpdateNormals = false;
		}

		if(m_pointSet != null) {
			newNoise();
		}
	}

	public boolean isEnabledNoiseTangential() {
		return m_bTangential;
	}

	public void setEnabledNoiseNormal(boolean state) {
		m_bNormal = state;
	}

	
	/**
	 * Constructor.
	 */
	public PwNoise() {
		super(PsConfig.getMessage(54128));
		
		m_frequency	= new PuInteger(PsConfig.getMessage(54311), this);

		m_eps = new PuDouble(PsConfig.getMessage(54133), this);
		m_eps.setDefValue(0.0);
		m_eps.setDefBounds(0.0, 1.0, 0.001, 0.01);
		m_eps.init();

		if(getClass()==pwNoiseClass || 
			pwNoiseClass==null && 
			getClass() == (pwNoiseClass=loadClass("jvx.geom.PwNoise"))) {
			init();
		}
	}
	
	// Parameter control
	public void setEnabledKeepBoundary(boolean enable) {
		m_bKeepBoundary = enable;
	}
	public void setEnabledUpdateNormals(boolean enable) {
		m_bUpdateNormals = enable;
	}
	public void keepSelected(boolean enable) {
		m_bKeepSelected = enable;
	}

	public void noiseTangential(boolean enable) {
		m_bTangential = enable;
	}
	

	/*
	 * Apply a new noise distribution dependent on current frequency.
	 */
	public void newFrequence() {
		int numVert = m_pointSet.getNumVertices();
		// About one vertex in every `frequency` gets noise: 100 vertices with frequency 4 gives n
		// = 25. Frequency 1 gives n = numVert, so every vertex is flagged without random draws.
		int n = numVert/m_frequency.getValue();

		if(numVert <= n) {
			// flag every vertex to be noisy.
			for(int i=0; i<numVert; i++) {
				m_bNoise[i] = true;
			}
			return;
		}

		Random rand = new Random();
		for(int i=0; i<numVert; i++)	{
			m_bNoise[i] = false;
		}
		for(int i=0; i<n; i++) {
			// Redraws until an unflagged index is found, so exactly n distinct vertices are
			// flagged; n < numVert guarantees a free index exists.
			int ind = Math.abs(rand.nextInt())%numVert;
			while(m_bNoise[ind]==true) {
				ind = Math.abs(rand.nextInt())%numVert;
			}
			m_bNoise[ind] = true;
		}
	}

	/**
	 * Not implemented, has no effect.
	 */
	public void noise(	double eps,
						boolean keepBoundary, // do not displace boundary.
						boolean keepSelected, // do not displace selection.
						boolean tangential, // displace tangentially.
						boolean normal) { // displace in normal direction.
	}

	/**
	 * Displace the noisy vertices from their base positions by the scaled noise.
	 */
	public void noise() {
		double eps =  m_eps.getValue();
		int max = m_pointSet.getDimOfVertices();
		PdVector vect = new PdVector(max);
		PdVector offset = new PdVector(max);
		// mode 1 applies the full noise vector
		int mode = (m_bNormal && m_bTangential) ? 1 : 0;

		int m = m_pointSet.getNumVertices();
		PdVector[] vertices = m_pointSet.getVertices();
		PdVector vert = null;
		for(int j=0; j<m; j++) {
			if(m_bNoise[j]) {				
				// Vertices tagged 14 with keep boundary, tagged 1 with keep selected, or tagged 3
				// always go back to their base position.
				if( (m_bKeepBoundary && m_pointSet.hasTagVertex(j, 14)) ||
					(m_bKeepSelected && m_pointSet.hasTagVertex(j, 1)) ||
					(m_pointSet.hasTagVertex(j, 3))) {
					vert = m_vertices[j];
				} else {
					if(mode==0 && !m_bNormal && !m_bTangential) {
						vert = m_vertices[j];
					} else {
						// Select the noise component to apply
						if(mode != 0) {
							offset.copyArray(m_noise[j]);

						} else if(m_bNormal) {
							// The normal part is the noise projected on the normal; the tangential
							// part subtracts that projection. Both assume unit normals.
							double norAmount = PdVector.dot(m_normals[j], m_noise[j]);
							offset.multScalar(m_normals[j], norAmount);

						} else if(m_bTangential) {
							double norAmount = PdVector.dot(m_normals[j], m_noise[j]);
							offset.blendBase(m_noise[j], -norAmount, m_normals[j]);
						}
						// The result is base + eps * offset, always computed from the saved base,
						// so noise never accumulates over repeated calls.
						vect.blendBase(m_vertices[j], eps, offset);
						vert = vect;
					}
				}
			} else { 
				vert = m_vertices[j];
			}
		vertices[j].copyArray(vert);
		}
		// Updating normals
		if(m_bUpdateNormals && m_bHasVertexNormals)		m_pointSet.makeVertexNormals();
		if(m_bUpdateNormals && m_bHasElementNormals && m_elemSet != null) m_elemSet.makeElementNormals();
	}

	/**
	 * Apply a new random noise vector to every vertex.
	 */
	public void newNoise() {
		int i, j, n = m_pointSet.getNumVertices();
		int max = m_pointSet.getDimOfVertices();
		for(j=0; j<n; j++) {
			for(i=0; i<max; i++) {
				final double randValue = Math.random();
				// Maps [0,1) to [-1,1): 0.75 becomes 0.5. Each component is uniform, so the
				// amplitude is set by eps alone.
				double num = (randValue-.5)*2.0;
				m_noise[j].m_data[i] = num;
			}
		}
	}

	/**
	 * Update geometry.
	 * @param event   Reference to the data that was modified.
	 */
	public boolean update(Object event) {
		if(event == m_pointSet) {
			// Skips the events this workshop sends itself and those during a modal dialog, so its
			// own changes do not reset the base.
			if(isUpdateSender()) {
				return true;
			}
			if(isModal()) {
				return true;
			}
			// An outside change to the geometry becomes the new base, then the noise is applied
			// again.
			setGeometry(m_pointSet);
			noise();
			return super.update(this);
		}

		else if(event == m_frequency) {
			newFrequence();
			noise();
			return super.update(this);
		}
		else if(event == m_eps) {
			noise();
			return super.update(this);
		}
		return super.update(event);
	}

	/**
	 * Define whether selected vertices are kept unchanged.
	 */
	public void setEnabledKeepSelected(boolean enable) {
		m_bKeepSelected = enable;
	}
	
	public boolean isEnabledNoiseNormal() {
		return m_bNormal;
	}
	
	public boolean isEnabledUpdateNormals() {
		return m_bUpdateNormals;
	}
	
	public void noiseNormal(boolean enable) {
		m_bNormal = enable;
	}
	
	/**
	 * (Re-)Implement setGeometry interface.
	 */
	public void setGeometry(PgGeometry geom) {

		if(! (geom instanceof PgPointSet)) {
			PsDebug.warning("workshop requires instance of PgPointSet.");
			return;
		}

		super.setGeometry(geom);
		m_pointSet = (PgPointSet)geom;

		m_pointSet.addUpdateListener(this);
		int n = m_pointSet.getNumVertices();
		int dim = m_pointSet.getDimOfVertices();
		m_vertices = PdVector.realloc(m_vertices, n, dim);
		PdVector.copy(m_vertices, 0, m_pointSet.getVertices(), 0, n);
		
		m_bHasVertexNormals = m_pointSet.hasVertexNormals();
		if(m_bHasVertexNormals) {
			m_normals = PdVector.realloc(m_normals, n, dim);
			PdVector.copy(m_normals, 0, m_pointSet.getVertexNormals(), 0, n);
		} else { // Point set has no vertex normals.
			m_normals = null;
			m_bNormal = true;
			m_bTangential = true;
		}
		m_noise = PdVector.realloc(m_noise, n, dim);

		// New flag entries start as true, so every vertex is noisy until a frequency is applied.
		m_bNoise = PuData.realloc(m_bNoise, n, true);
		if(geom instanceof PgElementSet) {
			m_elemSet = (PgElementSet)geom;
			// Marks the boundary so the keep-boundary test can read the tag of the vertices.
			m_elemSet.markBoundary();
		} else {
			m_elemSet = null;
		}
		
		// Reset must come after the arrays are sized, since it fills m_noise.
		this.reset();
	}

	public boolean isEnabledKeepBoundary() {
		return m_bKeepBoundary;
	}


	/**
	 * Define whether normals are updated after applying noise.
	 */
	public void updateNormals(boolean enable) {
		m_bUpdateNormals = enable;
	}

	private static Class pwNoiseClass;
	private static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Initialize parameters.
	 */
	public void init() {
		super.init();
		m_bKeepBoundary = false;
		m_bKeepSelected = false;
		m_bTangential 	= false;
		// By default noise goes along the normal only, and normals are recomputed afterwards.
		m_bNormal 		= true;
		m_bUpdateNormals	= true;
		m_bHasElementNormals = false;
		m_bHasVertexNormals = false;
		
		// Set parameter bounds for frequency.
		m_frequency.setDefBounds(1, 10, 1, 2);
		m_frequency.setDefValue(1);
		m_frequency.init();
	}


	// Getter and setter.
	
	/**
	 * Query wether selected vertices are to be kept constant.
	 */
	public boolean isEnabledKeepSelected() {
		return m_bKeepSelected;
	}

	/**
	 * Set the noise amplitude.
	 */
	public void setAmplitude(double eps) {
		m_eps.setValue(eps);
	}

	public double getAmplitude() {
		return m_eps.getValue();
	}

	public void setEnabledNoiseTangential(boolean enable) {
		m_bTangential = enable;
	}

	public void keepBoundary(boolean b) {
		m_bKeepBoundary = b;
	}
	
}
