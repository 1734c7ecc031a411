/*
 * Holds a double cone, a slicing plane and the conic where they meet, driven by two sliders: tilt
 * in degrees and a translation. A change to either slider goes through update, which recomputes
 * the plane and conic. Once setDisplay2 has attached a second display, update also turns that
 * display's camera to face the plane. setSurfType swaps the cone for another surface type and
 * resets both sliders to zero.
 */
package valdano;

import Grapher.geom.PgPSurf;

import java.awt.Color;

import jv.number.PuDouble;
import jv.project.PjProject;
import jv.project.PvCameraIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
* ValdanoProject extends PjProject.
* This project holds a double cone, a slicing plane and the conic
* section where the plane cuts the cone.
*/

public class ValdanoProject extends PjProject {   
    protected PuDouble  m_dAngle;
    protected  PuDouble  m_dTranslate;
    protected   PgPSurf g_dCone;
    protected   PgPSurf g_plane;
    protected   PgConic g_conic;
    protected PvDisplay disp2;
    private double oa = 0.0, ob= 0.0;	
    /**
     * Decides whether the translation moves the plane through parameter b or, for a cylinder,
     * through c.
     */
    private int type= PgPSurf.TYPE_CONE;
    private static final String HOR_TITLE= "Horizontal Translation";
    private static final String VERT_TITLE= "Vertical Translation";

    public ValdanoProject() {
	    super("Slicing Plane Attributes");

	    // Create Bounded and Unit valued double PuNumeric.
	    m_dAngle = new PuDouble("Tilt (Angle from xy-plane)",this);
	    m_dAngle.setBounds(-90, 90);
	    m_dAngle.setLineIncr(1);
	    m_dAngle.setPageIncr(5);
	    m_dAngle.setDefValue(0);
	    m_dAngle.setValue(  0 );
	    
           // Create Bounded and Unit valued double PuNumeric.
	    m_dTranslate = new PuDouble(VERT_TITLE,this);
	    m_dTranslate.setBounds(-10, 10);
	    m_dTranslate.setLineIncr(0.1);
	    m_dTranslate.setPageIncr(1);
	    m_dTranslate.setDefValue( 5.0);
	    m_dTranslate.setValue( 5.0 );
	    
	    g_dCone = new PgPSurf("Double Cone", PgPSurf.TYPE_CONE );	    
	    g_dCone.getDomain().setDefVals( new double[] {-10.0,10.0} ); 
	    addGeometry(g_dCone);g_dCone.computeSurf();
	    g_dCone.setEnabledEdges(false);
	    g_dCone.showEdges(false);                  
	    g_dCone.setGlobalElementColor(Color.white);
	    g_dCone.showElementColors( false );  g_dCone.update(g_dCone); 
	    
	    g_plane = new PgPSurf("Plane", PgPSurf.TYPE_PLANE );
	    addGeometry(g_plane); 
	    g_plane.setEnabledEdges(false);
	    g_plane.showEdges(false);
	    g_plane.showTransparency(true);
	    g_plane.setGlobalElementColor(Color.cyan);
	    g_plane.showElementColors( false );

	    g_conic = new PgConic(3);
	    addGeometry(g_conic);
	  
	    setEnabledAutoFit(false);	
	    // disp2 is still null here, so only the plane and conic are computed.
	    update(m_dAngle);
	    init();	
	}

 public void doClearAll() {
        removeGeometry( g_conic );
        removeGeometry( g_dCone );
        removeGeometry( g_plane );
 }

public  void setDisplay2( PvDisplay disp ) {
    disp2= disp;
    // Only the conic and plane go into the second display; the cone is not added here.
    disp2.addGeometry( g_conic ); disp2.addGeometry( g_plane );
    update( m_dAngle );
    // 56, which is 1.4 times the distance of 40 that the 3D camera uses.
    disp2.getCamera().setDist( 40*1.4 );
    disp2.update( disp2 );
}

private double toRadians( double d) { 
	return Math.PI * d/  180.0; 
}

public void setSurfType( int type ){
   this.type = type;
   g_dCone.setSurfType(type); g_conic.setSurfType( type );
   // Reset to the vertical title and renamed only for a cylinder, whose translation feeds
   // parameter c in update.
   m_dTranslate.setName( VERT_TITLE );
   m_dTranslate.setValue( 0.0  ); m_dAngle.setValue( 0.0);
   switch( type ) {
      	case PgPSurf.TYPE_CYLINDER: m_dTranslate.setName( HOR_TITLE );break;
      	default: break;
   }
   g_dCone.getDomain().init();
   m_dTranslate.update( m_dTranslate );
    g_dCone.computeSurf(); g_dCone.update(g_dCone); 
    update( m_dAngle );
}

    public boolean update(Object obj) {
		if( obj==m_dAngle || obj== m_dTranslate) {
          	 double a = m_dAngle.getValue();
		  // Rounded to three decimals and written back to the slider; for example, 12.34567
		  // becomes 12.346.
		  a = Math.round( 1000 * a )/1000.0;
		  m_dAngle.setValue( a );
		  // Degrees to radians, so 90 becomes pi/2.
		  double ra = toRadians( a );
           	 double b = m_dTranslate.getValue();
         	 b = Math.round( 1000 * b )/1000.0;
        	 m_dTranslate.setValue( b );
            g_plane.setParameter( "a", ra);
            // For a cylinder, b is held at 0 and the translation goes into c; for other types, it
            // goes into b and c stays 0.
            g_plane.setParameter( "b", type==PgPSurf.TYPE_CYLINDER? 0.0 : b ); 
            g_plane.setParameter( "c", type==PgPSurf.TYPE_CYLINDER ? b : 0.0 );
            g_plane.computeSurf(); g_plane.update( g_plane );
           g_conic.setParameters(ra,b); g_conic.compute();
           g_conic.update( g_conic );
           if( disp2!= null ) {
   		PvCameraIf cam = disp2.getCamera();
 		cam.setInterest( new PdVector( 0,0, 0) );
 		// This is the z axis rotated by the tilt about the x axis; at tilt 0 it is (0,0,1).
 		cam.setViewDir ( new PdVector( 0.0, -Math.sin(ra),  Math.cos(ra)) );
 		// Negative tilts get a 180-degree roll, which ValdanoApplet.setCamView copies for the 3D
 		// camera.
 		cam.setRoll( a>= 0.0 ? 0 : 180.0);
 		cam.setFieldOfView(0); cam.update( cam );
 		disp2.fit();
 	  }
 	  // Slider events return true after passing the project itself to the parent update; any other
 	  // object goes straight to the parent.
 	  super.update( this ); 
        } else {
 		return super.update(obj);
        }
  
        return true;
    } 

   
}
