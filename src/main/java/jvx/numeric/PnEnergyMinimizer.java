package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * PnEnergyMinimizer. This class implements an energy minimizer taking a PnEnergy.
 * The energy is minimized using a conjugate gradient method.
 */
 public class PnEnergyMinimizer 
				extends			PsObject		
				implements		Runnable	{

	/** Energy types */
	public static final int						DIRICHLET		= 1;		
	public static final int						AREA				= 2;
	public static final int						CONFORMAL		= 3;
	public static final int						SPRING			= 4;
	public static final int						ALIGNMENT		= 5;
	public static final int						VOLUME			= 6;
	public static final int						GAUSS				= 7;

	/** working reference to surface to work on */
    protected PgElementSet				m_surface;
	/** working reference to domain to work on */
    protected PgElementSet				m_domain;
	

	/** vector field to store and display gradients */
	protected PgVectorField				m_vf;
	
	/** optionally an already computed hessian */
	protected PdMatrix						m_hessian;

	/** optionally to enabe logging of minmization process. */
	protected boolean							m_bLogEnergy					= 	false;
	/** optionally to disable redraw of minmization process. */
	protected boolean							m_bReduceRedraw				= 	false;
	/** optionally to enable updating of surface normals during minimization. */
	protected boolean							m_bUpdateNormals				= 	false;
	/** optionally to disable updating of domain during minimization. */
	protected boolean							m_bUpdateDomain				= 	true;

	// Options for eigenvector computation.
	/** Jacobi method used for eigenvalue and eigenvector computation. */
	protected PnJacobi					m_jacobi								=	new PnJacobi();

	/** optionally to disable fixing of marked vertices. */
	protected boolean							m_bFixMarkedVertices			= 	true;
	/** local vertex coordinate vector. */
	protected PdVector			 			m_coord;
	/** Conjugate gradient solver for optimization. */
	protected PnConjugateGradient	m_cgMethod;
	/** Reference to actual energy to minmize. */
    protected PnEnergy						m_energy;
	/** number of minimization steps to perform in run of minimization. */
	protected int								m_numLoops;
	/** actual loop in current minimization run. */
	protected int								m_currLoop;
	/** Tolerance for conjugate gradient. */
	protected double							m_cgEps;
	/** energy value before minmization. */
	protected double							m_initialEnergy;
	/** energy value after minmization. */
	protected double							m_finalEnergy;
	/** number of iterations done by conjugate gradient method. */
	protected int								m_numIterations;
	/** Delegated thread for minimisation. */
	protected Thread						m_thread;
	/** computed eigenvectores of Hessian. */
	protected PdVector[]					m_eVector;
	/** computed eigenvalues of Hessian. */
    protected PdVector					m_eValue;
	/** indices of sorted eigenvalues and eigenvectors. */
	protected int[]							m_evSortInd;
	/** if true, the spectrum is taken from the energy, otherwise computed from the Hessian. */
	protected boolean							m_bHessianIsL2Normalized	=	true;
	/** optionally to use constrain matrix. */
	protected boolean							m_bUseConstrainMatrix		=	false;


	/** initial stepsize for simple steps (in place of conjugate gradient methods). */
	protected double							m_step = 0.01;
	/** direct access to step method instead of conjugate gradient methods. */
	protected boolean			 				m_bUseSteps	= false;
	/** running thread. */
	protected boolean							m_bRunning = false;
	/** stopped thread. */
	protected boolean							m_bStopped = true;

				
	/** cached class object of this class */
	private static Class ownClass;

	/** Default Constructor. */
	public PnEnergyMinimizer() {
		m_cgMethod = new PnConjugateGradient();
		m_energy = null;
		m_coord  = new PdVector();

		// Runs init() only when the runtime class is exactly this one, so a subclass can run its
		// own init after its fields are set up. The Class object is looked up once and cached in
		// ownClass.
		if (getClass() == ((ownClass != null) ? ownClass : (ownClass = classForName("jvx.numeric.PnEnergyMinimizer")))) {
			init();
		}
	}
			
	/** Set given elementset to work on. */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if(surface == null)	{
			PsDebug.error("missing surface", this);
			return false;
		}
		// Make sure that both sets contain same vertices.
		if(domain != null && domain.getNumElements() != surface.getNumElements())	{ 
			domain.copy(surface);
		}
		
		synchronized (this) {
			m_domain = domain;
			m_surface = surface;
			
			if(m_bUpdateNormals) {
				// Vertex normals are built here unless the energy has both m_bTangential and
				// m_bNormal set.
				if (m_energy == null || !m_energy.m_bTangential || !m_energy.m_bNormal) {
					surface.makeVertexNormals();
				}
			}
	
			// get working vector field.
			m_vf = surface.getVectorField(PsConfig.getMessage(45053));
			if (m_vf != null) {
				m_vf.setGeometry(surface);
			} else  {
				showNone();
			}
	
			// set local vertex Coordinate vector.
			int	dim = surface.getDimOfVertices();
			int	numVert = surface.getNumVertices();
			PdVector[] vert = surface.getVertices();
			// Flattens the vertices into one vector of size dim*numVert, vertex by vertex, so
			// vertex i, coordinate k sits at index i*dim+k.
			m_coord.setSize(dim*numVert);
			int ipos = 0;
			for(int i=0; i<numVert; i++)	{
				for(int k=0; k<dim; k++)	{
					m_coord.m_data[ipos++] = vert[i].m_data[k];
				}
			}
	
			// update energy.
			m_initialEnergy	= Double.NaN;
			m_finalEnergy		= Double.NaN;
			if(m_energy != null)	{
				// If the energy rejects the surface, the method returns false while m_surface is
				// already set and both energy values are NaN.
				if(!m_energy.setSurface(domain, surface)) {
					return false;
				}
				m_initialEnergy = m_energy.eval(m_coord);
				m_finalEnergy = m_initialEnergy;
			}
		}
		
		updatePanels(this);	// local Panel
		return true;
	}

	/**
	 * Get reference to elemntset to work on.
	 */
	public PgElementSet getSurface() {
		return m_surface;
	}

	/**
	 * Get reference to domain elemntset.
	 */
	public PgElementSet getDomain() {
		return m_domain;
	}

	/**
	 * Set whether to update the domain during minimizations.
	 */
	public void setUpdateDomain(boolean bUpdateDomain) {
		if(m_bUpdateDomain == bUpdateDomain) {
			return;
		}
		m_bUpdateDomain = bUpdateDomain;
		// match domain to surface if they are of same number of vertices
		if(m_bUpdateDomain && m_domain != null && m_surface != null && m_domain != m_surface 
		  && m_domain.getNumVertices() == m_surface.getNumVertices()
		  && m_domain.getDimOfVertices() == m_surface.getDimOfVertices()) {
			m_domain.copy(m_surface);
		}
	}

	/**
	 * toggle whether to update the domain during minimizations.
	 */
	public void enableUpdateDomain(boolean bUpdateDomain) {
		m_bUpdateDomain = bUpdateDomain;
	}

	/** 
	 * Check marked vertices or not.
	 */
	public boolean isEnabledFixVertices() {
		return m_bFixMarkedVertices;
	}

	/** 
	 * Set to check marked vertices or not.
	 */
	public void setEnabledFixVertices(boolean newVal) {

		if(m_bFixMarkedVertices == newVal) {
			return;		// no change
		}
		m_bFixMarkedVertices = newVal;
		if(m_energy != null) {
			m_energy.m_bFixMarkedVertices = newVal;
		}
	}

	/**
	 * Set constraints on vertices between fixed and moving vertices.
	 * When enabled the energy is computed and optimized only using vertex
	 * coordinates corresponding to variable (non-marked) vertices.
	 * That is instead of computing Hessian of function F wrapping it with 
	 * X = (X_fix, X_var) in R3n, F(x) = F(C X_var),  with C to restriction
	 * operator n x (m-r), r being number of fixed vertices.
	 * This has an effect on eigenvalue computation somehow.
	 */
	public boolean isEnabledConstrainMatrix() {
		return m_bUseConstrainMatrix;
	}

	/**
	 * Set constraints on vertices between fixed and moving vertices.
	 * When enabled the energy is computed and optimized only using vertex
	 * coordinates corresponding to variable (non-marked) vertices.
	 * That is instead of computing Hessian of function F wrapping it with 
	 * X = (X_fix, X_var) in R3n, F(x) = F(C X_var),  with C to restriction
	 * operator n x (m-r), r being number of fixed vertices.
	 * This has an effect on eigenvalue computation somehow.
	 */
	public void setEnabledConstrainMatrix(boolean newVal) {
		m_bUseConstrainMatrix = newVal;
		showNone();
		if(m_energy != null) {
			m_energy.setEnabledConstrainMatrix(m_bUseConstrainMatrix);
			// The energy is reinitialized because switching the constraint matrix changes which
			// coordinates it works on.
			m_energy.setSurface(m_domain, m_surface);
		}
	}

	/**
	 * Get reference to energy important for displays with energy panels.
	 */
	public PnEnergy getEnergy() {
		return m_energy;
	}

	/**
	 * Set a new energy object and initialize it with surface.
	 */
	public void setEnergy(PnEnergy newEnergy) {
		m_energy = newEnergy;
		// Without a surface, the energy is stored but not initialized, and the energy values keep
		// their old state.
		if (m_surface != null) {
			m_energy.m_bFixMarkedVertices = isEnabledFixVertices();
			m_energy.setEnabledConstrainMatrix(isEnabledConstrainMatrix());
			m_energy.setSurface(m_domain, m_surface);
			m_initialEnergy = m_energy.eval(m_coord);
			m_finalEnergy = m_initialEnergy;
		}
		showNone();
	}

	/**
	 * Set number of minimization steps to perform in run of minimization.
	 */
	public void setNumLoops(int newVal) {
		m_numLoops = newVal;
	}

	/** get stepsize for simple steps (in place of conjugate gradient methods) instead. */
	public double getInitialStepsize() {
	  return m_step;
	}

	/** set stepsize for simple steps (in place of conjugate gradient methods) instead. */
	public void setInitialStepsize(double h) {
	  m_step = h;
	}

	/**
	 * Update check for energy, surface and array updates.
	 */
	public boolean update(Object event) {
		// An event from the domain is forwarded as an update of this minimizer.
		if(m_domain != null && m_domain == event) {
			return super.update(this);
		}
		// A change to the Jacobi settings invalidates the cached spectrum and redraws the domain.
		if (m_domain != null && event == m_jacobi) {
			showNone();
			m_domain.update(m_domain);
		}
		return super.update(event);
	}
				
	/** 
	 * Get number of actual eigen solver. 
	 */
	public String[] getEigenSolver() {
		String[] eigenSolver = new String[1];
		eigenSolver[0] = PsConfig.getMessage(true, 54000, "Jacobi");
		return eigenSolver;
	}

	/** 
	 * Select number of actual eigen solver. 
	 */				 
	public void setEigenSolver(int index) {
	}

	/** 
	 * Compute eigenvectors of Hessian of energy. 
	 * Returns number of eigenvalues, or -1 on failure. 
	 */
	public int computeEigenvectors() {
		PsDebug.message(PsConfig.getMessage(63016)+" ...");
		int size;
		if(m_eValue == null) {
			m_eValue = new PdVector();
		}
		PsDebug.message("\t"+PsConfig.getMessage(63017)+"      = "+String.valueOf(m_bHessianIsL2Normalized));
		PsDebug.message("\t"+PsConfig.getMessage(63018)+" = "+m_bUseConstrainMatrix);
		PsDebug.message("\t... "+PsConfig.getMessage(63019)+"           = "+m_energy.m_bUseConstrainMatrix);
		// In the L2-normalized case, the spectrum comes straight from the energy. Otherwise it is
		// computed from the Hessian with Jacobi.
		if (m_bHessianIsL2Normalized) {
			PsDebug.message("\t"+PsConfig.getMessage(63030));
			m_eVector = m_energy.getSpectrum(m_eValue, m_eVector);
			PsDebug.message("\t"+PsConfig.getMessage(63031));
			size = m_eValue.getSize();
			// Set up an integer array for the eigen value sort indices.
			m_evSortInd = new int[size];
			// Sort the eigen values:
			PuMath.heapsort(size, m_eValue.m_data, m_evSortInd);
		} else {
			PsDebug.message("\t"+PsConfig.getMessage(63030));
			m_hessian = m_energy.evalHessian(m_hessian);
			PsDebug.message("\t"+PsConfig.getMessage(63031));
			size = m_hessian.getSize();
			// A size of -1 marks a non-square Hessian, which cannot be decomposed.
			if(size == -1) {
				PsDebug.message("\t..."+PsConfig.getMessage(63020));
				PsDebug.error("Hessian is non-square matrix", m_hessian);
				return -1;
			}

			if (m_energy.m_bUseConstrainMatrix) {
				PsDebug.message("\t"+PsConfig.getMessage(63032));
				PdMatrix C = m_energy.m_constrain;
				// Compute Hesse(x) = C^T Hesse(Cx) C.
				PdMatrix H = new PdMatrix(size);
				H.mult(m_hessian, C);
				C.transpose();
				m_hessian.mult(C, H);
				C.transpose();
				PsDebug.message("\t"+PsConfig.getMessage(63031));
			}
			m_eValue.setSize(size);
			// Set up an integer array for the eigen value sort indices.
			m_evSortInd = new int[size];
			m_eVector = PdVector.realloc(m_eVector, size, size);
			int maxSweep = 0;

            if (m_jacobi.isDoublePrecision()) {
				PsDebug.message("\t"+PsConfig.getMessage(63033));
				PnJacobi.computeEigenvectors(m_hessian, size, m_eValue, m_eVector);
			} else {
				PsDebug.message("\t"+PsConfig.getMessage(63034));
				PnJacobi.fcomputeEigenvectors(m_hessian, size, m_eValue, m_eVector);
			}
			if (PnJacobi.isInterrupted()) {
				PsDebug.warning("Computation of spectrum aborted by user.");
				return -1;
			}

			PsDebug.message("\t"+PsConfig.getMessage(63031));
			// Sort the eigen values:
			PuMath.heapsort(size, m_eValue.m_data, m_evSortInd);
		}
		PsDebug.message("\t..."+PsConfig.getMessage(63021));
		return size;
	}

	/** 
	 * Display Hessian of energy. 
	 */
	public void printHessian() { 
		m_hessian = m_energy.evalHessian(m_hessian);
		PsDebug.message(PsConfig.getMessage(63015)+" = \n"+m_hessian.toString());
	}
		
	/** 
	 * Display gradient of energy. 
	 */
	public void printGradient() { 
		PdVector grad = m_energy.evalGradient(m_coord, null);
		int dim = m_surface.getDimOfVertices();
		int numVert = m_surface.getNumVertices();
		PdVector[] vert = m_surface.getVertices();
		StringBuffer sb = new StringBuffer(PsConfig.getMessage(63014)+" =\n");
		int digits = Integer.toString(numVert).length()+1;
		for (int i=0; i<numVert; i++)	{
			sb.append("\t ["+PuString.intToString(i, digits)+"] = {");
			sb.append(String.valueOf(grad.getEntry(i*dim)));
			for (int k=1; k<dim; k++)	{
				int ipos = i*dim+k;
				sb.append(", "+String.valueOf(grad.getEntry(ipos)));
			}
			if (vert[i].hasTag(14)) {
			  sb.append("} Attr = { BND, ... }");
			}
			sb.append("}\n");
		}
		PsDebug.message(sb.toString());
	}
						
	/** 
	 * Show no vector field on geometry. 
	 */
	public void showNone() {
	  // Clears the cached eigen data along with the fields, so that any setting change forces the
	  // spectrum to be recomputed.
	  if(m_surface != null) 
	      m_surface.removeAllVectorFields();
	  m_vf			= null;
		m_eVector = null;
		m_eValue  = null;
		m_evSortInd = null;
	}
						
	/** 
	 * Show vector field gradient on geometry. 
	 */
	public void showGradient() { 
		PdVector grad = m_energy.evalGradient(m_coord, null);
		int dim = m_surface.getDimOfVertices();
		int numVert = m_surface.getNumVertices();
		// The field is looked up again only if one was already held. Otherwise a new field named
		// by message 45053 is created and attached.
		if(m_vf != null) {
			m_vf = m_surface.getVectorField(PsConfig.getMessage(45053));
		}
		if(m_vf == null) {
			m_vf = new PgVectorField(dim);
			m_vf.setName(PsConfig.getMessage(45053));
			m_surface.addVectorField(m_vf);
		}
		m_vf.setGeometry(m_surface);
		PdVector[] field = m_vf.getVectors();
		int ipos = 0;
		for (int i=0; i<numVert; i++)	{
			for (int k=0; k<dim; k++)	{
				field[i].m_data[k] = grad.m_data[ipos++];
			}
		}
	}
						
	/** 
	 * Show vector field eigenvector on geometry. 
	 */
	public void showEigenvector(int which)	{
		int dim = m_surface.getDimOfVertices();
		int numVert = m_surface.getNumVertices();
		PdVector[] verts = m_surface.getVertices(); 

		// Make sure the eigenvectors are available.
		if (m_eVector == null) {
			// Eigenvectors are computed lazily on first use. showNone() clears them, so they are
			// rebuilt after a change of energy, surface or options.
			if (computeEigenvectors() == -1) {
				return;
			}
			getInfoPanel().update(this);
		}
		// Get or create the working vector field on the surface.
		m_vf = m_surface.getVectorField(PsConfig.getMessage(45053));
		if(m_vf == null) {
			m_vf = new PgVectorField(dim);
			m_vf.setName(PsConfig.getMessage(45053));
			m_surface.addVectorField(m_vf);
		}
  	m_vf.setGeometry(m_surface);
		PdVector[] field = m_vf.getVectors();
		int k=-1;
		int ipos = 0;
		for (int i=0; i<numVert; i++)	{
			try	{
				// Without a constraint matrix, vertices tagged 14 get a zero vector, and ipos does
				// not advance for them. So the eigenvector entries are consumed only by the
				// remaining vertices, in order.
				if(!m_energy.m_bUseConstrainMatrix && verts[i].hasTag(14)) {
					field[i].setConstant(0.0);
				} else {
					for (k=0; k<dim; k++){
						PdVector vs = m_eVector[m_evSortInd[which]];
						field[i].m_data[k] = vs.m_data[ipos];
						ipos++;
					}
				}
			} catch(ArrayIndexOutOfBoundsException ex) {
				PsDebug.warning("ArrayIndexOutOfBoundsException, i="+i+", k="+k+", ipos="+ipos);
			}
		}
	}
				
	/** 
	 * Display all eigenvectors. 
	 */
	public void printEigenvectors() {
		// Make sure the eigenvectors are available.
		if (m_eVector == null) {
			if (computeEigenvectors() == -1) {
				return;
			}
			getInfoPanel().update(this);
		}
		PnJacobi.printEigenvectors(m_eValue.getSize(), m_eValue, m_eVector);
	}
		
	/** 
	 * Store eigenvectors as vector fields on surface. 
	 */
	public void saveEigenvectors() {
		// Make sure the eigenvectors are available.
		if (m_eVector == null) {
			if (computeEigenvectors() == -1) {
				return;
			}
			getInfoPanel().update(this);
		}

		m_surface.removeAllVectorFields();

		int dim = m_surface.getDimOfVertices();
		int numVert = m_surface.getNumVertices();
		PdVector[] verts = m_surface.getVertices(); 

		// Adds one vector field per eigenvector, in ascending eigenvalue order. Any earlier fields
		// on the surface were removed above.
		for(int i=0, meng=m_eVector.length; i<meng; i++) {
			PgVectorField vf = new PgVectorField(dim);
			vf.setName(PsConfig.getMessage(45055)+"["+String.valueOf(i)+"]");
			m_surface.addVectorField(vf);
			vf.setGeometry(m_surface);
			PdVector field[] = vf.getVectors();
			int k=-1;
			int ipos = 0;
			for (int j=0; j<numVert; j++)	{
				try	{
					if(!m_energy.m_bUseConstrainMatrix && verts[j].hasTag(14)) {
						field[j].setConstant(0.0);
					} else {
						for (k=0; k<dim; k++){
							PdVector vs = m_eVector[m_evSortInd[i]];
							field[j].m_data[k] = vs.m_data[ipos];
							ipos++;
						}
					}
				} catch(ArrayIndexOutOfBoundsException ex) {
					PsDebug.warning("ArrayIndexOutOfBoundsException, i="+j+", k="+k+", ipos="+ipos);
				}
			}
		}
	}

	private static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

	/** 
	 * Restore coordinates from array.
	 */
	private void restoreCoords(PdVector coord, PdVector[] verts, int numVert, int dim) {
		int ipos=0;
		for (int i=0; i<numVert; i++)	{
			for (int k=0; k<dim; k++)	{
				coord.m_data[ipos++] = verts[i].m_data[k];
			}
		}
	}


	/** 
	 * Get minimized energy. 
	 */
	public double minimize() {
		// start() returns as soon as the thread is launched, so the value returned is the final
		// energy of the previous run, or NaN.
		start();
		return m_finalEnergy;
	}

	/** 
	 *  Starts the optimization loop. 
	 */
	public void start() {
		// Refuses to start while a previous run is active or its thread has not yet reached its
		// end.
		if (!m_bStopped || m_bRunning) {
			return;
		}
		m_currLoop=0;
		// If m_numLoops is zero or negative, no thread is started.
		if(m_currLoop >= m_numLoops) {
			return;
		}
		m_bRunning		= true;
		m_thread			= new Thread(this, "JavaView: Energy Minimization");
		m_thread.setPriority(Thread.NORM_PRIORITY);
        m_thread.start();
	}

	/** 
	 *  Stop the optimization loop. 
	 */
	public void stop() {
		if (m_bRunning) {
	  	m_bRunning = false;
			m_thread = null;
			m_cgMethod.setStopped(true);
			updatePanels(this);
		}
		// Resets the mode to conjugate gradient, so each step(int) call has to select simple steps
		// again.
		m_bUseSteps = false;
	}

	/** 
	 * Check for stopped state. 
	 */
	public boolean isStopped() {
		return m_bStopped;
	}

	/** 
	 * Check for running state. 
	 */
	public boolean isRunning() {
		return m_bRunning;
	}

	/**
	 * Main minimization routine
	 */
	private void minimizeStep() {
		m_eVector = null;
		m_eValue  = null;

		if(m_surface == null) {
			PsDebug.warning("missing elementSet");
			return;
		} else {
			int dim;
			PdVector vert[];
			
			synchronized (this) {
				// Holds the lock for the whole minimization, so setSurface cannot replace
				// m_surface or m_coord in the middle of the write-back.
				m_energy.initSurface(m_domain, m_surface);

				// Compute initial energy.
				m_initialEnergy 	= m_energy.eval(m_coord);
				m_finalEnergy 		= m_initialEnergy;
				if(m_bLogEnergy)	{
					PsDebug.message("\t "+PsConfig.getMessage(63009)+" = "+m_initialEnergy);
				}
				if (!m_bReduceRedraw) {
					updatePanels(this);	// local Panel
				}
				
				// Start conjugate gradient method doing energy minimization.
				m_finalEnergy 	= m_cgMethod.dfrprmn(m_coord, m_cgEps, m_energy);
				if (!m_bReduceRedraw) {
				  updatePanels(this);	// local Panel
				}
				
				// Get number of iterations.
				m_numIterations = m_cgMethod.getNumIterations();
				if(m_bLogEnergy)	{
					PsDebug.message("\t "+PsConfig.getMessage(63010)+"     = "+m_finalEnergy+" "+PsConfig.getMessage(63011)+" "+m_numIterations+" "+PsConfig.getMessage(63012));
				}
	
				// Get minimal Coordinates.
				if(m_surface.getNumVertices() * m_surface.getDimOfVertices() == m_coord.getSize()) {
					vert = m_surface.getVertices();
					dim = m_surface.getDimOfVertices();
					int numVert = m_surface.getNumVertices();
					// Restore Surface with new vertex coordinates.
					int ipos=0;
					for (int i=0; i<numVert; i++)	{
						for (int k=0; k<dim; k++)	{
							vert[i].m_data[k] = m_coord.m_data[ipos++];
						}
					}
					// Update vertex normals.
					if (m_bUpdateNormals) {
						m_surface.makeVertexNormals();
					}
					// update face normals.
					if (m_surface.hasElementNormals()) {
						m_surface.makeElementNormals();
					}
					// match domain to surface if both are available.
					if(m_domain != null && m_bUpdateDomain && m_domain != m_surface
						&& m_domain.getNumVertices() == numVert
						&& m_domain.getDimOfVertices() == dim) {
						m_domain.copy(m_surface);
					}
				}
			}
		}
	}

	/**
	 * Uses simple steepest descent method to perform a step in energy reduction.
	 * Depending on Energy it might be necessary to apply this first, before using conjugated gradient 
	 * method. 
	 */
	public synchronized void step()	{
		int dim, numVert;
		PdVector vert[];
		
		dim = m_surface.getDimOfVertices();
		numVert = m_surface.getNumVertices();
		vert = m_surface.getVertices();

		PdVector gradient = null;
		// Compute initial energy and gradient.
		m_initialEnergy 	= m_energy.eval(m_coord);
		gradient=m_energy.evalGradient(m_coord, gradient);

		double h = m_step;
		int iter = 0;
		do	{
			int ipos = 0;
			for (int i=0; i<numVert; i++)	{
				for (int k=0; k<dim; k++)	{
					// Every trial starts again from the stored vertex positions, not from the
					// previous trial, so the trials never add up.
					m_coord.m_data[ipos] = vert[i].m_data[k] - h*gradient.m_data[ipos];
					ipos++;
				}
			}
			// h is divided by 5 after each trial, so a trial uses m_step, m_step/5, m_step/25 and
			// so on. When the loop ends, h is already one step smaller than the step that was
			// used. With m_step = 0.01, an accepted first trial leaves h = 0.002.
			h /= 5.0;
			m_finalEnergy = m_energy.eval(m_coord);
		} while (++iter < 15 && m_initialEnergy <= m_finalEnergy);

		if(iter < 15)	{
			if(m_bLogEnergy)
				PsDebug.message("\t "+PsConfig.getMessage(63010)+"     = "+
					m_energy.eval(m_coord)+" "+PsConfig.getMessage(63013)+" h = "+h);
	
			// Restore Surface with new vertex coordinates.
			int ipos=0;
			for (int i=0; i<numVert; i++)	{
				for (int k=0; k<dim; k++)	{
					vert[i].m_data[k] = m_coord.m_data[ipos++];
				}
			}
			// Update vertex normals.
			if (m_bUpdateNormals) {
				m_surface.makeVertexNormals();
			}
			// update face normals.
			if (m_surface.hasElementNormals()) {
				m_surface.makeElementNormals();
			}
		} else {
			// Multiplying by 5 undoes the last division, so the message reports the smallest step
			// that was actually tried.
			PsDebug.warning("unable to do a steepest descent with stepsize = "+5.0*h);
			// Resets m_coord from the vertex positions, which stay unchanged while trials run,
			// because each trial overwrote m_coord.
			restoreCoords(m_coord, vert, numVert, dim);
			m_finalEnergy	= m_initialEnergy;
		}
	}

    /**
	 * Start a loop of simple steepest descent steps.
	 */
	public void step(int ksteps) {
		// ksteps is not used. The number of steps comes from m_numLoops.
		m_bUseSteps = true;
		start();
	}

	/**
	 * Access to energy panel for setting eigenvalue methods and parameters
	 * and viewing eigenvalues.
	 */
	public PsPanel getEigenSolverPanel(int which) {
		switch(which)	{
			case 0:	
				return m_jacobi.getInfoPanel();
			case 1:			 
				return null; 
			case 2:			 
				return null;
			default: 				
				return null;
		}
	}

	/**
	 * Runs the optimization loop in a different thread.
	 */
	public void run() {
		// m_bStopped is false for the whole life of this thread, and start() checks it, so a
		// second thread cannot be started while this one is still finishing.
		m_bStopped = false;
		while (m_thread != null && m_bRunning)	{
	  	if (m_bUseSteps) {
				step();
			} else {
				minimizeStep();
	  	}
			m_currLoop++;
			// With reduced redraw, the screen is updated only when the remaining loop count is a
			// multiple of 5. With 12 loops, that is after loops 2, 7 and 12.
			if (!m_bReduceRedraw || (m_numLoops-m_currLoop)%5 == 0) {
				update(this);             // update screen
			}
			// stop() clears m_thread and m_bRunning, which ends the while loop after the sleep.
			if (m_currLoop >= m_numLoops) {
			  stop();
			}
	  	try {
	  		Thread.sleep(50);         // 50 ms
	  	} catch (InterruptedException ie) { }
		}
		m_bStopped = true;				
		update(this);             // update screen
	}

	/** 
	 * Print eigenvalues. 
	 */
	public void printEigenvalues() {
		// Make sure the eigenvectors are available.
		if (m_eVector == null) {
			if (computeEigenvectors() == -1) {
				return;
			}
			getInfoPanel().update(this);
		}
		PnJacobi.printEigenvalues(m_eValue.getSize(), m_eValue);
	}

	/**
	 * Initialize.
	 */
	public void init() {
		super.init();
		// stop() also resets m_bUseSteps, so a fresh object starts in conjugate gradient mode.
		stop();
		m_numLoops = 1;
		m_initialEnergy = Double.NaN;
		m_finalEnergy = Double.NaN;
		m_cgEps   = 1.e-10;
		m_jacobi.addUpdateListener(this);
		showNone();
	}
}
