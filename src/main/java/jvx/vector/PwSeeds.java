package jvx.vector;

import java.awt.Color;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;

import jvx.geom.PgPointSetOnElementSet;
import jvx.numeric.PnVertexRK;
import jvx.project.PjWorkshop;

/**
 *  Work shop for visualisation of vector fields on surfaces. The work shop realizes an 
 *  animation of particles (seeds) which follow a vector field.
 * 
 */


public class PwSeeds extends PjWorkshop implements PsTimeListenerIf
{
//////////////////////////////////////////////////////////////////
//							DATA						 		//
//////////////////////////////////////////////////////////////////
	
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		if(m_display != null) {
			m_display.setBackgroundColor(Color.white);
			m_display.setEnabledZBuffer(true);
		}
		if (m_display!=null && m_seeds!=null) {
			m_display.addGeometry(m_seeds);
		}
	}
	public void reset() {
		super.reset();
	}

	//////////////////////////////////////////////////////////////////
	// Title of work shop
	private final static String		TITLE			= "Seeds";
	
	/**
	 *  Animation which moves the seeds.
	 */
	private PsAnimation				m_animation;
	
//////////////////////////////////////////////////////////////////
// Current settings of work shop.
	
	/**
	 *  Significance of property.
	 */
	private static final String		VECTORFIELD			= "Vector field";
	
	/**
	 *  Index of the vector field of the input geometry which currently is
	 *  treated by this work shop.
	 */
	protected PuInteger				m_vectorFieldIndex;
	
	/**
	 *  Significance of property.
	 */
	private static final String		NUMSEEDS			= "Number of seeds";
	
	/**
	 *  Current number of seed particles which currently are treated by 
	 *  this work shop.
	 */
	protected PuInteger				m_numSeeds;
	
	/**
	 *  Significance of property.
	 */
	private static final String		STEPSIZE			= "Step size";
	
	/**
	 *  Step size of the integration of the vector field.
	 */
	protected PuDouble				m_stepSize;
	
	/**
	 *  If true, 1st order approximation of Vector field is used for integration.
	 */
    private boolean 				m_bFirstOrder		= false;


	/**
	 * Number of frames per time span.
	 */
	private final static double		NUMFRAMES			= 40;
	
	/**
	 * Initial number of vectors particles, which follow the current vector field in this work shop.
	 */
	private static final int 				INITIAL_NUM_SEEDS = 1000;
	
	/**
	 * Geometry set of point set type with number of vertices equals number of seeds.
	 * It aims to contain the positions of the flow particles (seeds).
	 */
	private PgPointSetOnElementSet		m_seeds;
	
	/**
	 * Element set which currently is treated by this work shop.
	 */
	protected PgElementSet	m_elementSet;
	
	/**
	 * Vector field which is currently shown in the this work shop.
	 */
	private PgVectorField	m_vectorField;
	
	/**
	 *  Solver used for integration of vector field.
	 */
	private PnVertexRK				m_solver;

//////////////////////////////////////////////////////////////////
/////////////////////////   CONSTRUCTORS   /////////////////////////
//////////////////////////////////////////////////////////////////

	public PwSeeds() {
		super(TITLE);
		// Create the work shop
		m_animation = new PsAnimation();
		m_animation.setName("Seeds");
		m_animation.addTimeListener(this);
		// One pass spans 0 to 400. setTime moves the seeds by one step for every time event it
		// receives.
		m_animation.setTimeInterval(0, 400, 10, 20);
		m_animation.setRepeat(PsAnimation.REPEAT_LOOP);
		
		  m_vectorFieldIndex = new PuInteger(VECTORFIELD, this);
		  m_numSeeds         = new PuInteger(NUMSEEDS, this);
		  m_stepSize         = new PuDouble(STEPSIZE, this);
	      // The slider runs from 100 to 50000 in steps of 100, starting at INITIAL_NUM_SEEDS.
	      m_numSeeds.setDefBounds(100, 50000, 100, INITIAL_NUM_SEEDS);
	      m_numSeeds.setDefValue(10000);
	      m_numSeeds.init();
	      // Only the exact class runs init here, so a subclass can finish its own setup before
	      // init runs.
	      if(getClass() == PwSeeds.class) {
	          init();
	      }
	}

//////////////////////////////////////////////////////////////////
//								TIME-LISTENER METHODS			//
//////////////////////////////////////////////////////////////////

    /**
     *  Invoked when time changes. This method is the core where 
     *  particles are moved over time.
     */
	public boolean setTime(PsTimeEvent event) {
		// Nothing is integrated until setGeometry has accepted a triangulated element set, because
		// m_seeds and m_solver do not exist before that.
		if(m_elementSet == null) {
			return false;
		}

		int n = m_seeds.getNumVertices();
		PdBary[] seeds = m_seeds.getVertexBary();
		for (int i=0; i<n; i++)
			m_solver.solve(seeds[i], m_stepSize.getValue(), 1, seeds[i]);
		
		// Vertex coordinates are recomputed from the moved barycentric positions before the
		// display is updated.
		m_seeds.computeVertices();
		m_seeds.update(null);
		
		return true;
	}
  
//////////////////////////////////////////////////////////////////
//								PUBLIC FUNCTIONS				//
//////////////////////////////////////////////////////////////////

	/**
	 * Get animation used in this work shop.
	 * @return animation.
	 */
	public PsAnimation getAnimation() {
		return m_animation;
	}

	/**
	 * Set animation used in this work shop.
	 * @param a animation.
	 */
	public void setAnimation(PsAnimation a) {
		m_animation = a;
	}

	/**
	 * Get current number of seed particles of this work shop.
	 * @return number of seeds.
	 */
	public int getNumSeeds() {
		return m_numSeeds.getValue();
	}
	
	/**
	 * Set number of seed particles of this work shop.
	 * @param n number of vector field particles.
	 */
	public void setNumSeeds(int n) {
		m_numSeeds.setValue(n);
		if (m_elementSet==null)
			return;
		
		// Only the seeds beyond the old count are placed randomly; the existing ones keep their
		// positions.
		int oldnum = m_seeds.getNumVertices();
		m_seeds.setNumVertices(n);
		// if new seeds have been added, place them at some random position
		if (n > oldnum)
			setToRandomPosition(m_seeds, oldnum, n);
		m_seeds.update(null);
	}
	
	public boolean update(Object event) {
	  // Property events are dispatched by identity, and this workshop's own events are absorbed
	  // without reaching super.
	  if(event == m_numSeeds)
		  setNumSeeds(m_numSeeds.getValue());
	  else
	  if(event == m_stepSize)
		  setStepSize(m_stepSize.getValue());
	  else
	  if(event == m_vectorFieldIndex)
		  setVectorFieldIndex(m_vectorFieldIndex.getValue());
	  else
	  if(event != this) {
	      return super.update(event);
	  }
	  return true;
	}
	
	public void setGeometry(PgGeometry geometry) {
	  if(!(geometry instanceof PgElementSet)) {
	      PsDebug.warning("geometry is no PgElementSet");
	      return;
	  }
	  // The solver and the random placement work on triangles, so other element dimensions are
	  // rejected.
	  if(((PgElementSet)geometry).getDimOfElements() != 3) {
	      PsDebug.warning("Geometry is not triangulated - aborted.");
	      return;
	  }
	  // Stop possible animation.
	  while(m_animation.isRunning()) {
	      m_animation.stop();
	  }
	  // Remove current geometry from display.
	  removeGeometry();
	  super.setGeometry(geometry);
	  m_elementSet = (PgElementSet)geometry;
	  // Change appearence of input geometry.
	  m_elementSet.setGlobalVectorColor(Color.black);
	  m_elementSet.setGlobalElementColor(Color.white);
	  m_elementSet.showVectorFields(false);
	  m_elementSet.showEdges(false);
	  m_elementSet.showElementTexture(false);
	  m_elementSet.update(null);
	  // Create solver.
	  m_solver = new PnVertexRK(m_elementSet);
	  // The solver must exist before these setters run, because they forward their values to it.
	  setStepSize(0.1);
	  setFirstOrder(false);
	  setVectorFieldIndex(0);
	  // Set bounds according to number of vector fields.
	  m_vectorFieldIndex.setBounds(0, m_elementSet.getNumVectorFields()-1);
	  
	  removeSeeds();
	  // Create seed in element set
	  m_seeds = new PgPointSetOnElementSet(m_elementSet);
	  // setNumSeeds needs m_elementSet to be set, and places all seeds from index 0 since the new
	  // point set starts empty.
	  setNumSeeds(INITIAL_NUM_SEEDS);
	  m_seeds.setName("Seeds");
	  m_seeds.setGlobalVertexSize(1.);
	  m_seeds.setGlobalVertexColor(Color.red);
	  m_seeds.showVertexOutline(false);
	  m_seeds.showVertices(true);
	  if (m_display!=null)
		  m_display.addGeometry(m_seeds);
	}
  
//////////////////////////////////////////////////////////////////
//								PROPERTIES						//
//////////////////////////////////////////////////////////////////

	/**
	 * Get the index of selected vector field according to order in geometry.
	 * @return index of current vector field.
	 */
	public int getVectorFieldIndex() {
	  return m_vectorFieldIndex.getValue();
	}

	/**
	 * Set the current vector field by index.
	 * @param i index of new vector field.
	 */
	public void setVectorFieldIndex(int i) {
	  if(m_elementSet == null)
	      return;
	  int numOfVectorFields = m_elementSet.getNumVectorFields();
	  // Out-of-range indices are ignored, leaving the current field unchanged.
	  if(i < 0 || i >= numOfVectorFields)
	      return;
	  
	  m_vectorFieldIndex.setValue(i);
	  m_vectorField = m_elementSet.getVectorField(i);
	  m_solver.setVectorField(m_vectorField);
	  update(null);
	}
	
	/**
	 *  Returns true if 1st order method is used to integrate particle paths.
	 *  @return true if 1st order method is used 
	 */
	public boolean usesFirstOrder() {
	  return m_bFirstOrder;
	}
	
	/**
	 *  Set to true if 1st order method shall be used to integrate particle paths.
	 */
	public void setFirstOrder( boolean state ) {
	   // Before a geometry is set there is no solver, so the flag stays unchanged.
	   if (m_elementSet==null)
		   return;
	   m_bFirstOrder = state;
	   m_solver.setFirstOrder( m_bFirstOrder);
	}

	public boolean hasAnimation() {
		if(m_animation == null)
			return false;
		else
			return true;
	}

	/**
	 * Get current step width of the vector field integration.
	 * @return step size.
	 */
	public double getStepSize() {
		return m_stepSize.getValue();
	}
	/**
	 * Set current step width for integration. It determines the
	 * speed of the particles (seeds).
	 * @param newStepSize new step size for integration.
	 */
	public void setStepSize(double newStepSize) {
		m_stepSize.setValue(newStepSize);
	}
	
	public static void setToRandomPosition(PgPointSetOnElementSet seeds, int first, int last) {
		
		if (seeds==null) { 
			PsDebug.warning("missing seeds objects"); 
			return;
		}
		
		PgElementSet refEset = seeds.getGeometry();
		if (refEset==null) { 
			PsDebug.warning("missing base surface of seeds"); 
			return;
		}
		
		PdBary[] pbs = seeds.getVertexBary();

		double cumulatedArea = 0;
		int n = refEset.getNumElements();
		double[] areas = new double[n];
		for (int i=0; i<n; i++) {
			cumulatedArea += areas[i] = refEset.getAreaOfElement(i);
		}
		// A near-zero total area would make the normalised shares below infinite or NaN.
		if (cumulatedArea < 0.0000000001) { 
			PsDebug.warning("Surface has zero surface area, cannot distribute seeds"); 
			return;
		}
		
		// After this the shares sum to 1, so the seeds handed out sum to last-first.
		for (int i=0; i<n; i++) areas[i] /= cumulatedArea;

		int index = -1;
		double acc = 1.0;
		
		// Seeds are dealt out over the triangles in proportion to their share of the area. The
		// budget acc starts at 1 so the first seed advances to triangle 0. Each seed costs 1, and
		// moving to the next triangle adds areas[index]*(last-first). Example: 4 seeds on two
		// triangles with shares 0.75 and 0.25 give budgets 3 and 1, so three seeds land on
		// triangle 0 and one on triangle 1.
		for (int i=first; i<last; i++) {
			acc -= 1.0;
			while (acc <= 0) {
				index = (index+1);
				// Wrap around in case rounding leaves the budget short after the last triangle.
				if (index==n) 
					index=0;
				acc += areas[index]*(last-first);
			}
			double x = Math.random();
			double y = Math.random();
			// Folding a point with x+y>1 back into the triangle keeps the sample uniform, with
			// every barycentric coordinate in [0,1].
			if (x+y>1) {
				x = 1-x;
				y = 1-y;
			}
			pbs[i].set(index, x, y, 1-x-y);
		}
		
		seeds.computeVertices();
	}
	
	public static void setToRandomPosition(PgPointSetOnElementSet seeds) {
		setToRandomPosition(seeds, 0, seeds.getNumVertices());
	}

	/* (non-Javadoc)
	 * @see jv.project.PjWorkshop#ok()
	 */
	public void ok() {
		// stop any running animation
		while(m_animation.isRunning()) {
			m_animation.stop();
		}
		m_animation.removeTimeListener(this);
		super.ok();
	}
	
	/**
	 * Place seeds at random positions and reset step size.
	 */
	public void init() {
		if (m_seeds!=null) {
			setToRandomPosition(m_seeds);
			m_seeds.update(null);
		}

		
	      // Step sizes are bounded to [1e-10, 1], and init resets the value to 0.1.
	      m_stepSize.setDefBounds(1e-10, 1.0, 0.01, 0.1 );
	      m_stepSize.setDefValue(0.1);
	      m_stepSize.init();
		super.init();
	}
	
	/**
	 * Remove seeds from input geometry of this work shop.
	 */
	public void removeSeeds() {
		if (m_display==null)
		  return;
		if (m_seeds==null)
			return;
		// After this the seeds are removed from the display and dropped, so the next setGeometry
		// has to create them again.
		m_display.removeGeometry(m_seeds);
		m_display.update(null);
		m_seeds = null;
	}
	
	/* (non-Javadoc)
	 * @see jv.project.PjWorkshop#removeGeometry()
	 */
	public void removeGeometry() {
		super.removeGeometry();
	}
	
	/* (non-Javadoc)
	 * @see jv.project.PjWorkshop#cancel()
	 */
	public void cancel() {
		// stop any running animation
		while(m_animation.isRunning()) {
			m_animation.stop();
		}
		m_animation.removeTimeListener(this);
		removeSeeds();
		super.cancel();
	}
}
