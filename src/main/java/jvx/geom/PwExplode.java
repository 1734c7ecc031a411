package jvx.geom;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop;

/**
* This workshop can be used to explode a surface object represented by a
* PgElementSet.
*/
public class PwExplode extends PjWorkshop implements PsTimeListenerIf {
    
  /** Animation for this property. */
  public PsAnimation m_anim;

  /** Explosion direction of each element. */
  private PdVector[] m_expDirection;

  /** Helper with center of elements. */
  private PdVector[] m_elCenter;

  /** Helper with first direction. */
  private PdVector[] m_direction1;

  /** Helper with second direction. */
  private PdVector[] m_direction2;

  /** Helper with direction to rotate objects. */
  private PdVector[] m_rotationAxis;

  /** Helper with relative coordinates of vertices. */
  private PdVector[] m_relCoord;

  /** Element initial speed; */
  private PdVector m_initialSpeed;

  /** Element rotation speed; */
  private PdVector m_rotation;

  /** global element speed gain. */
  private double m_speed;

  /** gravity constant */
  private double m_gravity = 0.00981;

  /**
   * Max. rotation speed (exp of initial rotation speed for each elenment.
   */
  private double m_rotationSpeed; 

  /**
   * How much direction of explosion comes from normal: 0 pure, 1 no normal.
   */
  private double m_normalAberration = 0.05;

  /** Saves real size of geometry */
  private double m_geomSize; 
  
  /** Time where the geometry is inside the double project*/
  private double m_insideTime = 50.0;

  /**
  * Release workshop when leaving.
  */
  public void close() {
    // Detaches from the animation first so no further time callbacks reach a closed workshop.
    m_anim.stop();
    m_anim.removeTimeListener(this);
    super.close();
  }

  /**
  * Set gravity. The gravity determines the acceleration to the downward direction.
  * @param gravity new gravity value.
  */
  public void setGravity(double gravity) {
    m_gravity = gravity;
  }

  /**
  * Get gravity. The gravity determines the acceleration to the downward direction.
  * @return current gravity value.
  */
  public double getGravity() {
    return m_gravity;
  }

  /**
   * Restores the saved geometry, then rebuilds every per-element table from it, so reset must run
   * before the first setTime; setTime indexes these arrays without checks.
   */
  public void reset(){
    super.reset();
    
    m_geom.copy(m_geomSave);

    m_geomSize = m_geom.getDiameter();

    // Launch speed scales with the diameter, so a geometry twice as large flies twice as far in
    // the same animation time.
    m_speed= 0.2 * m_geomSize;
    m_gravity = 0.00981;
    
    // Get maximal height normalized in the screen space.
    PvDisplay display = (PvDisplay) this.getDisplay(); 
    if (display != null){
	    // Get transformation matrix.
	    PdMatrix m = new PdMatrix(4);
	    // The transformed vector is reduced to its first three components below, so only the
	    // direction part of the matrix affects gravity.
	    m = display.getTransMatrix(128);
	    
	    // Transform direction of gravity. 
	    PdVector gravityDirection= new PdVector(0,-1,0,0);
	    gravityDirection.leftMultMatrix(m);
	    
	    PdVector gravDirection = 
	    	new PdVector(gravityDirection.m_data[0],gravityDirection.m_data[1],gravityDirection.m_data[2]);
	    
	    // Estimate maximal height as 10 times maximal initial height.
	    double h = 10 * gravDirection.length();
		
	    // Get Estimated desired time taken for the animation.
	    // Initial speed gives the "Height" of the initial fly time to the top.
	    // The time will be the h m/s^2 * Maxinitialtime + gravity fly time.
	    double maxInitialTime = m_speed / ( m_gravity * m_geomSize);
	    // Positive root of maxInitialTime*T - T*T/2 = h/(gravity*size) plus the rise time; e.g.
	    // maxInitialTime 20 and h/(gravity*size) 200 give 20 + sqrt(400 + 400), about 48.3.
	    m_insideTime = maxInitialTime + Math.sqrt(maxInitialTime*maxInitialTime + 2 * h / (m_gravity * m_geomSize));
    }
    
    m_rotationSpeed = 0.5;

    // prepare advanced variables to avoid recomputation for all frames.
    PgElementSet gi = (PgElementSet)m_geom;

    gi.showBoundaries(false);

    // Shrink factor 1 leaves each element at full size while giving it its own vertices, so
    // elements can later move independently.
    PwModel.shrink(gi, 1.);

    // Element normals must exist before the loop below blends them into the explosion directions.
    gi.makeElementNormals();

    int numEl = gi.getNumElements();
    m_expDirection = new PdVector[numEl];
    PdVector randVec = new PdVector(3);
    for(int el = 0; el < numEl; el++){
      // Rejects vectors shorter than 0.1 so normalize never works on a near-zero vector; the
      // components are never negative, so the random part always points into the positive octant.
      do{
        randVec.m_data[0] = Math.random();
	      randVec.m_data[1] = Math.random();
	      randVec.m_data[2] = Math.random();
      } while( randVec.sqrLength() < 0.01) ;
      randVec.normalize();

      // With aberration 0.05 the direction is 95% normal and 5% random; the blend is not
      // normalized again.
      m_expDirection[el] = PdVector.blendNew(1. - m_normalAberration, gi.getElementNormal(el), m_normalAberration, randVec);
    }

    m_elCenter =  new PdVector[numEl];
    m_initialSpeed= new PdVector(numEl);
    m_rotation = new PdVector(numEl);
    m_rotationAxis = new PdVector[numEl];
    m_direction1 = new PdVector[numEl]; // First direction perpendicular to rotation.
    m_direction2 = new PdVector[numEl]; // Second direction perpendicular to rotation and direction1.
    // Indexed by vertex, not element: each vertex must belong to one element only, which the
    // shrink above provides, or a later element overwrites the entry.
    m_relCoord = new PdVector[gi.getNumVertices()]; // Keep relative coordinate to each element.

    PdVector diff = new PdVector(3);
    for(int el = 0; el < numEl; el++){
    	// Compute random initial speed.
    	m_initialSpeed.m_data[el] = Math.random() * m_speed; 
    	
    	// Compute random initial rotation.
    	m_rotation.m_data[el] = Math.random() * m_rotationSpeed;
    	
      // Compute element center. (Average of all vertices.)
      m_elCenter[el] = new PdVector(3);
      m_elCenter[el].setConstant(0.0);
      PiVector indices = gi.getElement(el);
      for(int v = 0; v < indices.getSize(); v++){
	      m_elCenter[el].add(gi.getVertex( indices.m_data[v]));
	    }
      // An element with no vertices divides by zero here and gives a NaN center.
      m_elCenter[el].multScalar(1. / indices.getSize());
      
      // Select randomly an axis to rotate the object.
      m_rotationAxis[el] = new PdVector(3);
     
      do{
	      m_rotationAxis[el].m_data[0] = Math.random();
	      m_rotationAxis[el].m_data[1] = Math.random();
	      m_rotationAxis[el].m_data[2] = Math.random();
      } while(m_rotationAxis[el].sqrLength() < 0.01);
      m_rotationAxis[el].normalize();
      
      // Get direction1 (normal direction to rotationAxis) and
      // direction2 (normal direction to rotationAxis and direction1).
      m_direction1[el] = PdVector.normalToVectorNew(m_rotationAxis[el]);
      // Axis, direction1 and direction2 form an orthonormal frame, so the three dot products below
      // are local coordinates that can be rotated about the axis.
      m_direction2[el] = PdVector.crossNew(m_rotationAxis[el], m_direction1[el]);
      
      // Compute for each of the vertices the position relative to the axis.
      for(int v = 0; v < indices.getSize(); v++){
	      int index = indices.m_data[v];
	      PdVector diffVec = PdVector.subNew(gi.getVertex(index),  m_elCenter[el]);
	      m_relCoord[index] = new PdVector(3);
	      m_relCoord[index].m_data[0] = 
	    	PdVector.dot( diffVec, m_rotationAxis[el]);
	      m_relCoord[index].m_data[1] =
	      PdVector.dot(diffVec, m_direction1[el]);
	      m_relCoord[index].m_data[2] =
	      PdVector.dot(diffVec, m_direction2[el]);
	    }
    }
    
  }

  /**
  * Constructor.
  */
  public PwExplode() {
    super( PsConfig.getMessage(48016) );
    m_anim = new PsAnimation();
    m_anim.setName( PsConfig.getMessage(48003) );
    m_anim.setRepeat( PsAnimation.REPEAT_NONE );
    m_anim.setSpeedType( PsAnimation.SPEED_LINE );
    m_anim.addTimeListener( this );
    // Frames run from 0 to 50, which matches the divisor 50 in setTime, so the last frame reaches
    // m_insideTime.
    m_anim.setTimeInterval( 0,50, 1,5 ); 
  }

  /**
  * Perform animation. Callback from Anim if it is started.
  * @param timeEvent time event.
  * @return true if animation has been applied.
  * @see   jv.anim.PsTimeListenerIf.
  */
  public boolean setTime( PsTimeEvent timeEvent ) {
    return setTime(timeEvent.getTime());
  }
  
  /**
   * Ballistic motion: center + t*speed*direction + t*t*gravity/2 along the screen's down
   * direction, plus a rotation of each vertex about its element axis; vertices are computed from
   * the saved frame, never from the previous frame.
   */
  public boolean setTime(double t){
   // Compute time scaling so that the animation has reached the
   // inside part defined by m_insideTime when t=50. 
   t *= m_insideTime / 50.0;
   
   // Get up direction for gravity.
   // First get transformation matrix. 
   PvDisplay display = (PvDisplay) this.getDisplay(); 
   PdMatrix m = new PdMatrix(4);
   // A null display throws here, unlike in reset, which checks for null.
   m = display.getTransMatrix(128);
 
   // Transform direction of gravity. 
   PdVector gravityDirection= new PdVector(0,-1,0,0);
   gravityDirection.leftMultMatrix(m);
   
   PdVector gravDirection = 
   	new PdVector(gravityDirection.m_data[0],gravityDirection.m_data[1],gravityDirection.m_data[2]);
   gravDirection.normalize();
   // Gravity is scaled by the geometry size, the same factor used for the inside time computed in
   // reset.
   gravDirection.multScalar(m_geomSize);
   
   int dim = 3;
   PdVector position = new PdVector(dim);
   
   PdVector elCenter = new PdVector(dim);
   
   // Loop over elements and move vertices.
   PgElementSet gi = (PgElementSet)m_geom;
   int numEl = gi.getNumElements();
   for( int el = 0; el < numEl; el++){
	   // Start with the center of element.
	   elCenter.blendBase(m_elCenter[el], t * m_initialSpeed.m_data[el], m_expDirection[el]);
	   // Blending elCenter into itself works in place because each step only adds the scaled
	   // vector to the base.
	   elCenter.blendBase(elCenter,  t * t * m_gravity/2, gravDirection);
	   
	   // Get vertex indices of the element.
	   PiVector indices = gi.getElement(el);
	   int numFV = indices.getSize();
	   
	   // Sample rotation matrix.
	   double angle = m_rotation.m_data[el]*t;
	   double cosAngle = Math.cos(angle);
	   double sinAngle = Math.sin(angle);

	   // Rotate the element and estimate the trvelled part.
	   for( int v = 0; v< numFV; v++){
		   int index = indices.m_data[v];
		   
		   // Compute position of the element.
		   position.blendBase(elCenter, m_relCoord[index].m_data[0], m_rotationAxis[el]);  
		   // Apply rotation.
		   position.blendBase(position,cosAngle *  m_relCoord[index].m_data[1] - sinAngle*m_relCoord[index].m_data[2], m_direction1[el]);
		   // Standard 2D rotation of the coordinates (direction1, direction2) by angle; the
		   // coordinate along the axis stays fixed.
		   position.blendBase(position,sinAngle *  m_relCoord[index].m_data[1] + cosAngle*m_relCoord[index].m_data[2], m_direction2[el]);
		   gi.setVertex(index,position);
	   }
   }
   
   return gi.update(gi);
  }
  
  public PsAnimation getAnimation() {
    return m_anim;
  }

  /**
  * Set animation of this Transformer.
  * @param anim animation to set.
  */
  public void setAnimation(PsAnimation anim) {
    m_anim = anim;
  }

  /** Get name of this property. */
  public String getName() {
    return PsConfig.getMessage(48004);
  }

  /** This is an animation property. */
  public boolean hasAnimation( ) {
    return true;
  }
  
  /**
  * Set speed.
  * @param value new speed.
  */
  public void setSpeed(double value) {
    m_speed= value;
  }

  /**
  * Get speed.
  * @return current speed.
  */
  public double getSpeed() {
    return m_speed;
  }

  /**
  * Set rotation speed.
  * @param value new speed.
  */
  public void setRotationSpeed(double value) {
    m_rotationSpeed= value;
  }

  /**
  * Get rotation speed.
  * @return current speed.
  */
  public double getRotationSpeed() {
    return m_rotationSpeed;
  }

  /**
   * Cancel.
   */
  public void cancel() {
    m_anim.stop();
    super.cancel();
  }
  
}
