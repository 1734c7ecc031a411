/*
 * Builds a plain-text report of one geometric Shape's properties and hands it to the owning
 * GeoFrame through addInfoText. The show method flips or sets a group of section flags from a
 * command code and then calls update, which reads the shape's matrix, points and type to write
 * only the sections that are switched on and valid for that shape type. The reset method turns
 * every section off, and v supplies vertex labels for the measurement lines.
 */
package Geo;

import Utilities.MyNumber;

import java.awt.Checkbox;
import java.awt.Panel;
import java.awt.TextArea;

public class Info{
   private GeoFrame geo;
   private Shape shape;
   private TextArea text;
   private Checkbox coordsOn;
   private Checkbox labelOn;
   private Checkbox fillOn;
   private Checkbox visibleOn;

   /**
    * Section flags read by update; reset clears them all, and show toggles or sets them before
    * each rebuild.
    */
   private boolean showOptions = false;
   private boolean showDef = false;
   private boolean showDistances = false;
   private boolean showAngles = false;
   private boolean showSlopes = false;
   private boolean showPerim = false;
   private boolean showArea = false;


   private Panel mainPanel;
   private Panel options;

   public Info( GeoFrame frame, Shape shape ){
      this.geo = frame;
      this.shape = shape;
   }

   public void reset(){
      showOptions = false;
      showDef = false;
      showDistances = false;
      showAngles = false;
      showSlopes = false;
      showArea = false;
      showPerim = false;
   }

   /**
    * Known codes toggle one section, or turn on the options and definition sections while turning
    * the others off; any other code turns every applicable section on, or all off if they are
    * already all on. Returns whether any section valid for this shape type is still on.
    */
   public boolean show( int cmd ){
      switch( cmd ){
      case 39:
	 showDistances = ! showDistances;
	 break;
      case 48:
	 showAngles = ! showAngles;
	 break;
      case 40:
	 showSlopes = ! showSlopes;
	 break;
      case 34:
	 showPerim = ! showPerim;
	 break;
      case 33:
	 showArea = ! showArea;
	 break;
      case 62:
	 showOptions = true;
	 showDef = true;
	 showDistances = false;
	 showAngles = false;
	 showSlopes = false;
	 showPerim = false;
	 showArea = false;
	 break;
      default:
	 // For example, a polygon with every flag on except area gives allShown false, so the
	 // assignments below turn every flag on, area included.
	 boolean allShown = showOptions && showDef && showDistances &&
	    showAngles && showSlopes;
	 // perimeter and area only apply to these shape types
	 if ( shape.type == Shape.SHAPE ||
	      shape.type == Shape.POLYGON ||
	      shape.type == Shape.CIRCLE ){
	    allShown = allShown && showPerim && showArea;
	 }
	 showOptions = !allShown;
	 showDef = !allShown;
	 showDistances = !allShown;
	 showAngles = !allShown;
	 showSlopes = !allShown;
	 // Perimeter and area flags are left untouched for other shape types, since their sections are
	 // not counted for them.
	 if ( shape.type == Shape.SHAPE || shape.type == Shape.POLYGON ||
	      shape.type == Shape.CIRCLE ){
	    showPerim = !allShown;
	    showArea = !allShown;
	 }
      }
      update();    
      if (shape.type == Shape.SHAPE ||
	  shape.type == Shape.POLYGON ||
	  shape.type == Shape.CIRCLE){
	 return ( showOptions || showDef || showDistances ||
	   showAngles || showSlopes || showArea || showPerim );
      } else {
	 return ( showOptions || showDef || showDistances ||
	   showAngles || showSlopes );
      }
   }
    
   /**
    * The report is rebuilt from scratch on each call rather than patched, so it always matches the
    * current flags and shape state.
    */
   public void update(){
      String eol = "\n";
      String info;
      // The header line is only written when the shape has no named points.
      if ( shape.pts == null ){
	 info = new String( "Information for " + shape.name() + eol );
      } else info = new String( "" );      
      if ( showDef ){
	 if ( shape.dependent ) {
	    info += "Defined by: " +
	       ( shape.command == null ? "Unkown" : shape.command ) +
	       eol + eol ;
	 }
	 if ( shape.matrix != null ){
	    String[] coords = shape.matrix.veryPretty( true, shape.pts );
	    for ( int i = 0; i < coords.length; i++ ){
	       info += coords[ i ] + eol;
	    }
	    info += eol;
	 } else {
	    info += "This object currently does not exist.\n";
	 }
      }
		
      if ( shape.matrix != null ){
	 if ( shape.type == Shape.CIRCLE ){
	    info += "Center at (" + shape.x( 0 ) + "," + shape.y( 0 ) + ")" +
	       eol + 
	       "Radius of " + 
	       MyNumber.format( shape.digits, shape.matrix.distances( false )
				.entry( 0,0 ) ) + eol;
	    
	 }
	 if ( showDistances && ( shape.type == Shape.SEGMENT ||
				 shape.type == Shape.SHAPE ||
				 shape.type == Shape.POLYGON ) ){
	    Matrix distances = shape.matrix.distances( shape.isClosed() );
	    // Edge i runs from vertex i to vertex i+1, wrapping with the modulus, so with three
	    // columns the last edge reads v3v1.
	    for ( int i = 0; i < distances.cols; i++ ){
	       info += v( i ) + 
		  v( ( i + 1 ) % shape.matrix.cols ) + " = " + 
		  MyNumber.format( shape.digits, distances.entry( 0,i ) ) + 
		  eol;
	    }
	    info += eol;
	 }
	 if ( showAngles && shape.type == Shape.ANGLE ){
	    Matrix angles = shape.angles( false );
	    info += 
	       "m(" + shape.name + ") = " +
	       MyNumber.format( shape.digits, angles.entry( 0, 0 ) ) + "\n\n";
	 }

	 if ( showAngles && 
	      ( shape.type == Shape.SHAPE ||
		shape.type == Shape.POLYGON ) ){
	    boolean closed = shape.isClosed();
	    Matrix angles = shape.angles( closed );
			
	    // On a closed figure the angle at column i takes the previous vertex, wrapping so i=0
	    // pairs with the last column, e.g. v4v1v2 for four columns.
	    for ( int i = 0; i < angles.cols; i++ ){ 
	       if ( closed ){
		  info += "m(" +
		     v( i > 0 ? i - 1 : shape.matrix.cols - 1 ) +
		     v( i ) +
		     v( ( i + 1 ) % shape.matrix.cols ) + ") = " +
		     MyNumber.format( shape.digits,
				      angles.entry( 0, i ) ) + eol;
	       } else {
		  // On an open figure entry i is the angle whose middle vertex is i+1.
		  info += "m(" + 
		     v( i ) + v( i + 1 ) + 
		     v( ( i + 2 ) % shape.matrix.cols ) + ") = " +
		     MyNumber.format( shape.digits, 
				      angles.entry( 0, i ) ) + eol;
	       }
	    }
	    info += eol;
	 }
	 if (showSlopes&&(shape.type==Shape.SEGMENT||shape.type==Shape.RAY ||
			  shape.type == Shape.LINE ||
			  shape.type == Shape.SHAPE ||
			  shape.type == Shape.POLYGON ) ){
	       boolean closed = shape.isClosed();
	    Matrix m = shape.matrix.slopes( closed );
	    for ( int i = 0; i < m.cols; i++ ){
	       info += "Slope of " + v( i ) +
		  v( ( i+1 )%shape.matrix.cols ) + " = " + 
		  MyNumber.format( shape.digits, m.entry( 0,i ) ) + eol;
	    }
	    info += eol;
	 }
	 if ( showPerim ){
	    info += 
	       ( shape.type == Shape.CIRCLE ? "Circumference" : "Perimeter" ) +
	  " = " + MyNumber.format( shape.digits, shape.perimeter() ) + eol;
	 }
	 if ( showArea ){
	    info += "Area = " + MyNumber.format( shape.digits, shape.area() ) + eol;
	 }
      } 
      // Tidies trailing blank lines: one newline is dropped when points exist, and a blank line is
      // added when they do not.
      if ( shape.pts != null && info.endsWith( eol + eol ) ){
	 info = info.substring( 0, info.length() - 1 );
      } else if ( shape.pts == null && ! info.endsWith( eol + eol ) ){
	 info += eol;
      }
      geo.addInfoText( info );
   }

   /**
    * Uses the point's own name when one is stored at that index, otherwise a one-based label, so
    * index 2 gives "v3".
    */
   public String v( int index ){
      if ( shape.pts != null && index<shape.pts.length && 
	   ( shape.pts[ index ] != null )  ){
	 return shape.pts[ index ].name;
      } else {
	 return "v" + ( index + 1 );
      }
   }
}
