/*
 * Emits particles from a picked point on a triangle mesh and moves each one, once per animation
 * step, along a straightest geodesic at constant speed. setGeometry builds the particle set and
 * the geodesic evaluator on the mesh. pickInitial moves the spawn point and starts the looping
 * animation. setTime ages every particle, respawns those that reach the maximum age with a random
 * direction and hue, then steps all of them. initialize staggers the ages so particles leave the
 * spawn point in timed batches; setGeometry must run before setTime or initialize, since both use
 * the particle set it creates.
 */
package jvx.geom;

import java.awt.Color;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.numeric.PnStraightestGeodesic;
import jvx.project.PjWorkshop;

/**
 * Animates particles which are emitted from a picked point and move
 * with constant speed along straightest geodesics of a triangle mesh.
 */
public class PwGeodesicFlow extends PjWorkshop implements PsTimeListenerIf, PvPickListenerIf
{

  private PgElementSet m_elementSet=null;

  private PsAnimation m_animation=null;
  private PdBary m_spawnPoint=null;
  /**
   * Length of the first edge of the spawn element, used in setTime to scale that edge direction to
   * the chosen speed; replaced by 1 when it is near zero.
   */
  private double m_firstEdgeLength;
  private PnStraightestGeodesic m_exp=null;
  private PgPointSetOnElementSet m_particles=null;

  /**
   * Per-particle age in animation steps, parallel to m_velocity and to the vertices of
   * m_particles; initialize sizes all three together.
   */
  private double[] m_age;
  /**
   * Per-particle direction in barycentric form relative to the particle's current element,
   * overwritten in place by each geodesic step.
   */
  private PdBaryDir[] m_velocity;

  private boolean m_bSetHueColors = true;

  /**
   * Slider-backed parameters; init sets their bounds and defaults, and setGeometry rescales the
   * speed bounds to the mesh.
   */
  protected PuInteger m_maxNumParticles=new PuInteger(NUMPARTICLES,this);
  protected PuDouble m_speed=new PuDouble(SPEED,this);
  protected PuDouble m_maxAge=new PuDouble(LIFETIME,this);
  protected PuDouble m_emitInterval=new PuDouble(EMITINTERVAL,this);

  //========================
  // local constants
  private static String TITLE="Geodesic Flow";
  private static String NUMPARTICLES="Number of Particles";
  private static String SPEED="Speed";
  private static String LIFETIME="Life Time";
  private static String EMITINTERVAL="Emit Interval";
  // ===========================

  public void markVertices(PvPickEvent e){}

  /**
   * Resizes the particle arrays to the slider value, places every particle at the spawn point and
   * returns the count. The batch size spreads the particles over the emit intervals in one
   * lifetime, e.g. 5000 / ceil(40 / 4) = 500.
   */
  public int initialize(){
    final int maxNumParticles=getMaxNumParticles();
    final int originalEmitBatchSize=
        (int)(maxNumParticles / Math.ceil(getMaxAge() / getEmitInterval()));
    m_particles.setNumVertices(maxNumParticles);
    if (m_bSetHueColors){
      m_particles.assureVertexColors();
      m_particles.showVertexColors(true);
    }
    m_age = new double[maxNumParticles];
    m_velocity=PdBaryDir.realloc(m_velocity, maxNumParticles, 3);
    int emitBatchSize = 0;
    // Ages start just below the maximum, so the first batch respawns on the next step and each
    // later batch one emit interval later; with the defaults the ages are 39, 35, 31 and so on.
    double workAge = getMaxAge() - 1;
    for (int i=0;i<maxNumParticles; i++){
      m_particles.setVertexBary(i, m_spawnPoint);
      /* particles are emitted in batches, each batch one emit interval younger */ 
      if(++emitBatchSize > originalEmitBatchSize){
        emitBatchSize = 0;
        workAge -= getEmitInterval();
      }
      m_age[i] = workAge;
    }
    return maxNumParticles;
  }

  /**
   * Registers for picks so pickInitial can move the spawn point, and shows the particles if
   * setGeometry has already created them.
   */
  public void setDisplay(PvDisplayIf d) {
    super.setDisplay(d);
    if (m_display != null)
      m_display.addPickListener(this);
    if(m_particles != null && m_display != null)
      m_display.addGeometry(m_particles);
  }


  /**
   * Default constructor.
   * Create a workshop by a default name and assign default values
   */
  public PwGeodesicFlow()
  {
    super(TITLE);
    m_animation = new PsAnimation();
    m_animation.setName("Animation");
    // Steps 0 to 40, repeated in a loop; setTime ignores the event's time and advances one step
    // per call.
    m_animation.setTimeInterval(0,40,1,2);
    m_animation.setRepeat(PsAnimation.REPEAT_LOOP);
    m_animation.addTimeListener(this);
    m_spawnPoint = new PdBary(0,1.,0.,0.);
    // init runs here only for this exact class, not for subclasses.
    if(this.getClass()==PwGeodesicFlow.class)
      init();
  }

  /**
   * Turning hue coloring off only stops new colors from being assigned on respawn; colors already
   * shown stay visible.
   */
  public void setEnabledHueColoring(boolean on){
    m_bSetHueColors = on;
    if (m_bSetHueColors && m_particles != null){
      m_particles.assureVertexColors();
      m_particles.showVertexColors(true);
    }
  }

    public boolean setTime(PsTimeEvent e){
	// Without a spawn point nothing is emitted, and only the workshop update runs.
	if (m_spawnPoint==null) return super.update(this);
	final double maxAge=getMaxAge();
	double speed=getSpeed();
	// The clamp keeps a zero slider value from producing a zero velocity.
	if (speed < 1e-10) speed=1e-10;

	final int maxNumParticles=getMaxNumParticles();
	int numParticles = m_particles.getNumVertices();

	// A changed particle-count slider takes effect here, because update does not reinitialize for
	// it.
	if (numParticles!=maxNumParticles)numParticles=initialize();

	PdBary[] bs = m_particles.getVertexBary();
	for (int i=0;i<numParticles;i++){
	    final PdBary b=bs[i];
	    m_age[i] += 1.;

	    // On respawn the particle restarts at the spawn point along the first triangle edge,
	    // scaled so its length equals the speed, then turned by a random angle in [0, 2π) within
	    // the spawn element; the same random number picks the hue, so each color matches a
	    // direction.
	    if (m_age[i]>=maxAge){
		m_age[i] = 0.;
		b.copy(m_spawnPoint);
		m_velocity[i].copyArray(PdBaryDir.TRIANGLE_EDGE[0]);
		m_velocity[i].multScalar(speed / m_firstEdgeLength); //normalize
		final double rand=Math.random();
		if (m_bSetHueColors){
		  m_particles.setVertexColor(i, Color.getHSBColor((float)rand,1f,1f));
		}
		PwBary.rotateInElement(m_elementSet, m_spawnPoint.m_elementInd, m_velocity[i],
				   rand * 2 * Math.PI,
				   m_velocity[i], false);
	    } // if reInit
	    // Advances the position and the direction along the straightest geodesic and writes both
	    // back into the same objects.
	    m_exp.eval(b, m_velocity[i], b, m_velocity[i]);
	}

    m_particles.computeVertices();
	m_particles.update(null);
	return true;
    } // setTime


  public  PsAnimation getAnimation() {
    return m_animation;
  }

  public void setAnimation(PsAnimation anim) {
    m_animation = anim;
  }

  /**
   * Changes to particle count or speed need no work here because setTime reads both on every step;
   * changes to lifetime or emit interval restagger all ages through initialize.
   */
  public boolean update(Object o){
    if (o == m_maxNumParticles || o == m_speed){ //detect changes in sliders/increasing particles
    }else if (o == m_maxAge){
      initialize(); //lifetime
    }else if (o == m_emitInterval){
      initialize(); //emit interval
    }else
      return super.update(o);
    return true;
  }

  public void dragInitial(PvPickEvent e){
    pickInitial(e);
  }

  public void selectGeometry( PgGeometryIf geom ){}

  public void setGeometry(PgGeometry geom) {
    // Only element sets are accepted; any other geometry triggers a warning and leaves the
    // workshop unchanged.
    if (!(geom instanceof PgElementSet)){
      PsDebug.warning("geometry is no PgElementSet");
      return;
    }
    m_elementSet = (PgElementSet)geom;
    super.setGeometry(geom);
    PdVector bounds[] = geom.getBounds();
    final double diag = bounds[1].dist(bounds[0]);
    // The speed bounds scale with the bounding-box diagonal; for example, a diagonal of 2 gives a
    // range of 0.002 to 0.2 and a start value of 0.01.
    m_speed.setBounds(1./1000.*diag,
			     1./10.*diag,
			     2./1000.*diag,   // setMinorSleder
			     10./1000.*diag);  // setMajorSlider
    m_speed.setValue(5./1000.*diag);
    // Builds a new evaluator and particle set bound to the new mesh; starting with zero particles
    // makes the next setTime call initialize.
    m_exp = new PnStraightestGeodesic(m_elementSet);
    m_particles = new PgPointSetOnElementSet(m_elementSet);
    m_particles.setName("Particles");
    m_particles.setGlobalVertexSize(getMaxNumParticles() < 30 ? 2.0 : 1.0);
    m_particles.showVertexOutline(false);
    m_particles.showVertices(true);
    m_particles.setNumVertices(0);
    m_particles.showVertexColors(true);
    m_particles.update(null);
    if (m_display != null)
      m_display.addGeometry(m_particles);
    if (m_spawnPoint != null){
      m_firstEdgeLength = PwBary.norm(
          m_elementSet,
          m_spawnPoint.m_elementInd,
          PdBaryDir.TRIANGLE_EDGE[0],
          true
      );
      // A degenerate edge would make the division in setTime blow up, so 1 is used instead.
      if(m_firstEdgeLength < 1e-10) m_firstEdgeLength = 1.;
    }
    super.update(this);
  }

  public void dragVertex(PgGeometryIf geom, int i, PdVector v){ }

  /** This is an animation property. */
  public boolean hasAnimation( ) {
    if (m_animation == null) return false;
    else return true;
  }
   /**
   * pick method. perform pick action in display.
   * If you want to implement some pick action for the workshop
   * you have to overwrite this function in your workshop.
   * @param pe PvPickEvent pick event.
   */
  public void dragDisplay(PvPickEvent pe)
  {
  }

  public double getMaxAge()
  {
    return m_maxAge.getValue();
  }

  public void setMaxAge(double age) {
    m_maxAge.setValue(age);
  }

  public void unmarkVertices(PvPickEvent e){}

  /**
   * Stops and detaches the animation before closing, so no further time events arrive.
   */
  public void ok(){
      m_animation.stop();
      m_animation.removeTimeListener( this );
      super.ok();
  }

  public void pickDisplay(PvPickEvent pe){
  }

  /**
   * Initialize.
   */

    public void init(){

      // Defaults are 5000 particles, a lifetime of 40 steps and a new batch every 4 steps;
      // setGeometry replaces the speed range for each mesh.
      m_maxNumParticles.setDefBounds(100,20000,100,2000);
      m_maxNumParticles.setDefValue(5000);
      m_maxNumParticles.init();
      m_speed.setDefBounds(0.,0.5,0.001,0.01);
   m_speed.setDefValue(0.01);
      m_speed.init();
      m_maxAge.setDefBounds(10,100,1,10);
      m_maxAge.setDefValue(40);
      m_maxAge.init();
      m_emitInterval.setDefBounds(1,10,1,10);
      m_emitInterval.setDefValue(4);
      m_emitInterval.init();
      super.init();
    }

  public void pickInitial(PvPickEvent pe)
  {
    // Picks that miss an element or land on another geometry, such as the particles, are ignored.
    if (pe.getElementInd()<0) return;
    if (pe.getGeometry() == null || pe.getGeometry() != m_elementSet) return;
    m_spawnPoint.copy(pe.getBary());
    m_firstEdgeLength = PwBary.norm(
        m_elementSet,
        m_spawnPoint.m_elementInd,
        PdBaryDir.TRIANGLE_EDGE[0],
        true
    );
    if(m_firstEdgeLength < 1e-10) m_firstEdgeLength = 1.;
    // Once the animation starts, particles respawn from the new point as their ages run out.
    m_animation.start();
  }

  public int getMaxNumParticles(){
    return m_maxNumParticles.getValue();
  }

  public void setMaxNumParticles(int num) {
    m_maxNumParticles.setValue(num);
  }


  public double getSpeed()  {
    return m_speed.getValue();
  }

  public void setSpeed(double speed){
    m_speed.setValue(speed);
  }

  public void cancel()  {
      m_animation.stop();
      m_animation.removeTimeListener( this );
      // Unlike ok, cancel also removes the particle geometry from the display.
      if (m_display != null && m_particles != null)
	  m_display.removeGeometry(m_particles);
      super.cancel();
  }

  public void pickVertex(PgGeometryIf geom, int i, PdVector v) {}

  public double getEmitInterval(){
    return m_emitInterval.getValue();
  }
  public void setEmitInterval(double interval){
    m_emitInterval.setValue(interval);
  }
} // class PwGeodesicFlow
